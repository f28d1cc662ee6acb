package net.drarimex.nationalgrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import net.drarimex.nationalgrid.activities.LoginActivity;
import net.drarimex.nationalgrid.activities.OnBoardingActivity;
import net.drarimex.nationalgrid.activities.PasswordActivity;
import net.drarimex.nationalgrid.activities.SplashScreenActivity;
import net.drarimex.nationalgrid.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import net.drarimex.nationalgrid.activities.MainActivity;
import net.drarimex.nationalgrid.activities.WebViewActivity;
import net.drarimex.nationalgrid.pinning.KeyPinStore;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric checks of every way into the app: splash, activation code, single sign-on, saved
 * token and the forgot-password page.
 */
public class LoginTest extends AppTestCase {

    @Test
    public void splashOpensTheLoginScreen() {
        SplashScreenActivity splash = open(SplashScreenActivity.class, null);
        // Runs 1.5 s of simulated time on the main looper, so a start the splash screen posts
        // within that span has happened before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void activationCodeLogsInAndLoadsTheUsersSetup() {
        Intent next = logIn(ANNA, ANNA_PHONE);
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(App.instance.menuTabs);
        assertNotNull(App.instance.servicesTable);
        assertEquals("United Kingdom", Utils.decryptAes(prefs().getString("location", "")));
        String saved = prefs().getString("email", "");
        // The email must be stored, but not as readable text.
        assertFalse(saved.isEmpty() || saved.contains("anna"));
        // Logging in is expected to load the localized texts for the user's language into
        // preferences.
        assertEquals("Request a call", Utils.getLocalizedText("Requestacall", prefs()));
    }

    @Test
    public void wrongCodesAreRefusedThenTheUserIsLockedOut() {
        PasswordActivity activity = open(PasswordActivity.class, new Intent().putExtra("email", ANNA).putExtra("phone", ANNA_PHONE));
        EditText password = activity.findViewById(R.id.password);
        activity.submitClicked(password);
        assertEquals("Please enter a password", ShadowToast.getTextOfLatestToast());
        // The first three wrong codes give the wrong-password message. The fourth gives the
        // unauthorized one, which means the user is locked out.
        for (int attempt = 1; attempt <= 4; attempt++) {
            // Cleared so the toast read below comes from this attempt and not the previous one.
            ShadowToast.reset();
            password.setText("999999x");
            activity.submitClicked(password);
            assertEquals(activity.getString(attempt < 4 ? R.string.login_wrong_password : R.string.login_unauthorized), waitForToast());
        }
    }

    /**
     * Opens a fresh login screen, fills it in and presses login. Toasts are cleared before the
     * click, so any toast read afterwards belongs to it.
     */
    private static LoginActivity fillLogin(String email, String country, String phone) {
        LoginActivity activity = open(LoginActivity.class, null);
        ((CountryCodePicker) activity.findViewById(R.id.ccp)).setCountryForNameCode(country);
        ((EditText) activity.findViewById(R.id.email_et)).setText(email);
        ((EditText) activity.findViewById(R.id.phone_et)).setText(phone);
        ShadowToast.reset();
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void loginScreenRefusesBadInputAndSendsAKnownUserToTheCodeScreen() {
        // Empty email, malformed email and a one-digit phone are refused on the device, so their
        // toasts can be read at once.
        fillLogin("", "GB", "7700900123");
        assertEquals("Please enter your email address", ShadowToast.getTextOfLatestToast());
        fillLogin("anna.smith", "GB", "7700900123");
        assertEquals("Wrong email or phone number", ShadowToast.getTextOfLatestToast());
        fillLogin(ANNA, "GB", "7");
        assertEquals("Please enter your phone number", ShadowToast.getTextOfLatestToast());
        // An unknown address passes the local checks and is refused by the back end, so its toast
        // arrives later.
        fillLogin("nobody@nationalgrid.example", "GB", "7700900123");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_wrong_credentials), waitForToast());

        // The typed number contains a space, yet the code screen must still receive exactly
        // ANNA_PHONE.
        Intent next = waitForStarted(fillLogin(ANNA, "GB", "7700 900123"));
        assertEquals(PasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ANNA_PHONE, next.getStringExtra("phone"));
        assertNotNull(backend.mailedCode(ANNA));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the login is refused before any request. This step stays last
        // because the network is not restored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        fillLogin(ANNA, "GB", "7700900123");
        assertEquals("No internet connection, please check your network", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void singleSignOnReturnsThroughTheWebViewAndLogsIn() throws Exception {
        // This user signs in through single sign-on, so the login screen opens a web page instead
        // of the code screen.
        LoginActivity login = fillLogin("carla.diaz@nationalgrid.example", "US", "2025550188");
        Intent ssoPage = waitForStarted(login);
        WebViewActivity web = open(WebViewActivity.class, new Intent(ssoPage));
        WebView webView = web.findViewById(R.id.webview);
        // the identity provider's page, as the WebView would load it
        HttpsURLConnection connection = (HttpsURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        // Uses the app's KeyPinStore SSL context, so the request makes the same certificate checks
        // as the app.
        connection.setSSLSocketFactory(KeyPinStore.getInstance(web).getSslContext().getSocketFactory());
        // Redirects are not followed so the callback URL can be read from the Location header and
        // passed to the WebView client by hand.
        connection.setInstanceFollowRedirects(false);
        String callback = connection.getHeaderField("Location");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback);
        assertEquals(1, shadowOf(web).getResultCode());

        // Passes the WebView's result back to the login screen, matched to the intent that started
        // it.
        shadowOf(login).receiveResult(ssoPage, 1, shadowOf(web).getResultIntent());
        assertEquals(OnBoardingActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
        // "2025550188" with country US is expected to be saved as "+12025550188".
        assertEquals("+12025550188", backend.user("carla.diaz@nationalgrid.example").get("phone").getAsString());
        // This user's language is Spanish, so the stored texts are Spanish.
        assertEquals("Solicitar una llamada", Utils.getLocalizedText("Requestacall", prefs()));

        // a single sign-on code that the back end no longer knows
        backend.user("carla.diaz@nationalgrid.example").addProperty("SSOCode", "EXPIRED");
        fillLogin("carla.diaz@nationalgrid.example", "US", "2025550188");
        assertEquals("SSO invalid. Please try again", waitForToast());
        // Puts the code back so the user's record is left as the test found it.
        backend.user("carla.diaz@nationalgrid.example").addProperty("SSOCode", "NGSSO");
    }

    @Test
    public void savedTokenLogsInByItself() {
        logIn(ANNA, ANNA_PHONE);
        // With onboarding marked as done, a saved token skips both the login and the onboarding
        // and opens the main screen.
        prefs().edit().putBoolean("onboarding", true).commit();
        LoginActivity login = open(LoginActivity.class, null);
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());

        // A token the back end rejects gives the generic error toast instead of opening the main
        // screen.
        prefs().edit().putString("token", Utils.encryptAes("expired-token")).commit();
        ShadowToast.reset();
        open(LoginActivity.class, null);
        assertEquals("An error occurred please try again later", waitForToast());
    }

    @Test
    public void forgotPasswordOpensTheSelfServicePage() {
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.forgot_password).performClick();
        WebViewActivity web = open(WebViewActivity.class, shadowOf(login).getNextStartedActivity());
        assertEquals("Forgot password", ((TextView) web.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("https://idp.customer.example/selfservice", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // Back with no page history to return to finishes the activity.
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }
}
