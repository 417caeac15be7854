/*
 * Shows a full-width dialog at the bottom of the screen with actions for one chat message. The
 * option list is chosen from a string-array resource by messageType, and a tapped option is
 * matched by its text to one ActionListener callback that receives the stored message position.
 * configure must run before the dialog is shown. Position and type survive recreation through the
 * saved instance state, but the listener does not, so after recreation every tap only dismisses
 * the dialog.
 */
package com.drarovan.android.fragments.instant;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.drarovan.android.R;
import com.drarovan.android.chat.adapter.PreselectMessageAdapter;
import com.drarovan.android.recyclerview.ItemClickSupport;

public class MessageActionDialog extends DialogFragment {

    private ActionListener listener;
    /**
     * This is the message's position in the caller's list, passed back unchanged to every
     * ActionListener callback; it is not the index of the tapped option.
     */
    private int messagePosition;
    private int messageType;

    private static final String KEY_MESSAGE_POSITION = "message_position";
    private static final String KEY_MESSAGE_TYPE = "message_type";

    /**
     * Must be called before the dialog is shown; without a listener every option only dismisses
     * the dialog.
     */
    public void configure(ActionListener listener, int position, int messageType) {
        this.listener = listener;
        this.messagePosition = position;
        this.messageType = messageType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The current field values serve as defaults, so a bundle without these keys keeps
            // whatever configure set.
            messagePosition = savedInstanceState.getInt(KEY_MESSAGE_POSITION, messagePosition);
            messageType = savedInstanceState.getInt(KEY_MESSAGE_TYPE, messageType);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_MESSAGE_POSITION, messagePosition);
        outState.putInt(KEY_MESSAGE_TYPE, messageType);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = com.drarovan.android.R.style.DialogFragmentAnimation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_preselect_message, container,
                false);

        // Types 0 to 3 and 9 pick the arrays for the user's own messages, and types 4, 5, 7 and 8
        // pick the arrays for others' messages. Any other value, including 6, falls back to
        // message_other_normal.
        final int arrayId;
        if (messageType == 0) {
            arrayId = R.array.message_mine_text;
        } else if (messageType == 1) {
            arrayId = R.array.message_mine_image;
        } else if (messageType == 2) {
            arrayId = R.array.message_mine_normal;
        } else if (messageType == 3) {
            arrayId = R.array.message_mine_quote;
        } else if (messageType == 9) {
            arrayId = R.array.message_mine_animoji;
        } else if (messageType == 4) {
            arrayId = R.array.message_other_text;
        } else if (messageType == 5) {
            arrayId = R.array.message_other_image;
        } else if (messageType == 7) {
            arrayId = R.array.message_other_quote;
        } else if (messageType == 8) {
            arrayId = R.array.message_other_emoji;
        } else {
            arrayId = R.array.message_other_normal;
        }

        final String[] options = getResources().getStringArray(arrayId);

        RecyclerView rvMessages = (RecyclerView) content.findViewById(R.id.recycler_messages);
        rvMessages.setHasFixedSize(true);
        rvMessages.setLayoutManager(new LinearLayoutManager(getActivity()));

        PreselectMessageAdapter adapter = new PreselectMessageAdapter(getActivity(), options);
        rvMessages.setAdapter(adapter);

        // ITEM CLICK
        ItemClickSupport itemClickSupport = ItemClickSupport.of(rvMessages);
        itemClickSupport.setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {
                // A null listener means configure was never called or the dialog was recreated;
                // the tap then only closes the dialog.
                if (listener == null) {
                    dismiss();
                    return;
                }
                // Dispatch compares the option's exact text. Example: a row reading "Copy" calls
                // onCopy(messagePosition). Text that matches none of the six labels, including
                // reworded or translated resource strings, calls nothing but still dismisses the
                // dialog.
                switch (options[position]) {
                    case "Edit":
                        listener.onEdit(messagePosition);
                        break;
                    case "Delete":
                        listener.onDelete(messagePosition);
                        break;
                    case "Copy":
                        listener.onCopy(messagePosition);
                        break;
                    case "Quote":
                        listener.onQuote(messagePosition);
                        break;
                    case "Like :thumbsup:":
                        listener.onLike(messagePosition);
                        break;
                    case "Download":
                        listener.onDownload(messagePosition);
                        break;
                    default:
                        break;
                }
                // The dialog closes after every recognised or unrecognised option.
                dismiss();
            }
        });


        content.findViewById(R.id.tv_title).setVisibility(View.INVISIBLE);
        content.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        getDialog().setCanceledOnTouchOutside(true);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return content;
    }

    @Override
    public void onResume() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Let the dialog span the full screen width
        params.width = getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(params);
        super.onResume();
    }

    /**
     * Each callback receives the message position given to configure.
     */
    public interface ActionListener {
        void onEdit(int position);

        void onDelete(int position);

        void onCopy(int position);

        void onQuote(int position);

        void onLike(int position);

        void onDownload(int postion);
    }
}
