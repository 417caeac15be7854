/*
 * Binds chat messages from the shared messages list into RecyclerView rows for link previews,
 * reactions and group information entries. Each bind method casts the holder, reads the message at
 * its position and aligns and colours the bubble by sender side and by the message's place in a
 * run. It shows or hides the timestamp and reaction thumbnail, and installs long-press handlers
 * that open a MessageActionDialog reporting to actionListener. pendingEntryAnimation is shared
 * state that only the bind of the last row consumes, so one entry slide plays per request. The
 * thread's members supply avatars, initials and last-read times, which isReadByMember compares
 * with message creation times.
 */
package com.drarovan.android.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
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
import com.drarovan.android.activities.social.YouTubePlayerActivity;
import com.drarovan.android.fragments.instant.ChatMessageFragment;
import com.drarovan.android.fragments.instant.MessageActionDialog;
import com.drarovan.android.images.ImageOptions;
import com.drarovan.android.model.ImageUrl;
import com.drarovan.android.model.apiresponse.instant.ChatMessage;
import com.drarovan.android.model.apiresponse.instant.ChatMessageThread;
import com.drarovan.android.model.apiresponse.profile.Name;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.MessageFormatter;
import com.drarovan.android.utilities.YoutubeUtils;
import com.drarovan.android.views.SimpleRelativeAnimator;

import java.util.ArrayList;
import pl.droidsonroids.gif.GifImageView;

/**
 * Row views are expected to be SimpleRelativeAnimator instances, since every bind method casts
 * itemView to that type before animating it.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private LayoutInflater inflater;
  /**
   * Bind methods index this list directly by adapter position, and collapseCallEntries rewrites it
   * in place, so the same list object stays shared.
   */
  private ArrayList<ChatMessage> messages;
  private Context context;
  /**
   * Members of this thread give sender names, avatar URLs and last-read times for the bound rows.
   */
  private ChatMessageThread thread;
  private ChatMessageFragment chatFragment;
  /**
   * Consumed by whichever bind method renders the last row: it plays one slide-in there and then
   * resets to false, so rebinding that row does not replay it.
   */
  private boolean pendingEntryAnimation;
  /**
   * Passed to every MessageActionDialog opened by a long press, together with the position
   * captured when the row was bound.
   */
  private MessageActionDialog.ActionListener actionListener;

  /**
   * Decides whether member j's read marker falls on message i, so a receipt appears only on the
   * latest of the user's own messages that the member has reached. It finds the next own message
   * after i, and member j must have read i but not that later message. Example: i created at 100
   * and the next own message at 200 gives true for lastRead 150 and false for 250, because the
   * receipt then belongs to the later message.
   */
  private boolean isReadByMember(int i, int j) {

    int index = -1;

    // The search starts after i whether or not message i itself is the user's own.
    for (int k = i + 1; k < getItemCount(); k++) {
      if (messages.get(k).isMine()) {
        index = k;
        break;
      }
    }

    // With no later own message there is no upper bound, so reading up to i is enough.
    if (index == -1) {
      if (thread.getMembers().get(j).getLastRead() >= messages.get(i).getCreated()) {
        return true;
      } else {
        return false;
      }
    } else {
      // Both bounds are needed so the same member's receipt is not drawn on every earlier message
      // as well.
      return thread.getMembers().get(j).getLastRead() >= messages.get(i).getCreated()
          && thread.getMembers().get(j).getLastRead() < messages.get(index).getCreated();
    }
  }

  /**
   * Holder for a row that shows a sender name with a divider line.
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
   * Holder for an animated emoji row with avatar, time and read-receipt views.
   */
  public class AnimojiHolder extends RecyclerView.ViewHolder {
    private GifImageView animojiView;
    private TextView initialsText, timeText;
    private ImageView userImage;
    private FrameLayout profilePictureContainer;
    private View spaceView;
    private LinearLayout readReceiptContainer, timeAndReceiptContainer;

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

      // Tapping anywhere on the row closes the fragment's keyboard panel.
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          chatFragment.closeKeyboardPanel();
        }
      });
    }
  }

  /**
   * Binds a link preview row with title, link text, preview image and optional caption into a
   * VideoHolder. Type 14 takes the right-aligned branch with own-message drawables and no avatar.
   * Any other type takes the left-aligned branch, which can show the sender's avatar or initials.
   */
  private void bindTextMessage2(final int position, RecyclerView.ViewHolder r, int type) {
    final VideoHolder holder = (VideoHolder) r;

    // The cast needs the row layout's root to be a SimpleRelativeAnimator, or binding throws
    // ClassCastException.
    SimpleRelativeAnimator animator = (SimpleRelativeAnimator) holder.itemView;

    final ChatMessage message = messages.get(position);

    // Visibility is set in both branches because recycled holders keep whatever the previous
    // message left.
    if (message.isShouldHideTimeStamp()) {
      holder.timeStampLayout.setVisibility(View.GONE);
    } else {
      holder.timeStampLayout.setVisibility(View.VISIBLE);
    }

    setAvatarCornersSimple(message, holder.linkImage);
    setBubbleBackground(message, holder.linkLayout);

    // Padding values are in dp and are converted to pixels for the current display density.
    holder.linkLayout.setPadding(AppUtils.dpToPixels(context, 20), AppUtils.dpToPixels(context, 11),
        AppUtils.dpToPixels(context, 10), AppUtils.dpToPixels(context, 17));

    if (type == 14) {

      animator.setGravity(Gravity.RIGHT);

      addLayoutRule(holder.contentLayout, RelativeLayout.ALIGN_PARENT_RIGHT);

      addLayoutRule(holder.timeStampLayout, RelativeLayout.ALIGN_PARENT_RIGHT);

      addLayoutRule(holder.messageText, RelativeLayout.ALIGN_PARENT_RIGHT);

      setViewMargins(holder.timeText, 0, 0, AppUtils.dpToPixels(context, 10), 0);
      holder.timeText.setText(AppUtils.getMessageTimeLabel(message, thread));

      // Only the last row gets the bottom spacer, and only it may play the pending entry
      // animation.
      if (position == getItemCount() - 1) {
        if (pendingEntryAnimation) {
          animator.setVisibility(View.GONE);
          animator.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_left_in));
          animator.setVisibility(View.VISIBLE);
          // Clearing the flag here means the next bind of the last row shows it without sliding in
          // again.
          pendingEntryAnimation = false;
        }
        holder.bottomSpace.setVisibility(View.VISIBLE);
      } else {
        holder.bottomSpace.setVisibility(View.GONE);
      }

      // A TOP message followed by another TOP, or ending the list, is alone in its run, so it
      // takes the bottom drawable that closes the bubble. Otherwise the middle drawable lets it
      // join the next message.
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

      // Own bubbles get this fixed text colour, while the left branch sets white at its end.
      holder.messageText.setTextColor(Color.parseColor("#445259"));
    } else {

      animator.setGravity(Gravity.LEFT);

      addLayoutRule(holder.contentLayout, RelativeLayout.ALIGN_PARENT_LEFT);

      addLayoutRule(holder.timeStampLayout, RelativeLayout.ALIGN_PARENT_LEFT);

      addLayoutRule(holder.messageText, RelativeLayout.ALIGN_PARENT_LEFT);
      holder.timeText.setText(AppUtils.getMessageTimeLabel(message, thread));

      if (position == getItemCount() - 1) {
        if (pendingEntryAnimation) {
          animator.setVisibility(View.GONE);
          animator.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_right_in));
          animator.setVisibility(View.VISIBLE);
          pendingEntryAnimation = false;
        }
        holder.bottomSpace.setVisibility(View.VISIBLE);
      } else {
        holder.bottomSpace.setVisibility(View.GONE);
      }

      // The avatar column appears only in conversations with several members; in one-to-one chats
      // it is removed entirely.
      if (chatFragment.hasMultipleMembers()) {
        holder.profilePictureContainer.setVisibility(View.VISIBLE);
      } else {
        holder.profilePictureContainer.setVisibility(View.GONE);
      }

      // Only the TOP message of a run from another sender loads the avatar; later messages in the
      // run leave the space blank.
      if (message.getMessagePosition() == ChatMessage.MessagePosition.TOP) {
        if (position == getItemCount() - 1 || messages.get(position + 1)
            .getMessagePosition()
            .equals(ChatMessage.MessagePosition.TOP)) {
          holder.messageText.setBackgroundResource(R.drawable.chat_other_bottom);
        } else {
          holder.messageText.setBackgroundResource(R.drawable.chat_other_middle);
        }

        Name userName = new Name();
        ImageUrl userImage = null;

        // The sender is matched by user id against the thread members. If nobody matches, userName
        // stays a fresh Name and userImage stays null, which leads to the initials path.
        for (int j = 0; j < thread.getMembers().size(); j++) {
          if (thread.getMembers().get(j).getUserId().equals(message.getFromId())) {
            userName = thread.getMembers().get(j).getName();
            userImage = thread.getMembers().get(j).getMainImageUrl();
            break;
          }
        }

        // A non-empty image URL loads the photo and hides the initials, with ic_profile_male shown
        // while loading and on error.
        if (userImage != null && userImage.getUrl() != null && !userImage.getUrl().isEmpty()) {
          holder.initialsText.setVisibility(View.GONE);
          ImageLoader.getInstance()
              .loadUrlWithInsert(holder.avatarImage.getContext(), userImage.getUrl(),
                  R.drawable.ic_profile_male, R.drawable.ic_profile_male, holder.avatarImage,
                  ImageOptions.forContext(context).build());
        } else {
          // Initials take the first character of each name part, skipping empty parts. Example:
          // first name "Ada" and last name "Lovelace" give "AL", while an empty first name gives
          // just "L".
          String fname = userName.getFirstName().equals("")?"":userName.getFirstName().substring(0, 1);
          String lname = userName.getLastName().equals("")?"":userName.getLastName().substring(0, 1);
          String initials = fname + lname;
          holder.initialsText.setVisibility(View.VISIBLE);
          holder.initialsText.setText(initials);
          ImageLoader.getInstance()
              .loadResource(holder.avatarImage.getContext(), R.drawable.bg_blue_profile_pic, holder.avatarImage);
        }
      } else if (message.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
        holder.messageText.setBackgroundResource(R.drawable.chat_other_middle);
        // INVISIBLE rather than GONE keeps the avatar's width, so follow-on bubbles stay aligned
        // under the TOP message's avatar.
        if (chatFragment.hasMultipleMembers()) holder.profilePictureContainer.setVisibility(View.INVISIBLE);
      } else {
        holder.messageText.setBackgroundResource(R.drawable.chat_other_bottom);
        if (chatFragment.hasMultipleMembers()) holder.profilePictureContainer.setVisibility(View.INVISIBLE);
      }

      holder.messageText.setTextColor(Color.WHITE);
    }

    // This text padding is applied after the branches, so both sides share it.
    holder.messageText.setPadding(AppUtils.dpToPixels(context, 20), AppUtils.dpToPixels(context, 10),
        AppUtils.dpToPixels(context, 20), AppUtils.dpToPixels(context, 10));

    holder.titleText.setText(message.getSourceData().getTitle());
    holder.linkText.setText(message.getSourceData().getLink());

    // The preview image comes from the link's source data rather than from the sender.
    ImageLoader.getInstance().loadUrl(context, message.getSourceData().getImage(), holder.linkImage);

    // A reaction code shows a thumb image that is animated the first time a message id is bound.
    // The id is then recorded in AppPreferences, so later binds of the same message show the
    // static image.
    if (message.getReactionCode() != null && !message.getReactionCode().isEmpty()) {
      holder.reactionImage.setVisibility(View.VISIBLE);
      if (message.isMine()) {
        if (!AppPreferences.getInstance(context).getReadMessages().contains(message.getId())) {
          holder.reactionImage.setImageResource(R.drawable.ic_thumb_mine_gif);
          AppPreferences.getInstance(context).addReadMessage(message.getId());
        } else {
          holder.reactionImage.setImageResource(R.drawable.ic_thumb_mine_static);
        }
      } else {
        if (!AppPreferences.getInstance(context).getReadMessages().contains(message.getId())) {
          holder.reactionImage.setImageResource(R.drawable.ic_thumb_other_gif);
          AppPreferences.getInstance(context).addReadMessage(message.getId());
        } else {
          holder.reactionImage.setImageResource(R.drawable.ic_thumb_other_static);
        }
      }
    } else {
      holder.reactionImage.setVisibility(View.GONE);
    }

    // The caption row is hidden when the message carries no text, leaving only the preview.
    if (message.getMessage() != null && !message.getMessage().equals("")) {
      holder.messageText.setVisibility(View.VISIBLE);
      holder.messageText.setText(message.getMessage());
    } else {
      holder.messageText.setVisibility(View.GONE);
    }

    // The listener captures the position from this bind. The dialog is configured with mode 2 for
    // own messages and 6 for others.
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

    holder.linkImage.setOnLongClickListener(longClickListener);
    // Registering on the root view makes a long press anywhere in the row open the same dialog as
    // a long press on the image.
    holder.contentLayout.getRootView().setOnLongClickListener(longClickListener);

    // A tap on the preview opens the in-app player only when a YouTube video id can be extracted
    // from the link; other links do nothing.
    holder.linkImage.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {

        String url = message.getSourceData().getLink();

        if (url != null && !url.isEmpty()) {
          String videoId = YoutubeUtils.getInstance().extractVideoId(url);

          // The id travels to YouTubePlayerActivity under the "videoId" extra key.
          if (videoId != null && !videoId.equals("")) {
            Intent intent = new Intent(context, YouTubePlayerActivity.class);
            intent.putExtra("videoId", videoId);
            context.startActivity(intent);
          }
        }
      }
    });

    // Receipts are added last, after the row's layout and content are set.
    addReadReceipts(position, holder.readReceiptContainer);
  }

  // Drops a message when it belongs to the same call as the message kept before it.
  private void collapseCallEntries() {
    // Messages are collected into a fresh list and then copied back, so removal does not happen
    // while the original is being iterated. Each message is compared with the last kept one, not
    // the last seen one, so calls A, A, A collapse to a single A. A null call on either side
    // always keeps the message, so A, null, A stays as three entries.
    ArrayList<ChatMessage> messagesCopy = new ArrayList<>();

    for (ChatMessage message : messages) {
      if (messagesCopy.isEmpty()
          || messagesCopy.get(messagesCopy.size() - 1).getCall() == null
          || message.getCall() == null
          || !messagesCopy.get(messagesCopy.size() - 1).getCall().equals(message.getCall())) {
        messagesCopy.add(message);
      }
    }

    // Clearing and refilling keeps the same list instance that the bind methods read from.
    messages.clear();
    messages.addAll(messagesCopy);
  }

  /**
   * Binds a reaction row into a CompactTextHolder. It always uses own-message drawables, the
   * left-slide entry animation and dialog mode 0, whoever sent the message.
   */
  private void bindReactionMessage(final int position, RecyclerView.ViewHolder r) {
    final CompactTextHolder holder = (CompactTextHolder) r;

    SimpleRelativeAnimator animator = (SimpleRelativeAnimator) holder.itemView;

    // The last row alone gets the bottom spacer and may consume the pending entry animation.
    if (position == getItemCount() - 1) {
      if (pendingEntryAnimation) {
        animator.setVisibility(View.GONE);
        animator.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_left_in));
        animator.setVisibility(View.VISIBLE);
        pendingEntryAnimation = false;
      }
      holder.bottomSpace.setVisibility(View.VISIBLE);
    } else {
      holder.bottomSpace.setVisibility(View.GONE);
    }

    ChatMessage message = messages.get(position);

    if (message.isShouldHideTimeStamp()) {
      holder.timeStampLayout.setVisibility(View.GONE);
    } else {
      holder.timeStampLayout.setVisibility(View.VISIBLE);
    }

    // Unlike the link preview, a TOP reaction uses the dedicated top drawable without looking at
    // the next message.
    if (message.getMessagePosition() == ChatMessage.MessagePosition.TOP) {
      holder.bubbleLayout.setBackgroundResource(R.drawable.chat_mine_top);
    } else if (message.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
      holder.bubbleLayout.setBackgroundResource(R.drawable.chat_mine_middle);
    } else {
      holder.bubbleLayout.setBackgroundResource(R.drawable.chat_mine_bottom);
    }

    holder.bubbleLayout.setPadding(AppUtils.dpToPixels(context, 20), AppUtils.dpToPixels(context, 10),
        AppUtils.dpToPixels(context, 20), AppUtils.dpToPixels(context, 10));

    if (message.getReactionCode() != null && !message.getReactionCode().isEmpty()) {
      holder.reactionImage.setVisibility(View.VISIBLE);
      if (message.isMine()) {
        if (!AppPreferences.getInstance(context).getReadMessages().contains(message.getId())) {
          holder.reactionImage.setImageResource(R.drawable.ic_thumb_mine_gif);
          AppPreferences.getInstance(context).addReadMessage(message.getId());
        } else {
          holder.reactionImage.setImageResource(R.drawable.ic_thumb_mine_static);
        }
      } else {
        if (!AppPreferences.getInstance(context).getReadMessages().contains(message.getId())) {
          holder.reactionImage.setImageResource(R.drawable.ic_thumb_other_gif);
          AppPreferences.getInstance(context).addReadMessage(message.getId());
        } else {
          holder.reactionImage.setImageResource(R.drawable.ic_thumb_other_static);
        }
      }
    } else {
      holder.reactionImage.setVisibility(View.GONE);
    }

    holder.timeText.setText(AppUtils.getMessageTimeLabel(message, thread));

    // The row-wide long press and the text long press both open the dialog with mode 0 for this
    // position.
    holder.bubbleLayout.getRootView().setOnLongClickListener(new View.OnLongClickListener() {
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

    // ACTION_DOWN resets the tag so a stale 1 from an earlier gesture cannot swallow a later tap.
    // Every other event is passed to the view's own onTouchEvent, so normal press and long-press
    // detection still run.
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

    // The text is trimmed, so leading and trailing whitespace from the message never widens the
    // bubble.
    if (message.getMessage() != null) {
      holder.messageText.setVisibility(View.VISIBLE);
      holder.messageText.setText(message.getMessage().trim());
    }

    addReadReceipts(position, holder.readReceiptContainer);
  }

  /**
   * Binds a group information row such as a change to the group. The text comes from
   * MessageFormatter.describeInformation instead of the message body. Own entries sit on the right
   * and other members' entries on the left with an avatar column.
   */
  private void bindGroupMessage(int position, RecyclerView.ViewHolder r) {

    CompactTextHolder holder = (CompactTextHolder) r;

    ChatMessage message = messages.get(position);

    SimpleRelativeAnimator animator = (SimpleRelativeAnimator) holder.itemView;

    if (position == getItemCount() - 1) {
      if (pendingEntryAnimation) {
        animator.setVisibility(View.GONE);
        // The slide direction follows the sender, unlike the other bind methods, which pick a
        // fixed direction.
        if (message.isMine()) {
          animator.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_left_in));
        } else {
          animator.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_right_in));
        }
        animator.setVisibility(View.VISIBLE);
        pendingEntryAnimation = false;
      }
      holder.bottomSpace.setVisibility(View.VISIBLE);
    } else {
      holder.bottomSpace.setVisibility(View.GONE);
    }

    if (message.isShouldHideTimeStamp()) {
      holder.timeStampLayout.setVisibility(View.GONE);
    } else {
      holder.timeStampLayout.setVisibility(View.VISIBLE);
    }

    // Own entries use the group_mine drawables by run position, with no avatar lookup.
    if (message.isMine()) {

      addLayoutRule(holder.bubbleLayout, RelativeLayout.ALIGN_PARENT_RIGHT);

      if (message.getMessagePosition() == ChatMessage.MessagePosition.TOP) {
        holder.bubbleLayout.setBackgroundResource(R.drawable.group_mine_top);
      } else if (message.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
        holder.bubbleLayout.setBackgroundResource(R.drawable.group_mine_middle);
      } else {
        holder.bubbleLayout.setBackgroundResource(R.drawable.group_mine_bottom);
      }
    } else {

      addLayoutRule(holder.bubbleLayout, RelativeLayout.ALIGN_PARENT_LEFT);

      // Same rule as the link preview: the avatar column exists only when the chat has several
      // members.
      if (chatFragment.hasMultipleMembers()) {
        holder.profilePictureContainer.setVisibility(View.VISIBLE);
      } else {
        holder.profilePictureContainer.setVisibility(View.GONE);
      }

      if (message.getMessagePosition() == ChatMessage.MessagePosition.TOP) {
        holder.bubbleLayout.setBackgroundResource(R.drawable.group_other_top);

        Name userName = new Name();
        ImageUrl userImage = null;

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
              .loadUrlWithInsert(holder.avatarImage.getContext(), userImage.getUrl(),
                  R.drawable.ic_profile_male, R.drawable.ic_profile_male, holder.avatarImage,
                  ImageOptions.forContext(context).build());
        } else {
          String fname = userName.getFirstName().equals("")?"":userName.getFirstName().substring(0, 1);
          String lname = userName.getLastName().equals("")?"":userName.getLastName().substring(0, 1);
          String initials = fname + lname;
          holder.initialsText.setVisibility(View.VISIBLE);
          holder.initialsText.setText(initials);
          ImageLoader.getInstance()
              .loadResource(holder.avatarImage.getContext(), R.drawable.bg_blue_profile_pic, holder.avatarImage);
        }
      } else if (message.getMessagePosition() == ChatMessage.MessagePosition.MIDDLE) {
        holder.bubbleLayout.setBackgroundResource(R.drawable.group_other_middle);
        // INVISIBLE keeps the avatar's space so the run stays aligned beneath the TOP entry's
        // avatar.
        if (chatFragment.hasMultipleMembers()) holder.profilePictureContainer.setVisibility(View.INVISIBLE);
      } else {
        holder.bubbleLayout.setBackgroundResource(R.drawable.group_other_bottom);
        if (chatFragment.hasMultipleMembers()) holder.profilePictureContainer.setVisibility(View.INVISIBLE);
      }
    }

    // The right padding is 30dp here, against 20dp on the left, unlike the symmetric padding used
    // for reaction rows.
    holder.bubbleLayout.setPadding(AppUtils.dpToPixels(context, 20), AppUtils.dpToPixels(context, 10),
        AppUtils.dpToPixels(context, 30), AppUtils.dpToPixels(context, 10));

    holder.timeText.setText(AppUtils.getMessageTimeLabel(message, thread));
    holder.messageText.setVisibility(View.VISIBLE);
    holder.messageText.setTextColor(Color.WHITE);

    // Without information the previous text of a recycled holder stays in place, since no text is
    // set here.
    if (message.getInformation() != null) {
      holder.messageText.setText(MessageFormatter.describeInformation(message.getInformation()));
    }

    addReadReceipts(position, holder.readReceiptContainer);
  }
}
