package net.drarimex.nationalgrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.drarimex.nationalgrid.activities.CallActivity;
import net.drarimex.nationalgrid.activities.HistoryActivity;
import net.drarimex.nationalgrid.activities.HistoryDetailActivity;
import net.drarimex.nationalgrid.activities.MainActivity;
import net.drarimex.nationalgrid.activities.RequestCallActivity;
import net.drarimex.nationalgrid.activities.SelectTimeslotActivity;
import net.drarimex.nationalgrid.activities.ViewAllActivity;
import net.drarimex.nationalgrid.activities.WebViewActivity;
import net.drarimex.nationalgrid.adapters.HistoryListAdapter;
import net.drarimex.nationalgrid.model.History;
import net.drarimex.nationalgrid.model.HomeTab;
import net.drarimex.nationalgrid.ui.NoDefaultSpinner;
import net.drarimex.nationalgrid.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ContactActionsTest extends AppTestCase {

    private static String started(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void gridActionsOpenTheirScreens() {
        logIn(ANNA, ANNA_PHONE);
        MainActivity main = open(MainActivity.class, null);
        GridView grid = main.findViewById(R.id.gv_actions);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            String name = ((HomeTab) grid.getAdapter().getItem(i)).getName();
            ShadowToast.reset();
            grid.getAdapter().getView(i, null, grid).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            switch (name) {
                case "CALLBACK":
                    assertEquals(RequestCallActivity.class.getName(), intent.getComponent().getClassName());
                    break;
                case "VOICE":
                    assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
                    break;
                case "TECHBAR":
                    assertTrue(intent.getBooleanExtra("isTechbar", false));
                    break;
                case "Tickets":
                    assertEquals(ViewAllActivity.class.getName(), intent.getComponent().getClassName());
                    break;
                case "Chat":
                    assertEquals("Feature available next release", ShadowToast.getTextOfLatestToast());
                    break;
                default:
                    assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
                    assertTrue(intent.getStringExtra("link").contains(Uri.encode(ANNA) + "&token=" + Utils.decryptAes(prefs().getString("token", ""))));
            }
        }
    }

    private static void setTime(RequestCallActivity activity, int viewId, int hour) {
        activity.findViewById(viewId).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static RequestCallActivity requestCall(Intent intent) {
        RequestCallActivity activity = open(RequestCallActivity.class, intent.putExtra("serviceType", "CALLBACK"));
        ((ViewGroup) activity.findViewById(R.id.weekCalendar)).getChildAt(1).performClick();
        return activity;
    }

    /** Choose a slot on the time slot screen and request it */
    private static SelectTimeslotActivity requestSlot(Intent slots, int index) {
        SelectTimeslotActivity activity = open(SelectTimeslotActivity.class, slots);
        ListView list = activity.findViewById(R.id.lv_dates);
        list.getAdapter().getView(index, null, list).findViewById(R.id.callback_item).performClick();
        list.getAdapter().getView(index, null, list);
        ShadowToast.reset();
        activity.findViewById(R.id.btn_request_callback).performClick();
        return activity;
    }

    private static Intent slotsTomorrow() {
        RequestCallActivity request = requestCall(new Intent());
        ((NoDefaultSpinner) request.findViewById(R.id.subject)).setSelection(0);
        request.findViewById(R.id.buttonOk).performClick();
        Intent slots = waitForStarted(request);
        assertFalse(slots.getStringArrayListExtra("dates").isEmpty());
        return slots;
    }

    /** Request a call tomorrow on the first subject; returns the history entry that the back end keeps */
    private static JsonObject bookCallTomorrow(Intent slots) {
        int entries = backend.history().size();
        SelectTimeslotActivity select = requestSlot(slots, 0);
        waitFor(select::isFinishing);
        assertTrue(shadowOf(select).getResultIntent().getBooleanExtra("done", false));
        waitFor(() -> backend.history().size() > entries);
        assertTrue(slots.getStringArrayListExtra("dates").get(0).startsWith(last().get("requestDateTime").getAsString().replace(' ', 'T')));
        return last();
    }

    private static JsonObject last() {
        List<JsonObject> history = backend.history();
        return history.get(history.size() - 1);
    }

    @Test
    public void requestACallAndBookAFreeSlotOnce() {
        logIn(ANNA, ANNA_PHONE);
        Intent slots = slotsTomorrow();
        JsonObject entry = bookCallTomorrow(slots);
        assertEquals("SUCCESS", entry.get("status").getAsString());
        assertEquals("callback", entry.get("actionType").getAsString());
        assertTrue(backend.isBooked(entry.get("genesysRequestID").getAsString()));

        // the same slot again: refused by the callback service, written with status 0
        int entries = backend.history().size();
        requestSlot(slots, 0);
        assertEquals("An error occurred please try again later", waitForToast());
        waitFor(() -> backend.history().size() > entries);
        assertEquals("0", last().get("status").getAsString());
    }

    @Test
    public void requestACallRefusesBadInputAndFindsTheFirstFreeSlot() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            logIn(ANNA, ANNA_PHONE);
            RequestCallActivity request = open(RequestCallActivity.class, new Intent().putExtra("serviceType", "CALLBACK"));
            request.findViewById(R.id.buttonOk).performClick();
            assertEquals("Please select a subject", ShadowToast.getTextOfLatestToast());

            ((NoDefaultSpinner) request.findViewById(R.id.subject)).setSelection(1);
            setTime(request, R.id.request_time_from, 0);
            request.findViewById(R.id.buttonOk).performClick();
            assertEquals("The selected time cannot be before now", ShadowToast.getTextOfLatestToast());

            request.findViewById(R.id.radioOtherButton).performClick();
            ((EditText) request.findViewById(R.id.otherNumber)).setText("12");
            request.findViewById(R.id.buttonOk).performClick();
            assertEquals("Please enter a valid phone number", ShadowToast.getTextOfLatestToast());

            // the second subject opens 08:00 to 18:00 UTC on weekdays: nothing from 20:00 to 21:00
            RequestCallActivity evening = requestCall(new Intent());
            ((NoDefaultSpinner) evening.findViewById(R.id.subject)).setSelection(1);
            setTime(evening, R.id.request_time_from, 20);
            setTime(evening, R.id.request_time_to, 21);
            ShadowToast.reset();
            evening.findViewById(R.id.buttonOk).performClick();
            assertTrue(waitForToast().matches("Sorry, there are currently no available time slots, the first available slot is \\d\\d \\w+ 08:00"));

            // moving a request of Sunday 23:20 looks from 23:30 to 00:30: each slot keeps its own day
            String sunday = LocalDate.now(ZoneOffset.UTC).with(TemporalAdjusters.next(DayOfWeek.SUNDAY)).toString();
            History late = new Gson().fromJson("{\"actionType\":\"callback\",\"subject\":\"Laptop and software\",\"target\":\"" + ANNA_PHONE
                    + "\",\"requestDateTime\":\"" + sunday + " 23:20:00\"}", History.class);
            RequestCallActivity move = open(RequestCallActivity.class, new Intent().putExtra("history", late));
            move.findViewById(R.id.buttonOk).performClick();
            Intent slots = waitForStarted(move);
            List<String> dates = slots.getStringArrayListExtra("dates");
            assertEquals(4, dates.size());
            for (int i = 0; i < dates.size(); i++) {
                String day = LocalDate.parse(dates.get(i).substring(0, 10)).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH);
                assertTrue(slots.getStringArrayExtra("array")[i].startsWith(day + " " + dates.get(i).substring(8, 10)));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void historyListsEntriesAndDetailCancelsARequest() {
        logIn(ANNA, ANNA_PHONE);
        JsonObject entry = bookCallTomorrow(slotsTomorrow());
        HistoryActivity history = open(HistoryActivity.class, null);
        ListView list = history.findViewById(R.id.lv_history);
        waitFor(() -> list.getAdapter() != null);
        list.performItemClick(null, 0, 0);
        Intent detailIntent = shadowOf(history).getNextStartedActivity();
        assertEquals(HistoryDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        history.onBackPressed();
        assertEquals(MainActivity.class.getName(), started(history));

        // a failed tech bar row is tinted; the row view that it hands on to another entry is not
        Gson gson = new Gson();
        HistoryListAdapter rows = new HistoryListAdapter(Arrays.asList(gson.fromJson("{\"actionType\":\"techbar\",\"status\":\"0\",\"requestDateTime\":\"2026-01-01 10:00:00\"}", History.class),
                gson.fromJson("{\"actionType\":\"callback\",\"status\":\"SUCCESS\",\"requestDateTime\":\"2026-01-01 10:00:00\"}", History.class)), history);
        View row = rows.getView(0, null, list);
        assertNotNull(((ImageView) row.findViewById(R.id.history_icon)).getColorFilter());
        assertNull(((ImageView) rows.getView(1, row, list).findViewById(R.id.history_icon)).getColorFilter());

        HistoryDetailActivity detail = open(HistoryDetailActivity.class, detailIntent);
        assertEquals("Laptop and software", ((TextView) detail.findViewById(R.id.tv_subject)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_buttons).getVisibility());
        ShadowToast.reset();
        detail.findViewById(R.id.btn_history_cancel).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("Your service request is now cancelled", waitForToast());
        waitFor(() -> "CANCELLED".equals(entry.get("status").getAsString()));
        assertFalse(backend.isBooked(entry.get("genesysRequestID").getAsString()));
    }

    @Test
    public void historyDetailReschedulesARequest() {
        logIn(ANNA, ANNA_PHONE);
        JsonObject entry = bookCallTomorrow(slotsTomorrow());
        String bookedAt = entry.get("requestDateTime").getAsString();
        HistoryActivity history = open(HistoryActivity.class, null);
        ListView list = history.findViewById(R.id.lv_history);
        waitFor(() -> list.getAdapter() != null);
        list.performItemClick(null, 0, 0);
        HistoryDetailActivity detail = open(HistoryDetailActivity.class, shadowOf(history).getNextStartedActivity());
        detail.findViewById(R.id.btn_history_edit).performClick();

        RequestCallActivity request = open(RequestCallActivity.class, shadowOf(detail).getNextStartedActivity());
        assertEquals(View.GONE, request.findViewById(R.id.frameSubject).getVisibility());
        request.findViewById(R.id.buttonOk).performClick();
        Intent slots = waitForStarted(request);
        waitFor(requestSlot(slots, 0)::isFinishing);
        assertEquals(Utils.convertDateUtc(slots.getStringArrayListExtra("dates").get(0), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd HH:mm:ss"), App.instance.updatedHistory.getRequestDateTime());
        waitFor(() -> !bookedAt.equals(entry.get("requestDateTime").getAsString()));
        assertTrue(backend.isBooked(entry.get("genesysRequestID").getAsString()));
        assertEquals(slots.getStringArrayListExtra("dates").get(0), entry.get("requestDateTime").getAsString().replace(' ', 'T') + ".000Z");
    }

    @Test
    public void talkWithAnAgentDialsTheAccessNumber() {
        logIn(ANNA, ANNA_PHONE);
        CallActivity call = open(CallActivity.class, null);
        call.findViewById(R.id.btn_call).performClick();
        Intent dial = waitForStarted(call);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+443069990001", dial.getDataString());
        waitFor(() -> "talk".equals(last().get("actionType").getAsString()));

        prefs().edit().putString("location", Utils.encryptAes("United States")).commit();
        CallActivity elsewhere = open(CallActivity.class, null);
        assertEquals("This service is not available", ((TextView) elsewhere.findViewById(R.id.tv_call_info)).getText().toString());
    }

    @Test
    public void ticketsPageIsOpenedForTheUserAndLogged() {
        logIn(ANNA, ANNA_PHONE);
        ViewAllActivity tickets = open(ViewAllActivity.class, null);
        String url = shadowOf((WebView) tickets.findViewById(R.id.wb_view_all)).getLastLoadedUrl();
        assertTrue(url.contains("user=" + ANNA.replace("@", "%40")) && url.contains("&token="));
        waitFor(() -> backend.loggedActions().contains("Ticket Status"));
        tickets.onBackPressed();
        assertEquals(MainActivity.class.getName(), started(tickets));
    }
}
