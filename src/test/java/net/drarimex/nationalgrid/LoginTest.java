package net.drarimex.nationalgrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

public class LoginTest extends AppTestCase {

    @Test
    public void splashOpensTheLoginScreen() {
        SplashScreenActivity splash = open(SplashScreenActivity.class, null);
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
        assertFalse(saved.isEmpty() || saved.contains("anna"));
        assertEquals("Request a call", Utils.getLocalizedText("Requestacall", prefs()));
    }

    @Test
    public void wrongCodesAreRefusedThenTheUserIsLockedOut() {
        PasswordActivity activity = open(PasswordActivity.class, new Intent().putExtra("email", ANNA).putExtra("phone", ANNA_PHONE));
        EditText password = activity.findViewById(R.id.password);
        activity.submitClicked(password);
        assertEquals("Please enter a password", ShadowToast.getTextOfLatestToast());
        for (int attempt = 1; attempt <= 4; attempt++) {
            ShadowToast.reset();
            password.setText("999999x");
            activity.submitClicked(password);
            assertEquals(activity.getString(attempt < 4 ? R.string.login_wrong_password : R.string.login_unauthorized), waitForToast());
        }
    }
}
