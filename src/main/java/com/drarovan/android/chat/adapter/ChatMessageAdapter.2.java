/*
 * Binds chat messages from the messages list into RecyclerView rows: a name header holder, an
 * animoji holder, link preview cards and location cards. Each card binder picks a side for the
 * sender (right for the user's own messages, left for others) and shows an avatar or initials on
 * the first message of another member's run. It also wires long-press to a MessageActionDialog
 * that reports back through actionListener with the bound position. The first bind of the last row
 * consumes the shared pendingEntryAnimation flag to slide that row in. Reaction icons animate once
 * per message id, tracked in AppPreferences, and both card binders end by passing the row's
 * receipt container to addReadReceipts.
 */
package com.drarovan.android.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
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
import com.drarovan.android.activities.settings.WebViewActivity;
import com.drarovan.android.fragments.instant.ChatMessageFragment;
import com.drarovan.android.fragments.instant.MessageActionDialog;
import com.drarovan.android.image.ImageOptions;
import com.drarovan.android.model.ImageUrl;
import com.drarovan.android.model.apiresponse.instant.ChatMessage;
import com.drarovan.android.model.apiresponse.instant.ChatMessageThread;
import com.drarovan.android.model.apiresponse.instant.LocationData;
import com.drarovan.android.model.apiresponse.profile.Name;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.ToastHelper;
import com.drarovan.android.views.SimpleRelativeAnimator;

import java.util.ArrayList;
import pl.droidsonroids.gif.GifImageView;

public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Handed to every MessageActionDialog together with the row position, so a chosen action can
     * be applied to the right message.
     */
    private MessageActionDialog.ActionListener actionListener;
    /**
     * One-shot flag: whichever binder handles the last row while it is true plays the slide-in
     * animation and clears it, so rebinding that row does not replay the animation.
     */
    private boolean pendingEntryAnimation;

    private ChatMessageThread thread;
    private Context context;
    /**
     * Indexed by adapter position; the binders also read position + 1 to see how the next message
     * is grouped.
     */
    private ArrayList<ChatMessage> messages;
    /**
     * Used for closing the keyboard panel, checking for a group thread, supplying the fragment
     * manager for dialogs and starting activities.
     */
    private ChatMessageFragment chatFragment;
    private LayoutInflater inflater;

    /**
     * Caches the name text and divider views of a header row so binding does not repeat the
     * findViewById lookups.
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

    public class AnimojiHolder extends RecyclerView.ViewHolder {
        private FrameLayout profileFrame;
        private ImageView userImage;
        private TextView initialsText;
        private TextView timeText;
        private GifImageView animojiView;
        private View spaceView;
        private LinearLayout readReceiptContainer;
        private LinearLayout timeAndReceiptContainer;

        /**
         * Looks up the avatar frame, initials, time, animoji, spacer and receipt views once per
         * holder; the holder is an inner class so its click handler can reach chatFragment.
         */
        private AnimojiHolder(View view) {
            super(view);
            profileFrame = (FrameLayout) view.findViewById(R.id.fl_profile_picture);
            userImage = (ImageView) view.findViewById(R.id.ivUser);
            initialsText = (TextView) view.findViewById(R.id.tv_name_initials);
            timeText = (TextView) view.findViewById(R.id.msg_time);
            animojiView = (GifImageView) view.findViewById(R.id.iv_animoji);
            spaceView = view.findViewById(R.id.space);
            readReceiptContainer = (LinearLayout) view.findViewById(R.id.ll_read_receipt_container);
            timeAndReceiptContainer = (LinearLayout) view.findViewById(R.id.ll_time_and_receipt);

            // Tapping anywhere on an animoji row only closes the keyboard panel.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chatFragment.closeKeyboardPanel();
                }
            });
        }
    }

    /**
     * Binds a link preview card: the existing comment below covers the side, then bubble and
     * avatar, reaction icon, title, host, preview image, optional text, click and long-press
     * handlers, and finally read receipts.
     */
    private void bindLinkMessage(final int position, RecyclerView.ViewHolder holder, int type) {
        EventCardHolder bindHolder = (EventCardHolder) holder;
        SimpleRelativeAnimator animator = (SimpleRelativeAnimator) bindHolder.itemView;
        final ChatMessage message = messages.get(position);

        // Messages flagged to hide their timestamp lose the whole time-and-receipt row, not just
        // the time text.
        if (message.isShouldHideTimeStamp()) {
            bindHolder.timeReceiptLayout.setVisibility(View.GONE);
        } else {
            bindHolder.timeReceiptLayout.setVisibility(View.VISIBLE);
        }

        setAvatarCornersSimple(message, bindHolder.cardImage);
        setBubbleBackground(message, bindHolder.bottomContainer);
        // Fixed padding of 20, 11, 10 and 17 dp (left, top, right, bottom), converted to pixels
        // for the current screen density.
        bindHolder.bottomContainer.setPadding(AppUtils.dpToPixels(context, 20), AppUtils.dpToPixels(context, 11), AppUtils.dpToPixels(context, 10), AppUtils.dpToPixels(context, 17));

        // view type 16 lays the card out on the right, as the user's own message
        if (type == 16) {
            animator.setGravity(Gravity.RIGHT);
            addLayoutRule(bindHolder.containerLayout, RelativeLayout.ALIGN_PARENT_RIGHT);
            addLayoutRule(bindHolder.timeReceiptLayout, RelativeLayout.ALIGN_PARENT_RIGHT);
            addLayoutRule(bindHolder.messageText, RelativeLayout.ALIGN_PARENT_RIGHT);
            setViewMargins(bindHolder.timeText, 0, 0, AppUtils.dpToPixels(context, 10), 0);

            // Only the newest row, at getItemCount() - 1, can play the entry animation and shows
            // the trailing spacer; every other row hides the spacer, so a recycled view does not
            // keep it.
            if (position == getItemCount() - 1) {
                // The card is hidden, given the slide-in animation and shown again, then the flag
                // is cleared so the animation runs for this one bind only.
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

            // Own-bubble shape: the last row never looks ahead. Elsewhere a TOP message followed
            // by another TOP is a run of one and gets the bottom drawable, while a TOP followed by
            // MIDDLE or BOTTOM gets the middle drawable.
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
                    // Reading position + 1 is in range here because this branch runs only when the
                    // row is not the last one.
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

            // Own bubbles use dark text; others' bubbles below use white.
            bindHolder.messageText.setTextColor(Color.parseColor("#445259"));
        } else {
            animator.setGravity(Gravity.LEFT);
            addLayoutRule(bindHolder.containerLayout, RelativeLayout.ALIGN_PARENT_LEFT);
            addLayoutRule(bindHolder.timeReceiptLayout, RelativeLayout.ALIGN_PARENT_LEFT);
            addLayoutRule(bindHolder.messageText, RelativeLayout.ALIGN_PARENT_LEFT);

            // The time label comes from AppUtils, which gets both the message and the thread.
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

            // The avatar frame is shown only when the thread has multiple members; in a one-to-one
            // chat it is GONE and takes no space.
            if (chatFragment.hasMultipleMembers()) {
                bindHolder.profileFrame.setVisibility(View.VISIBLE);
            } else {
                bindHolder.profileFrame.setVisibility(View.GONE);
            }

            // Others' bubbles follow the same grouping rule: a TOP message that is last, or is
            // followed by another TOP, is a run of one (bottom drawable); otherwise it opens a run
            // (middle drawable).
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
                ImageUrl imageUrl = null;
                Name name = new Name();
                // Linear search of the thread members for the sender's user id. The first match
                // supplies the name and image; if none matches, imageUrl stays null and the empty
                // new Name() is used for initials.
                for (int j = 0; j < thread.getMembers().size(); j++) {
                    if (thread.getMembers().get(j).getUserId().equals(message.getFromId())) {
                        name = thread.getMembers().get(j).getName();
                        imageUrl = thread.getMembers().get(j).getMainImageUrl();
                        break;
                    }
                }

                // A photo is loaded only when the URL is non-null and non-empty, and the initials
                // text is hidden; the same resource id is passed for both drawable arguments.
                if (imageUrl != null && imageUrl.getUrl() != null && !imageUrl.getUrl().isEmpty()) {
                    bindHolder.initialsText.setVisibility(View.GONE);
                    ImageLoader.getInstance()
                            .loadUrlWithInsert(bindHolder.userImage.getContext(),
                                    imageUrl.getUrl(),
                                    2131232911,
                                    2131232911,
                                    bindHolder.userImage,
                                    ImageOptions.getInstance(context).getProfileImageOptions());
                } else {
                    // Initials take the first character of each non-empty name part, for example
                    // first name "Ana" and last name "Lee" give "AL"; if only one part is
                    // non-empty, a single letter is shown over the blue background.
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
                bindHolder.messageText.setBackgroundResource(R.drawable.chat_other_middle);

                if (chatFragment.hasMultipleMembers()) {
                    // INVISIBLE rather than GONE keeps the avatar's space, so continuation bubbles
                    // line up under the avatar shown on the TOP message of the run.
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

        // The message text gets 20 dp horizontal and 10 dp vertical padding on both sides.
        bindHolder.messageText.setPadding(
                AppUtils.dpToPixels(context, 20),
                AppUtils.dpToPixels(context, 10),
                AppUtils.dpToPixels(context, 20),
                AppUtils.dpToPixels(context, 10)
        );

        // A null or empty reaction code hides the reaction icon.
        if (message.getReactionCode() != null && !message.getReactionCode().isEmpty()) {
            bindHolder.reactionGif.setVisibility(View.VISIBLE);

            if (message.isMine()) {
                // The first bind of a message whose id is not yet in the stored read set shows the
                // animated thumb and records the id. Every later bind, for example after scrolling
                // back, shows the static thumb instead.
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

        // The title and link come from the message's source data, which is read without a null
        // check, so a link message must carry it.
        bindHolder.titleText.setText(message.getSourceData().getTitle());
        bindHolder.hostText.setText(message.getSourceData().getLink());

        // The preview image is loaded from the source data's image into cardImage, again with one
        // resource id passed for both drawable arguments.
        ImageLoader.getInstance()
                .loadUrlWithSize(context,
                        message.getSourceData().getImage(),
                        2131233013,
                        2131233013,
                        bindHolder.cardImage
                );

        // The optional accompanying text is shown only when it is non-null and non-empty;
        // otherwise the text view is GONE.
        if (message.getMessage() != null && !message.getMessage().equals("")) {
            bindHolder.messageText.setVisibility(View.VISIBLE);
            bindHolder.messageText.setText(message.getMessage());
        } else {
            bindHolder.messageText.setVisibility(View.GONE);
        }

        // One listener serves both views. It captures the position and message at bind time, so
        // the dialog acts on the row as it was when last bound.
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
        // The same long-press handler is also set on the root view returned by getRootView.
        bindHolder.containerLayout.setOnLongClickListener(listener);
        bindHolder.containerLayout.getRootView().setOnLongClickListener(listener);

        // Tapping the title always closes the keyboard panel; it opens WebViewActivity with the
        // link as "web_view_url" and the title as "web_view_header" only when the link is
        // non-empty.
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

        // The host line behaves exactly like the title, so either one opens the link.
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

        // Read receipts are added last, into this row's receipt container, keyed by position.
        addReadReceipts(position, bindHolder.receiptContainer);
    }

    /**
     * Binds a location message: address lines, a static map preview and a tap that opens the map.
     */
    private void bindLocationMessage(final int position, RecyclerView.ViewHolder holder) {
        // Binds a location card: side and avatar, reaction icon, a two-line address, a static map
        // image built from that address, and a tap that opens the coordinates in a map app.
        LinkCardHolder bindHolder = (LinkCardHolder) holder;
        SimpleRelativeAnimator animator = (SimpleRelativeAnimator) bindHolder.itemView;
        final ChatMessage message = messages.get(position);

        if (message.isShouldHideTimeStamp()) {
            bindHolder.timeReceiptLayout.setVisibility(View.GONE);
        } else {
            bindHolder.timeReceiptLayout.setVisibility(View.VISIBLE);
        }

        setAvatarCornersSimple(message, bindHolder.cardImage);
        setBubbleBackground(message, bindHolder.bottomContainer);
        bindHolder.bottomContainer.setPadding(AppUtils.dpToPixels(context, 20),
                AppUtils.dpToPixels(context, 11),
                AppUtils.dpToPixels(context, 10),
                AppUtils.dpToPixels(context, 17));

        // Unlike the link card, the time label here is set for both sides.
        bindHolder.timeText.setText(AppUtils.getMessageTimeLabel(message, thread));

        // Side is chosen from message.isMine() here, whereas the link binder chooses it from the
        // view type.
        if (message.isMine()) {
            animator.setGravity(Gravity.RIGHT);
            addLayoutRule(bindHolder.containerLayout, RelativeLayout.ALIGN_PARENT_RIGHT);
            addLayoutRule(bindHolder.timeReceiptLayout, RelativeLayout.ALIGN_PARENT_RIGHT);
            setViewMargins(bindHolder.timeText, 0, 0, AppUtils.dpToPixels(context, 10), 0);

            // Long-press on the whole card opens the action dialog with action set 2 for the
            // user's own location messages.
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
                    // Other members' location messages get action set 6.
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

            if (chatFragment.hasMultipleMembers()) {
                bindHolder.profileFrame.setVisibility(View.VISIBLE);
            } else {
                bindHolder.profileFrame.setVisibility(View.GONE);
            }

            // Same sender lookup and photo-or-initials choice as the link card; this binder sets
            // no bubble drawable for the text.
            if (message.getMessagePosition() == ChatMessage.MessagePosition.TOP) {
                ImageUrl imageUrl = null;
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
                    ImageLoader.getInstance().loadUrlWithInsert(bindHolder.userImage.getContext(), imageUrl.getUrl(), 2131232911, 2131232911, bindHolder.userImage, ImageOptions.getInstance(context).getProfileImageOptions());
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
                // MIDDLE and BOTTOM are handled alike: in a group thread the avatar keeps its
                // space but is invisible.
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

        // The location is dereferenced without a null check, so a location message must carry
        // location data.
        final LocationData location = message.getLocation();
        String addressLineOne = "";
        String addressLineTwo = "";

        // Each address part is appended only when it is non-null and non-empty, so missing parts
        // leave no stray separators except the trailing ones added with each part.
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

        // A zip of 0 is treated as absent and omitted.
        if (location.getZip() != 0) {
            addressLineTwo += location.getZip();
        }

        // The street line goes into detailText and the city, state and zip line into titleText.
        bindHolder.detailText.setText(addressLineOne);
        bindHolder.titleText.setText(addressLineTwo);

        // Example: street number "12", street "Main St", city "Springfield", state "IL", zip 62701
        // give "12 Main St, Springfield, IL 62701".
        String geoURI = addressLineOne + ", " + addressLineTwo;
        // Builds a static map image request with a red mid-size marker at the address, zoom 13 and
        // a size of 783x414. Spaces in the address become '+', as in
        // "12+Main+St,+Springfield,+IL+62701"; no other characters are encoded.
        String mapRequest = String.format("https://maps.googleapis.com/maps/api/staticmap?&markers=size:mid|color:red|%s&zoom=13&size=%sx%s&key=YOUR_GOOGLE_MAPS_API_KEY", geoURI.replace(" ", "+"), String.valueOf(783), String.valueOf(414));

        // The map image fills cardImage, the same view that setAvatarCornersSimple received
        // earlier.
        ImageLoader.getInstance().loadUrl(context, mapRequest, bindHolder.cardImage);

        // A tap on the card closes the keyboard panel, then tries to open the stored coordinates
        // rather than the address text.
        bindHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatFragment.closeKeyboardPanel();

                try {
                    // Builds a "geo:lat,lng" URI, for example "geo:39.78,-89.65", and asks the
                    // system for any activity that can view it.
                    Uri gmmIntentUri = Uri.parse("geo:" + String.valueOf(location.getLat()) + "," + String.valueOf(location.getLng()));
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    context.startActivity(mapIntent);
                } catch (Exception e) {
                    ToastHelper.getInstance().showToast(context, "Google map is not available on your phone.");
                }
            }
        });

        // As with link cards, read receipts are added last for this position.
        addReadReceipts(position, bindHolder.receiptContainer);
    }

}
