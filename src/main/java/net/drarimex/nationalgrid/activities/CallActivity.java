/*
 * Screen for a voice call with an agent. onCreate reads the services table held by App and asks it
 * whether the VOICE service is open. If it is, the subject spinner is filled and the Call button
 * enabled; otherwise both are hidden and the reason is shown. call() takes the chosen subject,
 * asks that subject's own server for an access number, opens the dialer with it, then records the
 * contact in the history through the default server. Both requests are asynchronous and report
 * back through their callbacks.
 */
package net.drarimex.nationalgrid.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import net.drarimex.nationalgrid.App;
import net.drarimex.nationalgrid.CheckTokenActivity;
import net.drarimex.nationalgrid.R;
import net.drarimex.nationalgrid.model.ImmediateCallback;
import net.drarimex.nationalgrid.model.ServiceDefinition;
import net.drarimex.nationalgrid.model.ServicesTable;
import net.drarimex.nationalgrid.rest.RestClient;
import net.drarimex.nationalgrid.ui.NoDefaultSpinner;
import net.drarimex.nationalgrid.ui.ToastCV;
import net.drarimex.nationalgrid.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Talk with an agent: the open VOICE subjects; a call asks the service for an access number and dials it
 */
public class CallActivity extends CheckTokenActivity {

    private SharedPreferences prefs;
    private NoDefaultSpinner subjectSpinner;
    private List<ServiceDefinition> subjects;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        prefs = getSharedPreferences("nationalgrid", MODE_PRIVATE);
        ((TextView) findViewById(R.id.toolbar_title)).setText(Utils.getLocalizedText("Talkwithanagent", prefs));
        subjectSpinner = findViewById(R.id.subject);
        TextView infoView = findViewById(R.id.tv_call_info);
        Button callButton = findViewById(R.id.btn_call);
        callButton.setText(Utils.getLocalizedText("Call", prefs));

        // Without a services table there are no subjects to offer, so the user is sent to login
        // and the rest of the setup is skipped.
        ServicesTable servicesTable = App.instance.servicesTable;
        if (servicesTable == null) {
            Utils.redirectToLogin(this);
            return;
        }
        ServicesTable.ServiceAvType availability = servicesTable.isServiceAvailable("VOICE");
        // call() indexes this list with the spinner position, which relies on toSubjectsTxt
        // listing the labels in the same order.
        subjects = availability.getSubjects();
        if (availability.getAvailability() == ServicesTable.Availability.AVAILABLE) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, ServicesTable.toSubjectsTxt(subjects, "VOICE"));
            subjectSpinner.setAdapter(adapter);
            subjectSpinner.setPrompt(Utils.getLocalizedText("Chooseasubject", prefs));
            // With exactly one subject it is preselected, because NoDefaultSpinner reports no
            // choice until setSelection is called and the Call button would otherwise refuse.
            if (subjects.size() == 1) {
                subjectSpinner.setSelection(0);
            }
            callButton.setOnClickListener(view -> call());
        } else {
            subjectSpinner.setVisibility(View.GONE);
            callButton.setVisibility(View.GONE);
            if (availability.getAvailability() == ServicesTable.Availability.NO_SERVICE) {
                infoView.setText(Utils.getLocalizedText("Thisserviceisnotavailable", prefs));
            } else if (servicesTable.nearServiceLocalDate != null) {
                infoView.setText(Utils.getLocalizedText("Theserviceisclosednow", prefs) + ", "
                        + Utils.getLocalizedText("itopensat", prefs) + " " + servicesTable.nearServiceLocalDate.toString("EEE dd MMM HH:mm"));
            } else {
                infoView.setText(Utils.getLocalizedText("Theserviceisclosednow", prefs));
            }
        }
    }

    private void call() {
        // NoDefaultSpinner returns -1 (INVALID_POSITION) until a subject is chosen, so the call is
        // refused with a prompt instead of indexing the list.
        if (subjectSpinner.getSelectedItemPosition() == -1) {
            ToastCV.show(this, Utils.getLocalizedText("Pleaseselectasubject", prefs));
            return;
        }
        final ServiceDefinition service = subjects.get(subjectSpinner.getSelectedItemPosition());
        // The subject's own endpoint: root R, port 8080 and path /p give R:8080/p. It is used for
        // the immediate-call request and sent again in the history entry.
        final String serviceUrl = service.getRoot() + ":" + service.getPort() + service.getPath();
        // Contact details are stored encrypted in preferences, and decryptAes gives "" when a key
        // is missing.
        final String phone = Utils.decryptAes(prefs.getString("phoneNumber", ""));
        final String email = Utils.decryptAes(prefs.getString("email", ""));
        final String location = Utils.decryptAes(prefs.getString("location", ""));
        // The phone number is sent twice, as stored and with a "00" prefix, so 123456 also goes as
        // 00123456.
        new RestClient(serviceUrl).getApiService().immediateCall(service.getR_Customer(), service.getR_ServiceFamily(), service.getR_service(), service.getR_Language(),
                App.instance.platform, App.instance.deviceModel, App.instance.osVersion, App.instance.appVersion, service.getGMS_Resource_Group(),
                service.getGVP_ROUTINGPREFIX(), phone, "00" + phone, email, service.getDisplayName(), location, new Callback<ImmediateCallback>() {
                    @Override
                    public void success(ImmediateCallback immediateCallback, Response response) {
                        // ACTION_DIAL only opens the dialer with the returned access number filled
                        // in; the user still places the call.
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + immediateCallback.get_access_number())));
                        // One UTC timestamp in ISO form fills both time fields of the history
                        // entry.
                        String now = Utils.formatUtcNow("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        // The history entry goes to the default server, not the subject's, keyed
                        // by the callback's id. Its result is ignored, so a failed write is never
                        // shown to the user.
                        new RestClient().getApiService().addHistoryOneContact("AddHistoryOneContact", Utils.decryptAes(prefs.getString("token", "")), immediateCallback.get_id(), "1",
                                App.instance.deviceId, service.getR_Language(), phone, email, "talk", service.getDisplayName(), phone, serviceUrl, now, location, now, new Callback<Response>() {
                                    @Override
                                    public void success(Response result, Response response) {
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                    }
                                });
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The toast depends on connectivity: with no connected network the user
                        // gets the connectivity message, otherwise the generic error.
                        if (!Utils.isNetworkAvailable(CallActivity.this)) {
                            Utils.showPoorConnectivityToast(CallActivity.this);
                        } else {
                            Utils.showErrorToast(CallActivity.this);
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity and closes this screen, rather than returning to whatever
        // screen started it.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
