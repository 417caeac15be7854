/*
 * Shows a title and a list of option strings sent by the caller, and returns the index of the
 * tapped option. The caller passes "detail" for the title and "option_array" for the entries; a
 * tap sets RESULT_OK with the index under "position" and closes. The back button closes without
 * setting a result, so the caller gets RESULT_CANCELED.
 */
package com.drarovan.android.activities.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;

public class CloudOptionsActivity extends BaseActivity {
    ImageView backButton;
    TextView titleView;
    String detail;
    ListView optionList;
    String[] options;

    /**
     * Relies on detail and options being read first, which onCreate does before calling this.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(detail);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        optionList = (ListView) findViewById(R.id.list_option);

        // Each string in options becomes one row in list order, so a row's index is the same as
        // its array index.
        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.list_item_white_text, options);
        optionList.setAdapter(adapter);
        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                // The index i refers to the caller's option_array, so the caller can look up the
                // chosen string.
                intent.putExtra("position", i);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_option);
        detail = getIntent().getStringExtra("detail");
        options = getIntent().getStringArrayExtra("option_array");
        initViews();
    }
}
