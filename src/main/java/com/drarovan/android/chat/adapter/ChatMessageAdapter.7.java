/*
 * Feeds a RecyclerView with the messages of one chat thread. getItemViewType gives each row a type
 * number: row 0 is always 23, the header, and every other row takes the number stored on its
 * message. onCreateViewHolder turns that number into a layout and holder, and onBindViewHolder
 * sends the same number to a bind method that fills the holder. The bind methods share the
 * messages list, the thread's member list (for avatars and initials) and the fragment (for
 * member-count checks). updateMessage and updateReaction call ChatService and, in their callbacks,
 * may replace a list entry and call refreshViews; addMessage appends and sets the entry-animation
 * flag.
 */
package com.drarovan.android.chat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.data.ImageOptions;
import com.drarovan.android.model.ImageUrl;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.instant.CallInfo;
import com.drarovan.android.model.apiresponse.instant.ChatMessage;
import com.drarovan.android.model.apiresponse.instant.ChatMessageThread;
import com.drarovan.android.model.apiresponse.instant.ReactionMessageResponse;
import com.drarovan.android.model.apiresponse.profile.Name;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.views.CustomEmojiTextView;
import com.drarovan.android.views.SimpleRelativeAnimator;

import java.util.ArrayList;
import pl.droidsonroids.gif.GifImageView;

/**
 * Adapter for the messages of a chat thread.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set to true by addMessage just before the new message is appended and the views are
     * refreshed.
     */
    private boolean pendingEntryAnimation;
    /**
     * Backing list for every row: RecyclerView position N reads index N, including row 0, which is
     * always shown as the header whatever message sits at index 0.
     */
    private ArrayList<ChatMessage> messages;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Owning fragment, asked by the bind methods whether the chat has multiple members and by
     * AnimojiHolder to close the keyboard panel on tap.
     */
    private com.drarovan.android.fragments.instant.ChatMessageFragment chatFragment;
    /**
     * Thread these messages belong to; its member list is searched by sender id for names and
     * avatars, and it is passed to AppUtils.getMessageTimeLabel.
     */
    private ChatMessageThread thread;

    /**
     * Holder for row 0 (view type 23); onBindViewHolder clears its name, hides its divider and
     * sets its height to 50 dp.
     */
    public class NameHeaderHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private View divider;

        public NameHeaderHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            divider = view.findViewById(R.id.divider);
        }
    }

    /**
     * Holder for view types 19 and 25, built on the plain text layouts for own and others'
     * messages; bindDeletedMessage restyles it as a removed-message bubble.
     */
    public class DeletedMessageViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout profileFrame;
        private ImageView avatarImage;
        private TextView initialsText;
        private CustomEmojiTextView messageText;
        private TextView timeText;
        private View spaceView;
        private LinearLayout container;
        private LinearLayout receiptContainer;
        private LinearLayout timeAndReceiptContainer;

        private DeletedMessageViewHolder(View view) {
            super(view);
            profileFrame = (FrameLayout) view.findViewById(R.id.fl_profile_picture);
            avatarImage = (ImageView) view.findViewById(R.id.ivUser);
            initialsText = (TextView) view.findViewById(R.id.tv_name_initials);
            messageText = (CustomEmojiTextView) view.findViewById(R.id.tvMessageText);
            timeText = (TextView) view.findViewById(R.id.msg_time);
            spaceView = view.findViewById(R.id.space);
            container = (LinearLayout) view.findViewById(R.id.container);
            receiptContainer = (LinearLayout) view.findViewById(R.id.ll_read_receipt_container);
            timeAndReceiptContainer = (LinearLayout) view.findViewById(R.id.ll_time_and_receipt);
        }
    }

    /**
     * Holder for view type 8, a date row filled by bindDateHeader.
     */
    public class DateDividerViewHolder extends RecyclerView.ViewHolder {
        private TextView dateText;

        private DateDividerViewHolder(View view) {
            super(view);
            dateText = (TextView) view.findViewById(R.id.tvDate);
        }
    }

    /**
     * Holder for view type 22; a tap anywhere on the row asks the fragment to close the keyboard
     * panel.
     */
    public class AnimojiHolder extends RecyclerView.ViewHolder {
        private FrameLayout profileFrame;
        private ImageView userImage;
        private TextView initialsText;
        private TextView timeText;
        private GifImageView animojiImage;
        private View spaceView;
        private LinearLayout receiptContainer;
        private LinearLayout timeAndReceiptContainer;

        private AnimojiHolder(View view) {
            super(view);
            profileFrame = (FrameLayout) view.findViewById(R.id.fl_profile_picture);
            userImage = (ImageView) view.findViewById(R.id.ivUser);
            initialsText = (TextView) view.findViewById(R.id.tv_name_initials);
            timeText = (TextView) view.findViewById(R.id.msg_time);
            animojiImage = (GifImageView) view.findViewById(R.id.iv_animoji);
            spaceView = view.findViewById(R.id.space);
            receiptContainer = (LinearLayout) view.findViewById(R.id.ll_read_receipt_container);
            timeAndReceiptContainer = (LinearLayout) view.findViewById(R.id.ll_time_and_receipt);
            // The listener is attached once, when the holder is created, so it stays across
            // rebinds; as an inner class it reaches chatFragment through the adapter instance.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chatFragment.closeKeyboardPanel();
                }
            });
        }
    }

    /**
     * Fills a PlainTextHolder (types 13 and 24) with a call summary. In order it sets the
     * timestamp, the trailing spacer, the bubble shape from ownership and position, and the avatar
     * or initials on the first bubble of another member's run. It then sets the icon and label
     * from call type and status, and last the read receipts. The holder passed in must have been
     * created for type 13 or 24, or the cast fails.
     */
    private void bindCallMessage(int position, RecyclerView.ViewHolder v){
        PlainTextHolder holder = (PlainTextHolder) v;
        final ChatMessage message = messages.get(position);
        CallInfo callInfo = message.getCall();

        // This cast requires the row's root view to be a SimpleRelativeAnimator.
        final SimpleRelativeAnimator animator = (SimpleRelativeAnimator) holder.itemView;

        // Messages flagged to hide their timestamp set the whole time-and-receipt row to GONE, so
        // it takes no space.
        if(message.isShouldHideTimeStamp()){
            holder.timeReceiptLayout.setVisibility(View.GONE);
        } else {
            holder.timeReceiptLayout.setVisibility(View.VISIBLE);
            holder.timeText.setText(AppUtils.getMessageTimeLabel(message, thread));
        }
        // Only the last row shows the spacer, leaving room under the final message. Other rows set
        // it back to GONE because a recycled holder may still be VISIBLE from an earlier bind.
        if(position == getItemCount()-1){
            holder.spaceView.setVisibility(View.VISIBLE);
        } else {
            holder.spaceView.setVisibility(View.GONE);
        }
        // Own messages pick one of three call bubbles; any position other than TOP or MIDDLE gets
        // the bottom shape.
        if(message.isMine()){
            if(message.getMessagePosition() == ChatMessage.MessagePosition.TOP){
                holder.containerLayout.setBackgroundResource(R.drawable.call_mine_top);
            } else if (message.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE){
                holder.containerLayout.setBackgroundResource(R.drawable.call_mine_middle);
            } else {
                holder.containerLayout.setBackgroundResource(R.drawable.call_mine_bottom);
            }
        } else {
            // When the fragment reports multiple members the profile frame is shown; otherwise it
            // is GONE and takes no width.
            if (chatFragment.hasMultipleMembers()){
                holder.profileFrame.setVisibility(View.VISIBLE);
            } else {
                holder.profileFrame.setVisibility(View.GONE);
            }
            // Only the TOP bubble of another member's run shows the avatar. MIDDLE and BOTTOM set
            // the frame INVISIBLE, which keeps its width so the bubbles stay lined up under the
            // avatar.
            if(message.getMessagePosition() == ChatMessage.MessagePosition.TOP){
                holder.containerLayout.setBackgroundResource(R.drawable.call_other_top);
                // Defaults used when no member matches the sender id: an empty Name and no URL,
                // which leads into the initials branch.
                Name name = new Name();
                ImageUrl url = null;
                // Linear search of the thread members; the first member whose user id equals the
                // message's sender id supplies name and image.
                for(int i = 0; i < thread.getMembers().size(); i++){
                    if(thread.getMembers().get(i).getUserId().equals(message.getFromId())){
                        name = thread.getMembers().get(i).getName();
                        url = thread.getMembers().get(i).getMainImageUrl();
                        break;
                    }
                }
                // A non-empty image URL wins over initials, and the initials view is hidden so it
                // does not lie over the loaded picture.
                if (url != null && url.getUrl() != null && !url.getUrl().isEmpty()){
                    holder.initialsText.setVisibility(View.GONE);
                    ImageLoader.getInstance().loadUrlWithInsert(holder.userImage.getContext(), url.getUrl(), 2131232911, 2131232911, holder.userImage, ImageOptions.getInstance(context).build());
                } else {
                    // Initials are the first character of the first and last names, skipping
                    // either one that is empty: first name "Sam" and last name "Lee" give "SL",
                    // and an empty last name gives just "S".
                    String c = "";
                    c = c + (name.getFirstName().equals("")? "" : name.getFirstName().substring(0,1));
                    c = c + (name.getLastName().equals("")? "" : name.getLastName().substring(0,1));
                    holder.initialsText.setVisibility(View.VISIBLE);
                    holder.initialsText.setText(c);
                    // Draws the blue profile background behind the initials text.
                    ImageLoader.getInstance().loadResource(holder.userImage.getContext(),R.drawable.bg_blue_profile_pic, holder.userImage);
                }
            } else if(message.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE){
                holder.containerLayout.setBackgroundResource(R.drawable.call_other_middle);
                if (chatFragment.hasMultipleMembers()){
                    holder.profileFrame.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.containerLayout.setBackgroundResource(R.drawable.call_other_bottom);
                if (chatFragment.hasMultipleMembers()){
                    holder.profileFrame.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Padding is 20 dp left and right and 9 dp top and bottom, converted to pixels for the
        // device density.
        holder.containerLayout.setPadding(AppUtils.dpToPixels(context, 20), AppUtils.dpToPixels(context, 9), AppUtils.dpToPixels(context, 20), AppUtils.dpToPixels(context, 9));
        holder.messageText.setTextColor(Color.WHITE);
        holder.messageText.setCompoundDrawablePadding(AppUtils.dpToPixels(context, 10));
        holder.messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        // Any call type other than the exact string "AUDIO" is treated as video and gets the
        // camera icon.
        if(callInfo.getCallType().equals("AUDIO")){
            holder.messageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call4, 0, 0, 0);
        } else {
            holder.messageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cam_on, 0, 0, 0);
        }
        // Only a status of exactly "END" counts as a finished call with a duration; every other
        // status is labelled as missed.
        if(callInfo.getStatus().equals("END")){
            // AppUtils builds the duration text from the call's start and end times.
            String duration = AppUtils.formatDuration(callInfo.getStartTime(), callInfo.getEndTime());
            String text;
            if(callInfo.getCallType().equals("AUDIO")){
                text = "Audio Call ";
            } else {
                text = "Video Call ";
            }
            // The result reads "Audio Call Time: " or "Video Call Time: " followed by the
            // formatted duration.
            holder.messageText.setText(text);
            holder.messageText.append("Time: " + duration);
        } else {
            // For a missed call the call bubble chosen above is replaced by the group bubble of
            // the same ownership and position.
            String text = (callInfo.getCallType().equals("AUDIO")? "Missed Audio Call" : "Missed Video Call");
            if(message.isMine()){
                if(message.getMessagePosition() == ChatMessage.MessagePosition.TOP){
                    holder.containerLayout.setBackgroundResource(R.drawable.group_mine_top);
                } else if(message.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE){
                    holder.containerLayout.setBackgroundResource(R.drawable.group_mine_middle);
                } else {
                    holder.containerLayout.setBackgroundResource(R.drawable.group_mine_bottom);
                }
            } else {
                if(message.getMessagePosition() == ChatMessage.MessagePosition.TOP){
                    holder.containerLayout.setBackgroundResource(R.drawable.group_other_top);
                } else if(message.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE){
                    holder.containerLayout.setBackgroundResource(R.drawable.group_other_middle);
                } else {
                    holder.containerLayout.setBackgroundResource(R.drawable.group_other_bottom);
                }
            }
            holder.messageText.setText(text);
        }

        // Receipts are added last, into the receipt container inside the time row.
        addReadReceipts(position, holder.receiptContainer);

    }

    /**
     * Counts every entry of messages, so the header row at position 0 also uses index 0 of the
     * list.
     */
    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // the first row is always the name header
        if(position == 0){
            // Type 23 belongs to no message; it maps to NameHeaderHolder in onCreateViewHolder and
            // to the header branch in onBindViewHolder.
            return 23;
        }
        // Every other row uses the number stored on the message itself, which has to be one of the
        // cases handled in onCreateViewHolder.
        return messages.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder
        onCreateViewHolder(ViewGroup parent, int viewType) {
        // Paired cases such as 2 and 3 share one layout and holder and are told apart later, in
        // onBindViewHolder. The holder class built for each type must match the cast in the bind
        // method that onBindViewHolder chooses for it, and any number not listed here yields null.
        switch (viewType) {
            case 0: {
                // These layouts are inflated without a parent, so the layout parameters on their
                // XML root are not applied; only the header at type 23 passes the parent, with
                // attachToRoot false.
                View view = inflater.inflate(R.layout.list_item_my_text_message, null);
                return new CompactTextHolder(view);
            }
            case 1: {
                View view = inflater.inflate(R.layout.list_item_other_text_message, null);
                return new ReactionTextHolder(view);
            }
            case 2:
            case 3: {
                View view = inflater.inflate(R.layout.list_item_my_image_message, null);
                return new GifImageHolder(view);
            }
            case 4:
            case 5: {
                View view = inflater.inflate(R.layout.list_item_my_cloud_message, null);
                return new FileMessageHolder(view);
            }
            case 6:
            case 7: {
                View view = inflater.inflate(R.layout.list_item_my_image_text_message, null);
                return new ImageMessageHolder(view);
            }
            case 8: {
                View view = inflater.inflate(R.layout.list_item_chat_date_divider, null);
                return new DateDividerViewHolder(view);
            }
            case 9:
            case 10: {
                View view = inflater.inflate(R.layout.list_item_my_cloud_message, null);
                return new FileMessageHolder(view);
            }
            case 11:
            case 12: {
                View view = inflater.inflate(R.layout.list_item_emoji_message, null);
                return new LargeEmojiHolder(view);
            }
            // Types 13 and 24 both build PlainTextHolder, 13 from the own-message layout and 24
            // from the other-message layout, and onBindViewHolder sends both to bindCallMessage.
            case 13: {
                View view = inflater.inflate(R.layout.list_item_my_text_message, null);
                return new PlainTextHolder(view);
            }
            case 14:
            case 15: {
                View view = inflater.inflate(R.layout.list_item_video_message, null);
                return new VideoHolder(view);
            }
            case 16:
            case 17: {
                View view = inflater.inflate(R.layout.list_item_link_message, null);
                return new EventCardHolder(view);
            }
            case 18: {
                View view = inflater.inflate(R.layout.list_item_location_message, null);
                return new LinkCardHolder(view);
            }
            // Deleted messages reuse the text layouts: type 19 the own-message layout and type 25
            // the other-message layout.
            case 19: {
                View view = inflater.inflate(R.layout.list_item_my_text_message, null);
                return new DeletedMessageViewHolder(view);
            }
            case 20: {
                View view = inflater.inflate(R.layout.list_item_my_text_message, null);
                return new CompactTextHolder(view);
            }
            case 21: {
                View view = inflater.inflate(R.layout.list_item_my_quote_message, null);
                return new MessageViewHolder(view);
            }
            case 22: {
                View view = inflater.inflate(R.layout.list_item_animoji_message, null);
                return new AnimojiHolder(view);
            }
            case 23: {
                //name header
                View view = inflater.inflate(R.layout.list_deleted_header, parent, false);
                return new NameHeaderHolder(view);
            }
            case 24: {
                View view = inflater.inflate(R.layout.list_item_other_text_message, null);
                return new PlainTextHolder(view);
            }
            case 25: {
                View view = inflater.inflate(R.layout.list_item_other_text_message, null);
                return new DeletedMessageViewHolder(view);
            }
            default:
                return null;
        }
    }

    /**
     * Shows a deleted message as a placeholder bubble with the same timestamp, spacer,
     * bubble-position and avatar rules as bindCallMessage, but with the chat bubble drawables. Own
     * messages get a gray delete icon and gray text; others get 70 percent opacity and white text.
     * The text is always "Message was removed", whatever the message held.
     */
    public void bindDeletedMessage(int position, RecyclerView.ViewHolder v){
        DeletedMessageViewHolder holder = (DeletedMessageViewHolder) v;
        final ChatMessage message = messages.get(position);
        final SimpleRelativeAnimator animator = (SimpleRelativeAnimator) holder.itemView;
        if(message.isShouldHideTimeStamp()){
            holder.timeAndReceiptContainer.setVisibility(View.GONE);
        } else {
            holder.timeAndReceiptContainer.setVisibility(View.VISIBLE);
            holder.timeText.setText(AppUtils.getMessageTimeLabel(message, thread));
        }

        if(position == getItemCount()-1){
            holder.spaceView.setVisibility(View.VISIBLE);
        } else {
            holder.spaceView.setVisibility(View.GONE);
        }

        if(message.isMine()){
            if(message.getMessagePosition() == ChatMessage.MessagePosition.TOP){
                holder.container.setBackgroundResource(R.drawable.chat_mine_top);
            } else if (message.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE){
                holder.container.setBackgroundResource(R.drawable.chat_mine_middle);
            } else {
                holder.container.setBackgroundResource(R.drawable.chat_mine_bottom);
            }
            holder.messageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete_gray, 0, 0, 0);
            // Opaque gray: alpha 255 with red 134, green 143 and blue 148.
            holder.messageText.setTextColor(Color.argb(255, 134, 143, 148));
        } else {
            if (chatFragment.hasMultipleMembers()){
                holder.profileFrame.setVisibility(View.VISIBLE);
            } else {
                holder.profileFrame.setVisibility(View.GONE);
            }
            if(message.getMessagePosition() == ChatMessage.MessagePosition.TOP){
                holder.container.setBackgroundResource(R.drawable.chat_other_top);
                Name name = new Name();
                ImageUrl url = null;
                for(int i = 0; i < thread.getMembers().size(); i++){
                    if(thread.getMembers().get(i).getUserId().equals(message.getFromId())){
                        name = thread.getMembers().get(i).getName();
                        url = thread.getMembers().get(i).getMainImageUrl();
                        break;
                    }
                }
                if (url != null && url.getUrl() != null && !url.getUrl().isEmpty()){
                    holder.initialsText.setVisibility(View.GONE);
                    ImageLoader.getInstance().loadUrlWithInsert(holder.avatarImage.getContext(), url.getUrl(), 2131232911, 2131232911, holder.avatarImage, ImageOptions.getInstance(context).build());
                } else {
                    String c = "";
                    c = c + (name.getFirstName().equals("")? "" : name.getFirstName().substring(0,1));
                    c = c + (name.getLastName().equals("")? "" : name.getLastName().substring(0,1));
                    holder.initialsText.setVisibility(View.VISIBLE);
                    holder.initialsText.setText(c);
                    ImageLoader.getInstance().loadResource(holder.avatarImage.getContext(),R.drawable.bg_blue_profile_pic, holder.avatarImage);
                }
            } else if(message.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE){
                holder.container.setBackgroundResource(R.drawable.chat_other_middle);
                if (chatFragment.hasMultipleMembers()){
                    holder.profileFrame.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.container.setBackgroundResource(R.drawable.chat_other_bottom);
                if (chatFragment.hasMultipleMembers()){
                    holder.profileFrame.setVisibility(View.INVISIBLE);
                }
            }
            // Others' deleted bubbles are drawn at 70 percent opacity.
            holder.container.setAlpha(0.7f);
            holder.messageText.setCompoundDrawablesWithIntrinsicBounds(2131232912, 0, 0, 0);
            holder.messageText.setTextColor(Color.WHITE);
        }
        // Padding is 19 dp left, 1 dp top, 29 dp right and 1 dp bottom.
        holder.container.setPadding(AppUtils.dpToPixels(context, 19), AppUtils.dpToPixels(context, 1), AppUtils.dpToPixels(context, 29), AppUtils.dpToPixels(context, 1));
        holder.messageText.setCompoundDrawablePadding(AppUtils.dpToPixels(context, 9));
        holder.messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        // Set after the icon, colour and size, so the fixed label replaces any text the recycled
        // holder showed.
        holder.messageText.setText("Message was removed");

        addReadReceipts(position, holder.receiptContainer);
    }

    /**
     * Sends edited text for the message at position to ChatService and shows a loading dialog
     * until a callback arrives. Both callbacks hide the dialog. Only the onFailure callback with a
     * non-null response stores the passed message at position, with updatedAt set to the current
     * time, and redraws.
     */
    public void updateMessage(final int position, final ChatMessage message){
        try {
            ProgressDialogManager.getInstance().showProgressWithResource(context, R.string.message_loading);
            // The id is read from the list entry currently at position, not from the passed
            // message, so position must still point to the same message when this is called.
            ChatService.getInstance(context).editMessage(messages.get(position).getId(), message.getMessage(), new ApiCallback<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    ProgressDialogManager.getInstance().hideProgress();
                }

                @Override
                public void onFailure(BaseResponse response) {
                    if (response != null) {
                        // Stamped with System.currentTimeMillis, milliseconds since the epoch.
                        message.setUpdatedAt(System.currentTimeMillis());
                        messages.set(position, message);
                        refreshViews();
                    }
                    ProgressDialogManager.getInstance().hideProgress();
                }
            });
        } catch (Exception err) {
        }
    }

    /**
     * Sends a reaction for the message at position, with no progress dialog. onSuccess leaves the
     * list unchanged. onFailure with a non-null response copies the reactions returned in the
     * response onto the passed message, stores it at position and redraws.
     */
    public void updateReaction(final int position, String reaction, final ChatMessage message){

        try {
            ChatService.getInstance(context).reactToMessage(messages.get(position).getId(), reaction, new ApiCallback<ReactionMessageResponse>() {
                @Override
                public void onSuccess(ReactionMessageResponse response) {
                }

                @Override
                public void onFailure(ReactionMessageResponse response) {
                    if (response != null) {
                        // Reads the reactions through the response's getData(), replacing whatever
                        // reactions the message held before.
                        message.setReactions(response.getData().getReactions());
                        messages.set(position, message);
                        refreshViews();
                    }
                }
            });
        } catch (Exception err) {
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        //Remember to call the correct binding function depending on the viewHolder type
        if(holder == null){
            return;
        }

        // Dispatches on the holder's own view type rather than working it out again from the
        // position, so each bind method gets the holder class built for that type. Emoji, video
        // and link binds receive the type number so that one method can serve both of their
        // variants.
        switch (holder.getItemViewType()) {
            case 0:
                bindTextMessage(position, holder);
                return;
            case 1:
                bindTheirTextMessage(position, holder);
                return;
            case 2:
            case 3:
                bindImageMessage(position, holder);
                return;
            case 4:
            case 5:
                bindFileMessage(position, holder);
                return;
            case 6:
            case 7:
                bindMediaMessage(position, holder);
                return;
            case 8:
                bindDateHeader(position, holder);
                return;
            case 9:
            case 10:
                bindQuotedFileMessage(position, holder);
                return;
            case 11:
                bindEmojiMessage(position, holder, 11);
                return;
            case 12:
                bindEmojiMessage(position, holder, 12);
                return;
            // Types 13 and 24, the own and other layouts, share one bind method because both hold
            // a PlainTextHolder.
            case 13:
            case 24:
                bindCallMessage(position, holder);
                return;
            case 14:
                bindVideoMessage(position, holder, 14);
                return;
            case 15:
                bindVideoMessage(position, holder, 15);
                return;
            case 16:
                bindLinkMessage(position, holder, 16);
                return;
            case 17:
                bindLinkMessage(position, holder, 17);
                return;
            case 18:
                bindLocationMessage(position, holder);
                return;
            case 19:
            case 25:
                bindDeletedMessage(position, holder);
                return;
            case 20:
                bindGroupMessage(position, holder);
                return;
            case 21:
                bindQuoteMessage(position, holder);
                return;
            case 22:
                bindAnimojiMessage(position, holder);
                return;
            case 23: {
                // The header shows no name and no divider. Its height is forced to 50 dp through
                // its existing layout params, which were set because this layout was inflated with
                // its parent.
                NameHeaderHolder header = (NameHeaderHolder) holder;
                header.nameView.setText("");
                header.divider.setVisibility(View.GONE);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) header.itemView.getLayoutParams();
                params.height = AppUtils.dpToPixels(context, 50);
                header.itemView.setLayoutParams(params);
                return;
            }
            default:
                return;
        }

    }

    /**
     * Appends to the end of the list, so the new message becomes the last row and gets the bottom
     * spacer when it is bound. The entry flag is set before refreshViews so it is already true
     * when the views are redrawn.
     */
    public void addMessage(ChatMessage message) {
        pendingEntryAnimation = true;
        messages.add(message);
        refreshViews();
    }
}
