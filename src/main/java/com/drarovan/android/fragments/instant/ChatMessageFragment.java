/*
 * Shows one chat thread and sends into it: text (plain, quoted or edited), photos, the current
 * location and cloud files, while keeping the message list current from live broadcasts.
 * onCreateView picks the thread from the arguments. If the thread has no members yet, loadThread
 * fetches the group before loadMessages; otherwise loadMessages runs at once. Every message passes
 * through prepare before it enters ChatMessageAdapter, so its owner flag and row type are set. The
 * composer state (editingMessage/editingPosition or quotedMessage) is shared by startEditing,
 * showQuote, sendCurrentText and clearComposer, and at most one of edit or quote is active at a
 * time. The broadcast receiver is registered in onStart and unregistered in onStop, so live
 * updates only arrive while the fragment is started.
 */
package com.drarovan.android.fragments.instant;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.notes.CreateNoteActivity;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.api.service.NotesApi;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.chat.ChatThreadManager;
import com.drarovan.android.chat.SocketManager;
import com.drarovan.android.chat.adapter.ChatMessageAdapter;
import com.drarovan.android.chat.adapter.EmojiPagerAdapter;
import com.drarovan.android.cloud.adapter.CloudFileAdapter4;
import com.drarovan.android.downloader.Downloader;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.model.Media;
import com.drarovan.android.model.PushMetaData;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.cloud.CloudFile;
import com.drarovan.android.model.apiresponse.cloud.FileInFolder;
import com.drarovan.android.model.apiresponse.cloud.FolderDetail;
import com.drarovan.android.model.apiresponse.cloud.GetFileInFolderResponse;
import com.drarovan.android.model.apiresponse.instant.ChatDetailsBean;
import com.drarovan.android.model.apiresponse.instant.ChatGroupDetailResponse;
import com.drarovan.android.model.apiresponse.instant.ChatMember;
import com.drarovan.android.model.apiresponse.instant.ChatMessage;
import com.drarovan.android.model.apiresponse.instant.ChatMessageThread;
import com.drarovan.android.model.apiresponse.instant.GetChatAttachmentResponse;
import com.drarovan.android.model.apiresponse.instant.GetMessageOfGroup;
import com.drarovan.android.model.apiresponse.instant.LocationData;
import com.drarovan.android.model.apiresponse.instant.ReadReceipt;
import com.drarovan.android.model.apiresponse.instant.SendMessageResponse;
import com.drarovan.android.model.apiresponse.notes.CreateNotesResponse;
import com.drarovan.android.model.apiresponse.notes.GetNotebookResponse;
import com.drarovan.android.model.apiresponse.profile.UserProfile;
import com.drarovan.android.model.chat_typing_event.ChatTypingEventBean;
import com.drarovan.android.model.chat_typing_event.ChatUser;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.ToastHelper;
import com.drarovan.android.utilities.AppUtils;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import br.com.instachat.emojilibrary.model.Emoji;
import br.com.instachat.emojilibrary.model.EmojiSelectListener;
import io.socket.client.Socket;

/**
 * One chat thread: its messages, the field to write, edit or quote, the emoji panel and the photo,
 * location and cloud file attachments, and the live notices (new, edited, deleted and reacted
 * messages, typing, read receipts) that SocketManager broadcasts.
 * The thread comes as "selected_group_id" (a ChatMessageThread) or, from a push, as "metaData".
 */
public class ChatMessageFragment extends BaseLoadFragment {

    /**
     * Page size used for the message history, the attachment list and the files of a cloud folder.
     */
    private static final int PAGE_SIZE = 50;
    /**
     * Request code for the image picker, matched again in onActivityResult.
     */
    private static final int PICK_PHOTO = 64;

    private ChatMessageThread thread;
    /**
     * Starts as "" and is only filled from the thread in onCreateView; onGroupUpdated may replace
     * it when it is still empty.
     */
    private String groupId = "";
    private String userId;
    private ChatMessageAdapter adapter;
    private RecyclerView recyclerView;
    private RecyclerView cloudList;
    private ViewPager emojiPager;
    private EditText messageEdit;
    private TextView typingText;
    private View quoteLayout;
    private TextView quoteText;
    /**
     * Non-null while an existing message is being edited; editingPosition is then its adapter row,
     * and -1 means no edit is in progress.
     */
    private ChatMessage editingMessage;
    private int editingPosition = -1;
    /**
     * Set by showQuote; when non-null, the next send goes out as a quote reply to this message's
     * id.
     */
    private ChatMessage quotedMessage;
    /**
     * Replaced wholesale by the attachment request in loadMessages; it stays an empty list if that
     * request fails.
     */
    private List<ChatDetailsBean.Attachment> attachments = new ArrayList<>();
    /**
     * Time of the last typing notice. It starts at 0, so the first keystroke always passes the 2 s
     * throttle.
     */
    private long lastTypingSent;
    private final Handler handler = new Handler();
    /**
     * Hides the typing label; it is posted 3 s after each typing notice and reposted when another
     * notice arrives.
     */
    private final Runnable hideTyping = new Runnable() {
        @Override
        public void run() {
            typingText.setVisibility(View.GONE);
        }
    };
    /**
     * Every action registered in onStart is routed to onChatBroadcast on the main thread.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onChatBroadcast(intent);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_message, container, false);
        // userId is needed before any message is prepared, because prepare compares each sender
        // against it.
        userId = AppPreferences.getInstance(getActivity()).getUserProfile().getUserId();

        Bundle arguments = getArguments();
        // A full thread parcel wins over push metadata. Push metadata yields a thread with only an
        // id, and no arguments yields an empty id.
        if (arguments != null && arguments.getParcelable("selected_group_id") != null) {
            thread = arguments.getParcelable("selected_group_id");
        } else if (arguments != null && arguments.getParcelable("metaData") != null) {
            PushMetaData metaData = arguments.getParcelable("metaData");
            thread = new ChatMessageThread(metaData.getGroupId());
        } else {
            thread = new ChatMessageThread("");
        }
        groupId = thread.getId();
        // Later loops over members (title, typing, quotes) assume a non-null list, so null becomes
        // empty here.
        if (thread.getMembers() == null) {
            thread.setMembers(new ArrayList<ChatMember>());
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_messages);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with only the header row, until loadMessages replaces its contents.
        adapter = new ChatMessageAdapter(withHeader(new ArrayList<ChatMessage>()), this, thread);
        recyclerView.setAdapter(adapter);

        cloudList = (RecyclerView) view.findViewById(R.id.rv_cloud_files);
        // CloudFileAdapter4 lays its rows out on a staggered grid (photos in columns, folders and files full width)
        cloudList.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        typingText = (TextView) view.findViewById(R.id.tv_typing);
        quoteLayout = view.findViewById(R.id.layout_quote);
        quoteText = (TextView) view.findViewById(R.id.tv_quote);
        view.findViewById(R.id.iv_close_quote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearComposer();
            }
        });
        messageEdit = (EditText) view.findViewById(R.id.edt_message);
        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Deleting all text does not send a typing notice; only a non-empty field does.
                if (s.length() > 0) {
                    sendTyping();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        view.findViewById(R.id.iv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCurrentText();
            }
        });
        emojiPager = (ViewPager) view.findViewById(R.id.vp_emoji);
        EmojiPagerAdapter emojiAdapter = new EmojiPagerAdapter(getActivity());
        emojiAdapter.setEmojiListener(new EmojiSelectListener() {
            @Override
            public void onEmojiSelected(Emoji emoji) {
                // getSelectionStart returns -1 when the field has no selection, so it is clamped
                // to 0 and the emoji then goes at the start.
                messageEdit.getText().insert(Math.max(0, messageEdit.getSelectionStart()), emoji.getEmoji());
            }
        });
        emojiPager.setAdapter(emojiAdapter);
        view.findViewById(R.id.tv_chat_emoji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility is read before closeKeyboardPanel hides the pager. Read afterwards,
                // show would always be true and the button could never close the panel.
                boolean show = emojiPager.getVisibility() != View.VISIBLE;
                closeKeyboardPanel();
                emojiPager.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
        view.findViewById(R.id.tv_chat_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker runs in single mode; its result comes back to onActivityResult under
                // PICK_PHOTO.
                ImagePicker.create(ChatMessageFragment.this).single().start(PICK_PHOTO);
            }
        });
        view.findViewById(R.id.tv_chat_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLocation();
            }
        });
        view.findViewById(R.id.tv_chat_cloud).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCloud();
            }
        });

        // A thread with no members came from push metadata or from nothing, so its details are
        // fetched first. loadThread then calls loadMessages itself.
        if (thread.getMembers().isEmpty()) {
            loadThread();
        } else {
            loadMessages();
        }
        return view;
    }

    /**
     * Builds a fresh list with a synthetic first item of view type 23 and the given messages after
     * it. An empty input gives a list holding only that item.
     */
    private ArrayList<ChatMessage> withHeader(List<ChatMessage> messages) {
        // Row 0 of the adapter is always the name header.
        ArrayList<ChatMessage> list = new ArrayList<>();
        ChatMessage header = new ChatMessage();
        header.setViewType(23);
        list.add(header);
        list.addAll(messages);
        return list;
    }

    /**
     * Fetches the group's details. On success onGroupUpdated takes the members and title, and only
     * then does the history load. A failure stops here with a toast, and no messages load.
     */
    private void loadThread() {
        ChatService.getInstance(getActivity()).getChatGroup(groupId, new ApiCallback<ChatGroupDetailResponse>() {
            @Override
            public void onSuccess(ChatGroupDetailResponse response) {
                if (getActivity() != null && response != null && ErrorHandler.getInstance().handleError(getActivity(), response)
                        && response.getChatMessageThread() != null) {
                    onGroupUpdated(response.getChatMessageThread());
                    loadMessages();
                }
            }

            @Override
            public void onFailure(ChatGroupDetailResponse response) {
                if (getActivity() != null && response != null && ErrorHandler.getInstance().handleNetworkError(getActivity(), response)) {
                    ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
                }
            }
        });
    }

    private void loadMessages() {
        // Asks for the newest PAGE_SIZE messages sent before the current time. The attachment
        // request further down runs in parallel and does not wait for this one.
        ChatService.getInstance(getActivity()).getGroupMessages(groupId, PAGE_SIZE, System.currentTimeMillis(), new ApiCallback<GetMessageOfGroup>() {
            @Override
            public void onSuccess(GetMessageOfGroup response) {
                // Results that come back after the fragment has left its activity, errors that
                // ErrorHandler rejects, and empty payloads all leave the list unchanged.
                if (getActivity() == null || response == null || !ErrorHandler.getInstance().handleError(getActivity(), response)
                        || response.getData() == null || response.getData().getMessages() == null) {
                    return;
                }
                // Each message is prepared before the list is swapped in, so the adapter never
                // sees a message without its owner flag and row type.
                for (ChatMessage message : response.getData().getMessages()) {
                    prepare(message);
                }
                // setMessages replaces everything, header included, which is why the header is
                // added again here.
                adapter.setMessages(withHeader(response.getData().getMessages()));
                scrollToBottom();
                // The thread is marked read only after a successful load, never after a failure.
                markRead();
            }

            @Override
            public void onFailure(GetMessageOfGroup response) {
                if (getActivity() != null && response != null && ErrorHandler.getInstance().handleNetworkError(getActivity(), response)) {
                    ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
                }
            }
        });
        ChatService.getInstance(getActivity()).getChatAttachments(groupId, 0, PAGE_SIZE, new ApiCallback<GetChatAttachmentResponse>() {
            @Override
            public void onSuccess(GetChatAttachmentResponse response) {
                if (response != null && response.getData() != null) {
                    attachments = response.getData().getList();
                }
            }

            @Override
            public void onFailure(GetChatAttachmentResponse response) {
            }
        });
    }

    /** Marks whose message it is and picks the row type the adapter draws it with. */
    private void prepare(ChatMessage message) {
        // A message counts as mine when its sender id equals the logged-in user's id. For example,
        // fromId equal to userId gives mine = true.
        boolean mine = userId.equals(message.getFromId());
        message.setMine(mine);
        message.setViewType(resolveViewType(message, mine));
    }

    /**
     * The checks run in a fixed order and the first match wins. A deleted message gets 19 or 25
     * even if it also carries a call or media, and a call outranks information, location, link and
     * media.
     */
    private int resolveViewType(ChatMessage message, boolean mine) {
        if (message.isDeleted()) {
            return mine ? 19 : 25;
        }
        if (message.getCall() != null) {
            return mine ? 13 : 24;
        }
        if (message.getInformation() != null) {
            return 20;
        }
        if (message.getLocation() != null) {
            return 18;
        }
        // Only a non-null link counts; sourceData without a link falls through to the media
        // checks.
        if (message.getSourceData() != null && message.getSourceData().getLink() != null) {
            // YouTube links are drawn as video cards, other links as link cards.
            return message.getSourceData().getLink().contains("youtu") ? (mine ? 14 : 15) : (mine ? 16 : 17);
        }
        Media media = message.getMedia();
        // No media means a plain text row: 0 when mine, 1 otherwise.
        if (media == null) {
            return mine ? 0 : 1;
        }
        // Any media with a quote gets 21 whoever sent it, before the mime type is looked at.
        if (media.getQuote() != null) {
            return 21;
        }
        // A null mime type becomes "", which matches neither image test and ends at 4 or 5.
        String mimeType = media.getMimeType() == null ? "" : media.getMimeType();
        // The gif test must come before the general image test, since "image/gif" also starts with
        // "image".
        if (mimeType.startsWith("image/gif")) {
            return mine ? 2 : 3;
        }
        if (mimeType.startsWith("image")) {
            return mine ? 6 : 7;
        }
        return mine ? 4 : 5;
    }

    private void scrollToBottom() {
        // With the header always present the count is at least 1, so this only guards an empty
        // adapter.
        if (adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    private void markRead() {
        // The local thread state is marked read first; the server call then runs, and its result
        // is ignored either way.
        ChatThreadManager.getInstance(getActivity()).markThreadRead(groupId);
        ChatService.getInstance(getActivity()).markChatRead(groupId, new ApiCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
            }

            @Override
            public void onFailure(BaseResponse response) {
            }
        });
    }

    private void sendCurrentText() {
        // Text is trimmed, so a field of only spaces sends nothing and keeps any edit or quote in
        // place.
        final String text = messageEdit.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        // An edit rewrites the stored message's text and redraws the row at editingPosition, then
        // leaves without creating a new message.
        if (editingMessage != null) {
            editingMessage.setMessage(text);
            adapter.updateMessage(editingPosition, editingMessage);
            clearComposer();
            return;
        }
        // The random mapper key ties the row shown now to the server's reply, so the callback can
        // find and replace it.
        final String mapperKey = UUID.randomUUID().toString();
        ChatMessage local = new ChatMessage();
        local.setMapperKey(mapperKey);
        local.setFromId(userId);
        local.setMessage(text);
        local.setCreated(System.currentTimeMillis());
        local.setUpdatedAt(System.currentTimeMillis());
        // The local copy goes through prepare like any other message. With fromId set to userId it
        // is always drawn as mine.
        prepare(local);
        adapter.addMessage(local);
        scrollToBottom();

        ApiCallback<SendMessageResponse> callback = new ApiCallback<SendMessageResponse>() {
            @Override
            public void onSuccess(SendMessageResponse response) {
                if (getActivity() == null) {
                    return;
                }
                if (response != null && ErrorHandler.getInstance().handleError(getActivity(), response) && response.getMessage() != null) {
                    // On success the server's message replaces the local row, and the send is
                    // marked with false. A rejected reply or a failure marks it with true instead.
                    adapter.replaceSentMessage(mapperKey, response.getMessage());
                    adapter.markSendResult(mapperKey, false);
                } else {
                    adapter.markSendResult(mapperKey, true);
                }
            }

            @Override
            public void onFailure(SendMessageResponse response) {
                if (getActivity() != null) {
                    adapter.markSendResult(mapperKey, true);
                }
            }
        };
        // The quote or plain choice must happen before clearComposer, which sets quotedMessage to
        // null.
        if (quotedMessage != null) {
            ChatService.getInstance(getActivity()).sendQuoteMessage(mapperKey, groupId, quotedMessage.getId(), text, callback);
        } else {
            ChatService.getInstance(getActivity()).sendMessage(mapperKey, groupId, text, null, null, null, null, null, callback);
        }
        // The composer is cleared right away and does not wait for the reply; the outcome shows on
        // the row marked by the mapper key.
        clearComposer();
    }

    /**
     * Resets edit and quote state together, so after any send or cancel neither mode is left
     * active.
     */
    private void clearComposer() {
        editingMessage = null;
        editingPosition = -1;
        quotedMessage = null;
        quoteLayout.setVisibility(View.GONE);
        messageEdit.setText("");
    }

    /** Tells the other members through the socket that this user is typing, at most every 2 s. */
    private void sendTyping() {
        long now = System.currentTimeMillis();
        // lastTypingSent is updated before the socket check. A skipped send therefore still starts
        // a new 2 s window. Example: keystrokes at 0, 1500 and 2100 ms send notices at 0 and 2100
        // only.
        if (now - lastTypingSent < 2000) {
            return;
        }
        lastTypingSent = now;
        Socket socket = SocketManager.getInstance(getActivity()).connect(userId);
        if (socket == null || !socket.connected()) {
            return;
        }
        UserProfile profile = AppPreferences.getInstance(getActivity()).getUserProfile();
        ChatUser chatUser = new ChatUser();
        chatUser.set_id(userId);
        chatUser.setName(profile.getName());
        chatUser.setMainImageURL(profile.getMainImageUrl());
        // The notice goes only to the other members' ids; the sender's own id is left out.
        ArrayList<String> others = new ArrayList<>();
        for (ChatMember member : thread.getMembers()) {
            if (!userId.equals(member.getUserId())) {
                others.add(member.getUserId());
            }
        }
        ChatTypingEventBean bean = new ChatTypingEventBean();
        bean.setGroupId(groupId);
        bean.setConnectionIds(others);
        bean.setChatUser(chatUser);
        try {
            // The bean is turned into JSON with Gson and then into a JSONObject for the socket.
            // Any conversion error is printed and the notice is dropped.
            socket.emit("chat:sendTyping", new JSONObject(new Gson().toJson(bean)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onChatBroadcast(Intent intent) {
        // Broadcasts that arrive after the fragment has left its activity, or that carry no
        // action, are ignored.
        if (getActivity() == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case "messge_received": {
                ChatMessage message = new Gson().fromJson(intent.getStringExtra("new_message_detail"), ChatMessage.class);
                // Messages for other groups are skipped, and so are the user's own, which are
                // already shown from sendCurrentText or attachmentCallback.
                if (message == null || !groupId.equals(message.getGroupId()) || userId.equals(message.getFromId())) {
                    return;
                }
                prepare(message);
                adapter.addMessage(message);
                scrollToBottom();
                // A message from someone means they stopped typing, so the label is hidden at once
                // rather than after the timer.
                typingText.setVisibility(View.GONE);
                markRead();
                break;
            }
            case "message_broadcast_action": {
                String type = intent.getStringExtra("type");
                String id = intent.getStringExtra("id");
                // Edit, delete and react are applied by message id; any other type is ignored.
                if ("edit".equals(type)) {
                    adapter.updateMessageText(id, intent.getStringExtra("detail"));
                } else if ("delete".equals(type)) {
                    adapter.markDeleted(id);
                } else if ("react".equals(type)) {
                    adapter.markReacted(id);
                }
                break;
            }
            case "com.drarovan.intentfilter.typing_recieve": {
                ChatTypingEventBean bean = intent.getParcelableExtra("typing_reciving_bean");
                if (bean == null || !groupId.equals(bean.getGroupId()) || bean.getChatUser() == null
                        || userId.equals(bean.getChatUser().get_id())) {
                    return;
                }
                // Only the first name is shown, and "" when the user has no name.
                String name = bean.getChatUser().getName() == null ? "" : bean.getChatUser().getName().getFirstName();
                typingText.setText(getString(R.string.label_typing, name));
                typingText.setVisibility(View.VISIBLE);
                // Restarting the timer keeps the label up for 3 s after the latest notice.
                // Example: notices at 0 and 2000 ms hide it at 5000 ms.
                handler.removeCallbacks(hideTyping);
                handler.postDelayed(hideTyping, 3000);
                break;
            }
            case "com.drarovan.intentfilter.readreceipt": {
                ReadReceipt receipt = new Gson().fromJson(intent.getStringExtra("read_receipt_detail"), ReadReceipt.class);
                // A receipt replaces the whole member list, and the adapter gets the thread again
                // so it can redraw.
                if (receipt != null && groupId.equals(receipt.getGroupId()) && receipt.getMembers() != null) {
                    thread.setMembers(receipt.getMembers());
                    adapter.setThread(thread);
                }
                break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("messge_received");
        filter.addAction("message_broadcast_action");
        filter.addAction("com.drarovan.intentfilter.typing_recieve");
        filter.addAction("com.drarovan.intentfilter.readreceipt");
        // Registered here and unregistered in onStop, so broadcasts are handled only between start
        // and stop.
        AppUtils.registerAppReceiver(getActivity(), receiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(receiver);
        // Removing the pending hide keeps the runnable from touching the label after the fragment
        // stops.
        handler.removeCallbacks(hideTyping);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the thread reloads the chat list (ChatHistoryFragment reloads on code 61), which shows the
        // chat just made and the messages sent here
        EventBus.getDefault().post(new MessageEvent(61, ""));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_chat_message, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_chat_details) {
            ChatDetailsFragment fragment = new ChatDetailsFragment();
            Bundle bundle = new Bundle();
            // The details screen gets only the group id.
            bundle.putString("group_id", groupId);
            fragment.setArguments(bundle);
            ((NavigationDrawerActivity) getActivity()).swapFragments(fragment, this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void loadData() {
        NavigationDrawerActivity activity = (NavigationDrawerActivity) getActivity();
        activity.showToolbar();
        activity.setToolbarColor(R.color.white);
        activity.setNavigationIcon(R.drawable.ic_left);
        // thread is null only before onCreateView, so no title is set in that case.
        if (thread != null) {
            activity.applyStatusBarForActivity(getThreadTitle());
        }
    }

    /**
     * Uses the thread name when it is non-empty. Otherwise it joins the full names of the other
     * members with ", ", skipping members without a name. Example: members me, A and B give "A,
     * B"; a thread with only me gives "".
     */
    private String getThreadTitle() {
        if (thread.getName() != null && !thread.getName().isEmpty()) {
            return thread.getName();
        }
        StringBuilder title = new StringBuilder();
        for (ChatMember member : thread.getMembers()) {
            if (!member.getUserId().equals(userId) && member.getName() != null) {
                if (title.length() > 0) {
                    title.append(", ");
                }
                title.append(member.getName().getUserFullName());
            }
        }
        return title.toString();
    }

    public boolean hasMultipleMembers() {
        // True only when the thread has more than two members, the current user included.
        return thread != null && thread.getMembers() != null && thread.getMembers().size() > 2;
    }

    /**
     * Hides the keyboard and both bottom panels, the cloud list and the emoji pager, so that at
     * most one input surface is left open.
     */
    public void closeKeyboardPanel() {
        KeyboardUtils.hideKeyboard(getActivity());
        cloudList.setVisibility(View.GONE);
        emojiPager.setVisibility(View.GONE);
    }

    public void collapseCallEntries() {
        closeKeyboardPanel();
        // Closes the panels first, then redraws every row.
        adapter.refreshViews();
    }

    /** "Name: text" of a quoted message; the name is the quoted sender's among the members. */
    public CharSequence formatQuote(Media.Quote quote) {
        // A null quote gives an empty string.
        if (quote == null) {
            return "";
        }
        for (ChatMember member : thread.getMembers()) {
            if (member.getUserId().equals(quote.getFrom()) && member.getName() != null) {
                return member.getName().getUserFullName() + ": " + quote.getMessage();
            }
        }
        // When the sender is not among the members or has no name, only the quoted text is
        // returned.
        return quote.getMessage();
    }

    public List<ChatDetailsBean.Attachment> getAttachments() {
        // Returns the field itself; it is the list last loaded by loadMessages.
        return attachments;
    }

    /**
     * Entering edit mode drops any quote, fills the field with the old text and puts the cursor at
     * its end.
     */
    public void startEditing(int position, ChatMessage chatMessage) {
        editingPosition = position;
        editingMessage = chatMessage;
        quotedMessage = null;
        quoteLayout.setVisibility(View.GONE);
        messageEdit.setText(chatMessage.getMessage());
        messageEdit.setSelection(messageEdit.getText().length());
        messageEdit.requestFocus();
        KeyboardUtils.showKeyboard(getActivity());
    }

    public void showQuote(ChatMessage chatMessage) {
        // Entering quote mode drops any edit, so the next send goes out as a reply and not as a
        // change.
        editingMessage = null;
        editingPosition = -1;
        quotedMessage = chatMessage;
        quoteText.setText(chatMessage.getMessage());
        quoteLayout.setVisibility(View.VISIBLE);
        messageEdit.requestFocus();
    }

    public void copyMessage(ChatMessage chatMessage) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("message", chatMessage.getMessage()));
        ToastHelper.getInstance().showToast(getActivity(), R.string.message_copied);
    }

    public void downloadImage(ChatMessage chatMessage) {
        // Messages without media or without a URL are ignored without any message to the user.
        if (chatMessage.getMedia() == null || chatMessage.getMedia().getUrl() == null) {
            return;
        }
        // When the media has no file name, the message id plus ".jpg" is used. Example: id "m1"
        // saves as "m1.jpg".
        String fileName = chatMessage.getMedia().getFilename() != null ? chatMessage.getMedia().getFilename()
                : chatMessage.getId() + ".jpg";
        Intent intent = new Intent(getActivity(), Downloader.class);
        intent.putExtra("downloadURL", chatMessage.getMedia().getUrl());
        intent.putExtra("downloadFileName", fileName);
        // The download runs in the Downloader service and not in this fragment.
        getActivity().startService(intent);
    }

    /** A note shared in the chat is read and opened as a new note of the user's own. */
    public void createNoteFromShared(String noteId) {
        NotesApi.getInstance(getActivity()).getNote(noteId, new ApiCallback<CreateNotesResponse>() {
            @Override
            public void onSuccess(CreateNotesResponse response) {
                if (getActivity() != null && response != null && ErrorHandler.getInstance().handleError(getActivity(), response)
                        && response.getNote() != null) {
                    Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
                    // The fetched note opens in CreateNoteActivity as a new post, passed as JSON.
                    intent.putExtra("IS_NEW_POST", true);
                    intent.putExtra("note", new Gson().toJson(response.getNote()));
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(CreateNotesResponse response) {
                if (getActivity() != null && response != null && ErrorHandler.getInstance().handleNetworkError(getActivity(), response)) {
                    ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
                }
            }
        });
    }

    /** A member joined or the group changed: the thread takes the new members and title. */
    public void onGroupUpdated(ChatMessageThread updated) {
        // An update for a different group is ignored. While groupId is still empty, any update is
        // accepted.
        if (!groupId.isEmpty() && !groupId.equals(updated.getId())) {
            return;
        }
        // A thread with no id or no members is replaced entirely and takes the update's id. A
        // thread that is already loaded only takes the new members and keeps its own name and
        // other fields.
        if (groupId.isEmpty() || thread.getMembers().isEmpty()) {
            thread = updated;
            groupId = updated.getId();
        } else {
            thread.setMembers(updated.getMembers());
        }
        adapter.setThread(thread);
        // loadData refreshes the toolbar title, which can change with the name or the members.
        if (getActivity() != null) {
            loadData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PHOTO && resultCode == Activity.RESULT_OK) {
            // Each picked image goes out as its own message with its own mapper key and an empty
            // caption.
            for (Image image : ImagePicker.getImages(data)) {
                ChatService.getInstance(getActivity()).sendImageMessage(UUID.randomUUID().toString(), groupId, "", image.getPath(), attachmentCallback);
            }
        }
    }

    /** Sends where the phone last was, as the drawer activity keeps it. */
    private void sendLocation() {
        // Uses the location the host activity last recorded and does not wait for a new fix.
        Location location = ((NavigationDrawerActivity) getActivity()).getLastLocation();
        if (location == null) {
            ((NavigationDrawerActivity) getActivity()).startLocationUpdates();
            ToastHelper.getInstance().showToast(getActivity(), R.string.message_no_location);
            return;
        }
        LocationData locationData = new LocationData();
        locationData.setLat(location.getLatitude());
        locationData.setLng(location.getLongitude());
        ChatService.getInstance(getActivity()).sendLocationMessage(UUID.randomUUID().toString(), groupId, locationData, attachmentCallback);
    }

    /** Lists the user's cloud folders; a folder's row opens it (openFolder). */
    private void openCloud() {
        // The adapter starts with no files and gets the folder list; the keyboard and emoji pager
        // are closed before the list is shown.
        CloudApiClient.getInstance(getActivity()).getNotebook("multimedia", new ApiCallback<GetNotebookResponse>() {
            @Override
            public void onSuccess(GetNotebookResponse response) {
                if (getActivity() == null || response == null || response.getData() == null) {
                    return;
                }
                CloudFileAdapter4 folders = new CloudFileAdapter4(getActivity(), new ArrayList<CloudFile>(), ChatMessageFragment.this);
                folders.setFolders(response.getData().getList());
                closeKeyboardPanel();
                cloudList.setAdapter(folders);
                cloudList.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(GetNotebookResponse response) {
            }
        });
    }

    /** Lists the files of a cloud folder to pick one to send. */
    public void openFolder(FolderDetail folder) {
        CloudApiClient.getInstance(getActivity()).getFilesInFolder(folder.getId(), 0, PAGE_SIZE, new ApiCallback<GetFileInFolderResponse>() {
            @Override
            public void onSuccess(GetFileInFolderResponse response) {
                if (getActivity() == null || response == null || response.getData() == null) {
                    return;
                }
                List<CloudFile> files = new ArrayList<>();
                // Each folder entry is wrapped as a CloudFile so the same adapter can list it.
                for (FileInFolder file : response.getData().getList()) {
                    files.add(new CloudFile(file));
                }
                cloudList.setAdapter(new CloudFileAdapter4(getActivity(), files, ChatMessageFragment.this));
                cloudList.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(GetFileInFolderResponse response) {
            }
        });
    }

    /**
     * Choosing a file sends it at once, with no preview step.
     */
    public void showCloudFilePreview(CloudFile cloudFile) {
        sendCloudFile(cloudFile.getId());
    }

    public void showPhotoPreview(FileInFolder file) {
        sendCloudFile(file.getId());
    }

    /**
     * The cloud list is hidden before the request goes out, so the panel closes even if the send
     * fails.
     */
    private void sendCloudFile(String cloudId) {
        cloudList.setVisibility(View.GONE);
        // Cloud files are sent by id with an empty caption, and the reply goes to
        // attachmentCallback.
        ChatService.getInstance(getActivity()).sendCloudMessage(UUID.randomUUID().toString(), groupId, cloudId, "", attachmentCallback);
    }

    /** A sent photo, location or cloud file joins the thread. */
    private final ApiCallback<SendMessageResponse> attachmentCallback = new ApiCallback<SendMessageResponse>() {
        @Override
        public void onSuccess(SendMessageResponse response) {
            if (getActivity() != null && response != null && ErrorHandler.getInstance().handleError(getActivity(), response)
                    && response.getMessage() != null) {
                prepare(response.getMessage());
                adapter.addMessage(response.getMessage());
                scrollToBottom();
            }
        }

        @Override
        public void onFailure(SendMessageResponse response) {
            if (getActivity() != null && response != null && ErrorHandler.getInstance().handleNetworkError(getActivity(), response)) {
                ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
            }
        }
    };
}
