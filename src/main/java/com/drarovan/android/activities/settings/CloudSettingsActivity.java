/*
 * Shows the user's cloud storage usage. onCreate starts a request through CloudApiClient behind a
 * progress dialog, and cloudCallback hands an accepted response to showUsage. showUsage writes the
 * photo, document and note sizes as formatted text and turns each size into a share of a
 * 360-degree chart. It then animates both the chart and the used-storage counter over one second,
 * and the counter's timer reads the context field set in onCreate.
 */
package com.drarovan.android.activities.settings;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.model.apiresponse.settings.SettingCloudResponse;
import com.drarovan.android.utilities.FileHelper;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.drarovan.android.views.CloudSettingChart;

/**
 * Cloud Storage Usage Activity
 */
public class CloudSettingsActivity extends BaseActivity {

    /**
     * Set to this activity in onCreate; the CountDownTimer in showUsage uses it to format sizes.
     */
    private Context context;
    private TextView photosText;
    private TextView documentsText;
    private TextView notesText;
    private CloudSettingChart storageChart;
    private TextView usedText;
    private TextView totalText;
    private Toolbar toolbar;

    // Callback for API response
    private ApiCallback<SettingCloudResponse> cloudCallback = new ApiCallback<SettingCloudResponse>() {
        @Override
        public void onSuccess(SettingCloudResponse response) {
            if (response != null && ErrorHandler.getInstance().handleError(CloudSettingsActivity.this, response)) {
                showUsage(response);
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(SettingCloudResponse response) {
            if (response != null && ErrorHandler.getInstance().handleNetworkError(CloudSettingsActivity.this, response)) {
                ToastHelper.getInstance().showToast(CloudSettingsActivity.this, response.getErrorMsg());
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    /**
     * Reads image, document, note, total and used sizes from response.getData(), and every shown
     * size is formatted through FileHelper.getFileSize.
     */
    private void showUsage(SettingCloudResponse response) {
        // Update individual category sizes
        photosText.setText(FileHelper.getInstance().getFileSize(this, response.getData().getImageSize()));
        documentsText.setText(FileHelper.getInstance().getFileSize(this, response.getData().getDocumentSize()));
        notesText.setText(FileHelper.getInstance().getFileSize(this, response.getData().getNoteSize()));

        // Calculate chart segments based on usage
        float imagePercent = (float) response.getData().getImageSize() / response.getData().getTotalSize();
        float docPercent = (float) response.getData().getDocumentSize() / response.getData().getTotalSize();
        float notePercent = (float) response.getData().getNoteSize() / response.getData().getTotalSize();

        float imageDegrees = imagePercent * 360;
        float docDegrees = docPercent * 360;
        float noteDegrees = notePercent * 360;

        // The segment angles go to the chart before the animator starts calling setProgress.
        storageChart.setSegments(imageDegrees, docDegrees, noteDegrees);

        // Animate chart progress
        ValueAnimator animator = ValueAnimator.ofFloat(0, imageDegrees + docDegrees + noteDegrees);
        animator.setDuration(1 * 1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();
                Log.e("value", String.valueOf(progress));
                storageChart.setProgress(progress);
            }
        });
        animator.start();

        // Show total available storage
        totalText.setText("of " + FileHelper.getInstance().getFileSize(this, response.getData().getTotalSize()) + " used");

        // Animate used storage counter
        final long usedBytes = response.getData().getUsedSize();
        final long duration = 1000; // ms

        // Ticks about every 30 ms across 1000 ms and scales the used size by elapsed time: with
        // 2,000,000 used bytes, a tick with 400 ms left has 600 ms elapsed and shows 1,200,000.
        // onFinish writes the exact total, because the last tick need not land on the full
        // duration.
        new CountDownTimer(duration, 30) {
            @Override
            public void onTick(long millisUntilFinished) {
                long elapsed = duration - millisUntilFinished;
                long currentValue = Math.round((elapsed / (double) duration) * usedBytes);
                usedText.setText(FileHelper.getInstance().getFileSize(context, currentValue));
            }

            @Override
            public void onFinish() {
                usedText.setText(FileHelper.getInstance().getFileSize(context, usedBytes));
            }
        }.start();
    }

    /**
     * Same white toolbar setup as the other settings screens, titled with label_cloud; the back
     * arrow hides the keyboard and finishes.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tvTitleToolBar);
        ImageView ivNav = (ImageView) toolbar.findViewById(R.id.ivNavigation);

        tvTitle.setText(R.string.label_cloud);
        toolbar.setContentInsetStartWithNavigation(0);
        tvTitle.setTextColor(ContextCompat.getColor(this, R.color.setting_tool_bar));
        toolbar.setBackgroundColor(Color.WHITE);
        ivNav.setImageResource(R.drawable.ic_left);

        ivNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(CloudSettingsActivity.this);
                CloudSettingsActivity.this.finish();
            }
        });
    }

    private void bindViews() {
        photosText = (TextView) findViewById(R.id.tv_total_photos_value);
        documentsText = (TextView) findViewById(R.id.tv_total_documents_value);
        notesText = (TextView) findViewById(R.id.tv_total_notes_value);
        storageChart = (CloudSettingChart) findViewById(R.id.space_chart);
        usedText = (TextView) findViewById(R.id.tvUsed);
        totalText = (TextView) findViewById(R.id.tvTotal);
    }

    /**
     * Either branch of cloudCallback dismisses the progress dialog shown here.
     */
    private void loadCloudSettings() {
        ProgressDialogManager.getInstance().showProgressForActivity(this, R.string.message_loading);
        CloudApiClient.getInstance(this).getCloudSettings(cloudCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before bindViews, and the views are bound before
        // loadCloudSettings starts the request whose result fills them.
        setContentView(R.layout.activity_cloud);
        context = this;

        // Initialize UI components and data
        setupToolbar();
        bindViews();
        loadCloudSettings();
    }
}
