/*
 * Binds chat rows in a RecyclerView and keeps the layout flags of each message in step with its
 * neighbours. updateMessagePositions walks the shared messages list in two passes: the first
 * decides which messages hide their timestamp, and the second turns those flags into TOP, MIDDLE
 * or BOTTOM. Both bind methods read these flags to choose the time row's visibility, avatar
 * visibility and bubble backgrounds. deleteMessage asks the chat service to delete a message and,
 * on success, marks it deleted and refreshes the list. pendingEntryAnimation is used up by
 * whichever bind method first draws the last row, so one setting gives one entry animation.
 */
package com.drarovan.android.chat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.fragments.instant.ChatMessageFragment;
import com.drarovan.android.fragments.instant.MessageActionDialog;
import com.drarovan.android.model.ImageUrl;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.instant.ChatMessage;
import com.drarovan.android.model.apiresponse.instant.ChatMessageThread;
import com.drarovan.android.model.apiresponse.profile.Name;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.MessageFormatter;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.views.SimpleRelativeAnimator;

import java.util.ArrayList;
import pl.droidsonroids.gif.GifImageView;

// Adapter for the rows of a chat thread: deleting a message, binding avatar and bubble views
// for message rows, and recomputing each message's position in its run.
public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Indexed by adapter position. The bind methods and deleteMessage read from it, and
     * updateMessagePositions rewrites the timestamp and position flags of its items in place.
     */
    private ArrayList<ChatMessage> messages;
    /**
     * Supplies the member list used to find a sender's name and picture, and is passed to
     * AppUtils.getMessageTimeLabel for every time label.
     */
    private ChatMessageThread thread;
    /**
     * Read when the last row is bound. While it is true, that row's container gets a slide-in
     * animation, and the bind clears it so later binds of the last row do not animate again.
     */
    private boolean pendingEntryAnimation;
    private ChatMessageFragment chatFragment;
    /**
     * Handed to each MessageActionDialog opened by a long press, together with the row position.
     */
    private MessageActionDialog.ActionListener actionListener;
    /**
     * Shows a progress dialog, then asks ChatService to delete the message at this position by its
     * id. The callback keeps the position and looks the message up again by that index when the
     * result arrives.
     */
    private void deleteMessage(final int position) {
        try {
            ProgressDialogManager.getInstance().showProgressWithResource(context, R.string.message_loading);
            ChatService.getInstance(context).deleteMessage(messages.get(position).getId(), new ApiCallback() {
                // A null response leaves the message unchanged, but the progress dialog is still
                // hidden in both cases.
                public void handleDeleteSuccess(BaseResponse response) {
                    if (response != null) {
                        ChatMessage message = messages.get(position);
                        message.setDeleted(true);
                        // View type 19 is the type this path gives to a deleted message. It is set
                        // before refreshViews so that the redraw picks up the new type.
                        message.setViewType(19);
                        refreshViews();
                    }
                    ProgressDialogManager.getInstance().hideProgress();
                }

                // A failure only hides the progress dialog, and the message keeps its state. The
                // payload is cast to BaseResponse before it is handed on.
                @Override
                public void onFailure(Object object) {
                    handleDeleteFailure((BaseResponse) object);
                }

                public void handleDeleteFailure(BaseResponse response) {
                    ProgressDialogManager.getInstance().hideProgress();
                }

                // Routes the generic callback payload to handleDeleteSuccess after casting it to
                // BaseResponse.
                @Override
                public void onSuccess(Object object) {
                    handleDeleteSuccess((BaseResponse) object);
                }
            });
        } catch (Exception e) {
            //Do nothing
        }
    }

    /**
     * Binds a MessageViewHolder row: last-row spacing and entry animation, the time row, message
     * and quote text, the sender avatar for others' messages, the long-press action dialog, the
     * reaction icon and read receipts. Swiping is turned off for these rows.
     */
    private void bindAvatarMessage(final int position, RecyclerView.ViewHolder holder) {
        MessageViewHolder holder1 = (MessageViewHolder) holder;
        holder1.setSwipeEnabled(false);
        final ChatMessage message = messages.get(position);
        SimpleRelativeAnimator container = (SimpleRelativeAnimator) holder1.itemView;
        // Only the last row shows the bottom spacer. Every other row sets it GONE, so a recycled
        // view that was last before is reset.
        if (position == getItemCount() - 1) {
            if (pendingEntryAnimation) {
                // The container is hidden, given the in-animation for the sender's side
                // (slide_left_in for own messages, slide_right_in for others'), then shown again.
                // The flag is cleared right after, so only one bind animates.
                container.setVisibility(View.GONE);
                container.setInAnimation(AnimationUtils
                        .loadAnimation(context,
                                message.isMine() ? R.anim.slide_left_in : R.anim.slide_right_in));
                container.setVisibility(View.VISIBLE);
                pendingEntryAnimation = false;
            }
            holder1.bottomSpace.setVisibility(View.VISIBLE);
        } else {
            holder1.bottomSpace.setVisibility(View.GONE);
        }
        // The flag comes from updateMessagePositions. A hidden timestamp collapses the whole time
        // and receipt row, not just the time text.
        if (message.isShouldHideTimeStamp()) {
            holder1.timeAndReceiptContainer.setVisibility(View.GONE);
        } else {
            holder1.timeAndReceiptContainer.setVisibility(View.VISIBLE);
        }
        bindMessage(message, holder1);
        if (message.getMedia().getQuote() != null) {

            // The quote is wrapped in bold quote marks. Line breaks become <br/> and spaces become
            // &nbsp; so that Html.fromHtml keeps the layout. CRLF is replaced first, so a \r\n
            // pair gives one break instead of two.
            String message1 = "<font><b>\"</b></font>" + message.getMedia().getQuote().getMessage() + "<font><b>\"</b></font>";
            // Spaces are replaced last, and none of the inserted tags contain a space, so the
            // markup survives. For example, a quote "hi there\r\nok" becomes hi&nbsp;there<br/>ok
            // between the two bold quote marks.
            String tempMsg  = message1.replace("\r\n", "<br/>");
            tempMsg  = tempMsg.replace("\r", "<br/>");
            tempMsg  = tempMsg.replace("\n", "<br/>");
            tempMsg  = tempMsg.replace(" ", "&nbsp;");

            holder1.quoteText.setText(Html.fromHtml(tempMsg));
            // The line under the quote comes from the fragment's formatQuote. Plain text beside
            // the quote is set only when the message text is non-empty.
            holder1.quoteInfoText.setText(chatFragment.formatQuote(message.getMedia().getQuote()));
            if (message.getMessage() != null && !message.getMessage().equals("")) {
                holder1.messageText.setText(message.getMessage());
            }

        }
        holder1.timeText.setText(AppUtils.getMessageTimeLabel(message, thread));

        // Avatar handling applies only to others' messages. The picture container is shown only
        // when chatFragment reports more than one member.
        if (!message.isMine()) {
            if (chatFragment.hasMultipleMembers()) {
                holder1.profilePictureContainer.setVisibility(View.VISIBLE);
            } else {
                holder1.profilePictureContainer.setVisibility(View.GONE);
            }
            // Only the TOP message of a run loads the avatar. MIDDLE and BOTTOM rows make the
            // container INVISIBLE in group threads, so the bubble keeps its indent without
            // repeating the picture.
            if (message.getMessagePosition() == ChatMessage.MessagePosition.TOP) {

                // Finds the sender with a linear scan of thread members by user id. If no member
                // matches, userName stays a fresh Name and imageUrl stays null, so the initials
                // branch runs.
                Name userName = new Name();
                ImageUrl imageUrl = null;
                for (int i = 0; i < thread.getMembers().size(); i++) {
                    if (thread.getMembers().get(i).getUserId().equals(message.getFromId())) {
                        userName = thread.getMembers().get(i).getName();
                        imageUrl = thread.getMembers().get(i).getMainImageUrl();
                        break;
                    }
                }

                // A non-empty picture URL loads the image and hides the initials. Otherwise the
                // initials are drawn over a plain background resource.
                if (imageUrl != null && imageUrl.getUrl() != null && !imageUrl.getUrl().isEmpty()) {
                    holder1.initialsText.setVisibility(View.GONE);
                    ImageLoader.getInstance().loadUrlWithInsert(holder1.userImage.getContext(), imageUrl.getUrl(), 2131232911, 2131232911, holder1.userImage , ImageOptions.getInstance(context).getInsertDefault());
                } else {
                    // Initials are the first character of the first and last names, and an empty
                    // name adds nothing. For example, first "Xa" and last "" give "X", while "Xa"
                    // and "Yb" give "XY".
                    String initial1 = userName.getFirstName().equals("")  ? "" : userName.getFirstName().substring(0, 1);
                    String initial2 = userName.getLastName().equals("") ? "" : userName.getLastName().substring(0, 1);
                    String initials = initial1 + initial2;
                    holder1.initialsText.setVisibility(View.VISIBLE);
                    holder1.initialsText.setText(initials);
                    ImageLoader.getInstance().loadResource(holder1.userImage.getContext(), R.drawable.bg_blue_profile_pic, holder1.userImage);

                }

            } else if (message.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
                if (chatFragment.hasMultipleMembers()) {
                    holder1.profilePictureContainer.setVisibility(View.INVISIBLE);
                }
            } else {
                if (chatFragment.hasMultipleMembers()) {
                    holder1.profilePictureContainer.setVisibility(View.INVISIBLE);
                }
            }
        }

        // The listener goes on the root view of contentLayout. The dialog gets the row position,
        // with mode 2 for own messages and 6 for others'.
        holder1.contentLayout.getRootView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                MessageActionDialog dialog = new MessageActionDialog();
                dialog.setStyle(0, R.style.CustomDialog);
                dialog.configure(actionListener, position, message.isMine() ? 2 : 6);
                dialog.show(chatFragment.getFragmentManager(), "");
                return true;
            }
        });

        // A non-empty reaction code shows the reaction icon. The first bind of a message id that
        // is not yet in the stored read set shows the animated variant and records the id, so
        // later binds, including after recycling, show the static one.
        if (message.getReactionCode() != null && !message.getReactionCode().isEmpty()) {
            holder1.reactionView.setVisibility(View.VISIBLE);
            if (message.isMine()) {

                if (!AppPreferences.getInstance(context).getReadMessages().contains(message.getId())) {
                    holder1.reactionView.setImageResource(R.drawable.ic_thumb_mine_gif);
                    AppPreferences.getInstance(context).addReadMessage(message.getId());
                } else {
                    holder1.reactionView.setImageResource(R.drawable.ic_thumb_mine_static);
                }
            } else {
                if (!AppPreferences.getInstance(context).getReadMessages().contains(message.getId())) {
                    holder1.reactionView.setImageResource(R.drawable.ic_thumb_other_gif);
                    AppPreferences.getInstance(context).addReadMessage(message.getId());
                } else {
                    holder1.reactionView.setImageResource(R.drawable.ic_thumb_other_static);
                }
            }
        } else {
            holder1.reactionView.setVisibility(View.GONE);
        }

        // Read receipts go into this row's container, keyed by position.
        addReadReceipts(position, holder1.readReceiptContainer);
    }

    /**
     * Recomputes shouldHideTimeStamp and messagePosition for each message from the one before it.
     * Call entries are collapsed first, and then two passes run over adjacent pairs. Any exception
     * is printed and ends the update part-way through.
     */
    private void updateMessagePositions() {

        try {
            // Null, empty and one-item lists return early because there is no pair to compare.
            if (messages == null || messages.isEmpty() || messages.size() <= 1) {
                return;
            }

            collapseCallEntries();

            // The first pass changes a message's flag only when the next message is within three
            // minutes. A message followed by a longer gap keeps whatever flag it already had.
            for (int i = 1; i < messages.size(); i++) {

                if (!MessageFormatter.isGapOverThreeMinutes(messages.get(i - 1).getUpdatedAt(), messages.get(i).getUpdatedAt())) {

                    // On the same side with the same sender, the earlier message hides its
                    // timestamp and the later one shows the time. On the same side with a
                    // different sender, which happens with others' messages in groups, the earlier
                    // timestamp stays visible.
                    if (messages.get(i - 1).isMine() == messages.get(i).isMine()) {
                        if (messages.get(i - 1).getFromId().equals(messages.get(i).getFromId())) {
                            messages.get(i - 1).setShouldHideTimeStamp(true);
                        } else {
                            messages.get(i - 1).setShouldHideTimeStamp(false);
                        }
                    }

                    // A switch between a call entry and a non-call entry, or two calls started by
                    // different users, keeps the earlier timestamp visible and overrides the
                    // sender rule above.
                    if (messages.get(i - 1).getCall() == null &&
                            messages.get(i).getCall() != null) {
                        messages.get(i - 1).setShouldHideTimeStamp(false);
                    }
                    if (messages.get(i - 1).getCall() != null &&
                            messages.get(i).getCall() == null) {
                        messages.get(i - 1).setShouldHideTimeStamp(false);
                    }
                    if (messages.get(i - 1).getCall() != null &&
                            messages.get(i).getCall() != null) {
                        if (!messages.get(i - 1).getCall().getFromUserId()
                                .equals(messages.get(i).getCall().getFromUserId())) {
                            messages.get(i - 1).setShouldHideTimeStamp(false);
                        }
                    }
                }
            }

            // The second pass sets positions from index 1 on, so index 0 keeps its stored
            // position. A hidden message is TOP after a BOTTOM or a visible one, and MIDDLE
            // otherwise. A visible message is TOP after a side change or another visible one, and
            // BOTTOM when it closes a run. Example: after visible P, same-sender a and b hidden
            // and c visible give TOP, MIDDLE, BOTTOM.
            for (int i = 1; i < messages.size(); i++) {

                if (messages.get(i).isShouldHideTimeStamp()) {
                    if (messages.get(i - 1).getMessagePosition() == ChatMessage.MessagePosition.BOTTOM) {
                        messages.get(i).setMessagePosition(ChatMessage.MessagePosition.TOP);
                    } else if (!messages.get(i - 1).isShouldHideTimeStamp()) {
                        messages.get(i).setMessagePosition(ChatMessage.MessagePosition.TOP);
                    } else {
                        messages.get(i).setMessagePosition(ChatMessage.MessagePosition.MIDDLE);
                    }
                } else {
                    if (messages.get(i - 1).isMine() != messages.get(i).isMine()) {
                        messages.get(i).setMessagePosition(ChatMessage.MessagePosition.TOP);
                    } else if (!messages.get(i - 1).isShouldHideTimeStamp()) {
                        messages.get(i).setMessagePosition(ChatMessage.MessagePosition.TOP);
                    } else {
                        messages.get(i).setMessagePosition(ChatMessage.MessagePosition.BOTTOM);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds a FileMessageHolder row that holds a shared note. It sets alignment by sender, bubble
     * backgrounds from messagePosition, padding, the reaction icon, the time, the long-press
     * dialog, optional text, the note details and read receipts.
     */
    private void bindBubbleMessage(final int position, RecyclerView.ViewHolder holder) {

        FileMessageHolder holder1 = (FileMessageHolder) holder;
        final ChatMessage message = messages.get(position);
        SimpleRelativeAnimator container = (SimpleRelativeAnimator) holder1.itemView;

        if (position == getItemCount() - 1) {
            if (pendingEntryAnimation) {
                container.setVisibility(View.GONE);
                container.setInAnimation(AnimationUtils
                        .loadAnimation(context,
                                message.isMine() ? R.anim.slide_left_in : R.anim.slide_right_in));
                container.setVisibility(View.VISIBLE);
                pendingEntryAnimation = false;
            }
            holder1.bottomSpace.setVisibility(View.VISIBLE);
        } else {
            holder1.bottomSpace.setVisibility(View.GONE);
        }

        if (message.isShouldHideTimeStamp()) {
            holder1.timeAndReceiptContainer.setVisibility(View.GONE);
        } else {
            holder1.timeAndReceiptContainer.setVisibility(View.VISIBLE);
        }

        // Own messages sit on the right: the container gravity and the RelativeLayout rules for
        // the bubble, text and time row all point right, and the time text gets a 10dp right
        // margin.
        if (message.isMine()) {

            container.setGravity(Gravity.RIGHT);
            addLayoutRule(holder1.noteBubble, RelativeLayout.ALIGN_PARENT_RIGHT);
            addLayoutRule(holder1.messageText, RelativeLayout.ALIGN_PARENT_RIGHT);
            addLayoutRule(holder1.timeAndReceiptContainer, RelativeLayout.ALIGN_PARENT_RIGHT);
            setViewMargins(holder1.timeText, 0, 0, AppUtils.dpToPixels(context, 10), 0);
            // A TOP note uses the bottom background for its text part when it is the last row or
            // the next row starts a new run, because it closes the bubble there. Otherwise the
            // text gets the middle background. The last-row check comes first, so position + 1 is
            // never read past the end.
            if (message.getMessagePosition() == ChatMessage.MessagePosition.TOP) {
                holder1.noteBubble.setBackgroundResource(R.drawable.chat_mine_top);
                if (position == getItemCount() - 1 || messages.get(position + 1).getMessagePosition().equals(ChatMessage.MessagePosition.TOP)) {
                    holder1.messageText.setBackgroundResource(R.drawable.chat_mine_bottom);
                } else {
                    holder1.messageText.setBackgroundResource(R.drawable.chat_mine_middle);
                }
            } else if (message.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
                holder1.noteBubble.setBackgroundResource(R.drawable.chat_mine_middle);
                holder1.messageText.setBackgroundResource(R.drawable.chat_mine_middle);
            } else {
                holder1.noteBubble.setBackgroundResource(R.drawable.chat_mine_middle);
                holder1.messageText.setBackgroundResource(R.drawable.chat_mine_bottom);
            }
            holder1.messageText.setTextColor(Color.parseColor("#445259"));
        } else {

            // Others' messages mirror the layout to the left. The picture container appears only
            // when chatFragment reports more than one member.
            container.setGravity(Gravity.LEFT);

            addLayoutRule(holder1.noteBubble, RelativeLayout.ALIGN_PARENT_LEFT);
            addLayoutRule(holder1.messageText, RelativeLayout.ALIGN_PARENT_LEFT);
            addLayoutRule(holder1.timeAndReceiptContainer, RelativeLayout.ALIGN_PARENT_LEFT);

            if (chatFragment.hasMultipleMembers()) {
                holder1.profilePictureContainer.setVisibility(View.VISIBLE);
            } else {
                holder1.profilePictureContainer.setVisibility(View.GONE);
            }

            // Same background choice as for own messages, with the other-side drawables. Only TOP
            // rows load the sender's picture or initials.
            if (message.getMessagePosition() == ChatMessage.MessagePosition.TOP) {
                holder1.noteBubble.setBackgroundResource(R.drawable.chat_other_top_1);
                if (position == getItemCount() - 1 || messages.get(position + 1).getMessagePosition().equals(ChatMessage.MessagePosition.TOP)) {
                    holder1.messageText.setBackgroundResource(R.drawable.chat_other_bottom);
                } else {
                    holder1.messageText.setBackgroundResource(R.drawable.chat_other_middle);
                }

                // Same member scan and fallback as in bindAvatarMessage: if no member matches, the
                // initials come from an empty Name.
                Name userName = new Name();
                ImageUrl imageUrl = null;
                for (int i = 0; i < thread.getMembers().size(); i++) {
                    if (thread.getMembers().get(i).getUserId().equals(message.getFromId())) {
                        userName = thread.getMembers().get(i).getName();
                        imageUrl = thread.getMembers().get(i).getMainImageUrl();
                        break;
                    }
                }

                if (imageUrl != null && imageUrl.getUrl() != null && !imageUrl.getUrl().isEmpty()) {
                    holder1.initialsText.setVisibility(View.GONE);
                    ImageLoader.getInstance().loadUrlWithInsert(holder1.userImage.getContext(), imageUrl.getUrl(), 2131232911, 2131232911, holder1.userImage , ImageOptions.getInstance(context).getInsertDefault());
                } else {
                    String name1 = userName.getFirstName().equals("") ? "" : userName.getFirstName().substring(0, 1);
                    String name2 = userName.getLastName().equals("") ? "" : userName.getLastName().substring(0, 1);
                    String name = name1 + name2;
                    holder1.initialsText.setVisibility(View.VISIBLE);
                    holder1.initialsText.setText(name);
                    ImageLoader.getInstance().loadResource(holder1.userImage.getContext(), R.drawable.bg_blue_profile_pic, holder1.userImage);

                }

            } else if (message.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
                // Non-TOP rows hide the picture with INVISIBLE in group threads, so they stay
                // aligned with the TOP row that shows it.
                holder1.noteBubble.setBackgroundResource(R.drawable.chat_other_middle_1);
                holder1.messageText.setBackgroundResource(R.drawable.chat_other_middle);
                if (chatFragment.hasMultipleMembers()) {
                    holder1.profilePictureContainer.setVisibility(View.INVISIBLE);
                }
            } else {
                holder1.noteBubble.setBackgroundResource(R.drawable.chat_other_middle_1);
                holder1.messageText.setBackgroundResource(R.drawable.chat_other_bottom);
                if (chatFragment.hasMultipleMembers()) {
                    holder1.profilePictureContainer.setVisibility(View.INVISIBLE);
                }
            }

            holder1.messageText.setTextColor(Color.parseColor("#ffffff"));

        }

        // Padding is set after the backgrounds on every bind, because setBackgroundResource can
        // replace a view's padding with the drawable's own. The note gets 20dp horizontal and 13dp
        // vertical padding, and the text gets 20dp and 10dp.
        int padding_big = AppUtils.dpToPixels(context, 20);
        int padding_half_big = AppUtils.dpToPixels(context, 13);
        int padding_small = AppUtils.dpToPixels(context, 10);
        holder1.noteBubble.setPadding(padding_big, padding_half_big, padding_big, padding_half_big);
        holder1.messageText.setPadding(padding_big, padding_small, padding_big, padding_small);

        if (message.getReactionCode() != null && !message.getReactionCode().isEmpty()) {
            holder1.reactionView.setVisibility(View.VISIBLE);
            if (message.isMine()) {

                if (!AppPreferences.getInstance(context).getReadMessages().contains(message.getId())) {
                    holder1.reactionView.setImageResource(R.drawable.ic_thumb_mine_gif);

                    AppPreferences.getInstance(context).addReadMessage(message.getId());
                } else {
                    holder1.reactionView.setImageResource(R.drawable.ic_thumb_mine_static);
                }
            } else {

                if (!AppPreferences.getInstance(context).getReadMessages().contains(message.getId())) {
                    holder1.reactionView.setImageResource(R.drawable.ic_thumb_other_gif);

                    AppPreferences.getInstance(context).addReadMessage(message.getId());
                } else {
                    holder1.reactionView.setImageResource(R.drawable.ic_thumb_other_static);
                }
            }
        } else {
            holder1.reactionView.setVisibility(View.GONE);
        }


        holder1.timeText.setText(AppUtils.getMessageTimeLabel(message, thread));

        // One listener serves both the note bubble and its root view, so a long press on either
        // opens the same action dialog, with mode 2 for own messages and 6 for others'.
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                MessageActionDialog dialog = new MessageActionDialog();
                dialog.setStyle(0, R.style.CustomDialog);
                dialog.configure(actionListener, position, message.isMine() ? 2 : 6);
                dialog.show(chatFragment.getFragmentManager(), "");
                return true;
            }
        };

        holder1.noteBubble.setOnLongClickListener(longClickListener);
        holder1.noteBubble.getRootView().setOnLongClickListener(longClickListener);

        // The text part is shown only for a non-empty message and is set GONE otherwise, so a
        // recycled row does not keep old text visible.
        if (message.getMessage() != null && !message.getMessage().equals("")) {
            holder1.messageText.setVisibility(View.VISIBLE);
            holder1.messageText.setText(message.getMessage());
        } else {
            holder1.messageText.setVisibility(View.GONE);
        }

        // Note details and the tap handler are bound only when the media carries a note.
        if (message.getMedia() != null && message.getMedia().getNote() != null) {

            String userId = AppPreferences.getInstance(context).getUserProfile().getUserId();
            holder1.noteNameText.setText(message.getMedia().getNote().getName());
            holder1.noteNatureText.setText(message.getMedia().getNote().getNature());
            holder1.noteIcon.setImageResource(R.drawable.ic_cloud_note);

            // A tap passes the note's id to the fragment. The id is read at click time from the
            // message captured when the row was bound.
            holder1.noteBubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String noteId = message.getMedia().getNote().getId();
                    chatFragment.createNoteFromShared(noteId);
                }
            });
        }

        addReadReceipts(position, holder1.readReceiptContainer);
    }

    /**
     * Holds the views of an animated-emoji row, looked up once when the holder is built. A tap
     * anywhere on the row closes the fragment's keyboard panel.
     */
    public class AnimojiHolder extends RecyclerView.ViewHolder {

        private FrameLayout profilePictureContainer;
        private ImageView userImage;
        private TextView initialsText;
        private TextView timeText;
        private LinearLayout readReceiptContainer;
        private LinearLayout timeAndReceiptContainer;
        private GifImageView animojiView;
        private View spaceView;

        private AnimojiHolder(View v) {
            super(v);
            profilePictureContainer = (FrameLayout) v.findViewById(R.id.fl_profile_picture);
            userImage = (ImageView) v.findViewById(R.id.ivUser);
            initialsText = (TextView) v.findViewById(R.id.tv_name_initials);
            timeText = (TextView) v.findViewById(R.id.msg_time);
            animojiView = (GifImageView) v.findViewById(R.id.iv_animoji);
            spaceView = v.findViewById(R.id.space);
            readReceiptContainer = (LinearLayout) v.findViewById(R.id.ll_read_receipt_container);
            timeAndReceiptContainer = (LinearLayout) v.findViewById(R.id.ll_time_and_receipt);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chatFragment.closeKeyboardPanel();
                }
            });
        }
    }

    /**
     * Holds the name text and divider of a header row, looked up once when the holder is built.
     */
    public class NameHeaderHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private View divider;

        public NameHeaderHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.tv_name);
            divider = v.findViewById(R.id.divider);
        }
    }

}
