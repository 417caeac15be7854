/*
 * Runs one audio or video call screen, outgoing or incoming, on top of the OpenTok Session,
 * Publisher and Subscriber classes. onCreate reads the call type and call detail from the intent
 * and asks for camera, then microphone, permission. initViews then either creates a chat group and
 * initiates a call (outgoing) or rings and waits for accept or reject (incoming). Server replies,
 * "update_call" broadcasts and session callbacks all move the shared callDetail status and the
 * callEnded flag, and acceptance leads to connectSession, publishing and subscribing. finish and
 * onDestroy post the call result on EventBus and release the session, ring player and timers.
 */
package com.drarovan.android.activities.instant;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.drarovan.android.GlobalApplication;
import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.config.AppState;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.model.apirequest.instant.InitiateCallRequest;
import com.drarovan.android.model.apiresponse.explore.ReplyCallResponse;
import com.drarovan.android.model.apiresponse.instant.CallDetail;
import com.drarovan.android.model.apiresponse.instant.ChatMember;
import com.drarovan.android.model.apiresponse.instant.ChatMessageThread;
import com.drarovan.android.model.apiresponse.instant.CreateChatResponse;
import com.drarovan.android.model.apiresponse.instant.InitiateCallResponse;
import com.drarovan.android.model.apiresponse.profile.Experience;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.recyclerview.LoadCallback;
import com.drarovan.android.service.FloatingViewService;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.LogUtils;
import com.drarovan.android.utilities.PermissionManager;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.drarovan.android.utilities.WidthAnimation;
import com.drarovan.android.views.ClickToggleListener;
import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.google.gson.Gson;

/**
 * A single onClick dispatches on view id for every control button registered in initViews; the
 * broadcast receivers and the OpenTok listeners are inner fields and classes that call back into
 * the same private methods.
 */
public class VideoCallActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Marks the call as already over, so endCallIfNeeded and rejectOrDrop act at most once;
     * showConnecting sets it back to false when a call is accepted, so a later end is still
     * handled.
     */
    private boolean callEnded = false;
    /**
     * Starts true to match onCreate turning the speakerphone on; initViews sets it false for audio
     * calls, and the speaker button flips it.
     */
    private boolean speakerEnabled = true;
    /**
     * Set in finish when the intent carries is_push as true.
     */
    private boolean pushCallPending = false;
    private MaterialRippleLayout acceptButton;
    private ImageView cameraButton;
    private ImageView micButton;
    private ImageView switchButton;
    private ImageView backButton;
    private ImageView profileImage;
    private TextView nameText;
    private TextView titleText;
    private TextView initialsText;
    /**
     * Current call record, whose status string (INITIATED, ACCEPTED, END and so on) drives most
     * branches; updateCallDetail replaces it with server replies but keeps the earlier member
     * list.
     */
    private CallDetail callDetail;
    /**
     * Group returned when an outgoing call creates its chat; when set, bindCallPartner reads the
     * partner from its members instead of from callDetail.
     */
    private ChatMessageThread chatThread;
    /**
     * One-shot 30-second timer created by scheduleTimeout; cancelTimeout stops it once the call is
     * answered, rejected or dropped.
     */
    private Timer timeoutTimer;
    private AudioManager audioManager;
    /**
     * Set when the local user taps accept or reject; after that, ExitCallReceiver no longer closes
     * the screen.
     */
    private boolean userAnswered;
    private TextView timeText;
    /**
     * Uptime in milliseconds at which startTimer ran; timerTick measures elapsed time from it.
     */
    private long startTime = 0;
    private Handler timerHandler = new Handler();
    private long elapsedMs = 0;
    /**
     * Offset added to elapsedMs to get totalElapsedMs; it starts at 0.
     */
    private long baseElapsedMs = 0;
    private long totalElapsedMs = 0;
    /**
     * Local half of the timer handshake, set when this side's SYNC reply succeeds.
     */
    private boolean localSynced = false;
    /**
     * Remote half of the timer handshake, set when a "SYNC" broadcast arrives.
     */
    private boolean remoteSynced;
    /**
     * Set by handleBack once overlay permission exists, so that onPause starts
     * FloatingViewService; onPause clears it after starting the service.
     */
    private boolean overlayRequested;
    // Runs the unanswered-call timeout on the main thread
    private Handler timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Code 1 is the only message sent here, by scheduleTimeout's task when finishOnTimeout
            // is false.
            if (message.what == 1) {
                onTimeout();
            }
            return false;
        }
    });
    /**
     * Reposts itself every second until removeCallbacks runs in endCallIfNeeded, rejectOrDrop or
     * onDestroy. Example: startTime 10,000 and uptime 75,500 give elapsedMs 65,500; with a base of
     * 0 that is 65 seconds, shown as 1:05.
     */
    private Runnable timerTick = new Runnable() {
        public void run() {
            elapsedMs = SystemClock.uptimeMillis() - startTime;
            totalElapsedMs = baseElapsedMs + elapsedMs;
            int secs = (int) (totalElapsedMs / 1000);
            int minutes = secs / 60;
            secs = secs % 60;
            // Only VIDEO calls write the duration into timeText; other types keep whatever label
            // showConnecting set.
            if (callDetail.getCallType().equals("VIDEO"))
                timeText.setText("" + minutes + ":"
                        + String.format("%02d", secs));
            timerHandler.postDelayed(this, 1000);
            // Posts the current timeText text under request code 95 on every tick, including for
            // non-video calls, where the text is not a duration.
            EventBus.getDefault().post(new MessageEvent(95, timeText.getText().toString()));
        }

    };
    /**
     * Result of creating the chat group for an outgoing call; a usable response stores the group
     * and goes on to createChatThread, which asks the server to initiate the call.
     */
    private ApiCallback<CreateChatResponse> createChatCallback = new ApiCallback<CreateChatResponse>() {
        @Override
        public void onSuccess(CreateChatResponse result) {
            // handleError returning true is taken to mean the response carries data; otherwise
            // only the progress dialog is hidden.
            if (result != null && ErrorHandler.getInstance().handleError(VideoCallActivity.this, result)) {
                chatThread = result.getData().getGroup();
                createChatThread();
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(CreateChatResponse result) {
            // The toast appears only when handleNetworkError returns true; either way the failure
            // is posted and the screen closes.
            if (result != null && ErrorHandler.getInstance().handleNetworkError(VideoCallActivity.this, result)) {
                callEnded = true;
                finish();
                ToastHelper.getInstance().showToast(VideoCallActivity.this, result.getErrorMsg());
            }
            postCallEvent("fail");
            ProgressDialogManager.getInstance().hideProgress();
            finish();
        }
    };
    private UpdateCallReceiver updateCallReceiver;
    /**
     * Handles the server's answer to initiating an outgoing call: it starts the ringback and the
     * unanswered timeout, adopts the returned call detail, and switches from the accept button to
     * the control row.
     */
    private ApiCallback<InitiateCallResponse> initiateCallCallback = new ApiCallback<InitiateCallResponse>() {
        @Override
        public void onSuccess(InitiateCallResponse result) {
            if (result != null) {
                if (ErrorHandler.getInstance().handleError(VideoCallActivity.this, result)) {
                    // Passing false routes the timeout through timeoutHandler to onTimeout, which
                    // drops the call only if it is still INITIATED.
                    scheduleTimeout(false);
                    startRingtone();
                    ProgressDialogManager.getInstance().hideProgress();
                    updateCallDetail(result.getCallDetail());
                    bindCallPartner();
                    findViewById(R.id.ll_control).setVisibility(View.VISIBLE);
                    acceptButton.setVisibility(View.GONE);
                    // The 44 dp and 30 dp padding matches showConnecting and the end of
                    // slideControlPanelOut, so the control row looks the same on every path.
                    findViewById(R.id.control_panel).setPadding(AppUtils.dpToPixels(VideoCallActivity.this, 44), 0, AppUtils.dpToPixels(VideoCallActivity.this, 30), 0);
                } else {
                    // A response the error handler rejects posts "fail" and closes; a null result
                    // leaves the screen unchanged.
                    postCallEvent("fail");
                    finish();
                }
            }
        }

        @Override
        public void onFailure(InitiateCallResponse result) {
            if (result != null && ErrorHandler.getInstance().handleNetworkError(VideoCallActivity.this, result)) {
                callEnded = true;
                finish();
                ToastHelper.getInstance().showToast(VideoCallActivity.this, result.getErrorMsg());
            }
            postCallEvent("fail");
            finish();
        }
    };
    /**
     * Created once by connectSession after the call is accepted; null until then, which
     * disconnectSession checks.
     */
    private Session session;
    private Session.SessionListener sessionListener = new Session.SessionListener() {
        @Override
        public void onConnected(Session session) {
            LogUtils.logDebug(VideoCallActivity.class.getSimpleName(), "SessionListener: onConnected");
            micButton.setImageResource(R.drawable.ic_mic_not_highlight);
            cameraButton.setImageResource(R.drawable.ic_cam_not_highlight);
            if (publisher == null) {
                publisher = new Publisher.Builder(VideoCallActivity.this).name("publisher").build();
                if (callDetail.getCallType().equals("AUDIO")) {
                    publisher.setPublishVideo(false);
                    setAudioModeDelayed();
                } else if (callDetail.getCallType().equals("incoming_video_call")) {
                    publisher.setAudioFallbackEnabled(false);
                    publisher.setPublisherVideoType(PublisherKit.PublisherKitVideoType.PublisherKitVideoTypeScreen);
                    showPublisher();
                }
            }
            // The listener is attached on every path, including publishers built elsewhere, before
            // publishing into the connected session.
            publisher.setPublisherListener(publisherListener);
            VideoCallActivity.this.session.publish(publisher);
        }

        @Override
        public void onDisconnected(Session session) {
            LogUtils.logDebug(VideoCallActivity.class.getSimpleName(), "SessionListener: onDisconnected");
            // Any session disconnect, whether remote or from disconnectSession, closes the screen.
            finish();
        }

        @Override
        public void onStreamReceived(Session session, Stream stream) {
            LogUtils.logDebug(VideoCallActivity.class.getSimpleName(), "SessionListener: onStreamReceived");
            // Only the first remote stream is subscribed; later streams are ignored while a
            // subscriber exists.
            if (subscriber == null) {
                subscribeToStream(stream);
                // The audio mode is applied again once the remote stream arrives, each time after
                // the 3-second delay in setAudioModeDelayed.
                if (callDetail.getCallType().equals("AUDIO"))
                    setAudioModeDelayed();
            }
        }

        @Override
        public void onStreamDropped(Session session, Stream stream) {
            LogUtils.logDebug(VideoCallActivity.class.getSimpleName(), "SessionListener: onStreamDropped");
            // Destroys the subscriber and runs endCallIfNeeded; for an ACCEPTED call that stops
            // the duration tick and marks the call ended without sending a reply.
            if (subscriber != null) {
                subscriber.destroy();
                subscriber = null;
                endCallIfNeeded();
            }
        }

        @Override
        public void onError(Session session, OpentokError opentokError) {
            // Logs the numeric code, enum name and message, then posts "fail" and closes the
            // screen.
            LogUtils.logDebug(VideoCallActivity.class.getSimpleName(), "SessionListener: onError " + opentokError.getErrorCode().getErrorCode() + " " + opentokError.getErrorCode().name() + " " + opentokError.getMessage());
            postCallEvent("fail");
            finish();
        }
    };
    /**
     * Holds the local camera preview shown by showPublisher.
     */
    private LinearLayout publisherContainer;
    /**
     * Holds the remote video, sized to the full display in showSubscriberVideo.
     */
    private LinearLayout subscriberContainer;
    /**
     * Caller info panel; showPublisher hides it once video is on screen.
     */
    private RelativeLayout infoPanel;
    /**
     * Panel whose width slideControlPanelIn and slideControlPanelOut animate; it is assigned at
     * the end of initViews.
     */
    private LinearLayout optionsPanel;
    private Publisher publisher;
    /**
     * Only logs stream creation and destruction; a publisher error closes the screen without
     * posting a call event.
     */
    private PublisherKit.PublisherListener publisherListener = new PublisherKit.PublisherListener() {
        @Override
        public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
            LogUtils.logDebug(VideoCallActivity.class.getSimpleName(), "PublisherListener: onStreamCreated");
        }

        @Override
        public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
            LogUtils.logDebug(VideoCallActivity.class.getSimpleName(), "PublisherListener: onStreamDestroyed");
        }

        @Override
        public void onError(PublisherKit publisherKit, OpentokError opentokError) {
            LogUtils.logDebug(VideoCallActivity.class.getSimpleName(), "PublisherListener: onError " + opentokError.getErrorCode().getErrorCode() + " " + opentokError.getErrorCode().name() + " " + opentokError.getMessage());
            finish();
        }
    };
    private Subscriber subscriber;
    /**
     * Shows or hides the remote video as the subscriber's video state changes.
     */
    private SubscriberKit.VideoListener videoListener = new SubscriberKit.VideoListener() {
        @Override
        public void onVideoDataReceived(SubscriberKit subscriberKit) {
            LogUtils.logDebug(VideoCallActivity.class.getSimpleName(), "VideoListener: onVideoDataReceived");
            // This can fire more than once; showSubscriberVideo clears the container first, so the
            // remote view is not added twice.
            if (callDetail.getCallType().equals("VIDEO"))
                showSubscriberVideo(subscriber);
        }

        @Override
        public void onVideoDisableWarning(SubscriberKit subscriberKit) {
            LogUtils.logDebug(VideoCallActivity.class.getSimpleName(), "VideoListener: onVideoDisableWarning");
        }

        @Override
        public void onVideoDisableWarningLifted(SubscriberKit subscriberKit) {
            LogUtils.logDebug(VideoCallActivity.class.getSimpleName(), "VideoListener: onVideoDisableWarningLifted");
        }

        @Override
        public void onVideoDisabled(SubscriberKit subscriberKit, String reason) {
            LogUtils.logDebug(VideoCallActivity.class.getSimpleName(), "VideoListener: onVideoDisabled");
            // Hides the remote video area while the other side's video is disabled; onVideoEnabled
            // shows it again.
            subscriberContainer.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onVideoEnabled(SubscriberKit subscriberKit, String reason) {
            LogUtils.logDebug(VideoCallActivity.class.getSimpleName(), "VideoListener: onVideoEnabled");
            subscriberContainer.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Looping ringtone or ringback created by startRingtone and released by stopRingtone.
     */
    private MediaPlayer ringPlayer;
    /**
     * Handles the server's answer to accept, reject, drop or end replies sent by replyCall.
     */
    private ApiCallback<ReplyCallResponse> replyCallCallback = new ApiCallback<ReplyCallResponse>() {
        @Override
        public void onSuccess(ReplyCallResponse result) {
            if (result != null) {
                if (ErrorHandler.getInstance().handleError(VideoCallActivity.this, result)) {
                    updateCallDetail(result.getCallDetail());
                    // A returned ACCEPTED status connects the media session, shows the connecting
                    // UI and stops the unanswered timeout; any other status just marks the call
                    // ended.
                    if (callDetail.getStatus().equals("ACCEPTED")) {
                        connectSession();
                        showConnecting();
                        cancelTimeout();
                    } else {
                        callEnded = true;
                    }
                } else {
                    // A response rejected by the error handler posts "fail" but leaves closing to
                    // other paths.
                    postCallEvent("fail");
                }
            }
        }

        @Override
        public void onFailure(ReplyCallResponse result) {
            // The error toast appears only when handleNetworkError returns true; "fail" is posted
            // in every failure case.
            if (result != null && ErrorHandler.getInstance().handleNetworkError(VideoCallActivity.this, result)) {
                ToastHelper.getInstance().showToast(VideoCallActivity.this, result.getErrorMsg());
            }
            postCallEvent("fail");
        }
    };
    /**
     * Intent extra other_user_id for outgoing calls; it is the sole member passed to createChat
     * and the target user of the call request.
     */
    private String otherUserId;
    /**
     * Intent extra call_type: out_going_audio_call, out_going_video_call and incoming_audio_call
     * are matched by name, and any other value takes the incoming-video paths.
     */
    private String callType;
    /**
     * Used only for push launches: if the server reports a status other than INITIATED, the call
     * is no longer ringing, so "fail" is posted and the screen closes.
     */
    private ApiCallback<InitiateCallResponse> initiateCheckCallback = new ApiCallback<InitiateCallResponse>() {
        @Override
        public void onSuccess(InitiateCallResponse result) {
            if (result != null) {
                if (!result.getCallDetail().getStatus().equalsIgnoreCase("INITIATED")) {
                    postCallEvent("fail");
                    finish();
                }
            }
        }

        @Override
        public void onFailure(InitiateCallResponse result) {
            // A non-null failure response also closes the screen; a null one is ignored.
            if (result != null) {
                postCallEvent("fail");
                finish();
            }
        }
    };
    private SyncReceiver syncReceiver;
    // The call timer starts only once both this side and the other side are synced
    private ApiCallback<ReplyCallResponse> syncCallback = new ApiCallback<ReplyCallResponse>() {
        // If SyncReceiver has already set remoteSynced, the timer starts here; otherwise
        // SyncReceiver starts it when the broadcast arrives.
        @Override
        public void onSuccess(ReplyCallResponse result) {
            localSynced = true;
            if (localSynced && remoteSynced) {
                startTimer();
            }
        }

        // A failed sync reply leaves localSynced false, so neither this callback nor SyncReceiver
        // reaches startTimer.
        @Override
        public void onFailure(ReplyCallResponse result) {

        }
    };
    private ExitCallReceiver exitCallReceiver;
    /**
     * Toggle button that expands or collapses the options panel.
     */
    private ImageView closeUiButton;

    /**
     * Exceptions from Timer.cancel are swallowed, and the reference is kept, so calling this
     * repeatedly is harmless.
     */
    private void cancelTimeout() {
        if (timeoutTimer != null) {
            try {
                timeoutTimer.cancel();

            } catch (Exception ex) {
            }
        }
    }

    /**
     * Unsubscribes before destroying the subscriber and unpublishes before destroying the
     * publisher, then disconnects. The endpoint fields are nulled, so a second call (for example
     * an END broadcast followed by onDestroy) skips them, while the session reference itself is
     * kept.
     */
    private void disconnectSession() {
        if (session == null) {
            return;
        }

        if (subscriber != null) {
            session.unsubscribe(subscriber);
            subscriber.destroy();
            subscriber = null;
        }

        if (publisher != null) {
            session.unpublish(publisher);
            publisher.destroy();
            publisher = null;
        }

        session.disconnect();
    }

    /**
     * Registers three receivers for "update_call", "exit_call" and "SYNC". This runs from onStart
     * and is undone in onStop, so broadcasts sent while the screen is stopped are not received.
     */
    private void registerReceivers() {
        updateCallReceiver = new UpdateCallReceiver();
        IntentFilter filter = new IntentFilter("update_call");
        registerAppReceiver(updateCallReceiver, filter);

        exitCallReceiver = new ExitCallReceiver();
        IntentFilter exitCallFilter = new IntentFilter("exit_call");
        registerAppReceiver(exitCallReceiver, exitCallFilter);


        syncReceiver = new SyncReceiver();
        registerAppReceiver(syncReceiver, new IntentFilter("SYNC"));
    }

    /**
     * On API 33 and above the receiver is registered as not exported; on older versions senders
     * must hold AppUtils.APP_BROADCAST_PERMISSION. A null scheduler makes onReceive run on the
     * main thread.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, AppUtils.APP_BROADCAST_PERMISSION, null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceivers();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceivers();
    }

    /**
     * Each onStart creates fresh receiver instances, so the ones from the previous start must be
     * unregistered here first.
     */
    private void unregisterReceivers() {
        if (updateCallReceiver != null) {
            unregisterReceiver(updateCallReceiver);
        }
        if (exitCallReceiver != null) {
            unregisterReceiver(exitCallReceiver);
        }
        if (syncReceiver != null)
            unregisterReceiver(syncReceiver);

    }

    private void initiateCall(InitiateCallRequest request) {
        // The response arrives in initiateCallCallback.
        ChatService.getInstance(this).initiateCall(request, initiateCallCallback);
    }

    /**
     * Server replies may lack members, so a non-empty existing member list is copied onto the new
     * detail; otherwise bindCallPartner could not find the other participant. The argument must be
     * non-null whenever a list is copied.
     */
    private void updateCallDetail(CallDetail callDetail) {
        if (this.callDetail != null && this.callDetail.getMembers() != null && this.callDetail.getMembers().size() != 0) {
            callDetail.setMembers(this.callDetail.getMembers());
        }
        this.callDetail = callDetail;
    }

    /**
     * Builds the subscriber with audio on; when it connects, the local half of the timer handshake
     * is sent as a SYNC reply to the server.
     */
    private void subscribeToStream(Stream stream) {
        subscriber = new Subscriber.Builder(VideoCallActivity.this, stream).build();
        subscriber.setVideoListener(videoListener);
        subscriber.setSubscribeToAudio(true);
        subscriber.setSubscriberListener(new SubscriberKit.SubscriberListener() {
            @Override
            public void onConnected(SubscriberKit subscriberKit) {
                sendSyncRequest("SYNC");
                LogUtils.logDebug(VideoCallActivity.class.getSimpleName(), "SubscriberListener: onConnected");
            }

            @Override
            public void onDisconnected(SubscriberKit subscriberKit) {
                LogUtils.logDebug(VideoCallActivity.class.getSimpleName(), "SubscriberListener: onDisconnected");
            }

            @Override
            public void onError(SubscriberKit subscriberKit, OpentokError opentokError) {
                LogUtils.logDebug(VideoCallActivity.class.getSimpleName(), "SubscriberListener: onError " + opentokError.getErrorCode().getErrorCode() + " " + opentokError.getErrorCode().name() + " " + opentokError.getMessage());
            }
        });
        session.subscribe(subscriber);
    }

    /**
     * Sizes the remote view to the full display in pixels, then re-adds the local preview through
     * showPublisher, and finally raises the control panel so the buttons stay above the video. The
     * field and the parameter are the same object for the one caller.
     */
    private void showSubscriberVideo(Subscriber subscriber) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        subscriberContainer.removeAllViews();
        subscriberContainer.addView(this.subscriber.getView(), params);
        showPublisher();
        subscriber.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
        ((RelativeLayout) findViewById(R.id.control_view_panel)).bringToFront();
    }

    private void replyCall(String action) {
        // Any action other than ACCEPTED (REJECTED, DROPPED or END) closes the screen immediately;
        // the reply is still sent, and its answer is handled by replyCallCallback.
        if (!action.equals("ACCEPTED")) {
            finish();
        }
        ChatService.getInstance(this).replyToCall(callDetail.getCallId(), action, replyCallCallback);
    }

    private void createChat(ArrayList<String> members) {
        // The loading dialog is hidden in createChatCallback on both success and failure.
        ProgressDialogManager.getInstance().showProgressWithResource(this, R.string.message_loading);
        ChatService.getInstance(this).createChatWithMembers(members, createChatCallback);
    }

    /**
     * Schedules one task 30,000 ms ahead. With true (push launches), the timer thread posts "fail"
     * and finishes whatever the status; with false, message 1 hands control to the main thread,
     * where onTimeout checks the status first.
     */
    private void scheduleTimeout(final boolean finishOnTimeout) {
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (finishOnTimeout) {
                    postCallEvent("fail");
                    finish();
                } else
                    timeoutHandler.sendEmptyMessage(1);
            }
        }, 30000);
    }

    private void checkCallStatus(String callId) {
        // The response arrives in initiateCheckCallback, which closes the screen if the call is no
        // longer INITIATED.
        ChatService.getInstance(this).getCall(callId, initiateCheckCallback);
    }

    /**
     * Posts request code 73 carrying the call detail as Gson JSON, or an empty string when there
     * is none, together with the status "success" or "fail".
     */
    private void postCallEvent(String status) {
        if (callDetail != null)
            EventBus.getDefault().post(new MessageEvent(73, new Gson().toJson(callDetail), status));
        else
            EventBus.getDefault().post(new MessageEvent(73, "", status));
    }

    private void sendSyncRequest(String action) {
        // Reuses the reply endpoint with the action "SYNC"; it requires callDetail to be set, as
        // it is once a stream is being subscribed.
        ChatService.getInstance(this).replyToCall(callDetail.getCallId(), action, syncCallback);
    }

    /**
     * Uses request code 57. The callback's onStart chains to the microphone request, onError ends
     * the call, and onFinish goes straight to initViews. The system result for code 57 arrives in
     * onRequestPermissionsResult, which also chains to the microphone request.
     */
    private void requestCameraPermission() {
        PermissionManager.getInstance().requestPermission(this, Manifest.permission.CAMERA, 57, "Camera", new LoadCallback() {
            @Override
            public void onStart() {
                requestMicPermission();
            }

            @Override
            public void onError(String message) {
                ToastHelper.getInstance().showToast(VideoCallActivity.this, R.string.permission_deny_call);
                callEnded = true;
                finish();
            }

            @Override
            public void onFinish() {
                initViews();
            }
        });
    }

    private void requestMicPermission() {
        // Uses request code 51; both onStart and onFinish lead to initViews, as does a granted
        // code 51 in onRequestPermissionsResult.
        PermissionManager.getInstance().requestPermission(this, Manifest.permission.RECORD_AUDIO, 51, "Mic", new LoadCallback() {
            @Override
            public void onStart() {
                initViews();
            }

            @Override
            public void onError(String message) {
                ToastHelper.getInstance().showToast(VideoCallActivity.this, R.string.permission_deny_call);
                callEnded = true;
                finish();
            }

            @Override
            public void onFinish() {
                initViews();
            }
        });
    }

    /**
     * Binds every view and must run before any UI or call logic that uses those fields; it is only
     * reached after the permission chain. optionsPanel is assigned last because only the slide
     * animations use it.
     */
    private void initViews() {

        acceptButton = (MaterialRippleLayout) findViewById(R.id.image_view_accept);
        cameraButton = (ImageView) findViewById(R.id.image_view_camera);
        micButton = (ImageView) findViewById(R.id.image_view_mike);
        switchButton = (ImageView) findViewById(R.id.image_view_switch);
        backButton = (ImageView) findViewById(R.id.iv_back);

        publisherContainer = (LinearLayout) findViewById(R.id.publisherView);
        infoPanel = (RelativeLayout) findViewById(R.id.info_panel);

        subscriberContainer = (LinearLayout) findViewById(R.id.subscriberView);

        profileImage = (ImageView) findViewById(R.id.image_view_profile);
        nameText = (TextView) findViewById(R.id.text_view_name);
        titleText = (TextView) findViewById(R.id.text_view_title);
        initialsText = (TextView) findViewById(R.id.tv_name_initials);
        timeText = (TextView) findViewById(R.id.text_view_time_video);

        findViewById(R.id.iv_accept).setOnClickListener(this);
        findViewById(R.id.iv_reject).setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        micButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        closeUiButton = (ImageView) findViewById(R.id.iv_close_ui);

        closeUiButton.setOnClickListener(new ClickToggleListener() {
            @Override
            protected void onToggled(boolean isToggled) {
                // Toggled on, the timer is hidden and the options panel expands; toggled off, it
                // collapses, and slideControlPanelOut restores the timer once the animation ends.
                if (isToggled) {
                    closeUiButton.setImageResource(R.drawable.ic_left_white_back);
                    timeText.setVisibility(View.INVISIBLE);
                    slideControlPanelIn();
                } else {
                    closeUiButton.setImageResource(R.drawable.ic_left_white);
                    slideControlPanelOut();
                }

            }
        });
        // Audio calls start on the earpiece rather than the speaker that onCreate enabled.
        if (callType.equals("out_going_audio_call") || callType.equals("incoming_audio_call")) {
            speakerEnabled = false;
            audioManager.setSpeakerphoneOn(false);
            setupCallType();
        } else if (callType.equals("out_going_video_call")) {
            // An outgoing video call builds its publisher before the call exists, so the local
            // preview appears while it is still ringing.
            publisher = new Publisher.Builder(this).name("publisher").build();
            setupCallType();
            publisher.setAudioFallbackEnabled(false);
            publisher.setPublisherVideoType(PublisherKit.PublisherKitVideoType.PublisherKitVideoTypeScreen);
            showPublisher();

        } else {
            setupCallType();
        }
        optionsPanel = (LinearLayout) findViewById(R.id.ll_options);
    }

    private void slideControlPanelIn() {
        findViewById(R.id.control_panel).setPadding(AppUtils.dpToPixels(this, 0), 0, AppUtils.dpToPixels(this, 30), 0);
        // Target width is the display width minus 175 dp; if 175 dp converts to 525 px, a 1080 px
        // wide screen gives 555 px, animated from 0 over 500 ms.
        int width = getResources().getDisplayMetrics().widthPixels - AppUtils.dpToPixels(this, 175);
        WidthAnimation anim = new WidthAnimation(optionsPanel, 0, width);
        anim.setDuration(500);
        optionsPanel.startAnimation(anim);
    }

    /**
     * Reverses slideControlPanelIn with the same width formula, and restores the row padding and
     * timer only when the animation ends, so they do not jump during the collapse.
     */
    private void slideControlPanelOut() {
        int width = getResources().getDisplayMetrics().widthPixels - AppUtils.dpToPixels(this, 175);
        WidthAnimation anim = new WidthAnimation(optionsPanel, width, 0);
        anim.setDuration(500);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.control_panel).setPadding(AppUtils.dpToPixels(VideoCallActivity.this, 44), 0, AppUtils.dpToPixels(VideoCallActivity.this, 30), 0);

                timeText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        optionsPanel.startAnimation(anim);
    }

    private void setupCallType() {
        // Outgoing calls begin by creating a chat with the other user; the call itself is
        // initiated in createChatThread after that succeeds.
        if (callType.equals("out_going_video_call") || callType.equals("out_going_audio_call")) {
            otherUserId = getIntent().getStringExtra("other_user_id");
            ArrayList<String> members = new ArrayList<>();
            members.add(otherUserId);
            createChat(members);
        } else {
            // Incoming calls ring, hide the control row, show only the accept button, and take the
            // caller from the intent's call_detail.
            startRingtone();
            findViewById(R.id.ll_control).setVisibility(View.INVISIBLE);
            acceptButton.setVisibility(View.VISIBLE);
            callDetail = getIntent().getParcelableExtra("call_detail");
            // Only incoming_audio_call gets the audio title; every other incoming type shows the
            // video title.
            titleText.setText(callType.equals("incoming_audio_call") ? "Incoming Audio Call.." : "Incoming Video Call..");
            bindCallPartner();
        }
    }

    private void startRingtone() {
        // MediaPlayer.create returns null when the resource cannot be prepared, in which case
        // nothing rings. Volume 1.0 is the maximum for both channels.
        ringPlayer = MediaPlayer.create(this, R.raw.phone_ring);
        if (ringPlayer != null) {
            ringPlayer.setLooping(true);
            ringPlayer.start();
            ringPlayer.setVolume(1.0f, 1.0f);
        }
    }

    /**
     * Picks the partner from a two-member list: if the first member is the current user, the
     * second is used, otherwise the first. For example, [me, B] and [B, me] both give B. The chat
     * thread's members are used when present, otherwise callDetail's.
     */
    private void bindCallPartner() {
        String userId = AppPreferences.getInstance(this).getUserProfile().getUserId();
        ChatMember chatMember;
        if (chatThread != null) {
            if (chatThread.getMembers().get(0).getUserId().equals(userId))
                chatMember = chatThread.getMembers().get(1);
            else
                chatMember = chatThread.getMembers().get(0);
        } else if (callDetail.getMembers().get(0).getUserId().equals(userId))
            chatMember = callDetail.getMembers().get(1);
        else
            chatMember = callDetail.getMembers().get(0);

        nameText.setText(chatMember.getName().getUserFullName());
        String initials = AppUtils.getInitials(chatMember.getName());
        initialsText.setText(initials);
        ImageLoader.getInstance().loadResource(this, R.drawable.bg_blue_profile_pic, profileImage);
        // A non-empty image URL hides the initials and loads the photo with the default profile
        // image as placeholder and error image; otherwise the initials are shown over the blue
        // background.
        if (chatMember.getMainImageUrl().getUrl() != null && !chatMember.getMainImageUrl().getUrl().equals("")) {
            initialsText.setVisibility(View.GONE);
            ImageLoader.getInstance().loadUrlWithInsert(this, chatMember.getMainImageUrl().getUrl(), R.drawable.img_default_profile, R.drawable.img_default_profile, profileImage, ImageOptions.getInstance(this).getLargeUrl());
        } else {
            initialsText.setVisibility(View.VISIBLE);
            initialsText.setText(initials);
            ImageLoader.getInstance().loadResource(this, R.drawable.bg_blue_profile_pic, profileImage);
        }

        ArrayList<Experience> experienceList;
        // The member's experience list is used when present, otherwise the intent extra
        // "experience"; if both are empty the method returns early.
        if (chatMember.getExperience() != null && chatMember.getExperience().size() > 0) {
            experienceList = chatMember.getExperience();
        } else {
            experienceList = getIntent().getParcelableArrayListExtra("experience");
            if (experienceList == null || experienceList.size() <= 0) {
                return;
            }
        }
        experienceList.get(0).getPosition();
    }

    /**
     * After 3 seconds on a new timer thread, switches to in-call mode with the speaker off,
     * routing audio to the earpiece; it is used for audio calls once connected or streaming.
     */
    private void setAudioModeDelayed() {

        Timer audioModeTimer = new Timer();
        audioModeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setSpeakerphoneOn(false);
            }
        }, 3000);
    }

    private void onTimeout() {
        // Only a call still INITIATED is dropped or rejected, so an accepted call survives its
        // timeout.
        if (callDetail.getStatus().equals("INITIATED")) {
            rejectOrDrop();
        }
    }

    private void startTimer() {
        // A zero delay makes the first tick run right away, showing 0:00 for video calls.
        startTime = SystemClock.uptimeMillis();
        timerHandler.postDelayed(timerTick, 0);
    }


    private void createChatThread() {
        InitiateCallRequest request = new InitiateCallRequest();
        // The intent's call_type decides the requested type: out_going_audio_call becomes AUDIO
        // and anything else becomes VIDEO.
        request.setCallType(getIntent().getStringExtra("call_type").equals("out_going_audio_call") ? "AUDIO" : "VIDEO");
        request.setGroupId(chatThread.getId());
        request.setTargetUserId(otherUserId);
        initiateCall(request);
    }

    private void connectSession() {
        // Builds the session only once, from the API key, session id and token in callDetail's
        // OpenTok detail; the listener is set before connecting so onConnected is delivered to it.
        if (session == null) {
            session = new Session.Builder(VideoCallActivity.this, callDetail.getOpenTokDetail().getApiKey(), callDetail.getOpenTokDetail().getSessionId()).build();
            session.setSessionListener(sessionListener);
            session.connect(callDetail.getOpenTokDetail().getToken());
        }
    }

    private void showPublisher() {
        // Requires a non-null publisher. Any earlier preview view is removed before the current
        // one is added, and the info panel is hidden to make room for video.
        if (publisherContainer.getChildCount() > 0)
            publisherContainer.removeAllViews();
        publisherContainer.setVisibility(View.VISIBLE);
        publisherContainer.setBackgroundResource(R.drawable.publisher_window);
        infoPanel.setVisibility(View.GONE);
        publisher.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = AppUtils.dpToPixels(this, 2);
        params.rightMargin = AppUtils.dpToPixels(this, 2);
        params.leftMargin = AppUtils.dpToPixels(this, 2);
        params.topMargin = AppUtils.dpToPixels(this, 2);
        if (publisherContainer != null) {
            View view = publisher.getView();
            publisherContainer.addView(view);
        }
    }

    // Brings the app's screens back to front; the call continues in a floating view once paused
    private void handleBack() {
        // Without overlay permission on Android M and above, the user is sent to the permission
        // screen and the call stays in front. Otherwise every activity class name in
        // GlobalApplication.entries is reordered to the front, or NavigationDrawerActivity is
        // opened when that list is empty; leaving triggers onPause.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                requestOverlayPermission();
            } else {
                overlayRequested = true;

                if (GlobalApplication.entries != null && !GlobalApplication.entries.isEmpty()) {
                    for (String activity : GlobalApplication.entries) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(getPackageName(), activity));
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    }
                } else {
                    startActivity(new Intent(VideoCallActivity.this, NavigationDrawerActivity.class));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestOverlayPermission() {
        // Opens the system overlay-permission settings for this package with request code 2084;
        // once the permission is granted, the next back press takes the else branch of handleBack.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, 2084);
    }

    private void stopRingtone() {
        // Acts only while the player is playing; it then stops, resets and releases the player and
        // drops the reference.
        if (ringPlayer != null && ringPlayer.isPlaying()) {
            try {
                ringPlayer.stop();
                ringPlayer.reset();
                ringPlayer.release();
                ringPlayer = null;
            } catch (Exception e) {
                LogUtils.logDebug("VideoCallActivity", e.toString());
            }
        }
    }

    private void showConnecting() {
        // Clearing callEnded lets the accepted call be ended later by endCallIfNeeded or
        // rejectOrDrop.
        callEnded = false;
        acceptButton.setVisibility(View.GONE);
        findViewById(R.id.ll_control).setVisibility(View.VISIBLE);
        findViewById(R.id.control_panel).setPadding(AppUtils.dpToPixels(VideoCallActivity.this, 44), 0, AppUtils.dpToPixels(VideoCallActivity.this, 30), 0);
        // Video calls show the connecting label until timerTick overwrites it; other call types
        // show label_end1.
        if (callDetail.getCallType().equals("VIDEO"))
            timeText.setText(R.string.label_connecting);
        else {
            timeText.setText(R.string.label_end1);
        }
    }

    /**
     * Runs at most once per call, guarded by callEnded. A still-INITIATED call is answered DROPPED
     * by the caller's side or REJECTED by the callee's side. An ACCEPTED call only stops the
     * duration tick and sends no reply. This is the path for a dropped stream and for onDestroy.
     */
    private void endCallIfNeeded() {
        if (callDetail != null && !callEnded) {
            stopRingtone();
            callEnded = true;
            ProgressDialogManager.getInstance().showProgressWithResource(this, R.string.message_loading);
            String callType = getIntent().getStringExtra("call_type");
            if (callDetail.getStatus().equals("INITIATED")) {
                // Outgoing types drop, anything else rejects; for example, a push-launched
                // incoming call that is torn down while still INITIATED sends REJECTED.
                String action = (callType.equals("out_going_audio_call") || callType.equals("out_going_video_call")) ? "DROPPED" : "REJECTED";
                replyCall(action);
                cancelTimeout();
            } else if (callDetail.getStatus().equals("ACCEPTED")) {
                try {
                    timerHandler.removeCallbacks(timerTick);
                } catch (Exception ex) {

                }
            }
        }
    }

    /**
     * Same once-only rule and INITIATED branch as endCallIfNeeded, but an ACCEPTED call also sends
     * END, which closes the screen through replyCall. It is used by the reject button and the
     * timeout.
     */
    private void rejectOrDrop() {
        if (callDetail != null && !callEnded) {
            callEnded = true;
            String callType = getIntent().getStringExtra("call_type");
            if (callDetail.getStatus().equals("INITIATED")) {
                String action = (callType.equals("out_going_audio_call") || callType.equals("out_going_video_call")) ? "DROPPED" : "REJECTED";
                replyCall(action);
                cancelTimeout();
            } else if (callDetail.getStatus().equals("ACCEPTED")) {
                try {
                    timerHandler.removeCallbacks(timerTick);
                } catch (Exception ex) {

                }
                replyCall("END");
            }
        }
    }

    @Override
    public void finish() {
        AppState.isInCall = false;
        // A call that reached ACCEPTED or END is reported as "success" on every finish.
        if (callDetail != null && (callDetail.getStatus().equals("ACCEPTED") || callDetail.getStatus().equals("END")))
            postCallEvent("success");
        if (getIntent().hasExtra("is_push") && getIntent().getBooleanExtra("is_push", false)) {
            if (!pushCallPending)
                pushCallPending = true;
        }
        super.finish();
        // No enter animation is used; the call screen leaves with the slide-left-out animation.
        overridePendingTransition(0, R.anim.slide_left_out);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_view_camera:
                if (publisher != null) {
                    // A highlighted camera icon means video is off; tapping toggles video
                    // publishing. With no publisher, the click is ignored.
                    if (publisher.getPublishVideo()) {
                        publisher.setPublishVideo(false);
                        cameraButton.setImageResource(R.drawable.ic_cam_highlight);
                    } else {
                        publisher.setPublishVideo(true);
                        cameraButton.setImageResource(R.drawable.ic_cam_not_highlight);
                    }
                } else
                    return;
                break;
            case R.id.image_view_mike:
                if (publisher != null) {
                    // A highlighted mic icon means audio is muted.
                    if (publisher.getPublishAudio()) {
                        publisher.setPublishAudio(false);
                        micButton.setImageResource(R.drawable.ic_mic_highlight);
                    } else {
                        publisher.setPublishAudio(true);
                        micButton.setImageResource(R.drawable.ic_mic_not_highlight);
                    }
                } else
                    return;
                break;
            case R.id.image_view_speaker:
                if (subscriber != null) {
                    // For VIDEO calls, "speaker" toggles receiving the remote audio. For audio
                    // calls it switches between the earpiece (in-call mode, speaker off) and the
                    // loudspeaker (normal mode, speaker on).
                    if (callDetail.getCallType().equals("VIDEO")) {
                        if (subscriber.getSubscribeToAudio()) {
                            speakerEnabled = false;

                            subscriber.setSubscribeToAudio(false);
                        } else {
                            speakerEnabled = true;
                            subscriber.setSubscribeToAudio(true);
                        }

                    } else {
                        if (speakerEnabled) {
                            speakerEnabled = false;

                            audioManager.setMode(AudioManager.MODE_IN_CALL);
                            audioManager.setSpeakerphoneOn(false);
                        } else {
                            speakerEnabled = true;

                            audioManager.setMode(AudioManager.MODE_NORMAL);
                            audioManager.setSpeakerphoneOn(true);
                        }
                    }
                } else
                    return;
                break;
            case R.id.image_view_switch:
                if (publisher != null) {
                    try {
                        // Exceptions from switching cameras are only printed, so the call keeps
                        // running.
                        publisher.cycleCamera();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else
                    return;
                break;
            case R.id.iv_accept:
                // Accept works only while INITIATED, and the button is disabled at once so a
                // second tap cannot send another reply.
                if (callDetail.getStatus().equals("INITIATED")) {
                    findViewById(R.id.iv_accept).setEnabled(false);
                    // For video, the local preview is shown before replying, building a publisher
                    // if none exists; the session connects later in replyCallCallback.
                    if (callDetail.getCallType().equalsIgnoreCase("VIDEO")) {
                        if(publisher==null){
                            publisher = new Publisher.Builder(this).name("publisher").build();
                            publisher.setAudioFallbackEnabled(false);
                            publisher.setPublisherVideoType(PublisherKit.PublisherKitVideoType.PublisherKitVideoTypeScreen);
                        }
                        showPublisher();
                    }
                    userAnswered = true;
                    replyCall("ACCEPTED");
                    stopRingtone();
                }
                break;
            case R.id.iv_reject:
                // Disables reject against repeat taps and sets userAnswered so an exit_call
                // broadcast no longer closes the screen; rejectOrDrop then sends REJECTED or
                // DROPPED, or END for an accepted call.
                findViewById(R.id.iv_reject).setEnabled(false);
                userAnswered = true;
                stopRingtone();
                rejectOrDrop();
                break;
            case R.id.iv_back:
                handleBack();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call);
        AppState.isInCall = true;
        // Lets the call screen appear over the lock screen, wake the display and keep it on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // The device wallpaper becomes the background; any failure to read it is ignored.
        try {
            Drawable wallpaperDrawable = WallpaperManager.getInstance(this).getDrawable();
            findViewById(R.id.layout_background).setBackground(wallpaperDrawable);
        } catch (Exception ex) {

        }
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Calls start in normal mode with the speaker on; initViews moves audio calls to the
        // earpiece.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);

        callType = getIntent().getStringExtra("call_type");

        callDetail = (CallDetail) getIntent().getParcelableExtra("call_detail");
        // Push launches need call_detail in the intent: the status is checked against the server,
        // and a 30-second timeout closes the screen unconditionally.
        if (getIntent().hasExtra("is_push")) {
            scheduleTimeout(true);
            checkCallStatus(callDetail.getCallId());
        }
        // Everything else, including initViews, waits for the camera then microphone permission
        // chain.
        requestCameraPermission();
    }

    @Override
    protected void onDestroy() {
        AppState.isInCall = false;
        // The session is torn down first; AppState.isInCall is also cleared here in case finish
        // was not the path out.
        disconnectSession();

        EventBus.getDefault().unregister(this);

        // A call that never reached ACCEPTED gets its drop or reject reply here, unless callEnded
        // already records it as over.
        if (callDetail != null)
            if (!callDetail.getStatus().equals("ACCEPTED"))
                endCallIfNeeded();
        // Broadcasts com.drarovan.call.finish on every destroy, then stops the duration tick and
        // the ringtone.
        sendBroadcast(new Intent("com.drarovan.call.finish"));
        if (timerHandler != null) {
            if (timerTick != null) {
                timerHandler.removeCallbacks(timerTick);
            }

        }
        stopRingtone();
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(MessageEvent messageEvent) {

        // Only request code 53 with the message "disconnected" is handled: it shows a network
        // error, posts "fail" and closes. Other codes are ignored.
        switch (messageEvent.getRequestCode()) {
            case 53:
                if (messageEvent.getMessage().equalsIgnoreCase("disconnected")) {
                    ToastHelper.getInstance().showToast(VideoCallActivity.this, R.string.error_in_network);
                    postCallEvent("fail");
                    finish();
                }

                break;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Starts FloatingViewService only after handleBack set overlayRequested and the overlay
        // permission exists, which is always the case before Android M; the flag is cleared so it
        // starts once per request.
        if (overlayRequested) {
            Intent intent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    intent = new Intent(this, FloatingViewService.class);
                    startService(intent);
                    overlayRequested = false;
                }
            } else {
                intent = new Intent(this, FloatingViewService.class);
                startService(intent);
                overlayRequested = false;
            }

        }
        // 500 ms after pausing, posts request code 96 with "audio" when this instance is an
        // AudioCallActivity and "video" otherwise.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new MessageEvent(96, VideoCallActivity.this instanceof AudioCallActivity ? "audio" : "video"));
            }
        }, 500);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Code 57 (camera) chains to the microphone request and code 51 (microphone) goes to
        // initViews; an empty or denied result shows a toast, marks the call ended and closes.
        switch (requestCode) {
            case 57:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestMicPermission();
                } else {
                    ToastHelper.getInstance().showToast(VideoCallActivity.this, R.string.permission_deny_call);
                    callEnded = true;
                    finish();
                }
                break;

            case 51:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initViews();
                } else {
                    ToastHelper.getInstance().showToast(VideoCallActivity.this, R.string.permission_deny_call);
                    callEnded = true;
                    finish();
                }
                break;
        }
    }

    /**
     * Acts only on broadcasts whose call_detail has the same call id as the current call. DROPPED,
     * END and REJECTED stop the ringtone, mark the call ended and close the screen; ACCEPTED
     * connects the session and updates the UI.
     */
    private class UpdateCallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            CallDetail callDetail = intent.getParcelableExtra("call_detail");
            if (callDetail != null && VideoCallActivity.this.callDetail != null && callDetail.getCallId().equals(VideoCallActivity.this.callDetail.getCallId())) {
                switch (callDetail.getStatus()) {
                    case "DROPPED":
                        stopRingtone();
                        callEnded = true;
                        postCallEvent("fail");
                        finish();
                        break;
                    case "END":
                        stopRingtone();
                        callEnded = true;
                        // On END the session is disconnected before finishing, so the local media
                        // stops right away.
                        disconnectSession();
                        finish();
                        break;
                    case "REJECTED":
                        stopRingtone();
                        callEnded = true;
                        // Only the rejected branch cancels the timeout; the screen is closing
                        // anyway.
                        cancelTimeout();
                        postCallEvent("fail");
                        finish();
                        break;
                    case "ACCEPTED":
                        // Adopts the accepted detail and connects the session, then rebinds the
                        // partner, because the refreshed detail may now carry different members.
                        updateCallDetail(callDetail);
                        connectSession();
                        showConnecting();
                        cancelTimeout();
                        bindCallPartner();
                        stopRingtone();
                        break;

                }
            }

        }
    }

    private class ExitCallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The exit request is honoured only before the user tapped accept or reject; callEnded
            // then keeps onDestroy's endCallIfNeeded from sending a reply.
            if (!userAnswered) {
                callEnded = true;
                finish();
            }
        }
    }

    private class SyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Remote half of the handshake; the timer starts here if the local SYNC reply has
            // already succeeded.
            remoteSynced = true;
            if (localSynced && remoteSynced) {
                startTimer();
            }
        }
    }

}
