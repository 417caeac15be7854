package com.drarovan.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.settings.LogoutActivity;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.model.apiresponse.profile.UserProfile;
import com.drarovan.backend.AuthRoutes;
import com.drarovan.backend.Backend;
import com.drarovan.backend.Store;
import com.facebook.internal.FacebookInitProvider;
import com.google.gson.Gson;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the job tests share: the backend stand-in, a signed-in user, and waiting for the app's answers. */
public final class TestSupport {

    private TestSupport() {
    }

    public static Backend backend() {
        // Android creates the manifest's content providers as the app starts, Robolectric only when one is first
        // asked for: the Facebook SDK starts itself in its provider
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.drarovan.android.FacebookInitProvider");
        // The provider is set up first so the Facebook SDK has started before any screen uses it.
        return Backend.shared();
    }

    /** a new verified user of the stand-in, signed in on the app as LoginActivity signs one in */
    public static Store.User signIn(String firstName) {
        // nanoTime makes the email unique, since tests share one backend and its users.
        Store.User u = backend().store.addUser(firstName.toLowerCase() + System.nanoTime() + "@example.com", "secret123");
        u.verified = true;
        u.firstName = firstName;
        u.lastName = "Test";
        signIn(u);
        return u;
    }

    /** signs the app in as the given user of the stand-in */
    public static void signIn(Store.User u) {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences prefs = AppPreferences.getInstance(context);
        // Cleared first so nothing of an earlier test's user remains.
        prefs.clear();
        prefs.saveUserProfile(new Gson().fromJson(AuthRoutes.userJson(u), UserProfile.class));
        // The token is issued by the backend, so the app's requests are accepted as this user.
        prefs.setUserToken(backend().store.issueToken(u));
        prefs.putBoolean("activate", true);
        // a user who has let the app use the location, so the drawer asks no permission over the screen under test
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Must come after the token is saved: services built after this carry the new one.
        resetServices(context);
    }

    /** the services keep the token they were built with: a new sign-in needs new ones */
    public static void resetServices(Context context) {
        LogoutActivity.clearLocalData(context);
    }

    /** the texts that a view and its children show, joined by "|" */
    public static String texts(View v) {
        StringBuilder s = new StringBuilder();
        // Only shown text views count, and an empty field contributes "" with no hint.
        if (v instanceof TextView && v.isShown()) s.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /**
     * taps a control as a user does: fails when it is not shown, has no size, or shows neither a word nor an image
     * (itself or a child); a row of a list is tapped as its list takes the tap
     */
    public static void tap(View v) {
        shows(v);
        // A row with its own listener takes the tap itself; otherwise the list gets an item click
        // with the row's position and id, as on a device.
        if (v.getParent() instanceof AdapterView && !v.hasOnClickListeners()) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        // Idles the looper so work the tap posted has run before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** presses a control long, as a user does: fails as tap does when it does not show */
    public static void longPress(View v) {
        shows(v);
        v.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void shows(View v) {
        // Idles first so pending layout and visibility changes are in place before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        Assert.assertNotNull("no such control", v);
        // Views without an id are named by their class.
        String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName();
        Assert.assertTrue(name + " is not shown", v.isShown());
        Assert.assertTrue(name + " has no size: " + v.getWidth() + "x" + v.getHeight(), v.getWidth() > 0 && v.getHeight() > 0);
        Assert.assertTrue(name + " shows neither a word nor an image", showsSomething(v));
    }

    private static boolean showsSomething(View v) {
        if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0) return false;
        // an empty field shows its hint
        if (v instanceof TextView && (((TextView) v).getText().length() > 0 || !TextUtils.isEmpty(((TextView) v).getHint())))
            return true;
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) return true;
        // A check box with no text still shows its box.
        if (v instanceof CompoundButton && ((CompoundButton) v).getButtonDrawable() != null) return true; // its box
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (showsSomething(((ViewGroup) v).getChildAt(i))) return true;
        return false;
    }

    /** the shown view under root whose text is the given word */
    public static View find(View root, String word) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText also matches parts of the text and ignores case; only an exact match
        // is taken here.
        for (View v : found) if (v.isShown() && ((TextView) v).getText().toString().equals(word)) return v;
        Assert.fail("no shown \"" + word + "\" in " + texts(root));
        // Never reached, since Assert.fail throws; the compiler still needs a return.
        return null;
    }

    /** opens the drawer with the toolbar's icon and taps its item with the given label */
    public static void openFromDrawer(NavigationDrawerActivity act, String label) {
        tap(act.findViewById(R.id.ivNavigation));
        slideDrawer(act, true);
        ListView menu = act.findViewById(R.id.listview_navigation);
        View item = find(menu, label);
        while (item.getParent() != menu) item = (View) item.getParent();
        tap(item);
        slideDrawer(act, false);
    }

    /** runs the drawer's slide to its end: Android draws its frames, Robolectric does not */
    public static void slideDrawer(NavigationDrawerActivity act, boolean open) {
        DrawerLayout d = act.findViewById(R.id.drawer_layout);
        // Each computeScroll moves the drawer one step; the closed check waits until no part of it
        // is visible.
        Assert.assertTrue("the drawer does not " + (open ? "open" : "close"), await(() -> {
            d.computeScroll();
            return open ? d.isDrawerOpen(Gravity.LEFT) : !d.isDrawerVisible(Gravity.LEFT);
        }));
    }

    /** the control that takes a tap on the given view: the view itself or the nearest container of it that takes taps */
    public static View clickable(View v) {
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        return v;
    }

    /** the activity that {@code from} started last, created as Android creates it */
    public static <T extends Activity> T next(Activity from, Class<T> c) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Assert.assertEquals(c.getName(), intent.getComponent().getClassName());
        // Built with the started intent, so the new screen gets its extras.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** runs the main looper, where the app gets its answers, until the condition holds (at most 10 s) */
    public static boolean await(BooleanSupplier condition) {
        // 500 rounds of 20 ms make 10 s of looper time; the real sleep lets background threads
        // deliver their answers.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt for the caller and gives up at once.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // One last check after the time runs out.
        return condition.getAsBoolean();
    }
}
