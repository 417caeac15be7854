/*
 * Binds the messages of a chat thread into RecyclerView rows, with one method for text-and-file
 * rows and one for image-and-GIF rows. Each bind method puts the bubble on the right for the
 * user's own messages and on the left for others. For others' messages it shows the avatar or
 * initials on the first bubble of a run and picks drawables from each message's TOP, MIDDLE or
 * closing position. It then sets the reaction icon, the time or failure label, read receipts, and
 * tap and long-press handlers. The binders share the message list, the thread's member list, the
 * host fragment and a one-shot flag that makes the last row slide in. Reaction animations are
 * remembered in AppPreferences by message id, so each plays once.
 */
package com.drarovan.android.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.drarovan.android.activities.cloud.CloudFileViewActivity;
import com.drarovan.android.activities.cloud.CloudPhotoViewActivity;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.c.FileTypes;
import com.drarovan.android.fragments.cloud.ImagePagerDialogFragment;
import com.drarovan.android.fragments.instant.ChatMessageFragment;
import com.drarovan.android.fragments.instant.MessageActionDialog;
import com.drarovan.android.imaging.ImageOptions;
import com.drarovan.android.model.ImageUrl;
import com.drarovan.android.model.apiresponse.cloud.CloudFile;
import com.drarovan.android.model.apiresponse.instant.ChatDetailsBean;
import com.drarovan.android.model.apiresponse.instant.ChatMessage;
import com.drarovan.android.model.apiresponse.instant.ChatMessageThread;
import com.drarovan.android.model.apiresponse.profile.Name;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageHelper;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.views.SimpleRelativeAnimator;

import java.util.ArrayList;
import java.util.List;
import pl.droidsonroids.gif.GifImageView;

// RecyclerView adapter for the messages of a chat thread.
public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Indexed by adapter position; the bind methods also read the next entry to decide how a TOP
     * bubble is closed, and the image tap scans the whole list.
     */
    private ArrayList<ChatMessage> messages;
    /**
     * Its member list is searched by user id to find a sender's name and avatar, and it is passed
     * to AppUtils.getMessageTime when formatting each row's time.
     */
    private ChatMessageThread thread;
    /**
     * Handed to every long-press MessageActionDialog together with the row's adapter position.
     */
    private MessageActionDialog.ActionListener actionListener;
    /**
     * Host fragment used for the group-chat check, closing the keyboard panel, starting
     * activities, supplying the fragment manager for dialogs and listing the thread's attachments.
     */
    private ChatMessageFragment chatFragment;
    // Set when the last row should play its slide-in animation on the next bind
    private boolean pendingEntryAnimation;

    /**
     * Holder for a sender-name row with a divider; no click handling is attached to it.
     */
    public class SenderNameHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private View divider;

        public SenderNameHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    /**
     * Holder for an animated-emoji message row.
     */
    public class AnimojiMessageHolder extends RecyclerView.ViewHolder {
        private FrameLayout profileFrame;
        private ImageView userImage;
        private TextView initialsText;
        private TextView timeText;
        private GifImageView animojiImage;
        private View spaceView;
        private LinearLayout receiptContainer;
        private LinearLayout timeReceiptLayout;

        private AnimojiMessageHolder(View itemView) {
            super(itemView);
            profileFrame = (FrameLayout) itemView.findViewById(R.id.fl_profile_picture);
            userImage = (ImageView) itemView.findViewById(R.id.ivUser);
            initialsText = (TextView) itemView.findViewById(R.id.tv_name_initials);
            timeText = (TextView) itemView.findViewById(R.id.msg_time);
            animojiImage = (GifImageView) itemView.findViewById(R.id.iv_animoji);
            spaceView = itemView.findViewById(R.id.space);
            receiptContainer = (LinearLayout) itemView.findViewById(R.id.ll_read_receipt_container);
            timeReceiptLayout = (LinearLayout) itemView.findViewById(R.id.ll_time_and_receipt);
            // A tap anywhere on the row only closes the fragment's keyboard panel; it opens
            // nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatMessageAdapter.this.chatFragment.closeKeyboardPanel();
                }
            });
        }
    }

    /**
     * Binds a row holding message text, a cloud file card, or both. The holder must be a
     * FileMessageHolder and its itemView a SimpleRelativeAnimator, otherwise the casts throw
     * ClassCastException.
     */
    private void bindTextMessage(int position, RecyclerView.ViewHolder holder) {
        FileMessageHolder fileHolder = (FileMessageHolder) holder;
        ChatMessage message = messages.get(position);
        SimpleRelativeAnimator animator = (SimpleRelativeAnimator) fileHolder.itemView;

        // Only the last row shows the trailing space view and may animate. The else branch hides
        // the space again, because a recycled holder can still have it VISIBLE from an earlier
        // bind.
        if (position == getItemCount() - 1) {

            // The view is set GONE before the in-animation is assigned and VISIBLE after it. The
            // flag is cleared so that later rebinds of the same last row, such as on scroll, do
            // not replay the slide.
            if (pendingEntryAnimation) {
                animator.setVisibility(View.GONE);

                // Own messages use slide_left_in and others use slide_right_in.
                animator.setInAnimation(message.isMine() ? AnimationUtils.loadAnimation(context, R.anim.slide_left_in)
                        : AnimationUtils.loadAnimation(context, R.anim.slide_right_in));
                animator.setVisibility(View.VISIBLE);


                pendingEntryAnimation = false;
            }

            fileHolder.spaceView.setVisibility(View.VISIBLE);
        } else {

            fileHolder.spaceView.setVisibility(View.GONE);
        }

        // Consecutive messages can suppress their time and receipt line through this per-message
        // flag; it is set both ways so a recycled holder does not keep the old state.
        if(message.isShouldHideTimeStamp())
            fileHolder.timeReceiptLayout.setVisibility(View.GONE);
        else
            fileHolder.timeReceiptLayout.setVisibility(View.VISIBLE);

        // Own message: the container, the text and the time line all get a right-align rule
        // through addLayoutRule.
        if (message.isMine()) {

            animator.setGravity(Gravity.RIGHT);
            addLayoutRule(fileHolder.containerLayout, RelativeLayout.ALIGN_PARENT_RIGHT);
            addLayoutRule(fileHolder.messageText, RelativeLayout.ALIGN_PARENT_RIGHT);
            addLayoutRule(fileHolder.timeReceiptLayout, RelativeLayout.ALIGN_PARENT_RIGHT);

            // The outer container and the inner text take separate drawables, so one message can
            // draw as stacked bubble parts. For example, TOP followed by MIDDLE gives
            // chat_mine_top and chat_mine_middle. TOP followed by another TOP, or TOP on the last
            // row, closes with chat_mine_bottom.
            if (message.getMessagePosition() == ChatMessage.MessagePosition.TOP) {
                fileHolder.containerLayout.setBackgroundResource(R.drawable.chat_mine_top);

                // The last-row test is checked first, so messages.get(position + 1) is never read
                // past the end of the list.
                if (position == getItemCount() - 1 || (messages.get(position + 1).getMessagePosition().equals(ChatMessage.MessagePosition.TOP))) {
                    fileHolder.messageText.setBackgroundResource(R.drawable.chat_mine_bottom);
                } else {
                    fileHolder.messageText.setBackgroundResource(R.drawable.chat_mine_middle);
                }
            } else if (message.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
                fileHolder.containerLayout.setBackgroundResource(R.drawable.chat_mine_middle);
                fileHolder.messageText.setBackgroundResource(R.drawable.chat_mine_middle);
            } else {
                // Any position other than TOP or MIDDLE closes a run: the container is middle and
                // the text is bottom.
                fileHolder.containerLayout.setBackgroundResource(R.drawable.chat_mine_middle);
                fileHolder.messageText.setBackgroundResource(R.drawable.chat_mine_bottom);
            }

            fileHolder.messageText.setTextColor(Color.parseColor("#445259"));

        } else {

            // Another member's message mirrors the own-message case with left-align rules and the
            // chat_other drawables.
            animator.setGravity(Gravity.LEFT);
            addLayoutRule(fileHolder.containerLayout, RelativeLayout.ALIGN_PARENT_LEFT);
            addLayoutRule(fileHolder.messageText, RelativeLayout.ALIGN_PARENT_LEFT);
            addLayoutRule(fileHolder.timeReceiptLayout, RelativeLayout.ALIGN_PARENT_LEFT);

            // The avatar frame is reserved only in group chats; in a one-to-one chat it is GONE,
            // so the bubble takes its space.
            if (chatFragment.hasMultipleMembers()) {
                fileHolder.profileFrame.setVisibility(View.VISIBLE);
            }else {
                fileHolder.profileFrame.setVisibility(View.GONE);
            }

            if (message.getMessagePosition() == ChatMessage.MessagePosition.TOP) {
                fileHolder.containerLayout.setBackgroundResource(R.drawable.chat_other_top_1);

                if (position == getItemCount() - 1 || (messages.get(position + 1).getMessagePosition().equals(ChatMessage.MessagePosition.TOP))) {
                    fileHolder.messageText.setBackgroundResource(R.drawable.chat_other_bottom);
                } else {
                    fileHolder.messageText.setBackgroundResource(R.drawable.chat_other_middle);
                }

                // If no member's user id equals the message's fromId, memberName stays a fresh
                // Name and image stays null, so the initials branch below runs.
                Name memberName = new Name();
                ImageUrl image = null;

                for (int i = 0; i < thread.getMembers().size(); i++){
                    if(thread.getMembers().get(i).getUserId().equals(message.getFromId())) {
                        memberName = thread.getMembers().get(i).getName();
                        image = thread.getMembers().get(i).getMainImageUrl();
                        break;
                    }
                }

                // A remote avatar is loaded only when the URL is non-null and non-empty;
                // bg_ic_profile serves as both the placeholder and the error image.
                if (image != null && image.getUrl() != null && !image.getUrl().isEmpty()) {
                    fileHolder.initialsText.setVisibility(View.GONE);

                    ImageLoader.getInstance().loadUrlWithInsert(
                            fileHolder.userImage.getContext(),
                            image.getUrl(),
                            R.drawable.bg_ic_profile,
                            R.drawable.bg_ic_profile,
                            fileHolder.userImage,
                            ImageOptions.getInstance(context).getDefaultOptions());
                } else {
                    // Each non-empty name part contributes its first character. For example, "Ana"
                    // and "Ruiz" give "AR"; an empty first name with "Ruiz" gives "R". The letters
                    // are drawn over the bg_blue_profile_pic resource.
                    String initials = (memberName.getFirstName().equals("") ? "" : memberName.getFirstName().substring(0, 1)) +
                            (memberName.getLastName().equals("") ? "" : memberName.getLastName().substring(0, 1));

                    fileHolder.initialsText.setVisibility(View.VISIBLE);
                    fileHolder.initialsText.setText(initials);
                    ImageLoader.getInstance().loadResource(fileHolder.userImage.getContext(), R.drawable.bg_blue_profile_pic, fileHolder.userImage);
                }

            } else if (message.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
                fileHolder.containerLayout.setBackgroundResource(R.drawable.chat_other_middle_1);
                fileHolder.messageText.setBackgroundResource(R.drawable.chat_other_middle);

                if (chatFragment.hasMultipleMembers()) {
                    // Later bubbles in a group chat keep the avatar slot INVISIBLE rather than
                    // GONE, so they stay indented under the TOP bubble's picture.
                    fileHolder.profileFrame.setVisibility(View.INVISIBLE);
                }
            } else {
                fileHolder.containerLayout.setBackgroundResource(R.drawable.chat_other_middle_1);
                fileHolder.messageText.setBackgroundResource(R.drawable.chat_other_bottom);

                if (chatFragment.hasMultipleMembers()) {
                    fileHolder.profileFrame.setVisibility(View.INVISIBLE);
                }
            }

            fileHolder.messageText.setTextColor(Color.WHITE);
        }
        // Padding is set after the background resources because setting a background can replace
        // the padding with the drawable's own. The dp values are converted to pixels on every
        // bind: 20 horizontal and 13 vertical for the container, and 20 and 10 for the text.
        fileHolder.containerLayout.setPadding(
            AppUtils.dpToPx(context, 20),
            AppUtils.dpToPx(context, 13),
            AppUtils.dpToPx(context, 20),
            AppUtils.dpToPx(context, 13));

        fileHolder.messageText.setPadding(
                AppUtils.dpToPx(context, 20),
                AppUtils.dpToPx(context, 10),
                AppUtils.dpToPx(context, 20),
                AppUtils.dpToPx(context, 10));



        // The reaction icon shows only for a non-empty reaction code; otherwise it is hidden so a
        // recycled holder does not keep a stale icon.
        if (message.getReactionCode() != null && !message.getReactionCode().isEmpty()) {
            fileHolder.reactionGif.setVisibility(View.VISIBLE);

            // The animated reaction plays once per message; afterwards the static image is shown
            if (message.isMine()) {
                // The id is recorded the first time the GIF is chosen. Any later bind of the same
                // message, including after scrolling or recycling, then shows the static thumb.
                if (!AppPreferences.getInstance(context).getAnimatedReactionIds().contains(message.getId())) {
                    fileHolder.reactionGif.setImageResource(R.drawable.ic_thumb_mine_gif);
                    AppPreferences.getInstance(context).addAnimatedReactionId(message.getId());
                } else {
                    fileHolder.reactionGif.setImageResource(R.drawable.ic_thumb_mine_static);
                }
            } else {
                if (!AppPreferences.getInstance(context).getAnimatedReactionIds().contains(message.getId())) {
                    fileHolder.reactionGif.setImageResource(R.drawable.ic_thumb_other_gif);
                    AppPreferences.getInstance(context).addAnimatedReactionId(message.getId());
                } else {
                    fileHolder.reactionGif.setImageResource(R.drawable.ic_thumb_other_static);
                }
            }
        } else {
            fileHolder.reactionGif.setVisibility(View.GONE);
        }

        // A failed send replaces the time with the label_sending_failed string.
        if(message.isFailed()) {
            fileHolder.timeText.setText(context.getString(R.string.label_sending_failed));
        } else{
            fileHolder.timeText.setText(AppUtils.getMessageTime(message, thread));
        }

        // The dialog receives the position captured at this bind and a numeric code that is 2 for
        // own messages and 6 for others'.
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                MessageActionDialog dialog;
                if (message.isMine()) {
                    dialog = new MessageActionDialog();
                    dialog.setStyle(MessageActionDialog.STYLE_NORMAL, R.style.CustomDialog);
                    dialog.init(ChatMessageAdapter.this.actionListener, position, 2);
                } else {
                    dialog = new MessageActionDialog();
                    dialog.setStyle(MessageActionDialog.STYLE_NORMAL, R.style.CustomDialog);
                    dialog.init(ChatMessageAdapter.this.actionListener, position, 6);
                }

                dialog.show(ChatMessageAdapter.this.chatFragment.getFragmentManager(), "");

                return true;
            }
        };

        fileHolder.containerLayout.setOnLongClickListener(longClickListener);
        // The same listener also goes on the container's root view, so a long press outside the
        // bubble opens the same dialog.
        fileHolder.containerLayout.getRootView().setOnLongClickListener(longClickListener);

        // Null or empty text hides the text view, so a file-only message shows just the file card.
        if(message.getMessage() != null && !message.getMessage().equals("")) {
            fileHolder.messageText.setVisibility(View.VISIBLE);
            fileHolder.messageText.setText(message.getMessage());
        } else {
            fileHolder.messageText.setVisibility(View.GONE);
        }

        if(message.getMedia() != null && message.getMedia().getCloud() != null) {
            AppPreferences.getInstance(context).getCurrentUser().getUserId();

            // The file card shows the cloud entry's name and its size formatted by
            // AppUtils.formatFileSize.
            fileHolder.fileNameText.setText(message.getMedia().getCloud().getName());
            String fileSize = AppUtils.formatFileSize(message.getMedia().getCloud().getSize());
            fileHolder.infoText.setText(fileSize);

            // The value derived from the file name is looked up in FileTypes.EXTENSIONS. A hit
            // picks the FileTypes.ICONS entry at the same index, so the two must stay in the same
            // order. A miss loads a remote icon built from that value, with bg_ic_cloud_file_md as
            // the fallback.
            String extension = org.a.a.a.a_2.c(message.getMedia().getCloud().getName());
            int index = FileTypes.EXTENSIONS.indexOf(extension);
            if (index == -1) {
                ImageHelper.getInstance().loadImageWithFallback(context, fileHolder.fileImage,
                        "https://res.cloudinary.com/example-app/image/upload/v1468397829/assets/cloud/"
                                + org.a.a.a.a_2.c(message.getMedia().getCloud().getName()) + ".png",
                        R.drawable.bg_ic_cloud_file_md, ImageOptions.getInstance(context).getDefaultOptions());
            } else {
                fileHolder.fileImage.setImageResource(FileTypes.ICONS[index]);
            }

            // The tap listener is attached only when the message carries a cloud file.
            fileHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A MIME type containing "audio" or "video" opens CloudPhotoViewActivity, with
                    // a value built from a CloudFile copy passed as the "detail" extra. Any other
                    // file opens CloudFileViewActivity with its name and source path.
                    if (message.getMedia().getCloud().getMimeType().contains("audio") || message.getMedia().getCloud().getMimeType().contains("video")) {

                        CloudFile file = new CloudFile(message.getMedia().getCloud());

                        Intent intent = new Intent(ChatMessageAdapter.this.context, CloudPhotoViewActivity.class);
                        intent.putExtra("detail", new com.google.a.f().a(file));
                        chatFragment.startActivity(intent);
                    } else {
                        Intent fileInfoIntent = new Intent(ChatMessageAdapter.this.context, CloudFileViewActivity.class);
                        fileInfoIntent.putExtra("fileName", message.getMedia().getCloud().getName());
                        fileInfoIntent.putExtra("key_link", message.getMedia().getCloud().getSourcePath());
                        chatFragment.startActivity(fileInfoIntent);
                    }
                }
            });
        }
        // Read receipts for this position are filled into the row's receipt container last, after
        // all other views are set.
        addReadReceipts(position, fileHolder.receiptContainer);
    }

    /**
     * Binds an image or GIF message. The holder must be a GifImageHolder whose itemView is a
     * SimpleRelativeAnimator. The entry animation, spacing, time, reactions and avatar logic
     * follow bindTextMessage, but only the container and time line get alignment rules.
     */
    private void bindImageMessage(int position, RecyclerView.ViewHolder holder) {
        GifImageHolder gifHolder = (GifImageHolder) holder;
        ChatMessage message = messages.get(position);
        SimpleRelativeAnimator animator = (SimpleRelativeAnimator) gifHolder.itemView;

        if (position == getItemCount() - 1) {
            if (pendingEntryAnimation) {
                animator.setVisibility(View.GONE);

                animator.setInAnimation(
                        message.isMine() ? AnimationUtils.loadAnimation(context, R.anim.slide_left_in)
                                : AnimationUtils.loadAnimation(context, R.anim.slide_right_in));
                animator.setVisibility(View.VISIBLE);

                pendingEntryAnimation = false;
            }
            gifHolder.spaceView.setVisibility(View.VISIBLE);
        } else {
            gifHolder.spaceView.setVisibility(View.GONE);
        }

        if (message.isShouldHideTimeStamp())
            gifHolder.timeReceiptLayout.setVisibility(View.GONE);
        else
            gifHolder.timeReceiptLayout.setVisibility(View.VISIBLE);

        if (message.isMine()) {
            animator.setGravity(Gravity.RIGHT);
            addLayoutRule(gifHolder.containerLayout, RelativeLayout.ALIGN_PARENT_RIGHT);
            addLayoutRule(gifHolder.timeReceiptLayout, RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            animator.setGravity(Gravity.LEFT);
            addLayoutRule(gifHolder.containerLayout, RelativeLayout.ALIGN_PARENT_LEFT);
            addLayoutRule(gifHolder.timeReceiptLayout, RelativeLayout.ALIGN_PARENT_LEFT);

            if (chatFragment.hasMultipleMembers()) {
                gifHolder.profileFrame.setVisibility(View.VISIBLE);
            } else {
                gifHolder.profileFrame.setVisibility(View.GONE);
            }

            // Only the TOP bubble of another member's run looks up and loads the sender's avatar
            // or initials; MIDDLE and later bubbles leave the slot INVISIBLE in group chats.
            if (message.getMessagePosition() == ChatMessage.MessagePosition.TOP) {

                Name memberName = new Name();
                ImageUrl image = null;

                for (int i = 0; i < thread.getMembers().size(); i++) {
                    if (thread.getMembers().get(i).getUserId().equals(message.getFromId())) {
                        memberName = thread.getMembers().get(i).getName();
                        image = thread.getMembers().get(i).getMainImageUrl();
                        break;
                    }
                }

                if (image != null && image.getUrl() != null && !image.getUrl().isEmpty()) {
                    gifHolder.initialsText.setVisibility(View.GONE);

                    ImageLoader.getInstance().loadUrlWithInsert(
                            gifHolder.userImage.getContext(),
                            image.getUrl(),
                            R.drawable.bg_ic_profile,
                            R.drawable.bg_ic_profile,
                            gifHolder.userImage,
                            ImageOptions.getInstance(context).getDefaultOptions());
                } else {
                    String initials = (memberName.getFirstName().equals("") ? "" : memberName.getFirstName().substring(0, 1)) +
                            (memberName.getLastName().equals("") ? "" : memberName.getLastName().substring(0, 1));

                    gifHolder.initialsText.setVisibility(View.VISIBLE);
                    gifHolder.initialsText.setText(initials);
                    ImageLoader.getInstance().loadResource(gifHolder.userImage.getContext(), R.drawable.bg_blue_profile_pic, gifHolder.userImage);
                }

            } else if (message.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
                if(chatFragment.hasMultipleMembers()) gifHolder.profileFrame.setVisibility(View.INVISIBLE);
            } else {
                if(chatFragment.hasMultipleMembers()) gifHolder.profileFrame.setVisibility(View.INVISIBLE);
            }
        }


        if (message.getReactionCode() != null && !message.getReactionCode().isEmpty()) {
            gifHolder.reactionGif.setVisibility(View.VISIBLE);

            if (message.isMine()) {
                if (!AppPreferences.getInstance(context).getAnimatedReactionIds().contains(message.getId())) {
                    gifHolder.reactionGif.setImageResource(R.drawable.ic_thumb_mine_gif);
                    AppPreferences.getInstance(context).addAnimatedReactionId(message.getId());
                } else {
                    gifHolder.reactionGif.setImageResource(R.drawable.ic_thumb_mine_static);
                }
            } else {
                if (!AppPreferences.getInstance(context).getAnimatedReactionIds().contains(message.getId())) {
                    gifHolder.reactionGif.setImageResource(R.drawable.ic_thumb_other_gif);
                    AppPreferences.getInstance(context).addAnimatedReactionId(message.getId());
                } else {
                    gifHolder.reactionGif.setImageResource(R.drawable.ic_thumb_other_static);
                }
            }
        } else {
            gifHolder.reactionGif.setVisibility(View.GONE);
        }

        if(message.isFailed()) {
            gifHolder.timeText.setText(context.getString(R.string.label_sending_failed));
        } else{
            gifHolder.timeText.setText(AppUtils.getMessageTime(message, thread));
        }

        // The bubble background goes on the static image view on every bind, and also on gifLayout
        // when the source is a GIF.
        addBubbleBackground(message, gifHolder.messageImage);

        // The long-press codes here are 1 for own messages and 5 for others', with the bind-time
        // position.
        View.OnLongClickListener longClickListener;

        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                MessageActionDialog dialog;
                if (message.isMine()) {
                    dialog = new MessageActionDialog();
                    dialog.setStyle(MessageActionDialog.STYLE_NORMAL, R.style.CustomDialog);
                    dialog.init(ChatMessageAdapter.this.actionListener, position, 1);
                } else {
                    dialog = new MessageActionDialog();
                    dialog.setStyle(MessageActionDialog.STYLE_NORMAL, R.style.CustomDialog);
                    dialog.init(ChatMessageAdapter.this.actionListener, position, 5);
                }

                dialog.show(ChatMessageAdapter.this.chatFragment.getFragmentManager(), "");

                return true;
            }
        };

        gifHolder.containerLayout.setOnLongClickListener(longClickListener);

        // The source path chooses the view: a path ending in "gif" shows gifLayout and hides the
        // static image, and anything else does the opposite. The check is case-sensitive, so
        // "photo.GIF" goes to the static branch. Both branches load through loadUrlWithSize with
        // bg_ic_cloud_file_md as the placeholder and error image.
        if (message.getMedia() != null && message.getMedia().getCloud().getSourcePath() != null) {
            if (message.getMedia().getCloud().getSourcePath().endsWith("gif")) {
                gifHolder.gifLayout.setVisibility(View.VISIBLE);
                gifHolder.messageImage.setVisibility(View.GONE);
                ImageLoader.getInstance().loadUrlWithSize(context, message.getMedia().getCloud().getSourcePath(), R.drawable.bg_ic_cloud_file_md, R.drawable.bg_ic_cloud_file_md, gifHolder.gifImage);
                addBubbleBackground(message, gifHolder.gifLayout);
            } else {
                gifHolder.gifLayout.setVisibility(View.GONE);
                gifHolder.messageImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadUrlWithSize(context, message.getMedia().getCloud().getSourcePath(), R.drawable.bg_ic_cloud_file_md, R.drawable.bg_ic_cloud_file_md, gifHolder.messageImage);
            }
        }

        // A tap hides the soft keyboard and the fragment's panel first. The photo pager is then
        // built and shown 100 ms later through a Handler posted on the current thread.
        gifHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(context);
                chatFragment.closeKeyboardPanel();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<String> photos = new ArrayList<>();

                        // The media URL is preferred, and the cloud source path is used when the
                        // URL is null or empty.
                        String url = message.getMedia().getUrl();
                        if (url == null || url.isEmpty())
                            url = message.getMedia().getCloud().getSourcePath();

                        Log.d("image", "url: '" + url + "'");

                        // The tapped image is added first, so index 0 in the list is the image the
                        // user touched.
                        photos.add(url);

                        // Every other loaded message whose view type is 2, 3, 6 or 7 is appended
                        // in list order, using the same URL-then-source-path choice; the tapped
                        // message is skipped by equals.
                        for (ChatMessage msg : messages) {
                            if ((msg.getViewType() == 2 || msg.getViewType() == 6 || msg.getViewType() == 3 || msg.getViewType() == 7) && !msg.equals(message)) {
                                url = msg.getMedia().getUrl();

                                if (url == null || url.isEmpty())
                                    url = msg.getMedia().getCloud().getSourcePath();

                                Log.d("image", "url: '" + url + "'");
                                photos.add(url);
                            }
                        }

                        // Fall back to the thread's attachments when the loaded messages hold no other image
                        if (photos.size() == 1) {
                            // Attachments belonging to the tapped message's id are skipped, and
                            // empty URLs are dropped. For example, if only the tapped image is
                            // loaded and the thread has three attachments, one from this message,
                            // the pager gets three photos.
                            List<ChatDetailsBean.Attachment> attachments = chatFragment.getAttachments();

                            if (attachments != null && !attachments.isEmpty()) {

                                for (ChatDetailsBean.Attachment attachment: attachments) {
                                    if (!message.getId().equals(attachment.getMessageId())) {
                                        url = attachment.getUrl();

                                        if (url != null && !url.isEmpty())
                                            photos.add(url);
                                    }
                                }
                            }
                        }

                        ImagePagerDialogFragment photoDialog = new ImagePagerDialogFragment();

                        Bundle b = new Bundle();
                        // The selected position is always 0, which opens the pager on the tapped
                        // image added first.
                        int position = 0;

                        b.putInt("selected_photo_position", position);
                        b.putStringArrayList("photos_list", photos);

                        photoDialog.setArguments(b);
                        photoDialog.show(chatFragment.getFragmentManager(), "");
                    }
                }, 100);

            }
        });
        // Read receipts are added last, as in the text binder.
        addReadReceipts(position, gifHolder.receiptContainer);
    }
}
