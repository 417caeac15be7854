package com.drarovan.android.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.fragments.instant.ChatMessageFragment;
import com.drarovan.android.fragments.instant.MessageActionDialog;
import com.drarovan.android.model.ImageUrl;
import com.drarovan.android.model.WebLinkPreviewDataBean;
import com.drarovan.android.model.apiresponse.instant.ChatMessage;
import com.drarovan.android.model.apiresponse.instant.ChatMessageThread;
import com.drarovan.android.model.apiresponse.profile.Name;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.views.SimpleRelativeAnimator;
import com.drarovan.android.views.SimpleViewAnimator;

import java.util.ArrayList;
import java.util.HashMap;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Binds chat rows for one thread. Text and animoji rows line up right for the user's own messages
 * and left for others, with time labels, reactions, avatars and read receipts.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ChatMessage> messages;
    private LayoutInflater inflater;
    private Context context;
    private ChatMessageFragment chatFragment;
    private ChatMessageThread thread;
    private HashMap<Integer, WebLinkPreviewDataBean> linkPreviews;
    /**
     * Set by callers before a new message is bound. The first bind of the last row that sees it
     * plays the slide-in, then clears it so the animation runs only once.
     */
    private boolean pendingEntryAnimation = false;
    /**
     * Value is in raw units, with no dp conversion applied here.
     */
    private int cornerRadius = 15;

    /**
     * The adapter shares the caller's message list, so positions passed to callbacks index that
     * same list. Dialogs use the fragment's activity, so the fragment must be attached when this
     * is built.
     */
    public ChatMessageAdapter(ArrayList<ChatMessage> messages, ChatMessageFragment chatFragment, ChatMessageThread thread) {
        this.messages = messages;
        inflater = (LayoutInflater) chatFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = chatFragment.getActivity();
        this.chatFragment = chatFragment;
        this.thread = thread;
        linkPreviews = new HashMap<>();
        // Seeds one empty preview per message, keyed by position at construction time. Messages
        // added later get no entry from this loop.
        for (int i = 0; i < this.messages.size(); i++) {
            linkPreviews.put(i, new WebLinkPreviewDataBean());
        }
    }

    /**
     * Binds a text row. Holders are recycled, so every visibility set here has an explicit branch
     * for both states, and stale state from an earlier message is overwritten.
     */
    private void bindTextMessage(final int position, RecyclerView.ViewHolder holder, int viewType) {
        LargeEmojiHolder textMessageHolder = (LargeEmojiHolder) holder;
        SimpleRelativeAnimator swivelView = (SimpleRelativeAnimator) textMessageHolder.itemView;
        final ChatMessage chatMessage = messages.get(position);

        if (chatMessage.isShouldHideTimeStamp()) {
            textMessageHolder.timeReceiptLayout.setVisibility(View.GONE);
        } else {
            textMessageHolder.timeReceiptLayout.setVisibility(View.VISIBLE);
        }

        // A null or empty reaction code hides the reaction image.
        if (chatMessage.getReactionCode() != null && !chatMessage.getReactionCode().isEmpty()) {
            textMessageHolder.reactionGif.setVisibility(View.VISIBLE);
            if (chatMessage.isMine()) {
                // The first bind of a reacted message plays the animated thumb and records the id
                // as read. Every later bind, including after scrolling back, shows the static
                // image instead.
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

        // Leading and trailing whitespace is dropped before display. A null message text fails
        // here.
        textMessageHolder.messageText.setText(chatMessage.getMessage().trim());

        RelativeLayout.LayoutParams reactionImageLayoutParams;

        // 11 is the view type of the user's own text messages
        if (viewType == 11) {
            addLayoutRule(textMessageHolder.timeReceiptLayout, RelativeLayout.ALIGN_PARENT_RIGHT);
            textMessageHolder.messageText.setGravity(Gravity.RIGHT);
            // The right margin is converted from 10 dp, so the pixel gap scales with screen
            // density.
            setViewMargins(textMessageHolder.timeText, 0, 0, AppUtils.dpToPixels(context, 10), 0);
            textMessageHolder.timeText.setText(AppUtils.getMessageTimeLabel(chatMessage, thread));

            // The position is captured when the row is bound; the dialog reports it back to
            // actionListener, which reads messages at that index.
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

            // Only the final row gets the bottom spacer and can consume the pending entry
            // animation.
            if (position == getItemCount() - 1) {
                if (pendingEntryAnimation) {
                    // Toggling visibility GONE then VISIBLE after setting the in-animation makes
                    // the animator run it for this bind.
                    swivelView.setVisibility(View.GONE);
                    swivelView.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_left_in));
                    swivelView.setVisibility(View.VISIBLE);
                    pendingEntryAnimation = false;
                }
                textMessageHolder.spaceView.setVisibility(View.VISIBLE);
            } else {
                textMessageHolder.spaceView.setVisibility(View.GONE);
            }

            reactionImageLayoutParams = (RelativeLayout.LayoutParams) textMessageHolder.reactionGif.getLayoutParams();
            reactionImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        } else {
            addLayoutRule(textMessageHolder.timeReceiptLayout, RelativeLayout.ALIGN_PARENT_LEFT);
            textMessageHolder.messageText.setGravity(Gravity.LEFT);
            textMessageHolder.timeText.setText(AppUtils.getMessageTimeLabel(chatMessage, thread));

            // Avatars show only in threads with more than one other member.
            if (chatFragment.hasMultipleMembers()) {
                textMessageHolder.profileFrame.setVisibility(View.VISIBLE);
            } else {
                textMessageHolder.profileFrame.setVisibility(View.GONE);
            }

            if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.TOP) {

                // If the sender is not among the thread members, the default Name and a null image
                // URL are used, which falls through to the initials path.
                Name name = new Name();
                ImageUrl mainImageUrl = null;
                for (int i = 0; i < thread.getMembers().size(); i++) {
                    if (thread.getMembers().get(i).getUserId().equals(chatMessage.getFromId())) {
                        name = thread.getMembers().get(i).getName();
                        mainImageUrl = thread.getMembers().get(i).getMainImageUrl();
                        break;
                    }
                }

                // An avatar URL is used only when it is non-null and non-empty; otherwise initials
                // are drawn over a plain background.
                if ((mainImageUrl != null && mainImageUrl.getUrl() != null) && (!mainImageUrl.getUrl().isEmpty())) {

                    textMessageHolder.initialsText.setVisibility(View.GONE);

                    ImageLoader.getInstance().loadUrlWithInsert(textMessageHolder.userImage.getContext(),
                            mainImageUrl.getUrl(), 2131232911, 2131232911, textMessageHolder.userImage,
                            ImageOptions.getInstance(context).getProfileImageOptions());

                } else {

                    // Takes the first letter of each name part and skips empty parts. For example,
                    // first "Ana" and last "" gives "A", and both empty gives an empty label.
                    String initials = (name.getFirstName().equals("") ? "" : name.getFirstName().substring(0, 1))
                            + (name.getLastName().equals("") ? "" : name.getLastName().substring(0, 1));

                    textMessageHolder.initialsText.setVisibility(View.VISIBLE);
                    textMessageHolder.initialsText.setText(initials);

                    ImageLoader.getInstance().loadResource(textMessageHolder.userImage.getContext(), R.drawable.bg_blue_profile_pic, textMessageHolder.userImage);

                }

            } else if (chatFragment.hasMultipleMembers()) {
                // Rows that are not the top of a sender's group keep the avatar's space as
                // INVISIBLE, so their bubbles stay aligned with the top row.
                textMessageHolder.profileFrame.setVisibility(View.INVISIBLE);
            }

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
            reactionImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        // Reapplies the params after addRule so the new alignment takes effect in layout.
        textMessageHolder.reactionGif.setLayoutParams(reactionImageLayoutParams);
        addReadReceipts(position, textMessageHolder.timeAndReceiptContainer);
    }

    /**
     * Rebuilds the receipt avatars from scratch each bind, because recycled containers may still
     * hold views from another message. It stays hidden unless at least one member has read the
     * message.
     */
    private void addReadReceipts(int position, LinearLayout container) {
        container.removeAllViews();
        container.setVisibility(View.GONE);
        ChatMessage message = messages.get(position);
        // Receipts are shown only on the user's own messages.
        if (!message.isMine()) {
            return;
        }

        for (int i = 0; i < thread.getMembers().size(); i++) {
            // The current user is skipped, so only other members can appear as readers.
            if (!thread.getMembers().get(i).getUserId().equals(AppPreferences.getInstance(context).getUserProfile().getUserId())) {
                if (isReadByMember(position, i)) {
                    container.setVisibility(View.VISIBLE);
                    Name name = thread.getMembers().get(i).getName();
                    ImageUrl mainImageUrl = thread.getMembers().get(i).getMainImageUrl();
                    // Each reader gets its own inflated avatar view, added in member order.
                    View view = inflater.inflate(R.layout.list_item_chat_read_receipt_divider_item, null);
                    TextView textView = (TextView) view.findViewById(R.id.tv_name_initials);
                    ImageView imageView = (ImageView) view.findViewById(R.id.ivUser);

                    if ((mainImageUrl != null && mainImageUrl.getUrl() != null) && (!mainImageUrl.getUrl().isEmpty())) {
                        textView.setVisibility(View.GONE);

                        ImageLoader.getInstance().loadUrlWithInsert(imageView.getContext(),
                                mainImageUrl.getUrl(), 2131232911, 2131232911, imageView,
                                ImageOptions.getInstance(context).getProfileImageOptions());

                    } else {
                        String initials = (name.getFirstName().equals("") ? "" : name.getFirstName().substring(0, 1))
                                + (name.getLastName().equals("") ? "" : name.getLastName().substring(0, 1));

                        textView.setVisibility(View.VISIBLE);
                        textView.setText(initials);

                        ImageLoader.getInstance().loadResource(imageView.getContext(), R.drawable.bg_blue_profile_pic_without_stroke, imageView);

                    }

                    // The container's parent is made visible as well, since it may have been
                    // hidden by the time-stamp rule.
                    container.addView(view);
                    ((ViewGroup) container.getParent()).setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * addRule adds to the existing rules; it does not clear rules set by an earlier bind.
     */
    private void addLayoutRule(View view, int rule) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.addRule(rule);
        view.setLayoutParams(params);
    }

    /**
     * Margins are applied only when the parent's params support them; otherwise the call does
     * nothing.
     */
    private void setViewMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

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
     * Holder for animoji rows. Tapping a row closes the keyboard panel in the fragment.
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
     * Binds an animoji row. Only the user's own animojis get a long-press action menu.
     */
    private void bindAnimojiMessage(final int position, RecyclerView.ViewHolder holder) {
        AnimojiHolder animojiHolder = (AnimojiHolder) holder;
        SimpleViewAnimator swivelView = (SimpleViewAnimator) animojiHolder.itemView;
        final ChatMessage chatMessage = messages.get(position);

        if(chatMessage.isShouldHideTimeStamp()) {
            animojiHolder.timeAndReceiptContainer.setVisibility(View.GONE);
        } else {
            animojiHolder.timeAndReceiptContainer.setVisibility(View.VISIBLE);
        }

        int drawableId = AppUtils.getDrawableId(context, chatMessage.getMessage());
        // -1 means no drawable matched the message text, and the image is left as it was.
        if (drawableId != -1) {
            animojiHolder.animojiView.setImageResource(drawableId);
            GifDrawable gifDrawable = (GifDrawable) animojiHolder.animojiView.getDrawable();
            if (gifDrawable != null) {
                // In the GIF library, a loop count of 0 means the animation loops without end.
                gifDrawable.setLoopCount(0);
            }
        }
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

            if (chatFragment.hasMultipleMembers()) {
                animojiHolder.profilePictureContainer.setVisibility(View.VISIBLE);
            } else {
                animojiHolder.profilePictureContainer.setVisibility(View.GONE);
            }

            if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.TOP) {

                Name name = new Name();
                ImageUrl mainImageUrl = null;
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
                            mainImageUrl.getUrl(), 2131232911, 2131232911, animojiHolder.userImage,
                            ImageOptions.getInstance(context).getProfileImageOptions());

                } else {

                    String initials = (name.getFirstName().equals("") ? "" : name.getFirstName().substring(0, 1))
                            + (name.getLastName().equals("") ? "" : name.getLastName().substring(0, 1));

                    animojiHolder.initialsText.setVisibility(View.VISIBLE);
                    animojiHolder.initialsText.setText(initials);

                    ImageLoader.getInstance().loadResource(animojiHolder.userImage.getContext(), R.drawable.bg_blue_profile_pic, animojiHolder.userImage);

                }

            } else if (chatFragment.hasMultipleMembers()) {
                // Keeps the avatar slot reserved on rows below the first in a group, so those rows
                // stay aligned.
                animojiHolder.profilePictureContainer.setVisibility(View.INVISIBLE);
            }

        }
        // Animoji receipts go into a separate container from the time row, unlike text rows.
        addReadReceipts(position, animojiHolder.readReceiptContainer);

    }

    /**
     * Each callback reads messages at the position captured when the dialog was opened. If the
     * list changes in the meantime, that index may point to a different message.
     */
    private MessageActionDialog.ActionListener actionListener = new MessageActionDialog.ActionListener() {
        @Override
        public void onEdit(int position) {
            ChatMessage chatMessage = messages.get(position);
            chatFragment.startEditing(position, chatMessage);
        }

        @Override
        public void onDelete(int position) {
            deleteMessage(position);
        }

        @Override
        public void onLike(int position) {
            ChatMessage chatMessage = messages.get(position);
            // Liking stores the fixed ":thumbsup:" code as the message's reaction.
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

}
