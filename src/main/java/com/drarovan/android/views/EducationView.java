/*
 * Row view for one education entry, showing the university, "degree in type" and a "from - to"
 * years line. bind must run before the edit label can be clicked, because the click handler uses
 * the fragment stored there. The handler launches ManageEducationWorkActivity for a result with
 * request code 2, passing mode and type strings, the row position and the entry as Gson JSON. In
 * read-only mode the edit label is hidden.
 */
package com.drarovan.android.views;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.profile.ManageEducationWorkActivity;
import com.drarovan.android.model.apiresponse.profile.Education;

public class EducationView extends LinearLayout {
    Context context;
    boolean readOnly;
    android.support.v4.app.Fragment fragment;

    public EducationView(Context context, boolean readOnly) {
        super(context);
        this.context = context;
        this.readOnly = readOnly;
        LayoutInflater.from(context).inflate(R.layout.view_education_profile, this);
    }

    public void bind(final Education education, final int position, android.support.v4.app.Fragment fragment) {
        this.fragment = fragment;
        TextView tvUniversity = (TextView) findViewById(R.id.tv_university);
        TextView tvFieldOfStudy = (TextView) findViewById(R.id.tv_field_degree);
        TextView tvYears = (TextView) findViewById(R.id.tv_period);
        TextView tvEdit = (TextView) findViewById(R.id.tv_edit_education);
        View divider = findViewById(R.id.divider);
        tvUniversity.setText(education.getUniversity());
        tvFieldOfStudy.setText(education.getDegree() + " in " + education.getEducationType());
        tvYears.setText(education.getFromYear() + " - " + education.getToYear());
        // Only the first row hides its divider.
        if (position == 0) {
            divider.setVisibility(GONE);
        }

        tvEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry is serialised when the label is clicked, not at bind time, so changes
                // made to the object after binding are included.
                String educationString = new com.google.gson.Gson().toJson(education);
                Intent intent = new Intent(EducationView.this.fragment.getActivity(), ManageEducationWorkActivity.class);
                intent.putExtra("key_manage_mode", "edit");
                intent.putExtra("key_manage_type", "education");
                intent.putExtra("key_manage_position", position);
                intent.putExtra("key_manage_detail", educationString);
                // Starting through the fragment sends the result to the fragment's
                // onActivityResult, where request code 2 identifies it.
                EducationView.this.fragment.startActivityForResult(intent, 2);
            }
        });
        if (readOnly) {
            tvEdit.setVisibility(GONE);
        }
    }
}
