/*
 * Shows the details of one history entry received as the "history" intent extra, with labels
 * localized through the app preferences. Call and tech-bar entries that are still upcoming also
 * get reschedule and cancel buttons. onCreate reads the entry, styles the status bar, looks up the
 * views, wires the buttons and then binds data; the views must be found before the listeners and
 * binding touch those fields. Cancelling first asks for confirmation, then calls the cancel
 * endpoint. On success, a second request records the entry as CANCELLED in the contact history,
 * and the screen closes only if that second request succeeds.
 */
package net.drarimex.nationalgrid.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import net.drarimex.nationalgrid.App;
import net.drarimex.nationalgrid.CheckTokenActivity;
import net.drarimex.nationalgrid.R;
import net.drarimex.nationalgrid.model.History;
import net.drarimex.nationalgrid.rest.RestClient;
import net.drarimex.nationalgrid.ui.ToastCV;
import net.drarimex.nationalgrid.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HistoryDetailActivity extends CheckTokenActivity {
    /**
     * Private "nationalgrid" store used both for localized text lookups and for the encrypted
     * token, phone number and email sent when a cancellation is recorded.
     */
    private SharedPreferences preferences;
    private Context context;
    /**
     * Entry passed in by the caller; read by bindData, both click handlers and the cancel
     * requests.
     */
    private History history;

    private Button editButton;
    private Button cancelButton;

    private TextView subjectText;
    private TextView locationText;
    private TextView dateInfoText;
    private TextView phoneInfoText;
    private TextView dateRequestedText;
    private TextView timeInfoText;

    /**
     * Created for each cancel request and dismissed in the first request's success or failure
     * callback.
     */
    private ProgressDialog progressDialog;

    private TextView toolbarTitle;
    private LinearLayout buttonsLayout;
    private LinearLayout requestedOnLayout;
    private TextView requestedOnText;

    /**
     * The order matters: findViews fills the fields that setClickListeners and bindData use, so it
     * must run before them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail);

        context = this;
        preferences = getSharedPreferences("nationalgrid", MODE_PRIVATE);

        Intent intent = getIntent();
        history = (History) intent.getSerializableExtra("history");

        configureStatusBar();
        findViews();
        setClickListeners();
        bindData();
    }

    private void findViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);

        requestedOnLayout = findViewById(R.id.ll_requested_on);
        buttonsLayout = findViewById(R.id.ll_buttons);
        editButton = findViewById(R.id.btn_history_edit);
        cancelButton = findViewById(R.id.btn_history_cancel);
        subjectText = findViewById(R.id.tv_subject);
        locationText = findViewById(R.id.tv_location);
        dateInfoText = findViewById(R.id.tv_date_info);
        timeInfoText = findViewById(R.id.tv_time_info);
        phoneInfoText = findViewById(R.id.tv_phone_info);
        dateRequestedText = findViewById(R.id.tv_date_requested);
        requestedOnText = findViewById(R.id.tv_requested_on);
    }

    private void bindData() {
        if (history.getStatus().equalsIgnoreCase("CANCELLED")) {
            requestedOnText.setText(Utils.getLocalizedText("Cancelledon", preferences));
        } else {
            requestedOnText.setText(Utils.getLocalizedText("Requestedon", preferences));
        }

        editButton.setText(Utils.getLocalizedText("Reschedule", preferences));
        cancelButton.setText(Utils.getLocalizedText("Cancel", preferences));

        if (history != null) {
            subjectText.setText(history.getSubject());
            locationText.setText(history.getLocation());

            String requestedDateTime = history.getRequestDateTime();
            // Converts to the same pattern it parses, so the fixed character offsets used below
            // apply to the result.
            String originalDate = Utils.convertDateFormat(requestedDateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
            String dateInfoTemp = Utils.convertDateFormat(requestedDateTime, "yyyy-MM-dd HH:mm:ss", "MMM dd. yyyy HH:mm:ss");
            // Keeps the first 13 characters of the "MMM dd. yyyy HH:mm:ss" form; with a
            // three-letter month abbreviation, that is the date part plus the following space.
            String dateInfoRaw = dateInfoTemp.substring(0, 13); // Only to keep the date
            // In the 19-character "yyyy-MM-dd HH:mm:ss" form, characters 11 to 16 are the hour and
            // minute, so "…14:30:00" gives "14:30".
            String timeInfo = originalDate.substring(11, originalDate.length() - 3); // Only to keep time in HH:mm format
            // The same default-zone formatter parses and formats, so adding minutes shifts the
            // clock time without any zone conversion.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getDefault());
            String actionType= history.getActionType().toLowerCase();
            // Only call and tech-bar entries show the requested-on row and may show the action
            // buttons; chat and every other type hide both.
            if (actionType.equals("callback") || actionType.equals("techbar")) {
                requestedOnLayout.setVisibility(View.VISIBLE);

                // The timestamps are compared as strings, which matches time order only when both
                // use the same fixed-width, year-first pattern.
                String currentDateTime = Utils.getCurrentTimestamp();
                // The buttons are hidden for a cancelled entry, a status of "0", or a request time
                // at or before now, so only future, active bookings can be changed.
                if (history.getStatus().equals("CANCELLED") || history.getStatus().equals("0")
                        || history.getRequestDateTime().compareTo(currentDateTime) <= 0) {
                    buttonsLayout.setVisibility(View.GONE);
                } else {
                    buttonsLayout.setVisibility(View.VISIBLE);
                }

                if (actionType.equals("callback")) {
                    toolbarTitle.setText(Utils.getLocalizedText("Requestacall", preferences));
                } else {
                    toolbarTitle.setText(Utils.getLocalizedText("ScheduleWithTechBar", preferences));
                }

                try {
                    // Builds the end of the slot from the start time. For example, 14:30 becomes
                    // "14:30 - 14:45" for a call and "14:30 - 15:00" for the tech bar.
                    Date mdate = sdf.parse(originalDate);
                    int mins = 15;
                    if (history.getActionType().toLowerCase().equals("techbar")) {
                        mins = 30;
                    }
                    mdate.setTime(mdate.getTime() + mins * 60 * 1000); // 15 mins for Call and 30 mins for TechBar
                    String endDate = sdf.format(mdate);
                    // endDate has the same pattern and length as originalDate, so the same offsets
                    // extract its HH:mm.
                    String endTime = endDate.substring(11, originalDate.length() - 3);
                    timeInfoText.setText(timeInfo + " - " + endTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else if(actionType.equalsIgnoreCase("chat")) {
                toolbarTitle.setText(Utils.getLocalizedText("Chatwithanagent", preferences));
                requestedOnLayout.setVisibility(View.GONE);
                buttonsLayout.setVisibility(View.GONE);
                timeInfoText.setText(timeInfo);
            }else {
                toolbarTitle.setText(Utils.getLocalizedText("Talkwithanagent", preferences));
                requestedOnLayout.setVisibility(View.GONE);
                buttonsLayout.setVisibility(View.GONE);
                timeInfoText.setText(timeInfo);
            }

            dateInfoText.setText(Utils.capitalizeFirstLetter(dateInfoRaw));
            // A leading "000" is dropped before the plus sign is added, so "00044…" is shown as
            // "+44…".
            if (history.getTarget().startsWith("000")) {
                phoneInfoText.setText("+" + history.getTarget().substring(3));
            } else {
                phoneInfoText.setText("+" + history.getTarget());
            }

            // Uses the device-side timestamp when it is present and falls back to the request time
            // when it is empty. It is shown on a 12-hour clock with an AM/PM marker.
            String deviceTimestamp = history.getDeviceDatetime().isEmpty() ? history.getRequestDateTime() : history.getDeviceDatetime();
            deviceTimestamp = Utils.convertDateFormat(deviceTimestamp, "yyyy-MM-dd HH:mm:ss", "MMM dd. yyyy hh:mm a");
            dateRequestedText.setText(" " + Utils.capitalizeFirstLetter(deviceTimestamp));
        }
    }

    private void setClickListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String warningText = "";
                // The warning stays empty for types other than call and tech bar; those types
                // never show the buttons in bindData.
                if (history.getActionType().toLowerCase().equals("callback")) {
                    warningText = Utils.getLocalizedText("Doyoureallywanttocancelthecall", preferences);
                } else if (history.getActionType().toLowerCase().equals("techbar")) {
                    warningText = Utils.getLocalizedText("DoYouReallyWantToCancelTheAppointment", preferences);
                }
                new AlertDialog.Builder(HistoryDetailActivity.this)
                        .setTitle(Utils.getLocalizedText("Alert", preferences))
                        .setMessage(warningText)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setNegativeButton(Utils.getLocalizedText("Yes", preferences), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelHistoryRequest();
                            }
                        })
                        .setPositiveButton(Utils.getLocalizedText("No", preferences), null)
                        .show();
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only call entries open the request screen. It receives the entry and its action
                // type, so it can prefill a reschedule; other types do nothing on click.
                if (history.getActionType().toLowerCase().equals("callback")) {
                    Intent intent = new Intent(context, RequestCallActivity.class);
                    intent.putExtra("history", history);
                    intent.putExtra("serviceType", history.getActionType());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Shows an indeterminate, untitled progress dialog while the cancel endpoint runs. The
     * endpoint path is built as the entry's message content, a slash, and its request id.
     */
    private void cancelHistoryRequest() {
        progressDialog = ProgressDialog.show(this, "", "", true);
        new RestClient(history.getMsgContent() + "/" + history.getGenesysRequestID()).getApiService()
                .cancelRequest(new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                ToastCV.show(context, Utils.getLocalizedText("Yourservicerequestisnowcancelled", preferences));
                progressDialog.dismiss();

                // Once the remote cancel succeeds, the buttons are hidden at once. A second
                // request then sends the decrypted stored credentials, the device id, the entry
                // id, status CANCELLED, the original request time, the location and the current
                // UTC time in ISO form.
                RestClient client = new RestClient();
                findViewById(R.id.ll_buttons).setVisibility(View.GONE);
                client.getApiService().updateHistoryOneContact("UpdateHistoryOneContact", Utils.decryptAes(preferences.getString("token", "")),
                        App.instance.deviceId, Utils.decryptAes(preferences.getString("phoneNumber", "")),
                        Utils.decryptAes(preferences.getString("email", "")), history.getId(),
                        "CANCELLED", history.getRequestDateTime(), history.getLocation(),
                        Utils.formatUtcNow("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), new Callback<Response>() {
                            @Override
                            public void success(Response result, Response response) {
                                // Closing happens only after the history update succeeds. On
                                // failure, an error toast appears, and the screen stays open with
                                // the buttons already hidden.
                                finish();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                Utils.showErrorToast(context);
                            }
                        });
            }

            @Override
            public void failure(RetrofitError error) {
                // Shows the poor-connectivity message when no network is available and the generic
                // error otherwise; either way the dialog is dismissed and the entry is left
                // unchanged.
                if (!Utils.isNetworkAvailable(context)) {
                    Utils.showPoorConnectivityToast(context);
                } else {
                    Utils.showErrorToast(context);
                }

                progressDialog.dismiss();
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void configureStatusBar() {
        // Clears the light-status-bar flag so status icons are drawn light, and removes
        // translucency so the status bar can take a solid colour.
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        getWindow().getDecorView().setSystemUiVisibility(flags);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Setting the status bar colour needs API 21 or later; on older versions, only the flags
        // are changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }
}
