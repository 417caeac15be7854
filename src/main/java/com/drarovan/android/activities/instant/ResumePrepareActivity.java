/*
 * Can show over the lock screen; it wakes the display, brings the main drawer screen forward, puts
 * the audio or video call screen on top according to the "type" extra, then finishes itself.
 */
package com.drarovan.android.activities.instant;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;

public class ResumePrepareActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_thank_you);
    // These flags let the window appear over the keyguard and turn the screen on and keep it on.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    String type = getIntent().getStringExtra("type");

    Intent intent = new Intent(this,NavigationDrawerActivity.class);
    // REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one; the
    // drawer starts first, so the call screen ends up above it.
    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    startActivity(intent);

    Intent intent2 = null;
    // A missing "type" extra picks video, as any other value does.
    if ("audio".equals(type)) {
      intent2 = new Intent(this,AudioCallActivity.class);
    } else {
      intent2 = new Intent(this,VideoCallActivity.class);
    }
    intent2.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    startActivity(intent2);

    finish();
  }
}
