/*
 * Shows one work-experience entry as a row and opens its edit screen. The constructor inflates the
 * row layout into the view itself. bind then fills in the firm name, the position and a "from -
 * to" period, and attaches the edit handler. The click handler reads the fragment stored by bind,
 * so bind must be called with a usable fragment before the edit label can be tapped.
 */
package com.drarovan.android.views;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.profile.ManageEducationWorkActivity;
import com.drarovan.android.model.apiresponse.profile.Experience;

public class ExperienceRowView extends LinearLayout {

    Context context;
    Fragment fragment;

    boolean hideEdit;

    public ExperienceRowView(Context context, boolean hideEdit) {
        super(context);

        this.context = context;
        this.hideEdit = hideEdit;

        // With a null context nothing is inflated, so the child views that bind looks up are not
        // present.
        if (context != null) {
            LayoutInflater.from(context).inflate(R.layout.layout_row_experience, this);
        }
    }

    public void bind(final Experience experience, final int position, Fragment fragment) {

        this.fragment = fragment;

        TextView tvFirmName = (TextView) findViewById(R.id.tv_firm_name);
        TextView tvPosition = (TextView) findViewById(R.id.tv_position);
        TextView tvPeriod = (TextView) findViewById(R.id.tv_period);
        TextView tvEdit = (TextView) findViewById(R.id.tv_edit_experience);
        View view = findViewById(R.id.divider);

        tvFirmName.setText(experience.getFirmName());
        tvPosition.setText(experience.getPosition());
        tvPeriod.setText(experience.getFromDate() + " - " + experience.getToDate());

        // Only the row at position 0 hides its divider; bind never sets it back to visible for
        // other positions.
        if (position == 0)
            view.setVisibility(View.GONE);

        tvEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Serialize the experience to JSON for the edit screen
                String experienceStr = new com.google.gson.Gson().toJson(experience);
                // The entry travels as a Gson JSON string together with its list position.
                // Starting it through the fragment delivers the result to that fragment under
                // request code 2.
                Intent intent = new Intent(ExperienceRowView.this.fragment.getActivity(), ManageEducationWorkActivity.class);
                intent.putExtra("key_manage_mode", "edit");
                intent.putExtra("key_manage_type", "work");
                intent.putExtra("key_manage_position", position);
                intent.putExtra("key_manage_detail", experienceStr);
                ExperienceRowView.this.fragment.startActivityForResult(intent, 2);
            }
        });

        // The click listener is still attached when hideEdit is set; only the label is hidden.
        if (hideEdit)
            tvEdit.setVisibility(View.GONE);

    }
}
