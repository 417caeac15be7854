/*
 * Binds chat threads to swipeable rows and keeps the list ordered as messages arrive. threads is
 * the displayed list and is shared with the caller. allThreads mirrors the threads added through
 * this adapter and is the list handed to ChatThreadFilter. A row is bold if its id is in
 * unreadThreadIds or if ChatThreadManager reports it unread. unreadThreadIds is filled when a
 * thread is added or gets a message from someone else, and markThreadRead clears both sources.
 * Every mutator ends in refresh, which rebinds all rows.
 */
package com.drarovan.android.chat.adapter;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.chat.ChatThreadManager;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.model.apiresponse.instant.ChatMember;
import com.drarovan.android.model.apiresponse.instant.ChatMessage;
import com.drarovan.android.model.apiresponse.instant.ChatMessageThread;
import com.drarovan.android.search.ChatThreadFilter;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.MessageFormatter;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Rows of the chat list: one per thread, newest first. Each row's tag is the thread id, which the
 * list's click handler reads. Threads with an unread message show their name in bold.
 */
public class ChatThreadAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Held as given, not copied, so replaceThreads and appendThreads change the caller's list in
     * place.
     */
    public ArrayList<ChatMessageThread> threads;
    /**
     * Its order changes only through replace, append and add. updateThreadWithMessage reorders
     * threads alone, so this list keeps the older order.
     */
    private ArrayList<ChatMessageThread> allThreads = new ArrayList<>();
    /**
     * These unread marks last only as long as the adapter. An id leaves the set only through
     * markThreadRead.
     */
    private HashSet<String> unreadThreadIds = new HashSet<>();
    private Fragment fragment;
    /**
     * Left swipe stays off until setSwipeEnabled(true) is called.
     */
    private boolean swipeEnabled = false;

    public ChatThreadAdapter(ArrayList<ChatMessageThread> threads, Fragment fragment) {
        this.threads = threads;
        this.allThreads.addAll(threads);
        this.fragment = fragment;
    }

    /**
     * Read from preferences on every call, including once per member during each bind. It needs a
     * stored profile and a fragment attached to an activity.
     */
    private String myId() {
        return AppPreferences.getInstance(fragment.getActivity()).getUserProfile().getUserId();
    }

    @Override
    public int getItemCount() {
        return threads.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe_layout;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_history, parent, false);
        return new ThreadViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ThreadViewHolder holder = (ThreadViewHolder) viewHolder;
        ChatMessageThread thread = threads.get(position);
        holder.itemView.setTag(thread.getId());

        ChatMember other = null;
        StringBuilder names = new StringBuilder();
        // Collects every member except the current user. The first such member becomes other,
        // which supplies the avatar and the online light. Example: members me, A B and C D give
        // other = A B and names "A B, C D".
        for (ChatMember member : thread.getMembers()) {
            if (!member.getUserId().equals(myId())) {
                if (other == null) {
                    other = member;
                } else {
                    names.append(", ");
                }
                names.append(member.getName().getFirstName()).append(" ").append(member.getName().getLastName());
            }
        }
        // A non-empty thread name is used first; otherwise the joined member names are used,
        // trimmed.
        String name = thread.getName() != null && !thread.getName().isEmpty() ? thread.getName() : names.toString().trim();
        holder.nameText.setText(name);
        holder.nameText.setTypeface(null, unreadThreadIds.contains(thread.getId())
                || ChatThreadManager.getInstance(fragment.getActivity()).isUnread(thread.getId()) ? Typeface.BOLD : Typeface.NORMAL);

        ChatMessage last = thread.getMessage();
        holder.messageText.setText(last != null && last.getMessage() != null ? last.getMessage() : "");
        holder.dateText.setText(MessageFormatter.formatDayLabel(thread.getUpdatedAt()));

        // Initials and the blue background are set first, so a recycled row never keeps an old
        // photo. Only a one-to-one thread whose other member has an image URL hides them and loads
        // the photo.
        holder.initialsText.setText(AppUtils.getInitialsFromName(name));
        holder.initialsText.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().loadResource(holder.avatarImage.getContext(), R.drawable.bg_blue_profile_pic, holder.avatarImage);
        if (!thread.isGroup() && other != null && other.getMainImageUrl() != null
                && other.getMainImageUrl().getUrl() != null && !other.getMainImageUrl().getUrl().isEmpty()) {
            holder.initialsText.setVisibility(View.GONE);
            ImageLoader.getInstance().loadUrlWithInsert(holder.avatarImage.getContext(), other.getMainImageUrl().getUrl(),
                    R.drawable.ic_profile_male, R.drawable.ic_profile_male, holder.avatarImage,
                    ImageOptions.getInstance(holder.avatarImage.getContext()).getSmallUrl());
        }
        // Group threads always show the gray light.
        boolean online = !thread.isGroup() && other != null && other.isOnline();
        holder.statusLight.setImageResource(online ? R.drawable.status_green : R.drawable.status_gray);

        holder.swipeLayout.setLeftSwipeEnabled(swipeEnabled);
        // Lets the swipe library track this row's open or closed state by position.
        mItemManger.bindView(holder.itemView, position);
    }

    /**
     * Clears and refills the same list objects, so code holding a reference to threads sees the
     * new threads.
     */
    public void replaceThreads(ArrayList<ChatMessageThread> newThreads) {
        threads.clear();
        threads.addAll(newThreads);
        allThreads.clear();
        allThreads.addAll(newThreads);
        refresh();
    }

    public void appendThreads(ArrayList<ChatMessageThread> newThreads) {
        threads.addAll(newThreads);
        allThreads.addAll(newThreads);
        refresh();
    }

    public void addThread(ChatMessageThread thread) {
        // New threads go to the top and count as unread until markThreadRead is called.
        threads.add(0, thread);
        allThreads.add(0, thread);
        unreadThreadIds.add(thread.getId());
        refresh();
    }

    /**
     * position indexes the displayed list, which may be a filtered one.
     */
    public void markThreadRead(int position) {
        String id = threads.get(position).getId();
        unreadThreadIds.remove(id);
        ChatThreadManager.getInstance(fragment.getActivity()).markThreadRead(id);
        refresh();
    }

    /**
     * Returns the position of the thread the message belongs to, or -1.
     */
    public int findThreadIndex(ChatMessage message) {
        for (int i = 0; i < threads.size(); i++) {
            // Thread ids are compared with the message's group id, ignoring case.
            if (threads.get(i).getId().equalsIgnoreCase(message.getGroupId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Puts the message on its thread and moves that thread to the top; a message from another
     * member marks the thread unread.
     */
    public void updateThreadWithMessage(ChatMessage message) {
        int position = findThreadIndex(message);
        // A message for a thread that is not displayed changes nothing and triggers no refresh.
        if (position == -1) {
            return;
        }
        // Removing and then inserting at 0 moves the thread to the top of the displayed list.
        ChatMessageThread thread = threads.remove(position);
        thread.setMessage(message);
        thread.setUpdatedAt(message.getUpdatedAt());
        threads.add(0, thread);
        // Messages the user sent never mark the thread unread. This test compares the ids exactly,
        // case included.
        if (!myId().equals(message.getFromId())) {
            unreadThreadIds.add(thread.getId());
        }
        refresh();
    }

    public void markMessageRead(ChatMessage message) {
        int position = findThreadIndex(message);
        if (position != -1) {
            markThreadRead(position);
        }
    }

    /**
     * Takes a thread as JSON and replaces the members and last message of the thread with its id.
     */
    public void updateThreads(String threadJson) {
        // Gson yields null for a null or empty string, which ends the update without a refresh.
        ChatMessageThread updated = new Gson().fromJson(threadJson, ChatMessageThread.class);
        if (updated == null) {
            return;
        }
        for (ChatMessageThread thread : threads) {
            if (thread.getId().equalsIgnoreCase(updated.getId())) {
                // Members are always replaced. The last message is replaced only when the JSON
                // carries one, so an update without a message keeps the current preview. Order and
                // updatedAt are left as they are.
                thread.setMembers(updated.getMembers());
                if (updated.getMessage() != null) {
                    thread.setMessage(updated.getMessage());
                }
            }
        }
        refresh();
    }

    public void setMemberOnline(String userId, boolean online) {
        // One user can appear in many threads, and each of their member entries is updated. A null
        // id changes nothing but still refreshes.
        if (userId != null) {
            for (ChatMessageThread thread : threads) {
                for (ChatMember member : thread.getMembers()) {
                    if (member.getUserId().equalsIgnoreCase(userId)) {
                        member.setOnline(online);
                    }
                }
            }
        }
        refresh();
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
        // Closes any open row before the rebind applies the new swipe setting.
        mItemManger.closeAllItems();
        refresh();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // Built fresh on each call with the current user id, this adapter and allThreads, so the
        // filter is handed the full set rather than the displayed list.
        return new ChatThreadFilter(myId(), this, allThreads);
    }

    public static class ThreadViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView messageText;
        private TextView initialsText;
        private TextView dateText;
        private ImageView statusLight;
        private ImageView avatarImage;
        private SwipeLayout swipeLayout;

        public ThreadViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            messageText = (TextView) itemView.findViewById(R.id.text_view_time_duration);
            initialsText = (TextView) itemView.findViewById(R.id.tv_name_initials);
            statusLight = (ImageView) itemView.findViewById(R.id.ivStatusLight);
            avatarImage = (ImageView) itemView.findViewById(R.id.ivRoundImage);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe_layout);
            dateText = (TextView) itemView.findViewById(R.id.tvDate);
        }
    }
}
