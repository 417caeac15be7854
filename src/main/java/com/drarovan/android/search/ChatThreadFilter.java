/*
 * Filters a list of chat threads by typed text and pushes the matches into a ChatHistoryAdapter or
 * a ChatThreadAdapter, depending on which constructor was used. Following the Android Filter
 * contract, performFiltering builds the matches in a list that is reused between runs, and
 * publishResults copies them into the adapter's threads list and calls refresh. A thread with a
 * non-empty name matches on its name alone. An unnamed thread matches when a member other than the
 * current user has a first and last name that contains the text, joined either with or without a
 * space.
 */
package com.drarovan.android.search;

import android.widget.Filter;

import com.drarovan.android.chat.adapter.ChatHistoryAdapter;
import com.drarovan.android.chat.adapter.ChatThreadAdapter;
import com.drarovan.android.model.apiresponse.instant.ChatMember;
import com.drarovan.android.model.apiresponse.instant.ChatMessageThread;

import java.util.ArrayList;
import java.util.List;

public class ChatThreadFilter extends Filter {
    private ChatHistoryAdapter chatAdapter;
    private ChatThreadAdapter threadAdapter;
    /**
     * Reused across runs and cleared at the start of each performFiltering; results.values refers
     * to this same list.
     */
    private ArrayList<ChatMessageThread> filteredThreads;
    private ArrayList<ChatMessageThread> threads;
    private String currentUserId;

    /**
     * The two constructors differ only in the adapter type; the other adapter field stays null, so
     * publishResults updates just the one adapter given here.
     */
    public ChatThreadFilter(String currentUserId, ChatHistoryAdapter adapter, ArrayList<ChatMessageThread> data) {
        this.threads = data;
        this.chatAdapter = adapter;
        this.filteredThreads = new ArrayList<ChatMessageThread>();
        this.currentUserId = currentUserId;

    }

    public ChatThreadFilter(String currentUserId, ChatThreadAdapter adapter, ArrayList<ChatMessageThread> data) {
        this.threads = data;
        this.threadAdapter = adapter;
        this.filteredThreads = new ArrayList<ChatMessageThread>();
        this.currentUserId = currentUserId;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        filteredThreads.clear();
        final FilterResults results = new FilterResults();
        // Null or empty text keeps every thread; on this path threads must not be null.
        if (constraint == null || constraint.length() == 0) {
            filteredThreads.addAll(threads);
        } else {
            // The text is lowercased and trimmed, so " Ann " becomes "ann" and matches a thread
            // named "Joanne".
            final String filterPattern = constraint.toString().toLowerCase().trim();
            if (threads != null) {
                for (final ChatMessageThread thread : threads) {
                    if(thread.getName() != null && !thread.getName().equals("")){
                        if (thread.getName().toLowerCase().contains(filterPattern)){
                            filteredThreads.add(thread);
                            continue;
                        }

                    }else {
                        // Unnamed threads match on any other member's name
                        if(thread.getMembers().size() > 0){
                            for(ChatMember user : thread.getMembers()){
                                // Members whose id equals currentUserId, ignoring case, are
                                // skipped, so the current user's own name never makes a thread
                                // match.
                                if(!user.getUserId().equalsIgnoreCase(currentUserId)){
                                    // For a member "Mary Ng", the two forms are "maryng" and "mary
                                    // ng": the text "yng" matches only the joined form and "y n"
                                    // only the spaced form.
                                    if((user.getName().getFirstName().toLowerCase() + user.getName().getLastName().toLowerCase() ).contains(filterPattern) ||
                                            (user.getName().getFirstName().toLowerCase() + " " + user.getName().getLastName().toLowerCase() ).contains(filterPattern)){
                                        filteredThreads.add(thread);
                                        // Stops at the first matching member, so a thread is added
                                        // at most once.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        results.values = filteredThreads;
        results.count = filteredThreads.size();

        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        if (threadAdapter != null) {
            // The adapter's list is cleared and refilled in place rather than replaced, so any
            // code holding that list sees the filtered threads.
            if (threadAdapter.threads != null) {
                threadAdapter.threads.clear();
                threadAdapter.threads.addAll((List<ChatMessageThread>) results.values);
            }
            threadAdapter.refresh();
        }
        if (chatAdapter != null) {
            if (chatAdapter.threads != null) {
                chatAdapter.threads.clear();
                chatAdapter.threads.addAll((List<ChatMessageThread>) results.values);
            }
            chatAdapter.refresh();
        }

    }
}
