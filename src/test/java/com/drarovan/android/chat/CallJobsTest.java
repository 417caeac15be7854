package com.drarovan.android.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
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
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
    static VideoCallActivity placeCall(Class<? extends VideoCallActivity> screen, String callType, Store.User to) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(app, screen).putExtra("call_type", callType).putExtra("other_user_id", to.id);
        return Robolectric.buildActivity(screen, intent).setup().get();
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
        VideoCallActivity call = placeCall(AudioCallActivity.class, "out_going_audio_call", bob);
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
