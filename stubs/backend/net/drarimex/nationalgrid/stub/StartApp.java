/*
 * Starts the app as a new user would, with Robolectric as its host (no device here) and the
 * stand-in back end: the launcher activity, then each screen that it opens, printing what each shows.
 * Run it with the README's start command.
 */
package net.drarimex.nationalgrid.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import net.drarimex.nationalgrid.activities.LoginActivity;
import net.drarimex.nationalgrid.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in back end at " + BackendStub.shared().url());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        show(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        show(Robolectric.buildActivity(LoginActivity.class, next).setup().get());
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        show(activity.getWindow().getDecorView());
    }

    private static void show(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && view.getId() != View.NO_ID) {
            TextView textView = (TextView) view;
            System.out.println("   " + view.getClass().getSimpleName() + " " + view.getResources().getResourceEntryName(view.getId())
                    + ": \"" + textView.getText() + "\"" + (textView.getHint() != null ? " (hint \"" + textView.getHint() + "\")" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
