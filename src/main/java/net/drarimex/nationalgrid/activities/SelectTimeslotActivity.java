/*
 * Lets the user pick one of the timeslots passed in the launching intent and sends that choice to
 * the server. onCreate reads the intent extras and preferences, builds the views, wires the
 * request button and fills the list. The adapter reports checks back through selectSlot, which
 * stores the row position in selectedIndex. A click with a selection shows a progress dialog and
 * calls submitRequest. That either schedules a new callback on the selected service's endpoint or,
 * when a history entry was passed, reschedules that entry; on success the activity returns result
 * code 100 with "done" set and closes.
 */
package net.drarimex.nationalgrid.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import net.drarimex.nationalgrid.App;
import net.drarimex.nationalgrid.CheckTokenActivity;
import net.drarimex.nationalgrid.R;
import net.drarimex.nationalgrid.adapters.SelectTimeslotAdapter;
import net.drarimex.nationalgrid.model.History;
import net.drarimex.nationalgrid.model.RequestCallback;
import net.drarimex.nationalgrid.model.SelectTimeslot;
import net.drarimex.nationalgrid.model.ServiceDefinition;
import net.drarimex.nationalgrid.rest.RestClient;
import net.drarimex.nationalgrid.ui.ToastCV;
import net.drarimex.nationalgrid.utils.Utils;

import retrofit.Callback;
import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SelectTimeslotActivity extends CheckTokenActivity {

    Context context;

    private ListView dateList;

    private Button requestButton;

    private TextView toolbarTitle;

    /**
     * Raw timeslots, each written as "day*time"
     */
    private String[] timeslotStrings;

    /**
     * Values sent to the server, in the same order as the list rows; the chosen row's position
     * indexes into this list to pick the date-time that is submitted.
     */
    private ArrayList<String> dates;

    private SelectTimeslotAdapter adapter;

    private ArrayList<SelectTimeslot> timeslots;

    /**
     * Refreshed from the network state on each click and on each failed request, before it is
     * read.
     */
    boolean isOnline;

    /**
     * -1 means no row has been picked yet, so clicks on the request button are ignored until
     * selectSlot stores a position.
     */
    private int selectedIndex = -1;

    /**
     * Taken from the intent extra, or from the stored encrypted value when the extra is missing or
     * empty.
     */
    String phoneNumber;

    /**
     * Shown on click and dismissed in every server callback, so it blocks further taps while a
     * request is in flight.
     */
    ProgressDialog progressDialog;

    private TextView callbackTitle;

    SharedPreferences prefs;

    /**
     * Init views
     */
    private void initViews() {
        dateList = findViewById(R.id.lv_dates);
        requestButton = findViewById(R.id.btn_request_callback);
        toolbarTitle = findViewById(R.id.toolbar_title);
        callbackTitle = findViewById(R.id.tv_callback_title);
    }

    /**
     * Init components
     */
    private void bindData() {
        toolbarTitle.setText(Utils.getLocalizedText("Selecttimeslot", prefs));
        callbackTitle.setText(Utils.getLocalizedText("Pleaseselectatimeslot", prefs));
        requestButton.setText(Utils.getLocalizedText("Requestacall", prefs));
        // The "array" extra must be present, and each entry must contain a '*' separating day from
        // time.
        for (String timeslotString : timeslotStrings) {
            // split takes a regex, so the asterisk is escaped; "Mon*10:00" gives day "Mon" and
            // time "10:00".
            String[] splitted = timeslotString.split("\\*");
            SelectTimeslot timeslot = new SelectTimeslot();
            timeslot.setDay(splitted[0]);
            timeslot.setTime(splitted[1]);
            timeslot.setChecked(false);
            this.timeslots.add(timeslot);
        }
        // The adapter gets the list after it is fully filled, and rows start unchecked.
        adapter = new SelectTimeslotAdapter(this, timeslots);
        this.dateList.setAdapter(adapter);
    }

    /**
     * Set up listeners
     */
    private void setupRequestButton() {
        this.requestButton.setOnClickListener(view -> {
            isOnline = Utils.isNetworkAvailable(context);
            // A click made before any row is picked does nothing.
            if (selectedIndex != -1) {
                progressDialog = ProgressDialog.show(context, "", "", true);
                submitRequest(selectedIndex);
            }
        });
    }

    /**
     * Clears the light status bar flag so the status bar icons draw light, and removes
     * translucency. The colour is set only on API 21 and up, where setStatusBarColor exists.
     */
    private void setupStatusBar() {
        int flags = getWindow().getDecorView().getSystemUiVisibility(); // get current flag
        flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // remove the flag
        getWindow().getDecorView().setSystemUiVisibility(flags);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_timeslot);
        this.context = this;
        // Preferences must be loaded before the phone number fallback and bindData, which both
        // read from them.
        this.prefs = this.getSharedPreferences("nationalgrid", Context.MODE_PRIVATE);
        this.timeslots = new ArrayList<>();
        // The list must exist before bindData adds parsed slots to it.
        this.timeslotStrings = this.getIntent().getStringArrayExtra("array");
        this.dates = this.getIntent().getStringArrayListExtra("dates");
        this.phoneNumber = this.getIntent().getStringExtra("phoneNumber");
        if(this.phoneNumber == null || this.phoneNumber.isEmpty())
            this.phoneNumber = Utils.decryptAes(this.prefs.getString("phoneNumber", ""));
        setupStatusBar();
        // Views are looked up first because the button setup and bindData write to them.
        initViews();
        setupRequestButton();
        bindData();
    }

    /**
     * Submit a request to the server: schedules a new callback, or reschedules
     * the one from the passed history entry
     */
    private void submitRequest(int selectedIndex) {
        // Profile values are stored encrypted and decrypted on each use.
        String firstName = Utils.decryptAes(prefs.getString("firstName", ""));
        String lastName = Utils.decryptAes(prefs.getString("lastName", ""));
        String email = Utils.decryptAes(prefs.getString("email", ""));
        History history = (History) getIntent().getSerializableExtra("history");
        String serviceType = getIntent().getStringExtra("serviceType");
        ServiceDefinition selectedService = (ServiceDefinition) getIntent().getSerializableExtra("selectedService");
        // The dates list must have at least as many entries as the list shows rows, or this lookup
        // fails.
        String selectedDateTime = dates.get(selectedIndex);

        try {
            // Handles the answer to a new scheduling request; rescheduling uses its own callback
            // below.
            Callback<RequestCallback> callbackAction = new Callback<RequestCallback>() {
                @Override
                public void success(RequestCallback requestCallback, Response response) {
                    progressDialog.dismiss();
                    ToastCV.show(context, Utils.getLocalizedText("Youwillreceiveacallfromtheagent", prefs));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 3400L);
                    // Records the new contact with status "1", the returned request id and the
                    // service endpoint; the result of this call is ignored.
                    RestClient rc = new RestClient();
                    rc.getApiService().addHistoryOneContact("AddHistoryOneContact", Utils.decryptAes(prefs.getString("token", "")), requestCallback.get_id(), "1", App.instance.deviceId, selectedService.getR_Language(), Utils.decryptAes(prefs.getString("phoneNumber", "")), Utils.decryptAes(prefs.getString("email", "")), serviceType.toLowerCase(), selectedService.getDisplayName(), phoneNumber, selectedService.getRoot() + ":" + selectedService.getPort() + selectedService.getPath(), selectedDateTime, Utils.decryptAes(prefs.getString("location", "")), Utils.formatUtcNow("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), new Callback<Response>() {
                        @Override
                        public void success(Response result, Response response) {
                        }

                        @Override
                        public void failure(final RetrofitError error) {
                        }
                    });
                    // Result code 100 with done=true tells the calling screen that the request
                    // went through.
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("done", true);
                    setResult(100, resultIntent);
                    finish();
                }

                @Override
                public void failure(final RetrofitError error) {
                    progressDialog.dismiss();
                    // The network state is checked again so the toast tells a lost connection
                    // apart from a server error.
                    isOnline = Utils.isNetworkAvailable(context);
                    if (!isOnline) {
                        Utils.showPoorConnectivityToast(context);
                    }
                    else {
                        Utils.showErrorToast(context);
                        // Only online failures are recorded, with status "0" and an empty id and
                        // endpoint.
                        RestClient rc = new RestClient();
                        rc.getApiService().addHistoryOneContact("AddHistoryOneContact", Utils.decryptAes(prefs.getString("token", "")), "", "0", App.instance.deviceId, selectedService.getR_Language(), Utils.decryptAes(prefs.getString("phoneNumber", "")), Utils.decryptAes(prefs.getString("email", "")), serviceType.toLowerCase(), selectedService.getDisplayName(), phoneNumber, "", selectedDateTime, Utils.decryptAes(prefs.getString("location", "")), Utils.formatUtcNow("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), new Callback<Response>() {
                            @Override
                            public void success(Response result, Response response) {

                            }

                            @Override
                            public void failure(final RetrofitError error) {
                            }
                        });
                    }
                    return;
                }
            };
            // Without a history extra this is a new request; with one, the existing request is
            // moved to the new time.
            if(history == null) {
                // The endpoint is root, ":", port and path joined, so root "h", port "80" and path
                // "/p" give "h:80/p".
                RestClient rc = new RestClient(selectedService.getRoot() + ":" + selectedService.getPort() + selectedService.getPath());
                String displayName = selectedService.getDisplayName();
                // The number goes out twice, once with a "00" prefix and once as stored. The
                // description joins the name, language, email, display name and number; first name
                // "A", last name "B" and language "en" start it with "A B (en), ".
                rc.getApiService().scheduleCallback(selectedService.getR_Customer(), selectedService.getR_ServiceFamily(), selectedService.getR_service(), selectedService.getR_Language(), App.instance.platform, App.instance.deviceModel, App.instance.osVersion, App.instance.appVersion, "00" + phoneNumber,
                        email, selectedService.getGVP_ROUTINGPREFIX(), phoneNumber, selectedDateTime, firstName + " " + lastName + " (" + selectedService.getR_Language() + "), " + email + ", " + displayName + ", " + phoneNumber, displayName, selectedService.getGMS_Resource_Group(), callbackAction);

            } else {
                // The request URL is the history entry's message content, "/" and its request ID;
                // only the new date-time is sent.
                new RestClient(history.getMsgContent() + "/" + history.getGenesysRequestID()).getApiService().rescheduleCallbackRequest(selectedDateTime, new ResponseCallback() {
                    @Override
                    public void success(Response response) {
                        progressDialog.dismiss();
                        // The confirmation toast appears only for the "callback" service type,
                        // compared in lower case; a null type skips it.
                        if (serviceType != null && serviceType.toLowerCase().equals("callback")) {
                            ToastCV.show(context, Utils.getLocalizedText("Youwillreceiveacallfromtheagent", prefs));
                        }
                        // Stores the new time in the entry after converting it from the UTC ISO
                        // form to "yyyy-MM-dd HH:mm:ss". App.instance.updatedHistory then exposes
                        // the changed entry outside this activity.
                        history.setRequestDateTime(Utils.convertDateUtc(selectedDateTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd HH:mm:ss"));
                        App.instance.updatedHistory = history;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 3400L);
                        RestClient rc = new RestClient();
                        // Marks the history record "SUCCESS" with the new time; the result of this
                        // call is ignored.
                        rc.getApiService().updateHistoryOneContact("UpdateHistoryOneContact", Utils.decryptAes(prefs.getString("token", "")), App.instance.deviceId, phoneNumber, Utils.decryptAes(prefs.getString("email", "")), history.getId(), "SUCCESS", selectedDateTime, history.getLocation(), Utils.formatUtcNow("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), new Callback<Response>() {
                            @Override
                            public void success(Response result, Response response) {

                            }

                            @Override
                            public void failure(final RetrofitError error) {
                            }
                        });
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("done", true);
                        setResult(100, resultIntent);
                        finish();
                    }

                    @Override
                    public void failure(final RetrofitError error) {
                        // A failed reschedule only shows a toast and keeps the screen open so
                        // another slot can be tried.
                        progressDialog.dismiss();
                        isOnline = Utils.isNetworkAvailable(context);
                        if (!isOnline) {
                            Utils.showPoorConnectivityToast(context);
                        } else {
                            Utils.showErrorToast(context);
                        }
                        return;
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Remember the selected slot and highlight the request button while a slot is checked
     */
    public void selectSlot(boolean state, int position) {
        // The position is stored for both checked and unchecked states; only the button background
        // depends on state.
        selectedIndex = position;
        if(state) {
            this.requestButton.setBackground(getResources().getDrawable(R.drawable.border_rounded_blue));
        } else {
            this.requestButton.setBackground(getResources().getDrawable(R.drawable.border_rounded_gray));
        }
    }
}
