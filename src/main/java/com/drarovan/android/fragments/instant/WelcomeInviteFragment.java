/*
 * Shows the second intro screen. Its contacts and email entries open PhoneContactActivity and
 * InviteViaEmailActivity for a result, flagged with from_welcome. Once both activities have
 * returned, with any result code, the arrow appears. The arrow either leaves at once when the
 * instant_intro_visited preference is set, or first calls completeInstantIntro and leaves on its
 * answer. Skip and each leave path pop two back-stack entries.
 */
package com.drarovan.android.fragments.instant;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.invite.InviteViaEmailActivity;
import com.drarovan.android.activities.invite.PhoneContactActivity;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.UserProfileApi;

public class WelcomeInviteFragment extends BaseLoadFragment {


    /**
     * As final fields with constant values, these two codes can serve as case labels in
     * onActivityResult.
     */
    final int contactRequestCode = 1000;
    final int emailRequestCode = 1001;

    private View rootView;

    private TextView contactsText;
    private TextView emailText;
    private ImageView arrowImage;
    private TextView skipText;

    /**
     * Set only in onActivityResult and not saved, so a recreated fragment starts with both false
     * and the arrow hidden.
     */
    private boolean emailInvited = false;
    private boolean contactsInvited = false;

    private void bindViews() {
        contactsText = (TextView) rootView.findViewById(R.id.txt_welcome_invite_addressbook);
        contactsText.setOnClickListener(clickListener);

        emailText = (TextView) rootView.findViewById(R.id.txt_welcome_invite_email);
        emailText.setOnClickListener(clickListener);

        arrowImage = (ImageView) rootView.findViewById(R.id.img_welcome_invite_arrow);
        arrowImage.setOnClickListener(clickListener);

        skipText = (TextView) rootView.findViewById(R.id.txt_welcome_skip);
        skipText.setOnClickListener(clickListener);
    }

    /**
     * One listener serves all four views and matches by view identity; at most one branch fires
     * per click.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == contactsText) {
                Intent intent = new Intent(getActivity(), PhoneContactActivity.class);
                intent.putExtra("from_welcome", true);
                startActivityForResult(intent, contactRequestCode);
            }
            if (view == emailText) {
                Intent intent = new Intent(getActivity(), InviteViaEmailActivity.class);
                intent.putExtra("from_welcome", true);
                startActivityForResult(intent, emailRequestCode);
            }
            if (view == skipText) {
                // Two entries are popped so that this screen and the entry below it both close.
                getFragmentManager().popBackStack();
                getFragmentManager().popBackStack();
            }
            if (view == arrowImage) {
                // A set preference means the intro was already completed, so no request is sent
                // again.
                if (AppPreferences.getInstance(getActivity()).getBoolean("instant_intro_visited")) {
                    getFragmentManager().popBackStack();
                    getFragmentManager().popBackStack();
                } else {
                    startIntroRequest();
                }
            }
        }
    };

    /**
     * The arrow appears only after both invite activities have returned, in either order.
     */
    private void showArrowIfReady() {
        if (!emailInvited) return;
        if (!contactsInvited) return;
        arrowImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadData() {
        ((NavigationDrawerActivity)getActivity()).applyStatusBarForActivity("");
        ((NavigationDrawerActivity)getActivity()).setToolbarColor(R.color
                .white);
        ((NavigationDrawerActivity)getActivity()).setNavigationIcon(R.drawable.ic_close_button_black);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so a cancelled invite also counts as done. Unknown
        // request codes return before the arrow check.
        switch (requestCode) {
            case contactRequestCode:
                contactsInvited = true;
                break;
            case emailRequestCode:
                emailInvited = true;
                break;
            default:
                return;
        }
        showArrowIfReady();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_welcome_invite_network, null);
        bindViews();

        return rootView;
    }

    private ApiCallback<BaseResponse> introCallback = new ApiCallback<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse baseResponse) {
            handleSuccess(baseResponse);
        }

        @Override
        public void onFailure(BaseResponse baseResponse) {
            handleFailure(baseResponse);
        }

        // A null or rejected answer leaves the user on this screen with the preference unset, so
        // tapping the arrow sends the request again.
        public void handleSuccess(BaseResponse response) {
            if (response == null) return;
            if (!ErrorHandler.getInstance().handleError(getActivity(), response)) return;
            AppPreferences.getInstance(getActivity()).putBoolean("instant_intro_visited", true);
            getFragmentManager().popBackStack();
            getFragmentManager().popBackStack();
        }

        // This path does not look at the response, so it behaves the same for a null response.
        public void handleFailure(BaseResponse response) {
            // A failed request still marks the intro as visited and leaves the intro screens
            AppPreferences.getInstance(getActivity()).putBoolean("instant_intro_visited", true);
            getFragmentManager().popBackStack();
            getFragmentManager().popBackStack();
        }
    };

    /**
     * The answer arrives in introCallback, which decides whether the preference is set and the
     * screens are left.
     */
    private void startIntroRequest() {
        UserProfileApi.getInstance(getActivity()).completeInstantIntro(introCallback);
    }
}
