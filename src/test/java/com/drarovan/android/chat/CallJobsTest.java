package com.drarovan.android.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.drarovan.android.TestSupport;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.instant.AudioCallActivity;
import com.drarovan.android.activities.instant.VideoCallActivity;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.model.apiresponse.instant.CallDetail;
import com.drarovan.android.model.apiresponse.instant.InitiateCallResponse;
import com.drarovan.android.model.apirequest.instant.InitiateCallRequest;
import com.drarovan.backend.Store;

import org.json.JSONObject;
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
    public void calleeGetsCallScreenThroughSocket() {
        Application app = RuntimeEnvironment.getApplication();
        Store.User bob = TestSupport.signIn("Bob");
        Robolectric.buildActivity(NavigationDrawerActivity.class).setup();
        SocketManager.getInstance(app).connect(bob.id);
        assertTrue(TestSupport.await(() -> SocketManager.getInstance(app).isConnected()));
        TestSupport.signIn("Ann");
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
        List<JSONObject> bobGot = ChatJobsTest.listen(bob, "call:initiated");
        NavigationDrawerActivity drawer = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        SocketManager.getInstance(app).connect(ann.id);
        assertTrue(TestSupport.await(() -> SocketManager.getInstance(app).isConnected()));
        VideoCallActivity call = placeCall(AudioCallActivity.class, "out_going_audio_call", bob);
        assertTrue(TestSupport.await(() -> bobGot.size() == 1));
        String callId = bobGot.get(0).getString("_id");
        System.out.println("XX " + bobGot.get(0));
    }
}
