/*
 * Confirmation screen with a toolbar and a done button. Every exit path (the done button, the
 * toolbar back icon and system back) sets result code 42 before closing, so the caller sees the
 * same result however the screen is left.
 */
package com.drarovan.android.activities.social;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;

public class ThankYouActivity extends BaseActivity
{

    private void initViews()
    {
        initToolbar();
        findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Result code 42 is set here and on both back paths before finishing.
                setResult(42);
                finish();
            }
        });
    }

    private void initToolbar()
    {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView tvTitleToolBar = (TextView)toolbar.findViewById(R.id.tvTitleToolBar);
        ImageView ivLeftButton = (ImageView)toolbar.findViewById(R.id.ivNavigation);
        tvTitleToolBar.setText(R.string.title_report_post);
        toolbar.setContentInsetStartWithNavigation(0);
        tvTitleToolBar.setTextColor(ContextCompat.getColor(this, R.color.social_tool_bar));
        toolbar.setBackgroundColor(Color.WHITE);
        ivLeftButton.setImageResource(R.drawable.ic_left);

        ivLeftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setResult(42);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(42);
        // setResult must come before super.onBackPressed, which finishes the activity and fixes
        // the result.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you);
        initViews();
    }
}
