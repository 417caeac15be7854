/*
 * Adapter state and binding helpers for a chat list: it keeps an ordered list of ChatMessage items
 * and a thread, and styles message bubbles and avatars from two inputs, whether the message is the
 * user's own and its TOP, MIDDLE or BOTTOM place in a run of messages. The mutator methods find a
 * message by id or by mapper key, change it in place, and most of them then call refreshViews. A
 * message sent locally is matched by its mapper key until markSendResult clears that key. The
 * styling helpers convert the dp value in cornerRadius to pixels through the context, so both must
 * be set before any helper runs.
 */
package com.drarovan.android.chat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.model.ReactionCode;
import com.drarovan.android.model.apiresponse.instant.ChatMessage;
import com.drarovan.android.model.apiresponse.instant.ChatMessageThread;
import com.drarovan.android.utilities.AppUtils;
import com.jcminarro.roundkornerlayout.CornerType;
import com.jcminarro.roundkornerlayout.RoundKornerLinearLayout;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;
import pl.droidsonroids.gif.GifImageView;

public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used only to turn dp values into pixels through AppUtils.dpToPixels for padding and corner
     * radii.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Backing list for the rows, in display order. setMessages, addMessages and the lookup methods
     * all work on this one list, so it must already exist before they are called.
     */
    private ArrayList<ChatMessage> messages;
    private ChatMessageThread thread;
    /**
     * Corner radius in dp. The bubble helpers convert it to pixels per call, while the avatar
     * helpers pass it unchanged to setCornerRadiiDP.
     */
    private int cornerRadius;

    /**
     * Holder for an animated emoji row: avatar frame, image or initials, timestamp, the GIF view,
     * a spacer and the read-receipt containers.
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

            profilePictureContainer = itemView.findViewById(R.id.fl_profile_picture);
            userImage = itemView.findViewById(R.id.ivUser);
            initialsText = itemView.findViewById(R.id.tv_name_initials);
            timeText = itemView.findViewById(R.id.msg_time);
            animojiView = itemView.findViewById(R.id.iv_animoji);
            spaceView = itemView.findViewById(R.id.space);
            readReceiptContainer = itemView.findViewById(R.id.ll_read_receipt_container);
            timeAndReceiptContainer = itemView.findViewById(R.id.ll_time_and_receipt);

            // A tap anywhere on the row calls collapseCallEntries on chatFragment. The holder does
            // nothing else with the click.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chatFragment.collapseCallEntries();
                }
            });
        }

    }


    /**
     * Picks the bubble background from ownership and position. TOP and MIDDLE get the drawable
     * rounded only on the bottom-left side for own messages and only on the bottom-right side for
     * others. BOTTOM, and any other position, gets the drawable rounded on both bottom corners.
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
     * Styles a quoted-message row, and only when the media carries a quote. Otherwise the holder
     * is left exactly as it was.
     */
    public void bindMessage(ChatMessage chatMessage, QuoteMessageViewHolder holder) {
        if (chatMessage.getMedia().getQuote() != null)
        {
            if (chatMessage.isMine())
            {
                // Own messages align the container, the text and the time/receipt row to the
                // parent's right edge. The else branch aligns them to the left.
                addLayoutRule(holder.containerLayout,RelativeLayout.ALIGN_PARENT_RIGHT);
                addLayoutRule(holder.messageText,RelativeLayout.ALIGN_PARENT_RIGHT);
                addLayoutRule(holder.timeReceiptLayout,RelativeLayout.ALIGN_PARENT_RIGHT);
                // With reply text, the quote container and the text view each get their own
                // drawable so the two read as one stacked bubble. For example, TOP with a visible
                // timestamp gives chat_mine_top over chat_mine_bottom, and a hidden timestamp
                // gives chat_mine_middle to the text so the run stays visually open below.
                if (chatMessage.getMessage() != null && !chatMessage.getMessage().equals(""))
                {
                    if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.TOP)
                    {
                        holder.containerLayout.setBackgroundResource(R.drawable.chat_mine_top);
                        if (!chatMessage.isShouldHideTimeStamp())
                            holder.messageText.setBackgroundResource(R.drawable.chat_mine_bottom);
                        else
                            holder.messageText.setBackgroundResource(R.drawable.chat_mine_middle);
                    } else if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
                        holder.containerLayout.setBackgroundResource(R.drawable.chat_mine_middle);
                        holder.messageText.setBackgroundResource(R.drawable.chat_mine_middle);
                    }  else {
                        holder.containerLayout.setBackgroundResource(R.drawable.chat_mine_middle);
                        holder.messageText.setBackgroundResource(R.drawable.chat_mine_bottom);
                    }
                    holder.messageText.setVisibility(View.VISIBLE);
                    // Padding arguments follow View.setPadding order (left, top, right, bottom):
                    // 20, 10, 30, 10 dp.
                    holder.messageText.setPadding(AppUtils.dpToPixels(context,20), AppUtils.dpToPixels(context,10), AppUtils.dpToPixels(context,30), AppUtils.dpToPixels(context,10));
                }
                else
                {
                    // With no reply text, the container alone carries the position drawable: top,
                    // middle or bottom. The text view is then hidden.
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
                // All three text views in own messages share one fixed colour.
                holder.quoteText.setTextColor(Color.parseColor("#445259"));
                holder.quoteTimeText.setTextColor(Color.parseColor("#445259"));
                holder.messageText.setTextColor(Color.parseColor("#445259"));
            }
            else
            {
                addLayoutRule(holder.containerLayout,RelativeLayout.ALIGN_PARENT_LEFT);
                addLayoutRule(holder.messageText,RelativeLayout.ALIGN_PARENT_LEFT);
                addLayoutRule(holder.timeReceiptLayout,RelativeLayout.ALIGN_PARENT_LEFT);
                if (chatMessage.getMessage() != null && !chatMessage.getMessage().equals(""))
                {
                    if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.TOP)
                    {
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
                // Messages from others use white for the quote, its time and the reply text.
                holder.quoteText.setTextColor(Color.parseColor("#FFFFFF"));
                holder.quoteTimeText.setTextColor(Color.parseColor("#FFFFFF"));
                holder.messageText.setTextColor(Color.parseColor("#FFFFFF"));
            }
            // Runs for both branches, after the background is set, so the container always ends
            // with 20/10/30/10 dp padding.
            holder.containerLayout.setPadding(AppUtils.dpToPixels(context,20), AppUtils.dpToPixels(context,10), AppUtils.dpToPixels(context,30), AppUtils.dpToPixels(context,10));
        }
    }

    /**
     * Sets per-corner radii on a bubble from position and ownership. It starts by zeroing every
     * corner so radii from an earlier binding of a reused layout don't linger.
     */
    public void setBubbleCorners(ChatMessage chatMessage, RoundKornerLinearLayout layout) {
        layout.setCornerRadius(0, CornerType.ALL);

        if (!chatMessage.isMine()) {
            // Received messages: TOP rounds top-left, top-right and bottom-right. MIDDLE rounds
            // only the right side. BOTTOM rounds top-right and bottom-left. Any other position
            // leaves all corners square.
            if (chatMessage.getMessagePosition() == ChatMessage.MessagePosition.TOP) {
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
            // Own messages: TOP rounds the two top corners, MIDDLE rounds top-left, and BOTTOM
            // rounds top-left and bottom-right. Each of these then also gets bottom-left below.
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
                        // An unrecognised position returns right after logging, so the bubble
                        // keeps the square corners set at the start and never gets the bottom-left
                        // radius.
                        Log.e("position", String.valueOf(chatMessage.getMessagePosition()));
                        return;
                    }
                }
            }
            // Shared by all three known own-message positions, so every own bubble keeps a rounded
            // bottom-left corner.
            layout.setCornerRadius(AppUtils.dpToPixels(context, cornerRadius), CornerType.BOTTOM_LEFT);

        }
        Log.e("position", String.valueOf(chatMessage.getMessagePosition()));
    }

    /**
     * Sets avatar radii in dp by position. An own message at TOP fills the first three slots and
     * leaves the fourth at 0, MIDDLE fills the first and third, and BOTTOM fills all but the
     * second. Unlike the bubble methods, nothing is reset first, so an unknown position keeps
     * whatever radii the image already had.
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
            // For received messages the pattern mirrors the own case: TOP leaves the third slot at
            // 0, MIDDLE fills the second and fourth, and BOTTOM leaves only the first at 0.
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
     * Stores the thread and then calls refreshViews, so callers don't need to trigger a redraw
     * themselves.
     */
    public void setThread(ChatMessageThread chatMessageThread) {
        this.thread = chatMessageThread;
        refreshViews();
    }

    /**
     * Gives the first message whose id matches a "thumbs" ReactionCode and refreshes. The search
     * stops at that match, so a duplicate id later in the list is left alone. Each message must
     * have a non-null id because equals is called on it.
     */
    public void markReacted(String messageID) {
        if (messages == null || messages.isEmpty())
            return;
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getId().equals(messageID)) {
                Log.e("React", "React");
                messages.get(i).setReactionCode(new ReactionCode("thumbs"));
                refreshViews();
                break;
            }
        }
    }

    /**
     * Copies the server-assigned id, created time and updated time from the response onto the
     * local message whose mapper key matches. It keeps the local message object itself and does
     * not call refreshViews.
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
     * Sets the cloud source path on the first message with a matching mapper key. The match
     * ignores case, and empty keys on either side never match. refreshViews runs whenever the
     * passed key is non-empty, even if no message matched.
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
     * Settles the outcome of a local send. The first message whose non-empty key matches, ignoring
     * case, has its key cleared to "" and its failed flag set from isFailed. Because empty keys
     * are skipped by the length check, a cleared message can no longer be matched by key.
     * refreshViews runs only when a message was found.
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
     * Replaces the contents of the existing list rather than the list itself. The caller's list is
     * copied in, so later changes to it don't reach the adapter.
     */
    public void setMessages(ArrayList<ChatMessage> messages) {
        this.messages.clear();
        this.messages.addAll(messages);
        refreshViews();
    }



    /**
     * Reduced corner scheme that only tells TOP apart from every other position. After all radii
     * are reset, own bubbles always get bottom-left plus top-left, and TOP adds top-right.
     * Received bubbles always get top-right and bottom-right, and TOP adds top-left.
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
     * Reduced avatar scheme: TOP fills the first two slots whatever the ownership. Otherwise
     * MIDDLE and BOTTOM fill only the first slot for own messages and only the second for others.
     * Any other position leaves the image unchanged.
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
     * Flags the first message with the matching id as deleted, switches its view type to 25 and
     * refreshes. Both fields are changed together before the redraw.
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
     * Replaces the text of the first message with the matching id. It stamps updatedAt with the
     * device clock in epoch milliseconds, not a server time, then refreshes.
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
     * Appends each incoming message to the end in its given order, with no de-duplication, and
     * refreshes once after the loop rather than per item.
     */
    public void addMessages(final ArrayList<ChatMessage> messages) {


        for (ChatMessage chatMessage : messages) {
            this.messages.add(chatMessage);
        }
        refreshViews();
    }

    /**
     * Like setAvatarCorners, but every position other than TOP, including an unknown one, uses the
     * MIDDLE pattern, so the image is always given radii. Own messages at TOP leave only the
     * fourth slot at 0, and others leave only the third.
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
}
