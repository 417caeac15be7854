/*
 * Shows the user's chat threads as a swipeable list, keeping only threads with more than one
 * member, and opens a chosen thread in a ChatMessageFragment. loadThreads(0) shows cached threads
 * from AppPreferences at once, then asks ChatService for fresh ones; threadsCallback replaces the
 * list and pageCallback appends to it, both through showThreads. showThreads splits threads into
 * allThreads, which is shown, and otherThreads, which is held back until a message arrives for one
 * of them. Broadcast receivers live from onStart to onStop and EventBus events from onCreate to
 * onDestroy; both patch the shared lists and adapter, reload, or open a thread by id.
 */
package com.drarovan.android.fragments.instant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.chat.adapter.ChatThreadAdapter;
import com.drarovan.android.chat.ChatThreadManager;
import com.drarovan.android.model.apiresponse.instant.ChatGroupDetailResponse;
import com.drarovan.android.model.apiresponse.instant.ChatMember;
import com.drarovan.android.model.apiresponse.instant.ChatMessage;
import com.drarovan.android.model.apiresponse.instant.ChatMessageThread;
import com.drarovan.android.model.apiresponse.instant.GetChatThreadResponse;
import com.drarovan.android.model.apiresponse.instant.ReadReceipt;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.recyclerview.ItemClickSupport;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.drarovan.android.utilities.AppUtils;
import com.daimajia.swipe.util.Attributes;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

public class ChatHistoryFragment extends android.support.v4.app.Fragment {
    private final int type = 0;
    private View rootView;
    private ObservableRecyclerView recyclerView;
    private TextView emptyView;
    private LinearLayoutManager layoutManager;
    private ChatThreadAdapter chatAdapter;
    private MessageReceiver messageReceiver;
    private GroupCreatedReceiver groupCreatedReceiver;
    private ReadReceiptReceiver readReceiptReceiver;
    /**
     * When false, a downward scroll gesture no longer hides the toolbar, though scrollListener
     * still hides it when the list cannot scroll further down.
     */
    public boolean scrollHideEnabled = true;
    /**
     * Both lists stay null until the first non-empty showThreads; allThreads holds the shown
     * in-conversation threads in display order, and otherThreads holds the rest until onNewMessage
     * promotes one.
     */
    private ArrayList<ChatMessageThread> allThreads, otherThreads;

    // Keeps only threads that have more than one member.
    private ArrayList<ChatMessageThread> filterGroupThreads(ArrayList<ChatMessageThread> messageThreads) {
        ArrayList<ChatMessageThread> threads = new ArrayList<>();
        // Null or empty input yields a new empty list, never null, so callers can use the result
        // directly.
        if (messageThreads == null || messageThreads.isEmpty()) {
            return threads;
        }
        for (ChatMessageThread thread : messageThreads) {
            // Each thread must carry a non-null member list, since its size is read without a
            // check.
            int memberCount = thread.getMembers().size();
            if (memberCount > 1) {
                threads.add(thread);
            }
        }
        return threads;

    }

    /**
     * newThread true replaces the whole list, as on a refresh; false appends one page. For
     * example, a page with A in conversation, B not in conversation and C with one member drops C,
     * adds A to allThreads and the adapter, and puts B in otherThreads.
     */
    private void showThreads(ArrayList<ChatMessageThread> messageThreads, boolean newThread) {
        messageThreads = filterGroupThreads(messageThreads);
        // After filtering the list is never null; an empty result shows the empty view only on a
        // refresh, while an empty appended page leaves the screen as it was.
        if (messageThreads == null || messageThreads.isEmpty()) {
            if (newThread) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            return;
        }

        // Both lists are created together, so otherThreads is non-null whenever allThreads is.
        if (allThreads == null) {
            allThreads = new ArrayList<>();
            otherThreads = new ArrayList<>();
        }
        // A refresh drops the previously shown threads so the new first page does not stack on top
        // of them.
        if (newThread && allThreads.size() > 0) {
            allThreads.clear();
            otherThreads = new ArrayList<>();
        }

        // Each thread goes either to this page's shown threads or to otherThreads, chosen by
        // isInConversation.
        ArrayList<ChatMessageThread> pageThreads = new ArrayList<>();
        for (ChatMessageThread thread : messageThreads) {
            (thread.isInConversation() ? pageThreads : otherThreads).add(thread);
        }
        allThreads.addAll(pageThreads);
        if (newThread) {
            // On a refresh the adapter gets the full list, the cache keeps the filtered page
            // including held-back threads so a later cached display splits them the same way, and
            // ChatThreadManager gets only the shown threads.
            chatAdapter.replaceThreads(allThreads);
            AppPreferences.getInstance(getActivity()).saveThreads(messageThreads);
            ChatThreadManager.getInstance(getActivity()).setThreads(allThreads);
        } else {
            // An appended page reaches only the adapter; the cache and ChatThreadManager keep the
            // first page.
            chatAdapter.appendThreads(pageThreads);
        }
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Must run before any showThreads or adapter call, since it creates recyclerView, emptyView
     * and chatAdapter; onCreateView calls it.
     */
    private void setupViews() {
        recyclerView = (ObservableRecyclerView) rootView.findViewById(R.id.recycler_view_chat);
        emptyView = (TextView) rootView.findViewById(R.id.txt_no_history);
        layoutManager = new LinearLayoutManager(getActivity());
        chatAdapter = new ChatThreadAdapter(new ArrayList<ChatMessageThread>(), this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Single mode of the swipe library lets only one row stay swiped open at a time.
        chatAdapter.setMode(Attributes.Mode.Single);
        recyclerView.setAdapter(chatAdapter);
        ItemClickSupport.of(recyclerView).setOnItemClickListener(itemClickListener);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                // The toolbar shows when a gesture ends in the UP state and hides on DOWN only if
                // scrollHideEnabled; the host activity must be a NavigationDrawerActivity or the
                // cast throws.
                if (scrollState == ScrollState.UP) {
                    ((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(true);
                } else if (scrollState == ScrollState.DOWN) {
                    if (scrollHideEnabled)
                        ((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(false);
                }
            }

            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

            }
        });
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Same as a refresh through showThreads; used to show cached threads before the server
     * answers.
     */
    private void displayThreads(ArrayList<ChatMessageThread> messageThreads) {
        showThreads(messageThreads, true);
    }

    /**
     * onStart calls this every time, and onStop removes the same receivers, so they are live only
     * while the fragment is started. Each action string must match what the sender broadcasts
     * exactly.
     */
    private void registerReceivers() {
        groupCreatedReceiver = new GroupCreatedReceiver();
        IntentFilter groupCreatedFilter = new IntentFilter("group_created");
        AppUtils.registerAppReceiver(getActivity(), groupCreatedReceiver, groupCreatedFilter);

        messageReceiver = new MessageReceiver();
        IntentFilter newMessageFilter = new IntentFilter("messge_received");
        AppUtils.registerAppReceiver(getActivity(), messageReceiver, newMessageFilter);

        statusUpdateReceiver = new StatusUpdateReceiver();
        IntentFilter statusUpdateFilder = new IntentFilter("com.drarovan.intentfilter.status_update");
        AppUtils.registerAppReceiver(getActivity(), statusUpdateReceiver, statusUpdateFilder);

        readReceiptReceiver = new ReadReceiptReceiver();
        IntentFilter readReceiptFilter = new IntentFilter("com.drarovan.intentfilter.readreceipt");
        AppUtils.registerAppReceiver(getActivity(), readReceiptReceiver, readReceiptFilter);
    }

    /**
     * Whenever the scroll state changes and the list cannot scroll further down, the toolbar hides
     * regardless of scrollHideEnabled; this also holds for a list too short to scroll.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (!recyclerView.canScrollVertically(1)) {
                ((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(false);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Looks up the id case-insensitively, so "ab12" matches a thread "AB12"; it searches
     * allThreads, or the adapter's list if threads were never shown. A hit marks the thread read
     * and opens it; no list or no hit fetches the group from the server, which opens it in
     * groupDetailCallback.
     */
    private void openGroupById(String groupId) {
        ArrayList<ChatMessageThread> list = allThreads;
        if (list == null) {
            list = chatAdapter.threads;
            if (list == null) {
                fetchGroup(groupId);
                return;
            }
        }
        // -1 stays as the not-found marker when the loop ends without a match.
        int position = -1;
        for (int index = 0; index < list.size(); index++) {
            ChatMessageThread messageThread = list.get(index);
            String id = messageThread.getId();
            if (id.equalsIgnoreCase(groupId)) {
                position = index;
                break;
            }
        }
        Log.d("notification", "find pos: " + position);
        if (position == -1) {
            fetchGroup(groupId);
        } else {
            chatAdapter.markThreadRead(position);
            openChat(list.get(position));
        }
    }

    /**
     * Handles the refresh request from loadThreads(0); a detached fragment, with getActivity()
     * null, skips all work. The list is shown only when ErrorHandler.handleError returns true, and
     * the progress dialog is hidden either way, pairing with the one loadThreads may show.
     */
    private ApiCallback<GetChatThreadResponse> threadsCallback = new ApiCallback<GetChatThreadResponse>() {
        @Override
        public void onSuccess(GetChatThreadResponse response) {
            if (getActivity() == null)
                return;
            if (response != null) {
                if (ErrorHandler.getInstance().handleError(getActivity(), response)) {
                    ArrayList<ChatMessageThread> messageThreads = response.getThreads();
                    showThreads(messageThreads, true);
                }
            }

            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(GetChatThreadResponse response) {
            if (getActivity() == null) {
                return;
            }
            if (response != null) {
                if (ErrorHandler.getInstance().handleNetworkError(getActivity(), response)) {
                    ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
                }
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    /**
     * Handles requests with a non-zero type from loadThreads and appends their threads; no
     * progress dialog is shown for these, so none is hidden here.
     */
    private ApiCallback<GetChatThreadResponse> pageCallback = new ApiCallback<GetChatThreadResponse>() {
        @Override
        public void onSuccess(GetChatThreadResponse response) {
            if (response != null) {
                if (getActivity() != null)
                    if (ErrorHandler.getInstance().handleError(getActivity(), response)) {
                        ArrayList<ChatMessageThread> messageThreads = response.getThreads();
                        showThreads(messageThreads, false);
                    }
            }
        }

        @Override
        public void onFailure(GetChatThreadResponse response) {
            if (response != null) {
                if (getActivity() != null)
                    if (ErrorHandler.getInstance().handleNetworkError(getActivity(), response)) {
                        ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
                    }
            }
        }
    };

    /**
     * Each row view's tag must hold its thread id, which is passed as text to openGroupById.
     */
    private ItemClickSupport.OnItemClickListener itemClickListener = new ItemClickSupport.OnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView recyclerView, int position, View view) {
            KeyboardUtils.hideKeyboard(getActivity());
            openGroupById(view.getTag().toString());
        }
    };

    /**
     * Set in registerReceivers and unregistered in unregisterReceivers.
     */
    private StatusUpdateReceiver statusUpdateReceiver;

    /**
     * The references stay set after the first registration, so each onStop unregisters what the
     * matching onStart registered; a null check covers a stop before any start.
     */
    private void unregisterReceivers() {
        if (groupCreatedReceiver != null) {
            getActivity().unregisterReceiver(groupCreatedReceiver);
        }
        if (messageReceiver != null) {
            getActivity().unregisterReceiver(messageReceiver);
        }
        if (statusUpdateReceiver != null) {
            getActivity().unregisterReceiver(statusUpdateReceiver);
        }
        if (readReceiptReceiver != null) {
            getActivity().unregisterReceiver(readReceiptReceiver);
        }
    }

    /**
     * Turns off swiping in the adapter, same as setSwipeEnabled(false).
     */
    public void closeSwipeItems() {
        chatAdapter.setSwipeEnabled(false);
    }

    /**
     * type 0 is a refresh: cached threads show at once if any, otherwise a progress dialog, and
     * the server request always follows through threadsCallback. Any other type is sent with 0
     * through pageCallback and appended. Exceptions are printed and swallowed. The parameter hides
     * the field of the same name.
     */
    public void loadThreads(int type) {
        try {
            if (type == 0) {
                AppPreferences appPreferences = AppPreferences.getInstance(getActivity());
                ArrayList<ChatMessageThread> threads = appPreferences.getThreads();
                if (threads != null && !threads.isEmpty()) {
                    displayThreads(threads);
                } else {
                    ProgressDialogManager.getInstance().showProgressWithResource(getActivity(), R.string.message_loading);
                }
                ChatService.getInstance(getActivity()).getChatThreads(0, 0, threadsCallback);

            }
            else {
                ChatService.getInstance(getActivity()).getChatThreads(type, 0, pageCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The message arrives as JSON under "new_message_detail"; while the fragment is visible the
     * stored "instant_count" is reset to 0. Messages sent by the current user are ignored.
     */
    public void onNewMessage(Intent intent) {
        if (isVisible()) {
            AppPreferences.getInstance(getActivity()).putInt("instant_count", 0);
        }
        String messageStr = intent.getStringExtra("new_message_detail");
        Gson gson = new Gson();
        ChatMessage message = gson.fromJson(messageStr, ChatMessage.class);
        String myId = AppPreferences.getInstance(getActivity()).getUserProfile().getUserId();

        if (message.getFromId().equals(myId)) {
            return;
        }
        // A message for a thread outside the conversation list moves that thread to the top.
        if (otherThreads != null) {
            // The loop breaks right after removing from otherThreads, so the list is not iterated
            // again after it changes.
            for (ChatMessageThread thread : otherThreads) {
                if (thread.getId().equalsIgnoreCase(message.getGroupId())) {
                    allThreads.add(0, thread);
                    chatAdapter.addThread(thread);
                    ChatThreadManager.getInstance(getActivity()).addThread(thread);
                    otherThreads.remove(thread);
                    break;
                }
            }
        }
        // Without shown threads or an adapter there is nothing to update, so the later lookup and
        // read marking are skipped too.
        if (allThreads == null || allThreads.size() == 0 || chatAdapter == null) {
            return;
        }
        else {
            chatAdapter.updateThreadWithMessage(message);
            // The cache is saved from the adapter's list so it reflects the message just applied.
            AppPreferences.getInstance(getActivity()).saveThreads(chatAdapter.threads);
        }

        int position = chatAdapter.findThreadIndex(message);
        // A message whose thread the adapter cannot find triggers a full refresh to pick that
        // thread up.
        if (position == -1) {
            loadThreads(0);
        }

        // Only a thread the user is looking at has the message marked read.
        if (isVisible() && chatAdapter != null) {
            chatAdapter.markMessageRead(message);
        }
    }

    /**
     * The thread travels as a Parcelable under "selected_group_id", and the host activity adds the
     * message fragment on top of this one; any exception, such as a failed cast of the activity,
     * is printed and swallowed.
     */
    public void openChat(ChatMessageThread thread) {
        try {
            Bundle bundle = new Bundle();
            ChatMessageFragment messageFragment = new ChatMessageFragment();
            bundle.putParcelable("selected_group_id", thread);
            messageFragment.setArguments(bundle);
            ((NavigationDrawerActivity) getActivity()).addFragment(messageFragment, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 61 reloads both the parent InstantFragment's data and the thread list; the
        // parent must be an InstantFragment.
        if (requestCode == 61) {
            InstantFragment instantFragment = (InstantFragment) getParentFragment();
            instantFragment.loadData();
            loadThreads(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The check matters because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        rootView = inflater.inflate(R.layout.fragment_chat, null);
        setupViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so no events reach a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        // Events are routed by request code. For 48, "Chat_History_Delete" reloads the threads and
        // a message such as "ID:g42" opens group "g42"; 1001 updates the adapter from the message
        // and saves it to the cache; 54 and 61 reload; 102 carries a whole thread as JSON and
        // opens it directly.
        if (event.getRequestCode() == 48) {
            String msg = event.getMessage();
            if (msg == null) {
                return;
            }
            if (msg.equals("Chat_History_Delete")) {
                loadThreads(0);
                return;
            } else if (msg.startsWith("ID:")) {
                // The group id follows the "ID:" prefix.
                String groupId = msg.substring(3);
                Log.d("notification", "groupID:" + groupId);
                openGroupById(groupId);
            }
        } else if (event.getRequestCode() == 1001) {
            chatAdapter.updateThreads(event.getMessage());
            AppPreferences preferences = AppPreferences.getInstance(getActivity());
            preferences.saveThreads(chatAdapter.threads);
        } else if (event.getRequestCode() == 54 || event.getRequestCode() == 61) {
            loadThreads(0);
        } else if (event.getRequestCode() == 102) {
            String threadStr = event.getMessage();
            ChatMessageThread thread = new Gson().fromJson(threadStr, ChatMessageThread.class);
            openChat(thread);
        }
    }


    /**
     * Filtering goes through the adapter's Filter, which runs in the background and publishes on
     * the UI thread; before onCreateView there is no adapter and the call does nothing.
     */
    public void filterThreads(String msg) {
        if (chatAdapter != null) {
            chatAdapter.getFilter().filter(msg);
        }
    }

    public void setSwipeEnabled(boolean status) {
        chatAdapter.setSwipeEnabled(status);
    }

    /**
     * Copies the member list onto the first thread whose id matches case-insensitively, then
     * redraws the whole list; allThreads must already be set or the loop throws.
     */
    public void updateThread(ChatMessageThread thread) {
        for (ChatMessageThread messageThread : allThreads) {
            if (messageThread.getId().equalsIgnoreCase(thread.getId())) {
                messageThread.setMembers(thread.getMembers());
                chatAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Opens the thread fetched by fetchGroup; the progress dialog is hidden whatever the result,
     * closing the one fetchGroup showed, except when the fragment is detached.
     */
    private ApiCallback<ChatGroupDetailResponse> groupDetailCallback = new ApiCallback<ChatGroupDetailResponse>() {
        @Override
        public void onSuccess(ChatGroupDetailResponse response) {
            if (getActivity() == null)
                return;
            if (response != null) {
                if (ErrorHandler.getInstance().handleError(getActivity(), response)) {
                    ChatMessageThread thread = response.getChatMessageThread();
                    openChat(thread);
                }
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(ChatGroupDetailResponse response) {
            if (getActivity() == null) {
                return;
            }
            if (response != null) {
                if (ErrorHandler.getInstance().handleNetworkError(getActivity(), response)) {
                    ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
                }
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    /**
     * Shows progress first; groupDetailCallback hides it when the request ends.
     */
    public void fetchGroup(String groupID) {
        ProgressDialogManager.getInstance().showProgressWithResource(getActivity(), R.string.message_loading);
        ChatService.getInstance(getActivity()).getChatGroup(groupID, groupDetailCallback);
    }


    /**
     * Passes each broadcast on to onNewMessage.
     */
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNewMessage(intent);
        }
    }

    /**
     * The receipt is JSON under "read_receipt_detail"; in the thread with the matching group id,
     * each member takes the lastRead of the receipt member with the same user id, compared
     * case-sensitively unlike elsewhere. For example, a receipt for group "g1" with user "u2"
     * updates only u2's lastRead in g1. The adapter then gets allThreads again to redraw.
     */
    private class ReadReceiptReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("read_receipt_detail");
            Gson gson = new Gson();
            ReadReceipt readReceipt = gson.fromJson(data, ReadReceipt.class);
            String id = readReceipt.getGroupId();
            if (allThreads == null) {
                return;
            }
            for (ChatMessageThread thread : allThreads) {
                if (thread.getId().equals(id)) {
                    for (ChatMember member : thread.getMembers()) {
                        for (ChatMember receiptMember : readReceipt.getMembers()) {
                            if (member.getUserId().equals(receiptMember.getUserId())) {
                                member.setLastRead(receiptMember.getLastRead());
                                break;
                            }
                        }
                    }
                    break;
                }
            }
            chatAdapter.replaceThreads(allThreads);
        }
    }

    public class StatusUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "status" extra counts as offline, since the default is false.
            String userId = intent.getStringExtra("user_id");
            boolean status = intent.getBooleanExtra("status", false);
            if (allThreads != null) {
                // Online status is only tracked for one-to-one threads.
                for (ChatMessageThread thread : allThreads) {
                    // Only the two members are checked by position; both the model and the adapter
                    // are updated, so each shows the new status.
                    if (thread.getMembers() != null && thread.getMembers().size() == 2) {
                        ChatMember member = null;
                        if (thread.getMembers().get(0).getUserId().equalsIgnoreCase(userId)) {
                            member = thread.getMembers().get(0);
                        } else if (thread.getMembers().get(1).getUserId().equalsIgnoreCase(userId)) {
                            member = thread.getMembers().get(1);
                        }
                        if (member != null) {
                            member.setOnline(status);
                        }
                    }
                }
            }
            if (chatAdapter != null) {
                chatAdapter.setMemberOnline(userId, status);
            }
        }
    }

    /**
     * Any group creation triggers a full refresh so the new group appears.
     */
    public class GroupCreatedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadThreads(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Receivers are registered on every start, and threads reload only when the fragment is
     * already visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        registerReceivers();
        if (isVisible()) {
            loadThreads(0);
        }
    }

    /**
     * Unregisters what onStart registered so the activity keeps no receivers after the fragment
     * stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        unregisterReceivers();
    }
}
