/*
 * Drives the first-run screens through Robolectric: a new user choosing location and language, the
 * same screen recovering when its back-end requests fail, and onboarding paging on to the main
 * screen. The tests act on real views and then check toasts, dialogs, started intents, stored
 * preferences and the back end's record of the user. They rely on AppTestCase's logIn, open and
 * waiting helpers, and on its backend, which can be told to fail the next request of a command.
 */
package net.drarimex.nationalgrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import net.drarimex.nationalgrid.activities.MainActivity;
import net.drarimex.nationalgrid.activities.OnBoardingActivity;
import net.drarimex.nationalgrid.activities.SelectLangLocActivity;
import net.drarimex.nationalgrid.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SetupTest extends AppTestCase {

    @Test
    public void newUserChoosesLocationAndLanguage() throws Exception {
        String ben = "ben.jones@nationalgrid.example";
        // logIn gives the Intent of the screen that follows sign-in; for this user it is the
        // location and language screen.
        Intent next = logIn(ben, "12025550143");
        assertEquals(SelectLangLocActivity.class.getName(), next.getComponent().getClassName());
        SelectLangLocActivity activity = open(SelectLangLocActivity.class, next);
        // Pressing OK before both spinners hold a choice only shows a toast and starts nothing.
        activity.findViewById(R.id.btn_lang_loc_ok).performClick();
        assertEquals("Please select your location and language", ShadowToast.getTextOfLatestToast());

        Spinner locations = activity.findViewById(R.id.locationSpinner);
        Spinner languages = activity.findViewById(R.id.langSpinner);
        // The spinners get adapters only once their lists have loaded, so the test waits for both.
        // The clock condition that follows turns waitFor into a half-second pause before the first
        // choice.
        waitFor(() -> locations.getAdapter() != null && languages.getAdapter() != null);
        long settle = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settle);
        // Choosing a location reloads the language list for it, so the test waits until that list
        // has two entries before picking one. Index 1 is "United States" and index 0 of its
        // languages is "ES", as the back-end checks below show.
        locations.setSelection(1);
        waitFor(() -> languages.getAdapter().getCount() == 2);
        languages.setSelection(0);
        activity.findViewById(R.id.btn_lang_loc_ok).performClick();

        // A valid choice starts onboarding and sends the location and language to the back end.
        // The Spanish texts are then in preferences, so "History" reads "Historial".
        assertEquals(OnBoardingActivity.class.getName(), waitForStarted(activity).getComponent().getClassName());
        assertEquals("United States", backend.user(ben).get("Location").getAsString());
        assertEquals("ES", backend.user(ben).get("lang").getAsString());
        assertEquals("Historial", Utils.getLocalizedText("History", prefs()));
    }

    @Test
    public void languageAndLocationScreenIsFreedWhenItsRequestsFail() {
        logIn(ANNA, ANNA_PHONE);
        // Only the next GetServiceTimes request fails. The screen must show the error toast and
        // also close its progress dialog.
        backend.failNext("GetServiceTimes");
        // Clearing the toast record before each open ensures the assertion sees only the toast
        // from that attempt.
        ShadowToast.reset();
        open(SelectLangLocActivity.class, new Intent());
        assertEquals("An error occurred please try again later", waitForToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Now the language request fails, but the location list still loads; the same toast shows
        // and the dialog is closed again.
        backend.failNext("GetLanguages");
        ShadowToast.reset();
        SelectLangLocActivity activity = open(SelectLangLocActivity.class, new Intent());
        Spinner locations = activity.findViewById(R.id.locationSpinner);
        waitFor(() -> locations.getAdapter() != null);
        assertEquals("An error occurred please try again later", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void onboardingPagesGoForwardBackAndOnToTheMainScreen() {
        OnBoardingActivity activity = open(OnBoardingActivity.class, null);
        // Opening the screen already stores the onboarding flag as true, before any page is
        // passed.
        assertTrue(prefs().getBoolean("onboarding", false));
        TextView title = activity.findViewById(R.id.tv_onboarding_title);
        // The pages run Contactchannels, Ticketstatus, Notifications. Two Next presses reach
        // Notifications and Back returns to Ticketstatus. From there, two more Next presses go
        // past the last page and start MainActivity.
        assertEquals("Contactchannels", title.getText().toString());
        activity.findViewById(R.id.btn_onboarding_next).performClick();
        activity.findViewById(R.id.btn_onboarding_next).performClick();
        assertEquals("Notifications", title.getText().toString());
        activity.findViewById(R.id.tv_onboarding_back).performClick();
        assertEquals("Ticketstatus", title.getText().toString());
        activity.findViewById(R.id.btn_onboarding_next).performClick();
        activity.findViewById(R.id.btn_onboarding_next).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A fresh instance tests Skip from the first page, which goes straight to MainActivity.
        OnBoardingActivity skipped = open(OnBoardingActivity.class, null);
        skipped.findViewById(R.id.tv_onboarding_skip).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
    }
}
