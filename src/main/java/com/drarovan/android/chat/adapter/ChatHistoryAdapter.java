/*
 * Feeds a RecyclerView with call history threads, one swipeable row per thread showing the other
 * member's name, avatar or initials, online light, day label and a missed, incoming or outgoing
 * line. Two lists are kept: threads is what the rows display, and allThreads is the full set that
 * getFilter passes to ChatThreadFilter. setThreads, appendThreads and a successful delete update
 * both lists. Tapping a row starts an audio or video call activity, and tapping the avatar pushes
 * a profile fragment over the host fragment. Delete confirms in a dialog, stores the row in
 * pendingDeletePosition and calls ChatService, whose callback then removes that row.
 */
package com.drarovan.android.chat.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.instant.AudioCallActivity;
import com.drarovan.android.activities.instant.VideoCallActivity;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.fragments.location.ProfileFragment;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.model.apiresponse.instant.ChatMember;
import com.drarovan.android.model.apiresponse.instant.ChatMessageThread;
import com.drarovan.android.model.apiresponse.instant.DeleteConversationResponse;
import com.drarovan.android.model.apiresponse.profile.Name;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.search.ChatThreadFilter;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.MessageFormatter;
import com.drarovan.android.utilities.NetworkUtils;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerSwipeAdapter supplies mItemManger, which opens and closes the swipe rows; Filterable
 * makes getFilter available to search.
 */
public class ChatHistoryAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Rows are drawn from this list: getItemCount and bindThreadItem index into it, and positions
     * captured by click listeners refer to it.
     */
    public ArrayList<ChatMessageThread> threads;
    /**
     * Full unfiltered set handed to the filter; it holds the same thread objects as threads but is
     * a separate list.
     */
    public ArrayList<ChatMessageThread> allThreads;
    private LayoutInflater inflater;
    private Activity activity;
    private Fragment fragment;
    /**
     * Off by default; when on, rows allow left swipe and show the delete indicator.
     */
    private boolean swipeEnabled = false;

    /**
     * The inflater is taken from the activity here and reused by createThreadViewHolder for every
     * row.
     */
    public ChatHistoryAdapter(Activity activity, ArrayList<ChatMessageThread> threads, Fragment fragment) {
        if (activity != null) {
            this.inflater = activity.getLayoutInflater();
        }
        this.threads = new ArrayList<>();
        this.allThreads = new ArrayList<>();
        // threads keeps the caller's list object, replacing the empty list made two lines up,
        // while allThreads gets its own copy of the elements; removing from threads therefore also
        // changes the caller's list but not allThreads.
        this.threads = threads;
        this.allThreads.addAll(threads);
        this.activity = activity;
        this.fragment = fragment;

    }

    @Override
    public int getItemCount() {
        // Counts the displayed (possibly filtered) list, not allThreads.
        return threads.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        // Id the swipe library uses to find the SwipeLayout in each row; it matches the view
        // ThreadViewHolder stores as swipeLayout.
        return R.id.swipe_layout;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // There is a single view type, so i is passed through but not used to choose a layout.
        return createThreadViewHolder(viewGroup, i);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Every holder this adapter creates comes from createThreadViewHolder, so the cast to
        // ThreadViewHolder holds.
        bindThreadItem((ThreadViewHolder) holder, i);
    }

    /**
     * Rebinds all text, images and listeners on each call because holders are reused; each
     * listener captures this position and thread as finals, so they act on the row as it was at
     * bind time.
     */
    public void bindThreadItem(ThreadViewHolder holder, final int position) {
        // the space layout is only shown for the first item
        if (position == 0) {
            holder.spaceLayout.setVisibility(View.VISIBLE);
        } else {
            holder.spaceLayout.setVisibility(View.GONE);
        }
        // The thread comes from threads, so position refers to the list currently displayed.
        final ChatMessageThread thread = threads.get(position);
        // getOtherUserName cuts names longer than 15 characters, so the row shows at most 15
        // characters plus "...".
        holder.nameText.setText(getOtherUserName(thread.getMembers()));
        setUserImageAndName(thread, holder.avatarImage, holder.initialsText);
        setOnlineStatus(holder.statusLight, thread);
        holder.dateText.setText(MessageFormatter.formatDayLabel(thread.getUpdatedAt()));
        // setCallDetails colours nameText and writes the time and call status into durationText.
        setCallDetails(thread, holder.nameText, holder.durationText);

        // Tapping the row details starts a new call to the other member; without a network only a
        // toast is shown.
        holder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (NetworkUtils.isNetworkAvailable(activity)) {
                    Intent intent;
                    String incomingTypeAudio = "out_going_audio_call";
                    String incomingTypeVideo = "out_going_video_call";
                    // The type is lowercased before comparing, so "Video" or "VIDEO" open
                    // VideoCallActivity; every other type opens AudioCallActivity. Both intents
                    // carry the other member's id and an outgoing call type.
                    if (thread.getType().toLowerCase().equals("video")) {
                        intent = new Intent(activity, VideoCallActivity.class);
                        intent.putExtra("other_user_id", getOtherUserId(thread.getMembers()));
                        intent.putExtra("call_type", incomingTypeVideo);
                    } else {
                        intent = new Intent(activity, AudioCallActivity.class);
                        intent.putExtra("other_user_id", getOtherUserId(thread.getMembers()));
                        intent.putExtra("call_type", incomingTypeAudio);
                    }
                    // Passes the class name of the top activity so the call screen receives where
                    // it was started from.
                    intent.putExtra("call_previous_activity", AppUtils.getTopActivityClassName(activity));
                    activity.startActivity(intent);
                } else {
                    ToastHelper.getInstance().showToast(activity, R.string.error_in_network);
                }
            }
        });

        // Open swipe menus are closed before leaving for the profile, so none stays open when the
        // list is shown again.
        holder.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemManger.closeAllItems();
                openProfile(getOtherUserId(thread.getMembers()));
            }
        });
        // Set on every bind so a recycled row takes the current swipeEnabled value; requestLayout
        // makes the row lay out again after the change.
        holder.swipeLayout.setLeftSwipeEnabled(swipeEnabled);
        holder.swipeLayout.requestLayout();
        // The indicator runs the same confirm-then-delete flow as the delete button, but with the
        // msg_delete_call text and without closing swipe rows first.
        if (swipeEnabled) {
            holder.deleteIndicator.setVisibility(View.VISIBLE);
            holder.deleteIndicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(activity)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // pendingDeletePosition is a single field set just before
                                        // the request; deleteCallback reads it when the response
                                        // arrives to know which row to remove.
                                        pendingDeletePosition = position;
                                        deleteConversation(thread.getCallId());
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            })
                            .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel rebinds all rows before dismissing the dialog.
                                    notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            }).setMessage(R.string.msg_delete_call).create().show();
                }
            });
        } else {
            holder.deleteIndicator.setVisibility(View.INVISIBLE);
        }

        // The delete button lives in the swipe menu; every open menu is closed before the confirm
        // dialog appears.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemManger.closeAllItems();
                new AlertDialog.Builder(activity)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    pendingDeletePosition = position;
                                    deleteConversation(thread.getCallId());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        })
                        .setMessage(R.string.msg_delete_conversation)
                        .create()
                        .show();
            }
        });
        //Hide divider from last item
        if (position == getItemCount() - 1) {
            // The last row has no divider; since holders are reused, other rows set it back to
            // VISIBLE.
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        //mItemManger is member in RecyclerSwipeAdapter Class
        mItemManger.bindView(holder.itemView, position);

        // Only onStartOpen acts: it closes every other open row, so one row at a time shows its
        // delete menu.
        holder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout swipeLayout) {
                mItemManger.closeAllExcept(swipeLayout);
            }

            @Override
            public void onUpdate(SwipeLayout swipeLayout, int i, int i1) {

            }

            @Override
            public void onHandRelease(SwipeLayout swipeLayout, float v, float v1) {

            }

            @Override
            public void onOpen(SwipeLayout swipeLayout) {

            }

            @Override
            public void onStartClose(SwipeLayout swipeLayout) {


            }

            @Override
            public void onClose(SwipeLayout swipeLayout) {

            }
        });
    }

    /**
     * Picks whichever of the first two members is not the signed-in user. Example: with myId "a",
     * members [a, b] give "b" and members [b, a] also give "b". When the first member is the user,
     * a second member must be present.
     */
    private String getOtherUserId(List<ChatMember> members) {
        String myId = AppPreferences.getInstance(activity).getUserProfile().getUserId();
        ChatMember youMember;
        if (members.get(0).getUserId().equals(myId)) {
            youMember = members.get(1);
        } else {
            youMember = members.get(0);
        }
        return youMember.getUserId();
    }

    /**
     * Uses the same pick rule as getOtherUserId; the other member's isOnline flag, which
     * setUserOnline can change, picks the green or gray light.
     */
    private void setOnlineStatus(ImageView statusImage, ChatMessageThread thread) {
        String myId = AppPreferences.getInstance(activity).getUserProfile().getUserId();
        boolean online;
        if (thread.getMembers().get(0).getUserId().equals(myId)) {
            online = thread.getMembers().get(1).isOnline();
        } else {
            online = thread.getMembers().get(0).isOnline();
        }
        if (online) {
            statusImage.setImageResource(R.drawable.status_green);
        } else {
            statusImage.setImageResource(R.drawable.status_gray);
        }
    }

    /**
     * Sets the other member's initials and the blue background first, so a recycled view does not
     * keep an old photo. When the member has a non-empty image URL, the initials are hidden, the
     * photo is loaded at the small size from ImageOptions, and the method returns early.
     */
    private void setUserImageAndName(ChatMessageThread thread, ImageView userImage, TextView nameInitials) {
        String myId = AppPreferences.getInstance(activity).getUserProfile().getUserId();
        String initials;
        if (thread.getMembers().get(0).getUserId().equals(myId)) {
            initials = AppUtils.getInitials(thread.getMembers().get(1).getName());
            nameInitials.setText(initials);
            ImageLoader.getInstance().loadResource(userImage.getContext(), R.drawable.bg_blue_profile_pic, userImage);
            if (thread.getMembers().get(1).getMainImageUrl().getUrl() != null && !thread.getMembers().get(1).getMainImageUrl().getUrl().isEmpty()) {
                nameInitials.setVisibility(View.GONE);
                ImageLoader.getInstance().loadUrlWithInsert(userImage.getContext(),
                        thread.getMembers().get(1).getMainImageUrl().getUrl(),
                        R.drawable.ic_profile_male, R.drawable.ic_profile_male, userImage,
                        ImageOptions.getInstance(activity).getSmallUrl());
                return;
            }
        } else {
            initials = AppUtils.getInitials(thread.getMembers().get(0).getName());
            nameInitials.setText(initials);
            ImageLoader.getInstance().loadResource(userImage.getContext(), R.drawable.bg_blue_profile_pic, userImage);
            if (thread.getMembers().get(0).getMainImageUrl().getUrl() != null && !thread.getMembers().get(0).getMainImageUrl().getUrl().isEmpty()) {
                nameInitials.setVisibility(View.GONE);
                ImageLoader.getInstance().loadUrlWithInsert(userImage.getContext(),
                        thread.getMembers().get(0).getMainImageUrl().getUrl(),
                        R.drawable.ic_profile_male, R.drawable.ic_profile_male, userImage,
                        ImageOptions.getInstance(activity).getSmallUrl());
                return;
            }
        }
        // Reached only when there is no image URL; visibility is set back to VISIBLE because a
        // recycled holder may have had the initials hidden.
        nameInitials.setVisibility(View.VISIBLE);
        nameInitials.setText(initials);
        ImageLoader.getInstance().loadResource(userImage.getContext(), R.drawable.bg_blue_profile_pic, userImage);
    }

    /**
     * Statuses "INITIATED", "DROPPED" and "REJECTED" (compared exactly, case sensitive) mark a
     * missed call in the missed colour. Any other status uses the normal colour and reads as
     * outgoing when getFrom equals the signed-in user, incoming otherwise. Example: status
     * "REJECTED" on a video thread shows the time, " - ", and call_missed filled with the
     * capitalized type.
     */
    private void setCallDetails(ChatMessageThread thread, TextView heading, TextView timeText) {
        String myId = AppPreferences.getInstance(activity).getUserProfile().getUserId();
        String dateText = MessageFormatter.formatTimeWithAmPm(thread.getUpdatedAt());
        String channelName = AppUtils.capitalize(thread.getType());
        if (thread.getCallStatus().equals("INITIATED") ||
                thread.getCallStatus().equals("DROPPED") ||
                thread.getCallStatus().equals("REJECTED")) {
            heading.setTextColor(ContextCompat.getColor(activity, R.color.missed_call_text));
            // The text is the AM/PM time, " - ", then the string resource with its placeholder
            // filled by channelName.
            timeText.setText(dateText + " - " +
                    String.format(activity.getString(R.string.call_missed), channelName));
        } else {
            heading.setTextColor(ContextCompat.getColor(activity, R.color.normal_call_text));
            if (!myId.equals(thread.getFrom())) {
                timeText.setText(dateText + " - " +
                        String.format(activity.getString(R.string.call_incoming), channelName));
            } else {
                timeText.setText(dateText + " - " +
                        String.format(activity.getString(R.string.call_outgoing), channelName));
            }
        }
    }

    /**
     * Adds ProfileFragment into fragment_container of the host activity and hides the list
     * fragment instead of replacing it. The back stack entry lets Back remove the profile and show
     * the list again. commitAllowingStateLoss lets the commit run even after the activity saved
     * its state, though the change may then be lost on restore.
     */
    private void openProfile(String otherUserId) {
        Bundle bundle = new Bundle();
        bundle.putString("other_user_id", otherUserId);
        bundle.putBoolean("come_from_social", true);
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(bundle);
        this.fragment.getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .hide(this.fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Only one pending delete is tracked; a second delete before the first response arrives
     * overwrites it.
     */
    private int pendingDeletePosition;

    /**
     * The progress dialog shown here is hidden in both branches of deleteCallback.
     */
    private void deleteConversation(String callId) {
        ProgressDialogManager.getInstance().showProgressForActivity(activity, R.string.message_loading);
        ChatService.getInstance(activity).deleteConversation(callId, deleteCallback);
    }

    /**
     * One callback instance serves every delete request and finds its row through
     * pendingDeletePosition.
     */
    private ApiCallback<DeleteConversationResponse> deleteCallback = new ApiCallback<DeleteConversationResponse>() {
        @Override
        public void onSuccess(DeleteConversationResponse response) {
            if (response != null) {
                // The row is removed only when ErrorHandler.handleError returns true for the
                // response; otherwise only the progress dialog is hidden.
                if (ErrorHandler.getInstance().handleError(activity, response)) {
                    // The row is taken out of both threads and allThreads, so the filter built
                    // from allThreads no longer shows it.
                    ChatMessageThread removedThread = threads.remove(pendingDeletePosition);
                    // Removes the same object from allThreads by equality, since positions in
                    // threads and allThreads can differ once filtered.
                    allThreads.remove(removedThread);
                    notifyDataSetChanged();
                }
            }
            // Runs whether or not the response was null or handled, so the spinner is always
            // cleared on success.
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(DeleteConversationResponse error) {
            if (error != null) {
                // The toast shows the server message only when handleNetworkError returns true for
                // this error.
                if (ErrorHandler.getInstance().handleNetworkError(activity, error)) {
                    ToastHelper.getInstance().showToast(activity, error.getErrorMsg());
                }
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    /**
     * Unlike getOtherUserId, this checks that a second member exists before reading it. Names
     * longer than 15 characters become the first 15 plus "...": a 20-character name gives 18
     * characters, while a name of exactly 15 is returned unchanged.
     */
    private String getOtherUserName(List<ChatMember> members) {
        String myId = AppPreferences.getInstance(activity).getUserProfile().getUserId();
        Name youName;
        if (!members.get(0).getUserId().equals(myId)) {
            youName = members.get(0).getName();
        } else if (members.size() > 1) {
            youName = members.get(1).getName();
        } else {
            youName = null;
        }
        if (youName.getUserFullName().length() > 15) {
            return youName.getUserFullName().substring(0, 15) + "...";
        } else {
            return youName.getUserFullName();
        }

    }

    /**
     * Sets the online flag on the matching member of every two-member thread in threads, comparing
     * ids without case and checking the first member before the second. All rows are rebound even
     * when fromUserId is null.
     */
    public void setUserOnline(String fromUserId, boolean isOnline) {
        if (fromUserId != null) {
            for (ChatMessageThread thread : threads) {
                if (thread.getMembers() != null && thread.getMembers().size() == 2 &&
                        (thread.getMembers().get(0).getUserId().equalsIgnoreCase(fromUserId) ||
                                thread.getMembers().get(1).getUserId().equalsIgnoreCase(fromUserId))) {
                    if (thread.getMembers().get(0).getUserId().equalsIgnoreCase(fromUserId)) {
                        thread.getMembers().get(0).setOnline(isOnline);
                    } else {
                        thread.getMembers().get(1).setOnline(isOnline);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * allThreads is cleared and refilled, so the filter searches only the threads given here.
     */
    public void setThreads(ArrayList<ChatMessageThread> threads) {
        this.threads = null;
        // Like the constructor, threads keeps the caller's list object while allThreads is
        // refilled with its elements.
        this.threads = threads;
        this.allThreads.clear();
        this.allThreads.addAll(threads);
        notifyDataSetChanged();
    }


    /**
     * Rebinds every row without changing data, for callers that have edited the thread objects or
     * list in place.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        // The rebind applies the new value to visible rows through setLeftSwipeEnabled and the
        // indicator visibility in bindThreadItem.
        this.swipeEnabled = swipeEnabled;
        notifyDataSetChanged();
    }

    /**
     * New threads go to both lists so the filter can find them; a null threads list is replaced
     * with a new one first.
     */
    public void appendThreads(ArrayList<ChatMessageThread> threads) {
        if (this.threads == null) {
            this.threads = new ArrayList<>();
        }
        this.threads.addAll(threads);
        this.allThreads.addAll(threads);
        notifyDataSetChanged();
    }

    public ThreadViewHolder createThreadViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root view's layout_ attributes from XML are not
        // applied against the RecyclerView.
        View itemView = inflater.inflate(R.layout.list_item_chat_history, null);
        return new ThreadViewHolder(itemView);
    }

    // a missing list is not reported as empty
    public boolean isEmpty() {
        if (threads == null) {
            return false;
        }
        return threads.isEmpty();
    }

    /**
     * Finds each row view once by id so bindThreadItem can set them without lookups on every bind.
     */
    public static class ThreadViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView durationText;
        private TextView initialsText;
        private TextView deleteButton;
        private TextView dateText;
        private ImageView statusLight;
        private ImageView avatarImage;
        private ImageView iconImage;
        private ImageView deleteIndicator;
        private SwipeLayout swipeLayout;
        private LinearLayout spaceLayout;
        private View divider;
        private RelativeLayout detailLayout;

        public ThreadViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            durationText = (TextView) itemView.findViewById(R.id.text_view_time_duration);
            initialsText = (TextView) itemView.findViewById(R.id.tv_name_initials);
            statusLight = (ImageView) itemView.findViewById(R.id.ivStatusLight);
            avatarImage = (ImageView) itemView.findViewById(R.id.ivRoundImage);
            iconImage = (ImageView) itemView.findViewById(R.id.iv_icon);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe_layout);
            deleteButton = (TextView) itemView.findViewById(R.id.iv_delete);
            deleteIndicator = (ImageView) itemView.findViewById(R.id.iv_delete_indicator);
            dateText = (TextView) itemView.findViewById(R.id.tvDate);
            spaceLayout = (LinearLayout) itemView.findViewById(R.id.ll_space);
            divider = itemView.findViewById(R.id.divider);
            detailLayout = (RelativeLayout) itemView.findViewById(R.id.rlDetail);

        }

    }

    @Override
    public Filter getFilter() {
        // Each call builds a new ChatThreadFilter given the signed-in user's id, this adapter and
        // the full allThreads list.
        String myId = AppPreferences.getInstance(activity).getUserProfile().getUserId();
        return new ChatThreadFilter(myId, this, allThreads);
    }


}
