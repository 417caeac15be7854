/*
 * Shows the three visibility choices for one privacy setting and returns the one picked. The
 * caller's key_type (0 to 4) selects a row of optionTexts for the title and descriptions, and
 * key_value names the current choice to highlight. Tapping a choice returns RESULT_OK with the
 * same key_type and the raw value "everyone", "connection" or "private", then closes. The toolbar
 * arrow closes without setting a result.
 */
package com.drarovan.android.activities.settings;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;

public class SelectSecurityPrivacyActivity extends BaseActivity {
    private Toolbar toolbar;
    /**
     * The caller's current raw value, read in onCreate before initViews switches on it. A value
     * outside the three strings highlights no row.
     */
    private String initialValue;
    /**
     * Row index into optionTexts taken from key_type, defaulting to 0 (profile visibility). It
     * must be 0 to 4 to index the five rows.
     */
    private int settingType=0;

    // Per setting type: title, then the everyone, connection and private descriptions.
    private String[][] optionTexts={
            {"Profile Visibility","All users and non users can view your \nfull profile.","Only Connections can view your full profile.","Nobody can see your full profile. Name is \nalso not included in search."},
            {"Email Address","All users and non users can view your email.","Your email is visibile to your connections only.","Your email will not show up on your profile."},
            {"Phone","All users and non users can view your \nphone number.","Your phone number is visibile to your \nconnections only.","Your phone number will not show up on \nyour profile."},
            {"Your Location","All users and non users can view your \nlocation.","Your location is visibile to your connections \nonly.","Your location will not show up on your profile."},
            {"Your Network","All users and non users can view your list of \nconnections.","Your list of connections is visibile to your \nconnections only.","Your list of connections will not show up on \nyour profile."}
    };

    /**
     * Sends settingType back so the caller's handleSelectionResult knows which row to update. The
     * clicked view's id chooses the raw value.
     */
    private View.OnClickListener optionClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent=new Intent();
            intent.putExtra("key_type",settingType);
            switch (v.getId()){
                case R.id.rl_everyone:
                    intent.putExtra("key_value", "everyone");
                    break;
                case R.id.rl_connection:
                    intent.putExtra("key_value","connection");
                    break;
                case R.id.rl_private:
                    intent.putExtra("key_value","private");
                    break;
            }
            // Setting RESULT_OK is what makes the caller apply the choice. Finishing right away
            // means a single tap both selects and closes.
            setResult(RESULT_OK,intent);
            finish();
        }
    };
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.tvTitleToolBar);
        ImageView navIcon = (ImageView) toolbar.findViewById(R.id.ivNavigation);
        // Column 0 is the title. For example, settingType 2 gives "Phone".
        title.setText(optionTexts[settingType][0]);
        toolbar.setContentInsetStartWithNavigation(0);
        title.setTextColor(ContextCompat.getColor(this, R.color.setting_tool_bar));
        toolbar.setBackgroundColor(Color.WHITE);
        navIcon.setImageResource(R.drawable.ic_left);
        navIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setResult, so the caller receives the default canceled result
                // and keeps its value.
                finish();
            }
        });
    }
    /**
     * Must run after setContentView and after settingType and initialValue are read, since it
     * indexes the table and switches on the value.
     */
    private void initViews(){
        RelativeLayout everyoneRow=(RelativeLayout) findViewById(R.id.rl_everyone);
        RelativeLayout connectionRow=(RelativeLayout) findViewById(R.id.rl_connection);
        RelativeLayout privateRow=(RelativeLayout) findViewById(R.id.rl_private);

        everyoneRow.setOnClickListener(optionClickListener);
        connectionRow.setOnClickListener(optionClickListener);
        privateRow.setOnClickListener(optionClickListener);

        TextView everyoneText=(TextView) findViewById(R.id.tv_everyone);
        TextView everyoneTitle=(TextView) findViewById(R.id.tv_everyone_title);
        TextView connectionText=(TextView) findViewById(R.id.tv_connection);
        TextView connectionTitle=(TextView) findViewById(R.id.tv_connection_title);
        TextView privateText=(TextView) findViewById(R.id.tv_private);
        TextView privateTitle=(TextView) findViewById(R.id.tv_private_title);

        ImageView everyoneImageView=(ImageView) findViewById(R.id.iv_everyone);
        ImageView connectionImageView=(ImageView) findViewById(R.id.iv_connection);
        ImageView privateImageView=(ImageView) findViewById(R.id.iv_private);

        // Columns 1 to 3 hold the descriptions in everyone, connection, private order, matching
        // the three rows.
        everyoneText.setText(optionTexts[settingType][1]);
        connectionText.setText(optionTexts[settingType][2]);
        privateText.setText(optionTexts[settingType][3]);

        // Highlight the currently selected option.
        switch(initialValue){
            case "everyone":
                everyoneTitle.setTextColor(ContextCompat.getColor(this, R.color.cloud_tool_bar));
                // Marks the current choice with a highlight colour, a medium font loaded from the
                // app's assets, and a visible check image. The other two rows keep their layout
                // defaults.
                everyoneTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf"));
                everyoneImageView.setVisibility(View.VISIBLE);
                break;
            case "connection":
                connectionTitle.setTextColor(ContextCompat.getColor(this, R.color.cloud_tool_bar));
                connectionTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf"));
                connectionImageView.setVisibility(View.VISIBLE);
                break;
            case "private":
                privateTitle.setTextColor(ContextCompat.getColor(this, R.color.cloud_tool_bar));
                privateTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf"));
                privateImageView.setVisibility(View.VISIBLE);
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_privacy_security);
        // Both extras are read before setupToolbar and initViews, which rely on them. A missing
        // key_type falls back to profile visibility.
        settingType=getIntent().getIntExtra("key_type",0);
        initialValue=getIntent().getStringExtra("key_value");
        setupToolbar();
        initViews();
    }
}
