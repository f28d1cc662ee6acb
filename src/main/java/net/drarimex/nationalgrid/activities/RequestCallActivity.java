/*
 * Lets the user request a call back by choosing a subject, a day, a from/to time window and either
 * the stored mobile number or another number entered with a country-code picker. onCreate fills
 * these either from the current time or from a History extra, which pre-fills the date, window,
 * number and subject for a repeated request. okClicked validates the form, turns the local window
 * into UTC strings and asks the chosen service for timetables. Returned slots go to
 * SelectTimeslotActivity. If none come back, a second query over the three days after the window
 * reports the first free slot. The window fields (fromHour, fromMinute, toHour, toMinute,
 * selectedYear/Month/Day) are shared by the pickers, the week calendar and okClicked.
 */
package net.drarimex.nationalgrid.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import com.hbb20.CountryCodePicker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.drarimex.nationalgrid.App;
import net.drarimex.nationalgrid.CheckTokenActivity;
import net.drarimex.nationalgrid.R;
import net.drarimex.nationalgrid.model.History;
import net.drarimex.nationalgrid.model.ServiceDefinition;
import net.drarimex.nationalgrid.model.ServicesTable;
import net.drarimex.nationalgrid.rest.RestClient;
import net.drarimex.nationalgrid.ui.NoDefaultSpinner;
import net.drarimex.nationalgrid.ui.ToastCV;
import net.drarimex.nationalgrid.ui.customviews.CustomTimePickerDialog;
import net.drarimex.nationalgrid.ui.weekcalendar.WeekCalendar;
import net.drarimex.nationalgrid.ui.weekcalendar.listener.OnDateClickListener;
import net.drarimex.nationalgrid.utils.Log;
import net.drarimex.nationalgrid.utils.Utils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Runs only after CheckTokenActivity's own setup, since onCreate calls super first; a "done"
 * result from the slot screen sends the user back to MainActivity.
 */
public class RequestCallActivity extends CheckTokenActivity {

    /**
     * Holds this activity so anonymous listeners and callbacks can pass it to Utils and dialogs.
     */
    private Context context;

    private List<ServiceDefinition> serviceDefinitions;
    /**
     * Filled together by the timetable callback, one entry per returned key; slotDates holds the
     * raw UTC keys sent on to the slot screen.
     */
    private ArrayList<String> slotDates;
    /**
     * Display labels of the form "day dd Mon*HH:mm - HH:mm"; they are sorted by their UTC key
     * through a label-to-key map.
     */
    private ArrayList<String> slotLabels;
    /**
     * Sentence forms of each slot, passed to the slot screen as "arrayAux".
     */
    private ArrayList<String> slotDescriptions;
    /**
     * The "nationalgrid" private preferences, used for localized labels and for the AES-encrypted
     * phone number and country code.
     */
    private SharedPreferences preferences;

    private TextView callMeAgainView;
    private TextView callMeBackInView;
    private TextView andView;
    private TextView callMeAboutView;
    private TextView okButtonView;
    private TextView cancelButtonView;
    private TextView callMeBackAtView;
    private TextView toolbarTitleView;
    private TextView timeFromView;
    private TextView timeToView;
    private TextView dateView;
    private RadioButton defaultNumberButton;
    private RadioButton otherNumberButton;
    private NoDefaultSpinner subjectSpinner;

    private EditText otherNumberInput;

    private TextView mobileNumberView;

    /**
     * Taken from the "serviceType" extra, or from the history's action type upper-cased; only
     * "CALLBACK" sets the labels and produces slots.
     */
    private String serviceType;
    private WeekCalendar weekCalendar;

    /**
     * Start of the requested window in 24-hour time; it is set in onCreate, changed by both time
     * pickers and read by okClicked.
     */
    private int fromHour;
    private int fromMinute;
    /**
     * End of the window; okClicked moves it to the next day when it falls before the start.
     */
    private int toHour;
    private int toMinute;
    private int selectedFromHour;
    private int selectedToHour;
    /**
     * Day of the window; selectedMonth is zero-based like Calendar.MONTH, so week-calendar months
     * are shifted down by one.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private int endDay;
    private List<String> subjectTexts;
    /**
     * Shown when the timetable request is sent and dismissed by whichever callback ends the flow.
     */
    private ProgressDialog progressDialog;

    private boolean hasConnection;

    /**
     * Non-null when the screen repeats an earlier request; it then pre-fills the form and changes
     * where cancel and back lead.
     */
    private History history;

    private CountryCodePicker countryCodePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // Styles the window before the layout is set.
        configureWindow();

        // Must be loaded before bindViews, which reads it to localize the toolbar title.
        preferences = getSharedPreferences("nationalgrid", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_request_call);
        bindViews();

        Bundle bundle = getIntent().getExtras();

        // If there are no extras, serviceType stays empty, so applyLabels and the slot builder do
        // nothing for it.
        serviceType = "";
        if (bundle != null) {
            history = (History) bundle.getSerializable("history");
            serviceType = bundle.getString("serviceType");
        }
        if (history != null) {
            serviceType = (history.getActionType()).toUpperCase();
        }

        // Needs both serviceType and the bound views, so it runs after both are set.
        applyLabels(preferences);

        slotDates = new ArrayList<String>();
        slotLabels = new ArrayList<String>();
        slotDescriptions = new ArrayList<String>();

        defaultNumberButton = findViewById(R.id.radioDefaultButton);
        mobileNumberView = findViewById(R.id.request_mobile);

        otherNumberButton = findViewById(R.id.radioOtherButton);
        countryCodePicker = findViewById(R.id.ccp);
        otherNumberInput = findViewById(R.id.otherNumber);

        // A new country makes any typed number invalid, so the field is cleared; the keyboard is
        // posted 50 ms later on a Handler rather than shown at once.
        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                otherNumberInput.setText("");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showKeyboard(context, otherNumberInput);
                    }
                }, 50);

            }
        });

        otherNumberInput.setInputType(InputType.TYPE_CLASS_PHONE);

        // The country code is stored encrypted. A null or empty result falls back to the device
        // locale's country, for example "GB" for an en_GB configuration.
        String countryCode =  Utils.decryptAes(preferences.getString("countryCode", ""));
        if (countryCode== null || countryCode.isEmpty()){
            countryCodePicker.setCountryForNameCode(getResources().getConfiguration().locale.getCountry());
        }else{
            countryCodePicker.setCountryForNameCode(countryCode);
        }

        // Links the picker to the input, so that isValidFullNumber and getFullNumber in okClicked
        // combine the chosen country code with the typed digits.
        countryCodePicker.registerCarrierNumberEditText(otherNumberInput);
        defaultNumberButton.setText(Utils.getLocalizedText("Mobile", preferences));
        // The two radio listeners keep the buttons exclusive by setting each other. Styling
        // ignores isChecked. When one button changes the other, the nested listener runs first, so
        // the outer listener's later settings win. Choosing "Mobile" disables the other-number
        // input and the picker.
        defaultNumberButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                otherNumberButton.setChecked(!isChecked);
                defaultNumberButton.setChecked(isChecked);
                defaultNumberButton.setTextColor(Color.parseColor("#000000"));
                otherNumberButton.setTextColor(Color.parseColor("#9D9D9D"));
                otherNumberInput.clearFocus();
                otherNumberInput.setEnabled(false);
                countryCodePicker.setCcpClickable(false);
                Utils.hideKeyboard(context, otherNumberInput);
            }
        });
        // Starts with the stored mobile number selected.
        defaultNumberButton.setChecked(true);

        // Shows the decrypted stored phone number next to the default option.
        mobileNumberView.setText(Utils.decryptAes(preferences.getString("phoneNumber", "")));
        otherNumberButton.setText(Utils.getLocalizedText("Other", preferences));
        // Choosing "Other" enables the input and the picker, puts the cursor at the end of any
        // existing text and opens the keyboard.
        otherNumberButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                otherNumberButton.setChecked(isChecked);
                defaultNumberButton.setChecked(!isChecked);
                defaultNumberButton.setTextColor(Color.parseColor("#9D9D9D"));
                otherNumberButton.setTextColor(Color.parseColor("#000000"));
                otherNumberInput.requestFocus();
                otherNumberInput.setSelection(otherNumberInput.getText().length());
                otherNumberInput.setEnabled(true);
                countryCodePicker.setCcpClickable(true);
                Utils.showKeyboard(context, otherNumberInput);
            }
        });

        // Without a loaded services table nothing below is set up, and the user is sent to login.
        final ServicesTable st = App.instance.servicesTable;
        if (st != null) {

            // okClicked picks the service with the spinner position as an index into
            // serviceDefinitions, so subjectTexts must keep the same order and length.
            serviceDefinitions = st.getSubjects(serviceType);
            subjectTexts = ServicesTable.toSubjectsTxt(serviceDefinitions, serviceType);

            subjectSpinner = findViewById(R.id.subject);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item,
                    subjectTexts);
            adapter.setDropDownViewResource(R.layout.spinner_item);
            subjectSpinner.setAdapter(adapter);
            subjectSpinner.setPrompt(Utils.getLocalizedText("Chooseasubject", preferences));
            // Closes the keyboard when the spinner is touched; returning false lets the spinner
            // still open.
            subjectSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    hideKeyboard();
                    return false;
                }
            });
            // With a single subject it is preselected. Otherwise the spinner starts with no
            // choice, and okClicked refuses position -1.
            if(subjectTexts.size() == 1){
                subjectSpinner.setSelection(0);
            }

            timeFromView = findViewById(R.id.request_time_from);
            timeToView = findViewById(R.id.request_time_to);
            dateView = findViewById(R.id.request_date);

            Calendar cal = Calendar.getInstance();

            // Uses the default locale, so today is shown as, say, "05-Mar-2024"-style text with a
            // localized month abbreviation.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
            String dateString = dateFormat.format(new Date());
            dateView.setText(dateString);
            // The window day defaults to today.
            selectedYear = cal.get(Calendar.YEAR);
            selectedMonth = cal.get(Calendar.MONTH);
            selectedDay = cal.get(Calendar.DAY_OF_MONTH);

            dateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            Calendar cal = Calendar.getInstance();
                            cal.set(year, monthOfYear, dayOfMonth);
                            String dateString = dateFormat.format(cal.getTime());
                            dateView.setText(dateString);
                            selectedYear = year;
                            selectedMonth = monthOfYear;
                            selectedDay = dayOfMonth;
                        }
                    };
                    // Opens on the date of the onCreate Calendar. In the no-history branch that
                    // Calendar is later moved forward by 1 h 30 min, so near midnight the picker
                    // opens on tomorrow.
                    DatePickerDialog pickerDialog = new DatePickerDialog(RequestCallActivity.this, listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                    pickerDialog.setTitle(Utils.getLocalizedText("Selectdate", RequestCallActivity.this.preferences));
                    // The minimum is set 10 s before now, so today stays selectable.
                    pickerDialog.getDatePicker().setMinDate(new Date().getTime()-10000);
                    Calendar maxDate = Calendar.getInstance();
                    // Relies on the lenient Calendar to roll over month ends: day 28 of a 30-day
                    // month plus 7 becomes day 5 of the next month. The result is the upper limit.
                    maxDate.set(Calendar.DAY_OF_MONTH, maxDate.get(Calendar.DAY_OF_MONTH) + 7);
                    pickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
                    pickerDialog.show();
                }

            });

            // Clicking a week-calendar day updates the same selected-date fields as the date
            // dialog; Joda months run 1 to 12, so they are shifted down by one.
            weekCalendar.setOnDateClickListener(new OnDateClickListener() {
                @Override
                public void onDateClick(DateTime dateTime) {
                    selectedYear = dateTime.getYear();
                    selectedMonth = dateTime.getMonthOfYear() - 1;
                    selectedDay = dateTime.getDayOfMonth();
                    hideKeyboard();
                }
            });
            weekCalendar.setSelectedDate(new DateTime());

            // When repeating a request, the subject and number sections are hidden, but the
            // spinner selection and radio state below still drive okClicked.
            if (history != null) {
                findViewById(R.id.frameSubject).setVisibility(View.GONE);
                findViewById(R.id.layoutNumber).setVisibility(View.GONE);
                // If the earlier call went to a number other than the stored one, the default
                // option is disabled and the earlier target is put in the other-number field with
                // a leading "+".
                if(!(history.getTarget()).contentEquals(Utils.decryptAes(preferences.getString("phoneNumber", "")))){
                    defaultNumberButton.setEnabled(false);
                    otherNumberInput.setText("+" + history.getTarget());
                }

                // Any parse failure here is only logged. The window fields may then keep their
                // default of 0.
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dateTxt = Utils.convertDateFormat(history.getRequestDateTime(), "yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy");
                    dateView.setText(dateTxt);
                    final DateTimeFormatter formatterDateTime = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
                    DateTime weekDay = formatterDateTime.parseDateTime(history.getRequestDateTime());
                    weekCalendar.setSelectedDate(weekDay);

                    Calendar dt = Calendar.getInstance();
                    dt.setTime(sdf.parse( Utils.convertDateFormat(history.getRequestDateTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss")));

                    selectedYear = dt.get(Calendar.YEAR);
                    selectedMonth = dt.get(Calendar.MONTH);
                    selectedDay = dt.get(Calendar.DAY_OF_MONTH);

                    // The window is derived from the earlier request time. A minute of 0 stays on
                    // the hour, 1 to 30 rounds to :30, and 31 to 59 moves to the next hour at :00.
                    // The end hour is the hour of the request time plus 15 minutes, plus one. For
                    // example, 14:10 gives 14:30 to 15:30.
                    fromHour = dt.get(Calendar.HOUR_OF_DAY);
                    fromMinute = dt.get(Calendar.MINUTE);
                    dt.add(Calendar.MINUTE, 15);
                    toHour = dt.get(Calendar.HOUR_OF_DAY);
                    toMinute = dt.get(Calendar.MINUTE);

                    if (fromMinute <= 0 || fromMinute > 30) {
                        if(fromMinute != 0){
                            fromHour += 1;
                        }
                        fromMinute = 0;
                        toMinute = 0;
                    } else {
                        fromMinute = 30;
                        toMinute = 30;
                    }

                    toHour += 1;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Selects the subject whose text equals the earlier one. If several match, the
                // last wins; with no match the selection is unchanged.
                int x = 0;
                for(String subjectText : subjectTexts){
                    if(subjectText.contentEquals(history.getSubject())){
                        subjectSpinner.setSelection(x);
                    }
                    x++;
                }

            } else {
                // A new request starts at now, rounded the same way: at 10:00 it stays 10:00, at
                // 10:10 it becomes 10:30, and at 10:45 it becomes 11:00. The end uses the hour of
                // now plus 1 h 30 min with the same minute. So 10:10 gives 10:30 to 11:30, and
                // 10:45 gives 11:00 to 12:00.
                fromHour = cal.get(Calendar.HOUR_OF_DAY);

                if (cal.get(Calendar.MINUTE) <= 0 || cal.get(Calendar.MINUTE)  > 30) {
                    if(cal.get(Calendar.MINUTE) != 0){
                        fromHour += 1;
                    }
                    fromMinute = 0;
                    toMinute = 0;
                } else {
                    fromMinute = 30;
                    toMinute = 30;
                }
                cal.add(Calendar.HOUR_OF_DAY, 1);
                cal.add(Calendar.MINUTE, 30);
                toHour = cal.get(Calendar.HOUR_OF_DAY);
            }

            // Converts the 24-hour values to 12-hour labels. "H:mm" also accepts a one-digit
            // minute, so "14:0" shows as 02:00 PM in an English locale.
            try {
                SimpleDateFormat _24HourSDF = new SimpleDateFormat("H:mm");
                SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm aa");
                Date _24HourDt = _24HourSDF.parse(fromHour + ":" + fromMinute);
                timeFromView.setText(_12HourSDF.format(_24HourDt));

                Date _24HourDt_to = _24HourSDF.parse(toHour + ":" + toMinute);
                timeToView.setText(_12HourSDF.format(_24HourDt_to));
            } catch (final ParseException e) {
                e.printStackTrace();
            }

            // After a new start time is picked, the end is pushed so it stays after the start.
            timeFromView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            String timeString = hourOfDay + ":" + minute;
                            try {
                                SimpleDateFormat sdf24Hour = new SimpleDateFormat("H:mm");
                                SimpleDateFormat sdf12Hour = new SimpleDateFormat("hh:mm aa");
                                Date _24HourDt = sdf24Hour.parse(hourOfDay + ":" + minute);
                                timeString = sdf12Hour.format(_24HourDt);
                            } catch (final ParseException e) {
                                e.printStackTrace();
                            }
                            selectedFromHour = hourOfDay;
                            fromMinute = minute;
                            timeFromView.setText(timeString);

                            fromHour = hourOfDay;
                            fromMinute = minute;

                            // Same hour with a later start minute moves the end one hour on and
                            // keeps its minute: a 15:30 end with a 15:45 start becomes 16:30.
                            if (fromHour == toHour && fromMinute > toMinute) {
                                toHour = fromHour + 1;
                                try {
                                    SimpleDateFormat _24HourSDF = new SimpleDateFormat("H:mm");
                                    SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm aa");
                                    Date _24HourDt = _24HourSDF.parse(toHour + ":" + toMinute);
                                    timeToView.setText(_12HourSDF.format(_24HourDt));
                                } catch (ParseException timeParseException) {
                                    timeParseException.printStackTrace();
                                }
                            } else if (fromHour > toHour || (fromHour == toHour && fromMinute == toMinute)) {
                                toHour = fromHour + 1;
                                toMinute = fromMinute;
                                if (toHour > 23) {
                                    toHour = 23;
                                    toMinute = 59;
                                }

                                try {
                                    SimpleDateFormat _24HourSDF = new SimpleDateFormat("H:mm");
                                    SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm aa");
                                    Date _24HourDt = _24HourSDF.parse(toHour + ":" + toMinute);
                                    timeToView.setText(_12HourSDF.format(_24HourDt));
                                } catch (ParseException timeParseException) {
                                    timeParseException.printStackTrace();
                                }
                            }
                            selectedToHour = toHour;
                        }
                    };
                    // The picker opens at the current start time in 12-hour mode.
                    CustomTimePickerDialog timePicker = new CustomTimePickerDialog(context, listener, fromHour, fromMinute, false);
                    timePicker.setTitle(Utils.getLocalizedText("Selecttime", RequestCallActivity.this.preferences));
                    timePicker.show();
                }
            });

            // Mirrors the start picker: after a new end time is picked, the start is pulled back
            // so it stays before the end.
            timeToView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Date dt = new Date();
                    dt.setHours(toHour);
                    dt.setMinutes(toMinute);
                    hideKeyboard();

                    TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            String timeString = hourOfDay + ":" + minute;
                            try {
                                SimpleDateFormat sdf24Hour = new SimpleDateFormat("H:mm");
                                SimpleDateFormat sdf12Hour = new SimpleDateFormat("hh:mm aa");
                                Date _24HourDt = sdf24Hour.parse(hourOfDay + ":" + minute);
                                timeString = sdf12Hour.format(_24HourDt);
                            } catch (final ParseException e) {
                                e.printStackTrace();
                            }
                            selectedToHour = hourOfDay;
                            toMinute = minute;
                            timeToView.setText(timeString);
                            toHour = hourOfDay;
                            toMinute = minute;
                            // Same hour with an earlier end minute moves the start one hour back
                            // and keeps its minute: a 10:30 start with a 10:15 end becomes 09:30.
                            // Negative hours clamp to 0:00. This branch writes the label as
                            // "HH:mm" in 24-hour form.
                            if (toHour == fromHour && toMinute < fromMinute) {
                                fromHour = toHour - 1;
                                if (fromHour < 0) {
                                    fromHour = 0;
                                    fromMinute = 0;
                                }
                                timeFromView.setText(String.format("%02d", fromHour) + ":" + String.format("%02d", fromMinute));
                            } else if (toHour < fromHour || (toHour == fromHour && toMinute == fromMinute)) {
                                fromHour = toHour - 1;
                                fromMinute = toMinute;

                                if (fromHour <= 0) {
                                    fromHour = 0;
                                    fromMinute = 0;
                                }

                                try {
                                    SimpleDateFormat _24HourSDF = new SimpleDateFormat("H:mm");
                                    SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm aa");
                                    Date _24HourDt = _24HourSDF.parse(fromHour + ":" + fromMinute);
                                    timeFromView.setText(_12HourSDF.format(_24HourDt));
                                } catch (ParseException timeParseException) {
                                    timeParseException.printStackTrace();
                                }
                            }
                            selectedFromHour = fromHour;
                        }
                    };
                    CustomTimePickerDialog timePicker = new CustomTimePickerDialog(context, listener, toHour, toMinute, false);
                    timePicker.setTitle(Utils.getLocalizedText("Selecttime", RequestCallActivity.this.preferences));
                    timePicker.show();
                }
            });
        } else {
            Utils.redirectToLogin(RequestCallActivity.this);
        }
    }

    /**
     * Closes the keyboard and drops focus from the other-number field; used when the spinner, week
     * calendar or end picker is touched.
     */
    private void hideKeyboard(){
        Utils.hideKeyboard(context, otherNumberInput);
        otherNumberInput.clearFocus();
    }

    /**
     * Reads preferences, so it must run after they are loaded.
     */
    private void bindViews() {
        callMeAgainView = findViewById(R.id.callMeAgain);
        callMeBackInView = findViewById(R.id.callMeBackIn);
        andView = findViewById(R.id.and);
        callMeAboutView = findViewById(R.id.callMeAbout);
        okButtonView = findViewById(R.id.buttonOk);
        cancelButtonView = findViewById(R.id.buttonCancel);
        callMeBackAtView = findViewById(R.id.callMeBackAt);
        weekCalendar = findViewById(R.id.weekCalendar);
        toolbarTitleView = findViewById(R.id.toolbar_title);
        toolbarTitleView.setText(Utils.getLocalizedText("Requestacall", preferences));
    }

    /**
     * Removes the light-status-bar flag and the translucent flag, then on Lollipop and later
     * paints the status bar in the primary color.
     */
    private void configureWindow() {
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        getWindow().getDecorView().setSystemUiVisibility(flags);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    /**
     * Returns true with no items added.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Only callback requests get localized texts; for other types the layout's own texts stay.
     */
    private void applyLabels(SharedPreferences preferences) {
        if ("CALLBACK".equals(serviceType)) {
            callMeAgainView.setText(Utils.getLocalizedText("callmebackon", preferences));
            callMeBackInView.setText(Utils.getLocalizedText("Callmebackbetween", preferences));
            andView.setText(Utils.getLocalizedText("and", preferences));
            callMeAboutView.setText(Utils.getLocalizedText("Callmeabout", preferences));
            okButtonView.setText(Utils.getLocalizedText("Ok", preferences));
            cancelButtonView.setText(Utils.getLocalizedText("Cancel", preferences));
            callMeBackAtView.setText(Utils.getLocalizedText("Callmebackat", preferences));
        }
    }

    /**
     * Checks run in order: network, then the other number (valid for the picker and in global
     * phone format), then a chosen subject. Only then is the window built and the first timetable
     * request sent.
     */
    public void okClicked(View view) {
        hasConnection = Utils.isNetworkAvailable(context);

        if (!hasConnection) {
            Utils.showPoorConnectivityToast(context);
        } else if (otherNumberButton.isChecked() && (!countryCodePicker.isValidFullNumber() || !PhoneNumberUtils.isGlobalPhoneNumber(countryCodePicker.getFullNumber()))) {
            ToastCV.show(this, Utils.getLocalizedText("Pleaseenteravalidphonenumber", preferences));
        } else {
            if (subjectSpinner.getSelectedItemPosition() != -1) {

                final ServiceDefinition selectedService = serviceDefinitions.get(subjectSpinner.getSelectedItemPosition());
                // The endpoint URL is root + ":" + port + path from the chosen service definition.
                final RestClient rc = new RestClient(selectedService.getRoot() + ":" + selectedService.getPort() + selectedService.getPath());

                // sdfLocal writes local wall time with a literal Z. Parsing that text back with
                // sdfLocal and formatting it with sdfUtc gives true UTC. In UTC+2, a local 10:00
                // becomes "T10:00:00.000Z" and then "T08:00:00.000Z".
                final SimpleDateFormat sdfLocal = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                final SimpleDateFormat sdfUtc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                sdfUtc.setTimeZone(TimeZone.getTimeZone("UTC"));

                // Seconds and milliseconds are zeroed so the times are whole minutes.
                final Calendar startTimeCal = Calendar.getInstance();
                startTimeCal.set(Calendar.YEAR, selectedYear);
                startTimeCal.set(Calendar.MONTH, selectedMonth);
                startTimeCal.set(Calendar.DAY_OF_MONTH, selectedDay);
                startTimeCal.set(Calendar.HOUR_OF_DAY, fromHour);
                startTimeCal.set(Calendar.MINUTE, fromMinute);
                startTimeCal.set(Calendar.SECOND, 0);
                startTimeCal.set(Calendar.MILLISECOND, 0);

                String startTime = sdfLocal.format(startTimeCal.getTime());

                endDay = selectedDay;
                final Calendar endTimeCal = Calendar.getInstance();
                endTimeCal.set(Calendar.YEAR, selectedYear);
                endTimeCal.set(Calendar.MONTH, selectedMonth);
                endTimeCal.set(Calendar.DAY_OF_MONTH, endDay);
                endTimeCal.set(Calendar.HOUR_OF_DAY, toHour);
                endTimeCal.set(Calendar.MINUTE, toMinute);
                endTimeCal.set(Calendar.SECOND, 0);
                endTimeCal.set(Calendar.MILLISECOND, 0);

                Log.d("DATECHECK", "end-check1: " + (endTimeCal.compareTo(startTimeCal)));
                // Calendar.compareTo returns -1 when the end is earlier. A 23:00 to 01:00 window
                // then ends on the next day, and the lenient Calendar rolls day 31 into the next
                // month.
                if ((endTimeCal.compareTo(startTimeCal)) == -1) {
                    endDay = endDay + 1;
                    endTimeCal.set(Calendar.DAY_OF_MONTH, endDay);
                }
                // The fallback search covers the three days after the end of the chosen window.
                Calendar rangeEndDate = (Calendar)endTimeCal.clone();
                rangeEndDate.add(Calendar.DATE, 3);

                String endTime = sdfLocal.format(endTimeCal.getTime());

                rangeStart = sdfLocal.format(endTimeCal.getTime());
                rangeEnd = sdfLocal.format(rangeEndDate.getTime());

                // If any conversion fails, the exception is swallowed and the strings keep their
                // local-time form.
                try {
                    startTime = sdfUtc.format(sdfLocal.parse(startTime));
                    endTime = sdfUtc.format(sdfLocal.parse(endTime));
                    rangeStart = sdfUtc.format(sdfLocal.parse(rangeStart));
                    rangeEnd = sdfUtc.format(sdfLocal.parse(rangeEnd));
                } catch (Exception ex) {
                }

                // All strings share one fixed-width pattern, so string order is time order; a
                // start before the current UTC time is refused.
                if (startTime.compareTo(Utils.formatUtcNow("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")) < 0) {
                    ToastCV.show(RequestCallActivity.this,
                            Utils.getLocalizedText("Selectedtimecannotbebeforenow", preferences));
                } else if (startTime.compareTo(endTime) == 0) {
                    ToastCV.show(RequestCallActivity.this,
                            Utils.getLocalizedText("Starttimemustbebeforeendtime", preferences));

                } else {

                    // Handles the fallback query. It reports only the first key the JSON iterator
                    // yields, converted to local time as "dd MMM HH:mm". If there are no keys it
                    // says there are no slots. Every path dismisses the progress dialog.
                    final Callback<Response> callbackFirstSlot = new Callback<Response>() {
                        @Override
                        public void success(Response result, Response response) {
                            boolean availableSlots = false;
                            String firstAvailableSlot = "";
                            try {
                                String body = readStream(result.getBody().in());
                                JSONObject responseJson = new JSONObject(body);
                                Iterator<String> dates = responseJson.keys();
                                final SimpleDateFormat sdfLocal = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                final SimpleDateFormat slotFormat = new SimpleDateFormat("dd MMM HH:mm");

                                while (dates.hasNext()) {
                                    String currKey = dates.next();
                                    firstAvailableSlot = slotFormat.format(sdfLocal.parse(convertUtcToLocal(currKey)));
                                    availableSlots = true;
                                    ToastCV.show(RequestCallActivity.this,
                                            Utils.getLocalizedText("Sorrytherearecurrentlynoavailabletimeslots", preferences) + ", "
                                            + Utils.getLocalizedText("thefirstavailableslotis", preferences) + firstAvailableSlot);
                                    break;
                                }

                                if(!availableSlots) {
                                    ToastCV.show(RequestCallActivity.this,
                                            Utils.getLocalizedText("Sorrytherearecurrentlynoavailabletimeslots", preferences));
                                }

                                progressDialog.dismiss();
                            } catch (Exception ex) {
                                ToastCV.show(RequestCallActivity.this,
                                        Utils.getLocalizedText("Anerroroccurredpleasetryagainlater", preferences));
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Log.d("failure", "retrofit error " + error);
                            ToastCV.show(RequestCallActivity.this,
                                    Utils.getLocalizedText("Anerroroccurredpleasetryagainlater", preferences));
                            progressDialog.dismiss();
                        }
                    };

                    // Each key of the response object is a UTC slot start. Only callback requests
                    // turn keys into 15-minute slots. For other service types the lists stay
                    // empty, which leads to the fallback query.
                    final Callback<Response> callback = new Callback<Response>() {
                        @Override
                        public void success(Response result, Response response) {
                            try {
                                String body = readStream(result.getBody().in());
                                JSONObject responseJson = new JSONObject(body);
                                Iterator<String> dates = responseJson.keys();
                                slotDates.clear();
                                slotLabels.clear();
                                slotDescriptions.clear();
                                final SimpleDateFormat sdfLocal = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                                final SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE MMM d");
                                // The weekday is taken in the "en_EN" locale, so the localization
                                // lookup gets a steady key such as "Mon"; day and month numbers
                                // use the default locale.
                                final SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE", new Locale("en_EN"));
                                final SimpleDateFormat dayOfMonthFormat = new SimpleDateFormat("dd");
                                final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
                                final Map<String, String> slotKeys = new HashMap<String, String>();

                                while (dates.hasNext()) {

                                    String currKey = dates.next();
                                    String localKey = convertUtcToLocal(currKey);

                                    Date dt = sdfLocal.parse(localKey);

                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(dt);

                                    String day = Utils.getLocalizedText(
                                            Utils.capitalizeWordStripDots(weekdayFormat.format(dt)),
                                            context.getSharedPreferences("nationalgrid", Context.MODE_PRIVATE));

                                    String dateNo = dayOfMonthFormat.format(dt);

                                    String month = Utils.capitalizeWordStripDots(monthFormat.format(dt));


                                    if ("CALLBACK".equals(serviceType)) {
                                        cal.add(Calendar.MINUTE, 15);

                                        // The "*" separates the day part from the time part, e.g.
                                        // "Mon 05 Mar*14:00 - 14:15".
                                        slotLabels.add(
                                                day + " " + dateNo + " " + month + "*" + timeFormat.format(dt) + " - " + timeFormat.format(cal.getTime())
                                        );
                                        slotDescriptions.add(timeFormat.format(dt) + " - " + timeFormat.format(cal.getTime()) + " on " + dayFormat.format(dt));

                                        slotDates.add(currKey);
                                        slotKeys.put(slotLabels.get(slotLabels.size() - 1), currKey);
                                    }
                                }
                                // The keys share one fixed UTC pattern, so a string sort puts them
                                // in time order.
                                Collections.sort(slotDates, new Comparator<String>() {
                                    @Override
                                    public int compare(String s1, String s2) {
                                        return s1.compareToIgnoreCase(s2);
                                    }
                                });

                                // Labels are sorted by the UTC key recorded for each in slotKeys,
                                // so they follow the same order as slotDates.
                                Collections.sort(slotLabels, new Comparator<String>() {
                                    @Override
                                    public int compare(String s1, String s2) {
                                        return slotKeys.get(s1).compareToIgnoreCase(slotKeys.get(s2));
                                    }
                                });
                                if (slotDates.size() <= 0) {
                                    // No slot in the chosen interval: look for the first free one in the three days after it
                                    String timezone = TimeZone.getDefault().getID();
                                    // The progress dialog stays open; callbackFirstSlot dismisses
                                    // it.
                                    rc.getApiService().getTimetables(rangeStart, rangeEnd, timezone, callbackFirstSlot);
                                } else {
                                    // slotDates and slotLabels get one entry per slot, so the
                                    // array size matches.
                                    String[] itemsArray = new String[slotDates.size()];
                                    itemsArray = slotLabels.toArray(itemsArray);
                                    Intent i = new Intent(context, SelectTimeslotActivity.class);
                                    i.putExtra("array", itemsArray);
                                    i.putExtra("arrayAux", slotDescriptions);
                                    i.putExtra("dates", slotDates);
                                    i.putExtra("selectedService", selectedService);
                                    i.putExtra("serviceType", serviceType);
                                    i.putExtra("history", history);
                                    // An explicit number is passed only when "Other" is chosen;
                                    // otherwise the slot screen gets no phoneNumber extra.
                                    if (otherNumberButton.isChecked()) {
                                        i.putExtra("phoneNumber", countryCodePicker.getFullNumber());
                                    }
                                    // Request code 100 is matched in onActivityResult.
                                    startActivityForResult(i, 100);
                                    progressDialog.dismiss();
                                }
                            } catch (Exception ex) {
                                ToastCV.show(RequestCallActivity.this,
                                        Utils.getLocalizedText("Anerroroccurredpleasetryagainlater", preferences));
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Log.d("failure", "retrofit error " + error);
                            // Any failure of the main query is reported as an invalid interval.
                            ToastCV.show(RequestCallActivity.this,
                                    Utils.getLocalizedText("Pleaseenteravalidinterval", preferences));
                            progressDialog.dismiss();
                        }
                    };

                    // Sends the device time zone ID with the UTC window. The dialog is created
                    // right after the request is enqueued. Retrofit delivers these callbacks on
                    // the main thread after this method returns, so it is assigned by then.
                    String timezone = TimeZone.getDefault().getID();
                    rc.getApiService().getTimetables(startTime, endTime, timezone, callback);
                    progressDialog = ProgressDialog.show(RequestCallActivity.this, "", "", true);
                }

            } else {
                ToastCV.show(this, Utils.getLocalizedText("Pleaseselectasubject", preferences));
            }
        }
    }

    /**
     * Set on each OK press and kept as fields so the slot callback can start the fallback query
     * later.
     */
    String rangeStart;
    String rangeEnd;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a result from the slot screen that carries "done" = true clears the task and opens
        // MainActivity; any other result leaves this screen open.
        if (requestCode == 100 && data != null) {
            if (data.getBooleanExtra("done", false)) {
                Intent i = new Intent(RequestCallActivity.this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        }
    }

    /**
     * A fresh request returns to MainActivity. A repeated one (history set) just closes, returning
     * to whatever opened it.
     */
    public void cancelClicked(View view) {
        if (history == null) {
            Intent i = new Intent(RequestCallActivity.this, MainActivity.class);
            startActivity(i);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Same rule as cancelClicked.
        if (history == null) {
            Intent i = new Intent(RequestCallActivity.this, MainActivity.class);
            startActivity(i);
        }
        finish();
    }

    /**
     * Joins lines without separators, which is enough for JSON. On an IOException it logs and
     * returns whatever was read so far, so the caller's JSON parse may then fail.
     */
    private String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        String line;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(is))) {
            while ((line = r.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Parses a UTC timestamp and writes it in the device time zone with the same pattern, so the
     * trailing Z no longer means UTC. In UTC+2, "T08:00:00.000Z" becomes "T10:00:00.000Z", and
     * callers read it back with a local-zone parser.
     */
    private String convertUtcToLocal(String utcDateTxt) {
        // On failure the fixed text is returned. It does not match the timestamp pattern, so the
        // callers' parse throws and they show the generic error.
        String txt = "00-00-0000 00:00";
        try {
            SimpleDateFormat dateUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            dateUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = dateUTC.parse(utcDateTxt);

            SimpleDateFormat dateLocal = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            dateLocal.setTimeZone(TimeZone.getDefault());
            return dateLocal.format(date);
        } catch (Exception ex) {
        }
        return txt;
    }
}
