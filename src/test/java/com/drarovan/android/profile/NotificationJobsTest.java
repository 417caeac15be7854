/*
 * Drives the app under Robolectric against an in-process backend to check two notification paths.
 * The first test seeds one unread instant notification and a stored instant count of 1, marks the
 * instant intro done, then opens the bell's list from the Instant section. It waits until the one
 * row shows and both counts are zero. The second test makes the app look like a background
 * process, hands a data-only push straight to the messaging service, and checks the posted
 * notification's title and text and the stored push count. Sign-in, waiting, tapping and blocking
 * API calls come from TestSupport and ProfileJobsTest.
 */
package com.drarovan.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drarovan.android.R;
import com.drarovan.android.TestSupport;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.api.service.UserProfileApi;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.fragments.NotificationsFragment;
import com.drarovan.android.fragments.instant.InstantFragment;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.notification.MyFirebaseMessagingService;
import com.drarovan.backend.NotificationRoutes;
import com.drarovan.backend.Store;
import com.google.firebase.messaging.RemoteMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The notification list behind the bell, and a push message while the app is in the background. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    /**
     * Passes only when a single row shows and the unread instant count is zero both on the backend
     * and in the stored preferences after the bell list opens.
     */
    @Test
    public void notificationListResetsTheUnreadCountOnOpen() {
        Store.User me = TestSupport.signIn("Nia");
        // The nanosecond suffix makes the sender's email different on each run.
        Store.User other = TestSupport.backend().store.addUser("ola" + System.nanoTime() + "@example.com", "secret123");
        other.firstName = "Ola";
        // Seeds exactly one unread notification in the INSTANT category from the sender to the
        // signed-in user, so one row and an unread count going from 1 to 0 are expected below.
        NotificationRoutes.add(TestSupport.backend(), me, other, "INSTANT", "message", "sent you a message", null);
        // The stored badge count is preset to 1, so the final check of 0 shows that something
        // lowered it, not that it was never set.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).putInt("instant_count", 1);
        // call returns only after the callback has run, so the drawer built next loads a profile
        // that already has the intro marked complete.
        ProfileJobsTest.<BaseResponse>call(cb -> UserProfileApi.getInstance(RuntimeEnvironment.getApplication()).completeInstantIntro(cb));
        NavigationDrawerActivity a = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        // The profile must have loaded before the welcome's skip button and the drawer rows are
        // tapped.
        TestSupport.await(a::isProfileLoaded);
        TestSupport.tap(a.findViewById(R.id.tv_skip)); // the welcome, shown before the profile said the intro is done
        TestSupport.openFromDrawer(a, "Instant");
        // Instant must be the current fragment before the badge event and the bell tap that
        // follow.
        TestSupport.await(() -> ProfileJobsTest.current(a) instanceof InstantFragment);
        EventBus.getDefault().post(new MessageEvent(59, null));   // as NotificationBadgeCountReceiver does on a new count
        TestSupport.tap(a.findViewById(R.id.rl_bell_notification));
        TestSupport.await(() -> ProfileJobsTest.current(a) instanceof NotificationsFragment);
        RecyclerView list = ProfileJobsTest.current(a).getView().findViewById(R.id.recycler_view_social_notification);
        // One wait covers the adapter being set with one row and the backend count reaching zero,
        // so the assertions below read the settled state rather than a half-loaded one.
        TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1
                && NotificationRoutes.unread(TestSupport.backend(), me, "instant") == 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(0, NotificationRoutes.unread(TestSupport.backend(), me, "instant"));
        // The stored count, preset to 1 above, must also have dropped to 0.
        assertEquals(0, AppPreferences.getInstance(a).getInt("instant_count"));
        // the list spans the screen's width, a row is as high as its content
        View screen = ProfileJobsTest.current(a).getView(), row = list.getChildAt(0);
        assertEquals(screen.getWidth(), list.getWidth());
        // Half the screen height is the bound that tells a content-sized row from one stretched to
        // fill the list.
        assertTrue(row.getHeight() > 0 && row.getHeight() < screen.getHeight() / 2);
    }

    @Test
    public void pushMessageShowsANotificationAndCountsTheBadge() {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric's ActivityManager shadow will report just this one process, with the app's
        // uid and background importance, so the service sees the app as not in the foreground when
        // the push arrives.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo();
        background.uid = app.getApplicationInfo().uid;
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        // The count is read before the push so the check is relative and holds whatever value
        // earlier tests left stored.
        int before = AppPreferences.getInstance(app).getPushNotificationCount();

        // The message carries only data keys; title and body are expected back unchanged as the
        // notification's title and text.
        Bundle data = new Bundle();
        data.putString("activity", "message");
        data.putString("category", "instant");
        data.putString("title", "Ola Test");
        data.putString("body", "sent you a message");
        data.putString("metaData", "{}");
        // Builds the service through its lifecycle and calls onMessageReceived directly, the way
        // the Firebase messaging library would deliver a message.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // One push must post exactly one notification.
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Ola Test", shadowOf(n).getContentTitle().toString());
        assertEquals("sent you a message", shadowOf(n).getContentText().toString());
        assertEquals(before + 1, AppPreferences.getInstance(app).getPushNotificationCount());
    }
}
