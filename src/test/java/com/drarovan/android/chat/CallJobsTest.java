/*
 * Robolectric tests that drive the app's call flows from the Instant screen, with other users
 * acting through ChatJobsTest's extra Socket.IO clients and direct PUTs to the backend, so the app
 * sees their actions as remote events. The helpers build on each other: start opens Instant and
 * waits for the app socket, tab slides the pager to a tab, and call goes from the one contact row
 * through CallOptionActivity to the call screen. started and startedService read Robolectric's
 * records of launched intents, and consume each record they read. After every test, hangUp resets
 * a static call flag, the singleton socket and any leftover popup, so each test starts from the
 * same state.
 */
package com.drarovan.android.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.drarovan.android.R;
import com.drarovan.android.TestSupport;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.instant.AudioCallActivity;
import com.drarovan.android.activities.instant.CallFollowUpctivity;
import com.drarovan.android.activities.instant.CallOptionActivity;
import com.drarovan.android.activities.instant.CallSurveyActivity;
import com.drarovan.android.activities.instant.ResumePrepareActivity;
import com.drarovan.android.activities.instant.VideoCallActivity;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.chat.adapter.ContactsAdapter;
import com.drarovan.android.config.AppState;
import com.drarovan.android.fragments.instant.CallOptionsDialogFragment;
import com.drarovan.android.fragments.instant.ChatHistoryFragment2;
import com.drarovan.android.fragments.instant.InstantContactsFragment;
import com.drarovan.android.fragments.instant.InstantFragment;
import com.drarovan.android.fragments.location.ProfileFragment;
import com.drarovan.android.model.apirequest.instant.InitiateCallRequest;
import com.drarovan.android.model.apiresponse.instant.CallDetail;
import com.drarovan.android.model.apiresponse.instant.ChatMember;
import com.drarovan.android.model.apiresponse.instant.InitiateCallResponse;
import com.drarovan.android.service.FloatingViewService;
import com.drarovan.android.service.PoorInternetConnectionService;
import com.drarovan.backend.CallRoutes;
import com.drarovan.backend.ConnectionRoutes;
import com.drarovan.backend.Store;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/** Calls from Instant: placing audio and video calls, the call screen's controls, ending, rating and following up. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

    /**
     * Runs after every test, because the state reset here outlives a single test:
     * AppState.isInCall is static, SocketManager is one instance per application, and the popup
     * belongs to the shared application.
     */
    @After
    public void hangUp() {
        AppState.isInCall = false; // a call screen left open keeps it set
        SocketManager.getInstance(RuntimeEnvironment.getApplication()).disconnect(); // the next test signs on another user
        // a popup left on the drawer (its alerts' intro) would lay itself out when a late answer redraws the drawer
        // during the next test's start, before that test has its application
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // getLatestPopupWindow gives null when no popup was shown during the test, so the dismiss
        // is guarded.
        if (popup != null) popup.dismiss();
    }

    /** taps one of Instant's tabs and runs the pager's slide to it (Robolectric draws no frames) */
    static void tab(NavigationDrawerActivity a, String label) {
        // ChatJobsTest.find searches nested child managers and returns only a fragment whose view
        // is shown, so this works only while Instant is on screen.
        View instant = ChatJobsTest.find(a, InstantFragment.class).getView();
        TestSupport.tap((View) TestSupport.find(instant.findViewById(R.id.tabs), label).getParent()); // the tab takes the tap
        android.support.v4.view.ViewPager pager = instant.findViewById(R.id.fragment_view_pager);
        // The current item is checked before the scroll settles, because the pager switches the
        // item on the tap and only then slides to it.
        assertEquals(label, pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        assertTrue(TestSupport.await(() -> {
            // Each computeScroll call advances the pager's scroller by one step, so calling it on
            // every poll replaces the animation frames that would otherwise move it.
            pager.computeScroll();
            // The slide is done when the scroll offset equals page index times page width; for
            // example, item 1 on a 480-pixel-wide pager needs scrollX 480.
            return pager.getScrollX() == pager.getCurrentItem() * pager.getWidth();
        }));
    }

    /** the activity that the given one started last with an extra of the given name */
    static Intent started(android.app.Activity by, String extra) {
        AtomicReference<Intent> got = new AtomicReference<>();
        assertTrue(TestSupport.await(() -> {
            // Reads every started intent recorded so far and keeps the last one with the extra;
            // intents read here are consumed, so a later caller will not see them.
            for (Intent i; (i = shadowOf(by).getNextStartedActivity()) != null; ) if (i.hasExtra(extra)) got.set(i);
            return got.get() != null;
        }));
        return got.get();
    }

    /**
     * from Instant's Contact tab: swipes the only connection's row open, taps its call button and, on the call
     * options, the kind of call; the call screen that opens
     */
    static ActivityController<? extends VideoCallActivity> call(NavigationDrawerActivity a, int kind) {
        // Camera and microphone permissions are granted on the application before any call screen
        // is built, so the call screen finds them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        tab(a, "Contact");
        RecyclerView list = ChatJobsTest.find(a, InstantContactsFragment.class).getView().findViewById(R.id.recycler_contact);
        // Exactly one row must appear, so the test must have connected a single contact first;
        // with two connections this wait fails.
        assertTrue(TestSupport.await(() -> list.getAdapter() != null && list.getChildCount() == 1));
        View row = list.getChildAt(0);
        ((SwipeLayout) row.findViewById(R.id.swipe_layout)).open(); // the user's swipe
        TestSupport.tap(row.findViewById(R.id.iv_call));
        // The drawer may record other for-result launches; they are read and ignored until the one
        // aimed at CallOptionActivity shows up.
        AtomicReference<Intent> options = new AtomicReference<>();
        assertTrue(TestSupport.await(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult i = shadowOf(a).getNextStartedActivityForResult();
            if (i != null && i.intent.getComponent().getClassName().equals(CallOptionActivity.class.getName())) options.set(i.intent);
            return options.get() != null;
        }));
        // Robolectric records started activities but does not launch them, so the options screen
        // is built by hand from the captured intent.
        CallOptionActivity o = Robolectric.buildActivity(CallOptionActivity.class, options.get()).setup().get();
        // kind is the id of an option view, R.id.ll_audio_call or R.id.ll_video_call; tapping it
        // sets the options screen's result.
        TestSupport.tap(o.findViewById(kind));
        // The options screen's result code and intent are passed back to the drawer as
        // onActivityResult would receive them; the drawer then starts the call screen that the
        // next line waits for.
        shadowOf(a).receiveResult(options.get(), shadowOf(o).getResultCode(), shadowOf(o).getResultIntent());
        Intent screen = started(a, "call_type");
        // Only the audio option leads to AudioCallActivity, and every other id opens
        // VideoCallActivity; the assignment compiles because AudioCallActivity extends
        // VideoCallActivity.
        Class<? extends VideoCallActivity> type = kind == R.id.ll_audio_call ? AudioCallActivity.class : VideoCallActivity.class;
        ActivityController<? extends VideoCallActivity> opened = Robolectric.buildActivity(type, screen).setup();
        // the stand-in's answer to the call names the callee; an update that came before it would find no call yet
        TextView callee = opened.get().findViewById(R.id.text_view_name);
        assertTrue(TestSupport.await(() -> callee.length() > 0));
        return opened;
    }

    /** the signed-in user's app, started, with its socket on */
    static NavigationDrawerActivity start() {
        NavigationDrawerActivity a = ChatJobsTest.openInstant();
        // Tests that wait on socket events need the app's socket connected first; hangUp
        // disconnected it after the previous test.
        assertTrue(TestSupport.await(() -> SocketManager.getInstance(RuntimeEnvironment.getApplication()).isConnected()));
        return a;
    }

    @Test
    public void calleeGetsCallScreenThroughSocketAndDeclines() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Bob is signed in first and his app is started, so his socket is listening when the call
        // arrives.
        Store.User bob = TestSupport.signIn("Bob");
        NavigationDrawerActivity bobsApp = start();
        // Signing in Ann makes the service calls below run as her. Bob's drawer still handles the
        // incoming call.
        Store.User ann = TestSupport.signIn("Ann");
        // Ann's own socket collects the call:rejected event that Bob's decline sends.
        List<JSONObject> annGot = ChatJobsTest.listen(ann, "call:rejected");
        InitiateCallRequest request = new InitiateCallRequest();
        request.setCallType("AUDIO");
        request.setTargetUserId(bob.id);
        request.setGroupId(ChatJobsTest.chatWith(bob));
        // Ann places the audio call through ChatService directly, not through the UI. The group id
        // is that of her one-to-one chat with Bob.
        ChatJobsTest.<InitiateCallResponse>call(cb -> ChatService.getInstance(app).initiateCall(request, cb));
        AtomicReference<Intent> rings = new AtomicReference<>();
        // The call reaches Bob's app, which starts a ringing screen from the application; that
        // intent is picked out by its call_detail extra.
        assertTrue(TestSupport.await(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && i.hasExtra("call_detail")) rings.set(i);
            return rings.get() != null;
        }));
        Intent ringing = rings.get();
        assertEquals("incoming_audio_call", ringing.getStringExtra("call_type"));
        assertEquals("AUDIO", ((CallDetail) ringing.getParcelableExtra("call_detail")).getCallType());

        TestSupport.signIn(bob); // the callee declines on the call screen
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The ringing intent is built into AudioCallActivity, the class that matches the
        // incoming_audio_call type checked above.
        VideoCallActivity screen = Robolectric.buildActivity(AudioCallActivity.class, ringing).setup().get();
        assertEquals("Incoming Audio Call..", ((TextView) screen.findViewById(R.id.text_view_title)).getText().toString());
        assertEquals("Ann Test", ((TextView) screen.findViewById(R.id.text_view_name)).getText().toString());
        TestSupport.tap(screen.findViewById(R.id.iv_reject));
        // Ann's socket must receive exactly one rejection, and its status must be REJECTED.
        assertTrue(TestSupport.await(() -> annGot.size() == 1));
        assertEquals("REJECTED", annGot.get(0).getString("status"));
    }

    @Test
    public void callerPlacesAudioCallThenEndsItAndRatesIt() throws Exception {
        Store.User bob = TestSupport.signIn("Bob");
        Store.User ann = TestSupport.signIn("Ann");
        // Connecting Ann and Bob on the backend makes Bob Ann's only contact, which call()
        // expects.
        ConnectionRoutes.connect(TestSupport.backend(), ann.id, bob.id);
        NavigationDrawerActivity a = start();
        // The listener is attached before the call is placed, so it cannot miss the call:initiated
        // event.
        List<JSONObject> bobGot = ChatJobsTest.listen(bob, "call:initiated");
        VideoCallActivity screen = call(a, R.id.ll_audio_call).get();
        assertTrue(TestSupport.await(() -> bobGot.size() == 1));
        // The event's _id is the call id, used below in the PUT path and to find the review.
        String callId = bobGot.get(0).getString("_id");
        assertEquals("AUDIO", bobGot.get(0).getString("type"));

        ChatJobsTest.put(bob, "instant/call/" + callId, "{\"status\":\"ACCEPTED\"}"); // the callee accepts on his phone
        TextView status = screen.findViewById(R.id.text_view_time_video);
        // The status line shows this text once the accepted call is joined; the test waits for it
        // before hanging up.
        assertTrue(TestSupport.await(() -> status.getText().toString().equals("End-to-end encrypted")));
        TestSupport.tap(screen.findViewById(R.id.iv_reject)); // ends the accepted call
        assertTrue(TestSupport.await(screen::isFinishing));

        // Ending an accepted call leads the drawer to start the rating screen, picked out by its
        // id extra.
        CallSurveyActivity rate = Robolectric.buildActivity(CallSurveyActivity.class, started(a, "id")).setup().get();
        assertFalse(rate.findViewById(R.id.btn_submit).isEnabled()); // no rating yet
        // The rating bar's child at index 3 is the fourth star, which gives the rating of 4
        // asserted below.
        TestSupport.tap(((ViewGroup) rate.findViewById(R.id.ratingBar)).getChildAt(3));
        TestSupport.tap(rate.findViewById(R.id.btn_submit));
        // Reviews are read straight from the backend's call state. The submit is asynchronous, so
        // the list is polled until this call's review appears.
        List<com.google.gson.JsonObject> reviews = TestSupport.backend().store.area(CallRoutes.State.class).reviews;
        assertTrue(TestSupport.await(() -> reviews.stream().anyMatch(r -> r.get("call").getAsString().equals(callId))));
        // The review is matched by call id, not by its position in the list.
        com.google.gson.JsonObject r = reviews.stream().filter(x -> x.get("call").getAsString().equals(callId)).findFirst().get();
        assertEquals(4, r.get("rating").getAsInt());
        // The test types no comment, so "Good" is the text the survey sends on its own for this
        // rating.
        assertEquals("Good", r.get("comment").getAsString());
        // of is the rated user, the callee.
        assertEquals(bob.id, r.get("of").getAsString());
    }

    @Test
    public void declinedCallOffersToCallBack() throws Exception {
        Store.User bob = TestSupport.signIn("Bob");
        // A phone number is put on Bob's stored user, so both dial paths below can build a tel:
        // URI from it.
        bob.phone = "+15550100";
        Store.User ann = TestSupport.signIn("Ann");
        ConnectionRoutes.connect(TestSupport.backend(), ann.id, bob.id);
        NavigationDrawerActivity a = start();
        List<JSONObject> bobGot = ChatJobsTest.listen(bob, "call:initiated");
        VideoCallActivity screen = call(a, R.id.ll_audio_call).get();
        assertTrue(TestSupport.await(() -> bobGot.size() == 1));
        ChatJobsTest.put(bob, "instant/call/" + bobGot.get(0).getString("_id"), "{\"status\":\"REJECTED\"}"); // the callee declines
        assertTrue(TestSupport.await(screen::isFinishing));

        // A declined call leads the drawer to start CallFollowUpctivity, picked out by its detail
        // extra.
        Intent followUp = started(a, "detail");
        assertEquals(CallFollowUpctivity.class.getName(), followUp.getComponent().getClassName());
        CallFollowUpctivity after = Robolectric.buildActivity(CallFollowUpctivity.class, followUp).setup().get();
        assertEquals("Bob Test", ((TextView) after.findViewById(R.id.tv_full_name)).getText().toString());
        // Call Back sets a result on the follow-up screen. Passing that result to the drawer with
        // receiveResult makes the drawer open the call options again for the same user.
        TestSupport.tap(TestSupport.find(after.findViewById(android.R.id.content), "Call Back"));
        shadowOf(a).receiveResult(followUp, shadowOf(after).getResultCode(), shadowOf(after).getResultIntent());
        Intent options = started(a, "other_user_id"); // the call options, to call again
        assertEquals(CallOptionActivity.class.getName(), options.getComponent().getClassName());
        assertEquals(bob.id, options.getStringExtra("other_user_id"));
        CallOptionActivity o = Robolectric.buildActivity(CallOptionActivity.class, options).setup().get();
        View optionsPhone = o.findViewById(R.id.tv_phone_call);
        assertTrue(TestSupport.await(() -> optionsPhone.getTag() != null)); // Bob's profile has come
        TestSupport.tap(optionsPhone);
        // The options screen's phone option starts an intent whose data is a tel: URI for Bob's
        // number.
        assertEquals("tel:+15550100", shadowOf(o).getNextStartedActivity().getDataString());

        // A second follow-up screen is built from the same intent to test the other path, its own
        // phone option, which starts ACTION_DIAL.
        CallFollowUpctivity again = Robolectric.buildActivity(CallFollowUpctivity.class, followUp).setup().get();
        View phone = again.findViewById(R.id.tv_phone_call);
        assertTrue(TestSupport.await(() -> phone.getTag() != null)); // Bob's profile has come
        TestSupport.tap(phone); // a phone call instead
        Intent dial = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15550100", dial.getDataString());
    }

    @Test
    public void callOptionsDialogPlacesAudioCallOrDialsTheMember() throws Exception {
        Store.User bob = TestSupport.signIn("Bob");
        bob.phone = "+15550100";
        TestSupport.signIn("Ann");
        NavigationDrawerActivity a = start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Drawing over other apps is reported as allowed before the dialog is shown.
        ShadowSettings.setCanDrawOverlays(true);
        // Records which listener method the dialog calls, in the order called.
        List<String> chosen = new java.util.ArrayList<>();
        // the call options as a dialog over the drawer, handed its listener as a screen that shows it would
        Supplier<View> show = () -> {
            // The member is passed to the dialog as JSON under detail, along with its id under
            // other_user_id, as a screen showing the dialog would pass them.
            ChatMember member = new ChatMember();
            member.setUserId(bob.id);
            member.getName().setFirstName("Bob");
            member.getName().setLastName("Test");
            Bundle args = new Bundle();
            args.putString("other_user_id", bob.id);
            args.putString("detail", new com.google.gson.Gson().toJson(member));
            CallOptionsDialogFragment options = new CallOptionsDialogFragment();
            options.setArguments(args);
            options.setListener(new CallOptionsDialogFragment.CallOptionListener() {
                public void onVideoCallSelected() { chosen.add("video"); }
                public void onAudioCallSelected() { chosen.add("audio"); }
            });
            // show only commits a fragment transaction; idling the main looper runs that
            // transaction, so getDialog returns the shown dialog.
            options.show(a.getSupportFragmentManager(), "call_options");
            shadowOf(Looper.getMainLooper()).idle();
            return options.getDialog().findViewById(android.R.id.content);
        };
        // Each call to show builds a new dialog fragment, so the phone check below starts from a
        // fresh dialog.
        View first = show.get();
        TestSupport.tap(first.findViewById(R.id.ll_audio_call));
        // Only the audio callback fired, and only once.
        assertEquals(List.of("audio"), chosen);

        View second = show.get();
        View phone = second.findViewById(R.id.tv_phone_call);
        assertTrue(TestSupport.await(() -> phone.getTag() != null)); // Bob's profile has come
        TestSupport.tap(phone);
        // Other activities started by the drawer are skipped until the dial intent, so an earlier
        // launch cannot be taken for it; if no dial intent is recorded, dial ends as null and the
        // next line fails.
        Intent dial = shadowOf(a).getNextStartedActivity();
        while (dial != null && !Intent.ACTION_DIAL.equals(dial.getAction())) dial = shadowOf(a).getNextStartedActivity();
        assertEquals("tel:+15550100", dial.getDataString());
    }

    @Test
    public void contactsTabOpensTheRightContactAfterARowIsRemoved() throws Exception {
        Store.User ann = TestSupport.signIn("Ann");
        // Each signIn switches the current user, so Ann is signed in again after her three
        // contacts are created and connected.
        Store.User[] others = {TestSupport.signIn("Bob"), TestSupport.signIn("Cy"), TestSupport.signIn("Dee")};
        for (Store.User o : others) ConnectionRoutes.connect(TestSupport.backend(), ann.id, o.id);
        TestSupport.signIn(ann);
        NavigationDrawerActivity a = start();
        tab(a, "Contact");
        RecyclerView list = ChatJobsTest.find(a, InstantContactsFragment.class).getView().findViewById(R.id.recycler_contact);
        // All three contacts must be in the adapter before one is removed.
        assertTrue(TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3));
        ((ContactsAdapter) list.getAdapter()).removeItem(0); // Bob's row goes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the removal's animation
        // After the removal, position 0 holds the next contact; the assert checks that it is Cy
        // before his row is tapped.
        View row = ChatJobsTest.row(list, 0);
        assertTrue(ChatJobsTest.text(row), ChatJobsTest.text(row).contains("Cy Test"));
        // The tap must open the profile of the contact now at position 0, not of Bob, who held
        // that position before the removal.
        TestSupport.tap(row.findViewById(R.id.ll_container));
        AtomicReference<ProfileFragment> opened = new AtomicReference<>();
        assertTrue(TestSupport.await(() -> {
            for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments())
                if (f instanceof ProfileFragment) opened.set((ProfileFragment) f);
            return opened.get() != null;
        }));
        // others[1] is Cy, so the opened profile's other_user_id must be his id.
        assertEquals(others[1].id, opened.get().getArguments().getString("other_user_id"));
    }

    @Test
    public void callScreenMutesMicAndCameraAndSwitchesSpeaker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Store.User bob = TestSupport.signIn("Bob");
        Store.User ann = TestSupport.signIn("Ann");
        ConnectionRoutes.connect(TestSupport.backend(), ann.id, bob.id);
        NavigationDrawerActivity a = start();
        // One socket serves both listeners, so call:initiated and call:sync arrive at the same
        // client as Bob.
        io.socket.client.Socket bobSocket = ChatJobsTest.socket(bob);
        List<JSONObject> bobGot = ChatJobsTest.listen(bobSocket, "call:initiated"), synced = ChatJobsTest.listen(bobSocket, "call:sync");
        VideoCallActivity screen = call(a, R.id.ll_audio_call).get();
        assertTrue(TestSupport.await(() -> bobGot.size() == 1));

        // Bob's phone joins the call's OpenTok session, publishes, and accepts
        JSONObject ot = bobGot.get(0).getJSONObject("openTok");
        AtomicReference<Stream> annStream = new AtomicReference<>();
        // The OpenTok api key, session id and token all come from the call:initiated payload that
        // Bob received.
        Session bobSession = new Session.Builder(app, ot.getString("apiKey"), ot.getString("sessionId")).build();
        bobSession.setSessionListener(new Session.SessionListener() {
            public void onConnected(Session s) { }
            public void onDisconnected(Session s) { }
            // Only a received stream is recorded: it is Ann's published stream, whose audio and
            // video flags are checked below.
            public void onStreamReceived(Session s, Stream stream) { annStream.set(stream); }
            public void onStreamDropped(Session s, Stream stream) { }
            public void onError(Session s, OpentokError e) { }
        });
        bobSession.connect(ot.getString("token"));
        // Bob publishes a stream, so Ann's screen has something to subscribe to.
        bobSession.publish(new Publisher.Builder(app).build());
        ChatJobsTest.put(bob, "instant/call/" + bobGot.get(0).getString("_id"), "{\"status\":\"ACCEPTED\"}");
        assertTrue(TestSupport.await(() -> annStream.get() != null && synced.size() == 1)); // Ann publishes and subscribes to Bob
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(TestSupport.await(() -> audio.getMode() == AudioManager.MODE_IN_CALL)); // the audio call's earpiece mode, set after 3 s
        // An audio call starts by publishing audio only.
        assertTrue(annStream.get().hasAudio() && !annStream.get().hasVideo());

        TestSupport.tap(screen.findViewById(R.id.iv_close_ui)); // slides the call's options in
        // The options panel has a width only once its slide-in is laid out; its buttons are tapped
        // only after that.
        assertTrue(TestSupport.await(() -> screen.findViewById(R.id.ll_options).getWidth() > 0));
        TestSupport.tap(screen.findViewById(R.id.image_view_mike));
        // The mike button stops Ann's published audio, and Bob's copy of her stream reports the
        // change.
        assertFalse(annStream.get().hasAudio());
        TestSupport.tap(screen.findViewById(R.id.image_view_camera));
        // On an audio call, the camera button turns video on.
        assertTrue(annStream.get().hasVideo());
        TestSupport.tap(screen.findViewById(R.id.image_view_speaker));
        // The speaker button toggles the platform speakerphone: the first tap turns it on and the
        // second turns it off.
        assertTrue(audio.isSpeakerphoneOn());
        TestSupport.tap(screen.findViewById(R.id.image_view_speaker));
        assertFalse(audio.isSpeakerphoneOn());
        // Bob's session is disconnected here because hangUp does not touch it.
        bobSession.disconnect();
    }

    @Test
    public void videoTabListsPastCalls() throws Exception {
        Store.User bob = TestSupport.signIn("Bob");
        Store.User ann = TestSupport.signIn("Ann");
        InitiateCallRequest request = new InitiateCallRequest();
        request.setCallType("AUDIO");
        request.setTargetUserId(bob.id);
        request.setGroupId(ChatJobsTest.chatWith(bob));
        // The call is placed as Ann through the service before any screen is opened.
        InitiateCallResponse got = ChatJobsTest.call(cb -> ChatService.getInstance(RuntimeEnvironment.getApplication()).initiateCall(request, cb));
        // Bob accepts and then Ann ends the call, so it shows in Ann's history as a finished call.
        ChatJobsTest.put(bob, "instant/call/" + got.getCallDetail().getCallId(), "{\"status\":\"ACCEPTED\"}");
        ChatJobsTest.put(ann, "instant/call/" + got.getCallDetail().getCallId(), "{\"status\":\"END\"}");

        // openInstant is used instead of start, because this test waits on no socket event.
        NavigationDrawerActivity a = ChatJobsTest.openInstant();
        tab(a, "Video");
        RecyclerView list = ChatJobsTest.find(a, ChatHistoryFragment2.class).getView().findViewById(R.id.list_view_video_history);
        assertTrue(TestSupport.await(() -> list.getAdapter().getItemCount() == 1));
        String row = ChatJobsTest.text(ChatJobsTest.row(list, 0));
        // The row names the callee and, since Ann placed the call, shows it as an outgoing audio
        // call.
        assertTrue(row, row.contains("Bob Test") && row.contains("Outgoing Audio call"));
    }

    @Test
    public void deletedCallStaysOutOfTheVideoTabsSearch() throws Exception {
        Store.User bob = TestSupport.signIn("Bob");
        Store.User cy = TestSupport.signIn("Cy");
        Store.User ann = TestSupport.signIn("Ann");
        // Two finished audio calls are made, one with each callee, by the same accept-then-end
        // steps as in videoTabListsPastCalls.
        for (Store.User callee : new Store.User[]{bob, cy}) {
            InitiateCallRequest request = new InitiateCallRequest();
            request.setCallType("AUDIO");
            request.setTargetUserId(callee.id);
            request.setGroupId(ChatJobsTest.chatWith(callee));
            InitiateCallResponse got = ChatJobsTest.call(cb -> ChatService.getInstance(RuntimeEnvironment.getApplication()).initiateCall(request, cb));
            ChatJobsTest.put(callee, "instant/call/" + got.getCallDetail().getCallId(), "{\"status\":\"ACCEPTED\"}");
            ChatJobsTest.put(ann, "instant/call/" + got.getCallDetail().getCallId(), "{\"status\":\"END\"}");
        }

        NavigationDrawerActivity a = ChatJobsTest.openInstant();
        tab(a, "Video");
        RecyclerView list = ChatJobsTest.find(a, ChatHistoryFragment2.class).getView().findViewById(R.id.list_view_video_history);
        assertTrue(TestSupport.await(() -> list.getAdapter().getItemCount() == 2));
        // The order of the rows is not fixed, so the row with Bob's name is chosen: index 0 if
        // that row contains Bob Test, otherwise 1.
        View row = ChatJobsTest.row(list, ChatJobsTest.text(ChatJobsTest.row(list, 0)).contains("Bob Test") ? 0 : 1);
        ((SwipeLayout) row.findViewById(R.id.swipe_layout)).open(); // the user's swipe
        TestSupport.tap(row.findViewById(R.id.iv_delete)); // deletes the call with Bob
        // The delete asks for confirmation, which the positive button of the latest dialog gives.
        TestSupport.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(TestSupport.await(() -> list.getAdapter().getItemCount() == 1));

        View instant = ChatJobsTest.find(a, InstantFragment.class).getView();
        // The search opened from Instant's header filters the list of the Video tab.
        TestSupport.tap(instant.findViewById(R.id.iv_search));
        EditText search = instant.findViewById(R.id.edt_search);
        search.setText("Zed"); // no one
        // A query that matches no row empties the list, which shows the filter works on this tab.
        assertTrue(TestSupport.await(() -> list.getAdapter().getItemCount() == 0));
        search.setText("Test"); // both callees' last name
        // The list is first awaited to be non-empty and then must hold exactly one row, so the
        // deleted call coming back or a duplicate of Cy's call fails the test.
        assertTrue(TestSupport.await(() -> list.getAdapter().getItemCount() > 0));
        assertEquals(1, list.getAdapter().getItemCount()); // only the call with Cy, once
        String left = ChatJobsTest.text(ChatJobsTest.row(list, 0));
        assertTrue(left, left.contains("Cy Test"));
    }

    @Test
    public void floatingViewShowsDuringCallAfterBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Store.User bob = TestSupport.signIn("Bob");
        Store.User ann = TestSupport.signIn("Ann");
        ConnectionRoutes.connect(TestSupport.backend(), ann.id, bob.id);
        NavigationDrawerActivity a = start();
        List<JSONObject> bobGot = ChatJobsTest.listen(bob, "call:initiated");
        ShadowSettings.setCanDrawOverlays(true); // the user allowed the app to draw over others
        ActivityController<? extends VideoCallActivity> call = call(a, R.id.ll_audio_call);
        assertTrue(TestSupport.await(() -> bobGot.size() == 1));
        // The back arrow leaves the call; pausing the controller runs the lifecycle step that
        // Robolectric does not run on its own.
        TestSupport.tap(call.get().findViewById(R.id.iv_back));
        call.pause();
        // The start of FloatingViewService that the app requested is read from the application's
        // records and run by hand.
        ServiceController<FloatingViewService> service = Robolectric.buildService(FloatingViewService.class, startedService(FloatingViewService.class)).create();
        TextView back = null;
        // The floating view is found by its return-call label among the windows added through the
        // service's window manager.
        for (View v : ((ShadowWindowManagerImpl) shadowOf((WindowManager) service.get().getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (v.findViewById(R.id.tv_return_call) != null) back = v.findViewById(R.id.tv_return_call);
        assertEquals(app.getString(R.string.label_return_call), back.getText().toString());
        TextView tap = back;
        // As with the phone options elsewhere, the tap waits until the label has a tag.
        assertTrue(TestSupport.await(() -> tap.getTag() != null));
        TestSupport.tap(tap); // back to the call
        // Going back to the call starts ResumePrepareActivity with the call type audio.
        Intent resume = shadowOf(app).getNextStartedActivity();
        assertEquals(ResumePrepareActivity.class.getName(), resume.getComponent().getClassName());
        assertEquals("audio", resume.getStringExtra("type"));
        service.destroy();
    }

    /** the last start of the given service that the app asked for (Robolectric does not start services itself) */
    static Intent startedService(Class<?> service) {
        // Reads every recorded service start and keeps the last one whose class name matches;
        // intents without a component are skipped, and null is returned if none match.
        Intent started = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName())) started = i;
        return started;
    }

    @Test
    public void poorConnectionIsNotified() {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.signIn("Ann");
        ChatJobsTest.openInstant();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null); // the phone loses its network
        // Opening Instant made the app request PoorInternetConnectionService; that recorded start
        // is built and created here.
        ServiceController<PoorInternetConnectionService> service = Robolectric.buildService(PoorInternetConnectionService.class, startedService(PoorInternetConnectionService.class)).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // its first check
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // With no active network, the service's popup is showing and reads No Connection.
        assertTrue(popup.isShowing());
        assertEquals("No Connection", ((TextView) popup.getContentView().findViewById(R.id.statusText)).getText().toString());
        service.destroy();
    }

    @Test
    public void contactsTabListsConnectionsAndPlacesVideoCall() throws Exception {
        Store.User bob = TestSupport.signIn("Bob");
        Store.User ann = TestSupport.signIn("Ann");
        ConnectionRoutes.connect(TestSupport.backend(), ann.id, bob.id);
        NavigationDrawerActivity a = start();
        List<JSONObject> bobGot = ChatJobsTest.listen(bob, "call:initiated");
        // The video option is chosen, so call() builds VideoCallActivity, and Bob must receive the
        // type VIDEO.
        VideoCallActivity screen = call(a, R.id.ll_video_call).get();
        assertTrue(TestSupport.await(() -> bobGot.size() == 1));
        assertEquals("VIDEO", bobGot.get(0).getString("type"));
        // the caller's own picture does not push the callee's name off the screen
        assertTrue(TestSupport.await(() -> screen.findViewById(R.id.publisherView).isShown()));
        View name = screen.findViewById(R.id.text_view_name);
        // isShown holds even for a view squeezed to zero height, so the height is checked as well.
        assertTrue(name.isShown() && name.getHeight() > 0 && TestSupport.texts(name).contains("Bob Test"));
    }
}
