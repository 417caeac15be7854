/*
 * Edits one education or work-experience entry in a form and hands it back to the launching
 * activity as an activity result. onCreate reads the mode ("add" or "edit") and type ("education"
 * or "work") extras and, in edit mode, parses the passed JSON entry. It then calls bindViews,
 * which shows the matching form section and prefills it. Save goes through saveEntry, which
 * validates the visible fields and returns the entry as Gson JSON with its type, plus its position
 * in edit mode. Delete returns a delete flag with the type and position instead.
 */
package com.drarovan.android.activities.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.model.apiresponse.profile.Education;
import com.drarovan.android.model.apiresponse.profile.Experience;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.ScreenHelper;
import com.drarovan.android.utilities.ToastHelper;
import com.drarovan.android.utilities.YearUtils;
import com.google.gson.Gson;

public class ManageEducationWorkActivity extends BaseActivity {

    /**
     * Education inputs sit inside educationLayout and are read only when type is "education".
     */
    EditText schoolEdit;
    EditText degreeEdit;
    EditText fieldOfStudyEdit;
    /**
     * Work inputs sit inside workLayout and are read only when type is "work".
     */
    EditText companyNameEdit;
    EditText jobTitleEdit;

    /**
     * Year fields are plain TextViews set from outside only by showYearPicker or the edit prefill,
     * so typed text never reaches them.
     */
    TextView startYearView;
    TextView endYearView;
    TextView startWorkYearView;
    TextView endWorkYearView;
    /**
     * Hidden in add mode, so a delete result can only come from editing an existing entry.
     */
    TextView deleteView;
    TextView saveView;

    /**
     * Found inside the toolbar, so setupToolbar must run before bindViews writes the add or edit
     * title into it.
     */
    TextView titleView;

    LinearLayout educationLayout;
    LinearLayout workLayout;

    /**
     * "add" or "edit", from key_manage_mode; it must be non-null because every branch calls equals
     * on it.
     */
    private String mode;
    /**
     * "education" or "work"; any other value shows the work section but gets no prefill, no
     * specific title and no save result.
     */
    private String type;
    private String detailJson;
    /**
     * Index of the entry in the caller's list; read only in edit mode, so it stays 0 when adding,
     * and it is returned unchanged on save or delete.
     */
    private int position;

    /**
     * Parsed from key_manage_detail only in edit mode and only for the matching type, otherwise
     * null; bindViews reads them under the same conditions.
     */
    Education education;
    Experience experience;

    private Toolbar toolbar;

    /**
     * Shows a list dialog of year strings and writes the tapped one into anchor, which must be a
     * TextView for the cast. finalYear goes straight to YearUtils.getYears, which decides the
     * list; start-year fields pass false and end-year fields pass true.
     */
    private void showYearPicker(final View anchor, boolean finalYear) {
        final String[] years = YearUtils.getYears(finalYear).toArray(new String[0]);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setItems(years, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped row, so it selects the same array element that
                // row displays.
                String year = years[which];
                ((TextView) anchor).setText(year);
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // The dialog window is sized to 150 by 300 dp, converted to pixels by ScreenHelper.dpToPx,
        // after show().
        ScreenHelper screenHelper = ScreenHelper.getInstance();
        alertDialog.getWindow().setLayout(screenHelper.dpToPx(this, 150), screenHelper.dpToPx(this, 300));
    }

    /**
     * Styles the toolbar and wires its back arrow; the title set here is a default that bindViews
     * replaces for both known types.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) toolbar.findViewById(R.id.tvTitleToolBar);
        ImageView imgNagivation = (ImageView) toolbar.findViewById(R.id.ivNavigation);
        titleView.setText(R.string.activity_sign_up_title);
        toolbar.setContentInsetStartWithNavigation(0);
        titleView.setTextColor(ContextCompat.getColor(this, R.color.profile_tool_bar));
        toolbar.setBackgroundColor(Color.WHITE);
        imgNagivation.setImageResource(R.drawable.ic_left);
        imgNagivation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard, then finishes without calling setResult, so the caller
                // receives RESULT_CANCELED and no entry.
                KeyboardUtils.hideKeyboard(ManageEducationWorkActivity.this);
                finish();
            }
        });
    }

    /**
     * Needs mode, type and, in edit mode, the parsed entry already set, so onCreate calls it last.
     * It finds both form sections and shows only the one for type. It then attaches the year
     * pickers and buttons, prefills fields when editing and sets the title and save label.
     */
    private void bindViews() {
        educationLayout = (LinearLayout) findViewById (R.id.ll_education);
        schoolEdit = (EditText) findViewById (R.id.et_school);
        degreeEdit = (EditText) findViewById (R.id.et_degree);
        fieldOfStudyEdit = (EditText) findViewById (R.id.et_field_study);
        startYearView = (TextView) findViewById (R.id.btnStartYr);
        endYearView = (TextView) findViewById (R.id.btnEndYr);

        workLayout = (LinearLayout) findViewById (R.id.ll_work);
        jobTitleEdit = (EditText) findViewById (R.id.et_job_title);
        companyNameEdit = (EditText) findViewById (R.id.et_company_name);
        startWorkYearView = (TextView) findViewById (R.id.btnStartWorkYr);
        endWorkYearView = (TextView) findViewById (R.id.btnEndWorkYr);

        deleteView = (TextView) findViewById (R.id.txt_delete_entry);
        saveView = (TextView) findViewById (R.id.txt_save_info);

        // Only "education" shows the education section; every other type, including "work", shows
        // the work section.
        if(type.equals("education")) {
            educationLayout.setVisibility(View.VISIBLE);
            workLayout.setVisibility(View.GONE);
        } else {
            educationLayout.setVisibility(View.GONE);
            workLayout.setVisibility(View.VISIBLE);
        }

        if (mode.equals("add")) {
            deleteView.setVisibility(View.GONE);
        } else {
            deleteView.setVisibility(View.VISIBLE);
        }

        // Start-year fields pass false and end-year fields true, so each kind can be offered a
        // different year list.
        startYearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showYearPicker(v, false);
            }
        });

        startWorkYearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showYearPicker(v, false);
            }
        });

        endYearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showYearPicker(v, true);
            }
        });

        endWorkYearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showYearPicker(v, true);
            }
        });

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEntry();
            }
        });

        // Copies the parsed entry into the fields; education or experience is non-null here only
        // when onCreate parsed the same type.
        if (mode.equals("edit")) {
            if(type.equals("education")) {
                schoolEdit.setText(education.getUniversity());
                degreeEdit.setText(education.getDegree());
                fieldOfStudyEdit.setText(education.getEducationType());
                startYearView.setText(education.getFromYear());
                endYearView.setText(education.getToYear());
                titleView.setText(R.string.label_edit_education);
            } else if(type.equals("work")) {
                jobTitleEdit.setText(experience.getPosition());
                companyNameEdit.setText(experience.getFirmName());
                startWorkYearView.setText(experience.getFromDate());
                endWorkYearView.setText(experience.getToDate());
                titleView.setText(R.string.label_edit_experience);
            }
            saveView.setText("Save");
        } else {
            if(type.equals("education")) {
                titleView.setText(R.string.label_add_education1);
            } else if(type.equals("work")) {
                titleView.setText(R.string.label_add_work);
            }
            saveView.setText("Add");
        }

        // Returns key_delete true with the type and position but no detail JSON, leaving the
        // removal itself to the caller.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("key_delete", true);
                intent.putExtra("key_manage_type", type);
                intent.putExtra("key_manage_position", position);
                setResult(RESULT_OK, intent);

                finish();
            }
        });

        // Each of the nine labels, tv_label1 to tv_label9, gets Roboto Medium loaded from assets,
        // with a new Typeface created from the same file on every call.
        TextView labelView = (TextView) findViewById (R.id.tv_label1);
        labelView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf"));

        labelView = (TextView) findViewById (R.id.tv_label2);
        labelView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf"));

        labelView = (TextView) findViewById (R.id.tv_label3);
        labelView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf"));

        labelView = (TextView) findViewById (R.id.tv_label4);
        labelView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf"));

        labelView = (TextView) findViewById (R.id.tv_label5);
        labelView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf"));

        labelView = (TextView) findViewById (R.id.tv_label6);
        labelView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf"));

        labelView = (TextView) findViewById (R.id.tv_label7);
        labelView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf"));

        labelView = (TextView) findViewById (R.id.tv_label8);
        labelView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf"));

        labelView = (TextView) findViewById (R.id.tv_label9);
        labelView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf"));
    }

    /**
     * Reads the visible section's fields and checks them in order, stopping at the first failure
     * with a toast and leaving the activity open for correction. If all checks pass, it builds a
     * new Education or Experience, serializes it with Gson and finishes with RESULT_OK. Modes or
     * types other than the known ones do nothing.
     */
    private void saveEntry() {
        if(mode.equals("add")) {
            if(type.equals("education")) {
                String schoolName = schoolEdit.getText().toString();
                String degree = degreeEdit.getText().toString();
                String fieldOfStudy = fieldOfStudyEdit.getText().toString();
                String startYear = startYearView.getText().toString();
                String endYear = endYearView.getText().toString();

                // Emptiness is tested with equals(""), so a field holding only spaces passes.
                if (schoolName.equals("")) {
                    ToastHelper.getInstance().showToast(this, R.string.message_school_name);
                    return;
                }

                if (degree.equals("")) {
                    ToastHelper.getInstance().showToast(this, R.string.message_degree);
                    return;
                }

                if (fieldOfStudy.equals("")) {
                    ToastHelper.getInstance().showToast(this, R.string.message_field_study);
                    return;
                }

                if (startYear.equals("")) {
                    ToastHelper.getInstance().showToast(this, R.string.message_start_year);
                    return;
                }

                if (endYear.equals("")) {
                    ToastHelper.getInstance().showToast(this, R.string.message_end_year);
                    return;
                }

                // The years are compared only after both are known to be non-empty, so isAfterYear
                // never receives an empty string.
                if(YearUtils.isAfterYear(startYear, endYear)) {
                    ToastHelper.getInstance().showToast(this, R.string.message_start_is_lather_than_end);
                    return;
                }

                Education education = new Education();
                education.setUniversity(schoolName);
                education.setDegree(degree);
                education.setEducationType(fieldOfStudy);
                education.setFromYear(startYear);
                education.setToYear(endYear);

                // Add results carry detail and type but no key_manage_position.
                String detailJson =  new Gson().toJson(education);
                Intent intent = new Intent();
                intent.putExtra("key_manage_detail", detailJson);
                intent.putExtra("key_manage_type", "education");
                setResult(RESULT_OK, intent);
                // finish() does not return from the method; the later type and mode checks fail
                // for this entry, so no second result is set.
                finish();
            }

            if(type.equals("work")) {
                String jobTitle = jobTitleEdit.getText().toString();
                String companyName = companyNameEdit.getText().toString();
                String startWorkYear = startWorkYearView.getText().toString();
                String endWorkYear = endWorkYearView.getText().toString();

                // Here the company name is checked before the job title, while edit mode checks
                // the job title first; with both empty, add shows the company message and edit
                // shows the job-title message.
                if (companyName.equals("")) {
                    ToastHelper.getInstance().showToast(this, R.string.message_company_name);
                    return;
                }

                if (jobTitle.equals("")) {
                    ToastHelper.getInstance().showToast(this, R.string.message_job_title);
                    return;
                }

                if (startWorkYear.equals("")) {
                    ToastHelper.getInstance().showToast(this, R.string.message_start_year);
                    return;
                }

                if (endWorkYear.equals("")) {
                    ToastHelper.getInstance().showToast(this, R.string.message_end_year);
                    return;
                }

                if(YearUtils.isAfterYear(startWorkYear, endWorkYear)) {
                    ToastHelper.getInstance().showToast(this, R.string.message_start_is_lather_than_end);
                    return;
                }

                Experience experience = new Experience();
                experience.setPosition(jobTitle);
                experience.setFirmName(companyName);
                experience.setFromDate(startWorkYear);
                experience.setToDate(endWorkYear);

                String detailJson =  new Gson().toJson(experience);
                Intent intent = new Intent();
                intent.putExtra("key_manage_detail", detailJson);
                intent.putExtra("key_manage_type", "work");
                setResult(RESULT_OK, intent);
                finish();
            }
        }

        // Runs the same checks as add mode and adds key_manage_position to the result.
        if(mode.equals("edit")) {
            if(type.equals("education")) {
                String schoolName = schoolEdit.getText().toString();
                String degree = degreeEdit.getText().toString();
                String fieldOfStudy = fieldOfStudyEdit.getText().toString();
                String startYear = startYearView.getText().toString();
                String endYear = endYearView.getText().toString();

                if (schoolName.equals("")) {
                    ToastHelper.getInstance().showToast(this, R.string.message_school_name);
                    return;
                }

                if (degree.equals("")) {
                    ToastHelper.getInstance().showToast(this, R.string.message_degree);
                    return;
                }

                if (fieldOfStudy.equals("")) {
                    ToastHelper.getInstance().showToast(this, R.string.message_field_study);
                    return;
                }

                if (startYear.equals("")) {
                    ToastHelper.getInstance().showToast(this, R.string.message_start_year);
                    return;
                }

                if (endYear.equals("")) {
                    ToastHelper.getInstance().showToast(this, R.string.message_end_year);
                    return;
                }

                if(YearUtils.isAfterYear(startYear, endYear)) {
                    ToastHelper.getInstance().showToast(this, R.string.message_start_is_lather_than_end);
                    return;
                }

                // A fresh Education is built instead of updating the parsed one, so the result
                // holds only the five values set here.
                Education education = new Education();
                education.setUniversity(schoolName);
                education.setDegree(degree);
                education.setEducationType(fieldOfStudy);
                education.setFromYear(startYear);
                education.setToYear(endYear);

                String detailJson =  new Gson().toJson(education);
                Intent intent = new Intent();
                intent.putExtra("key_manage_detail", detailJson);
                // The index received at launch, letting the caller match the edited values to the
                // entry it sent.
                intent.putExtra("key_manage_position", position);
                intent.putExtra("key_manage_type", "education");
                setResult(RESULT_OK, intent);
                finish();
            }

            if(type.equals("work")) {
                String jobTitle = jobTitleEdit.getText().toString();
                String companyName = companyNameEdit.getText().toString();
                String startWorkYear = startWorkYearView.getText().toString();
                String endWorkYear = endWorkYearView.getText().toString();

                if (jobTitle.equals("")) {
                    ToastHelper.getInstance().showToast(this, R.string.message_job_title);
                    return;
                }

                if (companyName.equals("")) {
                    ToastHelper.getInstance().showToast(this, R.string.message_company_name);
                    return;
                }

                if (startWorkYear.equals("")) {
                    ToastHelper.getInstance().showToast(this, R.string.message_start_year);
                    return;
                }

                if (endWorkYear.equals("")) {
                    ToastHelper.getInstance().showToast(this, R.string.message_end_year);
                    return;
                }

                if(YearUtils.isAfterYear(startWorkYear, endWorkYear)) {
                    ToastHelper.getInstance().showToast(this, R.string.message_start_is_lather_than_end);
                    return;
                }

                // As with education, a fresh Experience holds only the four values set here.
                Experience experience = new Experience();
                experience.setPosition(jobTitle);
                experience.setFirmName(companyName);
                experience.setFromDate(startWorkYear);
                experience.setToDate(endWorkYear);

                String detailJson =  new Gson().toJson(experience);

                Intent intent = new Intent();
                intent.putExtra("key_manage_detail", detailJson);
                intent.putExtra("key_manage_position", position);
                intent.putExtra("key_manage_type", "work");
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_work_education);
        setupToolbar();

        Intent intent = getIntent();
        // Both extras are required, since mode is dereferenced on the next line and type inside
        // bindViews.
        mode = intent.getStringExtra("key_manage_mode");
        type = intent.getStringExtra("key_manage_type");
        if (mode.equals("edit")) {
            // Falls back to 0 if the caller omits the position.
            position = intent.getIntExtra("key_manage_position", 0);
            if(type.equals("education")) {
                detailJson = intent.getStringExtra("key_manage_detail");
                // Gson maps the JSON onto a new Education; the same pattern below fills an
                // Experience for work entries.
                education = new Gson().fromJson(detailJson, Education.class);
            } else if(type.equals("work")) {
                detailJson = intent.getStringExtra("key_manage_detail");
                experience = new Gson().fromJson(detailJson, Experience.class);
            }
        }

        bindViews();
    }
}
