package com.drarovan.android.activities.notes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;

/**
 * Chooser of what to create. It returns RESULT_OK with "position": 0 a note, 1 a to-do list,
 * 2 a meeting note, 3 a notebook: on the Notebooks tab a new one, inside a notebook that notebook itself, to rename it
 * (offered only where "system_folder" is false).
 */
public class CreateNewActivity extends BaseActivity {
    /**
     * Set by the callers before the activity starts.
     */
    public static boolean checkStatus;
    /**
     * Being static, these keep their values after this screen closes, until a caller sets them
     * again.
     */
    public static boolean openedFromNotebook;
    public static boolean fromNotebook;

    private void choose(int position) {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new);

        // The index in this array is the "position" returned, so reordering it changes what every
        // caller receives.
        int[] options = {R.id.create_note, R.id.create_todo, R.id.create_meeting, R.id.create_notebook};
        for (int i = 0; i < options.length; i++) {
            final int position = i;
            findViewById(options[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    choose(position);
                }
            });
        }
        // The default is true, so without the extra the notebook option is hidden.
        findViewById(R.id.create_notebook).setVisibility(getIntent().getBooleanExtra("system_folder", true) ? View.GONE : View.VISIBLE);
        // Closing sets no result, so the caller receives RESULT_CANCELED.
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
