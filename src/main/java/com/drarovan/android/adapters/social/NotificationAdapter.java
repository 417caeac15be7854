/*
 * Shows a list of notifications in a RecyclerView, lets the user open what each one points to, and
 * removes it once handled. The adapter owns one GetNotification whose data list holds the rows;
 * the constructor and addNotifications both filter that list to drop friend requests from blocked
 * connections. While binding a row, its ids, category, activity and position are stored as tags on
 * the row view, and the shared click listener reads those tags back to choose a screen. After a
 * tap, the row's notification is deleted on the server and dropped from the list. Friend requests
 * are handled through accept and deny buttons instead, and the list view calls removeSelectedItem
 * once the request is resolved.
 */
package com.drarovan.android.adapters.social;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.api.service.SocialDataManager;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.c.FileTypes;
import com.drarovan.android.fragments.NotificationsFragment;
import com.drarovan.android.fragments.location.ProfileFragment;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.notification.GetNotification;
import com.drarovan.android.model.apiresponse.notification.NotificationData;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.views.NotificationListView;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    /**
     * Single source of rows: getItemCount, binding, clicks and removal all index into this
     * object's data list, so any change to that list must be followed by a notify call.
     */
    private GetNotification notification;
    private String currentUserId;
    private NotificationListView notificationView;
    /**
     * Position of the last friend request whose accept or deny button was pressed;
     * removeSelectedItem removes this index later.
     */
    private int selectedPosition;

    /**
     * Shared by every row, so it keeps no per-row state and reads everything it needs from the
     * tags that bindNotification set on the clicked view.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String category=(String) v.getTag(R.id.id_cloud_notification_category);
            String activity=(String) v.getTag(R.id.id_cloud_notification_activity);
            // The position tag was stored when the row was bound, and it is what the deletion and
            // list removal at the end of this method act on.
            int positionCount=(Integer)v.getTag(R.id.id_notification_position);
            String fileID;
            String type;
            String noteID;
            // Category and activity decide the target: CLOUD opens a file, or a note when type is
            // "note"; SOCIAL opens a feed post; DIGIDEX opens a profile; INSTANT opens a chat
            // group only for message reactions. Other combinations navigate nowhere but still fall
            // through to deletion below.
            if(category.equals("CLOUD")){
                if (activity.equals("comment")) {
                    fileID=(String) v.getTag(R.id.id_cloud_notification_file);

                        ((NotificationsFragment) notificationView.getFragment()).openCloudFile(fileID,activity);
                } else {
                    type=(String) v.getTag(R.id.id_cloud_notification_type);
                    if(type.equals("file") || type.equals("photo") ) {
                        fileID=(String) v.getTag(R.id.id_cloud_notification_file);

                            ((NotificationsFragment) notificationView.getFragment()).openCloudFile(fileID, activity);

                    }else if(type.equals("note")){
                        noteID=(String) v.getTag(R.id.id_notes_notification_note);

                            ((NotificationsFragment) notificationView.getFragment()).openNote(noteID );

                    }
                }
            } else if(category.equals("SOCIAL")){
                String postID=(String) v.getTag(R.id.id_social_notification_feed);

                    ((NotificationsFragment) notificationView.getFragment()).openFeedFragment(postID, activity);

            }  else if(category.equals("DIGIDEX")){
                String userId;
                // For shared contacts the profile to show is the connection id; every other
                // DIGIDEX activity uses the user id from the metadata.
                if(activity.equals("shareContacts")){
                    userId=(String) v.getTag(R.id.id_digidex_notification_connection_id);
                }else
                    userId=(String) v.getTag(R.id.id_digidex_notification_userid);
                ProfileFragment fragment=new ProfileFragment();
                Bundle bundle = new Bundle();
                bundle.putString("other_user_id", userId);
                fragment.setArguments(bundle);

                // The profile is added on top and the notifications fragment hidden rather than
                // replaced, and the back stack entry lets back return to the list.
                // commitAllowingStateLoss lets the commit go ahead even after state was saved.
                notificationView.getFragment().getActivity().getSupportFragmentManager().beginTransaction().
                        add(R.id.fragment_container, fragment).addToBackStack(null).hide(notificationView.getFragment()).commitAllowingStateLoss();
            }else if(category.equals("INSTANT")){ // if notification is of instant
                // check if notification activity is of "messageReaction"
                if(activity.equals("messageReaction")){    // if message reaction then open group
                    String groupID=(String) v.getTag(R.id.id_instant_notification_groupid);
                        ((NotificationsFragment) notificationView.getFragment()).openChatGroup(groupID);
                }
            }

            // Friend requests stay in the list after a tap because they are resolved through the
            // accept and deny buttons.
            if(!activity.equalsIgnoreCase("friendRequest")) {
                // Must run before the local removal, because deleteNotification reads the id of
                // the item still at this position.
                deleteNotification(positionCount);
                notification.getData().remove(positionCount);
                notifyDataSetChanged();
            }

        }
    };

    /**
     * Filtering runs right away so blocked senders' requests never reach the first bind.
     */
    public NotificationAdapter(GetNotification notification, String currentUserId, NotificationListView notificationView) {
        this.notification = notification;
        this.currentUserId = currentUserId;
        this.notificationView = notificationView;
        filterBlockedNotifications();
    }

    // filter notification:
    // if notification is friendRequest coming from digidex, check if sender is present in blockedId
    // if yes, then remove that notification
    private void filterBlockedNotifications(){
        if(notification.getData() != null && !notification.getData().isEmpty()){
            GetNotification copy = new GetNotification();
            copy.getData().addAll(this.notification.getData());
            this.notification.getData().clear();
            for(NotificationData data : copy.getData()){
                if(data.getActivity().equalsIgnoreCase("friendRequest")
                        && data.getCategory().equalsIgnoreCase("digidex")){
                    String receiverId = data.getMetaData().getConnectionId();
                    if(FileTypes.blockedIds.contains(receiverId))
                        continue;
                }
                this.notification.getData().add(data);
            }

        }
    }

    /**
     * Asks the server to delete the notification at this position, using the item's id read at
     * call time.
     */
    private void deleteNotification(int position) {
        SocialDataManager manager = SocialDataManager.getInstance(notificationView.getContext());
        manager.deleteNotification(notification.getData().get(position).getId(), new ApiCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                // By the time the callback runs, the click handler has already removed the item
                // locally, so an empty list here means the last notification was handled and the
                // empty view is shown. Failures are ignored, and the item stays gone from the
                // list.
                if (notification.getData().isEmpty()) {
                    notificationView.showEmptyView();

                }
            }

            @Override
            public void onFailure(BaseResponse response) {

            }
        });
    }

    /**
     * Looks up the row's child views once so binding does not repeat findViewById.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {

        public final View root;
        public final ImageView profilePic;
        public final TextView messageText;
        public final ImageView feedImage;
        public final TextView timeText;
        public final TextView initialsText;
        public final LinearLayout requestLayout;
        public final TextView acceptButton;
        public final TextView denyButton;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            profilePic = root.findViewById(R.id.iv_social_notification_profile_pic);
            messageText = root.findViewById(R.id.tv_social_notification_text);
            feedImage = root.findViewById(R.id.iv_social_notification_feed_pic);
            timeText = root.findViewById(R.id.tv_social_notification_time);
            initialsText = root.findViewById(R.id.tv_name_initials);
            requestLayout = root.findViewById(R.id.layout_request);
            acceptButton = root.findViewById(R.id.tv_accept);
            denyButton = root.findViewById(R.id.tv_deny);
        }
    }

    @Override
    public int getItemCount() {
        return notification.getData().size();
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        bindNotification(holder, position);
    }

    /**
     * Writes every field a click could need as a tag on the row, builds the styled message, sets
     * time, images and avatar, marks unread state, and shows request buttons only for digidex
     * friend requests. Each branch that shows a view also has a path that hides it, because rows
     * are recycled.
     */
    public void bindNotification(final NotificationViewHolder holder, final int position) {
        holder.root.setTag(notification.getData().get(position).getId());
        // Reset to false first so a recycled row does not keep an earlier row's unread mark; the
        // notifyTo loop below may set it to true.
        holder.root.setTag(R.id.id_notification_unread, false);
        holder.root.setTag(R.id.id_social_notification_feed,
                notification.getData().get(position).getMetaData().getFeedId());
        holder.root.setTag(R.id.id_notes_notification_note,
                notification.getData().get(position).getMetaData().getNoteId());
        holder.root.setTag(R.id.id_notes_notification_notebook,
                notification.getData().get(position).getMetaData().getNotebookId());
        holder.root.setTag(R.id.id_cloud_notification_file,
                notification.getData().get(position).getMetaData().getFileId());
        holder.root.setTag(R.id.id_cloud_notification_folder,
                notification.getData().get(position).getMetaData().getFolderId());
        holder.root.setTag(R.id.id_cloud_notification_activity,
                notification.getData().get(position).getActivity());
        holder.root.setTag(R.id.id_cloud_notification_category,
                notification.getData().get(position).getCategory());
        holder.root.setTag(R.id.id_cloud_notification_type,
                notification.getData().get(position).getMetaData().getType());
        holder.root.setTag(R.id.id_cloud_notification_link,
                notification.getData().get(position).getMetaData().getLink());
        holder.root.setTag(R.id.id_cloud_notification_caption,
                notification.getData().get(position).getMetaData().getCaption());
        holder.root.setTag(R.id.id_digidex_notification_userid,
                notification.getData().get(position).getMetaData().getUserId());

        holder.root.setTag(R.id.id_digidex_notification_connection_id,
                notification.getData().get(position).getMetaData().getConnectionId());
        holder.root.setTag(R.id.id_instant_notification_groupid, // setting group_id
                notification.getData().get(position).getMetaData().getGroupId());
        // Captured at bind time; clicks and button presses use this value, so later removals need
        // a rebind to keep it correct.
        holder.root.setTag(R.id.id_notification_position,
                position );

        holder.root.setOnClickListener(itemClickListener);

        String modifiedTime;
        // Message parts are trimmed and joined with one space between them, each styled bold or
        // normal. Parts with any other style are skipped. For example, "Anna " (BOLD) and " liked
        // your post" (NORMAL) become "Anna liked your post" with only the first word bold.
        if (notification.getData().get(position).getMessages() != null) {
            SpannedString sb = new SpannedString("");

            for (int i = 0; i < notification.getData().get(position).getMessages().size(); i++) {

                Spannable spannableString;
                CharSequence spannable;
                if (notification.getData().get(position).getMessages().get(i).getStyle().equalsIgnoreCase("BOLD")) {
                    spannableString = new SpannableString(
                            notification.getData().get(position).getMessages().get(i).getTitle().trim());
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0,
                            notification.getData().get(position).getMessages().get(i).getTitle().trim().length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                    if(sb.length()>0){
                        spannable = TextUtils.concat(sb, " ", spannableString);
                    }else {
                        spannable = TextUtils.concat(sb, spannableString);
                    }

                    // The cast holds because TextUtils.concat returns a SpannedString when any
                    // argument carries spans, and the new piece always does.
                    sb = (SpannedString) spannable;
                } else {
                    if (notification.getData().get(position).getMessages().get(i).getStyle()
                            .equalsIgnoreCase("NORMAL")) {
                        String message = notification.getData().get(position).getMessages().get(i).getTitle();

                        spannableString = new SpannableString(message.trim());
                        spannableString.setSpan(new StyleSpan(Typeface.NORMAL), 0,
                                notification.getData().get(position).getMessages().get(i).getTitle().trim().length(),
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                        if(sb.length()>0){
                            spannable = TextUtils.concat(sb, " ", spannableString);
                        }else {
                            spannable = TextUtils.concat(sb, spannableString);
                        }

                        sb = (SpannedString) spannable;
                    }
                }
            }
            holder.messageText.setText(sb);
        }

        modifiedTime = (DateUtils.getRelativeTimeSpanString(notification.getData().get(position).getModifiedOn())).toString();

        // only a standalone "0 min"/"0 sec", not e.g. "10 min"
        if (modifiedTime.matches("(?s).*\\b0 min.*")) {

            modifiedTime = "Just Now";
        } else if (modifiedTime.matches("(?s).*\\b0 sec.*")) {

            modifiedTime = "Just Now";
        }

        holder.timeText.setText(modifiedTime);

        if (notification.getData().get(position).getMetaData().getImages() != null && notification.getData().get(position).getMetaData().getImages().size() > 0) {

            // The cast applies to density alone before the multiply, so a density of 2.625 gives 2
            // * 75 = 150 pixels.
            holder.feedImage.getLayoutParams().width = (int) holder.feedImage.getContext().getResources().getDisplayMetrics().density * 75;
            // Only the first image of the metadata list is shown as the thumbnail.
            ImageLoader.getInstance().loadUrlWithSize(holder.feedImage.getContext(), notification.getData().get(position).getMetaData().getImages().get(0).getUrl(), R.drawable.placeholder_103, R.drawable.placeholder_103, holder.feedImage);

        } else {
            holder.feedImage.getLayoutParams().width = 0;
        }

        // This check runs after the images check and overrides it when a photo link is present.
        // The width is reset to 0 only if neither this block nor the images block shows one.
        if (notification.getData().get(position).getMetaData().getLink() != null &&
                !notification.getData().get(position).getMetaData().getLink().equals("")  &&
                notification.getData().get(position).getMetaData().getType().equals("photo")) {
            holder.feedImage.getLayoutParams().width = (int) holder.feedImage.getContext().getResources().getDisplayMetrics().density * 75;
            ImageLoader.getInstance().loadUrlWithSize(holder.feedImage.getContext(), notification.getData().get(position).getMetaData().getLink(), R.drawable.placeholder_103, R.drawable.placeholder_103, holder.feedImage);
        } else if (notification.getData().get(position).getMetaData().getImages() == null || notification.getData().get(position).getMetaData().getImages().isEmpty()) {
            holder.feedImage.getLayoutParams().width = 0;
        }


        // The avatar comes from the last entry of actionBy. The blue background and initials are
        // set first as a default, and a non-blank photo URL then replaces them and hides the
        // initials. Rows with no actionBy keep whatever avatar the recycled view had.
        if (notification.getData().get(position).getActionBy() != null && notification.getData().get(position).getActionBy().size() > 0) {
            String intial = AppUtils.getInitialsFromName(notification.getData().get(position).
                    getActionBy().get(notification.getData().get(position).getActionBy().size() - 1).getName().getUserFullName());

            holder.initialsText.setText(intial);
            ImageLoader.getInstance().loadResource(holder.profilePic.getContext(),
                    R.drawable.bg_blue_profile_pic, holder.profilePic);
            if (notification.getData().get(position).getActionBy().get(notification.getData().get(position).
                    getActionBy().size() - 1).getMainImageURL().getUrl() != null && !notification.getData().
                    get(position).getActionBy().get(notification.getData().get(position).
                            getActionBy().size() - 1).getMainImageURL().getUrl().trim().equals("")) {

                ImageLoader.getInstance().loadUrlWithInsert(holder.profilePic.getContext(), notification.getData()
                        .get(position).getActionBy().get(notification.getData().get(position).
                                getActionBy().size() - 1).getMainImageURL().getUrl(), R.drawable.empty_photo,
                        R.drawable.empty_photo, holder.profilePic, ImageOptions.getInstance(holder.profilePic.getContext()).getSmallUrl());
                holder.initialsText.setVisibility(View.GONE);
            } else {
                holder.initialsText.setVisibility(View.VISIBLE);
                holder.initialsText.setText(intial);
                ImageLoader.getInstance().loadResource(holder.profilePic.getContext(),
                        R.drawable.bg_blue_profile_pic, holder.profilePic);
            }
        }

        // Finds the current user's entry among the recipients by case-insensitive id match and
        // stops at the first match, so only that entry's status counts. Digidex notifications are
        // never marked unread here.
        if (notification.getData().get(position).getNotifyTo() != null &&
                !notification.getData().get(position).getCategory().equalsIgnoreCase("digidex")) {
            for (int i = 0; i < notification.getData().get(position).getNotifyTo().size(); i++) {

                if (currentUserId.equalsIgnoreCase(notification.getData().get(position).getNotifyTo().get(i).getUser())) {
                    if (notification.getData().get(position).getNotifyTo().get(i).getStatus().equalsIgnoreCase("UNREAD")) {
                        holder.root.setTag(R.id.id_notification_unread, true);
                    }
                    break;
                }
            }
        }

        // displays accept and deny button when activity is "friendRequest" and category is "digidex"
        // because this is the notification for accepting friend request comming from digidex
        if(notification.getData().get(position)
                .getActivity().equalsIgnoreCase("friendRequest") &&
                notification.getData().get(position).getCategory().equalsIgnoreCase("digidex")){
            // The request layout is made visible here and hidden for every other notification, so
            // a recycled row does not keep the buttons.
            holder.requestLayout.setVisibility(View.VISIBLE);
            // Both buttons record the position and pending id before calling connect, so the list
            // view can later call removeSelectedItem and act on the right notification.
            holder.acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedPosition = position;
                    notificationView.setPendingNotificationId(notification.getData().get(position).getId());
                    String otherUserConnectionId = notification.getData().get(position).getMetaData().getConnectionId();
                    // The status sent is ACCEPTED here and REJECTED from the deny button, always
                    // with the other user's connection id.
                    notificationView.connect("ACCEPTED", otherUserConnectionId);
                }
            });
            holder.denyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedPosition = position;
                    notificationView.setPendingNotificationId(notification.getData().get(position).getId());
                    String otherUserConnectionId = notification.getData().get(position).getMetaData().getConnectionId();
                    notificationView.connect("REJECTED", otherUserConnectionId);
                }
            });
        } else {
            holder.requestLayout.setVisibility(View.GONE);
        }
    }

    /**
     * On the first call the given object becomes the adapter's data; later calls append its items.
     * The whole list is filtered again, which also drops blocked requests that came in the new
     * page, and all rows are rebound.
     */
    public void addNotifications(GetNotification not) {
        if (notification == null) {
            notification = not;
        } else {
            notification.getData().addAll(not.getData());
        }
        filterBlockedNotifications();
        notifyDataSetChanged();
    }

    /**
     * Rows are inflated without being attached to the parent; RecyclerView attaches them itself.
     * The viewType is not used, so every row has the same layout.
     */
    public NotificationViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_notification, parent, false);
        return new NotificationViewHolder(v);
    }

    /**
     * Called once a friend request has been answered. notifyItemRangeChanged rebinds the rows that
     * follow so their stored position tags move down by one; without it, later clicks would act on
     * the wrong index.
     */
    public void removeSelectedItem(){
        notification.getData().remove(selectedPosition);
        notifyItemRemoved(selectedPosition);
        notifyItemRangeChanged(selectedPosition, notification.getData().size());
    }
    /**
     * Treats a missing notification object as empty, so callers can check before any data has
     * arrived.
     */
    public boolean isEmpty() {
        return notification == null ? true : notification.getData().isEmpty();
    }
}
