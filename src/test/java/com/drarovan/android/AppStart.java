package com.drarovan.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drarovan.backend.Backend;
import com.drarovan.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start (mvn -q test -Pstart): starts the backend stand-in, points the app at it (drarovan.server),
 * launches the manifest's launcher activity with the manifest's application class, runs the main looper
 * and prints each screen that shows, with the texts on it: splash, main page, then a user registered on
 * the stand-in logs in and the drawer shows. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // One backend shared across the run, started on first use.
        Backend backend = Backend.shared();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("backend stand-in: " + backend.url() + "   application: " + app.getClass().getName());
        // The manifest's launcher activity, found as Android finds it.
        Activity screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // the splash waits 4 seconds, then with no session opens the main page
        screen = open(next(screen));
        // a user registered on the backend stand-in logs in: "Log In", the form, then the drawer
        Store.User user = backend.store.addUser("ann@example.com", "secret123");
        // The user is filled in before any login, so the backend returns this profile.
        user.firstName = "Ann";
        user.lastName = "Lee";
        user.verified = true;
        // The main page's "Log In" opens the login form, which next() then collects.
        screen.findViewById(R.id.btn_login).performClick();
        screen = open(next(screen));
        ((EditText) screen.findViewById(R.id.et_email)).setText(user.email);
        ((EditText) screen.findViewById(R.id.et_password)).setText("secret123");
        screen.findViewById(R.id.btn_login).performClick();
        screen = open(next(screen));
        // Gives the drawer's requests one more second of looper time to answer before printing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        print(screen);
    }

    private static Activity open(Intent intent) throws Exception {
        // The activity is loaded from the intent's explicit component, so it must name a class.
        @SuppressWarnings("unchecked") Class<? extends Activity> c =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, as Android does.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** runs the main looper until the screen opens the next one (at most 10 s), prints the screen, gives the next one's intent */
    private static Intent next(Activity screen) throws InterruptedException {
        Intent intent = null;
        // 50 rounds of 200 ms make 10 s of looper time. The real 100 ms sleep lets backend threads
        // answer meanwhile.
        for (int s = 0; s < 50 && intent == null; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
            // Returns and removes the oldest started intent, or null while none was started.
            intent = shadowOf(screen).getNextStartedActivity();
        }
        // Printed whether or not a next screen came.
        print(screen);
        return intent;
    }

    private static void print(Activity screen) {
        System.out.println("screen: " + screen.getClass().getName() + (screen.isFinishing() ? " (finished)" : ""));
        texts(screen.getWindow().getDecorView());
    }

    private static void texts(View v) {
        // isShown is false when the view or any parent is hidden, so the whole subtree is skipped.
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            // An empty field prints its hint in brackets instead.
            if (text.isEmpty() && t.getHint() != null) text = "[" + t.getHint() + "]";
            if (!text.isEmpty()) System.out.println("  " + (v instanceof EditText ? "input " : "") + text);
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
    }
}
