/*
 * Drives the profile screen of NavigationDrawerActivity under Robolectric. Each test signs in a
 * new user through TestSupport and opens the profile from the drawer with openProfile. It then
 * acts on the screen's views and checks two things: what the screen shows, and what the backend
 * returns through saved(). Activities that the profile starts for a result (the education and work
 * editor, country search, image crop) are built by hand from the recorded intent, and their result
 * code and intent are fed back to the drawer activity with receiveResult. current() and stepView()
 * run pending fragment transactions before looking up the shown fragment, which the waits rely on
 * to see a screen change.
 */
package com.drarovan.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.TestSupport;
import com.drarovan.android.activities.CropImageActivity;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.profile.ManageEducationWorkActivity;
import com.drarovan.android.activities.profile.SearchLocationActivity;
import com.drarovan.android.api.service.UserProfileApi;
import com.drarovan.android.fragments.cloud.ImagePagerDialogFragment;
import com.drarovan.android.fragments.instant.InstantOptionsDialog;
import com.drarovan.android.fragments.location.LocationFragment;
import com.drarovan.android.fragments.location.ProfileFragment;
import com.drarovan.android.fragments.location.ProfileImageFragment;
import com.drarovan.android.fragments.profilesetup.AddressReceiverFragment;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.profile.MyProfileResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.backend.Backend;
import com.drarovan.backend.Store;
import com.seatgeek.placesautocomplete.PlacesAutocompleteTextView;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;

/** The profile screen opened from the drawer's header, its edits, and the profile setup wizard. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /** signs in a new user (who has been through the setup wizard when setupDone) and opens the profile from the drawer */
    static NavigationDrawerActivity openProfile(String name, boolean setupDone) {
        // Delegates with the Store.User that TestSupport.signIn returns for the name, so both
        // overloads share the same drawer path below.
        return openProfile(TestSupport.signIn(name), setupDone);
    }

    /** signs the given user in and opens the profile from the drawer */
    static NavigationDrawerActivity openProfile(Store.User user, boolean setupDone) {
        // Makes this user the signed-in one before the activity is built, so the service call
        // below and the screen act for them; the overload taking a user lets a test change that
        // user's data before the screen opens.
        TestSupport.signIn(user);
        // Marking the profile intro complete before the activity exists lets the profile open from
        // the drawer; when setupDone is false the intro stays open, and the wizard test then finds
        // AddressReceiverFragment in the container instead of the profile.
        if (setupDone) ProfileJobsTest.<BaseResponse>call(cb -> UserProfileApi.getInstance(RuntimeEnvironment.getApplication()).completeProfileIntro(cb));
        // Robolectric's setup() takes the activity through create, start and resume, so its views
        // exist for the taps that follow.
        NavigationDrawerActivity a = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        // The taps run only after the activity reports its profile as loaded.
        TestSupport.await(a::isProfileLoaded);
        TestSupport.tap(a.findViewById(R.id.tv_skip));                            // the welcome of a new user
        // The drawer is opened from its toolbar icon and moved fully open with slideDrawer before
        // the header is tapped, then moved back closed once the header has been tapped.
        TestSupport.tap(a.findViewById(R.id.ivNavigation));
        TestSupport.slideDrawer(a, true);
        TestSupport.tap(a.findViewById(R.id.ll_profile));                        // the drawer's header: "View profile"
        TestSupport.slideDrawer(a, false);
        return a;
    }

    /**
     * Running pending transactions first makes a replace committed by the last tap visible to
     * findFragmentById; without it the lookup could still return the previous screen.
     */
    static Fragment current(NavigationDrawerActivity a) {
        a.getSupportFragmentManager().executePendingTransactions();
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Casts to TextView, so the id must name a TextView or a subclass such as EditText or Button;
     * an id not found in root gives null and getText then throws NullPointerException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** a call of the app's service, waited for */
    static <T> T call(java.util.function.Consumer<ApiCallback<T>> request) {
        // An AtomicReference holds the answer so the value set by the callback is seen by the
        // waiting code.
        AtomicReference<T> got = new AtomicReference<>();
        request.accept(new ApiCallback<T>() {
            public void onSuccess(T r) { got.set(r); }
            // Failure answers are stored as well, so the caller gets the response object either
            // way and has to check its data itself.
            public void onFailure(T r) { got.set(r); }
        });
        // The wait ends once either callback has stored a non-null response; if the response
        // handed over is itself null, got stays null and null is returned.
        TestSupport.await(() -> got.get() != null);
        return got.get();
    }

    /** the profile as the stand-in now holds it */
    static MyProfileResponse.Data saved() {
        // Reads the profile through the app's own getMyProfile call, so assertions check what the
        // backend returns rather than what the screen shows.
        return ProfileJobsTest.<MyProfileResponse>call(cb -> UserProfileApi.getInstance(RuntimeEnvironment.getApplication()).getMyProfile(cb)).getData();
    }

    /** the profile once it has loaded all its parts (its progress line is gone) */
    private View profileView(NavigationDrawerActivity a, String name) {
        // The profile counts as ready only when four things hold: the fragment is a
        // ProfileFragment, it has a view, the header name is the given first name plus " Test",
        // and the waiting overlay is no longer shown. For a name "X", the header must read "X
        // Test".
        TestSupport.await(() -> current(a) instanceof ProfileFragment && current(a).getView() != null
                && (name + " Test").equals(text(current(a).getView(), R.id.tv_user_name))
                && !current(a).getView().findViewById(R.id.layout_waiting).isShown());
        return current(a).getView();
    }

    /** the row of the options dialog that shows the word */
    private static void option(NavigationDrawerActivity a, String word) {
        // The options dialog is added by a transaction, so pending ones are run first to make it
        // appear in getFragments.
        a.getSupportFragmentManager().executePendingTransactions();
        InstantOptionsDialog options = null;
        // Keeps the last InstantOptionsDialog in the manager's list; if there is none, options
        // stays null and the getView call below throws.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof InstantOptionsDialog) options = (InstantOptionsDialog) f;
        RecyclerView rows = options.getView().findViewById(R.id.recycler_messages);
        // find can return a view nested inside a row, so parents are climbed until the direct
        // child of the RecyclerView, which is the row view that gets tapped.
        View row = TestSupport.find(rows, word);
        while (row.getParent() != rows) row = (View) row.getParent();
        TestSupport.tap(row);
    }

    @Test
    public void viewMyProfile() {
        NavigationDrawerActivity a = openProfile("Vera", true);
        View v = profileView(a, "Vera");
        assertEquals("Vera Test", text(v, R.id.tv_user_name));
        // The initials expected are the first letters of the first name and the surname, so "Vera
        // Test" gives "VT".
        assertEquals("VT", text(v, R.id.tv_name_initials));
    }

    /** the location, with a country from the country picker (countries from the stand-in) */
    @Test
    public void editLocationWithCountry() {
        NavigationDrawerActivity a = openProfile("Lou", true);
        View v = profileView(a, "Lou");
        TestSupport.tap(v.findViewById(R.id.tv_edit_location));
        TestSupport.await(() -> current(a) instanceof LocationFragment);
        LocationFragment location = (LocationFragment) current(a);
        View lv = location.getView();
        PlacesAutocompleteTextView place = lv.findViewById(R.id.places_autocomplete);
        place.setText("Austin, Texas, USA");
        // Setting the text alone does not commit a place; onEditorAction with IME_ACTION_DONE runs
        // the field's editor action as the keyboard's Done key would.
        place.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // the country picker opens once the countries have come
        TestSupport.await(() -> {
            // The tap sits inside the condition, so it is repeated on every check until an
            // activity for result has been started; peek leaves that intent queued for the get
            // below.
            TestSupport.tap(lv.findViewById(R.id.imageView8));
            return shadowOf(a).peekNextStartedActivityForResult() != null;
        });
        // get removes the intent from the queue; the same Intent object is passed to receiveResult
        // later, so the result is matched to this request.
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SearchLocationActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<SearchLocationActivity> c = Robolectric.buildActivity(SearchLocationActivity.class, started).setup();
        ((EditText) c.get().findViewById(R.id.edt_search_location)).setText("France");
        ListView countries = c.get().findViewById(R.id.lv_search_location);
        // The typed search narrows the list; requiring one to four rows means a list still showing
        // every country does not pass.
        TestSupport.await(() -> countries.getCount() >= 1 && countries.getCount() < 5);
        View france = TestSupport.find(countries, "France");
        while (france.getParent() != countries) france = (View) france.getParent();
        TestSupport.tap(france);
        // The picker's result code and result intent are read from its shadow after the tap and
        // handed to the drawer activity with the intent that started the picker.
        shadowOf(a).receiveResult(started, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
        assertEquals("France", text(lv, R.id.tv_country));
        TestSupport.tap(lv.findViewById(R.id.tv_save));
        TestSupport.await(() -> current(a) instanceof ProfileFragment
                && "Austin, Texas, USA".equals(text(current(a).getView(), R.id.tv_location)));
        assertEquals("Austin, Texas, USA", text(current(a).getView(), R.id.tv_location));
        MyProfileResponse.Data d = saved();
        assertEquals("Austin", d.getAddress().getCurrent().getCity());
        // The stored zone abbreviation follows the country picked, not the typed place: the
        // expected value is Java's short English name for Europe/Paris with daylight time off.
        assertEquals(java.util.TimeZone.getTimeZone("Europe/Paris").getDisplayName(false, java.util.TimeZone.SHORT, java.util.Locale.ENGLISH),
                d.getAddress().getCurrent().getZoneAbbreviation());
    }

    /** runs ManageEducationWorkActivity as the profile started it, fills it in, and hands its result back */
    private void manage(NavigationDrawerActivity a, String... fields) {
        // Takes the intent that was started most recently, so manage must come right after the tap
        // that opens the editor and before anything else starts an activity.
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        ActivityController<ManageEducationWorkActivity> c = Robolectric.buildActivity(ManageEducationWorkActivity.class, started).setup();
        ManageEducationWorkActivity m = c.get();
        // The key_manage_type extra picks the form: "education" has five fields (school, degree,
        // field of study, start year, end year), any other value the four work fields (title,
        // company, start year, end year); fields must be given in that order.
        int[] ids = started.getStringExtra("key_manage_type").equals("education")
                ? new int[]{R.id.et_school, R.id.et_degree, R.id.et_field_study, R.id.btnStartYr, R.id.btnEndYr}
                : new int[]{R.id.et_job_title, R.id.et_company_name, R.id.btnStartWorkYr, R.id.btnEndWorkYr};
        // Passing no fields means delete: the entry's delete action is tapped instead of save.
        if (fields.length == 0) {
            TestSupport.tap(m.findViewById(R.id.txt_delete_entry));
        } else {
            // typed, and the years as their pickers write them
            for (int i = 0; i < ids.length; i++) ((TextView) m.findViewById(ids[i])).setText(fields[i]);
            TestSupport.tap(m.findViewById(R.id.txt_save_info));
        }
        // Save or delete must finish the editor right away; the result read from its shadow below
        // is only complete once it has finished.
        assertTrue(m.isFinishing());
        shadowOf(a).receiveResult(started, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
    }

    @Test
    public void addEditAndRemoveEducationAndWork() {
        NavigationDrawerActivity a = openProfile("Edu", true);
        View v = profileView(a, "Edu");
        TestSupport.tap(v.findViewById(R.id.tv_add_education));
        manage(a, "MIT", "BSc", "Physics", "2001", "2005");
        // The new entry counts as added once the education layout holds exactly one row.
        TestSupport.await(() -> ((LinearLayout) v.findViewById(R.id.ll_education)).getChildCount() == 1);
        assertEquals("MIT", text(v, R.id.tv_university));
        assertEquals("MIT", saved().getEducations().get(0).getUniversity());

        // With one entry in place, the edit link opens that entry; saving replaces it rather than
        // adding a second one, as the changed university in the same row shows.
        TestSupport.tap(v.findViewById(R.id.tv_edit_education));
        manage(a, "Yale", "BSc", "Physics", "2001", "2005");
        TestSupport.await(() -> "Yale".equals(text(v, R.id.tv_university)));
        assertEquals("Yale", saved().getEducations().get(0).getUniversity());

        TestSupport.tap(v.findViewById(R.id.tv_add_experience));
        manage(a, "Engineer", "Acme", "2006", "2010");
        // tv_firm_name is looked up again on every check, since the work row may only exist once
        // the entry has come back.
        TestSupport.await(() -> v.findViewById(R.id.tv_firm_name) != null && v.findViewById(R.id.tv_firm_name).isShown());
        // The header position joins title and company with " @ ".
        assertEquals("Engineer @ Acme", text(v, R.id.tvPosition));
        assertEquals("Acme", saved().getExperience().get(0).getFirmName());

        // a removed work entry leaves the profile, the header's position too
        TestSupport.tap(v.findViewById(R.id.tv_edit_experience));
        // No fields, so the work entry is deleted.
        manage(a);
        TestSupport.await(() -> saved().getExperience().isEmpty() && !v.findViewById(R.id.tv_firm_name).isShown());
        assertFalse(v.findViewById(R.id.tv_firm_name).isShown());
        // Once the last work entry is gone, the header position reads as an empty string.
        assertEquals("", text(v, R.id.tvPosition));

        TestSupport.tap(v.findViewById(R.id.tv_edit_education));
        manage(a);
        TestSupport.await(() -> saved().getEducations().isEmpty() && !v.findViewById(R.id.tv_university).isShown());
        assertTrue(saved().getEducations().isEmpty());
        assertFalse(v.findViewById(R.id.tv_university).isShown());
    }

    /** a profile whose education and work lists are null (no list at all) takes its first entries */
    @Test
    public void firstEducationAndWorkOnAProfileWithoutLists() throws Exception {
        // The lists are set to JSON null by a multipart PUT to the backend's users/me endpoint,
        // sent with OkHttp rather than through the app's service; the "data" form field carries
        // the JSON.
        Store.User nel = TestSupport.signIn("Nel");
        // The Bearer token is issued by the backend's store for this user; try-with-resources
        // closes the response body.
        try (Response r = new OkHttpClient().newCall(new Request.Builder()
                .url(TestSupport.backend().url() + Backend.API + "users/me")
                .header("Authorization", "Bearer " + TestSupport.backend().store.issueToken(nel))
                .put(new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("data", "{\"education\":null,\"experience\":null}").build())
                .build()).execute()) {
            assertTrue(r.isSuccessful());
        }
        NavigationDrawerActivity a = openProfile(nel, true);
        View v = profileView(a, "Nel");
        TestSupport.tap(v.findViewById(R.id.tv_add_education));
        manage(a, "MIT", "BSc", "Physics", "2001", "2005");
        TestSupport.await(() -> ((LinearLayout) v.findViewById(R.id.ll_education)).getChildCount() == 1);
        assertEquals("MIT", text(v, R.id.tv_university));
        assertEquals("MIT", saved().getEducations().get(0).getUniversity());
        TestSupport.tap(v.findViewById(R.id.tv_add_experience));
        manage(a, "Engineer", "Acme", "2006", "2010");
        TestSupport.await(() -> v.findViewById(R.id.tv_firm_name) != null && v.findViewById(R.id.tv_firm_name).isShown());
        assertEquals("Engineer @ Acme", text(v, R.id.tvPosition));
        assertEquals("Acme", saved().getExperience().get(0).getFirmName());
    }

    @Test
    public void profileSetupWizardIntroToFinish() {
        // false leaves the profile intro incomplete, so the setup wizard opens instead of the
        // profile.
        NavigationDrawerActivity a = openProfile("Wiz", false);
        TestSupport.await(() -> current(a) instanceof AddressReceiverFragment);
        // The wizard's steps are child fragments inside this one fragment, so flow stays the same
        // while stepView follows the current step.
        Fragment flow = current(a);
        step(flow, R.id.tv_start);                                               // intro -> choice
        step(flow, R.id.tv_education);                                           // choice -> education summary
        step(flow, R.id.iv_add);                                                 // -> education form
        View form = stepView(flow);
        ((TextView) form.findViewById(R.id.btnStartYr)).setText("2001");         // as the year pickers write them
        ((TextView) form.findViewById(R.id.btnEndYr)).setText("2005");
        ((EditText) form.findViewById(R.id.et_school)).setText("MIT");
        ((EditText) form.findViewById(R.id.et_degree)).setText("BSc");
        ((EditText) form.findViewById(R.id.et_field_study)).setText("Physics");
        // Continue saves the education entry and moves to the work step.
        TestSupport.tap(form.findViewById(R.id.tv_continue));                    // saved -> work summary
        // The work summary counts as reached once the step view has changed and it has its own add
        // button.
        TestSupport.await(() -> stepView(flow) != form && stepView(flow).findViewById(R.id.iv_add) != null);
        step(flow, R.id.tv_skip);                                                // -> location intro
        step(flow, R.id.tv_start);                                               // -> location
        PlacesAutocompleteTextView place = stepView(flow).findViewById(R.id.places_autocomplete);
        place.setText("Lyon, France");
        place.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestSupport.tap(stepView(flow).findViewById(R.id.tv_save));              // saved -> finished
        // The finished step is recognised by its location label and by the search field being
        // gone.
        TestSupport.await(() -> stepView(flow).findViewById(R.id.tv_location) != null
                && stepView(flow).findViewById(R.id.places_autocomplete) == null);
        assertEquals("Lyon, France", text(stepView(flow), R.id.tv_location));
        TestSupport.tap(stepView(flow).findViewById(R.id.tv_start));             // finish
        TestSupport.await(() -> current(a) instanceof ProfileFragment && current(a).getView().findViewById(R.id.tv_university) != null);
        assertEquals("MIT", text(current(a).getView(), R.id.tv_university));     // the profile shows what the wizard saved
        MyProfileResponse.Data d = saved();
        assertTrue(d.isProfileIntroComplete());
        assertEquals("MIT", d.getEducations().get(0).getUniversity());
        assertEquals("Lyon", d.getAddress().getCurrent().getCity());
    }

    /** a new picture from the gallery, cropped; the picture screen then lists it among the previous pictures */
    @Test
    public void changeProfilePicture() throws Exception {
        // Granted before any tap, so the permission checks in the picture flow pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        NavigationDrawerActivity a = openProfile("Ava", true);
        View v = profileView(a, "Ava");
        TestSupport.tap(v.findViewById(R.id.ivProfile));
        option(a, "Add New Picture");
        TestSupport.await(() -> current(a) instanceof ProfileImageFragment);
        TestSupport.tap(current(a).getView().findViewById(R.id.tv_upload_image));  // photo source dialog
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        TestSupport.tap(ShadowAlertDialog.getLatestAlertDialog().getListView().getChildAt(0));   // from the gallery
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // A 40 by 40 bitmap is compressed to PNG and registered under the content URI, so when the
        // app opens that URI it reads a real image.
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(a.getContentResolver()).registerInputStream(photo, new java.io.ByteArrayInputStream(png.toByteArray()));
        // The gallery's answer carries the picked URI as its data.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;       // CropImageActivity
        ActivityController<CropImageActivity> c = Robolectric.buildActivity(CropImageActivity.class, crop).setup();
        // Done on the crop screen produces the result that is then handed back to the drawer
        // activity.
        TestSupport.tap(c.get().findViewById(R.id.tv_done));
        shadowOf(a).receiveResult(crop, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
        // The wait needs three things: a non-empty main image URL, the profile back on top, and
        // the initials gone; the initials view goes to GONE once a picture is set.
        TestSupport.await(() -> saved().getMainImageURL().getUrl().length() > 0
                && current(a) instanceof ProfileFragment && v.findViewById(R.id.tv_name_initials).getVisibility() == View.GONE);
        assertTrue(saved().getMainImageURL().getUrl().contains("/users/images/"));
        assertEquals(View.GONE, v.findViewById(R.id.tv_name_initials).getVisibility());

        // the previous pictures: the one just uploaded
        assertEquals(1, saved().getAlbums().size());
        // Waits for the overlay so that the tap on the education link below reaches a settled
        // screen.
        TestSupport.await(() -> v.findViewById(R.id.layout_waiting).getVisibility() == View.GONE);

        // after a later profile edit the picture viewer still shows that picture once
        TestSupport.tap(v.findViewById(R.id.tv_add_education));
        manage(a, "MIT", "BSc", "Physics", "2001", "2005");
        TestSupport.await(() -> ((LinearLayout) v.findViewById(R.id.ll_education)).getChildCount() == 1);
        TestSupport.tap(v.findViewById(R.id.ivProfile));
        option(a, "View Profile Picture");
        a.getSupportFragmentManager().executePendingTransactions();
        // Finds the last ImagePagerDialogFragment, in the same way option() finds the options
        // dialog.
        ImagePagerDialogFragment viewer = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof ImagePagerDialogFragment) viewer = (ImagePagerDialogFragment) f;
        // The count comes from the pager's adapter, so pages that are not laid out still count.
        assertEquals(1, ((ViewPager) viewer.getView().findViewById(R.id.pager)).getAdapter().getCount());
        TestSupport.tap(viewer.getView().findViewById(R.id.iv_back));

        TestSupport.tap(v.findViewById(R.id.ivProfile));
        option(a, "Add New Picture");
        TestSupport.await(() -> current(a) instanceof ProfileImageFragment);
        View pictures = current(a).getView();
        assertTrue(pictures.findViewById(R.id.tv_previous_image).isShown());
        // The previous-pictures grid's adapter must hold exactly the one upload.
        assertEquals(1, ((GridView) pictures.findViewById(R.id.grid_previous_images)).getAdapter().getCount());
    }

    /** a stock background from the stand-in's config, chosen and saved as the cover */
    @Test
    public void changeCoverToAStockBackground() {
        NavigationDrawerActivity a = openProfile("Cora", true);
        View v = profileView(a, "Cora");
        TestSupport.tap(v.findViewById(R.id.iv_cover));
        option(a, "Add New Picture");
        TestSupport.await(() -> current(a) instanceof ProfileImageFragment);
        // The backgrounds grid is filled from the backend's config; the wait asks for an adapter
        // and exactly four child views.
        GridView backgrounds = current(a).getView().findViewById(R.id.grid_bf_backgrounds);
        TestSupport.await(() -> backgrounds.getAdapter() != null && backgrounds.getChildCount() == 4);
        // The chosen URL is read from the adapter before the tap, so the later check compares
        // against the item itself rather than what the grid displays.
        String chosen = (String) backgrounds.getAdapter().getItem(1);
        TestSupport.tap(backgrounds.getChildAt(1));
        TestSupport.tap(current(a).getView().findViewById(R.id.tv_save));
        // The wait ends only when the profile is back on top and the stored cover URL equals the
        // chosen one.
        TestSupport.await(() -> current(a) instanceof ProfileFragment && chosen.equals(saved().getCoverImageURL().getUrl()));
        assertTrue(chosen.contains("/users/backgrounds/"));
        assertEquals(chosen, saved().getCoverImageURL().getUrl());
    }

    private static View stepView(Fragment flow) {
        // Runs the wizard's child transactions first; the current step is whichever fragment sits
        // in setup_container.
        flow.getChildFragmentManager().executePendingTransactions();
        return flow.getChildFragmentManager().findFragmentById(R.id.setup_container).getView();
    }

    private static void step(Fragment flow, int id) {
        // The view is captured before the tap, so the wait compares view identity and ends only
        // once a different view is in setup_container.
        View before = stepView(flow);
        TestSupport.tap(before.findViewById(id));
        TestSupport.await(() -> stepView(flow) != before);
    }
}
