/*
 * Backs a RecyclerView of chat rows. The adapter keeps a list of ChatMessage items, and each
 * nested holder class looks up and caches the child views of one row layout, so later binding can
 * fill them without calling findViewById again. A refresh runs updateMessagePositions before
 * notifyDataSetChanged, and clearing empties the list and then refreshes. The holders are inner
 * classes, so several of them read the adapter's context while they are being built, to set emoji
 * sizes, and they read its chatFragment when a row is tapped. Every holder except
 * NameHeaderHolder, DeletedMessageViewHolder and DateDividerViewHolder closes the fragment's
 * keyboard panel on a tap.
 */
package com.drarovan.android.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.fragments.instant.ChatMessageFragment;
import com.drarovan.android.model.apiresponse.instant.ChatMessage;
import com.drarovan.android.model.apiresponse.instant.ChatMessageThread;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.views.CustomEmojiTextView;
import com.jcminarro.roundkornerlayout.RoundKornerLinearLayout;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;
import pl.droidsonroids.gif.GifImageView;

/**
 * Declared with the generic RecyclerView.ViewHolder type, so a single adapter can hand out any of
 * the nested holder classes below. A caller that needs holder-specific fields must cast to the
 * concrete class that matches the row's layout.
 */
public class ChatMessageAdapter
    extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Read only when a row is clicked, not when a holder is built. It must be set before the user
   * can tap a row, or the click handlers that call closeKeyboardPanel on it will fail.
   */
  private ChatMessageFragment chatFragment;
  /**
   * Read inside the constructors of several holders to convert dp emoji sizes to pixels. It must
   * therefore be non-null before any of those holders is created.
   */
  private Context context;
  /**
   * The backing list that clearMessages empties in place. Because it is cleared rather than
   * replaced, any other code holding the same list reference also sees it become empty.
   */
  private ArrayList<ChatMessage> messages;
  private ChatMessageThread thread;

  /**
   * Any change to the message list should go through this method, so that positions are updated
   * and the RecyclerView is told to rebind in a single step.
   */
  public void refreshViews() {
    // Runs first so that whatever it updates is already in place when the RecyclerView rebinds the
    // visible rows after the next call.
    updateMessagePositions();
    // Signals a full data change rather than a ranged one. Every visible row is rebound, which is
    // simple but costs more than a targeted notify call on a long chat.
    notifyDataSetChanged();
  }

  /**
   * Empties the chat and redraws it. The list must be non-null, because clear() on a null
   * reference throws a NullPointerException before any refresh happens.
   */
  public void clearMessages() {
    // Clearing an already empty list is harmless. The refresh that follows still runs and redraws
    // an empty view.
    messages.clear();
    // Refreshing right after the clear keeps the RecyclerView from keeping rows whose positions no
    // longer exist in the list.
    refreshViews();
  }

  /**
   * Holds a row that shows a name together with a divider view. It sets no click listener, so
   * tapping this row does not close the keyboard panel.
   */
  public class NameHeaderHolder
      extends RecyclerView.ViewHolder {
    private TextView nameView;
    private View divider;

    /**
     * Both lookups expect ids from the header layout. findViewById returns null for an id the
     * inflated view lacks, and that null only shows up later when the field is used.
     */
    public NameHeaderHolder(View itemView) {
      super(itemView);
      nameView = (TextView) itemView.findViewById(R.id.tv_name);
      divider = itemView.findViewById(R.id.divider);
    }
  }

  /**
   * Caches the views of a deleted-message row. It keeps the same profile, time and read-receipt
   * views as the other message holders but registers no click listener and does not set an emoji
   * size.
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

    /**
     * Private, so only the enclosing adapter and its nested classes can create this holder. Each
     * cast must match the view type declared in the inflated layout, or construction throws
     * ClassCastException.
     */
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
      // The combined time-and-receipt container is cached separately from the receipt container
      // itself, so binding code can show or hide either one on its own.
      this.timeAndReceiptContainer = (LinearLayout) itemView.findViewById(R.id.ll_time_and_receipt);
    }
  }

  /**
   * Caches a plain text row. messageText is held as an ordinary TextView rather than
   * CustomEmojiTextView, so no emoji size is set here.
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

    /**
     * The constructor is private, so this holder can only be created from inside the adapter.
     */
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

      // The listener is attached once, when the holder is created, and is kept while the holder is
      // recycled, so it does not need to be set again at bind time.
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Looks up chatFragment at click time, so the fragment can be assigned after the holder
          // exists. It must still be non-null when the tap arrives.
          chatFragment.closeKeyboardPanel();
        }
      });
    }
  }

  /**
   * Holds only the date label of a divider row. Like the name header, it has no click handling.
   */
  public class DateDividerViewHolder extends RecyclerView.ViewHolder {
    private TextView dateText;

    private DateDividerViewHolder(View itemView) {
      super(itemView);
      this.dateText = ((TextView) itemView.findViewById(R.id.tvDate));
    }
  }

  /**
   * Caches a file-message row: a rounded file image, the file name, an info line, an optional
   * message and a reaction GIF view, along with the shared profile, time and receipt views.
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
      // Runs in the constructor, so the adapter's context must already be set when this holder is
      // created. The lookup just above must also succeed, or this call fails on a null view.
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
   * Caches an animoji row, whose main content is a GifImageView. No text view is sized here, so
   * this constructor does not read context.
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
      this.profilePictureContainer = ((FrameLayout) itemView.findViewById(R.id.fl_profile_picture));
      this.userImage = ((ImageView) itemView.findViewById(R.id.ivUser));
      this.initialsText = ((TextView) itemView.findViewById(R.id.tv_name_initials));
      this.timeText = ((TextView) itemView.findViewById(R.id.msg_time));
      this.animojiView = ((GifImageView) itemView.findViewById(R.id.iv_animoji));
      this.spaceView = itemView.findViewById(R.id.space);
      this.readReceiptContainer = ((LinearLayout) itemView.findViewById(R.id.ll_read_receipt_container));
      this.timeAndReceiptContainer = (LinearLayout) itemView.findViewById(R.id.ll_time_and_receipt);

      // Tapping anywhere on the row closes the fragment's keyboard panel. Child views that consume
      // their own clicks will not reach this listener.
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          chatFragment.closeKeyboardPanel();
        }
      });
    }
  }

  /**
   * Caches a text row that carries a reaction GIF next to its emoji text.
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
      // The emoji size is set after messageText is assigned a few lines above; moving this call
      // earlier would dereference a null field.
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
   * Caches an image-message row. It holds both a still image view and a separate GIF image inside
   * a rounded layout, plus an optional caption, so binding code can show whichever one fits the
   * message.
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
      // Sets the caption's emoji size to 16 dp when the holder is built, which requires context to
      // be set at that point.
      this.messageText.setEmojiconSize(AppUtils.dpToPixels(context, 16));
      this.reactionGif = ((GifImageView) itemView.findViewById(R.id.tv_reaction_code));
      this.messageImageLayout = ((RelativeLayout) itemView.findViewById(R.id.rlMessageImage));
      this.spaceView = itemView.findViewById(R.id.space);
      // The GIF image and its rounded container are cached next to the still image, so a single
      // holder layout can serve both kinds of picture.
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
   * Caches a GIF-image row. It uses the same image ids as ImageMessageHolder but has no caption
   * text view.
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
      // The still image and the GIF image are looked up by the same ids as in ImageMessageHolder,
      // so both holders expect layouts that share these ids.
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
   * Caches a message row that can show quoted text with its own time, above the sender's own
   * message text.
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
      // Both the quote and the main text get the same 16 dp emoji size. Either lookup returning
      // null would make the constructor throw here.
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
   * Caches a compact text row that holds a name text view and a reaction GIF view as well as the
   * message text.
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

    /**
     * Public constructor, so code outside the adapter can also create this holder from an inflated
     * compact text layout.
     */
    public CompactTextHolder(View itemView) {
      super(itemView);
      this.profileFrame = ((FrameLayout) itemView.findViewById(R.id.fl_profile_picture));
      this.userImage = ((ImageView) itemView.findViewById(R.id.ivUser));
      this.initialsText = ((TextView) itemView.findViewById(R.id.tv_name_initials));
      this.messageText = ((CustomEmojiTextView) itemView.findViewById(R.id.tvMessageText));
      this.timeText = ((TextView) itemView.findViewById(R.id.msg_time));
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
   * Caches a link-preview card: an image, a title, a detail line, and a bottom container whose
   * visibility binding code can toggle.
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
      // bottomContainer is kept as a plain View, since this holder never needs layout-specific
      // methods on it.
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
   * Caches an event card with an image, a title, a host line and an optional message.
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
      // Unlike most holders here, the container is cast to RelativeLayout, so the event layout
      // must declare that id as a RelativeLayout or construction throws ClassCastException.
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
   * Caches a video row: a thumbnail with a play icon overlay, a title, a host line, a message and
   * a bottom container.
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
      // The emoji size is set right after the lookup, so the video layout must contain the
      // tvMessage id, or this call fails on null.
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
   * Caches a row that shows emoji on their own, in a larger size than the other text rows.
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
      // Uses 50 dp against the 16 dp used by the other holders, a bit more than three times the
      // size, so emoji-only messages stand out.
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
}
