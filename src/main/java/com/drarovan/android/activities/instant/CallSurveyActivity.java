/*
 * Lets the user pick a star count for a call and send it with a matching label, or skip. The
 * rating listener enables submit and sets the label, and submitSurvey shows a progress dialog and
 * sends the count and label through ChatService. submitCallback then hides that dialog on either
 * outcome.
 */
package com.drarovan.android.activities.instant;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.drarovan.android.views.RatingBar;

/**
 * Post-call rating screen. The "id" extra names the call being rated, and any server reply,
 * success or failure, closes the screen.
 */
public class CallSurveyActivity extends BaseActivity {

    private RatingBar ratingBar;
    private TextView noteView;
    private TextView skipView;
    private Button submitButton;

    String memberId;

    /**
     * Sends the rating bar's current count with noteView's text, which the listener sets from that
     * count, e.g. 4 stars send 4 and "Good"; the progress dialog stays up until submitCallback
     * hides it.
     */
    private void submitSurvey() {
        ProgressDialogManager.getInstance().showProgressWithResource(this, R.string.message_loading);
        ChatService.getInstance(this).submitReview(memberId, ratingBar.getCount(), noteView.getText().toString(), submitCallback);
    }

    private ApiCallback<BaseResponse> submitCallback = new ApiCallback<BaseResponse>() {
        @Override
        public void onFailure(BaseResponse errorBody) {
            // A toast shows only for a non-null body when handleNetworkError returns true; the
            // dialog is hidden in every case.
            if (errorBody != null && ErrorHandler.getInstance().handleNetworkError(CallSurveyActivity.this, errorBody)) {
                ToastHelper.getInstance().showToast(CallSurveyActivity.this, errorBody.getErrorMsg());
            }
            ProgressDialogManager.getInstance().hideProgress();
            finish();
        }
        @Override
        public void onSuccess(BaseResponse data) {
            if (data != null) {
                // The return value of handleError is ignored, so the result of the check does not
                // change the flow.
                ErrorHandler.getInstance().handleError(CallSurveyActivity.this, data);
            }
            ProgressDialogManager.getInstance().hideProgress();
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_call_survey);

        // getExtras() is dereferenced directly, so the launcher must pass extras.
        memberId = getIntent().getExtras().getString("id");

        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        noteView = (TextView) findViewById(R.id.tv_note);
        skipView = (TextView) findViewById(R.id.tv_skip);
        submitButton = (Button) findViewById(R.id.btn_submit);

        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip closes the screen without sending a review.
                finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSurvey();
            }
        });

        ratingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, int previousCount, int currentCount) {
                // Count 0 disables submit and clears the label, so no review can be sent without a
                // star; counts outside 0 to 5 hit default and leave both as they were.
                switch (currentCount) {
                    case 0:
                        submitButton.setEnabled(false);
                        noteView.setText("");
                        break;
                    case 1:
                        submitButton.setEnabled(true);
                        noteView.setText("Very poor");
                        break;
                    case 2:
                        submitButton.setEnabled(true);
                        noteView.setText("Poor");
                        break;
                    case 3:
                        submitButton.setEnabled(true);
                        noteView.setText("Satisfactory");
                        break;
                    case 4:
                        submitButton.setEnabled(true);
                        noteView.setText("Good");
                        break;
                    case 5:
                        submitButton.setEnabled(true);
                        noteView.setText("Great");
                        break;
                    default:
                        break;
                }
            }
        });

    }
}
