/*
 * Full-screen delete confirmation. The arguments fill the title and detail, and the content line
 * is built from the title. Yes calls onConfirm, No and the back icon call onCancel, and every
 * button then dismisses. Views are bound in onActivityCreated, after onCreateView has created
 * them, and onResume sizes the window to the display.
 */
package com.drarovan.android.fragments.cloud;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.drarovan.android.R;

/**
 * Full-screen confirmation for deleting an item. Arguments must contain "title" and "detail".
 * Without a listener the buttons only dismiss.
 */
public class DeleteItemDialogFragment extends DialogFragment {


    private Activity activity;
    private ConfirmListener listener;

    private TextView titleView, detailView, contentView;


    /**
     * Uses getView(), so it must run after onCreateView has returned, which is why
     * onActivityCreated calls it.
     */
    private void bindViews() {


        titleView = (TextView) getView().findViewById(R.id.tv_title);
        detailView = (TextView) getView().findViewById(R.id.tv_detail);
        contentView = (TextView) getView().findViewById(R.id.tv_content);
        getView().findViewById(R.id.tv_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });
        getView().findViewById(R.id.tv_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });
        // The back icon behaves exactly like No.
        getView().findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null makes the buttons only dismiss.
     */
    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        activity = getActivity();
        bindViews();

        Bundle arguments = getArguments();

        String title = arguments.getString("title");
        String detail = arguments.getString("detail");

        titleView.setText(title);
        detailView.setText(detail);

        // The title is inserted into the question, e.g. a title of Report.pdf makes the content
        // ask whether to delete Report.pdf.
        contentView.setText(String.format("Are you sure want to delete %s?", title));


        super.onActivityCreated(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflator
                .inflate(R.layout.fragment_delete_item, container, false);
        // requestFeature has to come before the window gets its content, so it is called here,
        // before the dialog's view is set.
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // stretch the dialog over the whole screen
        WindowManager.LayoutParams params = getDialog().getWindow()
                .getAttributes();
        // Width and height come from the display metrics in pixels, e.g. a 1080×1920 display gives
        // a 1080×1920 window.
        params.width = getResources().getDisplayMetrics().widthPixels;
        params.height = getResources().getDisplayMetrics().heightPixels;

        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
        super.onResume();
    }


    /**
     * onConfirm is called for Yes, onCancel for No or the back icon; both run before the dialog
     * dismisses.
     */
    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }


}
