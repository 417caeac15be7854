package com.drarovan.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.TestSupport;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.profile.ManageEducationWorkActivity;
import com.drarovan.android.api.service.UserProfileApi;
import com.drarovan.android.fragments.location.LocationFragment;
import com.drarovan.android.fragments.location.ProfileFragment;
import com.drarovan.android.fragments.profilesetup.AddressReceiverFragment;
import com.drarovan.android.model.apiresponse.profile.MyProfileResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.backend.Store;
import com.seatgeek.placesautocomplete.PlacesAutocompleteTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

/** The profile screen opened from the drawer's header, its edits, and the profile setup wizard. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /** signs in a new user (who has been through the setup wizard when setupDone) and opens the profile from the drawer */
    static NavigationDrawerActivity openProfile(String name, boolean setupDone) {
        TestSupport.signIn(name);
        if (setupDone) {
            AtomicReference<Object> done = new AtomicReference<>();
            UserProfileApi.getInstance(RuntimeEnvironment.getApplication()).completeProfileIntro(new ApiCallback<com.drarovan.android.model.apiresponse.base.BaseResponse>() {
                public void onSuccess(com.drarovan.android.model.apiresponse.base.BaseResponse r) { done.set(r); }
                public void onFailure(com.drarovan.android.model.apiresponse.base.BaseResponse r) { done.set(r); }
            });
            TestSupport.await(() -> done.get() != null);
        }
        NavigationDrawerActivity a = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        TestSupport.await(a::isProfileLoaded);
        a.findViewById(R.id.ll_profile).performClick();
        return a;
    }

    static Fragment current(NavigationDrawerActivity a) {
        a.getSupportFragmentManager().executePendingTransactions();
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static MyProfileResponse.Data saved() {
        AtomicReference<MyProfileResponse> got = new AtomicReference<>();
        UserProfileApi.getInstance(RuntimeEnvironment.getApplication()).getMyProfile(new ApiCallback<MyProfileResponse>() {
            public void onSuccess(MyProfileResponse r) { got.set(r); }
            public void onFailure(MyProfileResponse r) { got.set(r); }
        });
        TestSupport.await(() -> got.get() != null);
        return got.get().getData();
    }

    private View profileView(NavigationDrawerActivity a, String name) {
        TestSupport.await(() -> current(a) instanceof ProfileFragment && current(a).getView() != null
                && (name + " Test").equals(text(current(a).getView(), R.id.tvUserName)));
        return current(a).getView();
    }

    @Test
    public void viewMyProfile() {
        NavigationDrawerActivity a = openProfile("Vera", true);
        View v = profileView(a, "Vera");
        assertEquals("Vera Test", text(v, R.id.tv_user_name));
        assertEquals("VT", text(v, R.id.tv_name_initials));
    }

    @Test
    public void editLocation() {
        NavigationDrawerActivity a = openProfile("Lou", true);
        View v = profileView(a, "Lou");
        v.findViewById(R.id.tv_add_location).performClick();
        TestSupport.await(() -> current(a) instanceof LocationFragment);
        View lv = current(a).getView();
        PlacesAutocompleteTextView place = lv.findViewById(R.id.places_autocomplete);
        place.setText("Austin, Texas, USA");
        place.onEditorAction(EditorInfo.IME_ACTION_DONE);
        lv.findViewById(R.id.tv_save).performClick();
        TestSupport.await(() -> current(a) instanceof ProfileFragment
                && "Austin, Texas, USA".equals(text(current(a).getView(), R.id.tv_location)));
        assertEquals("Austin, Texas, USA", text(current(a).getView(), R.id.tv_location));
        assertEquals("Austin", saved().getAddress().getCurrent().getCity());
    }

    /** runs ManageEducationWorkActivity as the profile started it, fills it in, and hands its result back */
    private void manage(NavigationDrawerActivity a, String... fields) {
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        ActivityController<ManageEducationWorkActivity> c = Robolectric.buildActivity(ManageEducationWorkActivity.class, started).setup();
        ManageEducationWorkActivity m = c.get();
        int[] ids = started.getStringExtra("key_manage_type").equals("education")
                ? new int[]{R.id.et_school, R.id.et_degree, R.id.et_field_study, R.id.btnStartYr, R.id.btnEndYr}
                : new int[]{R.id.et_job_title, R.id.et_company_name, R.id.btnStartWorkYr, R.id.btnEndWorkYr};
        if (fields.length == 0) {
            m.findViewById(R.id.txt_delete_entry).performClick();
        } else {
            for (int i = 0; i < ids.length; i++) ((TextView) m.findViewById(ids[i])).setText(fields[i]);
            m.findViewById(R.id.txt_save_info).performClick();
        }
        assertTrue(m.isFinishing());
        shadowOf(a).receiveResult(started, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
    }

    @Test
    public void addEditAndRemoveEducationAndWork() {
        NavigationDrawerActivity a = openProfile("Edu", true);
        System.out.println("T " + System.nanoTime()/1000000 + " NavigationDrawerActivity a = openProfile(Edu, true);");
        View v = profileView(a, "Edu");
        System.out.println("T " + System.nanoTime()/1000000 + " View v = profileView(a, Edu);");
        v.findViewById(R.id.tv_add_education).performClick();
        System.out.println("T " + System.nanoTime()/1000000 + " v.findViewById(R.id.tv_add_education).performClick();");
        manage(a, "MIT", "BSc", "Physics", "2001", "2005");
        System.out.println("T " + System.nanoTime()/1000000 + " manage(a, MIT, BSc, Physics, 2001, 2005);");
        TestSupport.await(() -> ((LinearLayout) v.findViewById(R.id.ll_education)).getChildCount() == 1);
        System.out.println("T " + System.nanoTime()/1000000 + " TestSupport.await(() -> ((LinearLayout) v.findViewById(R.id.");
        assertEquals("MIT", text(v, R.id.tv_university));
        System.out.println("T " + System.nanoTime()/1000000 + " assertEquals(MIT, text(v, R.id.tv_university));");
        assertEquals("MIT", saved().getEducations().get(0).getUniversity());
        System.out.println("T " + System.nanoTime()/1000000 + " assertEquals(MIT, saved().getEducations().get(0).getUniversi");

        v.findViewById(R.id.tv_edit_education).performClick();
        System.out.println("T " + System.nanoTime()/1000000 + " v.findViewById(R.id.tv_edit_education).performClick();");
        manage(a, "Yale", "BSc", "Physics", "2001", "2005");
        System.out.println("T " + System.nanoTime()/1000000 + " manage(a, Yale, BSc, Physics, 2001, 2005);");
        TestSupport.await(() -> "Yale".equals(text(v, R.id.tv_university)));
        System.out.println("T " + System.nanoTime()/1000000 + " TestSupport.await(() -> Yale.equals(text(v, R.id.tv_universi");
        assertEquals("Yale", saved().getEducations().get(0).getUniversity());
        System.out.println("T " + System.nanoTime()/1000000 + " assertEquals(Yale, saved().getEducations().get(0).getUnivers");

        v.findViewById(R.id.tv_add_experience).performClick();
        System.out.println("T " + System.nanoTime()/1000000 + " v.findViewById(R.id.tv_add_experience).performClick();");
        manage(a, "Engineer", "Acme", "2006", "2010");
        System.out.println("T " + System.nanoTime()/1000000 + " manage(a, Engineer, Acme, 2006, 2010);");
        TestSupport.await(() -> v.findViewById(R.id.tv_firm_name) != null);
        System.out.println("T " + System.nanoTime()/1000000 + " TestSupport.await(() -> v.findViewById(R.id.tv_firm_name) !=");
        assertEquals("Engineer @ Acme", text(v, R.id.tvPosition));
        System.out.println("T " + System.nanoTime()/1000000 + " assertEquals(Engineer @ Acme, text(v, R.id.tvPosition));");
        assertEquals("Acme", saved().getExperience().get(0).getFirmName());
        System.out.println("T " + System.nanoTime()/1000000 + " assertEquals(Acme, saved().getExperience().get(0).getFirmNam");

        v.findViewById(R.id.tv_edit_experience).performClick();
        System.out.println("T " + System.nanoTime()/1000000 + " v.findViewById(R.id.tv_edit_experience).performClick();");
        manage(a);
        System.out.println("T " + System.nanoTime()/1000000 + " manage(a);");
        v.findViewById(R.id.tv_edit_education).performClick();
        System.out.println("T " + System.nanoTime()/1000000 + " v.findViewById(R.id.tv_edit_education).performClick();");
        manage(a);
        System.out.println("T " + System.nanoTime()/1000000 + " manage(a);");
        TestSupport.await(() -> saved().getEducations().isEmpty() && saved().getExperience().isEmpty());
        System.out.println("T " + System.nanoTime()/1000000 + " TestSupport.await(() -> saved().getEducations().isEmpty() &&");
        assertTrue(saved().getEducations().isEmpty());
        System.out.println("T " + System.nanoTime()/1000000 + " assertTrue(saved().getEducations().isEmpty());");
        assertTrue(saved().getExperience().isEmpty());
        System.out.println("T " + System.nanoTime()/1000000 + " assertTrue(saved().getExperience().isEmpty());");
    }

    @Test
    public void profileSetupWizardIntroToFinish() {
        NavigationDrawerActivity a = openProfile("Wiz", false);
        TestSupport.await(() -> current(a) instanceof AddressReceiverFragment);
        Fragment flow = current(a);
        flow.getView().findViewById(R.id.tv_start).performClick();               // intro -> choice
        step(flow, R.id.tv_education);                                           // choice -> education summary
        step(flow, R.id.iv_add);                                                 // -> education form
        View form = stepView(flow);
        ((EditText) form.findViewById(R.id.et_school)).setText("MIT");
        ((EditText) form.findViewById(R.id.et_degree)).setText("BSc");
        ((EditText) form.findViewById(R.id.et_field_study)).setText("Physics");
        ((TextView) form.findViewById(R.id.btnStartYr)).setText("2001");
        ((TextView) form.findViewById(R.id.btnEndYr)).setText("2005");
        form.findViewById(R.id.tv_continue).performClick();                      // saved -> work summary
        TestSupport.await(() -> stepView(flow) != form && stepView(flow).findViewById(R.id.iv_add) != null);
        step(flow, R.id.tv_skip);                                                // -> location intro
        step(flow, R.id.tv_start);                                               // -> location
        PlacesAutocompleteTextView place = stepView(flow).findViewById(R.id.places_autocomplete);
        place.setText("Lyon, France");
        place.onEditorAction(EditorInfo.IME_ACTION_DONE);
        stepView(flow).findViewById(R.id.tv_save).performClick();                // saved -> finished
        TestSupport.await(() -> stepView(flow).findViewById(R.id.tv_location) != null
                && stepView(flow).findViewById(R.id.places_autocomplete) == null);
        assertEquals("Lyon, France", text(stepView(flow), R.id.tv_location));
        stepView(flow).findViewById(R.id.tv_start).performClick();               // finish
        TestSupport.await(() -> current(a) instanceof ProfileFragment);
        MyProfileResponse.Data d = saved();
        assertTrue(d.isProfileIntroComplete());
        assertEquals("MIT", d.getEducations().get(0).getUniversity());
        assertEquals("Lyon", d.getAddress().getCurrent().getCity());
    }

    private static View stepView(Fragment flow) {
        flow.getChildFragmentManager().executePendingTransactions();
        return flow.getChildFragmentManager().findFragmentById(R.id.setup_container).getView();
    }

    private static void step(Fragment flow, int id) {
        View before = stepView(flow);
        before.findViewById(id).performClick();
        TestSupport.await(() -> stepView(flow) != before);
    }
}
