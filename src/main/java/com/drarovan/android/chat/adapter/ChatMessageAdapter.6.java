/*
 * Binds chat rows to RecyclerView holders: date dividers, name headers, animoji rows, image/media
 * message bubbles and reaction-text bubbles, all read from one shared messages list indexed by
 * adapter position. The binders look up the sender in the thread's member list for initials or an
 * avatar, and choose a bubble drawable from the message's group position (TOP, MIDDLE, BOTTOM) and
 * from whether it is mine. Shared state links the binds: pendingEntryAnimation is used up by the
 * first bind of the last row, and the AppPreferences read-message set makes a reaction icon
 * animate only on its first bind. Long clicks open a MessageActionDialog for the row's position,
 * and tapping an image opens an ImagePagerDialogFragment listing the chat's images.
 */
package com.drarovan.android.chat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.fragments.cloud.ImagePagerDialogFragment;
import com.drarovan.android.fragments.instant.ChatMessageFragment;
import com.drarovan.android.fragments.instant.MessageActionDialog;
import com.drarovan.android.model.ImageUrl;
import com.drarovan.android.model.apiresponse.instant.ChatDetailsBean;
import com.drarovan.android.model.apiresponse.instant.ChatMessage;
import com.drarovan.android.model.apiresponse.instant.ChatMessageThread;
import com.drarovan.android.model.apiresponse.profile.Name;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.views.SimpleRelativeAnimator;

import java.util.ArrayList;
import java.util.List;
import pl.droidsonroids.gif.GifImageView;

/**
 * Every binder casts the holder to the type it expects, so the view type chosen for a position
 * must match the holder created for it.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holder for a date divider row; bindDateHeader fills dateText from the message at the same
     * position.
     */
    public class DateDividerViewHolder extends RecyclerView.ViewHolder {

        private TextView dateText;

        private DateDividerViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.tvDate);
        }
    }

    /**
     * Holder for a sender-name header row, with its name label and a divider view.
     */
    public class NameHeaderHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private View divider;

        public NameHeaderHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            divider = itemView.findViewById(R.id.divider);
        }

    }

    /**
     * Holder for an animoji row. It is a non-static inner class, so its click listener reaches the
     * adapter's chatFragment field.
     */
    public class AnimojiHolder extends RecyclerView.ViewHolder {

        private FrameLayout profilePictureContainer;
        private TextView initialsText;
        private ImageView userImage;
        private GifImageView animojiView;
        private LinearLayout readReceiptContainer;
        private View spaceView;
        private TextView timeText;
        private LinearLayout timeAndReceiptContainer;

        private AnimojiHolder(View itemView) {
            super(itemView);
            profilePictureContainer = (FrameLayout) itemView.findViewById(R.id.fl_profile_picture);
            userImage = (ImageView) itemView.findViewById(R.id.ivUser);
            initialsText = (TextView) itemView.findViewById(R.id.tv_name_initials);
            timeText = (TextView) itemView.findViewById(R.id.msg_time);
            animojiView = (GifImageView) itemView.findViewById(R.id.iv_animoji);
            spaceView = itemView.findViewById(R.id.space);
            readReceiptContainer = (LinearLayout) itemView.findViewById(R.id.ll_read_receipt_container);
            timeAndReceiptContainer = (LinearLayout) itemView.findViewById(R.id.ll_time_and_receipt);

            // A tap anywhere on the row closes the fragment's keyboard panel.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chatFragment.closeKeyboardPanel();
                }
            });
        }
    }

    private Context context;
    private LayoutInflater inflater;
    /**
     * Thread whose member list supplies sender names and avatars, and which is passed to
     * AppUtils.getMessageTimeLabel for time labels.
     */
    private ChatMessageThread thread;

    /**
     * Backing list for every row type, date dividers included; adapter positions index straight
     * into it, and the next item is read to pick bubble shapes.
     */
    private ArrayList<ChatMessage> messages;
    private ChatMessageFragment chatFragment;

    /**
     * Passed with the row position to each MessageActionDialog opened from a long click.
     */
    private MessageActionDialog.ActionListener actionListener;

    /**
     * Once set, the next bind of the last row plays a slide-in animation and clears the flag, so
     * the animation runs once and not on every rebind of that row.
     */
    private boolean pendingEntryAnimation;

    /**
     * Binds an image or GIF message with an optional caption in messageText. Alignment, colours
     * and bubble drawable depend on isMine() and on the message's group position.
     */
    private void bindMediaMessage(int position, RecyclerView.ViewHolder mediaMessageHolder) {

        final ImageMessageHolder imageMessageHolder = (ImageMessageHolder) mediaMessageHolder;
        final ChatMessage message = messages.get(position);

        // The row's root view must be a SimpleRelativeAnimator; it receives gravity and the entry
        // animation.
        SimpleRelativeAnimator animator = (SimpleRelativeAnimator) imageMessageHolder.itemView;

        // Showing read receipts
        if (position == (getItemCount() - 1)) {

            // The view is hidden, given an in-animation by side (slide_left_in for mine,
            // slide_right_in for others), then shown again; clearing the flag keeps later binds
            // from repeating this.
            if (pendingEntryAnimation) {
                animator.setVisibility(View.GONE);

                if (message.isMine()) {
                    animator.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_left_in));
                } else {
                    animator.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_right_in));
                }

                animator.setVisibility(View.VISIBLE);
                pendingEntryAnimation = false;
            }
            // Only the last row shows lastMessageFooter; each other row hides it explicitly,
            // because holders are recycled and may still show it from an earlier bind.
            imageMessageHolder.lastMessageFooter.setVisibility(View.VISIBLE);
        } else {
            imageMessageHolder.lastMessageFooter.setVisibility(View.GONE);
        }


        // Time label
        if (message.isShouldHideTimeStamp()) {
            // Both branches set visibility so that a recycled holder never keeps the state of a
            // previous message.
            imageMessageHolder.timeContainer.setVisibility(View.GONE);
        } else {
            imageMessageHolder.timeContainer.setVisibility(View.VISIBLE);
        }

        // Sets the image view's corner shape from the message before the layout rules below are
        // applied.
        setAvatarCornersCompact(message, imageMessageHolder.imageView);

        // Mine: everything aligns to the right parent edge, the caption is dark grey on the mine
        // drawables, and no sender avatar is bound.
        if (message.isMine()) {

            animator.setGravity(Gravity.RIGHT);
            addLayoutRule(imageMessageHolder.imageContainer, RelativeLayout.ALIGN_PARENT_RIGHT);
            addLayoutRule(imageMessageHolder.messageText, RelativeLayout.ALIGN_PARENT_RIGHT);
            addLayoutRule(imageMessageHolder.reactionContainer, RelativeLayout.ALIGN_PARENT_RIGHT);
            addLayoutRule(imageMessageHolder.timeContainer, RelativeLayout.ALIGN_PARENT_RIGHT);
            // Only the time label gets a 10 dp right margin on this side; the other side leaves
            // the margins unchanged.
            setViewMargins(imageMessageHolder.timeText, 0, 0, AppUtils.dpToPixels(context, 10), 0);

            imageMessageHolder.messageText.setTextColor(Color.parseColor("#445259"));

            // MIDDLE and BOTTOM map straight to drawables. TOP picks its shape by looking one row
            // ahead.
            switch (message.getMessagePosition()) {

                case TOP:

                    // A TOP message that is the last row, or whose next message starts a new group
                    // (also TOP), stands alone and takes the bottom shape; otherwise the group
                    // continues and it takes the middle shape. For example, TOP, TOP gives the
                    // first one the bottom shape, while TOP, MIDDLE gives it the middle shape.
                    if (position == (getItemCount() - 1) || messages.get(position + 1).getMessagePosition().equals(ChatMessage.MessagePosition.TOP)) {
                        imageMessageHolder.messageText.setBackgroundResource(R.drawable.chat_mine_bottom);
                    } else {
                        imageMessageHolder.messageText.setBackgroundResource(R.drawable.chat_mine_middle);
                    }

                    break;

                case MIDDLE:

                    imageMessageHolder.messageText.setBackgroundResource(R.drawable.chat_mine_middle);

                    break;

                case BOTTOM:

                    imageMessageHolder.messageText.setBackgroundResource(R.drawable.chat_mine_bottom);

                    break;
            }


        } else {  // If message isn't mine

            // Others: aligned left with white caption text, and an avatar column shown only in
            // group chats.
            animator.setGravity(Gravity.LEFT);
            addLayoutRule(imageMessageHolder.imageContainer, RelativeLayout.ALIGN_PARENT_LEFT);
            addLayoutRule(imageMessageHolder.messageText, RelativeLayout.ALIGN_PARENT_LEFT);
            addLayoutRule(imageMessageHolder.reactionContainer, RelativeLayout.ALIGN_PARENT_LEFT);
            addLayoutRule(imageMessageHolder.timeContainer, RelativeLayout.ALIGN_PARENT_LEFT);

            imageMessageHolder.messageText.setTextColor(Color.WHITE);

            // GONE removes the avatar column in one-to-one chats. In group chats, the MIDDLE and
            // BOTTOM cases below switch it to INVISIBLE, which keeps its space, so each bubble
            // stays indented while only the TOP message shows the picture.
            if (chatFragment.hasMultipleMembers()) {
                imageMessageHolder.profilePictureContainer.setVisibility(View.VISIBLE);
            } else {
                imageMessageHolder.profilePictureContainer.setVisibility(View.GONE);
            }
            switch (message.getMessagePosition()) {

                case TOP:

                    if (position == (getItemCount() - 1) || messages.get(position + 1).getMessagePosition().equals(ChatMessage.MessagePosition.TOP)) {
                        imageMessageHolder.messageText.setBackgroundResource(R.drawable.chat_other_bottom);
                    } else {
                        imageMessageHolder.messageText.setBackgroundResource(R.drawable.chat_other_middle);
                    }

                    // Linear search for the member whose userId equals the message's fromId. If
                    // none matches, name stays a fresh Name and imageUrl stays null, which leads
                    // to the initials branch.
                    Name name = new Name();
                    ImageUrl imageUrl = null;
                    for (int i = 0; i < thread.getMembers().size(); i++) {
                        if (thread.getMembers().get(i).getUserId().equals(message.getFromId())) {
                            name = thread.getMembers().get(i).getName();
                            imageUrl = thread.getMembers().get(i).getMainImageUrl();
                            break;
                        }
                    }
                    // The avatar URL counts as missing when the object, its URL or the URL text is
                    // null or empty; initials then sit over a blue placeholder background.
                    if (imageUrl == null || imageUrl.getUrl() == null || imageUrl.getUrl().isEmpty()) {

                        // Takes the first letter of the first name and the first letter of the
                        // last name, skipping an empty part: a first name "Ana" with an empty last
                        // name gives "A".
                        String initials = (name.getFirstName().equals("") ? "" : name.getFirstName().substring(0, 1)) + (name.getLastName().equals("") ? "" : name.getLastName().substring(0, 1));

                        imageMessageHolder.initialsText.setVisibility(View.VISIBLE);
                        imageMessageHolder.initialsText.setText(initials);
                        ImageLoader.getInstance().loadResource(imageMessageHolder.userImage.getContext(),
                                R.drawable.bg_blue_profile_pic, imageMessageHolder.userImage);
                    } else {
                        imageMessageHolder.initialsText.setVisibility(View.GONE);
                        ImageLoader.getInstance().loadUrlWithInsert(imageMessageHolder.userImage.getContext(),
                                imageUrl.getUrl(),
                                2131232911, 2131232911, imageMessageHolder.userImage, ImageOptions.getInstance(context).build());
                    }

                    break;

                case MIDDLE:

                    imageMessageHolder.messageText.setBackgroundResource(R.drawable.chat_other_middle);

                    if (chatFragment.hasMultipleMembers()) {
                        imageMessageHolder.profilePictureContainer.setVisibility(View.INVISIBLE);
                    }

                    break;

                case BOTTOM:

                    imageMessageHolder.messageText.setBackgroundResource(R.drawable.chat_other_bottom);

                    if (chatFragment.hasMultipleMembers()) {
                        imageMessageHolder.profilePictureContainer.setVisibility(View.INVISIBLE);
                    }

                    break;
            }
        }

        // Caption padding is 20 dp left, 10 dp top, 40 dp right and 10 dp bottom, converted to
        // pixels for the device density.
        imageMessageHolder.messageText.setPadding(AppUtils.dpToPixels(context, 20),
                AppUtils.dpToPixels(context, 10),
                AppUtils.dpToPixels(context, 40),
                AppUtils.dpToPixels(context, 10));

        // A reaction icon shows only for a non-empty reaction code; otherwise it is hidden so that
        // a recycled holder drops an old icon.
        if (message.getReactionCode() != null && !message.getReactionCode().isEmpty()) {

            imageMessageHolder.reactionView.setVisibility(View.VISIBLE);

            if (message.isMine()) {
                // On the first bind the message id is not yet in the read set, so the animated GIF
                // shows and the id is recorded at once. Every later bind, including a scroll back,
                // shows the static icon.
                if (!AppPreferences.getInstance(context).getReadMessages().contains(message.getId())) {
                    imageMessageHolder.reactionView.setImageResource(R.drawable.ic_thumb_mine_gif);
                    AppPreferences.getInstance(context).addReadMessage(message.getId());
                } else {
                    imageMessageHolder.reactionView.setImageResource(R.drawable.ic_thumb_mine_static);
                }
            } else {
                if (!AppPreferences.getInstance(context).getReadMessages().contains(message.getId())) {
                    imageMessageHolder.reactionView.setImageResource(R.drawable.ic_thumb_other_gif);
                    AppPreferences.getInstance(context).addReadMessage(message.getId());
                } else {
                    imageMessageHolder.reactionView.setImageResource(R.drawable.ic_thumb_other_static);
                }
            }
        } else {
            imageMessageHolder.reactionView.setVisibility(View.GONE);
        }

        // A failed send replaces the time with the "sending failed" label.
        if (message.isFailed()) {
            imageMessageHolder.timeText.setText(context.getString(R.string.label_sending_failed));
        } else {
            imageMessageHolder.timeText.setText(AppUtils.getMessageTimeLabel(message, thread));
        }

        // One listener for both containers. The dialog receives the row position and mode 1 for
        // mine or 5 for others.
        final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                final MessageActionDialog dialog = new MessageActionDialog();
                dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
                if (message.isMine()) {
                    dialog.configure(actionListener, position, 1);
                } else {
                    dialog.configure(actionListener, position, 5);
                }
                dialog.show(chatFragment.getFragmentManager(), "");
                return true;
            }
        };

        // The same listener is also set on the view returned by getRootView(), so long presses
        // outside the image container open the same dialog.
        imageMessageHolder.imageContainer.setOnLongClickListener(longClickListener);
        imageMessageHolder.imageContainer.getRootView().setOnLongClickListener(longClickListener);

        // Media loads only when both the media object and its URL are non-null, yet the image is
        // fetched from the cloud source path, not from that URL.
        if (message.getMedia() != null) {
            if (message.getMedia().getUrl() != null) {
                // A source path ending in "gif" (such as "clip.gif") goes into the GIF container
                // with simple bubble corners; any other path goes into the plain image view. Each
                // branch hides the other view.
                if (message.getMedia().getCloud().getSourcePath().endsWith("gif")) {
                    imageMessageHolder.gifContainer.setVisibility(View.VISIBLE);
                    imageMessageHolder.imageView.setVisibility(View.GONE);
                    ImageLoader.getInstance().loadUrlWithSize(context,
                            message.getMedia().getCloud().getSourcePath(),
                            R.drawable.ic_photo_square, R.drawable.ic_photo_square,
                            imageMessageHolder.gifView);
                    setBubbleCornersSimple(message, imageMessageHolder.gifContainer);
                } else {
                    imageMessageHolder.gifContainer.setVisibility(View.GONE);
                    imageMessageHolder.imageView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadUrlWithSize(context,
                            message.getMedia().getCloud().getSourcePath(),
                            R.drawable.ic_photo_square, R.drawable.ic_photo_square,
                            imageMessageHolder.imageView);
                }
            }
        }

        // Caption text is set only when it is non-empty.
        if (!message.getMessage().isEmpty()) {
            imageMessageHolder.messageText.setText(message.getMessage());
        }

        // A tap closes the soft keyboard and the fragment's keyboard panel, then opens the image
        // pager 100 ms later on a Handler of the current thread's looper.
        imageMessageHolder.imageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(context);
                chatFragment.closeKeyboardPanel();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The tapped image goes in first, which matches selected_photo_position 0
                        // below.
                        ArrayList<String> images = new ArrayList<>();
                        // Falls back to the cloud source path when the media URL is null or empty;
                        // the same fallback applies to every other collected image.
                        String url = message.getMedia().getUrl();
                        if (url == null || url.isEmpty()) {
                            url = message.getMedia().getCloud().getSourcePath();
                        }
                        Log.d("image", "url: '" + url + "'");
                        images.add(url);

                        // Collect the media of the other messages whose view types carry an image
                        for (ChatMessage msg : messages) {
                            // Messages with view type 2, 3, 6 or 7 add their images in list order,
                            // skipping the tapped message by equals(). Tapping B among image
                            // messages A, B and C gives [B, A, C].
                            if (msg.getViewType() == 2
                                    || msg.getViewType() == 6
                                    || msg.getViewType() == 3
                                    || msg.getViewType() == 7) {
                                if (!msg.equals(message)) {
                                    String itemUrl = msg.getMedia().getUrl();
                                    if (itemUrl == null || itemUrl.isEmpty()) {
                                        itemUrl = msg.getMedia().getCloud().getSourcePath();
                                    }
                                    Log.d("image", "url: '" + itemUrl + "'");
                                    images.add(itemUrl);
                                }
                            }
                        }
                        // If no other image message was found, the fragment's attachments fill the
                        // pager instead, except those from this message and those without a URL.
                        if (images.size() == 1) {
                            List<ChatDetailsBean.Attachment> attachments = chatFragment.getAttachments();
                            if (attachments != null && !attachments.isEmpty()) {
                                for (ChatDetailsBean.Attachment attachment : attachments) {
                                    if (!message.getId().equals(attachment.getMessageId())) {
                                        String itemUrl = attachment.getUrl();
                                        if (itemUrl != null && !itemUrl.isEmpty()) {
                                            images.add(itemUrl);
                                        }
                                    }
                                }
                            }
                        }

                        final ImagePagerDialogFragment imageDialog = new ImagePagerDialogFragment();
                        Bundle args = new Bundle();
                        // The pager opens on index 0, the tapped image.
                        args.putInt("selected_photo_position", 0);
                        args.putStringArrayList("photos_list", images);
                        imageDialog.setArguments(args);
                        imageDialog.show(chatFragment.getFragmentManager(), "");
                    }
                }, 100);
            }
        });

        // Showing receipts
        addReadReceipts(position, imageMessageHolder.readReceiptContainer);

    }

    /**
     * A function that binds reaction text message views
     *
     * @param position Position of current object of list
     * @param holder   Holder to bind
     */

    private void bindTextMessage2(final int position, RecyclerView.ViewHolder holder) {

        // Binds a reaction-text message, always in the other side's style with other-side
        // drawables and the right-side slide-in. It is cast to ReactionTextHolder, so this view
        // type must produce that holder.
        final ReactionTextHolder textMessageHolder = (ReactionTextHolder) holder;

        SimpleRelativeAnimator animator = (SimpleRelativeAnimator) textMessageHolder.itemView;

        if (position == (getItemCount() - 1)) {
            if (pendingEntryAnimation) {
                animator.setVisibility(View.GONE);
                // The entry animation here is always slide_right_in, whatever isMine() returns.
                animator.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_right_in));
                animator.setVisibility(View.VISIBLE);
                pendingEntryAnimation = false;
            }
            textMessageHolder.lastMessageFooter.setVisibility(View.VISIBLE);
        } else {
            textMessageHolder.lastMessageFooter.setVisibility(View.GONE);
        }

        final ChatMessage message = messages.get(position);

        // Time label
        if (message.isShouldHideTimeStamp()) {
            textMessageHolder.timeContainer.setVisibility(View.GONE);
        } else {
            textMessageHolder.timeContainer.setVisibility(View.VISIBLE);
        }

        if (chatFragment.hasMultipleMembers()) {
            textMessageHolder.profilePictureContainer.setVisibility(View.VISIBLE);
        } else {
            textMessageHolder.profilePictureContainer.setVisibility(View.GONE);
        }

        // Unlike the media binder, TOP here uses the chat_other_top drawable and does not look at
        // the next row. MIDDLE and BOTTOM keep the avatar column's space but hide the picture in
        // group chats.
        if (message.getMessagePosition() == ChatMessage.MessagePosition.TOP) {

            textMessageHolder.bubbleContainer.setBackgroundResource(R.drawable.chat_other_top);

            Name name = new Name();
            ImageUrl imageUrl = null;
            for (int i = 0; i < thread.getMembers().size(); i++) {
                if (thread.getMembers().get(i).getUserId().equals(message.getFromId())) {
                    name = thread.getMembers().get(i).getName();
                    imageUrl = thread.getMembers().get(i).getMainImageUrl();
                    break;
                }
            }

            // The same member lookup and initials fallback as in the media binder, applied to this
            // holder's avatar views.
            if (imageUrl == null || imageUrl.getUrl() == null || imageUrl.getUrl().isEmpty()) {
                String initials = (name.getFirstName().equals("") ? "" : name.getFirstName().substring(0, 1)) + (name.getLastName().equals("") ? "" : name.getLastName().substring(0, 1));

                textMessageHolder.initialsText.setVisibility(View.VISIBLE);
                textMessageHolder.initialsText.setText(initials);
                ImageLoader.getInstance().loadResource(textMessageHolder.userImage.getContext(),
                        R.drawable.bg_blue_profile_pic, textMessageHolder.userImage);
            } else {
                textMessageHolder.initialsText.setVisibility(View.GONE);
                ImageLoader.getInstance().loadUrlWithInsert(textMessageHolder.userImage.getContext(),
                        imageUrl.getUrl(),
                        2131232911, 2131232911, textMessageHolder.userImage, ImageOptions.getInstance(context).build());
            }

        } else if (message.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
            textMessageHolder.bubbleContainer.setBackgroundResource(R.drawable.chat_other_middle);
            if (chatFragment.hasMultipleMembers()) {
                textMessageHolder.profilePictureContainer.setVisibility(View.INVISIBLE);
            }
        } else {
            textMessageHolder.bubbleContainer.setBackgroundResource(R.drawable.chat_other_bottom);
            if (chatFragment.hasMultipleMembers()) {
                textMessageHolder.profilePictureContainer.setVisibility(View.INVISIBLE);
            }
        }
        // The text bubble pads 20 dp on both sides, where the media caption pads 40 dp on the
        // right.
        textMessageHolder.bubbleContainer.setPadding(AppUtils.dpToPixels(context, 20),
                AppUtils.dpToPixels(context, 10),
                AppUtils.dpToPixels(context, 20),
                AppUtils.dpToPixels(context, 10));

        if (message.getReactionCode() != null && !message.getReactionCode().isEmpty()) {

            textMessageHolder.reactionView.setVisibility(View.VISIBLE);

            if (message.isMine()) {
                if (!AppPreferences.getInstance(context).getReadMessages().contains(message.getId())) {
                    textMessageHolder.reactionView.setImageResource(R.drawable.ic_thumb_mine_gif);
                    AppPreferences.getInstance(context).addReadMessage(message.getId());
                } else {
                    textMessageHolder.reactionView.setImageResource(R.drawable.ic_thumb_mine_static);
                }
            } else {
                if (!AppPreferences.getInstance(context).getReadMessages().contains(message.getId())) {
                    textMessageHolder.reactionView.setImageResource(R.drawable.ic_thumb_other_gif);
                    AppPreferences.getInstance(context).addReadMessage(message.getId());
                } else {
                    textMessageHolder.reactionView.setImageResource(R.drawable.ic_thumb_other_static);
                }
            }
        } else {
            textMessageHolder.reactionView.setVisibility(View.GONE);
        }

        // The time label is always the formatted message time; this binder has no failed-send
        // label.
        textMessageHolder.timeText.setText(AppUtils.getMessageTimeLabel(message, thread));

        // A long press on the root view opens the action dialog in mode 4 for this row's position.
        textMessageHolder.bubbleContainer.getRootView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final MessageActionDialog dialog = new MessageActionDialog();
                dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
                dialog.configure(actionListener, position, 4);
                dialog.show(chatFragment.getFragmentManager(), "");
                return true;
            }
        });

        // The tag marks that a long click happened, so the following ACTION_UP is swallowed
        textMessageHolder.messageText.setTag(0);

        // A long press on the text opens the same mode-4 dialog and first sets the tag to 1 so
        // that the touch listener can spot the matching finger lift.
        textMessageHolder.messageText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Tag 1 records that a long click fired during the current gesture.
                v.setTag(1);
                final MessageActionDialog dialog = new MessageActionDialog();
                dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
                dialog.configure(actionListener, position, 4);
                dialog.show(chatFragment.getFragmentManager(), "");
                return true;
            }
        });
        // ACTION_DOWN resets the tag to 0. An ACTION_UP that arrives with tag 1 is consumed and
        // the tag reset, so the TextView never handles the lift that ended the long press. Every
        // other event goes to the view's own onTouchEvent.
        textMessageHolder.messageText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The (int) cast unboxes the tag, so it must already hold an Integer when a touch
                // arrives; the setTag(0) above ensures this.
                if (event.getAction() == MotionEvent.ACTION_UP && (int) v.getTag() == 1) {
                    v.setTag(0);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setTag(0);
                }
                return v.onTouchEvent(event);
            }
        });

        // Non-null text is trimmed and shown, so leading or trailing whitespace never widens the
        // bubble.
        if (message.getMessage() != null) {
            textMessageHolder.messageText.setVisibility(View.VISIBLE);
            textMessageHolder.messageText.setText(message.getMessage().trim());
        }

        addReadReceipts(position, textMessageHolder.readReceiptContainer);

    }

    /**
     * A function that binds date divider views
     *
     * @param position Position of current object of list
     * @param holder   Holder to bind
     */
    private void bindDateHeader(int position, RecyclerView.ViewHolder holder) {
        // Date divider rows live in the same messages list, so the divider text is that entry's
        // getDate() value.
        DateDividerViewHolder dateDividerHolder = (DateDividerViewHolder) holder;

        ChatMessage msg = messages.get(position);

        dateDividerHolder.dateText.setText(msg.getDate());
    }
}
