/*
 * Lets the user type several email addresses into a list and sends them as invites, then swaps the
 * send button for a tappable success message. onCreate reads the "from_welcome" extra, builds the
 * views and toolbar, then attaches an EmailEntryAdapter that is given this activity. The public
 * setAddMoreEnabled and updateSendButton methods let code holding the activity drive the "add
 * more" footer and the send button's label. Tapping send shows a progress dialog and calls
 * FriendService, and responseCallback hides that dialog on both success and failure before any
 * result is shown.
 */
package com.drarovan.android.activities.invite;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.adapter.invite.EmailEntryAdapter;
import com.drarovan.android.model.apiresponse.invite.InviteViaEmailResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.FriendService;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;

public class InviteViaEmailActivity extends BaseActivity {
    private ListView listView;
    private EmailEntryAdapter adapter;
    private Button sendButton;
    private TextView successView;
    private TextView addMoreView;

    private boolean fromWelcome = false;

    /**
     * The progress dialog is hidden on every path, including a null response, and handleResponse
     * runs only when ErrorHandler.handleError returns true for the response.
     */
    private ApiCallback<InviteViaEmailResponse> responseCallback = new ApiCallback<InviteViaEmailResponse>() {
        @Override
        public void onSuccess(InviteViaEmailResponse data) {
            if (data != null && ErrorHandler.getInstance()
                    .handleError(InviteViaEmailActivity.this, data)){
                handleResponse(data);
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(InviteViaEmailResponse data) {
            // The toast with the server's error message appears only when handleNetworkError
            // returns true; otherwise nothing is shown beyond hiding the progress.
            if (data != null && ErrorHandler.getInstance()
                    .handleNetworkError(InviteViaEmailActivity.this, data)){
                ToastHelper.getInstance().showToast(InviteViaEmailActivity.this, data.getErrorMsg());
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    /**
     * An empty result list gives one generic toast. Otherwise each entry whose status is
     * explicitly false shows its own message, and any entry with a null or true status counts as
     * sent. For example, statuses [false, true, false] give two toasts and still show the success
     * view.
     */
    private void handleResponse(InviteViaEmailResponse data) {
        if (data.getData().size() == 0) {
            ToastHelper.getInstance().showToast(this, "Failed to send invite.");
        } else {
            for (InviteViaEmailResponse.Data entry : data.getData()) {
                if (entry.isStatus() != null && !entry.isStatus()) {
                    String errorMsg = entry.getMessage();
                    ToastHelper.getInstance().showToast(this, errorMsg);
                } else {
                    sendButton.setVisibility(View.INVISIBLE);
                    successView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void initViews() {
        initToolbar();

        listView = (ListView) findViewById(R.id.listSettings);
        sendButton = (Button) findViewById(R.id.send_button);
        successView = (TextView) findViewById(R.id.tv_success);

        // The footer is inflated without a parent and starts disabled and gray until
        // setAddMoreEnabled(true) is called.
        addMoreView = (TextView) getLayoutInflater().inflate(R.layout.add_more_cell, null);
        listView.addFooterView(addMoreView);
        addMoreView.setEnabled(false);
        addMoreView.setTextColor(getResources().getColor(R.color.gray_light));
        addMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.addEmptyEntry();

                // The equality check runs right after each added row, so the footer is removed
                // when the list reaches ten entries, which caps the list at ten.
                if (adapter.getCount() == 10) {
                    listView.removeFooterView(addMoreView);
                }
            }
        });

        successView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_OK tells the caller that invites went out.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.tvTitleToolBar);
        ImageView mNavIcon = (ImageView) toolbar.findViewById(R.id.ivNavigation);

        toolbarTitle.setText("Invite Via Email");
        toolbar.setContentInsetStartWithNavigation(0);
        toolbarTitle.setTextColor(ContextCompat.getColor(this, R.color.invite_tool_bar));
        // The title colour depends on fromWelcome, so onCreate must read that extra before calling
        // initViews.
        toolbarTitle.setTextColor(ContextCompat.getColor(this, fromWelcome
                ? R.color.invite_tool_bar_from_welcome
                : R.color.invite_tool_bar));
        toolbar.setBackgroundColor(Color.WHITE);
        mNavIcon.setImageResource(R.drawable.ic_left);
        mNavIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(InviteViaEmailActivity.this);
                finish();
            }
        });
    }

    /**
     * Enabled uses invite_blue, disabled uses gray_light, matching the footer's initial gray
     * state.
     */
    public void setAddMoreEnabled(boolean enabled) {
        addMoreView.setEnabled(enabled);
        addMoreView.setTextColor(enabled ?
                getResources().getColor(R.color.invite_blue) : getResources().getColor(R.color.gray_light));
    }

    /**
     * Once the success view is visible the button stays hidden whatever the count. A count of 1
     * gives "1 Invite" and 3 gives "3 Invites"; INVISIBLE keeps the button's layout space.
     */
    public void updateSendButton(int count) {
        if (count > 0 && successView.getVisibility() != View.VISIBLE) {
            sendButton.setVisibility(View.VISIBLE);
            sendButton.setText(count > 1 ? count + " Invites" : count + " Invite");
        } else {
            sendButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_via_email);
        fromWelcome = getIntent().getBooleanExtra("from_welcome", false);
        initViews();

        // The footer's click listener reads this field when tapped, so the adapter must exist
        // before the footer can be used.
        adapter = new EmailEntryAdapter(this);
        listView.setAdapter(adapter);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("===InviteViaEmail==","User clicked on Send Button");
                // A null list from the adapter means nothing is sent.
                if (adapter.getValidEmails() != null) {
                    sendInvites();
                }
            }
        });
    }

    private void sendInvites() {
        // This progress dialog is hidden in both branches of responseCallback.
        ProgressDialogManager.getInstance().showProgressWithResource(this, R.string.message_loading);
        FriendService.getInstance(this).inviteViaEmail(adapter.getValidEmails(), responseCallback);
    }
}
