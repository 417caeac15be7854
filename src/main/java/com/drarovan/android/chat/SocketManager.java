/*
 * Connects the app to a Socket.IO server and turns server events into app-side actions. connect
 * builds an OkHttp-backed socket, registers one listener per event name and then starts
 * connecting. Chat messages, new groups and added members are parsed with Gson and passed to the
 * shared ChatThreadManager. Status, typing, receipt, reaction, edit, delete and call events become
 * broadcasts limited to this app's package, badge counters go to BadgeCountManager and an EventBus
 * post, and an incoming call starts a call activity. The singleton owns one socket at a time, and
 * disconnect clears both, so a later getInstance and connect start from scratch.
 */
package com.drarovan.android.chat;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.drarovan.android.activities.instant.AudioCallActivity;
import com.drarovan.android.activities.instant.VideoCallActivity;
import com.drarovan.android.d.BadgeCountManager;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.config.AppState;
import com.drarovan.android.model.apiresponse.instant.CallDetail;
import com.drarovan.android.model.apiresponse.instant.ChatGroupFromSocket;
import com.drarovan.android.model.apiresponse.instant.ChatMessage;
import com.drarovan.android.model.apiresponse.instant.ChatMessageThread;
import com.drarovan.android.model.apiresponse.instant.Reaction;
import com.drarovan.android.model.apiresponse.instant.ReadReceipt;
import com.drarovan.android.model.apiresponse.notification.NotificationBadgeCountSocketResponse;
import com.drarovan.android.model.apiresponse.notification.NotificationSocketResponse;
import com.drarovan.android.model.chat_typing_event.ChatTypingEventBean;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.network2.SslConfig;
import com.drarovan.android.utilities.AppForegroundChecker;
import com.drarovan.android.utilities.LogUtils;
import com.drarovan.android.utilities.NotificationHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SocketManager {

    /**
     * Created lazily by getInstance and set back to null by disconnect.
     */
    private static SocketManager instance;

    /**
     * Stays null until connect builds it, and becomes null again after disconnect. While it is
     * non-null, connect reuses it instead of building a new one.
     */
    private Socket socket;
    /**
     * Always the application context, because getInstance unwraps whatever context it is given. It
     * is used for broadcasts, preferences and starting call activities outside any activity.
     */
    private Context context;
    private ChatThreadManager chatRepository;

    private SocketManager(Context context) {
        this.context = context;
        chatRepository = ChatThreadManager.getInstance(context);
    }

    /**
     * The check is unsynchronized, and only the first caller's context is used. Later callers'
     * contexts are ignored until disconnect clears the instance.
     */
    public static SocketManager getInstance(Context context) {
        if (instance == null) {
            instance = new SocketManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Setting the package restricts delivery to receivers inside this app, so other apps cannot
     * receive these implicit broadcasts.
     */
    private void sendAppBroadcast(Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Chooses the other participant of a two-member call. If the current user is member 0, member
     * 1's experience list is attached, and the reverse if the user is member 1. Example: with the
     * user id "u1" and members [u1, u2 with two entries], the extra holds u2's two entries.
     * Nothing is attached when the other side's list is null or empty. The method expects at least
     * two members.
     */
    private void attachExperience(Intent intent, CallDetail mSocketCallDetail) {
        String userId = AppPreferences.getInstance(context).getUserProfile().getUserId();


        if (mSocketCallDetail.getMembers().get(0).getUserId().equals(userId) && mSocketCallDetail.getMembers().get(1).getExperience() != null && mSocketCallDetail.getMembers().get(1).getExperience().size() > 0) {
            intent.putExtra("experience", mSocketCallDetail.getMembers().get(1).getExperience());

        } else if (mSocketCallDetail.getMembers().get(1).getUserId().equals(userId) && mSocketCallDetail.getMembers().get(0).getExperience() != null && mSocketCallDetail.getMembers().get(0).getExperience().size() > 0) {
            intent.putExtra("experience", mSocketCallDetail.getMembers().get(0).getExperience());

        }
    }

    /**
     * The payload must be a JSON object with an "_id" field. If parsing fails, the stack trace is
     * printed and nothing is broadcast.
     */
    private void handleOfflineStatus(Object[] args) {
        try {
            String status = String.valueOf(args[0]);
            LogUtils.logError("Offline Status event", status);

            JSONObject jsonObject = new JSONObject(status);

            String userId = jsonObject.getString("_id");
            Intent intent = new Intent();
            intent.setAction("com.drarovan.intentfilter.status_update");
            intent.putExtra("user_id", userId);
            intent.putExtra("status", false);
            sendAppBroadcast(intent);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same action as handleOfflineStatus with status set to true, so a single receiver
     * can track both transitions.
     */
    private void handleOnlineStatus(Object[] args) {
        try {
            String status = String.valueOf(args[0]);
            LogUtils.logError("Online Status event", status);

            JSONObject jsonObject = new JSONObject(status);

            String userId = jsonObject.getString("_id");
            Intent intent = new Intent();
            intent.setAction("com.drarovan.intentfilter.status_update");
            intent.putExtra("user_id", userId);
            intent.putExtra("status", true);
            sendAppBroadcast(intent);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleGroupCreated(Object[] args) {
        try {
            ChatGroupFromSocket mChatGroup = new GsonBuilder().create().fromJson((String.valueOf(args[0])),
                    ChatGroupFromSocket.class);

            // The group's initial message, when present, is copied onto the thread before it
            // reaches onGroupCreated, so the new thread carries it.
            ChatMessageThread messageThread = mChatGroup.getChatMessageThread();
            if (mChatGroup.getMessage() != null)
                messageThread.setMessage(mChatGroup.getMessage());

            chatRepository.onGroupCreated(messageThread);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleNewMessage(Object[] args) {
        try {
            Gson gson = new GsonBuilder().create();
            String json = String.valueOf(args[0]);

            LogUtils.logError("msg from socket", json);


            ChatMessage mChatMessage = gson.fromJson(json, ChatMessage.class);
            // A message whose information block has a non-empty member list counts as opening a
            // new group thread. It is re-serialised into a separate broadcast. All other messages,
            // including those with null information or no members, go to onMessageReceived.
            boolean isNewGroupThread = (mChatMessage.getInformation() != null && mChatMessage.getInformation().getMembers() != null && !mChatMessage.getInformation().getMembers().isEmpty());

            if (isNewGroupThread) {
                Intent intent = new Intent();
                intent.setAction("messge_received");
                intent.putExtra("new_message_detail", new Gson().toJson(mChatMessage));
                sendAppBroadcast(intent);
            } else {
                chatRepository.onMessageReceived(mChatMessage);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps run in a fixed order: the badge counters are applied first, then the raw JSON is
     * posted on EventBus, and finally an in-app notification is shown if the app is in the
     * foreground. A parse failure at any step skips the steps after it.
     */
    private void handleNotificationBadge(Object[] args) {
        try {
            Gson gson = new GsonBuilder().create();
            String json = String.valueOf(args[0]);
            Log.d("notification response", json);
            NotificationSocketResponse notificationSocketResponse = gson.fromJson(json, NotificationSocketResponse.class);
            NotificationBadgeCountSocketResponse badgeCountSocketResponse = notificationSocketResponse.getCounters();

            BadgeCountManager.getInstance()
                    .updateBadgeCounts(badgeCountSocketResponse, context);

            MessageEvent messageEvent = new MessageEvent(59, json);
            EventBus.getDefault().post(messageEvent);

            // Notifications are shown from here only while the app is visible. In the background,
            // only the counters and the EventBus post are updated.
            if (context != null && AppForegroundChecker.getInstance().isAppInForeground(context)) {
                NotificationHelper.getInstance().handleSocketNotification(context, notificationSocketResponse);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses the same payload shape as a group creation, but the thread goes to onMemberAdded and no
     * message is copied into it.
     */
    private void handleMemberAdded(Object[] args) {
        try {
            Gson gson = new GsonBuilder().create();
            String json = String.valueOf(args[0]);
            System.out.println("json...." + json);

            ChatGroupFromSocket chatMemberAdded = gson.fromJson(json,
                    ChatGroupFromSocket.class);

            ChatMessageThread messageThread = chatMemberAdded.getChatMessageThread();

            chatRepository.onMemberAdded(messageThread);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both user:offline events and this path end in handleOfflineStatus, so the broadcast always
     * reports the user as offline.
     */
    private void handleStatusSocket(Object[] args) {
        LogUtils.logError("Status socket", "" + args.toString());
        handleOfflineStatus(args);
    }

    /**
     * Builds and registers the socket only on the first call, or on the first call after a
     * disconnect. A later call on an existing but unconnected socket only reconnects, and the new
     * userId is ignored because the query was fixed when the socket was built. The return value is
     * null if building the socket threw.
     */
    public Socket connect(String userId) {

        if (socket == null) {
            try {
                // The hostname verifier from SslConfig applies to both the websocket and the
                // polling transports, because the same client is used for each.
                OkHttpClient okHttpClient =
                        new OkHttpClient.Builder()
                                .hostnameVerifier(SslConfig.getInstance().createHostnameVerifier())
                                .build();

                // The client is set as the process-wide default and also passed in the options
                // below, so either lookup finds the same client.
                IO.setDefaultOkHttpWebSocketFactory(okHttpClient);
                IO.setDefaultOkHttpCallFactory(okHttpClient);

                IO.Options options = new IO.Options();
                // forceNew gives this socket its own Manager instead of sharing one with other
                // sockets to the same host.
                options.forceNew = true;
                // The connection is identified to the server by the user id in the query string.
                options.query = "connectionId=" + userId;
                options.path = "/socket.io-client/";
                options.webSocketFactory = okHttpClient;
                options.callFactory = okHttpClient;
                // The order matters: the websocket transport is tried first, and polling is the
                // fallback.
                options.transports = new String[]{"websocket", "polling"};


                // A system property can override the server address, and the built-in address is
                // used otherwise.
                socket = IO.socket(System.getProperty("drarovan.server", "https://www.chatserver.example"), options);
                // All listeners are attached before connect is called, so no event that arrives
                // right after connecting is missed.
                socket.on("chat:message", messageListener);
                socket.on("NOTIFICATION", notificationListener);
                socket.on("group:created", groupCreatedListener);
                socket.on("user:online", userOnlineListener);
                socket.on("user:offline", userOfflineListener);
                socket.on("call:initiated", initiateCallListener);
                socket.on("call:rejected", rejectCallListener);
                socket.on("call:accepted", acceptCallListener);
                socket.on("call:dropped", droppedCallListener);
                socket.on("call:end", endCallListener);
                socket.on("member:added", memberAddedListener);
                socket.on("chat:message:reaction", reactionListener);
                socket.on("call:action", exitCallListener);
                socket.on("chat:receiveTyping", typingListener);
                socket.on("chat:message:edit", editMessageListener);
                socket.on("chat:message:delete", deleteMessageListener);
                socket.on("chat:update:receipt", receiptListener);
                socket.on("call:sync", syncListener);

                if (!socket.connected()) {
                    // After a drop, the socket tries to reconnect at most four times before giving
                    // up.
                    socket.io().reconnection(true);
                    socket.io().reconnectionAttempts(4);
                    socket = socket.connect();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!socket.connected()) {
            socket.io().reconnection(true);
            socket.io().reconnectionAttempts(4);
            socket = socket.connect();
        }

        return socket;
    }


    public boolean isConnected() {
        return socket != null && socket.connected();
    }

    /**
     * Any existing socket is closed and cleared, connected or not, and the singleton is dropped.
     * The next getInstance therefore builds a fresh manager with its own null socket.
     */
    public void disconnect() {
        if (socket != null) {
            socket.disconnect();
            socket.off();
            socket = null;
        }

        instance = null;
    }

    private Emitter.Listener reactionListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Gson gson = new Gson();
            String json = String.valueOf(args[0]);
            LogUtils.logError("chat reaction", "" + json);
            Reaction reaction = gson.fromJson(json,
                    Reaction.class);
            String id = reaction.getMessage_id();
            String itemData = reaction.getNotificationId();

            // The react, edit and delete events share this action and are told apart by the "type"
            // extra. For a reaction, "detail" holds the notification id rather than message text.
            Intent intent = new Intent("message_broadcast_action");
            intent.putExtra("type", "react");
            intent.putExtra("id", id);
            intent.putExtra("detail", itemData);
            sendAppBroadcast(intent);

        }
    };

    private Emitter.Listener editMessageListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Gson gson = new Gson();
            String json = String.valueOf(args[0]);

            LogUtils.logError("edit message", "" + json);

            ChatMessage chatMessage = gson.fromJson(json,
                    ChatMessage.class);

            // If the payload is JSON null, Gson returns null, and this return skips the broadcast.
            if (chatMessage == null) {
                return;
            }


            Intent intent = new Intent("message_broadcast_action");
            intent.putExtra("type", "edit");
            intent.putExtra("id", chatMessage.getId());
            intent.putExtra("detail", chatMessage.getMessage());
            sendAppBroadcast(intent);

        }
    };


    private Emitter.Listener deleteMessageListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String messageId = String.valueOf(args[0]);

            LogUtils.logError("delete message", "" + messageId);

            if (messageId == null) {
                return;
            }


            // The payload is used as the raw message id string without any JSON parsing.
            Intent intent = new Intent("message_broadcast_action");
            intent.putExtra("type", "delete");
            intent.putExtra("id", messageId);
            sendAppBroadcast(intent);

        }
    };
    private Emitter.Listener messageListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LogUtils.logError("new chat", "" + args.toString());
            handleNewMessage(args);
        }
    };
    private Emitter.Listener exitCallListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            // The payload is only logged, and the broadcast carries no extras.
            LogUtils.logError("exit call", "" + args[0]);

            sendAppBroadcast(new Intent("exit_call"));
        }
    };
    private Emitter.Listener notificationListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LogUtils.logError("Notification Badge", "" + args.toString());
            handleNotificationBadge(args);
        }
    };
    /**
     * The dropped, ended, accepted and rejected events all go through sendCallUpdate. Receivers of
     * the update action must therefore tell them apart from the CallDetail contents.
     */
    private Emitter.Listener droppedCallListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            String callDetailJson = String.valueOf(args[0]);
            LogUtils.logError("dropped call", "" + callDetailJson);
            sendCallUpdate(callDetailJson);
        }
    };
    private Emitter.Listener endCallListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            String callDetailJson = String.valueOf(args[0]);
            LogUtils.logError("end call", "" + callDetailJson);
            sendCallUpdate(callDetailJson);
        }
    };
    private Emitter.Listener acceptCallListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            String callDetailJson = String.valueOf(args[0]);
            LogUtils.logError("accept call", "" + callDetailJson);
            sendCallUpdate(callDetailJson);
        }
    };
    private Emitter.Listener rejectCallListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            String callDetailJson = String.valueOf(args[0]);
            LogUtils.logError("reject call", "" + callDetailJson);
            sendCallUpdate(callDetailJson);
        }
    };

    /**
     * The whole parsed CallDetail is sent as an extra, so receivers get the object itself rather
     * than its JSON text.
     */
    private void sendCallUpdate(String callDetailJson) {
        CallDetail mSocketCallDetail = new GsonBuilder().create().fromJson((String.valueOf(callDetailJson)),
                CallDetail.class);


        Intent intent = new Intent("update_call");
        intent.putExtra("call_detail", mSocketCallDetail);
        sendAppBroadcast(intent);
    }


    private Emitter.Listener typingListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String mSocketCallDetail = String.valueOf(args[0]);
            // The parsed typing bean is attached directly as an extra, without re-serialising it.
            ChatTypingEventBean mChatTypingEventBean = new GsonBuilder().create().fromJson((String.valueOf(mSocketCallDetail)),
                    ChatTypingEventBean.class);

            Intent intent = new Intent();
            intent.setAction("com.drarovan.intentfilter.typing_recieve");
            intent.putExtra("typing_reciving_bean", mChatTypingEventBean);
            sendAppBroadcast(intent);
        }
    };

    /**
     * The outer payload holds the receipt under a "receipt" key. That value is parsed into
     * ReadReceipt and written back to JSON for the broadcast. Any failure, including a missing
     * key, is logged, and nothing is sent.
     */
    private Emitter.Listener receiptListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            LogUtils.logError("Update Receipt", String.valueOf(args[0]));

            JSONObject data = null;
            try {
                data = new JSONObject(String.valueOf(args[0]));
                ReadReceipt readReceipt = new GsonBuilder().create().fromJson((data.getString("receipt")),
                        ReadReceipt.class);

                Intent intent = new Intent();
                intent.setAction("com.drarovan.intentfilter.readreceipt");
                intent.putExtra("read_receipt_detail", new Gson().toJson(readReceipt));
                sendAppBroadcast(intent);

            } catch (Throwable tx) {
                Log.e("mUpdateReceiptListener", "Could not parse malformed JSON");
            }


        }
    };

    /**
     * The payload is ignored, and receivers get only the action.
     */
    private Emitter.Listener syncListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            sendAppBroadcast(new Intent("SYNC"));

        }
    };

    private Emitter.Listener initiateCallListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            // An incoming call is dropped, not queued, when the app is in the background or the
            // user is already in a call.
            if (context == null || !AppForegroundChecker.getInstance().isAppInForeground(context)) {
                return;
            }

            if (AppState.isInCall) {
                return;
            }

            String mSocketCallDetail = String.valueOf(args[0]);
            LogUtils.logError("initiate call", "" + mSocketCallDetail);

            CallDetail mSocketCallDetailInitiated = new GsonBuilder()
                    .create()
                    .fromJson((String.valueOf(mSocketCallDetail)),
                            CallDetail.class);

            Intent intent;
            // Only a callType of exactly "VIDEO" opens the video screen. Any other value, for
            // example "AUDIO", opens the audio screen.
            if (mSocketCallDetailInitiated.getCallType().equals("VIDEO")) {
                intent = new Intent(context, VideoCallActivity.class);
                intent.putExtra("call_type", "incoming_video_call");
            } else {
                intent = new Intent(context, AudioCallActivity.class);
                intent.putExtra("call_type", "incoming_audio_call");
            }

            attachExperience(intent, mSocketCallDetailInitiated);

            intent.putExtra("call_detail", mSocketCallDetailInitiated);
            // This flag is required because the activity is started from the application context
            // rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
        }
    };
    // Offline events go through the status handler, which marks the user offline.
    private Emitter.Listener userOfflineListener = (args) -> {
        handleStatusSocket(args);
    };
    private Emitter.Listener userOnlineListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            handleOnlineStatus(args);
        }
    };
    private Emitter.Listener memberAddedListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // The handler runs before the log line, so the event is processed even if logging is
            // slow.
            handleMemberAdded(args);
            LogUtils.logError("new Member added", "" + args.toString());
        }
    };

    private Emitter.Listener groupCreatedListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            handleGroupCreated(args);
            LogUtils.logError("new group", "" + args.toString());
        }
    };
}
