package com.drarovan.android.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.PopupWindow;
import android.view.View;
import android.view.WindowManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.TestSupport;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.instant.AudioCallActivity;
import com.drarovan.android.activities.instant.CallOptionActivity;
import com.drarovan.android.activities.instant.CallSurveyActivity;
import com.drarovan.android.activities.instant.ResumePrepareActivity;
import com.drarovan.android.service.FloatingViewService;
import com.drarovan.android.service.PoorInternetConnectionService;
import com.drarovan.android.fragments.instant.ChatHistoryFragment2;
import com.drarovan.android.fragments.instant.InstantContactsFragment;
import com.drarovan.android.fragments.instant.InstantFragment;
import com.drarovan.android.config.AppState;
import com.drarovan.android.activities.instant.VideoCallActivity;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.model.apiresponse.instant.CallDetail;
import com.drarovan.android.model.apiresponse.instant.InitiateCallResponse;
import com.drarovan.android.model.apiresponse.explore.ReplyCallResponse;
import com.drarovan.android.model.apirequest.instant.InitiateCallRequest;
import com.drarovan.backend.CallRoutes;
import com.drarovan.backend.ConnectionRoutes;
import com.drarovan.backend.Store;

import org.json.JSONObject;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;

import io.socket.client.Socket;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Calls: the callee's side of a call, opened through the socket. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

    @Test
    public void calleeGetsCallScreenThroughSocket() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Store.User bob = TestSupport.signIn("Bob");
        Robolectric.buildActivity(NavigationDrawerActivity.class).setup();
        SocketManager.getInstance(app).connect(bob.id);
        assertTrue(TestSupport.await(() -> SocketManager.getInstance(app).isConnected()));
        Store.User ann = TestSupport.signIn("Ann");
        List<JSONObject> annGot = ChatJobsTest.listen(ann, "call:rejected");
        AtomicReference<InitiateCallResponse> got = new AtomicReference<>();
        InitiateCallRequest request = new InitiateCallRequest();
        request.setCallType("AUDIO");
        request.setTargetUserId(bob.id);
        request.setGroupId(ChatJobsTest.chatWith(bob));
        ChatService.getInstance(app).initiateCall(request, ChatJobsTest.into(got));
        AtomicReference<Intent> started = new AtomicReference<>();
        assertTrue(TestSupport.await(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && i.hasExtra("call_detail")) started.set(i);
            return started.get() != null;
        }));
        assertEquals("incoming_audio_call", started.get().getStringExtra("call_type"));
        CallDetail detail = started.get().getParcelableExtra("call_detail");
        assertEquals("AUDIO", detail.getCallType());

        TestSupport.signIn(bob); // the callee declines on the call screen
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Robolectric.buildActivity(AudioCallActivity.class, started.get()).setup().get().findViewById(R.id.iv_reject).performClick();
        assertTrue(TestSupport.await(() -> annGot.size() == 1));
        assertEquals("REJECTED", annGot.get(0).getString("status"));
    }

    /** the caller's call screen as BaseActivity.onActivityResult opens it after CallOptionActivity */
    static <T extends VideoCallActivity> ActivityController<T> placeCall(Class<T> screen, String callType, Store.User to) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(app, screen).putExtra("call_type", callType).putExtra("other_user_id", to.id);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    @Test
    public void callerPlacesAudioCallThenEndsItAndRatesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Store.User bob = TestSupport.signIn("Bob");
        Store.User ann = TestSupport.signIn("Ann");
        NavigationDrawerActivity drawer = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        List<JSONObject> bobGot = ChatJobsTest.listen(bob, "call:initiated");
        SocketManager.getInstance(app).connect(ann.id);
        assertTrue(TestSupport.await(() -> SocketManager.getInstance(app).isConnected()));
        VideoCallActivity call = placeCall(AudioCallActivity.class, "out_going_audio_call", bob).get();
        assertTrue(TestSupport.await(() -> bobGot.size() == 1));
        String callId = bobGot.get(0).getString("_id");
        assertEquals(ann.id, bobGot.get(0).getJSONArray("members").getJSONObject(0).getString("userId"));

        TestSupport.signIn(bob); // the callee accepts on his phone
        AtomicReference<ReplyCallResponse> reply = new AtomicReference<>();
        ChatService.getInstance(app).replyToCall(callId, "ACCEPTED", ChatJobsTest.into(reply));
        assertTrue(TestSupport.await(() -> reply.get() != null));
        TestSupport.signIn(ann);
        TextView status = call.findViewById(R.id.text_view_time_video);
        assertTrue(TestSupport.await(() -> status.getText().toString().equals(call.getString(R.string.label_end1))));

        call.findViewById(R.id.iv_reject).performClick(); // ends the accepted call
        assertTrue(TestSupport.await(call::isFinishing));
        AtomicReference<Intent> survey = new AtomicReference<>();
        assertTrue(TestSupport.await(() -> {
            for (Intent i; (i = shadowOf(drawer).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(CallSurveyActivity.class.getName())) survey.set(i);
            return survey.get() != null;
        }));
        CallSurveyActivity rate = Robolectric.buildActivity(CallSurveyActivity.class, survey.get()).setup().get();
        ((ViewGroup) rate.findViewById(R.id.ratingBar)).getChildAt(3).performClick();
        rate.findViewById(R.id.btn_submit).performClick();
        List<com.google.gson.JsonObject> reviews = TestSupport.backend().store.area(CallRoutes.State.class).reviews;
        assertTrue(TestSupport.await(() -> reviews.stream().anyMatch(r -> r.get("call").getAsString().equals(callId))));
        com.google.gson.JsonObject r = reviews.stream().filter(x -> x.get("call").getAsString().equals(callId)).findFirst().get();
        assertEquals(4, r.get("rating").getAsInt());
        assertEquals("Good", r.get("comment").getAsString());
        assertEquals(bob.id, r.get("of").getAsString());
    }

    @Test
    public void callScreenMutesMicAndCameraAndSwitchesSpeaker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Store.User bob = TestSupport.signIn("Bob");
        TestSupport.signIn("Ann");
        Robolectric.buildActivity(NavigationDrawerActivity.class).setup();
        assertTrue(TestSupport.await(() -> SocketManager.getInstance(app).isConnected()));
        Socket bobSocket = ChatJobsTest.socket(bob);
        List<JSONObject> bobGot = ChatJobsTest.listen(bobSocket, "call:initiated"), synced = ChatJobsTest.listen(bobSocket, "call:sync");
        VideoCallActivity call = placeCall(AudioCallActivity.class, "out_going_audio_call", bob).get();
        assertTrue(TestSupport.await(() -> bobGot.size() == 1));

        // Bob's phone joins the call's OpenTok session, publishes, and accepts
        JSONObject ot = bobGot.get(0).getJSONObject("openTok");
        AtomicReference<Stream> annStream = new AtomicReference<>();
        Session bobSession = new Session.Builder(app, ot.getString("apiKey"), ot.getString("sessionId")).build();
        bobSession.setSessionListener(new Session.SessionListener() {
            public void onConnected(Session s) { }
            public void onDisconnected(Session s) { }
            public void onStreamReceived(Session s, Stream stream) { annStream.set(stream); }
            public void onStreamDropped(Session s, Stream stream) { }
            public void onError(Session s, OpentokError e) { }
        });
        bobSession.connect(ot.getString("token"));
        bobSession.publish(new Publisher.Builder(app).build());
        ChatJobsTest.put(bob, "instant/call/" + bobGot.get(0).getString("_id"), "{\"status\":\"ACCEPTED\"}");
        assertTrue(TestSupport.await(() -> annStream.get() != null && synced.size() == 1)); // Ann publishes and subscribes to Bob
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(TestSupport.await(() -> audio.getMode() == AudioManager.MODE_IN_CALL)); // the audio call's earpiece mode, set after 3 s
        assertTrue(annStream.get().hasAudio() && !annStream.get().hasVideo());

        call.findViewById(R.id.image_view_mike).performClick();
        assertFalse(annStream.get().hasAudio());
        call.findViewById(R.id.image_view_camera).performClick();
        assertTrue(annStream.get().hasVideo());
        call.findViewById(R.id.image_view_speaker).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        call.findViewById(R.id.image_view_speaker).performClick();
        assertFalse(audio.isSpeakerphoneOn());
        bobSession.disconnect();
    }

    @Test
    public void videoTabListsPastCalls() throws Exception {
        Store.User bob = TestSupport.signIn("Bob");
        Store.User ann = TestSupport.signIn("Ann");
        AtomicReference<InitiateCallResponse> got = new AtomicReference<>();
        InitiateCallRequest request = new InitiateCallRequest();
        request.setCallType("AUDIO");
        request.setTargetUserId(bob.id);
        request.setGroupId(ChatJobsTest.chatWith(bob));
        ChatService.getInstance(RuntimeEnvironment.getApplication()).initiateCall(request, ChatJobsTest.into(got));
        assertTrue(TestSupport.await(() -> got.get() != null));
        ChatJobsTest.put(bob, "instant/call/" + got.get().getCallDetail().getCallId(), "{\"status\":\"ACCEPTED\"}");
        ChatJobsTest.put(ann, "instant/call/" + got.get().getCallDetail().getCallId(), "{\"status\":\"END\"}");

        NavigationDrawerActivity a = ChatJobsTest.openInstant();
        ((ViewPager) ChatJobsTest.find(a, InstantFragment.class).getView().findViewById(R.id.fragment_view_pager)).setCurrentItem(1);
        assertTrue(TestSupport.await(() -> ChatJobsTest.find(a, ChatHistoryFragment2.class) != null));
        RecyclerView list = ChatJobsTest.find(a, ChatHistoryFragment2.class).getView().findViewById(R.id.list_view_video_history);
        assertTrue(TestSupport.await(() -> list.getAdapter().getItemCount() == 1));
        String row = ChatJobsTest.text(ChatJobsTest.row(list, 0));
        assertTrue(row, row.contains("Bob Test") && row.contains("Outgoing Audio call"));
    }

    @Test
    public void floatingViewShowsDuringCallAfterBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Store.User bob = TestSupport.signIn("Bob");
        TestSupport.signIn("Ann");
        List<JSONObject> bobGot = ChatJobsTest.listen(bob, "call:initiated");
        ShadowSettings.setCanDrawOverlays(true); // the user allowed the app to draw over others
        ActivityController<AudioCallActivity> call = placeCall(AudioCallActivity.class, "out_going_audio_call", bob);
        assertTrue(TestSupport.await(() -> bobGot.size() == 1));
        call.get().onBackPressed();
        call.pause();
        ServiceController<FloatingViewService> service = Robolectric.buildService(FloatingViewService.class, started(FloatingViewService.class)).create();
        TextView back = null;
        for (View v : ((ShadowWindowManagerImpl) shadowOf((WindowManager) service.get().getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (v.findViewById(R.id.tv_return_call) != null) back = v.findViewById(R.id.tv_return_call);
        assertEquals(app.getString(R.string.label_return_call_h4), back.getText().toString());
        TextView tap = back;
        assertTrue(TestSupport.await(() -> tap.getTag() != null));
        tap.performClick(); // back to the call
        Intent resume = shadowOf(app).getNextStartedActivity();
        assertEquals(ResumePrepareActivity.class.getName(), resume.getComponent().getClassName());
        assertEquals("audio", resume.getStringExtra("type"));
        service.destroy();
    }

    /** the last start of the given service that the app asked for (Robolectric does not start services itself) */
    static Intent started(Class<?> service) {
        Intent started = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName())) started = i;
        return started;
    }

    @Test
    public void poorConnectionIsNotified() {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.signIn("Ann");
        Robolectric.buildActivity(NavigationDrawerActivity.class).setup();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null); // the phone loses its network
        ServiceController<PoorInternetConnectionService> service = Robolectric.buildService(PoorInternetConnectionService.class, started(PoorInternetConnectionService.class)).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // its first check
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("No Connection", ((TextView) popup.getContentView().findViewById(R.id.statusText)).getText().toString());
        service.destroy();
    }

    @After
    public void hangUp() {
        AppState.isInCall = false; // a call screen left open keeps it set
        SocketManager.getInstance(RuntimeEnvironment.getApplication()).disconnect(); // the next test signs on another user
    }

    @Test
    public void contactsTabListsConnectionsAndPlacesVideoCall() throws Exception {
        Store.User bob = TestSupport.signIn("Bob");
        Store.User ann = TestSupport.signIn("Ann");
        ConnectionRoutes.connect(TestSupport.backend(), ann.id, bob.id);
        NavigationDrawerActivity a = ChatJobsTest.openInstant();
        List<JSONObject> bobGot = ChatJobsTest.listen(bob, "call:initiated");
        ((ViewPager) ChatJobsTest.find(a, InstantFragment.class).getView().findViewById(R.id.fragment_view_pager)).setCurrentItem(2);
        assertTrue(TestSupport.await(() -> ChatJobsTest.find(a, InstantContactsFragment.class) != null));
        RecyclerView list = ChatJobsTest.find(a, InstantContactsFragment.class).getView().findViewById(R.id.recycler_contact);
        assertTrue(TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));
        assertTrue(ChatJobsTest.text(ChatJobsTest.row(list, 0)).contains("Bob Test"));

        ChatJobsTest.row(list, 0).findViewById(R.id.iv_call).performClick();
        Intent options = shadowOf(a).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        CallOptionActivity o = Robolectric.buildActivity(CallOptionActivity.class, options).setup().get();
        o.findViewById(R.id.ll_video_call).performClick();
        shadowOf(a).receiveResult(options, shadowOf(o).getResultCode(), shadowOf(o).getResultIntent());
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals("out_going_video_call", call.getStringExtra("call_type"));
        assertEquals(bob.id, call.getStringExtra("other_user_id"));
        Robolectric.buildActivity(VideoCallActivity.class, call).setup();
        assertTrue(TestSupport.await(() -> bobGot.size() == 1));
        assertEquals("VIDEO", bobGot.get(0).getString("type"));
    }
}
