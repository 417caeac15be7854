/*
 * Shows account status and links to DeactivateAccountActivity, passing along the is_activated flag
 * it was started with. When that flag is false, the labels switch to the inactive wording and the
 * back arrow goes to LoginActivity instead of simply closing.
 */
package com.drarovan.android.activities.settings;

import android.content.Context;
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
import com.drarovan.android.activities.auth.LoginActivity;
import com.drarovan.android.utilities.KeyboardUtils;

/**
 * General Account Activity
 */
public class GeneralAccountActivity extends BaseActivity {
    private Toolbar toolbar;
    /**
     * Stays false unless the is_activated extra is present and true.
     */
    private boolean isActivated = false;
    private TextView deactivateText;
    private Context context;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Forwards the same flag, so the next screen offers activation or deactivation to
            // match.
            if(v == deactivateText) {
                Intent intent = new Intent(context, DeactivateAccountActivity.class);
                intent.putExtra("is_activated", isActivated);
                GeneralAccountActivity.this.startActivity(intent);
            }
        }
    };
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tvTitleToolBar);
        ImageView ivNav = (ImageView) toolbar.findViewById(R.id.ivNavigation);

        tvTitle.setText(R.string.label_account_low);
        toolbar.setContentInsetStartWithNavigation(0);

        tvTitle.setTextColor(ContextCompat.getColor(this, R.color.setting_tool_bar));
        toolbar.setBackgroundColor(Color.WHITE);
        ivNav.setImageResource(R.drawable.ic_left);

        ivNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When inactive, the back arrow starts LoginActivity without clear flags and then
                // finishes this screen, rather than just closing.
                if(isActivated) {
                    KeyboardUtils.hideKeyboard(context);
                    GeneralAccountActivity.this.finish();
                }else{
                    goToLogin();
                }
            }
        });
    }

    private void bindViews() {
        deactivateText = (TextView) findViewById(R.id.tv_deactive_account);
        TextView tvStatus = (TextView) findViewById(R.id.tv_status);
        // Only the inactive case changes the text; the active wording is the layout default.
        if(!isActivated) {
            tvStatus.setText(R.string.label_deactive);
            deactivateText.setText(R.string.label_active_my_account);
        }
    }

    private void setListeners() {
        deactivateText.setOnClickListener(clickListener);
    }

    private void goToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.settings_general_account);
        context = this;
        Bundle bundle = getIntent().getExtras();
        // Read before setupToolbar and bindViews, both of which branch on it.
        if (bundle != null) isActivated = bundle.getBoolean("is_activated", false);
        setupToolbar();
        bindViews();
        setListeners();
    }

}
