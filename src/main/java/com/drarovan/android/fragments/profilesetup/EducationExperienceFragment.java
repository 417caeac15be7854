/*
 * Collects one education entry or one work entry during profile setup, and the "detail" argument
 * given to newInstance decides which form is shown. onCreateView reads that argument, and
 * bindViews then wires the fields, the year pickers and the continue and skip actions.
 * onActivityCreated afterwards takes the parent AddressReceiverFragment and the hosting activity,
 * which the click handlers, the year picker and onStart/onStop rely on. Text edits and year picks
 * both re-run updateContinueButton. The continue action validates in submitForm before handing an
 * Education or Experience object to the parent. While the fragment is started, the window's soft
 * input mode is switched to adjust-pan and put back on stop.
 */
package com.drarovan.android.fragments.profilesetup;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.model.apiresponse.profile.Education;
import com.drarovan.android.model.apiresponse.profile.Experience;
import com.drarovan.android.utilities.ScreenHelper;
import com.drarovan.android.utilities.ToastHelper;
import com.drarovan.android.utilities.YearUtils;

import pl.droidsonroids.gif.GifImageView;

public class EducationExperienceFragment extends Fragment{

    private View rootView;
    private NavigationDrawerActivity activity;
    private String formType; //education or work

    EditText schoolInput;
    EditText degreeInput;
    EditText fieldOfStudyInput;
    EditText jobTitleInput;
    EditText companyInput;
    TextView titleView;

    LinearLayout educationLayout;
    LinearLayout workLayout;
    TextView startYearButton;
    TextView endYearButton;
    TextView startWorkYearButton;
    TextView endWorkYearButton;

    /**
     * Parent fragment that receives navigation and save calls. It is assigned in
     * onActivityCreated, so it is only used from click handlers, which run after that point.
     */
    private AddressReceiverFragment flowFragment;
    /**
     * Soft input mode the activity window had when this fragment started. onStop restores it so
     * the adjust-pan setting does not outlive this screen.
     */
    private int savedSoftInputMode;


    /**
     * Stores the form type under the "detail" key, which onCreateView reads back. "education"
     * selects the education form and any other value selects the work form.
     */
    public static EducationExperienceFragment
    newInstance(String detatil){
        Bundle args = new Bundle();
        args.putString("detail", detatil);
        EducationExperienceFragment fragment = new EducationExperienceFragment();
        fragment.setArguments(args);
        return  fragment;
    }

    /**
     * Looks up the views of both forms, since both live in one layout, then shows only the one
     * matching formType and attaches listeners to all of them. It must run after formType is set.
     */
    private void bindViews() {
        educationLayout = (LinearLayout) rootView.findViewById(R.id.ll_education);
        schoolInput = (EditText)rootView.findViewById(R.id.et_school);
        degreeInput = (EditText) rootView.findViewById(R.id.et_degree);
        fieldOfStudyInput = (EditText) rootView.findViewById(R.id.et_field_study);
        startYearButton = (TextView) rootView.findViewById(R.id.btnStartYr);
        endYearButton = (TextView) rootView.findViewById(R.id.btnEndYr);

        workLayout = (LinearLayout) rootView.findViewById(R.id.ll_work);
        jobTitleInput = (EditText)rootView.findViewById(R.id.et_job_title);
        companyInput = (EditText) rootView.findViewById(R.id.et_company_name);
        startWorkYearButton = (TextView) rootView.findViewById(R.id.btnStartWorkYr);
        endWorkYearButton = (TextView) rootView.findViewById(R.id.btnEndWorkYr);

        titleView = (TextView) rootView.findViewById(R.id.tv_title);

        // This is an exact string match: only "education" shows the education fields, and every
        // other value, including "work", shows the work fields.
        if(formType.equals("education")){
            educationLayout.setVisibility(View.VISIBLE);
            workLayout.setVisibility(View.GONE);
            titleView.setText("Add Education");
        } else {
            educationLayout.setVisibility(View.GONE);
            workLayout.setVisibility(View.VISIBLE);
            titleView.setText("Add Your Occupation");
        }

        rootView.findViewById(R.id.tv_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               submitForm();
            }
        });
        // Skipping moves on without saving. The education form goes to the work summary, and the
        // work form goes to the location intro.
        rootView.findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(formType.equals("education")){
                    flowFragment.navigateTo(EducationSummaryFragment.newInstance("work"));
                } else {
                    flowFragment.navigateTo(new LocationIntroFragment());
                }
            }
        });
        // Start-year buttons ask YearUtils for the list with isEnd false and end-year buttons with
        // true, so the two lists can differ.
        startYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showYearPicker(view, false);
            }
        });
        startWorkYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showYearPicker(view, false);
            }
        });
        endYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showYearPicker(view, true);
            }
        });
        endWorkYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showYearPicker(view, true);
            }
        });
        // The five text fields share one watcher. The year buttons get none, so showYearPicker
        // calls updateContinueButton itself after a pick.
        schoolInput.addTextChangedListener(textWatcher);
        degreeInput.addTextChangedListener(textWatcher);
        jobTitleInput.addTextChangedListener(textWatcher);
        companyInput.addTextChangedListener(textWatcher);
        fieldOfStudyInput.addTextChangedListener(textWatcher);
    }

    /**
     * Shows the years from YearUtils.getYears(isEnd) as a list dialog and writes the chosen entry
     * into the tapped view, which is one of the four year TextViews.
     */
    private void showYearPicker(final View view, boolean isEnd){
        final String[] years = YearUtils.getYears(isEnd).toArray(new String[0]);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(years, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                String strYear = years[which];
                TextView yearText = (TextView)view;
                yearText.setText(strYear);
            // Setting the year text does not reach the TextWatcher, so the continue state is
            // re-checked here.
            updateContinueButton();
        }
    });
        AlertDialog dialog = builder.create();

        // The window size is applied after show(); 150 and 300 are first passed through
        // ScreenHelper.toPixels to get w and h.
        dialog.show();

        ScreenHelper screenHelper = ScreenHelper.getInstance();
        int w = screenHelper.toPixels(activity, 150);
        int h = screenHelper.toPixels(activity, 300);

        dialog.getWindow().setLayout(w, h);
}


    /**
     * Only onTextChanged acts. It re-checks the continue state on every change in any of the five
     * fields, whichever form is visible.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            updateContinueButton();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Education needs school, degree, field of study and both years non-empty, while work needs
     * job title, company and both years. When all are present, the continue view is made visible
     * and given its image; otherwise nothing changes.
     */
    private void updateContinueButton(){
        boolean hasData = false;
        if(formType.equals("education")) {
            boolean isSchoolEntered = !(schoolInput.getText().toString().isEmpty());
            boolean isDegreeEntered = !(degreeInput.getText().toString().isEmpty());
            boolean isFieldOfStudyEntered = !(fieldOfStudyInput.getText().toString().isEmpty());
            boolean isStartYear  = !(startYearButton.getText().toString().isEmpty());
            boolean isEndYear  =  !(endYearButton.getText().toString().isEmpty());
            hasData = isSchoolEntered && isDegreeEntered && isStartYear && isEndYear && isFieldOfStudyEntered;
        } else {
        boolean isJobTitleEntered = !(jobTitleInput.getText().toString().isEmpty());
        boolean isCompanyEntered = !(companyInput.getText().toString().isEmpty());
        boolean isStartYear  = !(startWorkYearButton.getText().toString().isEmpty());
        boolean isEndYear  =  !(endWorkYearButton.getText().toString().isEmpty());
        hasData = isJobTitleEntered && isCompanyEntered && isStartYear && isEndYear;
        }

        if(hasData) {
            rootView.findViewById(R.id.tv_continue).setVisibility(View.VISIBLE);
            ((GifImageView) rootView.findViewById(R.id.tv_continue)).setImageResource(R.mipmap.profile_setup_continue);
        }
        else
            return;
    }

    /**
     * Validates the visible form field by field and stops at the first problem with a toast. For
     * example, with school filled and degree empty, only the degree message appears and later
     * fields are not checked. Only the exact values "education" and "work" lead to a save.
     */
    private void submitForm(){
        if (formType.equals("education")) {
            String school = schoolInput.getText().toString();
            String degree = degreeInput.getText().toString();
            String fieldOfStudy = fieldOfStudyInput.getText().toString();
            String startYear = startYearButton.getText().toString();
            String endYear = endYearButton.getText().toString();

            if (school.equals("")) {
                ToastHelper.getInstance().showToast(getActivity(), R.string.message_school_name);
                return;
            }
            if (degree.equals("")) {
                ToastHelper.getInstance().showToast(getActivity(), R.string.message_degree);
                return;
            }
            if (fieldOfStudy.equals("")) {
                ToastHelper.getInstance().showToast(getActivity(), R.string.message_field_study);
                return;
            }
            if (startYear.equals("")) {
                ToastHelper.getInstance().showToast(getActivity(), R.string.message_start_year);
                return;
            }
            if (endYear.equals("")) {
                ToastHelper.getInstance().showToast(getActivity(), R.string.message_end_year);
                return;
            }
            // Both years are the strings picked from the dialog. When
            // YearUtils.isAfterYear(startYear, endYear) returns true, the entry is rejected with a
            // toast and nothing is saved.
            if (YearUtils.isAfterYear(startYear, endYear)) {
                ToastHelper.getInstance().showToast(getActivity(), R.string.message_start_is_lather_than_end);
                return;
            } else {
                Education educationRequest = new Education();
                educationRequest.setUniversity(school);
                educationRequest.setDegree(degree);
                // The field of study is stored through setEducationType.
                educationRequest.setEducationType(fieldOfStudy);
                educationRequest.setFromYear(startYear);
                educationRequest.setToYear(endYear);
                flowFragment.saveEducation(educationRequest);
            }
        }
        if (formType.equals("work")) {
            String jobTitle = jobTitleInput.getText().toString();
            String company = companyInput.getText().toString();
            String startYear = startWorkYearButton.getText().toString();
            String endYear = endWorkYearButton.getText().toString();

            // The work form checks company before job title, so an entry missing both reports the
            // company message.
            if (company.equals("")) {
                ToastHelper.getInstance().showToast(getActivity(), R.string.message_company_name);
                return;
            }
            if (jobTitle.equals("")) {
                ToastHelper.getInstance().showToast(getActivity(), R.string.message_job_title);
                return;
            }
            if (startYear.equals("")) {
                ToastHelper.getInstance().showToast(getActivity(), R.string.message_start_year);
                return;
            }
            if (endYear.equals("")) {
                ToastHelper.getInstance().showToast(getActivity(), R.string.message_end_year);
                return;
            }
            if (YearUtils.isAfterYear(startYear, endYear)) {
                ToastHelper.getInstance().showToast(getActivity(), R.string.message_start_is_lather_than_end);
                return;
            } else {
                Experience experienceRequest = new Experience();
                experienceRequest.setPosition(jobTitle);
                experienceRequest.setFirmName(company);
                experienceRequest.setFromDate(startYear);
                experienceRequest.setToDate(endYear);
                // Saving goes through the parent, and this fragment does not navigate onward
                // itself after a save.
                flowFragment.saveExperience(experienceRequest);
            }
        }
    }

    /**
     * Runs after onCreateView, so rootView already exists. It resolves the parent flow and the
     * activity used by the listeners and by onStart/onStop, then applies the same Roboto-Medium
     * asset font to the nine label views.
     */
    public void onActivityCreated(Bundle paramBundle) {
        super.onActivityCreated(paramBundle);
        // Throws ClassCastException if the fragment is not hosted as a child of an
        // AddressReceiverFragment.
        flowFragment = (AddressReceiverFragment)getParentFragment();
        activity = (NavigationDrawerActivity) getActivity();
        ((TextView)rootView.findViewById(R.id.tv_label1)).setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf"));
        ((TextView)rootView.findViewById(R.id.tv_label2)).setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf"));
        ((TextView)rootView.findViewById(R.id.tv_label3)).setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf"));
        ((TextView)rootView.findViewById(R.id.tv_label4)).setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf"));
        ((TextView)rootView.findViewById(R.id.tv_label5)).setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf"));
        ((TextView)rootView.findViewById(R.id.tv_label6)).setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf"));
        ((TextView)rootView.findViewById(R.id.tv_label7)).setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf"));
        ((TextView)rootView.findViewById(R.id.tv_label8)).setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf"));
        ((TextView)rootView.findViewById(R.id.tv_label9)).setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf"));

    }


    /**
     * The layout is inflated without a parent view. The form type is read before bindViews because
     * bindViews branches on it, and reading it relies on the arguments set by newInstance.
     */
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        this.rootView = paramLayoutInflater.inflate(R.layout.fragment_setup_education_experience, null);
        formType = getArguments().getString("detail");
        bindViews();

        return this.rootView;
    }
    @Override
    public void onStart() {
        super.onStart();
        // Remembers the current mode before switching to adjust-pan. The activity field was set in
        // onActivityCreated, which runs before onStart.
        this.savedSoftInputMode = getActivity().getWindow().getAttributes().softInputMode;
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Puts back the mode captured in onStart.
        activity.getWindow().setSoftInputMode(savedSoftInputMode);
    }
}
