package net.drarimex.nationalgrid;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import net.drarimex.nationalgrid.activities.PasswordActivity;
import net.drarimex.nationalgrid.stub.BackendStub;
import net.drarimex.nationalgrid.utils.Utils;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app against the stand-in back end (stubs/), started once in this process
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final String ANNA = "anna.smith@nationalgrid.example";
    protected static final String ANNA_PHONE = "447700900123";
    protected static BackendStub backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStub.shared();
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("nationalgrid", Context.MODE_PRIVATE);
    }

    /** Run the main looper until the condition holds (callbacks of the network arrive there) */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static String waitForToast() {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The activity that this one started, waiting for it */
    protected static Intent waitForStarted(Activity from) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent == null ? null : intent.setClass(RuntimeEnvironment.getApplication(), activityClass)).setup().get();
    }

    /** Log in with the activation code from the stand-in's outbox, as PasswordActivity does; returns the intent of the next screen */
    protected static Intent logIn(String email, String phone) {
        Intent intent = new Intent().putExtra("email", email).putExtra("phone", phone);
        PasswordActivity activity = open(PasswordActivity.class, intent);
        ShadowToast.reset();
        activity.requestNewCodeClicked(null);
        waitForToast();
        EditText password = activity.findViewById(R.id.password);
        password.setText(backend.mailedCode(email));
        activity.submitClicked(password);
        Intent next = waitForStarted(activity);
        assertNotNull(Utils.decryptAes(prefs().getString("token", "")));
        return next;
    }
}
