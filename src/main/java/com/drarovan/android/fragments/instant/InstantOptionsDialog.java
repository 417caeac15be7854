/*
 * Shows a full-width dialog at the bottom of the screen that lists text options in a RecyclerView
 * and passes taps to the listener given to setListener. The options come from the
 * "key_option_array" argument when any arguments are set, otherwise from the array_popup_instant
 * resource. The close icon and touches outside dismiss it; tapping an option does not dismiss it
 * unless the listener does.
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

public class InstantOptionsDialog extends DialogFragment {

    /**
     * Handed to ItemClickSupport in onCreateView, so it must be set before the view is created. A
     * later setListener does not reach the built list.
     */
    ItemClickSupport.OnItemClickListener listener;

    public void setListener(ItemClickSupport.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here because getDialog() is only available once the dialog exists.
        getDialog().getWindow().getAttributes().windowAnimations = com.drarovan.android.R.style.DialogFragmentAnimation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_preselect_message, container,
                false);

        final String[] options = getResources().getStringArray(R.array.array_popup_instant);
        Bundle args = getArguments();
        String[] displays;
        if (args != null) {
            // If arguments exist but lack this key, getStringArray returns null, and that null
            // reaches the adapter.
            displays = args.getStringArray("key_option_array");
        } else {
            displays = options;
        }

        RecyclerView rvMessages = (RecyclerView) content.findViewById(R.id.recycler_messages);
        rvMessages.setHasFixedSize(true);
        rvMessages.setLayoutManager(new LinearLayoutManager(getActivity()));

        PreselectMessageAdapter adapter = new PreselectMessageAdapter(getActivity(), displays);
        rvMessages.setAdapter(adapter);
        ItemClickSupport itemClickSupport = ItemClickSupport.of(rvMessages);
        itemClickSupport.setOnItemClickListener(listener);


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

        // requestFeature must run before the dialog's content is set, which happens after
        // onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return content;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the full-screen width is applied again after, for example, a
        // rotation changes the display width.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Let the dialog span the full screen width
        params.width = getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(params);
        super.onResume();
    }

}
