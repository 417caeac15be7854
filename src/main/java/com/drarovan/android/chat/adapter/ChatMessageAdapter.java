package com.drarovan.android.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.cloud.CloudFileViewActivity;
import com.drarovan.android.activities.cloud.CloudPhotoViewActivity;
import com.drarovan.android.activities.settings.WebViewActivity;
import com.drarovan.android.activities.social.YouTubePlayerActivity;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.c.FileTypes;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.fragments.cloud.ImagePagerDialogFragment;
import com.drarovan.android.fragments.instant.ChatMessageFragment;
import com.drarovan.android.fragments.instant.MessageActionDialog;
import com.drarovan.android.model.apiresponse.instant.MainImageURL;
import com.drarovan.android.model.ReactionCode;
import com.drarovan.android.model.WebLinkPreviewDataBean;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.cloud.CloudFile;
import com.drarovan.android.model.apiresponse.instant.CallInfo;
import com.drarovan.android.model.apiresponse.instant.ChatDetailsBean;
import com.drarovan.android.model.apiresponse.instant.ChatMessage;
import com.drarovan.android.model.apiresponse.instant.ChatMessageThread;
import com.drarovan.android.model.apiresponse.instant.LocationData;
import com.drarovan.android.model.apiresponse.instant.ReactionMessageResponse;
import com.drarovan.android.model.apiresponse.profile.Name;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageHelper;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.MessageFormatter;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.drarovan.android.utilities.YoutubeUtils;
import com.drarovan.android.views.CustomEmojiTextView;
import com.drarovan.android.views.SimpleRelativeAnimator;
import com.drarovan.android.views.SimpleViewAnimator;
import com.google.gson.Gson;
import com.jcminarro.roundkornerlayout.CornerType;
import com.jcminarro.roundkornerlayout.RoundKornerLinearLayout;
import com.joooonho.SelectableRoundedImageView;

import org.apache.commons.io.FilenameUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The same ArrayList object the constructor received, not a copy, so the adapter and its
     * creator see each other's changes. Binders index into it by adapter position, and
     * collapseCallEntries can remove entries from it during a refresh, so sizes seen before and
     * after refreshViews may differ.
     */
    private ArrayList<ChatMessage> messages;
    /**
     * System layout inflater taken from the fragment's activity; every holder layout and every
     * read-receipt avatar in this adapter is inflated through it.
     */
    private LayoutInflater inflater;
    /**
     * The fragment's activity, used for resources, dp conversion, preferences, ChatService, image
     * loading and starting activities.
     */
    private Context context;
    /**
     * The owning fragment. Binders ask it whether the thread has multiple members, which decides
     * whether sender avatars take up space, and actions call back into it for editing, copying,
     * downloading, quoting, attachments, note creation, formatting quote times and closing the
     * keyboard panel.
     */
    private ChatMessageFragment chatFragment;
    /**
     * Its members are searched by user id to find a sender's name and avatar, and each member's
     * last-read time drives the read receipts; setThread replaces it and rebinds.
     */
    private ChatMessageThread thread;
    /**
     * Keyed by list index and filled in the constructor with one empty WebLinkPreviewDataBean per
     * message present at that moment; nothing else in this class writes to it, so indices added
     * later have no entry.
     */
    private HashMap<Integer, WebLinkPreviewDataBean> linkPreviews;
    /**
     * Set by addMessage and cleared by the first animating binder that binds the last position
     * while it is set, so one added message plays at most one slide-in. The call, deleted, date
     * and header binders leave it untouched.
     */
    private boolean pendingEntryAnimation = false;
    /**
     * Corner radius in dp. It goes through AppUtils.dpToPixels before reaching
     * RoundKornerLinearLayout, and is passed as is to SelectableRoundedImageView.setCornerRadiiDP,
     * which takes dp values itself.
     */
    private int cornerRadius = 15;

    /**
     * The fragment must be attached to an activity when the adapter is built, because both the
     * inflater and the context are taken from getActivity() here.
     */
    public ChatMessageAdapter(ArrayList<ChatMessage> messages, ChatMessageFragment chatFragment, ChatMessageThread thread) {
        this.messages = messages;
        inflater = (LayoutInflater) chatFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = chatFragment.getActivity();
        this.chatFragment = chatFragment;
        this.thread = thread;
        linkPreviews = new HashMap<>();
        // One empty preview per existing index from 0 to size minus 1: a list of three messages
        // gives keys 0, 1 and 2.
        for (int i = 0; i < this.messages.size(); i++) {
            linkPreviews.put(i, new WebLinkPreviewDataBean());
        }
    }

    /**
     * Binds a LargeEmojiHolder for view types 11 and 12. The viewType argument passed from
     * onBindViewHolder, not isMine(), chooses the side: 11 takes the right-aligned branch and
     * anything else the left one. Timestamp visibility, reaction, text and read receipts are
     * handled the same way for both sides; alignment, gravity, avatar, long-click action code and
     * slide direction differ.
     */
    private void bindEmojiMessage(final int position, RecyclerView.ViewHolder holder, int viewType) {
        LargeEmojiHolder textMessageHolder = (LargeEmojiHolder) holder;
        // The row's root view must be a SimpleRelativeAnimator; a layout with a different root
        // fails at this cast.
        SimpleRelativeAnimator swivelView = (SimpleRelativeAnimator) textMessageHolder.itemView;
        final ChatMessage chatMessage = messages.get(position);

        // The flag is written by updateMessagePositions when the next message continues the same
        // sender's run within the time gap, so only the last bubble of a run keeps its time row.
        if (chatMessage.isShouldHideTimeStamp()) {
            textMessageHolder.timeReceiptLayout.setVisibility(View.GONE);
        } else {
            textMessageHolder.timeReceiptLayout.setVisibility(View.VISIBLE);
        }

        // The set of ids whose reaction has already been animated is kept in AppPreferences and
        // shared by every binder in this class. Whichever bind first sees a reacted message shows
        // the animated drawable and records the id, so a later bind of the same message, including
        // the one caused by the next refreshViews, gets the static drawable.
        if (chatMessage.getReactionCode() != null && !chatMessage.getReactionCode().isEmpty()) {
            textMessageHolder.reactionGif.setVisibility(View.VISIBLE);
            if (chatMessage.isMine()) {
                if (!AppPreferences.getInstance(context).getReadMessages().contains(chatMessage.getId())) {
                    textMessageHolder.reactionGif.setImageResource(R.drawable.ic_thumb_mine_gif);
                    AppPreferences.getInstance(context).addReadMessage(chatMessage.getId());
                } else {
                    textMessageHolder.reactionGif.setImageResource(R.drawable.ic_thumb_mine_static);
                }
            } else {
                if (!AppPreferences.getInstance(context).getReadMessages().contains(chatMessage.getId())) {
                    textMessageHolder.reactionGif.setImageResource(R.drawable.ic_thumb_other_gif);
                    AppPreferences.getInstance(context).addReadMessage(chatMessage.getId());
                } else {
                    textMessageHolder.reactionGif.setImageResource(R.drawable.ic_thumb_other_static);
                }
            }
        } else {
            textMessageHolder.reactionGif.setVisibility(View.GONE);
        }

        // Leading and trailing whitespace is trimmed, so " 😀\n" shows as the bare emoji;
        // getMessage() must be non-null for this view type because trim is called on it directly.
        textMessageHolder.messageText.setText(chatMessage.getMessage().trim());

        RelativeLayout.LayoutParams reactionImageLayoutParams;

        // 11 is the view type of the user's own text messages
        if (viewType == 11) {
            // Adds right alignment to the time and receipt row on top of whatever rules its params
            // already carry; addLayoutRule never removes the opposite rule.
            addLayoutRule(textMessageHolder.timeReceiptLayout, RelativeLayout.ALIGN_PARENT_RIGHT);
            textMessageHolder.messageText.setGravity(Gravity.RIGHT);
            // Own emoji rows give the time label a 10 dp right margin, converted to pixels; the
            // other branch leaves the margin as the layout defines it.
            setViewMargins(textMessageHolder.timeText, 0, 0, AppUtils.dpToPixels(context, 10), 0);
            textMessageHolder.timeText.setText(AppUtils.getMessageTimeLabel(chatMessage, thread));

            // A long press opens the action dialog with action code 0 for this row; position is
            // captured at bind time and handed back to actionListener when the user picks an
            // action, so it refers to whatever message sits at that index then.
            swivelView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    MessageActionDialog dialog = new MessageActionDialog();
                    dialog.setStyle(MessageActionDialog.STYLE_NORMAL, R.style.CustomDialog);
                    dialog.configure(actionListener, position, 0);
                    dialog.show(chatFragment.getFragmentManager(), "");
                    return true;
                }
            });

            // Only the last row shows the spacer and may play the entry animation. Clearing the
            // flag here means a later rebind of the same row does not slide it in again.
            if (position == getItemCount() - 1) {
                if (pendingEntryAnimation) {
                    swivelView.setVisibility(View.GONE);
                    // The view is hidden, given its slide-in animation and shown again; own rows
                    // use slide_left_in and others slide_right_in throughout this adapter.
                    swivelView.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_left_in));
                    swivelView.setVisibility(View.VISIBLE);
                    pendingEntryAnimation = false;
                }
                textMessageHolder.spaceView.setVisibility(View.VISIBLE);
            } else {
                textMessageHolder.spaceView.setVisibility(View.GONE);
            }

            // Pins the reaction image to the right edge; the params object is applied once, after
            // both branches.
            reactionImageLayoutParams = (RelativeLayout.LayoutParams) textMessageHolder.reactionGif.getLayoutParams();
            reactionImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        } else {
            addLayoutRule(textMessageHolder.timeReceiptLayout, RelativeLayout.ALIGN_PARENT_LEFT);
            textMessageHolder.messageText.setGravity(Gravity.LEFT);
            textMessageHolder.timeText.setText(AppUtils.getMessageTimeLabel(chatMessage, thread));

            // Sender avatars take space only in threads the fragment reports as having multiple
            // members; in one-to-one threads the frame is GONE and takes no width.
            if (chatFragment.hasMultipleMembers()) {
                textMessageHolder.profileFrame.setVisibility(View.VISIBLE);
            } else {
                textMessageHolder.profileFrame.setVisibility(View.GONE);
            }

            // Only the first bubble of a run, TOP, loads the sender's avatar or initials; later
            // bubbles in a group thread hide the frame as INVISIBLE, which keeps its width so the
            // bubbles line up under the first.
            if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.TOP) {

                Name name = new Name();
                MainImageURL mainImageUrl = null;
                // Linear search of the thread members for the sender's user id. With no match,
                // name stays a fresh Name and mainImageUrl stays null, which sends the code to the
                // initials branch.
                for (int i = 0; i < thread.getMembers().size(); i++) {
                    if (thread.getMembers().get(i).getUserId().equals(chatMessage.getFromId())) {
                        name = thread.getMembers().get(i).getName();
                        mainImageUrl = thread.getMembers().get(i).getMainImageUrl();
                        break;
                    }
                }

                // A non-empty image URL wins over initials; the initials text is hidden so it does
                // not sit over the loaded photo.
                if ((mainImageUrl != null && mainImageUrl.getUrl() != null) && (!mainImageUrl.getUrl().isEmpty())) {

                    textMessageHolder.initialsText.setVisibility(View.GONE);

                    // ic_profile_male is passed for both drawable arguments, with the small-size
                    // option from ImageOptions as the last argument.
                    ImageLoader.getInstance().loadUrlWithInsert(textMessageHolder.userImage.getContext(),
                            mainImageUrl.getUrl(), R.drawable.ic_profile_male, R.drawable.ic_profile_male, textMessageHolder.userImage,
                            ImageOptions.getInstance(context).getSmallUrl());

                } else {

                    // Initials are the first character of the first name and of the last name,
                    // each skipped when empty: first name "Sam" with last name "" gives "S", and
                    // "Sam" with "Lee" gives "SL". Both getters must return non-null strings.
                    String initials = (name.getFirstName().equals("") ? "" : name.getFirstName().substring(0, 1))
                            + (name.getLastName().equals("") ? "" : name.getLastName().substring(0, 1));

                    textMessageHolder.initialsText.setVisibility(View.VISIBLE);
                    textMessageHolder.initialsText.setText(initials);

                    // With initials shown, the avatar view only gets the blue background resource,
                    // so the letters sit on a plain circle.
                    ImageLoader.getInstance().loadResource(textMessageHolder.userImage.getContext(), R.drawable.bg_blue_profile_pic, textMessageHolder.userImage);

                }

            } else if (chatFragment.hasMultipleMembers()) {
                // In group threads the avatar frame of MIDDLE and BOTTOM rows becomes INVISIBLE;
                // in one-to-one threads it stays GONE from the check above.
                textMessageHolder.profileFrame.setVisibility(View.INVISIBLE);
            }

            // Others' emoji rows open the dialog with action code 8 instead of 0.
            swivelView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    MessageActionDialog dialog = new MessageActionDialog();
                    dialog.setStyle(MessageActionDialog.STYLE_NORMAL, R.style.CustomDialog);
                    dialog.configure(actionListener, position, 8);
                    dialog.show(chatFragment.getFragmentManager(), "");
                    return true;
                }
            });

            // Same last-row handling as the own branch, sliding in from the other direction.
            if (position == getItemCount() - 1) {
                if (pendingEntryAnimation) {
                    swivelView.setVisibility(View.GONE);
                    swivelView.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_right_in));
                    swivelView.setVisibility(View.VISIBLE);
                    pendingEntryAnimation = false;
                }
                textMessageHolder.spaceView.setVisibility(View.VISIBLE);
            } else {
                textMessageHolder.spaceView.setVisibility(View.GONE);
            }

            reactionImageLayoutParams = (RelativeLayout.LayoutParams) textMessageHolder.reactionGif.getLayoutParams();
            // Pins the reaction image to the left edge for others' emoji rows.
            reactionImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        // reactionImageLayoutParams is assigned in both branches, so it is always set here;
        // applying it once makes the added alignment rule take effect.
        textMessageHolder.reactionGif.setLayoutParams(reactionImageLayoutParams);
        // Receipts are rebuilt on every bind; addReadReceipts empties its container first.
        addReadReceipts(position, textMessageHolder.receiptContainer);
    }

    /**
     * Fills the container with one small avatar for each other thread member whose last-read time
     * places their receipt on this message. Only own messages get receipts. Members are visited in
     * thread order and the current user, identified by the user id stored in AppPreferences, is
     * skipped, so a two-person thread shows at most the other person's avatar.
     */
    private void addReadReceipts(int position, LinearLayout container) {
        // Clearing and hiding come before the early return so a recycled row never keeps the
        // receipts of the message it showed before.
        container.removeAllViews();
        container.setVisibility(View.GONE);
        ChatMessage message = messages.get(position);
        if (!message.isMine()) {
            return;
        }

        for (int i = 0; i < thread.getMembers().size(); i++) {
            // The current user's profile is read from AppPreferences for each member; it must be
            // non-null while rows are being bound.
            if (!thread.getMembers().get(i).getUserId().equals(AppPreferences.getInstance(context).getUserProfile().getUserId())) {
                // isReadByMember(position, i) takes the message position first and the member
                // index second; it decides by comparing the member's last-read time with created
                // times.
                if (isReadByMember(position, i)) {
                    container.setVisibility(View.VISIBLE);
                    Name name = thread.getMembers().get(i).getName();
                    MainImageURL mainImageUrl = thread.getMembers().get(i).getMainImageUrl();
                    // Inflated without a parent, so the XML root's layout parameters are dropped
                    // and the LinearLayout supplies default ones when the view is added.
                    View view = inflater.inflate(R.layout.list_item_chat_read_receipt_divider_item, null);
                    TextView textView = (TextView) view.findViewById(R.id.tv_name_initials);
                    ImageView imageView = (ImageView) view.findViewById(R.id.ivUser);

                    // Same avatar-or-initials choice as for senders: a non-empty URL loads the
                    // photo, anything else shows initials.
                    if ((mainImageUrl != null && mainImageUrl.getUrl() != null) && (!mainImageUrl.getUrl().isEmpty())) {
                        textView.setVisibility(View.GONE);

                        ImageLoader.getInstance().loadUrlWithInsert(imageView.getContext(),
                                mainImageUrl.getUrl(), R.drawable.ic_profile_male, R.drawable.ic_profile_male, imageView,
                                ImageOptions.getInstance(context).getSmallUrl());

                    } else {
                        // First letters of first and last name, each skipped when empty, as in the
                        // sender avatars.
                        String initials = (name.getFirstName().equals("") ? "" : name.getFirstName().substring(0, 1))
                                + (name.getLastName().equals("") ? "" : name.getLastName().substring(0, 1));

                        textView.setVisibility(View.VISIBLE);
                        textView.setText(initials);

                        // Receipt avatars use the stroke-less blue background, unlike the sender
                        // avatars.
                        ImageLoader.getInstance().loadResource(imageView.getContext(), R.drawable.bg_blue_profile_pic_without_stroke, imageView);

                    }

                    // After each added avatar the container's parent is also forced visible,
                    // overriding any earlier hiding of that parent during this bind.
                    container.addView(view);
                    ((ViewGroup) container.getParent()).setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Adds one RelativeLayout verb such as ALIGN_PARENT_RIGHT to the view's existing params and
     * reapplies them so a layout pass follows. The view's parent must be a RelativeLayout or the
     * cast fails, and rules already present, including the opposite alignment, stay set.
     */
    private void addLayoutRule(View view, int rule) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.addRule(rule);
        view.setLayoutParams(params);
    }

    /**
     * Sets all four margins in pixels when the view's params support margins and does nothing
     * otherwise. The params object is changed in place rather than replaced, so requestLayout is
     * what makes the new margins take effect.
     */
    private void setViewMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Holder for view type 23, the header row that getItemViewType returns for position 0;
     * onBindViewHolder blanks its name, hides its divider and fixes its height.
     */
    public class NameDividerHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private View divider;

        public NameDividerHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    /**
     * Holder for view type 22, animated emoji messages. Tapping anywhere on the row closes the
     * fragment's keyboard panel, as in most holders here.
     */
    public class AnimojiHolder extends RecyclerView.ViewHolder {
        private FrameLayout profilePictureContainer;
        private ImageView userImage;
        private TextView initialsText;
        private TextView timeText;
        private GifImageView animojiView;
        private View spaceView;
        private LinearLayout readReceiptContainer;
        private LinearLayout timeAndReceiptContainer;

        private AnimojiHolder(View itemView) {
            super(itemView);
            profilePictureContainer = (FrameLayout) itemView.findViewById(R.id.fl_profile_picture);
            userImage = (ImageView) itemView.findViewById(R.id.ivUser);
            initialsText = (TextView) itemView.findViewById(R.id.tv_name_initials);
            timeText = (TextView) itemView.findViewById(R.id.msg_time);
            // Declared as GifImageView so the binder can read its drawable back as a GifDrawable.
            animojiView = (GifImageView) itemView.findViewById(R.id.iv_animoji);
            spaceView = itemView.findViewById(R.id.space);
            readReceiptContainer = (LinearLayout) itemView.findViewById(R.id.ll_read_receipt_container);
            timeAndReceiptContainer=(LinearLayout)itemView.findViewById(R.id.ll_time_and_receipt);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chatFragment.closeKeyboardPanel();
                }
            });
        }
    }

    /**
     * Binds an animated emoji row. The message text names the animation: AppUtils.getDrawableId
     * maps it to a drawable id, and a result of -1 sets no new drawable. Unlike the emoji binder,
     * the side comes from isMine(), and only own animoji get a long-click action, with code 9.
     */
    private void bindAnimojiMessage(final int position, RecyclerView.ViewHolder holder) {
        AnimojiHolder animojiHolder = (AnimojiHolder) holder;
        // The row root here is a SimpleViewAnimator, not a SimpleRelativeAnimator; it is
        // positioned with setGravity rather than layout rules.
        SimpleViewAnimator swivelView = (SimpleViewAnimator) animojiHolder.itemView;
        final ChatMessage chatMessage = messages.get(position);

        if(chatMessage.isShouldHideTimeStamp()) {
            animojiHolder.timeAndReceiptContainer.setVisibility(View.GONE);
        } else {
            animojiHolder.timeAndReceiptContainer.setVisibility(View.VISIBLE);
        }

        int drawableId = AppUtils.getDrawableId(context, chatMessage.getMessage());
        if (drawableId != -1) {
            animojiHolder.animojiView.setImageResource(drawableId);
            // The drawable set just above is cast to GifDrawable, so the id must name a GIF
            // resource; setLoopCount(0) makes it loop without end.
            GifDrawable gifDrawable = (GifDrawable) animojiHolder.animojiView.getDrawable();
            if (gifDrawable != null) {
                gifDrawable.setLoopCount(0);
            }
        }
        // Own animoji: right gravity, time label, action dialog and left slide-in; others get left
        // gravity, no dialog and an avatar.
        if (chatMessage.isMine()) {
            swivelView.setGravity(Gravity.RIGHT);

            animojiHolder.timeText.setText(AppUtils.getMessageTimeLabel(chatMessage,thread));

            swivelView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    MessageActionDialog dialog = new MessageActionDialog();
                    dialog.setStyle(MessageActionDialog.STYLE_NORMAL, R.style.CustomDialog);
                    dialog.configure(actionListener, position, 9);
                    dialog.show(chatFragment.getFragmentManager(), "");
                    return true;
                }
            });

            if (position == getItemCount() - 1) {
                if (pendingEntryAnimation) {
                    swivelView.setVisibility(View.GONE);
                    swivelView.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_left_in));
                    swivelView.setVisibility(View.VISIBLE);
                    pendingEntryAnimation = false;
                }
                animojiHolder.spaceView.setVisibility(View.VISIBLE);
            } else {
                animojiHolder.spaceView.setVisibility(View.GONE);
            }

        } else {
            swivelView.setGravity(Gravity.LEFT);
            // Clears any long-click listener left by an own message that used this recycled
            // holder, so others' animoji open no dialog.
            swivelView.setOnLongClickListener(null);
            animojiHolder.timeText.setText(AppUtils.getMessageTimeLabel(chatMessage,thread));

            if (position == getItemCount() - 1) {
                if (pendingEntryAnimation) {
                    swivelView.setVisibility(View.GONE);
                    swivelView.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_right_in));
                    swivelView.setVisibility(View.VISIBLE);
                    pendingEntryAnimation = false;
                }
                animojiHolder.spaceView.setVisibility(View.VISIBLE);
            } else {
                animojiHolder.spaceView.setVisibility(View.GONE);
            }

            // Same avatar frame rule as other rows: shown in group threads, GONE in one-to-one
            // threads.
            if (chatFragment.hasMultipleMembers()) {
                animojiHolder.profilePictureContainer.setVisibility(View.VISIBLE);
            } else {
                animojiHolder.profilePictureContainer.setVisibility(View.GONE);
            }

            // TOP rows load the sender's avatar or initials; MIDDLE and BOTTOM rows in group
            // threads keep the frame's width as INVISIBLE.
            if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.TOP) {

                Name name = new Name();
                MainImageURL mainImageUrl = null;
                for (int i = 0; i < thread.getMembers().size(); i++) {
                    if (thread.getMembers().get(i).getUserId().equals(chatMessage.getFromId())) {
                        name = thread.getMembers().get(i).getName();
                        mainImageUrl = thread.getMembers().get(i).getMainImageUrl();
                        break;
                    }
                }

                if ((mainImageUrl != null && mainImageUrl.getUrl() != null) && (!mainImageUrl.getUrl().isEmpty())) {

                    animojiHolder.initialsText.setVisibility(View.GONE);

                    ImageLoader.getInstance().loadUrlWithInsert(animojiHolder.userImage.getContext(),
                            mainImageUrl.getUrl(), R.drawable.ic_profile_male, R.drawable.ic_profile_male, animojiHolder.userImage,
                            ImageOptions.getInstance(context).getSmallUrl());

                } else {

                    String initials = (name.getFirstName().equals("") ? "" : name.getFirstName().substring(0, 1))
                            + (name.getLastName().equals("") ? "" : name.getLastName().substring(0, 1));

                    animojiHolder.initialsText.setVisibility(View.VISIBLE);
                    animojiHolder.initialsText.setText(initials);

                    ImageLoader.getInstance().loadResource(animojiHolder.userImage.getContext(), R.drawable.bg_blue_profile_pic, animojiHolder.userImage);

                }

            } else if (chatFragment.hasMultipleMembers()) {
                animojiHolder.profilePictureContainer.setVisibility(View.INVISIBLE);
            }

        }
        // Receipts are added for own animoji; for others' the container is just cleared and
        // hidden.
        addReadReceipts(position, animojiHolder.readReceiptContainer);

    }

    /**
     * One listener shared by every action dialog in this adapter. Each callback receives the
     * position captured when the row was bound and reads the list at that index when the user
     * picks the action. Edit, copy, download and quote hand the message to the fragment; delete
     * and like go through ChatService requests defined below.
     */
    private MessageActionDialog.ActionListener actionListener = new MessageActionDialog.ActionListener() {
        @Override
        public void onEdit(int position) {
            ChatMessage chatMessage = messages.get(position);
            chatFragment.startEditing(position, chatMessage);
        }

        @Override
        public void onDelete(int position) {
            // Deletion shows a progress dialog and waits for the server before marking the row
            // deleted.
            deleteMessage(position);
        }

        @Override
        public void onLike(int position) {
            ChatMessage chatMessage = messages.get(position);
            // ":thumbsup:" is the reaction code sent for a like.
            updateReaction(position, ":thumbsup:", chatMessage);
        }

        @Override
        public void onCopy(int position) {
            ChatMessage chatMessage = messages.get(position);
            chatFragment.copyMessage(chatMessage);
        }

        @Override
        public void onDownload(int position) {
            ChatMessage chatMessage = messages.get(position);
            chatFragment.downloadImage(chatMessage);
        }

        @Override
        public void onQuote(int position) {
            ChatMessage chatMessage = messages.get(position);
            chatFragment.showQuote(chatMessage);
        }
    };


  /**
   * Most mutators of the list end here. Grouping flags and positions are recomputed over the whole
   * list, then every visible row is rebound. Because updateMessagePositions can remove consecutive
   * duplicate call entries, the item count can fall during this call.
   */
  public void refreshViews() {
    // Must run before notifyDataSetChanged, because binders read the flags and positions this step
    // writes.
    updateMessagePositions();
    notifyDataSetChanged();
  }

  /**
   * Empties the shared list, so the caller's list is emptied too; the refresh then rebinds zero
   * rows.
   */
  public void clearMessages() {
    messages.clear();
    refreshViews();
  }


  /**
   * Holder for view types 19 and 25, bound by bindDeletedMessage; 19 uses the own text layout and
   * 25 the others' layout. Unlike the other message holders it sets no click listener on the row.
   */
  public class DeletedMessageViewHolder
      extends RecyclerView.ViewHolder {
    private FrameLayout profileFrame;
    private ImageView avatarImage;
    private TextView initialsText;
    private CustomEmojiTextView messageText;
    private TextView timeText;
    private View spaceView;
    private LinearLayout container;
    private LinearLayout receiptContainer;
    private LinearLayout timeAndReceiptContainer;

    private DeletedMessageViewHolder(View itemView) {
      super(itemView);
      this.profileFrame = ((FrameLayout) itemView.findViewById(R.id.fl_profile_picture));
      this.avatarImage = ((ImageView) itemView.findViewById(R.id.ivUser));
      this.initialsText = ((TextView) itemView.findViewById(R.id.tv_name_initials));
      this.messageText = ((CustomEmojiTextView) itemView.findViewById(R.id.tvMessageText));
      this.timeText = ((TextView) itemView.findViewById(R.id.msg_time));
      this.spaceView = itemView.findViewById(R.id.space);
      this.container = ((LinearLayout) itemView.findViewById(R.id.container));
      this.receiptContainer = ((LinearLayout) itemView.findViewById(R.id.ll_read_receipt_container));
      this.timeAndReceiptContainer = (LinearLayout) itemView.findViewById(R.id.ll_time_and_receipt);
    }
  }

  /**
   * Holder for call rows, view types 13 and 24. messageText is a plain TextView here, and
   * bindCallMessage sets its size, color and leading icon directly.
   */
  public class PlainTextHolder extends RecyclerView.ViewHolder {
    private FrameLayout profileFrame;
    private ImageView userImage;
    private TextView initialsText;
    private TextView messageText;
    private TextView timeText;
    private View spaceView;
    private LinearLayout containerLayout;
    private LinearLayout receiptContainer;
    private LinearLayout timeReceiptLayout;

    private PlainTextHolder(View itemView) {
      super(itemView);

      profileFrame = ((FrameLayout) itemView.findViewById(R.id.fl_profile_picture));
      userImage = ((ImageView) itemView.findViewById(R.id.ivUser));
      initialsText = ((TextView) itemView.findViewById(R.id.tv_name_initials));
      messageText = ((TextView) itemView.findViewById(R.id.tvMessageText));
      timeText = ((TextView) itemView.findViewById(R.id.msg_time));
      spaceView = itemView.findViewById(R.id.space);
      containerLayout = ((LinearLayout) itemView.findViewById(R.id.container));
      receiptContainer = ((LinearLayout) itemView.findViewById(R.id.ll_read_receipt_container));
      timeReceiptLayout = (LinearLayout) itemView.findViewById(R.id.ll_time_and_receipt);

      // Tapping the row closes the fragment's keyboard panel.
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          chatFragment.closeKeyboardPanel();
        }
      });
    }
  }

  /**
   * Holder for view type 8, date divider rows.
   */
  public class DateDividerViewHolder extends RecyclerView.ViewHolder {
    private TextView dateText;

    private DateDividerViewHolder(View itemView) {
      super(itemView);
      this.dateText = ((TextView) itemView.findViewById(R.id.tvDate));
    }
  }

  /**
   * Shared by view types 4 and 5, bound by bindFileMessage for cloud files, and 9 and 10, bound by
   * bindQuotedFileMessage for notes; all four inflate the same cloud-message layout.
   */
  public class FileMessageHolder extends RecyclerView.ViewHolder {
    private FrameLayout profileFrame;
    private ImageView userImage;
    private TextView initialsText;
    private ImageView fileImage;
    private TextView timeText;
    private TextView fileNameText;
    private GifImageView reactionGif;
    private TextView infoText;
    private CustomEmojiTextView messageText;
    private LinearLayout containerLayout;
    private View spaceView;
    private LinearLayout receiptContainer;
    private LinearLayout timeReceiptLayout;

    private FileMessageHolder(View itemView) {
      super(itemView);
      this.profileFrame = ((FrameLayout) itemView.findViewById(R.id.fl_profile_picture));
      this.userImage = ((ImageView) itemView.findViewById(R.id.ivUser));
      this.initialsText = ((TextView) itemView.findViewById(R.id.tv_name_initials));
      this.fileImage = ((ImageView) itemView.findViewById(R.id.ivRoundFileImage));
      this.timeText = ((TextView) itemView.findViewById(R.id.msg_time));
      this.fileNameText = ((TextView) itemView.findViewById(R.id.tvFileName));
      this.reactionGif = ((GifImageView) itemView.findViewById(R.id.tv_reaction_code));
      this.infoText = ((TextView) itemView.findViewById(R.id.tvInfo));
      this.messageText = ((CustomEmojiTextView) itemView.findViewById(R.id.tvMessage));
      // Caption emoji are drawn at 16 dp, as in the other caption-bearing holders.
      this.messageText.setEmojiconSize(AppUtils.dpToPixels(context, 16));
      this.containerLayout = ((LinearLayout) itemView.findViewById(R.id.container));
      this.spaceView = itemView.findViewById(R.id.space);
      this.receiptContainer = ((LinearLayout) itemView.findViewById(R.id.ll_read_receipt_container));
      this.timeReceiptLayout = (LinearLayout) itemView.findViewById(R.id.ll_time_and_receipt);

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          chatFragment.closeKeyboardPanel();
        }
      });
    }
  }


  /**
   * Holder for view type 1, others' plain text, bound by bindTheirTextMessage.
   */
  public class ReactionTextHolder extends RecyclerView.ViewHolder {
    private FrameLayout profileFrame;
    private ImageView userImage;
    private TextView initialsText;
    private LinearLayout containerLayout;
    private CustomEmojiTextView messageText;
    private TextView timeText;
    private View spaceView;
    private GifImageView reactionGif;
    private LinearLayout receiptContainer;
    private LinearLayout timeReceiptLayout;



    private ReactionTextHolder(View itemView) {
      super(itemView);
      this.profileFrame = ((FrameLayout) itemView.findViewById(R.id.fl_profile_picture));
      this.userImage = ((ImageView) itemView.findViewById(R.id.ivUser));
      this.initialsText = ((TextView) itemView.findViewById(R.id.tv_name_initials));
      this.containerLayout = ((LinearLayout) itemView.findViewById(R.id.container));
      this.messageText = ((CustomEmojiTextView) itemView.findViewById(R.id.tvMessageText));
      this.timeText = ((TextView) itemView.findViewById(R.id.msg_time));
      this.spaceView = itemView.findViewById(R.id.space);
      this.reactionGif = ((GifImageView) itemView.findViewById(R.id.tv_reaction_code));
      this.messageText.setEmojiconSize(AppUtils.dpToPixels(context, 16));
      this.receiptContainer = ((LinearLayout) itemView.findViewById(R.id.ll_read_receipt_container));
      this.timeReceiptLayout = (LinearLayout) itemView.findViewById(R.id.ll_time_and_receipt);

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          chatFragment.closeKeyboardPanel();
        }
      });
    }
  }

  /**
   * Holder for view types 6 and 7, images with a caption, bound by bindMediaMessage. It has both a
   * rounded static image and a rounded GIF container, and the binder shows exactly one of them
   * when the message has a source path.
   */
  public class ImageMessageHolder extends RecyclerView.ViewHolder {

    private FrameLayout profileFrame;
    private ImageView userImage;
    private TextView initialsText;
    private SelectableRoundedImageView messageImage;
    private TextView timeText;
    private CustomEmojiTextView messageText;
    private GifImageView reactionGif;
    private RelativeLayout messageImageLayout;
    private View spaceView;
    private ImageView gifImage;
    private RoundKornerLinearLayout gifLayout;
    private LinearLayout imageContainer;
    private LinearLayout receiptContainer;
    private LinearLayout timeReceiptLayout;

    public ImageMessageHolder(View itemView) {
      super(itemView);
      this.profileFrame = ((FrameLayout) itemView.findViewById(R.id.fl_profile_picture));
      this.userImage = ((ImageView) itemView.findViewById(R.id.ivUser));
      this.initialsText = ((TextView) itemView.findViewById(R.id.tv_name_initials));
      this.messageImage = ((SelectableRoundedImageView) itemView.findViewById(R.id.ivImageMsg));
      this.timeText = ((TextView) itemView.findViewById(R.id.msg_time));
      this.messageText = ((CustomEmojiTextView) itemView.findViewById(R.id.tv_message));
      this.messageText.setEmojiconSize(AppUtils.dpToPixels(context, 16));
      this.reactionGif = ((GifImageView) itemView.findViewById(R.id.tv_reaction_code));
      this.messageImageLayout = ((RelativeLayout) itemView.findViewById(R.id.rlMessageImage));
      this.spaceView = itemView.findViewById(R.id.space);
      this.gifImage = ((ImageView) itemView.findViewById(R.id.ivGifMsg));
      this.gifLayout = ((RoundKornerLinearLayout) itemView.findViewById(R.id.ll_gif_image));
      this.imageContainer = ((LinearLayout) itemView.findViewById(R.id.ll_image));
      this.receiptContainer = ((LinearLayout) itemView.findViewById(R.id.ll_read_receipt_container));
      this.timeReceiptLayout = (LinearLayout) itemView.findViewById(R.id.ll_time_and_receipt);

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          chatFragment.closeKeyboardPanel();
        }
      });
    }
  }

  /**
   * Holder for view types 2 and 3, bound by bindImageMessage; the same pair of static and GIF
   * image views as ImageMessageHolder, without a caption.
   */
  public class GifImageHolder extends RecyclerView.ViewHolder {
    private FrameLayout profileFrame;
    private ImageView userImage;
    private TextView initialsText;
    private SelectableRoundedImageView messageImage;
    private ImageView gifImage;
    private TextView timeText;
    private GifImageView reactionGif;
    private View spaceView;
    private LinearLayout containerLayout;
    private RoundKornerLinearLayout gifLayout;
    private LinearLayout receiptContainer;
    private LinearLayout timeReceiptLayout;

    public GifImageHolder(View itemView) {
      super(itemView);
      this.profileFrame = ((FrameLayout) itemView.findViewById(R.id.fl_profile_picture));
      this.userImage = ((ImageView) itemView.findViewById(R.id.ivUser));
      this.initialsText = ((TextView) itemView.findViewById(R.id.tv_name_initials));
      this.messageImage = ((SelectableRoundedImageView) itemView.findViewById(R.id.ivImageMsg));
      this.gifImage = ((ImageView) itemView.findViewById(R.id.ivGifMsg));
      this.timeText = ((TextView) itemView.findViewById(R.id.msg_time));
      this.reactionGif = ((GifImageView) itemView.findViewById(R.id.tv_reaction_code));
      this.spaceView = itemView.findViewById(R.id.space);
      this.containerLayout = ((LinearLayout) itemView.findViewById(R.id.container));
      this.gifLayout = ((RoundKornerLinearLayout) itemView.findViewById(R.id.ll_gif_image));
      this.receiptContainer = ((LinearLayout) itemView.findViewById(R.id.ll_read_receipt_container));
      this.timeReceiptLayout = (LinearLayout) itemView.findViewById(R.id.ll_time_and_receipt);

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          chatFragment.closeKeyboardPanel();
        }
      });
    }
  }

  /**
   * Holder for view type 21, a reply that quotes another message: quoteText and quoteTimeText show
   * the quoted message, messageText the reply.
   */
  public class MessageViewHolder extends RecyclerView.ViewHolder {
    private FrameLayout profileFrame;
    private ImageView userImage;
    private TextView initialsText;
    private CustomEmojiTextView quoteText;
    private CustomEmojiTextView messageText;
    private TextView timeText;
    private TextView quoteTimeText;
    private GifImageView reactionGif;
    private LinearLayout containerLayout;
    private View spaceView;
    private LinearLayout receiptContainer;
    private LinearLayout timeReceiptLayout;

    public MessageViewHolder(View itemView) {
      super(itemView);
      this.profileFrame = ((FrameLayout) itemView.findViewById(R.id.fl_profile_picture));
      this.userImage = ((ImageView) itemView.findViewById(R.id.ivUser));
      this.initialsText = ((TextView) itemView.findViewById(R.id.tv_name_initials));
      this.messageText = ((CustomEmojiTextView) itemView.findViewById(R.id.tvMessageText));
      this.quoteText = ((CustomEmojiTextView) itemView.findViewById(R.id.tvQuoteText));
      this.timeText = ((TextView) itemView.findViewById(R.id.msg_time));
      this.quoteTimeText = ((TextView) itemView.findViewById(R.id.tvTimeText));
      // Both the quote and the reply draw emoji at 16 dp.
      this.quoteText.setEmojiconSize(AppUtils.dpToPixels(context, 16));
      this.messageText.setEmojiconSize(AppUtils.dpToPixels(context, 16));
      this.reactionGif = ((GifImageView) itemView.findViewById(R.id.tv_reaction_code));
      this.spaceView = itemView.findViewById(R.id.space);
      this.containerLayout = ((LinearLayout) itemView.findViewById(R.id.container));
      this.receiptContainer = ((LinearLayout) itemView.findViewById(R.id.ll_read_receipt_container));
      this.timeReceiptLayout = (LinearLayout) itemView.findViewById(R.id.ll_time_and_receipt);
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          chatFragment.closeKeyboardPanel();
        }
      });
    }
  }

  /**
   * Holder for view types 0, own text, and 20, information messages bound by bindGroupMessage.
   */
  public class CompactTextHolder
      extends RecyclerView.ViewHolder {
    private FrameLayout profileFrame;
    private ImageView userImage;
    private TextView initialsText;
    private CustomEmojiTextView messageText;
    private TextView timeText;
    private TextView nameText;
    private GifImageView reactionGif;
    private LinearLayout receiptContainer;
    private LinearLayout timeReceiptLayout;
    private LinearLayout containerLayout;
    private View spaceView;

    public CompactTextHolder(View itemView) {
      super(itemView);
      this.profileFrame = ((FrameLayout) itemView.findViewById(R.id.fl_profile_picture));
      this.userImage = ((ImageView) itemView.findViewById(R.id.ivUser));
      this.initialsText = ((TextView) itemView.findViewById(R.id.tv_name_initials));
      this.messageText = ((CustomEmojiTextView) itemView.findViewById(R.id.tvMessageText));
      this.timeText = ((TextView) itemView.findViewById(R.id.msg_time));
      // Looks up tv_name_initials, the same id as initialsText, so both fields refer to one view.
      this.nameText = ((TextView) itemView.findViewById(R.id.tv_name_initials));
      this.messageText.setEmojiconSize(AppUtils.dpToPixels(context, 16));
      this.reactionGif = ((GifImageView) itemView.findViewById(R.id.tv_reaction_code));
      this.receiptContainer = ((LinearLayout) itemView.findViewById(R.id.ll_read_receipt_container));
      this.timeReceiptLayout = (LinearLayout) itemView.findViewById(R.id.ll_time_and_receipt);
      this.spaceView = itemView.findViewById(R.id.space);
      this.containerLayout = ((LinearLayout) itemView.findViewById(R.id.container));

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          chatFragment.closeKeyboardPanel();
        }
      });
    }
  }

  /**
   * Holder for view type 18, location messages: cardImage takes the static map, detailText the
   * street line and titleText the city line.
   */
  public class LinkCardHolder extends RecyclerView.ViewHolder {
    private FrameLayout profileFrame;
    private ImageView userImage;
    private TextView initialsText;
    private SelectableRoundedImageView cardImage;
    private TextView timeText;
    private TextView titleText;
    private TextView detailText;
    private GifImageView reactionGif;
    private LinearLayout containerLayout;
    private View bottomContainer;
    private View spaceView;
    private LinearLayout receiptContainer;
    private LinearLayout timeReceiptLayout;

    public LinkCardHolder(View itemView) {
      super(itemView);
      this.profileFrame = ((FrameLayout) itemView.findViewById(R.id.fl_profile_picture));
      this.userImage = ((ImageView) itemView.findViewById(R.id.ivUser));
      this.initialsText = ((TextView) itemView.findViewById(R.id.tv_name_initials));
      this.cardImage = ((SelectableRoundedImageView) itemView.findViewById(R.id.iv_image));
      this.timeText = ((TextView) itemView.findViewById(R.id.msg_time));
      this.titleText = ((TextView) itemView.findViewById(R.id.tv_title));
      this.detailText = ((TextView) itemView.findViewById(R.id.tv_detail));
      this.containerLayout = ((LinearLayout) itemView.findViewById(R.id.container));
      this.spaceView = itemView.findViewById(R.id.space);
      this.bottomContainer = itemView.findViewById(R.id.container_bottom);
      this.reactionGif = ((GifImageView) itemView.findViewById(R.id.tv_reaction_code));
      this.receiptContainer = ((LinearLayout) itemView.findViewById(R.id.ll_read_receipt_container));
      this.timeReceiptLayout = (LinearLayout) itemView.findViewById(R.id.ll_time_and_receipt);

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          chatFragment.closeKeyboardPanel();
        }
      });
    }
  }

  /**
   * Holder for view types 16 and 17, bound by bindLinkMessage: cardImage, titleText and hostText
   * show the linked page's image, title and address.
   */
  public class EventCardHolder extends RecyclerView.ViewHolder {
    private FrameLayout profileFrame;
    private ImageView userImage;
    private TextView initialsText;
    private SelectableRoundedImageView cardImage;
    private CustomEmojiTextView messageText;
    private TextView timeText;
    private TextView titleText;
    private TextView hostText;
    private GifImageView reactionGif;
    private RelativeLayout containerLayout;
    private View bottomContainer;
    private View spaceView;
    private LinearLayout receiptContainer;
    private LinearLayout timeReceiptLayout;

    public EventCardHolder(View itemView) {
      super(itemView);
      this.profileFrame = ((FrameLayout) itemView.findViewById(R.id.fl_profile_picture));
      this.userImage = ((ImageView) itemView.findViewById(R.id.ivUser));
      this.initialsText = ((TextView) itemView.findViewById(R.id.tv_name_initials));
      this.cardImage = ((SelectableRoundedImageView) itemView.findViewById(R.id.iv_image));
      this.messageText = ((CustomEmojiTextView) itemView.findViewById(R.id.tvMessage));
      this.messageText.setEmojiconSize(AppUtils.dpToPixels(context, 16));
      this.timeText = ((TextView) itemView.findViewById(R.id.msg_time));
      this.titleText = ((TextView) itemView.findViewById(R.id.tv_title));
      this.hostText = ((TextView) itemView.findViewById(R.id.tv_host));
      this.containerLayout = ((RelativeLayout) itemView.findViewById(R.id.container));
      this.spaceView = itemView.findViewById(R.id.space);
      this.bottomContainer = itemView.findViewById(R.id.container_bottom);
      this.reactionGif = ((GifImageView) itemView.findViewById(R.id.tv_reaction_code));
      this.receiptContainer = ((LinearLayout) itemView.findViewById(R.id.ll_read_receipt_container));
      this.timeReceiptLayout = (LinearLayout) itemView.findViewById(R.id.ll_time_and_receipt);

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          chatFragment.closeKeyboardPanel();
        }
      });
    }
  }

  /**
   * Holder for view types 14 and 15, bound by bindVideoMessage; the thumbnail is the tap target
   * that opens the player.
   */
  public class VideoHolder extends RecyclerView.ViewHolder {
    private FrameLayout profileFrame;
    private ImageView userImage;
    private TextView initialsText;
    private SelectableRoundedImageView thumbnail;
    private ImageView playIcon;
    private TextView timeText;
    private TextView titleText;
    private TextView hostText;
    private LinearLayout containerLayout;
    private CustomEmojiTextView messageText;
    private View spaceView;
    private View bottomContainer;
    private GifImageView reactionGif;
    private LinearLayout receiptContainer;
    private LinearLayout timeReceiptLayout;

    public VideoHolder(View itemView) {
      super(itemView);
      this.profileFrame = ((FrameLayout) itemView.findViewById(R.id.fl_profile_picture));
      this.userImage = ((ImageView) itemView.findViewById(R.id.ivUser));
      this.initialsText = ((TextView) itemView.findViewById(R.id.tv_name_initials));
      this.thumbnail = ((SelectableRoundedImageView) itemView.findViewById(R.id.iv_thumbnail));
      this.playIcon = ((ImageView) itemView.findViewById(R.id.iv_play_video));
      this.timeText = ((TextView) itemView.findViewById(R.id.msg_time));
      this.titleText = ((TextView) itemView.findViewById(R.id.tv_title));
      this.containerLayout = ((LinearLayout) itemView.findViewById(R.id.container));
      this.messageText = ((CustomEmojiTextView) itemView.findViewById(R.id.tvMessage));
      this.messageText.setEmojiconSize(AppUtils.dpToPixels(context, 16));
      this.spaceView = itemView.findViewById(R.id.space);
      this.hostText = ((TextView) itemView.findViewById(R.id.tv_host));
      this.bottomContainer = itemView.findViewById(R.id.container_bottom);
      this.reactionGif = ((GifImageView) itemView.findViewById(R.id.tv_reaction_code));
      this.receiptContainer = ((LinearLayout) itemView.findViewById(R.id.ll_read_receipt_container));
      this.timeReceiptLayout = (LinearLayout) itemView.findViewById(R.id.ll_time_and_receipt);

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          chatFragment.closeKeyboardPanel();
        }
      });
    }
  }

  /**
   * Holder for view types 11 and 12, emoji-only messages.
   */
  public class LargeEmojiHolder extends RecyclerView.ViewHolder {
    private FrameLayout profileFrame;
    private ImageView userImage;
    private TextView initialsText;
    private CustomEmojiTextView messageText;
    private TextView timeText;
    private GifImageView reactionGif;
    private View spaceView;
    private LinearLayout receiptContainer;
    private LinearLayout timeReceiptLayout;

    public LargeEmojiHolder(View itemView) {
      super(itemView);
      this.profileFrame = ((FrameLayout) itemView.findViewById(R.id.fl_profile_picture));
      this.userImage = ((ImageView) itemView.findViewById(R.id.ivUser));
      this.initialsText = ((TextView) itemView.findViewById(R.id.tv_name_initials));
      this.messageText = ((CustomEmojiTextView) itemView.findViewById(R.id.tvMessageText));
      this.timeText = ((TextView) itemView.findViewById(R.id.msg_time));
      // Emoji are drawn at 50 dp here against 16 dp in the other holders, which is what makes
      // emoji-only messages large.
      this.messageText.setEmojiconSize(AppUtils.dpToPixels(context, 50));
      this.reactionGif = ((GifImageView) itemView.findViewById(R.id.tv_reaction_code));
      this.spaceView = itemView.findViewById(R.id.space);
      this.receiptContainer = ((LinearLayout) itemView.findViewById(R.id.ll_read_receipt_container));
      this.timeReceiptLayout = (LinearLayout) itemView.findViewById(R.id.ll_time_and_receipt);

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          chatFragment.closeKeyboardPanel();
        }
      });
    }
  }

    /**
     * Picks a bubble drawable from side and grouping position. Own TOP and MIDDLE rows get
     * bottom_left_round and others' get bottom_right_round; anything else, BOTTOM or a null
     * position, gets bottom_both_round on either side.
     */
    public void setBubbleBackground(ChatMessage chatMessage, View userMessageHolder) {
        if (chatMessage.isMine()) {
            if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.TOP || chatMessage.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
                userMessageHolder.setBackgroundResource(R.drawable.bottom_left_round);
            }  else {
                userMessageHolder.setBackgroundResource(R.drawable.bottom_both_round);
            }
        } else {
            if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.TOP || chatMessage.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
                userMessageHolder.setBackgroundResource(R.drawable.bottom_right_round);
            }  else {
                userMessageHolder.setBackgroundResource(R.drawable.bottom_both_round);
            }
        }
    }

    /**
     * Lays out a reply that quotes another message, and does nothing when there is no quote. For
     * each side it first clears the opposite ALIGN_PARENT rule on the container, reply text and
     * time row, since addRule with 0 removes a rule and a recycled holder may carry the other
     * side's rule. Backgrounds come from the grouping position; text is dark on own bubbles and
     * white on others'.
     */
    public void bindMessage(ChatMessage chatMessage, MessageViewHolder holder) {
        // getMedia() must be non-null; the quote alone decides whether anything below runs.
        if (chatMessage.getMedia().getQuote() != null)
        {
            if (chatMessage.isMine())
            {
                ((RelativeLayout.LayoutParams) holder.containerLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                ((RelativeLayout.LayoutParams) holder.messageText.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                ((RelativeLayout.LayoutParams) holder.timeReceiptLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                addLayoutRule(holder.containerLayout,RelativeLayout.ALIGN_PARENT_RIGHT);
                addLayoutRule(holder.messageText,RelativeLayout.ALIGN_PARENT_RIGHT);
                addLayoutRule(holder.timeReceiptLayout,RelativeLayout.ALIGN_PARENT_RIGHT);
                // With reply text, the quote container and the reply below it are stacked as two
                // parts of one bubble.
                if (chatMessage.getMessage() != null && !chatMessage.getMessage().equals(""))
                {
                    // A TOP quote takes the top drawable. Its reply closes the bubble with the
                    // bottom drawable, unless the timestamp is hidden because the sender's run
                    // continues, in which case the reply stays a middle piece.
                    if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.TOP)
                    {
                        holder.containerLayout.setBackgroundResource(R.drawable.chat_mine_top);
                        if (!chatMessage.isShouldHideTimeStamp())
                            holder.messageText.setBackgroundResource(R.drawable.chat_mine_bottom);
                        else
                            holder.messageText.setBackgroundResource(R.drawable.chat_mine_middle);
                    } else if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
                        // MIDDLE uses the middle drawable for both parts; BOTTOM keeps the quote
                        // middle and closes with the reply.
                        holder.containerLayout.setBackgroundResource(R.drawable.chat_mine_middle);
                        holder.messageText.setBackgroundResource(R.drawable.chat_mine_middle);
                    }  else {
                        holder.containerLayout.setBackgroundResource(R.drawable.chat_mine_middle);
                        holder.messageText.setBackgroundResource(R.drawable.chat_mine_bottom);
                    }
                    holder.messageText.setVisibility(View.VISIBLE);
                    // Reply padding: 20 dp left, 10 dp top and bottom, 30 dp right.
                    holder.messageText.setPadding(AppUtils.dpToPixels(context,20), AppUtils.dpToPixels(context,10), AppUtils.dpToPixels(context,30), AppUtils.dpToPixels(context,10));
                }
                else
                {
                    // Without reply text the quote container is the whole bubble, so BOTTOM gets
                    // the closing drawable and the reply view is removed from layout.
                    if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.TOP)
                    {
                        holder.containerLayout.setBackgroundResource(R.drawable.chat_mine_top);
                    }
                    else if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
                        holder.containerLayout.setBackgroundResource(R.drawable.chat_mine_middle);
                    }  else {
                        holder.containerLayout.setBackgroundResource(R.drawable.chat_mine_bottom);
                    }
                    holder.messageText.setVisibility(View.GONE);
                }
                // #445259 is the dark text color this adapter uses on own bubbles.
                holder.quoteText.setTextColor(Color.parseColor("#445259"));
                holder.quoteTimeText.setTextColor(Color.parseColor("#445259"));
                holder.messageText.setTextColor(Color.parseColor("#445259"));
            }
            else
            {
                ((RelativeLayout.LayoutParams) holder.containerLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                ((RelativeLayout.LayoutParams) holder.messageText.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                ((RelativeLayout.LayoutParams) holder.timeReceiptLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                addLayoutRule(holder.containerLayout,RelativeLayout.ALIGN_PARENT_LEFT);
                addLayoutRule(holder.messageText,RelativeLayout.ALIGN_PARENT_LEFT);
                addLayoutRule(holder.timeReceiptLayout,RelativeLayout.ALIGN_PARENT_LEFT);
                if (chatMessage.getMessage() != null && !chatMessage.getMessage().equals(""))
                {
                    if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.TOP)
                    {
                        // Others' quotes follow the same position rules with the chat_other
                        // drawables.
                        holder.containerLayout.setBackgroundResource(R.drawable.chat_other_top);
                        if (!chatMessage.isShouldHideTimeStamp())
                            holder.messageText.setBackgroundResource(R.drawable.chat_other_bottom);
                        else
                            holder.messageText.setBackgroundResource(R.drawable.chat_other_middle);
                    } else if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
                        holder.containerLayout.setBackgroundResource(R.drawable.chat_other_middle);
                        holder.messageText.setBackgroundResource(R.drawable.chat_other_middle);
                    }  else {
                        holder.containerLayout.setBackgroundResource(R.drawable.chat_other_middle);
                        holder.messageText.setBackgroundResource(R.drawable.chat_other_bottom);
                    }
                    holder.messageText.setVisibility(View.VISIBLE);
                    holder.messageText.setPadding(AppUtils.dpToPixels(context,20), AppUtils.dpToPixels(context,10), AppUtils.dpToPixels(context,30), AppUtils.dpToPixels(context,10));
                }
                else
                {
                    if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.TOP)
                    {
                        holder.containerLayout.setBackgroundResource(R.drawable.chat_other_top);
                    }
                    else if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
                        holder.containerLayout.setBackgroundResource(R.drawable.chat_other_middle);
                    }  else {
                        holder.containerLayout.setBackgroundResource(R.drawable.chat_other_bottom);
                    }
                    holder.messageText.setVisibility(View.GONE);
                }
                // White text on others' bubbles.
                holder.quoteText.setTextColor(Color.parseColor("#FFFFFF"));
                holder.quoteTimeText.setTextColor(Color.parseColor("#FFFFFF"));
                holder.messageText.setTextColor(Color.parseColor("#FFFFFF"));
            }
            // Container padding matches the reply's 20, 10, 30 and 10 dp on both sides, applied
            // after the backgrounds.
            holder.containerLayout.setPadding(AppUtils.dpToPixels(context,20), AppUtils.dpToPixels(context,10), AppUtils.dpToPixels(context,30), AppUtils.dpToPixels(context,10));
        }
    }

    /**
     * Rounds a RoundKornerLinearLayout by side and position after zeroing all corners. Others: TOP
     * rounds all but bottom-left, MIDDLE the two right corners, BOTTOM bottom-left and top-right.
     * Own: TOP rounds both top corners, MIDDLE top-left, BOTTOM top-left and bottom-right, and
     * each of these then also rounds bottom-left; an own message with any other position logs it
     * and returns with only the zeroed corners.
     */
    public void setBubbleCorners(ChatMessage chatMessage, RoundKornerLinearLayout layout) {
        // Zeroing first keeps corners rounded during an earlier bind of a recycled view from
        // carrying over.
        layout.setCornerRadius(0, CornerType.ALL);

        if (!chatMessage.isMine()) {
            if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.TOP) {
                // Each radius is cornerRadius, 15 dp, converted to pixels by AppUtils.dpToPixels
                // before the call.
                layout.setCornerRadius(AppUtils.dpToPixels(context, cornerRadius), CornerType.TOP_LEFT);
                layout.setCornerRadius(AppUtils.dpToPixels(context, cornerRadius), CornerType.TOP_RIGHT);
                layout.setCornerRadius(AppUtils.dpToPixels(context, cornerRadius), CornerType.BOTTOM_RIGHT);
            } else {
                if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
                    layout.setCornerRadius(AppUtils.dpToPixels(context, cornerRadius), CornerType.TOP_RIGHT);
                    layout.setCornerRadius(AppUtils.dpToPixels(context, cornerRadius), CornerType.BOTTOM_RIGHT);
                } else {
                    if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.BOTTOM) {
                        layout.setCornerRadius(AppUtils.dpToPixels(context, cornerRadius), CornerType.BOTTOM_LEFT);
                        layout.setCornerRadius(AppUtils.dpToPixels(context, cornerRadius), CornerType.TOP_RIGHT);
                        layout.setCornerRadius(AppUtils.dpToPixels(context, cornerRadius), CornerType.BOTTOM_LEFT);
                    }
                }
            }


        } else {
            if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.TOP) {
                layout.setCornerRadius(AppUtils.dpToPixels(context, cornerRadius), CornerType.TOP_LEFT);
                layout.setCornerRadius(AppUtils.dpToPixels(context, cornerRadius), CornerType.TOP_RIGHT);

            } else {
                if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
                    layout.setCornerRadius(AppUtils.dpToPixels(context, cornerRadius), CornerType.TOP_LEFT);
                } else {
                    if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.BOTTOM) {
                        layout.setCornerRadius(AppUtils.dpToPixels(context, cornerRadius), CornerType.TOP_LEFT);
                        layout.setCornerRadius(AppUtils.dpToPixels(context, cornerRadius), CornerType.BOTTOM_RIGHT);
                    } else {
                        Log.e("position", String.valueOf(chatMessage.getMessagePosition()));
                        return;
                    }
                }
            }
            // Reached for TOP, MIDDLE and BOTTOM own messages alike, after their own corners are
            // set.
            layout.setCornerRadius(AppUtils.dpToPixels(context, cornerRadius), CornerType.BOTTOM_LEFT);

        }
        Log.e("position", String.valueOf(chatMessage.getMessagePosition()));
    }

    /**
     * Rounds a SelectableRoundedImageView with setCornerRadiiDP, which takes four radii in dp. Own
     * TOP gives 15, 15, 15, 0; MIDDLE 15, 0, 15, 0; BOTTOM 15, 0, 15, 15. Others' TOP gives 15,
     * 15, 0, 15; MIDDLE 0, 15, 0, 15; BOTTOM 0, 15, 15, 15. A null or unknown position leaves the
     * image's radii as they were.
     */
    public void setAvatarCorners(ChatMessage chatMessage, SelectableRoundedImageView image) {


        if (chatMessage.isMine()) {
            if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.TOP) {

                image.setCornerRadiiDP(cornerRadius, cornerRadius, cornerRadius, 0);

            } else {
                if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
                    image.setCornerRadiiDP(cornerRadius, 0, cornerRadius, 0);
                } else {
                    if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.BOTTOM) {
                        image.setCornerRadiiDP(cornerRadius, 0, cornerRadius, cornerRadius);
                    }
                }
            }
        } else {
            if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.TOP) {

                image.setCornerRadiiDP(cornerRadius, cornerRadius, 0, cornerRadius);

            } else {
                if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
                    image.setCornerRadiiDP(0, cornerRadius, 0, cornerRadius);
                } else {
                    if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.BOTTOM) {
                        image.setCornerRadiiDP(0, cornerRadius, cornerRadius, cornerRadius);
                    }
                }
            }

        }
        Log.e("position", String.valueOf(chatMessage.getMessagePosition()));
    }

    /**
     * Swaps the member list used for names, avatars and receipts, then rebinds every row so new
     * last-read times show at once.
     */
    public void setThread(ChatMessageThread chatMessageThread) {
        this.thread = chatMessageThread;
        refreshViews();
    }

    /**
     * Gives the first message with this id a "thumbs" reaction code and rebinds, which makes the
     * binders show the reaction image. Each message checked before the match must have a non-null
     * id, since equals is called on it.
     */
    public void markReacted(String messageID) {
        if (messages == null || messages.isEmpty())
            return;
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getId().equals(messageID)) {
                Log.e("React", "React");
                // Only the presence of a reaction code matters to the binders; its text is not
                // read in this class.
                messages.get(i).setReactionCode(new ReactionCode("thumbs"));
                refreshViews();
                break;
            }
        }
    }

    /**
     * Copies the server's id and timestamps onto the locally added message that carried mapperKey
     * while pending. Nothing is refreshed here, so the new created and updated times, read by
     * isReadByMember and updateMessagePositions, take effect at the next rebind. Each message
     * checked before the match must have a non-null mapper key.
     */
    public void replaceSentMessage(String mapperKey, ChatMessage response) {
        if (messages == null || messages.isEmpty())
            return;

        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMapperKey().equals(mapperKey)) {
                messages.get(i).setId(response.getId());
                messages.get(i).setCreated(response.getCreated());
                messages.get(i).setUpdatedAt(response.getUpdatedAt());
                break;
            }
        }
    }


    /**
     * Stores a source path on the first message whose mapper key matches, ignoring case. Messages
     * with null or empty keys are skipped, which excludes those markSendResult has already
     * settled. The matched message's media and cloud objects must be non-null. Rows are rebound
     * even when nothing matched, but not when mapperKey itself is null or empty.
     */
    public void setMediaSourcePath(String mapperKey, String sourcePath) {
        if (mapperKey != null && mapperKey.length() > 0) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).getMapperKey() != null && messages.get(i).getMapperKey().length() > 0 && messages.get(i).getMapperKey().equalsIgnoreCase(mapperKey)) {
                    messages.get(i).getMedia().getCloud().setSourcePath(sourcePath);
                    break;
                }
            }

            refreshViews();
        }
    }

    /**
     * Settles a pending send. The first message with a matching, non-empty mapper key gets its key
     * set to "" and its failed flag set to isFailed, then all rows rebind. Blanking the key means
     * a later call with the same key no longer finds the message. The file and image binders show
     * the sending-failed label instead of the time when the flag is set.
     */
    public void markSendResult(String mapperKey, boolean isFailed) {
        if (!isFailed) {
            if (mapperKey != null && mapperKey.length() > 0) {
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i).getMapperKey() != null && messages.get(i).getMapperKey().length() > 0 && messages.get(i).getMapperKey().equalsIgnoreCase(mapperKey)) {
                        messages.get(i).setMapperKey("");
                        messages.get(i).setFailed(false);
                        refreshViews();
                        return;
                    }
                }
            }
        } else {
            if (mapperKey != null && mapperKey.length() > 0) {
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i).getMapperKey() != null && messages.get(i).getMapperKey().length() > 0 && messages.get(i).getMapperKey().equalsIgnoreCase(mapperKey)) {
                        messages.get(i).setMapperKey("");
                        messages.get(i).setFailed(true);
                        refreshViews();
                        return;
                    }
                }
            }
        }

    }

    /**
     * Replaces the contents rather than the reference, so the list the constructor received keeps
     * tracking what the adapter shows.
     */
    public void setMessages(ArrayList<ChatMessage> messages) {
        this.messages.clear();
        this.messages.addAll(messages);
        refreshViews();
    }



    /**
     * Corner rule used for the GIF container of captioned image rows. After zeroing, own rows
     * round top-left, plus top-right when TOP, and always bottom-left; others round top-right and
     * bottom-right, plus top-left when TOP. MIDDLE, BOTTOM and a null position are treated alike.
     */
    public void setBubbleCornersSimple(ChatMessage chatMessage, RoundKornerLinearLayout layout) {
        layout.setCornerRadius(0, CornerType.ALL);

        if (chatMessage.isMine()) {
            if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.TOP) {
                layout.setCornerRadius(AppUtils.dpToPixels(context, cornerRadius), CornerType.TOP_LEFT);
                layout.setCornerRadius(AppUtils.dpToPixels(context, cornerRadius), CornerType.TOP_RIGHT);
            } else {
                layout.setCornerRadius(AppUtils.dpToPixels(context, cornerRadius), CornerType.TOP_LEFT);
            }
            layout.setCornerRadius(AppUtils.dpToPixels(context, cornerRadius), CornerType.BOTTOM_LEFT);
        } else {
            if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.TOP) {
                layout.setCornerRadius(AppUtils.dpToPixels(context, cornerRadius), CornerType.TOP_LEFT);
            }
            layout.setCornerRadius(AppUtils.dpToPixels(context, cornerRadius), CornerType.TOP_RIGHT);
            layout.setCornerRadius(AppUtils.dpToPixels(context, cornerRadius), CornerType.BOTTOM_RIGHT);
        }
    }

    /**
     * Rounds only the top corners of card images: both top corners, 15, 15, 0, 0, for TOP rows;
     * for MIDDLE and BOTTOM just the first radius for own rows, 15, 0, 0, 0, or the second for
     * others, 0, 15, 0, 0. The last two radii stay 0 in every case. A null position changes
     * nothing.
     */
    public void setAvatarCornersSimple(ChatMessage chatMessage, SelectableRoundedImageView image) {


        if (chatMessage.isMine()) {
            if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.TOP) {
                image.setCornerRadiiDP(cornerRadius, cornerRadius, 0, 0);

            } else {
                if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE || chatMessage.getMessagePosition() == ChatMessage.MessagePosition.BOTTOM) {
                    image.setCornerRadiiDP(cornerRadius, 0, 0, 0);
                }
            }
        } else {
            if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.TOP) {
                image.setCornerRadiiDP(cornerRadius, cornerRadius, 0, 0);

            } else {
                if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE || chatMessage.getMessagePosition() == ChatMessage.MessagePosition.BOTTOM) {
                    image.setCornerRadiiDP(0, cornerRadius, 0, 0);
                }
            }

        }
        Log.e("position", String.valueOf(chatMessage.getMessagePosition()));
    }

    /**
     * Marks the first message with this id as deleted and switches it to view type 25, which
     * onCreateViewHolder maps to a DeletedMessageViewHolder on the others' text layout.
     * deleteMessage uses 19, the own-layout variant, for the user's own deletions.
     */
    public void markDeleted(String messageID) {
        if (messages == null || messages.isEmpty())
            return;

        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getId().equals(messageID)) {
                messages.get(i).setDeleted(true);
                messages.get(i).setViewType(25);
                refreshViews();
                break;
            }
        }
    }

    /**
     * Replaces the text of the first message with this id and stamps updatedAt with the local
     * clock in milliseconds. updateMessagePositions compares updatedAt values, so an edit can
     * change how the message groups with its neighbours on the next refresh.
     */
    public void updateMessageText(String messageID, String text) {
        if (messages == null || messages.isEmpty())
            return;

        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getId().equals(messageID)) {
                messages.get(i).setMessage(text);
                messages.get(i).setUpdatedAt(System.currentTimeMillis());
                refreshViews();
                break;
            }
        }
    }

    /**
     * Appends in the given order without setting pendingEntryAnimation, so bulk additions do not
     * slide in the last row.
     */
    public void addMessages(final ArrayList<ChatMessage> messages) {


        for (ChatMessage chatMessage : messages) {
            this.messages.add(chatMessage);
        }
        refreshViews();
    }

    /**
     * Corners for the static image of captioned image rows: TOP rows round three corners and every
     * other position two. Own rows get 15, 15, 15, 0 for TOP and 15, 0, 15, 0 otherwise; others
     * get 15, 15, 0, 15 and 0, 15, 0, 15. A null position takes the non-TOP radii.
     */
    public void setAvatarCornersCompact(ChatMessage chatMessage, SelectableRoundedImageView image) {


        if (chatMessage.isMine()) {
            if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.TOP) {

                image.setCornerRadiiDP(cornerRadius, cornerRadius, cornerRadius, 0);

            } else {
                image.setCornerRadiiDP(cornerRadius, 0, cornerRadius, 0);
            }
        } else {
            if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.TOP) {

                image.setCornerRadiiDP(cornerRadius, cornerRadius, 0, cornerRadius);

            } else {
                image.setCornerRadiiDP(0, cornerRadius, 0, cornerRadius);
            }

        }
    }

    /**
     * Binds call-log rows, view types 13 and 24, into a PlainTextHolder. The background follows
     * side and position, then is replaced with the group drawables when the call did not end with
     * status "END". Ended calls read "Audio Call Time: " or "Video Call Time: " followed by
     * AppUtils.formatDuration of the start and end times. The call info, its type and its status
     * must be non-null.
     */
    private void bindCallMessage(int position, RecyclerView.ViewHolder v){
        PlainTextHolder holder = (PlainTextHolder) v;
        final ChatMessage message = messages.get(position);
        CallInfo callInfo = message.getCall();

        final SimpleRelativeAnimator animator = (SimpleRelativeAnimator) holder.itemView;

        // When the timestamp is hidden the time text is not set at all; it is only written when
        // the row is shown.
        if(message.isShouldHideTimeStamp()){
            holder.timeReceiptLayout.setVisibility(View.GONE);
        } else {
            holder.timeReceiptLayout.setVisibility(View.VISIBLE);
            holder.timeText.setText(AppUtils.getMessageTimeLabel(message, thread));
        }
        // Call rows never play the entry animation and leave pendingEntryAnimation set; only the
        // last row's spacer is handled.
        if(position == getItemCount()-1){
            holder.spaceView.setVisibility(View.VISIBLE);
        } else {
            holder.spaceView.setVisibility(View.GONE);
        }
        // Own call rows set only the background; their avatar frame is not touched.
        if(message.isMine()){
            if(message.getMessagePosition() == ChatMessage.MessagePosition.TOP){
                holder.containerLayout.setBackgroundResource(R.drawable.call_mine_top);
            } else if (message.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE){
                holder.containerLayout.setBackgroundResource(R.drawable.call_mine_middle);
            } else {
                holder.containerLayout.setBackgroundResource(R.drawable.call_mine_bottom);
            }
        } else {
            // Others' call rows show the avatar frame only in group threads, as in the message
            // rows.
            if (chatFragment.hasMultipleMembers()){
                holder.profileFrame.setVisibility(View.VISIBLE);
            } else {
                holder.profileFrame.setVisibility(View.GONE);
            }
            // TOP rows also load the sender's avatar or initials; MIDDLE and BOTTOM rows keep the
            // frame's width as INVISIBLE in group threads.
            if(message.getMessagePosition() == ChatMessage.MessagePosition.TOP){
                holder.containerLayout.setBackgroundResource(R.drawable.call_other_top);
                Name name = new Name();
                MainImageURL url = null;
                for(int i = 0; i < thread.getMembers().size(); i++){
                    if(thread.getMembers().get(i).getUserId().equals(message.getFromId())){
                        name = thread.getMembers().get(i).getName();
                        url = thread.getMembers().get(i).getMainImageUrl();
                        break;
                    }
                }
                if (url != null && url.getUrl() != null && !url.getUrl().isEmpty()){
                    holder.initialsText.setVisibility(View.GONE);
                    ImageLoader.getInstance().loadUrlWithInsert(holder.userImage.getContext(), url.getUrl(), R.drawable.ic_profile_male, R.drawable.ic_profile_male, holder.userImage, ImageOptions.getInstance(context).getSmallUrl());
                } else {
                    String initials = "";
                    initials = initials + (name.getFirstName().equals("")? "" : name.getFirstName().substring(0,1));
                    initials = initials + (name.getLastName().equals("")? "" : name.getLastName().substring(0,1));
                    holder.initialsText.setVisibility(View.VISIBLE);
                    holder.initialsText.setText(initials);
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

        // Padding is applied after the background calls; a background drawable that carries its
        // own padding replaces the view's padding when set, so this order keeps 20 dp horizontal
        // and 9 dp vertical.
        holder.containerLayout.setPadding(AppUtils.dpToPixels(context, 20), AppUtils.dpToPixels(context, 9), AppUtils.dpToPixels(context, 20), AppUtils.dpToPixels(context, 9));
        holder.messageText.setTextColor(Color.WHITE);
        // 10 dp gap between the leading icon and the text, with white 16 sp text.
        holder.messageText.setCompoundDrawablePadding(AppUtils.dpToPixels(context, 10));
        holder.messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        // "AUDIO" gets the phone icon; any other call type gets the camera icon.
        if(callInfo.getCallType().equals("AUDIO")){
            holder.messageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call4, 0, 0, 0);
        } else {
            holder.messageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cam_on, 0, 0, 0);
        }
        // "END" marks a finished call: the text becomes the type label and then "Time: " plus the
        // formatted duration, for example "Audio Call Time: " followed by the duration string.
        if(callInfo.getStatus().equals("END")){
            String duration = AppUtils.formatDuration(callInfo.getStartTime(), callInfo.getEndTime());
            String text;
            if(callInfo.getCallType().equals("AUDIO")){
                text = "Audio Call ";
            } else {
                text = "Video Call ";
            }
            holder.messageText.setText(text);
            holder.messageText.append("Time: " + duration);
        } else {
            // Any status other than "END" reads as missed: "Missed Audio Call" for "AUDIO",
            // "Missed Video Call" for any other type.
            String text = (callInfo.getCallType().equals("AUDIO")? "Missed Audio Call" : "Missed Video Call");
            // Missed calls switch to the group drawables by side and position, replacing the call
            // drawables chosen above.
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

        // Receipts follow the same rules as for message rows.
        addReadReceipts(position, holder.receiptContainer);

    }

    /**
     * Size of the shared list; position 0 counts even though it is rendered as the header.
     */
    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Position 0 is type 23 whatever that message holds, so the first list entry renders as the
     * blank header. Every other position uses the type stored on the message, which markDeleted
     * and deleteMessage change while the list is shown.
     */
    @Override
    public int getItemViewType(int position) {
        // the first row is always the name header
        if(position == 0){
            return 23;
        }
        return messages.get(position).getViewType();
    }

    /**
     * Maps each view type to a layout and holder; several types share both and differ only in the
     * binder onBindViewHolder picks. Most layouts are inflated with a null parent, so RecyclerView
     * supplies default layout params; type 23 is inflated against the parent so its root keeps the
     * XML layout params. An unlisted type returns null.
     */
    @Override
    public RecyclerView.ViewHolder
        onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // Type 0, own text, bound by bindTextMessage.
            case 0: {
                View view = inflater.inflate(R.layout.list_item_my_text_message, null);
                return new CompactTextHolder(view);
            }
            // Type 1, others' text, bound by bindTheirTextMessage.
            case 1: {
                View view = inflater.inflate(R.layout.list_item_other_text_message, null);
                return new ReactionTextHolder(view);
            }
            // Types 2 and 3 share a layout and holder; bindImageMessage picks the side from
            // isMine().
            case 2:
            case 3: {
                View view = inflater.inflate(R.layout.list_item_my_image_message, null);
                return new GifImageHolder(view);
            }
            // Types 4 and 5, cloud files, bound by bindFileMessage.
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
            // Types 9 and 10 reuse the cloud-file layout of 4 and 5 but bind as shared notes
            // through bindQuotedFileMessage.
            case 9:
            case 10: {
                View view = inflater.inflate(R.layout.list_item_my_cloud_message, null);
                return new FileMessageHolder(view);
            }
            // Types 11 and 12 share the emoji layout; the type number itself tells
            // bindEmojiMessage which side to use.
            case 11:
            case 12: {
                View view = inflater.inflate(R.layout.list_item_emoji_message, null);
                return new LargeEmojiHolder(view);
            }
            // Type 13 uses the own text layout and binds as a call row, like 24 with the others'
            // layout.
            case 13: {
                View view = inflater.inflate(R.layout.list_item_my_text_message, null);
                return new PlainTextHolder(view);
            }
            // Types 14 and 15 share the video layout; the number tells bindVideoMessage the side.
            case 14:
            case 15: {
                View view = inflater.inflate(R.layout.list_item_video_message, null);
                return new VideoHolder(view);
            }
            // Types 16 and 17 share the link layout; the number tells bindLinkMessage the side.
            case 16:
            case 17: {
                View view = inflater.inflate(R.layout.list_item_link_message, null);
                return new EventCardHolder(view);
            }
            // Type 18, locations, bound by bindLocationMessage.
            case 18: {
                View view = inflater.inflate(R.layout.list_item_location_message, null);
                return new LinkCardHolder(view);
            }
            // Type 19, deleted own message; type 25 below is the others' layout.
            case 19: {
                View view = inflater.inflate(R.layout.list_item_my_text_message, null);
                return new DeletedMessageViewHolder(view);
            }
            // Type 20 shares layout and holder with type 0 but binds as an information row.
            case 20: {
                View view = inflater.inflate(R.layout.list_item_my_text_message, null);
                return new CompactTextHolder(view);
            }
            // Type 21, replies with a quote, bound by bindQuoteMessage.
            case 21: {
                View view = inflater.inflate(R.layout.list_item_my_quote_message, null);
                return new MessageViewHolder(view);
            }
            // Type 22, animated emoji, bound by bindAnimojiMessage.
            case 22: {
                View view = inflater.inflate(R.layout.list_item_animoji_message, null);
                return new AnimojiHolder(view);
            }
            case 23: {
                //name header
                View view = inflater.inflate(R.layout.list_deleted_header, parent, false);
                return new NameDividerHolder(view);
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
     * Replaces the content with the fixed text "Message was removed" and a trash icon. Own rows
     * get gray text with a gray icon; others' rows get white text and icon on a bubble set to 70%
     * opacity. Background and avatar follow the usual side and position rules; no long-click
     * action and no entry animation are set.
     */
    public void bindDeletedMessage(int position, RecyclerView.ViewHolder v){
        DeletedMessageViewHolder holder = (DeletedMessageViewHolder) v;
        final ChatMessage message = messages.get(position);
        final SimpleRelativeAnimator animator = (SimpleRelativeAnimator) holder.itemView;
        // Time text is written only when the time row is shown.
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

        // Own deleted rows take the chat_mine drawables by position.
        if(message.isMine()){
            if(message.getMessagePosition() == ChatMessage.MessagePosition.TOP){
                holder.container.setBackgroundResource(R.drawable.chat_mine_top);
            } else if (message.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE){
                holder.container.setBackgroundResource(R.drawable.chat_mine_middle);
            } else {
                holder.container.setBackgroundResource(R.drawable.chat_mine_bottom);
            }
            holder.messageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete_gray, 0, 0, 0);
            // Opaque gray, red 134, green 143, blue 148.
            holder.messageText.setTextColor(Color.argb(255, 134, 143, 148));
        } else {
            // Others' deleted rows show the avatar frame only in group threads, loading the avatar
            // or initials on TOP rows.
            if (chatFragment.hasMultipleMembers()){
                holder.profileFrame.setVisibility(View.VISIBLE);
            } else {
                holder.profileFrame.setVisibility(View.GONE);
            }
            if(message.getMessagePosition() == ChatMessage.MessagePosition.TOP){
                holder.container.setBackgroundResource(R.drawable.chat_other_top);
                Name name = new Name();
                MainImageURL url = null;
                for(int i = 0; i < thread.getMembers().size(); i++){
                    if(thread.getMembers().get(i).getUserId().equals(message.getFromId())){
                        name = thread.getMembers().get(i).getName();
                        url = thread.getMembers().get(i).getMainImageUrl();
                        break;
                    }
                }
                if (url != null && url.getUrl() != null && !url.getUrl().isEmpty()){
                    holder.initialsText.setVisibility(View.GONE);
                    ImageLoader.getInstance().loadUrlWithInsert(holder.avatarImage.getContext(), url.getUrl(), R.drawable.ic_profile_male, R.drawable.ic_profile_male, holder.avatarImage, ImageOptions.getInstance(context).getSmallUrl());
                } else {
                    String initials = "";
                    initials = initials + (name.getFirstName().equals("")? "" : name.getFirstName().substring(0,1));
                    initials = initials + (name.getLastName().equals("")? "" : name.getLastName().substring(0,1));
                    holder.initialsText.setVisibility(View.VISIBLE);
                    holder.initialsText.setText(initials);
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
            // 0.7 alpha fades the whole bubble, text and icon included.
            holder.container.setAlpha(0.7f);
            holder.messageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete_white, 0, 0, 0);
            holder.messageText.setTextColor(Color.WHITE);
        }
        // Tighter padding than text rows: 19 dp left, 29 dp right and 1 dp vertically, applied
        // after the backgrounds.
        holder.container.setPadding(AppUtils.dpToPixels(context, 19), AppUtils.dpToPixels(context, 1), AppUtils.dpToPixels(context, 29), AppUtils.dpToPixels(context, 1));
        holder.messageText.setCompoundDrawablePadding(AppUtils.dpToPixels(context, 9));
        // An explicit 15 sp size and 9 dp icon gap; the layouts are the same ones normal text rows
        // use.
        holder.messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        // The original text is not shown; the message object itself is left unchanged apart from
        // its deleted flag and type.
        holder.messageText.setText("Message was removed");

        addReadReceipts(position, holder.receiptContainer);
    }

    /**
     * Sends an edit for the message at position through ChatService, with a progress dialog shown
     * until either callback runs. On a non-null success response the passed message, stamped with
     * the current time as updatedAt, replaces the entry at position and all rows rebind; a failure
     * only hides the dialog. The request uses the id of the entry at position when the call is
     * made, and the reply writes into the same index, so the list must not shift in between.
     */
    public void updateMessage(final int position, final ChatMessage message){
        try {
            ProgressDialogManager.getInstance().showProgressWithResource(context, R.string.message_loading);
            ChatService.getInstance(context).updateMessage(messages.get(position).getId(), message.getMessage(), new ApiCallback<BaseResponse>() {
                @Override
                public void onFailure(BaseResponse response) {
                    ProgressDialogManager.getInstance().hideProgress();
                }

                @Override
                public void onSuccess(BaseResponse response) {
                    if (response != null) {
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
     * Sends a reaction for the message at position. In onSuccess, when a response is present, the
     * reactions it returns are copied onto the message and written back at the same position.
     */
    public void updateReaction(final int position, String reaction, final ChatMessage message){

        // The id comes from the list entry at position when the request starts, not from the
        // message argument; a failure leaves everything unchanged.
        try {
            ChatService.getInstance(context).reactToMessage(messages.get(position).getId(), reaction, new ApiCallback<ReactionMessageResponse>() {
                @Override
                public void onFailure(ReactionMessageResponse response) {
                }

                @Override
                public void onSuccess(ReactionMessageResponse response) {
                    if (response != null) {
                        // A non-null response must carry non-null data; the returned reactions
                        // replace the message's list before it is written back and rows rebind.
                        message.setReactions(response.getData().getReactions());
                        messages.set(position, message);
                        refreshViews();
                    }
                }
            });
        } catch (Exception err) {
        }
    }

    /**
     * Dispatches on the holder's view type, fixed when the holder was created, to the matching
     * binder. Types that share a holder, such as 13 and 24 or 19 and 25, share a binder; 11 and
     * 12, 14 and 15, 16 and 17 pass their number on so the binder can choose the side from it.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        //Remember to call the correct binding function depending on the viewHolder type
        if(holder == null){
            // A null holder is ignored rather than bound.
            return;
        }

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
            // Header row: blank name, hidden divider and a fixed 50 dp height written into its
            // RecyclerView.LayoutParams.
            case 23: {
                NameDividerHolder header = (NameDividerHolder) holder;
                header.nameText.setText("");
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
     * Appends one message and arms the entry animation, so during the rebind that refreshViews
     * triggers, the binder handling the last position slides it in.
     */
    public void addMessage(ChatMessage message) {
        pendingEntryAnimation = true;
        messages.add(message);
        refreshViews();
    }


    /**
     * Binds a link card: image, title and address from the message's source data, an optional
     * comment bubble, a reaction, long-click actions and taps that open the link. type 16 lays the
     * card out on the right and anything else on the left, while the long-click action code comes
     * from isMine(): 2 for own, 6 for others.
     */
    private void bindLinkMessage(final int position, RecyclerView.ViewHolder holder, int type) {
        EventCardHolder bindHolder = (EventCardHolder) holder;
        SimpleRelativeAnimator animator = (SimpleRelativeAnimator) bindHolder.itemView;
        final ChatMessage message = messages.get(position);

        // The time row follows the grouping flag as in the other rows.
        if (message.isShouldHideTimeStamp()) {
            bindHolder.timeReceiptLayout.setVisibility(View.GONE);
        } else {
            bindHolder.timeReceiptLayout.setVisibility(View.VISIBLE);
        }

        // Card image corners and the bottom container's bubble background both follow side and
        // grouping position.
        setAvatarCornersSimple(message, bindHolder.cardImage);
        setBubbleBackground(message, bindHolder.bottomContainer);
        // Bottom container padding: 20 dp left, 11 dp top, 10 dp right, 17 dp bottom; the location
        // and video cards use the same values.
        bindHolder.bottomContainer.setPadding(AppUtils.dpToPixels(context, 20), AppUtils.dpToPixels(context, 11), AppUtils.dpToPixels(context, 10), AppUtils.dpToPixels(context, 17));

        // view type 16 lays the card out on the right, as the user's own message
        if (type == 16) {
            animator.setGravity(Gravity.RIGHT);
            addLayoutRule(bindHolder.containerLayout, RelativeLayout.ALIGN_PARENT_RIGHT);
            addLayoutRule(bindHolder.timeReceiptLayout, RelativeLayout.ALIGN_PARENT_RIGHT);
            addLayoutRule(bindHolder.messageText, RelativeLayout.ALIGN_PARENT_RIGHT);
            // Own cards give the time label a 10 dp right margin.
            setViewMargins(bindHolder.timeText, 0, 0, AppUtils.dpToPixels(context, 10), 0);
            bindHolder.timeText.setText(AppUtils.getMessageTimeLabel(message, thread));

            if (position == getItemCount() - 1) {
                if (pendingEntryAnimation) {
                    animator.setVisibility(View.GONE);
                    animator.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_left_in));
                    animator.setVisibility(View.VISIBLE);
                    pendingEntryAnimation = false;
                }
                bindHolder.spaceView.setVisibility(View.VISIBLE);
            } else {
                bindHolder.spaceView.setVisibility(View.GONE);
            }

            // Own comment bubble. On the last row TOP and BOTTOM close with the bottom drawable
            // and MIDDLE stays middle. Elsewhere a TOP row looks at the next message: another TOP
            // means a new run starts, so this bubble closes; anything else means the run continues
            // and it takes the middle drawable. Example: TOP here and MIDDLE next gives
            // chat_mine_middle.
            if (position == getItemCount() - 1) {
                if (message.getMessagePosition() == ChatMessage.MessagePosition.TOP) {
                    bindHolder.messageText.setBackgroundResource(R.drawable.chat_mine_bottom);
                } else if (message.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
                    bindHolder.messageText.setBackgroundResource(R.drawable.chat_mine_middle);
                } else {
                    bindHolder.messageText.setBackgroundResource(R.drawable.chat_mine_bottom);
                }
            } else {
                if (message.getMessagePosition() == ChatMessage.MessagePosition.TOP) {
                    if (!messages.get(position + 1).getMessagePosition().equals(ChatMessage.MessagePosition.TOP)) {
                        bindHolder.messageText.setBackgroundResource(R.drawable.chat_mine_middle);
                    } else {
                        bindHolder.messageText.setBackgroundResource(R.drawable.chat_mine_bottom);
                    }
                } else if (message.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
                    bindHolder.messageText.setBackgroundResource(R.drawable.chat_mine_middle);
                } else {
                    bindHolder.messageText.setBackgroundResource(R.drawable.chat_mine_bottom);
                }
            }

            // Dark text on own comments, white on others'.
            bindHolder.messageText.setTextColor(Color.parseColor("#445259"));
        } else {
            animator.setGravity(Gravity.LEFT);
            addLayoutRule(bindHolder.containerLayout, RelativeLayout.ALIGN_PARENT_LEFT);
            addLayoutRule(bindHolder.timeReceiptLayout, RelativeLayout.ALIGN_PARENT_LEFT);
            addLayoutRule(bindHolder.messageText, RelativeLayout.ALIGN_PARENT_LEFT);

            bindHolder.timeText.setText(AppUtils.getMessageTimeLabel(message, thread));

            if (position == getItemCount() - 1) {
                if (pendingEntryAnimation) {
                    animator.setVisibility(View.GONE);
                    animator.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_right_in));
                    animator.setVisibility(View.VISIBLE);
                    pendingEntryAnimation = false;
                }
                bindHolder.spaceView.setVisibility(View.VISIBLE);
            } else {
                bindHolder.spaceView.setVisibility(View.GONE);
            }

            // Others' cards show the avatar frame only in group threads.
            if (chatFragment.hasMultipleMembers()) {
                bindHolder.profileFrame.setVisibility(View.VISIBLE);
            } else {
                bindHolder.profileFrame.setVisibility(View.GONE);
            }

            // Others' TOP comment: bottom drawable when last or when the next message is TOP,
            // middle otherwise; the sender's avatar or initials are loaded as well.
            if (message.getMessagePosition() == ChatMessage.MessagePosition.TOP) {
                if (position == getItemCount() - 1) {
                    bindHolder.messageText.setBackgroundResource(R.drawable.chat_other_bottom);
                } else {
                    if (messages.get(position + 1).getMessagePosition().equals(ChatMessage.MessagePosition.TOP)) {
                        bindHolder.messageText.setBackgroundResource(R.drawable.chat_other_bottom);
                    } else {
                        bindHolder.messageText.setBackgroundResource(R.drawable.chat_other_middle);
                    }
                }
                MainImageURL imageUrl = null;
                Name name = new Name();
                for (int j = 0; j < thread.getMembers().size(); j++) {
                    if (thread.getMembers().get(j).getUserId().equals(message.getFromId())) {
                        name = thread.getMembers().get(j).getName();
                        imageUrl = thread.getMembers().get(j).getMainImageUrl();
                        break;
                    }
                }

                if (imageUrl != null && imageUrl.getUrl() != null && !imageUrl.getUrl().isEmpty()) {
                    bindHolder.initialsText.setVisibility(View.GONE);
                    ImageLoader.getInstance()
                            .loadUrlWithInsert(bindHolder.userImage.getContext(),
                                    imageUrl.getUrl(),
                                    R.drawable.ic_profile_male,
                                    R.drawable.ic_profile_male,
                                    bindHolder.userImage,
                                    ImageOptions.getInstance(context).getSmallUrl());
                } else {
                    String initials = "";
                    if (!name.getFirstName().equals("")) {
                        initials += name.getFirstName().substring(0, 1);
                    }
                    if (!name.getLastName().equals("")) {
                        initials += name.getLastName().substring(0, 1);
                    }
                    bindHolder.initialsText.setVisibility(View.VISIBLE);
                    bindHolder.initialsText.setText(initials);
                    ImageLoader.getInstance()
                            .loadResource(bindHolder.userImage.getContext(),
                                    R.drawable.bg_blue_profile_pic,
                                    bindHolder.userImage);
                }
            } else if (message.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
                // MIDDLE and BOTTOM comments map straight to their drawables, and in group threads
                // hide the avatar frame as INVISIBLE.
                bindHolder.messageText.setBackgroundResource(R.drawable.chat_other_middle);

                if (chatFragment.hasMultipleMembers()) {
                    bindHolder.profileFrame.setVisibility(View.INVISIBLE);
                }
            } else {
                bindHolder.messageText.setBackgroundResource(R.drawable.chat_other_bottom);

                if (chatFragment.hasMultipleMembers()) {
                    bindHolder.profileFrame.setVisibility(View.INVISIBLE);
                }
            }
            bindHolder.messageText.setTextColor(Color.WHITE);
        }

        // Comment padding 20 dp horizontal and 10 dp vertical on both sides, applied after the
        // backgrounds.
        bindHolder.messageText.setPadding(
                AppUtils.dpToPixels(context, 20),
                AppUtils.dpToPixels(context, 10),
                AppUtils.dpToPixels(context, 20),
                AppUtils.dpToPixels(context, 10)
        );

        // Reaction image, animated on the first bind of a reacted message and static afterwards,
        // as in the other binders.
        if (message.getReactionCode() != null && !message.getReactionCode().isEmpty()) {
            bindHolder.reactionGif.setVisibility(View.VISIBLE);

            if (message.isMine()) {
                if (!AppPreferences.getInstance(context).getReadMessages().contains(message.getId())) {
                    bindHolder.reactionGif.setImageResource(R.drawable.ic_thumb_mine_gif);
                    AppPreferences.getInstance(context).addReadMessage(message.getId());
                } else {
                    bindHolder.reactionGif.setImageResource(R.drawable.ic_thumb_mine_static);
                }
            } else {
                if (!AppPreferences.getInstance(context).getReadMessages().contains(message.getId())) {
                    bindHolder.reactionGif.setImageResource(R.drawable.ic_thumb_other_gif);
                    AppPreferences.getInstance(context).addReadMessage(message.getId());
                } else {
                    bindHolder.reactionGif.setImageResource(R.drawable.ic_thumb_other_static);
                }
            }
        } else {
            bindHolder.reactionGif.setVisibility(View.GONE);
        }

        // getSourceData() must be non-null for link cards; title, address and image all come from
        // it.
        bindHolder.titleText.setText(message.getSourceData().getTitle());
        bindHolder.hostText.setText(message.getSourceData().getLink());

        // ic_photo_square is passed for both drawable arguments of loadUrlWithSize.
        ImageLoader.getInstance()
                .loadUrlWithSize(context,
                        message.getSourceData().getImage(),
                        R.drawable.ic_photo_square,
                        R.drawable.ic_photo_square,
                        bindHolder.cardImage
                );

        // The comment bubble appears only for non-empty text; null and "" both remove it from
        // layout.
        if (message.getMessage() != null && !message.getMessage().equals("")) {
            bindHolder.messageText.setVisibility(View.VISIBLE);
            bindHolder.messageText.setText(message.getMessage());
        } else {
            bindHolder.messageText.setVisibility(View.GONE);
        }

        // One listener serves both the card container and the container's root view.
        View.OnLongClickListener listener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MessageActionDialog dialog = new MessageActionDialog();
                dialog.setStyle(0, R.style.CustomDialog);

                // action set: 2 for the user's own messages, 6 for others'
                if (message.isMine()) {
                    dialog.configure(actionListener, position, 2);
                } else {
                    dialog.configure(actionListener, position, 6);
                }

                dialog.show(chatFragment.getFragmentManager(), "");
                return true;
            }
        };
        bindHolder.containerLayout.setOnLongClickListener(listener);
        bindHolder.containerLayout.getRootView().setOnLongClickListener(listener);

        // Tapping the title opens WebViewActivity with the link as "web_view_url" and the title as
        // "web_view_header"; with a null or empty link the tap only closes the keyboard panel.
        bindHolder.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chatFragment.closeKeyboardPanel();

                String link = message.getSourceData().getLink();
                if (link != null && !link.isEmpty()) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("web_view_url", link);
                    intent.putExtra("web_view_header", message.getSourceData().getTitle());
                    chatFragment.startActivity(intent);
                }
            }
        });

        // The address text behaves exactly like the title.
        bindHolder.hostText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chatFragment.closeKeyboardPanel();

                String link = message.getSourceData().getLink();
                if (link != null && !link.isEmpty()) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("web_view_url", link);
                    intent.putExtra("web_view_header", message.getSourceData().getTitle());
                    chatFragment.startActivity(intent);
                }
            }
        });

        // Receipts as in the other rows.
        addReadReceipts(position, bindHolder.receiptContainer);
    }

    /**
     * Binds a location message: address lines, a static map preview and a tap that opens the map.
     */
    private void bindLocationMessage(final int position, RecyclerView.ViewHolder holder) {
        // Location messages use view type 18 and a LinkCardHolder. Side, alignment and the action
        // code, 2 for own and 6 for others, all come from isMine(), and unlike link cards the long
        // click is set on the row's animator root.
        LinkCardHolder bindHolder = (LinkCardHolder) holder;
        SimpleRelativeAnimator animator = (SimpleRelativeAnimator) bindHolder.itemView;
        final ChatMessage message = messages.get(position);

        if (message.isShouldHideTimeStamp()) {
            bindHolder.timeReceiptLayout.setVisibility(View.GONE);
        } else {
            bindHolder.timeReceiptLayout.setVisibility(View.VISIBLE);
        }

        // Map image corners and the bottom container's bubble background follow side and grouping
        // position, with the same padding as link cards.
        setAvatarCornersSimple(message, bindHolder.cardImage);
        setBubbleBackground(message, bindHolder.bottomContainer);
        bindHolder.bottomContainer.setPadding(AppUtils.dpToPixels(context, 20),
                AppUtils.dpToPixels(context, 11),
                AppUtils.dpToPixels(context, 10),
                AppUtils.dpToPixels(context, 17));

        // As in link cards, the time label is set for both sides; here it is set before the
        // mine/other branch.
        bindHolder.timeText.setText(AppUtils.getMessageTimeLabel(message, thread));

        // The time label was already set above for both sides; this branch handles alignment, long
        // click and entry animation.
        if (message.isMine()) {
            animator.setGravity(Gravity.RIGHT);
            addLayoutRule(bindHolder.containerLayout, RelativeLayout.ALIGN_PARENT_RIGHT);
            addLayoutRule(bindHolder.timeReceiptLayout, RelativeLayout.ALIGN_PARENT_RIGHT);
            // Own rows give the time label a 10 dp right margin.
            setViewMargins(bindHolder.timeText, 0, 0, AppUtils.dpToPixels(context, 10), 0);

            animator.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    MessageActionDialog dialog = new MessageActionDialog();
                    dialog.setStyle(0, R.style.CustomDialog);
                    dialog.configure(actionListener, position, 2);
                    dialog.show(chatFragment.getFragmentManager(), "");
                    return true;
                }
            });

            if (position == getItemCount() - 1) {
                if (pendingEntryAnimation) {
                    animator.setVisibility(View.GONE);
                    animator.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_left_in));
                    animator.setVisibility(View.VISIBLE);
                    pendingEntryAnimation = false;
                }
                bindHolder.spaceView.setVisibility(View.VISIBLE);
            } else {
                bindHolder.spaceView.setVisibility(View.GONE);
            }
        } else {
            animator.setGravity(Gravity.LEFT);
            addLayoutRule(bindHolder.containerLayout, RelativeLayout.ALIGN_PARENT_LEFT);
            addLayoutRule(bindHolder.timeReceiptLayout, RelativeLayout.ALIGN_PARENT_LEFT);

            animator.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    MessageActionDialog dialog = new MessageActionDialog();
                    dialog.setStyle(0, R.style.CustomDialog);
                    dialog.configure(actionListener, position, 6);
                    dialog.show(chatFragment.getFragmentManager(), "");
                    return true;
                }
            });

            if (position == getItemCount() - 1) {
                if (pendingEntryAnimation) {
                    animator.setVisibility(View.GONE);
                    animator.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_right_in));
                    animator.setVisibility(View.VISIBLE);
                    pendingEntryAnimation = false;
                }
                bindHolder.spaceView.setVisibility(View.VISIBLE);
            } else {
                bindHolder.spaceView.setVisibility(View.GONE);
            }

            // Others' rows show the avatar frame only in group threads.
            if (chatFragment.hasMultipleMembers()) {
                bindHolder.profileFrame.setVisibility(View.VISIBLE);
            } else {
                bindHolder.profileFrame.setVisibility(View.GONE);
            }

            // Only TOP rows load the sender's avatar or initials; MIDDLE and BOTTOM take identical
            // paths, hiding the frame as INVISIBLE in group threads.
            if (message.getMessagePosition() == ChatMessage.MessagePosition.TOP) {
                MainImageURL imageUrl = null;
                Name name = new Name();
                for (int j = 0; j < thread.getMembers().size(); j++) {
                    if (thread.getMembers().get(j).getUserId().equals(message.getFromId())) {
                        name = thread.getMembers().get(j).getName();
                        imageUrl = thread.getMembers().get(j).getMainImageUrl();
                        break;
                    }
                }

                if (imageUrl != null && imageUrl.getUrl() != null && !imageUrl.getUrl().isEmpty()) {
                    bindHolder.initialsText.setVisibility(View.GONE);
                    ImageLoader.getInstance().loadUrlWithInsert(bindHolder.userImage.getContext(), imageUrl.getUrl(), R.drawable.ic_profile_male, R.drawable.ic_profile_male, bindHolder.userImage, ImageOptions.getInstance(context).getSmallUrl());
                } else {
                    String initials = "";
                    if (!name.getFirstName().equals("")) {
                        initials += name.getFirstName().substring(0, 1);
                    }

                    if (!name.getLastName().equals("")) {
                        initials += name.getLastName().substring(0, 1);
                    }

                    bindHolder.initialsText.setVisibility(View.VISIBLE);
                    bindHolder.initialsText.setText(initials);
                    ImageLoader.getInstance().loadResource(bindHolder.userImage.getContext(), R.drawable.bg_blue_profile_pic, bindHolder.userImage);
                }
            } else {
                if (message.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
                    if (chatFragment.hasMultipleMembers()) {
                        bindHolder.profileFrame.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (chatFragment.hasMultipleMembers()) {
                        bindHolder.profileFrame.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        // Reaction image as in the other binders.
        if (message.getReactionCode() != null && !message.getReactionCode().isEmpty()) {
            bindHolder.reactionGif.setVisibility(View.VISIBLE);

            if (message.isMine()) {
                if (!AppPreferences.getInstance(context).getReadMessages().contains(message.getId())) {
                    bindHolder.reactionGif.setImageResource(R.drawable.ic_thumb_mine_gif);
                    AppPreferences.getInstance(context).addReadMessage(message.getId());
                } else {
                    bindHolder.reactionGif.setImageResource(R.drawable.ic_thumb_mine_static);
                }
            } else {
                if (!AppPreferences.getInstance(context).getReadMessages().contains(message.getId())) {
                    bindHolder.reactionGif.setImageResource(R.drawable.ic_thumb_other_gif);
                    AppPreferences.getInstance(context).addReadMessage(message.getId());
                } else {
                    bindHolder.reactionGif.setImageResource(R.drawable.ic_thumb_other_static);
                }
            }
        } else {
            bindHolder.reactionGif.setVisibility(View.GONE);
        }

        // getLocation() must be non-null. Each address part is added only when non-null and
        // non-empty, and a zip of 0 counts as absent.
        final LocationData location = message.getLocation();
        String addressLineOne = "";
        String addressLineTwo = "";

        // Example: street number "12", street "Main St", city "Springfield", state "IL" and zip
        // 62701 give line one "12 Main St" and line two "Springfield, IL 62701".
        if (location.getStreetNumber() != null && !location.getStreetNumber().equals("")) {
            addressLineOne += (location.getStreetNumber() + " ");
        }

        if (location.getStreet() != null && !location.getStreet().equals("")) {
            addressLineOne += location.getStreet();
        }

        if (location.getCity() != null && !location.getCity().equals("")) {
            addressLineTwo += (location.getCity() + ", ");
        }

        if (location.getState() != null && !location.getState().equals("")) {
            addressLineTwo += (location.getState() + " ");
        }

        // Without a zip, a present state leaves line two ending in a space, such as "Springfield,
        // IL ".
        if (location.getZip() != 0) {
            addressLineTwo += location.getZip();
        }

        // Line one goes to detailText and line two to titleText.
        bindHolder.detailText.setText(addressLineOne);
        bindHolder.titleText.setText(addressLineTwo);

        // Joined with ", ", so an empty line two still leaves a trailing comma and space in the
        // query.
        String geoURI = addressLineOne + ", " + addressLineTwo;
        // Static map request: spaces become '+', turning the example into
        // "12+Main+St,+Springfield,+IL+62701", with a mid-sized red marker, zoom 13 and a 783 by
        // 414 image; the two sizes are passed as strings into the format.
        String mapRequest = String.format("https://maps.googleapis.com/maps/api/staticmap?&markers=size:mid|color:red|%s&zoom=13&size=%sx%s&key=YOUR_GOOGLE_MAPS_API_KEY", geoURI.replace(" ", "+"), String.valueOf(783), String.valueOf(414));

        // Loaded into the card image without placeholder arguments.
        ImageLoader.getInstance().loadUrl(context, mapRequest, bindHolder.cardImage);

        // Tapping the card opens a geo URI built from latitude and longitude, such as
        // "geo:40.7,-74.0"; when starting the activity throws, for example because nothing on the
        // device handles the intent, a toast is shown instead.
        bindHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatFragment.closeKeyboardPanel();

                try {
                    Uri gmmIntentUri = Uri.parse("geo:" + String.valueOf(location.getLat()) + "," + String.valueOf(location.getLng()));
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    context.startActivity(mapIntent);
                } catch (Exception e) {
                    ToastHelper.getInstance().showToast(context, "Google map is not available on your phone.");
                }
            }
        });

        // Receipts as in the other rows.
        addReadReceipts(position, bindHolder.receiptContainer);
    }


  /**
   * Decides whether member j's receipt belongs on message i. It finds the next own message after
   * i; with none, the receipt shows when the member's last-read time is at or after i's created
   * time. Otherwise last-read must also be before that next own message's created time. Example:
   * own messages created at 100 and 200 with last-read 150 put the receipt on the first only;
   * last-read 250 puts it on the second only.
   */
  private boolean isReadByMember(int i, int j) {

    int index = -1;

    // Only own messages count as the next boundary; others' messages in between are skipped.
    for (int k = i + 1; k < getItemCount(); k++) {
      if (messages.get(k).isMine()) {
        index = k;
        break;
      }
    }

    if (index == -1) {
      if (thread.getMembers().get(j).getLastRead() >= messages.get(i).getCreated()) {
        return true;
      } else {
        return false;
      }
    } else {
      return thread.getMembers().get(j).getLastRead() >= messages.get(i).getCreated()
          && thread.getMembers().get(j).getLastRead() < messages.get(index).getCreated();
    }
  }



  /**
   * Binds a video link card: thumbnail, title and address from source data, an optional comment
   * bubble, a reaction, long-click actions and a thumbnail tap that plays the video. type 14 lays
   * it out on the right and anything else on the left; the long-click action code comes from
   * isMine(): 2 for own, 6 for others.
   */
  private void bindVideoMessage(final int position, RecyclerView.ViewHolder r, int type) {
    final VideoHolder holder = (VideoHolder) r;

    SimpleRelativeAnimator animator = (SimpleRelativeAnimator) holder.itemView;

    final ChatMessage message = messages.get(position);

    if (message.isShouldHideTimeStamp()) {
      holder.timeReceiptLayout.setVisibility(View.GONE);
    } else {
      holder.timeReceiptLayout.setVisibility(View.VISIBLE);
    }

    // Thumbnail corners and the bottom container's bubble background follow side and grouping
    // position, with the same padding as link cards.
    setAvatarCornersSimple(message, holder.thumbnail);
    setBubbleBackground(message, holder.bottomContainer);

    holder.bottomContainer.setPadding(AppUtils.dpToPixels(context, 20), AppUtils.dpToPixels(context, 11),
        AppUtils.dpToPixels(context, 10), AppUtils.dpToPixels(context, 17));

    if (type == 14) {

      animator.setGravity(Gravity.RIGHT);

      addLayoutRule(holder.containerLayout, RelativeLayout.ALIGN_PARENT_RIGHT);

      addLayoutRule(holder.timeReceiptLayout, RelativeLayout.ALIGN_PARENT_RIGHT);

      addLayoutRule(holder.messageText, RelativeLayout.ALIGN_PARENT_RIGHT);

      // Own cards give the time label a 10 dp right margin.
      setViewMargins(holder.timeText, 0, 0, AppUtils.dpToPixels(context, 10), 0);
      holder.timeText.setText(AppUtils.getMessageTimeLabel(message, thread));

      if (position == getItemCount() - 1) {
        if (pendingEntryAnimation) {
          animator.setVisibility(View.GONE);
          animator.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_left_in));
          animator.setVisibility(View.VISIBLE);
          pendingEntryAnimation = false;
        }
        holder.spaceView.setVisibility(View.VISIBLE);
      } else {
        holder.spaceView.setVisibility(View.GONE);
      }

      // Own TOP comment closes with the bottom drawable when it is the last row or the next
      // message starts a new run, and continues as middle otherwise; MIDDLE and BOTTOM map
      // directly.
      if (message.getMessagePosition() == ChatMessage.MessagePosition.TOP) {
        if (position == getItemCount() - 1 || messages.get(position + 1)
            .getMessagePosition()
            .equals(ChatMessage.MessagePosition.TOP)) {
          holder.messageText.setBackgroundResource(R.drawable.chat_mine_bottom);
        } else {
          holder.messageText.setBackgroundResource(R.drawable.chat_mine_middle);
        }
      } else if (message.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
        holder.messageText.setBackgroundResource(R.drawable.chat_mine_middle);
      } else {
        holder.messageText.setBackgroundResource(R.drawable.chat_mine_bottom);
      }

      holder.messageText.setTextColor(Color.parseColor("#445259"));
    } else {

      animator.setGravity(Gravity.LEFT);

      addLayoutRule(holder.containerLayout, RelativeLayout.ALIGN_PARENT_LEFT);

      addLayoutRule(holder.timeReceiptLayout, RelativeLayout.ALIGN_PARENT_LEFT);

      addLayoutRule(holder.messageText, RelativeLayout.ALIGN_PARENT_LEFT);
      holder.timeText.setText(AppUtils.getMessageTimeLabel(message, thread));

      if (position == getItemCount() - 1) {
        if (pendingEntryAnimation) {
          animator.setVisibility(View.GONE);
          animator.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_right_in));
          animator.setVisibility(View.VISIBLE);
          pendingEntryAnimation = false;
        }
        holder.spaceView.setVisibility(View.VISIBLE);
      } else {
        holder.spaceView.setVisibility(View.GONE);
      }

      // Others' cards show the avatar frame only in group threads and load the avatar or initials
      // on TOP rows.
      if (chatFragment.hasMultipleMembers()) {
        holder.profileFrame.setVisibility(View.VISIBLE);
      } else {
        holder.profileFrame.setVisibility(View.GONE);
      }

      // The next-message check reads messages at position plus one only when this is not the last
      // row, since the last-row test comes first in the condition.
      if (message.getMessagePosition() == ChatMessage.MessagePosition.TOP) {
        if (position == getItemCount() - 1 || messages.get(position + 1)
            .getMessagePosition()
            .equals(ChatMessage.MessagePosition.TOP)) {
          holder.messageText.setBackgroundResource(R.drawable.chat_other_bottom);
        } else {
          holder.messageText.setBackgroundResource(R.drawable.chat_other_middle);
        }

        Name userName = new Name();
        MainImageURL userImage = null;

        for (int j = 0; j < thread.getMembers().size(); j++) {
          if (thread.getMembers().get(j).getUserId().equals(message.getFromId())) {
            userName = thread.getMembers().get(j).getName();
            userImage = thread.getMembers().get(j).getMainImageUrl();
            break;
          }
        }

        if (userImage != null && userImage.getUrl() != null && !userImage.getUrl().isEmpty()) {
          holder.initialsText.setVisibility(View.GONE);
          ImageLoader.getInstance()
              .loadUrlWithInsert(holder.userImage.getContext(), userImage.getUrl(),
                  R.drawable.ic_profile_male, R.drawable.ic_profile_male, holder.userImage,
                  ImageOptions.getInstance(context).getSmallUrl());
        } else {
          String fname = userName.getFirstName().equals("")?"":userName.getFirstName().substring(0, 1);
          String lname = userName.getLastName().equals("")?"":userName.getLastName().substring(0, 1);
          String initials = fname + lname;
          holder.initialsText.setVisibility(View.VISIBLE);
          holder.initialsText.setText(initials);
          ImageLoader.getInstance()
              .loadResource(holder.userImage.getContext(), R.drawable.bg_blue_profile_pic, holder.userImage);
        }
      } else if (message.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
        holder.messageText.setBackgroundResource(R.drawable.chat_other_middle);
        if (chatFragment.hasMultipleMembers()) holder.profileFrame.setVisibility(View.INVISIBLE);
      } else {
        holder.messageText.setBackgroundResource(R.drawable.chat_other_bottom);
        if (chatFragment.hasMultipleMembers()) holder.profileFrame.setVisibility(View.INVISIBLE);
      }

      holder.messageText.setTextColor(Color.WHITE);
    }

    // Comment padding 20 dp horizontal and 10 dp vertical, applied after the backgrounds.
    holder.messageText.setPadding(AppUtils.dpToPixels(context, 20), AppUtils.dpToPixels(context, 10),
        AppUtils.dpToPixels(context, 20), AppUtils.dpToPixels(context, 10));

    // getSourceData() must be non-null for video cards.
    holder.titleText.setText(message.getSourceData().getTitle());
    holder.hostText.setText(message.getSourceData().getLink());

    // Thumbnail loaded without placeholder arguments.
    ImageLoader.getInstance().loadUrl(context, message.getSourceData().getImage(), holder.thumbnail);

    if (message.getReactionCode() != null && !message.getReactionCode().isEmpty()) {
      holder.reactionGif.setVisibility(View.VISIBLE);
      if (message.isMine()) {
        if (!AppPreferences.getInstance(context).getReadMessages().contains(message.getId())) {
          holder.reactionGif.setImageResource(R.drawable.ic_thumb_mine_gif);
          AppPreferences.getInstance(context).addReadMessage(message.getId());
        } else {
          holder.reactionGif.setImageResource(R.drawable.ic_thumb_mine_static);
        }
      } else {
        if (!AppPreferences.getInstance(context).getReadMessages().contains(message.getId())) {
          holder.reactionGif.setImageResource(R.drawable.ic_thumb_other_gif);
          AppPreferences.getInstance(context).addReadMessage(message.getId());
        } else {
          holder.reactionGif.setImageResource(R.drawable.ic_thumb_other_static);
        }
      }
    } else {
      holder.reactionGif.setVisibility(View.GONE);
    }

    if (message.getMessage() != null && !message.getMessage().equals("")) {
      holder.messageText.setVisibility(View.VISIBLE);
      holder.messageText.setText(message.getMessage());
    } else {
      holder.messageText.setVisibility(View.GONE);
    }

    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
      @Override public boolean onLongClick(View view) {
        MessageActionDialog messageActionDialog = new MessageActionDialog();
        messageActionDialog.setStyle(MessageActionDialog.STYLE_NORMAL, R.style.CustomDialog);
        if (message.isMine()) {
          messageActionDialog.configure(actionListener, position, 2);
        } else {
          messageActionDialog.configure(actionListener, position, 6);
        }

        messageActionDialog.show(chatFragment.getFragmentManager(), "");
        return true;
      }
    };

    // Long clicks are attached to the thumbnail and to the container's root view.
    holder.thumbnail.setOnLongClickListener(longClickListener);
    holder.containerLayout.getRootView().setOnLongClickListener(longClickListener);

    // The video plays only when YoutubeUtils extracts a non-empty id from the link; the id goes to
    // YouTubePlayerActivity as "videoId". Any other link makes the tap do nothing.
    holder.thumbnail.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {

        String url = message.getSourceData().getLink();

        if (url != null && !url.isEmpty()) {
          String videoId = YoutubeUtils.getInstance().extractVideoId(url);

          if (videoId != null && !videoId.equals("")) {
            Intent intent = new Intent(context, YouTubePlayerActivity.class);
            intent.putExtra("videoId", videoId);
            context.startActivity(intent);
          }
        }
      }
    });

    addReadReceipts(position, holder.receiptContainer);
  }

  // Drops a message when it belongs to the same call as the message kept before it.
  private void collapseCallEntries() {
    // Kept entries are collected in a new list first, so nothing is removed from messages while it
    // is being iterated.
    ArrayList<ChatMessage> messagesCopy = new ArrayList<>();

    // A message is kept when nothing is kept yet, when it or the last kept message has no call, or
    // when the two calls differ by equals. Example: calls A, A, then a text message, then A again
    // keep A, the text and A, since the text ends the run.
    for (ChatMessage message : messages) {
      if (messagesCopy.isEmpty()
          || messagesCopy.get(messagesCopy.size() - 1).getCall() == null
          || message.getCall() == null
          || !messagesCopy.get(messagesCopy.size() - 1).getCall().equals(message.getCall())) {
        messagesCopy.add(message);
      }
    }

    // Rewrites the shared list in place, so the caller's list loses the dropped entries too.
    messages.clear();
    messages.addAll(messagesCopy);
  }

  /**
   * Binds view type 0, own text. It uses the own drawables and slides in from the left without
   * checking isMine(). Long presses on the row or on the text open the dialog with action code 0.
   */
  private void bindTextMessage(final int position, RecyclerView.ViewHolder r) {
    final CompactTextHolder holder = (CompactTextHolder) r;

    SimpleRelativeAnimator animator = (SimpleRelativeAnimator) holder.itemView;

    if (position == getItemCount() - 1) {
      if (pendingEntryAnimation) {
        animator.setVisibility(View.GONE);
        animator.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_left_in));
        animator.setVisibility(View.VISIBLE);
        pendingEntryAnimation = false;
      }
      holder.spaceView.setVisibility(View.VISIBLE);
    } else {
      holder.spaceView.setVisibility(View.GONE);
    }

    ChatMessage message = messages.get(position);

    if (message.isShouldHideTimeStamp()) {
      holder.timeReceiptLayout.setVisibility(View.GONE);
    } else {
      holder.timeReceiptLayout.setVisibility(View.VISIBLE);
    }

    // Bubble drawable by grouping position; a null position falls to the bottom drawable.
    if (message.getMessagePosition() == ChatMessage.MessagePosition.TOP) {
      holder.containerLayout.setBackgroundResource(R.drawable.chat_mine_top);
    } else if (message.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
      holder.containerLayout.setBackgroundResource(R.drawable.chat_mine_middle);
    } else {
      holder.containerLayout.setBackgroundResource(R.drawable.chat_mine_bottom);
    }

    // Padding 20 dp horizontal and 10 dp vertical, applied after the background.
    holder.containerLayout.setPadding(AppUtils.dpToPixels(context, 20), AppUtils.dpToPixels(context, 10),
        AppUtils.dpToPixels(context, 20), AppUtils.dpToPixels(context, 10));

    // Reaction image as in the other binders.
    if (message.getReactionCode() != null && !message.getReactionCode().isEmpty()) {
      holder.reactionGif.setVisibility(View.VISIBLE);
      if (message.isMine()) {
        if (!AppPreferences.getInstance(context).getReadMessages().contains(message.getId())) {
          holder.reactionGif.setImageResource(R.drawable.ic_thumb_mine_gif);
          AppPreferences.getInstance(context).addReadMessage(message.getId());
        } else {
          holder.reactionGif.setImageResource(R.drawable.ic_thumb_mine_static);
        }
      } else {
        if (!AppPreferences.getInstance(context).getReadMessages().contains(message.getId())) {
          holder.reactionGif.setImageResource(R.drawable.ic_thumb_other_gif);
          AppPreferences.getInstance(context).addReadMessage(message.getId());
        } else {
          holder.reactionGif.setImageResource(R.drawable.ic_thumb_other_static);
        }
      }
    } else {
      holder.reactionGif.setVisibility(View.GONE);
    }

    holder.timeText.setText(AppUtils.getMessageTimeLabel(message, thread));

    holder.containerLayout.getRootView().setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View view) {
        MessageActionDialog messageActionDialog = new MessageActionDialog();
        messageActionDialog.setStyle(MessageActionDialog.STYLE_NORMAL, R.style.CustomDialog);
        messageActionDialog.configure(actionListener, position, 0);
        messageActionDialog.show(chatFragment.getFragmentManager(), "");
        return true;
      }
    });

    // Tag 1 marks a touch that opened the action dialog, so its ACTION_UP is swallowed.
    holder.messageText.setTag(0);

    // Marks the touch that started this long press before opening the dialog, so its release is
    // not treated as a tap.
    holder.messageText.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View view) {
        view.setTag(1);
        MessageActionDialog messageActionDialog = new MessageActionDialog();
        messageActionDialog.setStyle(MessageActionDialog.STYLE_NORMAL, R.style.CustomDialog);
        messageActionDialog.configure(actionListener, position, 0);
        messageActionDialog.show(chatFragment.getFragmentManager(), "");
        return true;
      }
    });

    // ACTION_DOWN resets the tag, so a value left at 1 by an earlier press cannot swallow a later
    // tap. Every event except the swallowed release is passed to the view's own onTouchEvent and
    // its result returned.
    holder.messageText.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP && (int) view.getTag() == 1) {
          view.setTag(0);
          return true;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
          view.setTag(0);
        }
        return view.onTouchEvent(motionEvent);
      }
    });

    // The text is trimmed before display, as in emoji rows.
    if (message.getMessage() != null) {
      holder.messageText.setVisibility(View.VISIBLE);
      holder.messageText.setText(message.getMessage().trim());
    }

    addReadReceipts(position, holder.receiptContainer);
  }

  /**
   * Binds view type 20, information rows whose text comes from
   * MessageFormatter.describeInformation applied to the message's information object. Side comes
   * from isMine(), backgrounds use the group drawables, and no long-click action is set.
   */
  private void bindGroupMessage(int position, RecyclerView.ViewHolder r) {

    CompactTextHolder holder = (CompactTextHolder) r;

    ChatMessage message = messages.get(position);

    SimpleRelativeAnimator animator = (SimpleRelativeAnimator) holder.itemView;

    // The slide direction follows isMine(): left for own rows, right for others.
    if (position == getItemCount() - 1) {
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
      holder.spaceView.setVisibility(View.VISIBLE);
    } else {
      holder.spaceView.setVisibility(View.GONE);
    }

    if (message.isShouldHideTimeStamp()) {
      holder.timeReceiptLayout.setVisibility(View.GONE);
    } else {
      holder.timeReceiptLayout.setVisibility(View.VISIBLE);
    }

    if (message.isMine()) {

      ((RelativeLayout.LayoutParams) holder.containerLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
      // The other side's rule was removed just before, so a recycled row cannot end up aligned to
      // both edges.
      addLayoutRule(holder.containerLayout, RelativeLayout.ALIGN_PARENT_RIGHT);

      // Own information bubbles take the group_mine drawables by position.
      if (message.getMessagePosition() == ChatMessage.MessagePosition.TOP) {
        holder.containerLayout.setBackgroundResource(R.drawable.group_mine_top);
      } else if (message.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
        holder.containerLayout.setBackgroundResource(R.drawable.group_mine_middle);
      } else {
        holder.containerLayout.setBackgroundResource(R.drawable.group_mine_bottom);
      }
    } else {

      ((RelativeLayout.LayoutParams) holder.containerLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
      // Same clearing for others' rows, then left alignment.
      addLayoutRule(holder.containerLayout, RelativeLayout.ALIGN_PARENT_LEFT);

      if (chatFragment.hasMultipleMembers()) {
        holder.profileFrame.setVisibility(View.VISIBLE);
      } else {
        holder.profileFrame.setVisibility(View.GONE);
      }

      // Others' TOP rows load the sender's avatar or initials; MIDDLE and BOTTOM hide the frame as
      // INVISIBLE in group threads.
      if (message.getMessagePosition() == ChatMessage.MessagePosition.TOP) {
        holder.containerLayout.setBackgroundResource(R.drawable.group_other_top);

        Name userName = new Name();
        MainImageURL userImage = null;

        for (int j = 0; j < thread.getMembers().size(); j++) {
          if (thread.getMembers().get(j).getUserId().equals(message.getFromId())) {
            userName = thread.getMembers().get(j).getName();
            userImage = thread.getMembers().get(j).getMainImageUrl();
            break;
          }
        }

        if (userImage != null && userImage.getUrl() != null && !userImage.getUrl().isEmpty()) {
          holder.initialsText.setVisibility(View.GONE);
          ImageLoader.getInstance()
              .loadUrlWithInsert(holder.userImage.getContext(), userImage.getUrl(),
                  R.drawable.ic_profile_male, R.drawable.ic_profile_male, holder.userImage,
                  ImageOptions.getInstance(context).getSmallUrl());
        } else {
          String fname = userName.getFirstName().equals("")?"":userName.getFirstName().substring(0, 1);
          String lname = userName.getLastName().equals("")?"":userName.getLastName().substring(0, 1);
          String initials = fname + lname;
          holder.initialsText.setVisibility(View.VISIBLE);
          holder.initialsText.setText(initials);
          ImageLoader.getInstance()
              .loadResource(holder.userImage.getContext(), R.drawable.bg_blue_profile_pic, holder.userImage);
        }
      } else if (message.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
        holder.containerLayout.setBackgroundResource(R.drawable.group_other_middle);
        if (chatFragment.hasMultipleMembers()) holder.profileFrame.setVisibility(View.INVISIBLE);
      } else {
        holder.containerLayout.setBackgroundResource(R.drawable.group_other_bottom);
        if (chatFragment.hasMultipleMembers()) holder.profileFrame.setVisibility(View.INVISIBLE);
      }
    }

    // Padding 20 dp left, 30 dp right and 10 dp vertical, applied after the backgrounds.
    holder.containerLayout.setPadding(AppUtils.dpToPixels(context, 20), AppUtils.dpToPixels(context, 10),
        AppUtils.dpToPixels(context, 30), AppUtils.dpToPixels(context, 10));

    holder.timeText.setText(AppUtils.getMessageTimeLabel(message, thread));
    holder.messageText.setVisibility(View.VISIBLE);
    holder.messageText.setTextColor(Color.WHITE);

    // Without an information object the text view keeps whatever text it already had.
    if (message.getInformation() != null) {
      holder.messageText.setText(MessageFormatter.describeInformation(message.getInformation()));
    }

    addReadReceipts(position, holder.receiptContainer);
  }

    /**
     * Asks ChatService to delete the message at position, showing a progress dialog until either
     * callback runs. The callback is a raw ApiCallback, so onSuccess and onFailure receive Object
     * and cast it to BaseResponse before handing it to the helper methods. On a non-null success
     * response the entry is marked deleted and switched to view type 19, the own-layout deleted
     * row, then all rows rebind.
     */
    private void deleteMessage(final int position) {
        try {
            ProgressDialogManager.getInstance().showProgressWithResource(context, R.string.message_loading);
            ChatService.getInstance(context).deleteMessage(messages.get(position).getId(), new ApiCallback() {
                public void handleDeleteSuccess(BaseResponse response) {
                    if (response != null) {
                        // The index is read again when the reply arrives, so the list must not
                        // have shifted since the request was made.
                        ChatMessage message = messages.get(position);
                        message.setDeleted(true);
                        message.setViewType(19);
                        refreshViews();
                    }
                    ProgressDialogManager.getInstance().hideProgress();
                }

                @Override
                public void onFailure(Object object) {
                    handleDeleteFailure((BaseResponse) object);
                }

                public void handleDeleteFailure(BaseResponse response) {
                    ProgressDialogManager.getInstance().hideProgress();
                }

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
     * Binds view type 21. Layout, backgrounds and colors come from bindMessage; this method adds
     * the entry animation, the time row, the quote text and its time label, the reply, the sender
     * avatar, a long-click action with code 2 for own and 6 for others, the reaction and receipts.
     */
    private void bindQuoteMessage(final int position, RecyclerView.ViewHolder holder) {
        MessageViewHolder messageHolder = (MessageViewHolder) holder;
        final ChatMessage message = messages.get(position);
        SimpleRelativeAnimator container = (SimpleRelativeAnimator) messageHolder.itemView;
        if (position == getItemCount() - 1) {
            if (pendingEntryAnimation) {
                container.setVisibility(View.GONE);
                container.setInAnimation(AnimationUtils
                        .loadAnimation(context,
                                message.isMine() ? R.anim.slide_left_in : R.anim.slide_right_in));
                container.setVisibility(View.VISIBLE);
                pendingEntryAnimation = false;
            }
            messageHolder.spaceView.setVisibility(View.VISIBLE);
        } else {
            messageHolder.spaceView.setVisibility(View.GONE);
        }
        if (message.isShouldHideTimeStamp()) {
            messageHolder.timeReceiptLayout.setVisibility(View.GONE);
        } else {
            messageHolder.timeReceiptLayout.setVisibility(View.VISIBLE);
        }
        // bindMessage does nothing when there is no quote, and the quote text below is skipped in
        // that case too.
        bindMessage(message, messageHolder);
        if (message.getMedia().getQuote() != null) {

            // The quote is wrapped in bold quote marks. Line breaks become <br/> and spaces become
            // &nbsp; so that Html.fromHtml keeps the layout. CRLF is replaced first, so a \r\n
            // pair gives one break instead of two.
            String quotedHtml = "<font><b>\"</b></font>" + message.getMedia().getQuote().getMessage() + "<font><b>\"</b></font>";
            // Example: the quote "a  b", a newline and "c" becomes the opening bold quote mark,
            // then a, two non-breaking space entities, b, a break tag, c and the closing bold
            // quote mark. The added markup contains no spaces, so the space replacement only
            // touches the quoted text.
            String tempMsg  = quotedHtml.replace("\r\n", "<br/>");
            tempMsg  = tempMsg.replace("\r", "<br/>");
            tempMsg  = tempMsg.replace("\n", "<br/>");
            tempMsg  = tempMsg.replace(" ", "&nbsp;");

            // Html.fromHtml turns the entities and break tags back into spaces and line breaks.
            messageHolder.quoteText.setText(Html.fromHtml(tempMsg));
            // The quote's time label comes from the fragment's formatQuote.
            messageHolder.quoteTimeText.setText(chatFragment.formatQuote(message.getMedia().getQuote()));
            // The reply text is set only when present; bindMessage has already removed the reply
            // view from layout when it is empty.
            if (message.getMessage() != null && !message.getMessage().equals("")) {
                messageHolder.messageText.setText(message.getMessage());
            }

        }
        // The row's own time label is set for both sides.
        messageHolder.timeText.setText(AppUtils.getMessageTimeLabel(message, thread));

        // Avatar frame for others' replies: shown only in group threads, with the avatar or
        // initials on TOP rows.
        if (!message.isMine()) {
            if (chatFragment.hasMultipleMembers()) {
                messageHolder.profileFrame.setVisibility(View.VISIBLE);
            } else {
                messageHolder.profileFrame.setVisibility(View.GONE);
            }
            if (message.getMessagePosition() == ChatMessage.MessagePosition.TOP) {

                Name userName = new Name();
                MainImageURL imageUrl = null;
                for (int i = 0; i < thread.getMembers().size(); i++) {
                    if (thread.getMembers().get(i).getUserId().equals(message.getFromId())) {
                        userName = thread.getMembers().get(i).getName();
                        imageUrl = thread.getMembers().get(i).getMainImageUrl();
                        break;
                    }
                }

                if (imageUrl != null && imageUrl.getUrl() != null && !imageUrl.getUrl().isEmpty()) {
                    messageHolder.initialsText.setVisibility(View.GONE);
                    ImageLoader.getInstance().loadUrlWithInsert(messageHolder.userImage.getContext(), imageUrl.getUrl(), R.drawable.ic_profile_male, R.drawable.ic_profile_male, messageHolder.userImage , ImageOptions.getInstance(context).getSmallUrl());
                } else {
                    String initial1 = userName.getFirstName().equals("")  ? "" : userName.getFirstName().substring(0, 1);
                    String initial2 = userName.getLastName().equals("") ? "" : userName.getLastName().substring(0, 1);
                    String initials = initial1 + initial2;
                    messageHolder.initialsText.setVisibility(View.VISIBLE);
                    messageHolder.initialsText.setText(initials);
                    ImageLoader.getInstance().loadResource(messageHolder.userImage.getContext(), R.drawable.bg_blue_profile_pic, messageHolder.userImage);

                }

            } else if (message.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
                if (chatFragment.hasMultipleMembers()) {
                    messageHolder.profileFrame.setVisibility(View.INVISIBLE);
                }
            } else {
                if (chatFragment.hasMultipleMembers()) {
                    messageHolder.profileFrame.setVisibility(View.INVISIBLE);
                }
            }
        }

        // The long click is attached to the container's root view.
        messageHolder.containerLayout.getRootView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                MessageActionDialog dialog = new MessageActionDialog();
                dialog.setStyle(0, R.style.CustomDialog);
                dialog.configure(actionListener, position, message.isMine() ? 2 : 6);
                dialog.show(chatFragment.getFragmentManager(), "");
                return true;
            }
        });

        // Reaction image as in the other binders.
        if (message.getReactionCode() != null && !message.getReactionCode().isEmpty()) {
            messageHolder.reactionGif.setVisibility(View.VISIBLE);
            if (message.isMine()) {

                if (!AppPreferences.getInstance(context).getReadMessages().contains(message.getId())) {
                    messageHolder.reactionGif.setImageResource(R.drawable.ic_thumb_mine_gif);
                    AppPreferences.getInstance(context).addReadMessage(message.getId());
                } else {
                    messageHolder.reactionGif.setImageResource(R.drawable.ic_thumb_mine_static);
                }
            } else {
                if (!AppPreferences.getInstance(context).getReadMessages().contains(message.getId())) {
                    messageHolder.reactionGif.setImageResource(R.drawable.ic_thumb_other_gif);
                    AppPreferences.getInstance(context).addReadMessage(message.getId());
                } else {
                    messageHolder.reactionGif.setImageResource(R.drawable.ic_thumb_other_static);
                }
            }
        } else {
            messageHolder.reactionGif.setVisibility(View.GONE);
        }

        addReadReceipts(position, messageHolder.receiptContainer);
    }

    /**
     * Two passes over the list after collapseCallEntries. The first pass looks at neighbouring
     * pairs that MessageFormatter.isGapOverThreeMinutes does not report as far apart by updatedAt:
     * on the same side, the earlier message hides its timestamp when both have the same sender and
     * shows it otherwise, and any change between a call and a non-call message, or between calls
     * by different callers, makes the earlier one show it. The second pass turns those flags into
     * TOP, MIDDLE or BOTTOM from index 1 onward.
     */
    private void updateMessagePositions() {

        try {
            // Lists of zero or one message are left as they are, call entries included.
            if (messages == null || messages.isEmpty() || messages.size() <= 1) {
                return;
            }

            collapseCallEntries();

            // Only the earlier message of each pair is written, so the last message's flag keeps
            // its previous value; index 0 never gets a position in the second pass.
            for (int i = 1; i < messages.size(); i++) {

                // Pairs with a larger gap, and pairs on different sides with no call change, keep
                // whatever flag the earlier message already had.
                if (!MessageFormatter.isGapOverThreeMinutes(messages.get(i - 1).getUpdatedAt(), messages.get(i).getUpdatedAt())) {

                    if (messages.get(i - 1).isMine() == messages.get(i).isMine()) {
                        if (messages.get(i - 1).getFromId().equals(messages.get(i).getFromId())) {
                            messages.get(i - 1).setShouldHideTimeStamp(true);
                        } else {
                            messages.get(i - 1).setShouldHideTimeStamp(false);
                        }
                    }

                    // These call checks run after the sender check and override it, so a
                    // same-sender pair where only one is a call still shows the earlier timestamp.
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

            // A message hiding its timestamp continues into the next one: it is TOP when the
            // previous is BOTTOM or showed its timestamp, else MIDDLE. A message showing it closes
            // a run: TOP when the side changed or the previous showed its timestamp, else BOTTOM.
            // Example: another member's message with its flag false, then own A, B and C from one
            // sender within the gap, C last with flag false: A and B get hidden flags, so A is
            // TOP, B MIDDLE and C BOTTOM.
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
     * Binds view types 9 and 10, shared notes in the cloud-file layout. Side comes from isMine();
     * backgrounds, padding, reaction, caption and long-click codes, 2 for own and 6 for others,
     * follow bindFileMessage. When the message has a note, its name and its getNature() text fill
     * the name and info lines, the icon is the note icon, and tapping the card asks the fragment
     * to create a note from the shared one.
     */
    private void bindQuotedFileMessage(final int position, RecyclerView.ViewHolder holder) {

        FileMessageHolder fileHolder = (FileMessageHolder) holder;
        final ChatMessage message = messages.get(position);
        SimpleRelativeAnimator container = (SimpleRelativeAnimator) fileHolder.itemView;

        if (position == getItemCount() - 1) {
            if (pendingEntryAnimation) {
                container.setVisibility(View.GONE);
                container.setInAnimation(AnimationUtils
                        .loadAnimation(context,
                                message.isMine() ? R.anim.slide_left_in : R.anim.slide_right_in));
                container.setVisibility(View.VISIBLE);
                pendingEntryAnimation = false;
            }
            fileHolder.spaceView.setVisibility(View.VISIBLE);
        } else {
            fileHolder.spaceView.setVisibility(View.GONE);
        }

        if (message.isShouldHideTimeStamp()) {
            fileHolder.timeReceiptLayout.setVisibility(View.GONE);
        } else {
            fileHolder.timeReceiptLayout.setVisibility(View.VISIBLE);
        }

        if (message.isMine()) {

            container.setGravity(Gravity.RIGHT);
            addLayoutRule(fileHolder.containerLayout, RelativeLayout.ALIGN_PARENT_RIGHT);
            addLayoutRule(fileHolder.messageText, RelativeLayout.ALIGN_PARENT_RIGHT);
            addLayoutRule(fileHolder.timeReceiptLayout, RelativeLayout.ALIGN_PARENT_RIGHT);
            // Own cards give the time label a 10 dp right margin.
            setViewMargins(fileHolder.timeText, 0, 0, AppUtils.dpToPixels(context, 10), 0);
            // Own TOP: the card takes the top drawable and its caption closes the bubble when this
            // is the last row or the next message starts a new run, else continues as middle.
            // MIDDLE and BOTTOM cards take the middle drawable, with the caption middle or bottom.
            if (message.getMessagePosition() == ChatMessage.MessagePosition.TOP) {
                fileHolder.containerLayout.setBackgroundResource(R.drawable.chat_mine_top);
                if (position == getItemCount() - 1 || messages.get(position + 1).getMessagePosition().equals(ChatMessage.MessagePosition.TOP)) {
                    fileHolder.messageText.setBackgroundResource(R.drawable.chat_mine_bottom);
                } else {
                    fileHolder.messageText.setBackgroundResource(R.drawable.chat_mine_middle);
                }
            } else if (message.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
                fileHolder.containerLayout.setBackgroundResource(R.drawable.chat_mine_middle);
                fileHolder.messageText.setBackgroundResource(R.drawable.chat_mine_middle);
            } else {
                fileHolder.containerLayout.setBackgroundResource(R.drawable.chat_mine_middle);
                fileHolder.messageText.setBackgroundResource(R.drawable.chat_mine_bottom);
            }
            fileHolder.messageText.setTextColor(Color.parseColor("#445259"));
        } else {

            container.setGravity(Gravity.LEFT);

            addLayoutRule(fileHolder.containerLayout, RelativeLayout.ALIGN_PARENT_LEFT);
            addLayoutRule(fileHolder.messageText, RelativeLayout.ALIGN_PARENT_LEFT);
            addLayoutRule(fileHolder.timeReceiptLayout, RelativeLayout.ALIGN_PARENT_LEFT);

            if (chatFragment.hasMultipleMembers()) {
                fileHolder.profileFrame.setVisibility(View.VISIBLE);
            } else {
                fileHolder.profileFrame.setVisibility(View.GONE);
            }

            if (message.getMessagePosition() == ChatMessage.MessagePosition.TOP) {
                // Others' cards use the _1 variants of the top and middle drawables, with the same
                // caption rules.
                fileHolder.containerLayout.setBackgroundResource(R.drawable.chat_other_top_1);
                if (position == getItemCount() - 1 || messages.get(position + 1).getMessagePosition().equals(ChatMessage.MessagePosition.TOP)) {
                    fileHolder.messageText.setBackgroundResource(R.drawable.chat_other_bottom);
                } else {
                    fileHolder.messageText.setBackgroundResource(R.drawable.chat_other_middle);
                }

                Name userName = new Name();
                MainImageURL imageUrl = null;
                for (int i = 0; i < thread.getMembers().size(); i++) {
                    if (thread.getMembers().get(i).getUserId().equals(message.getFromId())) {
                        userName = thread.getMembers().get(i).getName();
                        imageUrl = thread.getMembers().get(i).getMainImageUrl();
                        break;
                    }
                }

                if (imageUrl != null && imageUrl.getUrl() != null && !imageUrl.getUrl().isEmpty()) {
                    fileHolder.initialsText.setVisibility(View.GONE);
                    ImageLoader.getInstance().loadUrlWithInsert(fileHolder.userImage.getContext(), imageUrl.getUrl(), R.drawable.ic_profile_male, R.drawable.ic_profile_male, fileHolder.userImage , ImageOptions.getInstance(context).getSmallUrl());
                } else {
                    String name1 = userName.getFirstName().equals("") ? "" : userName.getFirstName().substring(0, 1);
                    String name2 = userName.getLastName().equals("") ? "" : userName.getLastName().substring(0, 1);
                    String name = name1 + name2;
                    fileHolder.initialsText.setVisibility(View.VISIBLE);
                    fileHolder.initialsText.setText(name);
                    ImageLoader.getInstance().loadResource(fileHolder.userImage.getContext(), R.drawable.bg_blue_profile_pic, fileHolder.userImage);

                }

            } else if (message.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
                fileHolder.containerLayout.setBackgroundResource(R.drawable.chat_other_middle_1);
                fileHolder.messageText.setBackgroundResource(R.drawable.chat_other_middle);
                if (chatFragment.hasMultipleMembers()) {
                    fileHolder.profileFrame.setVisibility(View.INVISIBLE);
                }
            } else {
                fileHolder.containerLayout.setBackgroundResource(R.drawable.chat_other_middle_1);
                fileHolder.messageText.setBackgroundResource(R.drawable.chat_other_bottom);
                if (chatFragment.hasMultipleMembers()) {
                    fileHolder.profileFrame.setVisibility(View.INVISIBLE);
                }
            }

            fileHolder.messageText.setTextColor(Color.parseColor("#ffffff"));

        }

        // Card padding 20 dp horizontal and 13 dp vertical, caption padding 20 dp by 10 dp, both
        // applied after the backgrounds.
        int padding_big = AppUtils.dpToPixels(context, 20);
        int padding_half_big = AppUtils.dpToPixels(context, 13);
        int padding_small = AppUtils.dpToPixels(context, 10);
        fileHolder.containerLayout.setPadding(padding_big, padding_half_big, padding_big, padding_half_big);
        fileHolder.messageText.setPadding(padding_big, padding_small, padding_big, padding_small);

        // Reaction image as in the other binders.
        if (message.getReactionCode() != null && !message.getReactionCode().isEmpty()) {
            fileHolder.reactionGif.setVisibility(View.VISIBLE);
            if (message.isMine()) {

                if (!AppPreferences.getInstance(context).getReadMessages().contains(message.getId())) {
                    fileHolder.reactionGif.setImageResource(R.drawable.ic_thumb_mine_gif);

                    AppPreferences.getInstance(context).addReadMessage(message.getId());
                } else {
                    fileHolder.reactionGif.setImageResource(R.drawable.ic_thumb_mine_static);
                }
            } else {

                if (!AppPreferences.getInstance(context).getReadMessages().contains(message.getId())) {
                    fileHolder.reactionGif.setImageResource(R.drawable.ic_thumb_other_gif);

                    AppPreferences.getInstance(context).addReadMessage(message.getId());
                } else {
                    fileHolder.reactionGif.setImageResource(R.drawable.ic_thumb_other_static);
                }
            }
        } else {
            fileHolder.reactionGif.setVisibility(View.GONE);
        }


        fileHolder.timeText.setText(AppUtils.getMessageTimeLabel(message, thread));

        // The action code comes from isMine() when the long press happens: 2 for own, 6 for
        // others.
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

        fileHolder.containerLayout.setOnLongClickListener(longClickListener);
        fileHolder.containerLayout.getRootView().setOnLongClickListener(longClickListener);

        // The caption appears only for non-empty text.
        if (message.getMessage() != null && !message.getMessage().equals("")) {
            fileHolder.messageText.setVisibility(View.VISIBLE);
            fileHolder.messageText.setText(message.getMessage());
        } else {
            fileHolder.messageText.setVisibility(View.GONE);
        }

        // Name, info, icon and the tap handler are set only when the media and its note are
        // non-null.
        if (message.getMedia() != null && message.getMedia().getNote() != null) {

            String userId = AppPreferences.getInstance(context).getUserProfile().getUserId();
            fileHolder.fileNameText.setText(message.getMedia().getNote().getName());
            fileHolder.infoText.setText(message.getMedia().getNote().getNature());
            fileHolder.fileImage.setImageResource(R.drawable.ic_cloud_note);

            fileHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The note id is read at tap time from the message captured during binding.
                    String noteId = message.getMedia().getNote().getId();
                    chatFragment.createNoteFromShared(noteId);
                }
            });
        }

        addReadReceipts(position, fileHolder.receiptContainer);
    }


    /**
     * Binds view types 4 and 5, cloud files: the file name, a formatted size, an icon chosen by
     * extension, an optional caption, a reaction, long-click actions with code 2 for own and 6 for
     * others, and a tap that opens the file. Side comes from isMine(), and a failed send shows the
     * sending-failed label in place of the time.
     */
    private void bindFileMessage(int position, RecyclerView.ViewHolder holder) {
        FileMessageHolder fileHolder = (FileMessageHolder) holder;
        ChatMessage message = messages.get(position);
        SimpleRelativeAnimator animator = (SimpleRelativeAnimator) fileHolder.itemView;

        if (position == getItemCount() - 1) {

            if (pendingEntryAnimation) {
                animator.setVisibility(View.GONE);

                // Own files slide in from the left, others' from the right.
                animator.setInAnimation(message.isMine() ? AnimationUtils.loadAnimation(context, R.anim.slide_left_in)
                        : AnimationUtils.loadAnimation(context, R.anim.slide_right_in));
                animator.setVisibility(View.VISIBLE);


                pendingEntryAnimation = false;
            }

            fileHolder.spaceView.setVisibility(View.VISIBLE);
        } else {

            fileHolder.spaceView.setVisibility(View.GONE);
        }

        if(message.isShouldHideTimeStamp())
            fileHolder.timeReceiptLayout.setVisibility(View.GONE);
        else
            fileHolder.timeReceiptLayout.setVisibility(View.VISIBLE);

        if (message.isMine()) {

            animator.setGravity(Gravity.RIGHT);
            addLayoutRule(fileHolder.containerLayout, RelativeLayout.ALIGN_PARENT_RIGHT);
            addLayoutRule(fileHolder.messageText, RelativeLayout.ALIGN_PARENT_RIGHT);
            addLayoutRule(fileHolder.timeReceiptLayout, RelativeLayout.ALIGN_PARENT_RIGHT);

            // Own TOP: the card takes the top drawable and its caption closes when last or when
            // the next message is TOP, else continues as middle; MIDDLE and BOTTOM cards take the
            // middle drawable with a middle or bottom caption.
            if (message.getMessagePosition() == ChatMessage.MessagePosition.TOP) {
                fileHolder.containerLayout.setBackgroundResource(R.drawable.chat_mine_top);

                if (position == getItemCount() - 1 || (messages.get(position + 1).getMessagePosition().equals(ChatMessage.MessagePosition.TOP))) {
                    fileHolder.messageText.setBackgroundResource(R.drawable.chat_mine_bottom);
                } else {
                    fileHolder.messageText.setBackgroundResource(R.drawable.chat_mine_middle);
                }
            } else if (message.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
                fileHolder.containerLayout.setBackgroundResource(R.drawable.chat_mine_middle);
                fileHolder.messageText.setBackgroundResource(R.drawable.chat_mine_middle);
            } else {
                fileHolder.containerLayout.setBackgroundResource(R.drawable.chat_mine_middle);
                fileHolder.messageText.setBackgroundResource(R.drawable.chat_mine_bottom);
            }

            fileHolder.messageText.setTextColor(Color.parseColor("#445259"));

        } else {

            animator.setGravity(Gravity.LEFT);
            addLayoutRule(fileHolder.containerLayout, RelativeLayout.ALIGN_PARENT_LEFT);
            addLayoutRule(fileHolder.messageText, RelativeLayout.ALIGN_PARENT_LEFT);
            addLayoutRule(fileHolder.timeReceiptLayout, RelativeLayout.ALIGN_PARENT_LEFT);

            if (chatFragment.hasMultipleMembers()) {
                fileHolder.profileFrame.setVisibility(View.VISIBLE);
            }else {
                fileHolder.profileFrame.setVisibility(View.GONE);
            }

            // Others' cards use the _1 drawable variants and load the sender's avatar or initials
            // on TOP rows.
            if (message.getMessagePosition() == ChatMessage.MessagePosition.TOP) {
                fileHolder.containerLayout.setBackgroundResource(R.drawable.chat_other_top_1);

                if (position == getItemCount() - 1 || (messages.get(position + 1).getMessagePosition().equals(ChatMessage.MessagePosition.TOP))) {
                    fileHolder.messageText.setBackgroundResource(R.drawable.chat_other_bottom);
                } else {
                    fileHolder.messageText.setBackgroundResource(R.drawable.chat_other_middle);
                }

                Name memberName = new Name();
                MainImageURL image = null;

                for (int i = 0; i < thread.getMembers().size(); i++){
                    if(thread.getMembers().get(i).getUserId().equals(message.getFromId())) {
                        memberName = thread.getMembers().get(i).getName();
                        image = thread.getMembers().get(i).getMainImageUrl();
                        break;
                    }
                }

                if (image != null && image.getUrl() != null && !image.getUrl().isEmpty()) {
                    fileHolder.initialsText.setVisibility(View.GONE);

                    // File rows pass bg_ic_profile for both drawable arguments, where text rows
                    // pass ic_profile_male.
                    ImageLoader.getInstance().loadUrlWithInsert(
                            fileHolder.userImage.getContext(),
                            image.getUrl(),
                            R.drawable.bg_ic_profile,
                            R.drawable.bg_ic_profile,
                            fileHolder.userImage,
                            ImageOptions.getInstance(context).getSmallUrl());
                } else {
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
        // Card padding 20 dp by 13 dp and caption padding 20 dp by 10 dp, applied after the
        // backgrounds.
        fileHolder.containerLayout.setPadding(
            AppUtils.dpToPixels(context, 20),
            AppUtils.dpToPixels(context, 13),
            AppUtils.dpToPixels(context, 20),
            AppUtils.dpToPixels(context, 13));

        fileHolder.messageText.setPadding(
                AppUtils.dpToPixels(context, 20),
                AppUtils.dpToPixels(context, 10),
                AppUtils.dpToPixels(context, 20),
                AppUtils.dpToPixels(context, 10));



        if (message.getReactionCode() != null && !message.getReactionCode().isEmpty()) {
            fileHolder.reactionGif.setVisibility(View.VISIBLE);

            // The animated reaction plays once per message; afterwards the static image is shown
            if (message.isMine()) {
                if (!AppPreferences.getInstance(context).getReadMessages().contains(message.getId())) {
                    fileHolder.reactionGif.setImageResource(R.drawable.ic_thumb_mine_gif);
                    AppPreferences.getInstance(context).addReadMessage(message.getId());
                } else {
                    fileHolder.reactionGif.setImageResource(R.drawable.ic_thumb_mine_static);
                }
            } else {
                if (!AppPreferences.getInstance(context).getReadMessages().contains(message.getId())) {
                    fileHolder.reactionGif.setImageResource(R.drawable.ic_thumb_other_gif);
                    AppPreferences.getInstance(context).addReadMessage(message.getId());
                } else {
                    fileHolder.reactionGif.setImageResource(R.drawable.ic_thumb_other_static);
                }
            }
        } else {
            fileHolder.reactionGif.setVisibility(View.GONE);
        }

        // The failed flag comes from markSendResult; the label replaces only the time text, and
        // the time row's visibility still follows the grouping flag.
        if(message.isFailed()) {
            fileHolder.timeText.setText(context.getString(R.string.label_sending_failed));
        } else{
            fileHolder.timeText.setText(AppUtils.getMessageTimeLabel(message, thread));
        }

        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                MessageActionDialog dialog;
                if (message.isMine()) {
                    dialog = new MessageActionDialog();
                    dialog.setStyle(MessageActionDialog.STYLE_NORMAL, R.style.CustomDialog);
                    dialog.configure(ChatMessageAdapter.this.actionListener, position, 2);
                } else {
                    dialog = new MessageActionDialog();
                    dialog.setStyle(MessageActionDialog.STYLE_NORMAL, R.style.CustomDialog);
                    dialog.configure(ChatMessageAdapter.this.actionListener, position, 6);
                }

                dialog.show(ChatMessageAdapter.this.chatFragment.getFragmentManager(), "");

                return true;
            }
        };

        fileHolder.containerLayout.setOnLongClickListener(longClickListener);
        fileHolder.containerLayout.getRootView().setOnLongClickListener(longClickListener);

        // The caption appears only for non-empty text.
        if(message.getMessage() != null && !message.getMessage().equals("")) {
            fileHolder.messageText.setVisibility(View.VISIBLE);
            fileHolder.messageText.setText(message.getMessage());
        } else {
            fileHolder.messageText.setVisibility(View.GONE);
        }

        // File details and the tap handler are set only for messages with cloud media.
        if(message.getMedia() != null && message.getMedia().getCloud() != null) {
            AppPreferences.getInstance(context).getUserProfile().getUserId();

            fileHolder.fileNameText.setText(message.getMedia().getCloud().getName());
            // AppUtils.formatFileSize turns the raw size into the info line.
            String fileSize = AppUtils.formatFileSize(message.getMedia().getCloud().getSize());
            fileHolder.infoText.setText(fileSize);

            // FilenameUtils.getExtension returns the text after the last dot: "pdf" for
            // "report.pdf", "" when there is none. A listed extension indexes the parallel
            // fileIconResIds array; an unlisted one loads a remote PNG named after the extension,
            // for example ending in "xyz.png" for "a.xyz", with bg_ic_cloud_file_md as the
            // fallback.
            String extension = FilenameUtils.getExtension(message.getMedia().getCloud().getName());
            int index = FileTypes.fileExtensionList.indexOf(extension);
            if (index == -1) {
                ImageHelper.getInstance().loadImageWithFallback(context, fileHolder.fileImage,
                        "https://res.cloudinary.com/example-app/image/upload/v1468397829/assets/cloud/"
                                + FilenameUtils.getExtension(message.getMedia().getCloud().getName()) + ".png",
                        R.drawable.bg_ic_cloud_file_md, ImageOptions.getInstance(context).getSmallUrl());
            } else {
                fileHolder.fileImage.setImageResource(FileTypes.fileIconResIds[index]);
            }

            fileHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A MIME type containing "audio" or "video" opens CloudPhotoViewActivity with
                    // a CloudFile serialized to JSON by Gson under "detail"; any other file opens
                    // CloudFileViewActivity with "fileName" and the source path as "key_link".
                    // getMimeType() must be non-null when the card is tapped.
                    if (message.getMedia().getCloud().getMimeType().contains("audio") || message.getMedia().getCloud().getMimeType().contains("video")) {

                        CloudFile file = new CloudFile(message.getMedia().getCloud());

                        Intent intent = new Intent(ChatMessageAdapter.this.context, CloudPhotoViewActivity.class);
                        intent.putExtra("detail", new Gson().toJson(file));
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
        addReadReceipts(position, fileHolder.receiptContainer);
    }

    /**
     * Binds view types 2 and 3, image-only messages. The source path picks a GIF view or a static
     * view, backgrounds follow side and position, and a tap opens a paging image viewer over this
     * image and others. Long presses on the container use action code 1 for own and 5 for others.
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

        // Side comes from isMine(); others' rows show the avatar frame in group threads and load
        // the sender's avatar or initials on TOP rows.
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

            if (message.getMessagePosition() == ChatMessage.MessagePosition.TOP) {

                Name memberName = new Name();
                MainImageURL image = null;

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
                            ImageOptions.getInstance(context).getSmallUrl());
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


        // Reaction image as in the other binders.
        if (message.getReactionCode() != null && !message.getReactionCode().isEmpty()) {
            gifHolder.reactionGif.setVisibility(View.VISIBLE);

            if (message.isMine()) {
                if (!AppPreferences.getInstance(context).getReadMessages().contains(message.getId())) {
                    gifHolder.reactionGif.setImageResource(R.drawable.ic_thumb_mine_gif);
                    AppPreferences.getInstance(context).addReadMessage(message.getId());
                } else {
                    gifHolder.reactionGif.setImageResource(R.drawable.ic_thumb_mine_static);
                }
            } else {
                if (!AppPreferences.getInstance(context).getReadMessages().contains(message.getId())) {
                    gifHolder.reactionGif.setImageResource(R.drawable.ic_thumb_other_gif);
                    AppPreferences.getInstance(context).addReadMessage(message.getId());
                } else {
                    gifHolder.reactionGif.setImageResource(R.drawable.ic_thumb_other_static);
                }
            }
        } else {
            gifHolder.reactionGif.setVisibility(View.GONE);
        }

        // A failed send shows the sending-failed label instead of the time.
        if(message.isFailed()) {
            gifHolder.timeText.setText(context.getString(R.string.label_sending_failed));
        } else{
            gifHolder.timeText.setText(AppUtils.getMessageTimeLabel(message, thread));
        }

        // The static image gets a bubble background on every bind, even when the GIF view ends up
        // shown.
        setBubbleBackground(message, gifHolder.messageImage);

        View.OnLongClickListener longClickListener;

        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                MessageActionDialog dialog;
                if (message.isMine()) {
                    dialog = new MessageActionDialog();
                    dialog.setStyle(MessageActionDialog.STYLE_NORMAL, R.style.CustomDialog);
                    dialog.configure(ChatMessageAdapter.this.actionListener, position, 1);
                } else {
                    dialog = new MessageActionDialog();
                    dialog.setStyle(MessageActionDialog.STYLE_NORMAL, R.style.CustomDialog);
                    dialog.configure(ChatMessageAdapter.this.actionListener, position, 5);
                }

                dialog.show(ChatMessageAdapter.this.chatFragment.getFragmentManager(), "");

                return true;
            }
        };

        // The long click is attached to the container only.
        gifHolder.containerLayout.setOnLongClickListener(longClickListener);

        // A path ending in "gif" is shown in the GIF view and any other path in the still-image
        // view, and the unused one is hidden. Nothing is loaded when the media, its cloud object
        // or its source path is null.
        if (message.getMedia() != null && message.getMedia().getCloud() != null && message.getMedia().getCloud().getSourcePath() != null) {
            // endsWith is case-sensitive, so a path ending in ".GIF" goes to the static view; the
            // GIF container gets its own bubble background.
            if (message.getMedia().getCloud().getSourcePath().endsWith("gif")) {
                gifHolder.gifLayout.setVisibility(View.VISIBLE);
                gifHolder.messageImage.setVisibility(View.GONE);
                ImageLoader.getInstance().loadUrlWithSize(context, message.getMedia().getCloud().getSourcePath(), R.drawable.bg_ic_cloud_file_md, R.drawable.bg_ic_cloud_file_md, gifHolder.gifImage);
                setBubbleBackground(message, gifHolder.gifLayout);
            } else {
                gifHolder.gifLayout.setVisibility(View.GONE);
                gifHolder.messageImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadUrlWithSize(context, message.getMedia().getCloud().getSourcePath(), R.drawable.bg_ic_cloud_file_md, R.drawable.bg_ic_cloud_file_md, gifHolder.messageImage);
            }
        }

        // The tap hides the soft keyboard and the keyboard panel, then builds the photo list 100
        // ms later through a Handler on the thread that handled the click.
        gifHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(context);
                chatFragment.closeKeyboardPanel();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<String> photos = new ArrayList<>();

                        // The media URL is preferred, and a null or empty one falls back to the
                        // cloud source path. The tapped image goes in first, so it is page 0.
                        String url = message.getMedia().getUrl();
                        if (url == null || url.isEmpty())
                            url = message.getMedia().getCloud().getSourcePath();

                        Log.d("image", "url: '" + url + "'");

                        photos.add(url);

                        for (ChatMessage msg : messages) {
                            // Other messages count as images by view type 2, 3, 6 or 7 and are
                            // excluded by equals against this one. They are added in list order
                            // with the same URL fallback, so each needs media and, for the
                            // fallback, cloud data.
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
                            // Attachments belonging to this message's id and empty URLs are
                            // skipped. Example: with no other image messages loaded and
                            // attachments for this message and one other, the list becomes this
                            // image followed by that other attachment.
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
                        // The selected page is always 0, the tapped image; this local position is
                        // separate from the row position.
                        int position = 0;

                        b.putInt("selected_photo_position", position);
                        b.putStringArrayList("photos_list", photos);

                        photoDialog.setArguments(b);
                        photoDialog.show(chatFragment.getFragmentManager(), "");
                    }
                }, 100);

            }
        });
        addReadReceipts(position, gifHolder.receiptContainer);
    }


    /**
     * Binds view types 6 and 7, images with a caption. The picture is either a static image with
     * compact corners or a GIF container with simple bubble corners; below it a caption bubble
     * follows the grouping rules. It also sets the reaction, the failure label, long-click codes 1
     * for own and 5 for others, and the same paging viewer as bindImageMessage. Side comes from
     * isMine().
     */
    private void bindMediaMessage(int position, RecyclerView.ViewHolder mediaMessageHolder) {

        final ImageMessageHolder imageMessageHolder = (ImageMessageHolder) mediaMessageHolder;
        final ChatMessage message = messages.get(position);

        SimpleRelativeAnimator animator = (SimpleRelativeAnimator) imageMessageHolder.itemView;

        // Showing read receipts
        if (position == (getItemCount() - 1)) {

            // Own rows slide in from the left, others' from the right.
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
            imageMessageHolder.spaceView.setVisibility(View.VISIBLE);
        } else {
            imageMessageHolder.spaceView.setVisibility(View.GONE);
        }


        // Time label
        if (message.isShouldHideTimeStamp()) {
            imageMessageHolder.timeReceiptLayout.setVisibility(View.GONE);
        } else {
            imageMessageHolder.timeReceiptLayout.setVisibility(View.VISIBLE);
        }

        // Static image corners follow side and position; for a null position the non-TOP radii
        // apply.
        setAvatarCornersCompact(message, imageMessageHolder.messageImage);

        if (message.isMine()) {

            animator.setGravity(Gravity.RIGHT);
            addLayoutRule(imageMessageHolder.imageContainer, RelativeLayout.ALIGN_PARENT_RIGHT);
            addLayoutRule(imageMessageHolder.messageText, RelativeLayout.ALIGN_PARENT_RIGHT);
            addLayoutRule(imageMessageHolder.messageImageLayout, RelativeLayout.ALIGN_PARENT_RIGHT);
            addLayoutRule(imageMessageHolder.timeReceiptLayout, RelativeLayout.ALIGN_PARENT_RIGHT);
            // Own rows give the time label a 10 dp right margin.
            setViewMargins(imageMessageHolder.timeText, 0, 0, AppUtils.dpToPixels(context, 10), 0);

            imageMessageHolder.messageText.setTextColor(Color.parseColor("#445259"));

            // getMessagePosition() must be non-null here, since switching on a null enum throws. A
            // TOP caption closes when last or when the next message is TOP, else continues as
            // middle; MIDDLE and BOTTOM map directly.
            switch (message.getMessagePosition()) {

                case TOP:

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

            animator.setGravity(Gravity.LEFT);
            addLayoutRule(imageMessageHolder.imageContainer, RelativeLayout.ALIGN_PARENT_LEFT);
            addLayoutRule(imageMessageHolder.messageText, RelativeLayout.ALIGN_PARENT_LEFT);
            addLayoutRule(imageMessageHolder.messageImageLayout, RelativeLayout.ALIGN_PARENT_LEFT);
            addLayoutRule(imageMessageHolder.timeReceiptLayout, RelativeLayout.ALIGN_PARENT_LEFT);

            imageMessageHolder.messageText.setTextColor(Color.WHITE);

            if (chatFragment.hasMultipleMembers()) {
                imageMessageHolder.profileFrame.setVisibility(View.VISIBLE);
            } else {
                imageMessageHolder.profileFrame.setVisibility(View.GONE);
            }
            // Others' captions follow the same rules with the chat_other drawables, and TOP rows
            // load the sender's avatar or initials.
            switch (message.getMessagePosition()) {

                case TOP:

                    if (position == (getItemCount() - 1) || messages.get(position + 1).getMessagePosition().equals(ChatMessage.MessagePosition.TOP)) {
                        imageMessageHolder.messageText.setBackgroundResource(R.drawable.chat_other_bottom);
                    } else {
                        imageMessageHolder.messageText.setBackgroundResource(R.drawable.chat_other_middle);
                    }

                    Name name = new Name();
                    MainImageURL imageUrl = null;
                    for (int i = 0; i < thread.getMembers().size(); i++) {
                        if (thread.getMembers().get(i).getUserId().equals(message.getFromId())) {
                            name = thread.getMembers().get(i).getName();
                            imageUrl = thread.getMembers().get(i).getMainImageUrl();
                            break;
                        }
                    }
                    if (imageUrl == null || imageUrl.getUrl() == null || imageUrl.getUrl().isEmpty()) {

                        String initials = (name.getFirstName().equals("") ? "" : name.getFirstName().substring(0, 1)) + (name.getLastName().equals("") ? "" : name.getLastName().substring(0, 1));

                        imageMessageHolder.initialsText.setVisibility(View.VISIBLE);
                        imageMessageHolder.initialsText.setText(initials);
                        ImageLoader.getInstance().loadResource(imageMessageHolder.userImage.getContext(),
                                R.drawable.bg_blue_profile_pic, imageMessageHolder.userImage);
                    } else {
                        imageMessageHolder.initialsText.setVisibility(View.GONE);
                        ImageLoader.getInstance().loadUrlWithInsert(imageMessageHolder.userImage.getContext(),
                                imageUrl.getUrl(),
                                R.drawable.ic_profile_male, R.drawable.ic_profile_male, imageMessageHolder.userImage, ImageOptions.getInstance(context).getSmallUrl());
                    }

                    break;

                case MIDDLE:

                    imageMessageHolder.messageText.setBackgroundResource(R.drawable.chat_other_middle);

                    if (chatFragment.hasMultipleMembers()) {
                        imageMessageHolder.profileFrame.setVisibility(View.INVISIBLE);
                    }

                    break;

                case BOTTOM:

                    imageMessageHolder.messageText.setBackgroundResource(R.drawable.chat_other_bottom);

                    if (chatFragment.hasMultipleMembers()) {
                        imageMessageHolder.profileFrame.setVisibility(View.INVISIBLE);
                    }

                    break;
            }
        }

        // Caption padding 20 dp left, 40 dp right and 10 dp vertical, applied after the
        // backgrounds.
        imageMessageHolder.messageText.setPadding(AppUtils.dpToPixels(context, 20),
                AppUtils.dpToPixels(context, 10),
                AppUtils.dpToPixels(context, 40),
                AppUtils.dpToPixels(context, 10));

        // Reaction image as in the other binders.
        if (message.getReactionCode() != null && !message.getReactionCode().isEmpty()) {

            imageMessageHolder.reactionGif.setVisibility(View.VISIBLE);

            if (message.isMine()) {
                if (!AppPreferences.getInstance(context).getReadMessages().contains(message.getId())) {
                    imageMessageHolder.reactionGif.setImageResource(R.drawable.ic_thumb_mine_gif);
                    AppPreferences.getInstance(context).addReadMessage(message.getId());
                } else {
                    imageMessageHolder.reactionGif.setImageResource(R.drawable.ic_thumb_mine_static);
                }
            } else {
                if (!AppPreferences.getInstance(context).getReadMessages().contains(message.getId())) {
                    imageMessageHolder.reactionGif.setImageResource(R.drawable.ic_thumb_other_gif);
                    AppPreferences.getInstance(context).addReadMessage(message.getId());
                } else {
                    imageMessageHolder.reactionGif.setImageResource(R.drawable.ic_thumb_other_static);
                }
            }
        } else {
            imageMessageHolder.reactionGif.setVisibility(View.GONE);
        }

        // A failed send shows the sending-failed label instead of the time.
        if (message.isFailed()) {
            imageMessageHolder.timeText.setText(context.getString(R.string.label_sending_failed));
        } else {
            imageMessageHolder.timeText.setText(AppUtils.getMessageTimeLabel(message, thread));
        }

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

        // Long clicks are attached to the image container and to its root view.
        imageMessageHolder.imageContainer.setOnLongClickListener(longClickListener);
        imageMessageHolder.imageContainer.getRootView().setOnLongClickListener(longClickListener);

        if (message.getMedia() != null) {
            if (message.getMedia().getCloud() != null && message.getMedia().getCloud().getSourcePath() != null) {
                // A source path ending in "gif" is shown in the separate gif container with its
                // own corner shaping, and the static image view is hidden; any other path uses the
                // static image view. Nothing is loaded when the media, its cloud object or its
                // source path is null.
                if (message.getMedia().getCloud().getSourcePath().endsWith("gif")) {
                    // The GIF container gets its corners from setBubbleCornersSimple rather than a
                    // background drawable.
                    imageMessageHolder.gifLayout.setVisibility(View.VISIBLE);
                    imageMessageHolder.messageImage.setVisibility(View.GONE);
                    ImageLoader.getInstance().loadUrlWithSize(context,
                            message.getMedia().getCloud().getSourcePath(),
                            R.drawable.ic_photo_square, R.drawable.ic_photo_square,
                            imageMessageHolder.gifImage);
                    setBubbleCornersSimple(message, imageMessageHolder.gifLayout);
                } else {
                    imageMessageHolder.gifLayout.setVisibility(View.GONE);
                    imageMessageHolder.messageImage.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadUrlWithSize(context,
                            message.getMedia().getCloud().getSourcePath(),
                            R.drawable.ic_photo_square, R.drawable.ic_photo_square,
                            imageMessageHolder.messageImage);
                }
            }
        }

        // The caption is set on every bind, so a message without one leaves no earlier
        // message's text on a recycled holder.
        imageMessageHolder.messageText.setText(message.getMessage());

        // After the same 100 ms delay the list is built as in bindImageMessage: tapped image
        // first, then other image-type messages in list order, then attachments only when no other
        // image was found.
        imageMessageHolder.imageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(context);
                chatFragment.closeKeyboardPanel();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        ArrayList<String> images = new ArrayList<>();
                        String url = message.getMedia().getUrl();
                        if (url == null || url.isEmpty()) {
                            url = message.getMedia().getCloud().getSourcePath();
                        }
                        Log.d("image", "url: '" + url + "'");
                        images.add(url);

                        // Collect the media of the other messages whose view types carry an image
                        for (ChatMessage msg : messages) {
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
                        // Attachments are consulted only when no other image message was found;
                        // those of this message's id and empty URLs are skipped.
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
                        // The pager opens on page 0, the tapped image.
                        args.putInt("selected_photo_position", 0);
                        args.putStringArrayList("photos_list", images);
                        imageDialog.setArguments(args);
                        imageDialog.show(chatFragment.getFragmentManager(), "");
                    }
                }, 100);
            }
        });

        // Showing receipts
        addReadReceipts(position, imageMessageHolder.receiptContainer);

    }

    /**
     * A function that binds reaction text message views
     *
     * @param position Position of current object of list
     * @param holder   Holder to bind
     */

    private void bindTheirTextMessage(final int position, RecyclerView.ViewHolder holder) {

        // View type 1 is only produced for others' text, so this binder uses the chat_other
        // drawables and the avatar logic without checking isMine().
        final ReactionTextHolder textMessageHolder = (ReactionTextHolder) holder;

        SimpleRelativeAnimator animator = (SimpleRelativeAnimator) textMessageHolder.itemView;

        // Slides in from the right on the last row when an entry animation is pending.
        if (position == (getItemCount() - 1)) {
            if (pendingEntryAnimation) {
                animator.setVisibility(View.GONE);
                animator.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_right_in));
                animator.setVisibility(View.VISIBLE);
                pendingEntryAnimation = false;
            }
            textMessageHolder.spaceView.setVisibility(View.VISIBLE);
        } else {
            textMessageHolder.spaceView.setVisibility(View.GONE);
        }

        final ChatMessage message = messages.get(position);

        // Time label
        if (message.isShouldHideTimeStamp()) {
            textMessageHolder.timeReceiptLayout.setVisibility(View.GONE);
        } else {
            textMessageHolder.timeReceiptLayout.setVisibility(View.VISIBLE);
        }

        // The avatar frame shows only in group threads.
        if (chatFragment.hasMultipleMembers()) {
            textMessageHolder.profileFrame.setVisibility(View.VISIBLE);
        } else {
            textMessageHolder.profileFrame.setVisibility(View.GONE);
        }

        // TOP bubbles load the sender's avatar or initials; MIDDLE and BOTTOM bubbles hide the
        // frame as INVISIBLE in group threads.
        if (message.getMessagePosition() == ChatMessage.MessagePosition.TOP) {

            textMessageHolder.containerLayout.setBackgroundResource(R.drawable.chat_other_top);

            Name name = new Name();
            MainImageURL imageUrl = null;
            for (int i = 0; i < thread.getMembers().size(); i++) {
                if (thread.getMembers().get(i).getUserId().equals(message.getFromId())) {
                    name = thread.getMembers().get(i).getName();
                    imageUrl = thread.getMembers().get(i).getMainImageUrl();
                    break;
                }
            }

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
                        R.drawable.ic_profile_male, R.drawable.ic_profile_male, textMessageHolder.userImage, ImageOptions.getInstance(context).getSmallUrl());
            }

        } else if (message.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
            textMessageHolder.containerLayout.setBackgroundResource(R.drawable.chat_other_middle);
            if (chatFragment.hasMultipleMembers()) {
                textMessageHolder.profileFrame.setVisibility(View.INVISIBLE);
            }
        } else {
            textMessageHolder.containerLayout.setBackgroundResource(R.drawable.chat_other_bottom);
            if (chatFragment.hasMultipleMembers()) {
                textMessageHolder.profileFrame.setVisibility(View.INVISIBLE);
            }
        }
        // Padding 20 dp horizontal and 10 dp vertical, applied after the background.
        textMessageHolder.containerLayout.setPadding(AppUtils.dpToPixels(context, 20),
                AppUtils.dpToPixels(context, 10),
                AppUtils.dpToPixels(context, 20),
                AppUtils.dpToPixels(context, 10));

        // Reaction image as in the other binders.
        if (message.getReactionCode() != null && !message.getReactionCode().isEmpty()) {

            textMessageHolder.reactionGif.setVisibility(View.VISIBLE);

            if (message.isMine()) {
                if (!AppPreferences.getInstance(context).getReadMessages().contains(message.getId())) {
                    textMessageHolder.reactionGif.setImageResource(R.drawable.ic_thumb_mine_gif);
                    AppPreferences.getInstance(context).addReadMessage(message.getId());
                } else {
                    textMessageHolder.reactionGif.setImageResource(R.drawable.ic_thumb_mine_static);
                }
            } else {
                if (!AppPreferences.getInstance(context).getReadMessages().contains(message.getId())) {
                    textMessageHolder.reactionGif.setImageResource(R.drawable.ic_thumb_other_gif);
                    AppPreferences.getInstance(context).addReadMessage(message.getId());
                } else {
                    textMessageHolder.reactionGif.setImageResource(R.drawable.ic_thumb_other_static);
                }
            }
        } else {
            textMessageHolder.reactionGif.setVisibility(View.GONE);
        }

        textMessageHolder.timeText.setText(AppUtils.getMessageTimeLabel(message, thread));

        // Action code 4 for both the row and the text.
        textMessageHolder.containerLayout.getRootView().setOnLongClickListener(new View.OnLongClickListener() {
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

        // Same tag handling as bindTextMessage: the long press sets 1, and the touch listener
        // below swallows the release that follows.
        textMessageHolder.messageText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                v.setTag(1);
                final MessageActionDialog dialog = new MessageActionDialog();
                dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
                dialog.configure(actionListener, position, 4);
                dialog.show(chatFragment.getFragmentManager(), "");
                return true;
            }
        });
        // ACTION_DOWN resets the tag; other events go to the view's own onTouchEvent and its
        // result is returned.
        textMessageHolder.messageText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && (int) v.getTag() == 1) {
                    v.setTag(0);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setTag(0);
                }
                return v.onTouchEvent(event);
            }
        });

        // The text is trimmed before display.
        if (message.getMessage() != null) {
            textMessageHolder.messageText.setVisibility(View.VISIBLE);
            textMessageHolder.messageText.setText(message.getMessage().trim());
        }

        // Others' messages get no receipts; this clears and hides the container.
        addReadReceipts(position, textMessageHolder.receiptContainer);

    }

    /**
     * A function that binds date divider views
     *
     * @param position Position of current object of list
     * @param holder   Holder to bind
     */
    private void bindDateHeader(int position, RecyclerView.ViewHolder holder) {
        // Shows the date string stored on the message; no grouping, avatar or animation applies to
        // divider rows.
        DateDividerViewHolder dateDividerHolder = (DateDividerViewHolder) holder;

        ChatMessage msg = messages.get(position);

        dateDividerHolder.dateText.setText(msg.getDate());
    }
}
