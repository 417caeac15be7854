/*
 * Lets the user report a post. Each of the five reason rows sends the same report request for the
 * post id received in the intent, whichever row was tapped. A progress dialog shows during the
 * request; the callback hides it, shows a toast on failure and opens a thank-you screen on
 * success. When that screen returns result 42, this activity sets result 40 for its caller and
 * finishes.
 */
package com.drarovan.android.activities.social;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.model.apiresponse.social.ReportInAppropriateResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.SocialDataManager;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;

public class ReportPostActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "selected_post_id" extra in onCreate; it is null if the extra is absent and is
     * sent as-is.
     */
    private String postId;

    /**
     * Must run after setContentView, since every lookup here uses findViewById.
     */
    private void bindClickListeners() {
        setupToolbar();

        findViewById(R.id.text_view_i_do_not_like).setOnClickListener(this);
        findViewById(R.id.text_view_post_is_scam).setOnClickListener(this);
        findViewById(R.id.text_view_people_at_risk).setOnClickListener(this);
        findViewById(R.id.text_view_content_should).setOnClickListener(this);
        findViewById(R.id.text_view_content_nudity).setOnClickListener(this);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar is registered as the action bar before its custom title and navigation views
        // are configured.
        setSupportActionBar(toolbar);

        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tvTitleToolBar);
        ImageView ivNavigationItem = (ImageView) toolbar.findViewById(R.id.ivNavigation);
        tvTitle.setText(R.string.title_report_post);
        toolbar.setContentInsetStartWithNavigation(0);
        tvTitle.setTextColor(ContextCompat.getColor(this, R.color.social_tool_bar));
        toolbar.setBackgroundColor(Color.WHITE);
        ivNavigationItem.setImageResource(R.drawable.ic_left);
        ivNavigationItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Request code 41 is the value onActivityResult checks for.
     */
    private void openThankYou() {
        Intent intent = new Intent(this, ThankYouActivity.class);
        startActivityForResult(intent, 41);
    }

    /**
     * One callback object serves every submitReport call; each branch hides the progress dialog
     * last, even when the response is null.
     */
    private ApiCallback<ReportInAppropriateResponse> reportCallback = new ApiCallback<ReportInAppropriateResponse>() {
        @Override
        public void onFailure(ReportInAppropriateResponse callbackObject) {
            if (callbackObject != null) {
                // A toast with the server's message appears only when handleNetworkError returns
                // true.
                if (ErrorHandler.getInstance().handleNetworkError(ReportPostActivity.this, callbackObject)) {
                    ToastHelper.getInstance().showToast(ReportPostActivity.this, callbackObject.getErrorMsg());
                }
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onSuccess(ReportInAppropriateResponse callbackObject) {
            if (callbackObject != null) {
                // The thank-you screen opens only when handleError returns true for the response
                // delivered to onSuccess.
                if (ErrorHandler.getInstance().handleError(ReportPostActivity.this, callbackObject)) {
                    openThankYou();
                }
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    public void submitReport(){
        // The progress shown here is hidden only by reportCallback, on success or failure.
        ProgressDialogManager.getInstance().showProgressForActivity(this, R.string.message_loading);
        SocialDataManager.getInstance(this).reportFeed(postId, reportCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both codes must match; any other result, such as backing out of the thank-you screen,
        // leaves this screen open.
        if (requestCode == 41 && resultCode == 42) {
            // Result 40 tells the caller that the report went through before this screen closes.
            setResult(40);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // All five reason rows fall into one branch, and the request carries only postId.
        switch (view.getId()){
            case R.id.text_view_i_do_not_like:
            case R.id.text_view_post_is_scam:
            case R.id.text_view_people_at_risk:
            case R.id.text_view_content_should:
            case R.id.text_view_content_nudity:
                submitReport();
                break;

            default:break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_post);
        bindClickListeners();

        postId = getIntent().getStringExtra("selected_post_id");
    }
}
