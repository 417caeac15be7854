/*
 * Sends the user to sign-up or to the log-in form, then finishes itself so Back does not come back
 * here.
 */
package com.drarovan.android.activities.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;

/**
 * Main page shown to a user with no session: it leads to the log-in form or to sign-up.
 */
public class MainActivity extends BaseActivity {

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent;
            // Any click other than btn_sign_up, which means btn_login, opens LoginActivity. Only
            // the sign-up intent carries the "fromMainPage" extra.
            if (view.getId() == R.id.btn_sign_up) {
                intent = new Intent(MainActivity.this, SignUpActivity.class);
                intent.putExtra("fromMainPage", true);
            } else {
                intent = new Intent(MainActivity.this, LoginActivity.class);
            }
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_login).setOnClickListener(clickListener);
        findViewById(R.id.btn_sign_up).setOnClickListener(clickListener);
    }
}
