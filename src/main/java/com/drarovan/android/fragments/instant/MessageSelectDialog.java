/*
 * Shows a full-width dialog at the bottom of the screen that displays a caller-supplied
 * PreselectMessageAdapter and returns the tapped item's text through SelectListener.onSelect, then
 * dismisses itself. configure must supply both the adapter and the listener before the view is
 * created. Without an adapter the list is empty, and only the close icon or an outside touch
 * dismisses the dialog. Unlike the other option dialogs it leaves the title view as the layout
 * defines it.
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

public class MessageSelectDialog extends DialogFragment {

    /**
     * Must be non-null whenever an adapter is configured, because the click handler calls it
     * without a check.
     */
    private SelectListener listener;
    /**
     * Held by reference and not saved, so a recreated dialog has no adapter and shows an empty
     * list.
     */
    private PreselectMessageAdapter adapter;

    public void configure(SelectListener listener, PreselectMessageAdapter adapter) {
        this.listener = listener;
        this.adapter = adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogFragmentAnimation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_preselect_message, container,
                false);


        RecyclerView rvMessages = (RecyclerView) content.findViewById(R.id.recycler_messages);
        rvMessages.setHasFixedSize(true);
        rvMessages.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Click handling is attached only along with the adapter, so an unconfigured dialog reacts
        // only to the close icon and outside touches.
        if (adapter != null) {
            rvMessages.setAdapter(adapter);

            ItemClickSupport itemClickSupport = ItemClickSupport.of(rvMessages);
            itemClickSupport.setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView recyclerView, int position, View v) {
                    // The row position indexes the same adapter that drew the row, so the text
                    // passed on is the text that was displayed.
                    listener.onSelect(adapter.getItem(position));
                    dismiss();
                }
            });
        }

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

    public interface SelectListener {
        void onSelect(String item);
    }
}
