package net.drarimex.nationalgrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.drarimex.nationalgrid.activities.HistoryActivity;
import net.drarimex.nationalgrid.activities.LoginActivity;
import net.drarimex.nationalgrid.activities.MainActivity;
import net.drarimex.nationalgrid.activities.NotificationFlashActivity;
import net.drarimex.nationalgrid.activities.SelectLangLocActivity;
import net.drarimex.nationalgrid.activities.WebViewActivity;
import net.drarimex.nationalgrid.fragments.ContactFragment;
import net.drarimex.nationalgrid.fragments.InfoFragment;
import net.drarimex.nationalgrid.fragments.SelfHelpFragment;
import net.drarimex.nationalgrid.fragments.SettingsFragment;
import net.drarimex.nationalgrid.notification.AppMessagingService;
import net.drarimex.nationalgrid.rest.RestClient;
import net.drarimex.nationalgrid.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Checks the main screen's tabs and back navigation, push tokens and notifications, the contact
 * tab's contents, the settings tab, and the redirect for users without a token.
 */
public class MainScreenTest extends AppTestCase {

    private static MainActivity openMain() {
        MainActivity main = open(MainActivity.class, null);
        // Idles the main looper so fragment transactions posted during onCreate have run before
        // the caller inspects the screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    private static Fragment shown(MainActivity main) {
        // Runs pending fragment commits first, otherwise the previous tab's fragment could still
        // be found.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.home_content);
    }

    private static void select(MainActivity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationBar)).setSelectedItemId(item);
    }

    @Test
    public void tabsAreShownAndLoggedAndBackReturnsToContact() {
        logIn(ANNA, ANNA_PHONE);
        // An address with "+" checks URL encoding: the URLs must carry
        // "anna.smith%2Bit%40nationalgrid.example".
        prefs().edit().putString("email", Utils.encryptAes("anna.smith+it@nationalgrid.example")).commit();
        MainActivity main = openMain();
        assertTrue(shown(main) instanceof ContactFragment);
        select(main, R.id.navigation_info);
        assertTrue(shown(main) instanceof InfoFragment);
        // The contact tab's empty-history label is no longer in the view tree once the info tab
        // replaces it.
        assertNull(main.findViewById(R.id.tv_history_nodata));
        assertTrue(shadowOf((WebView) main.findViewById(R.id.wb_info)).getLastLoadedUrl().contains("&userMail=anna.smith%2Bit%40nationalgrid.example&token="));
        // A space in the organization is encoded as "%20", not "+".
        assertTrue(shadowOf((WebView) main.findViewById(R.id.wb_info)).getLastLoadedUrl().contains("&organization=National%20Grid"));
        select(main, R.id.navigation_settings);
        assertTrue(shown(main) instanceof SettingsFragment);
        // Back from any tab other than contact returns to contact instead of closing.
        main.onBackPressed();
        assertTrue(shown(main) instanceof ContactFragment);

        select(main, R.id.navigation_selfhelp);
        assertTrue(shown(main) instanceof SelfHelpFragment);
        WebView selfHelp = main.findViewById(R.id.wv_selfhelp);
        // The self-help page gets the decrypted token, not the stored encrypted one.
        assertTrue(shadowOf(selfHelp).getLastLoadedUrl().contains("?email=anna.smith%2Bit%40nationalgrid.example&token=" + Utils.decryptAes(prefs().getString("token", ""))));
        // While the self-help page can go back, back goes back within the page. Only when it can't
        // does back leave the tab.
        shadowOf(selfHelp).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(selfHelp).getGoBackInvocations());
        shadowOf(selfHelp).setCanGoBack(false);
        main.onBackPressed();
        assertTrue(shown(main) instanceof ContactFragment);
        // Back on the contact tab finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // Each visited tab is reported to the back end. The reports are sent in the background, so
        // the check waits for them.
        waitFor(() -> backend.loggedActions().containsAll(Arrays.asList("Contact", "Info", "Settings", "Self-Help")));
    }

    @Test
    public void pushTokenIsSentToTheBackEnd() {
        logIn(ANNA, ANNA_PHONE);
        // Removes the stored push token so the wait below shows that opening the main screen sends
        // it again.
        backend.user(ANNA).remove("pushToken");
        openMain();
        waitFor(() -> backend.user(ANNA).has("pushToken"));
    }

    /**
     * Delivers a data message to the messaging service, then returns the activity the main screen
     * starts next. That activity is expected to show the message's content.
     */
    private static Intent notify(String type, String msg, String title, String url) {
        Map<String, String> data = new HashMap<>();
        data.put("msgType", type);
        data.put("msg", msg);
        data.put("title", title);
        data.put("url", url);
        Robolectric.buildService(AppMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        return waitForStarted(openMain());
    }

    @Test
    public void pushNotificationsOpenTheirContent() {
        logIn(ANNA, ANNA_PHONE);
        // Storage permission is granted up front for the FILE messages below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent flash = notify("FLASH", "The service desk closes at noon", "Notice", "");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Notice", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));
        NotificationFlashActivity flashActivity = open(NotificationFlashActivity.class, flash);
        assertEquals("Notice", ((TextView) flashActivity.getSupportActionBar().getCustomView().findViewById(R.id.labelTopBar)).getText().toString());
        assertEquals("The service desk closes at noon", ((TextView) flashActivity.findViewById(R.id.scrollview_content)).getText().toString());

        Intent html = notify("HTML", "<p>Status: VPN is down until 14:00</p>", "Maintenance", "");
        assertEquals(WebViewActivity.class.getName(), html.getComponent().getClassName());
        // HTML messages carry the markup itself, flagged with raw "1", and it is loaded as page
        // data rather than as a URL.
        assertEquals("1", html.getStringExtra("raw"));
        WebView page = open(WebViewActivity.class, html).findViewById(R.id.webview);
        assertEquals("<p>Status: VPN is down until 14:00</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);

        // A message without msgType still posts a notification with its title, but the main screen
        // opens nothing for it.
        Robolectric.buildService(AppMessagingService.class).create().get().onMessageReceived(new RemoteMessage(new HashMap<String, String>() {{
            put("title", "No type");
        }}));
        assertEquals("No type", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));
        assertNull(shadowOf(openMain()).getNextStartedActivity());

        Intent url = notify("URL", "", "News", "https://news.nationalgrid.example/today");
        assertEquals("https://news.nationalgrid.example/today", url.getStringExtra("link"));

        // A file served by the back end is expected to open through ACTION_VIEW with type
        // text/plain.
        Intent file = notify("FILE", "", "Notice", backend.url() + "/files/notice.txt");
        assertEquals(Intent.ACTION_VIEW, file.getAction());
        assertEquals("text/plain", file.getType());

        ShadowToast.reset();
        // A file URL that cannot be fetched ends in an error toast instead of a started activity.
        Robolectric.buildService(AppMessagingService.class).create().get().onMessageReceived(new RemoteMessage(new HashMap<String, String>() {{
            put("msgType", "FILE");
            put("url", backend.url() + "/files/missing.txt");
        }}));
        openMain();
        // This text has a comma after "occurred", unlike the error toast in other tests, so the
        // two strings are not interchangeable.
        waitFor(() -> "An error occurred, please try again later".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void contactTabShowsHistoryGridBellAndViewMore() {
        logIn(ANNA, ANNA_PHONE);
        // A one-element array, because the anonymous callback cannot assign a local boolean.
        boolean[] added = new boolean[1];
        String token = Utils.decryptAes(prefs().getString("token", ""));
        // Adds one history entry through the API so the contact tab has something to list. A
        // failure leaves the flag false, so the wait below never ends.
        new RestClient().getApiService().addHistoryOneContact("AddHistoryOneContact", token, "req-1", "1", "", "EN", ANNA_PHONE, ANNA, "callback", "Laptop and software",
                ANNA_PHONE, backend.url() + "/genesys/1/service/callback/CB_UK_EN", "2099-01-01T10:00:00.000Z", "United Kingdom", "2026-01-01T10:00:00.000Z", new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        added[0] = true;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
        waitFor(() -> added[0]);
        MainActivity main = openMain();
        RecyclerView history = main.findViewById(R.id.rv_history_home);
        waitFor(() -> history.getAdapter() != null);
        // The home list shows between one and three entries.
        assertTrue(history.getAdapter().getItemCount() >= 1 && history.getAdapter().getItemCount() <= 3);
        assertEquals(View.GONE, main.findViewById(R.id.tv_history_nodata).getVisibility());

        GridView grid = main.findViewById(R.id.gv_actions);
        // Seven action cards. The bell shows on the card at position 0 and is hidden on the card
        // at position 1.
        assertEquals(7, grid.getAdapter().getCount());
        View callbackCard = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.VISIBLE, callbackCard.findViewById(R.id.iv_card_bell).getVisibility());
        assertEquals(View.GONE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_card_bell).getVisibility());

        main.findViewById(R.id.ll_view_more).performClick();
        assertEquals(HistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsSwitchPushNotificationsOpenLanguageAndLogOut() {
        logIn(ANNA, ANNA_PHONE);
        MainActivity main = openMain();
        select(main, R.id.navigation_settings);
        // Idled through shown() so the settings views exist before the switch is looked up.
        shown(main);
        ((Switch) main.findViewById(R.id.sw_push_notifications)).performClick();
        assertFalse(prefs().getBoolean("pushNotifications", true));
        // Turning the switch off is saved locally and reported to the back end as "0".
        waitFor(() -> backend.user(ANNA).has("subscribedToPushNotifications") && "0".equals(backend.user(ANNA).get("subscribedToPushNotifications").getAsString()));

        main.findViewById(R.id.tv_lang_loc).performClick();
        assertEquals(SelectLangLocActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.btn_logout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // After logout the stored token decrypts to "", and the back end drops its token too.
        assertEquals("", Utils.decryptAes(prefs().getString("token", "")));
        waitFor(() -> !backend.user(ANNA).has("token"));
    }

    @Test
    public void screensBehindTheLoginSendAUserWithoutTokenToLogin() {
        // Only created, with no login before it, so no token is saved. The activity must start the
        // login screen and finish itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
