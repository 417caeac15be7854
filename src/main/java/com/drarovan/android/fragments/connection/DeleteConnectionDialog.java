/*
 * Confirms removing a contact or group member, or leaving a group. The arguments carry up to three
 * Gson JSON strings (detail, member_detail, connnection_detail) and a fromProfile flag.
 * onActivityCreated parses them, initViews sets the texts and button handlers, and populateDetails
 * fills the contact header from whichever objects are present. The caller hears the answer through
 * DeleteConnectionListener, and onResume stretches the dialog window to the full display size.
 */
package com.drarovan.android.fragments.connection;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.model.apiresponse.digidex.GetConnectionListResponse;
import com.drarovan.android.model.apiresponse.instant.ChatMember;
import com.drarovan.android.model.apiresponse.profile.MyProfileResponse;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;
import com.google.gson.Gson;

public class DeleteConnectionDialog extends DialogFragment {
    private TextView nameView;
    private TextView titleView;
    private TextView initialsView;
    private TextView dialogMessage;
    private TextView dialogTitle;
    private ImageView profileImage;
    private ImageView statusLight;
    private DeleteConnectionListener listener;
    private MyProfileResponse profile;
    private ChatMember member;
    private GetConnectionListResponse.MyConnection connection;

    /**
     * Read from the fromProfile argument, defaulting to false, and only used to choose the
     * dialog's title and message.
     */
    private boolean openedFromProfile = false;

    private void initViews() {
        nameView = (TextView) getView().findViewById(R.id.tvContactName);
        titleView = (TextView) getView().findViewById(R.id.tvContactTitle);
        initialsView = (TextView) getView().findViewById(R.id.tv_name_initials);
        profileImage = (ImageView) getView().findViewById(R.id.image_view_circle);
        statusLight = (ImageView) getView().findViewById(R.id.ivStatusLight);
        dialogTitle = (TextView) getView().findViewById(R.id.tv_title);
        dialogMessage = (TextView) getView().findViewById(R.id.tv_content);
        // Sets the wording for the profile case. A non-null member below overrides it, and with
        // neither, the layout's own texts stay.
        if (openedFromProfile) {
            dialogTitle.setText("Remove Contact");
            dialogMessage.setText("Are you sure you want to remove this contact?");
        }

        if (member != null) {
            // Check whether the member is the current user
            String myId = AppPreferences.getInstance(getActivity()).getUserProfile().getUserId();

            // Comparing the member's id with the stored user's id picks between leaving the group
            // and removing someone else. Both ids are expected to be non-null.
            if (member.getUserId().equals(myId)) {
                dialogTitle.setText("Leave Group");
                dialogMessage.setText("Are you sure you want to leave this group?");
            } else {
                dialogTitle.setText("Remove Contact");
                dialogMessage.setText("Are you sure you want to remove this member from the group?");
            }
        }
        // Without a listener the buttons only dismiss. The confirm button calls
        // onConfirm, while back, close and no all call onCancel.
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

        getView().findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });

        getView().findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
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
     * Each non-null source overwrites the same views in the order profile, member, connection, so
     * the last one present wins. For example, passing both member and connection shows the
     * connection's name. Only the profile branch sets the status light. The other two leave the
     * layout's image.
     */
    private void populateDetails() {
        if (profile != null) {
            // Expects the parsed profile to have non-null data and name, as in the profile screen.
            nameView.setText(profile.getData().getName().getFirstName() + " " + profile.getData().getName().getLastName());

            if (profile.getData().getExperience() != null && profile.getData().getExperience().size() > 0) {
                String titleName = "";
                if (profile.getData().getExperience().get(0).getFirmName() != null && profile.getData().getExperience().get(0).getFirmName().length() > 0) {
                    titleName += " @ " + profile.getData().getExperience().get(0).getFirmName();
                }
                titleView.setText(profile.getData().getExperience().get(0).getPosition());
            }

            String initialsString = AppUtils.getInitials(profile.getData().getName());
            initialsView.setText(initialsString);
            ImageLoader.getInstance().loadResource(getActivity(), R.drawable.bg_blue_profile_pic_without_stroke, profileImage);

            if (profile.getData().getMainImageURL() != null && profile.getData().getMainImageURL().getUrl() != null && !profile.getData().getMainImageURL().getUrl().equals("")) {
                ImageLoader.getInstance().loadUrlWithInsert(getActivity(), profile.getData().getMainImageURL().getUrl(), R.drawable.ic_profile_male, R.drawable.ic_profile_male, profileImage, ImageOptions.getInstance(getActivity()).getLargeUrl());
                initialsView.setVisibility(View.GONE);
            } else {
                initialsView.setVisibility(View.VISIBLE);
                initialsView.setText(initialsString);
                ImageLoader.getInstance().loadResource(getActivity(), R.drawable.bg_blue_profile_pic_without_stroke, profileImage);
            }

            if (profile.getData().isOnline()) {
                statusLight.setImageResource(R.drawable.status_green);

            } else {
                statusLight.setImageResource(R.drawable.status_gray);
            }
        }

        if (member != null) {
            nameView.setText(member.getName().getFirstName() + " " + member.getName().getLastName());
            // Members and connections show only the first experience entry's position, with no
            // firm name. An empty or null list keeps the layout's title.
            if (member.getExperience() != null && member.getExperience().size() > 0) {
                titleView.setText(member.getExperience().get(0).getPosition());
            }

            String initialsString = AppUtils.getInitials(member.getName());
            initialsView.setText(initialsString);
            ImageLoader.getInstance().loadResource(getActivity(), R.drawable.bg_blue_profile_pic_without_stroke, profileImage);

            // As for the profile, a null image object, null URL or empty URL means the initials
            // stay visible over the blue background.
            if (member.getMainImageUrl() != null && member.getMainImageUrl().getUrl() != null && !member.getMainImageUrl().getUrl().equals("")) {
                ImageLoader.getInstance().loadUrlWithInsert(getActivity(), member.getMainImageUrl().getUrl(), R.drawable.ic_profile_male, R.drawable.ic_profile_male, profileImage, ImageOptions.getInstance(getActivity()).getLargeUrl());
                initialsView.setVisibility(View.GONE);
            } else {
                initialsView.setVisibility(View.VISIBLE);
                initialsView.setText(initialsString);
                ImageLoader.getInstance().loadResource(getActivity(), R.drawable.bg_blue_profile_pic_without_stroke, profileImage);
            }
        }

        if (connection != null) {
            nameView.setText(connection.getName().getFirstName() + " " + connection.getName().getLastName());

            if (connection.getExperience() != null && connection.getExperience().size() > 0) {
                titleView.setText(connection.getExperience().get(0).getPosition());
            }

            String initialsString = AppUtils.getInitials(connection.getName());
            initialsView.setText(initialsString);
            ImageLoader.getInstance().loadResource(getActivity(), R.drawable.bg_blue_profile_pic_without_stroke, profileImage);

            if (connection.getMainImageURL() != null && connection.getMainImageURL().getUrl() != null && !connection.getMainImageURL().getUrl().equals("")) {
                ImageLoader.getInstance().loadUrlWithInsert(getActivity(), connection.getMainImageURL().getUrl(), R.drawable.ic_profile_male, R.drawable.ic_profile_male, profileImage, ImageOptions.getInstance(getActivity()).getLargeUrl());
                initialsView.setVisibility(View.GONE);
            } else {
                initialsView.setVisibility(View.VISIBLE);
                initialsView.setText(initialsString);
                ImageLoader.getInstance().loadResource(getActivity(), R.drawable.bg_blue_profile_pic_without_stroke, profileImage);
            }
        }

    }

    /**
     * The listener lives only in this field, so it must be set on this instance before a button is
     * tapped.
     */
    public void setListener(DeleteConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        Bundle args = getArguments();
        String json = args.getString("detail");
        // Gson returns null for a null string, so an argument key that is absent leaves the
        // matching field null, and populateDetails then skips it.
        profile = new Gson().fromJson(json, MyProfileResponse.class);
        json = args.getString("member_detail");
        member = new Gson().fromJson(json, ChatMember.class);
        json = args.getString("connnection_detail");
        connection = new Gson().fromJson(json, GetConnectionListResponse.MyConnection.class);

        openedFromProfile = args.getBoolean("fromProfile", false);

        // Both helpers call getView(), which onCreateView has already provided by this point in
        // the lifecycle.
        initViews();
        populateDetails();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_delete_connection, container, false);
        // Touches outside the dialog cancel it through the Dialog itself, so neither listener
        // method is called on that path.
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        // Runs on every resume, so the window fills the display's current width and height each
        // time the dialog returns. The window's attributes are WindowManager.LayoutParams, which
        // makes the cast back safe.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = getResources().getDisplayMetrics().widthPixels;
        params.height = getResources().getDisplayMetrics().heightPixels;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
        super.onResume();
    }

    /**
     * onConfirm is called only by the yes button. onCancel is called by the no, back and close
     * buttons, and each button dismisses the dialog after calling the listener.
     */
    public interface DeleteConnectionListener {
        void onConfirm();

        void onCancel();
    }
}
