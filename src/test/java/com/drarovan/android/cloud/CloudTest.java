package com.drarovan.android.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.TestSupport;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.cloud.CloudFileCommentActivity;
import com.drarovan.android.activities.cloud.CloudFileDetailsActivity;
import com.drarovan.android.activities.cloud.CloudSharedDetailsActivity;
import com.drarovan.android.activities.cloud.CloudFileViewActivity;
import com.drarovan.android.activities.cloud.CloudMoveFileActivity;
import com.drarovan.android.activities.cloud.CloudOptionsActivity;
import com.drarovan.android.activities.cloud.CloudPhotoViewActivity;
import com.drarovan.android.activities.cloud.CloudSelectUserActivity;
import com.drarovan.android.activities.cloud.CloudSendPhotoMessageActivity;
import com.drarovan.android.activities.cloud.CreateFolderActivity;
import com.drarovan.android.activities.settings.CloudSettingsActivity;
import com.drarovan.android.activities.social.ShareActivity;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.api.service.NotesApi;
import com.drarovan.android.fragments.cloud.CloudHomeFragment;
import com.drarovan.android.fragments.cloud.CloudIntroFragment;
import com.drarovan.android.fragments.cloud.files.CloudFileListFragment;
import com.drarovan.android.fragments.cloud.files.CloudFoldersFragment;
import com.drarovan.android.fragments.cloud.files.RecentFilesFragment;
import com.drarovan.android.fragments.cloud.shared.SharedFilesFragment;
import com.drarovan.android.fragments.cloud.shared.SharedNotesFragment;
import com.drarovan.android.fragments.cloud.shared.SharedPhotosFragment;
import com.drarovan.android.fragments.cloud.shared.SharedTabsFragment;
import com.drarovan.android.fragments.cloud2.CloudAlbumDetailFragment;
import com.drarovan.android.fragments.cloud2.CloudMyFilesFragment;
import com.drarovan.android.fragments.cloud2.CloudRecentPhotosFragment;
import com.drarovan.android.model.apirequest.digidex.Entry;
import com.drarovan.android.model.apirequest.digidex.UpdateGroupRequest;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.cloud.CreateFolderCloudResponse;
import com.drarovan.android.model.apiresponse.digidex.CreateGroupResponse;
import com.drarovan.android.model.apiresponse.notes.CreateNotebookResponse;
import com.drarovan.android.model.apirequest.notes.CreateToDoListRequest;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.uploader.Uploader;
import com.drarovan.backend.CloudRoutes;
import com.drarovan.backend.ConnectionRoutes;
import com.drarovan.backend.NotesRoutes;
import com.drarovan.backend.Store;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** The cloud screens, reached from the drawer and tapped as a user taps them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<NavigationDrawerActivity> controller;
    private NavigationDrawerActivity drawer;
    private CloudFileViewActivity viewer;

    private static CloudRoutes.State cloud() {
        return TestSupport.backend().store.area(CloudRoutes.State.class);
    }

    /** drawer (past Instant's welcome) -> Cloud (past its intro, as on a first visit): the cloud home */
    private CloudHomeFragment openCloud() {
        // setup() runs create, start and resume, so the drawer is laid out and showing before the
        // first tap. The controller is kept so a test can later pause and stop the drawer.
        controller = Robolectric.buildActivity(NavigationDrawerActivity.class).setup();
        drawer = controller.get();
        // A new user first sees a welcome screen, and it covers the drawer until it is skipped.
        TestSupport.tap(drawer.findViewById(R.id.tv_skip)); // the welcome of a new user
        TestSupport.openFromDrawer(drawer, "Cloud");
        // Cloud shows its intro on a first visit, and the home appears only after Start is tapped.
        assertTrue(TestSupport.await(() -> drawer.getCurrentFragment() instanceof CloudIntroFragment));
        TestSupport.tap(drawer.findViewById(R.id.btn_start));
        assertTrue(TestSupport.await(() -> drawer.getCurrentFragment() instanceof CloudHomeFragment));
        return (CloudHomeFragment) drawer.getCurrentFragment();
    }

    /** drawer -> Cloud -> the home's row with the given title: its section */
    private Fragment openSection(String title) {
        Fragment home = openCloud();
        RecyclerView rows = home.getView().findViewById(R.id.rv_cloud_folderlist);
        assertTrue(TestSupport.await(() -> rows.getChildCount() > 0));
        // a row past the screen's end comes up as the user swipes (Robolectric's text lines are tall)
        if (!TestSupport.texts(rows).contains(title + "|")) rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        TestSupport.tap(TestSupport.clickable(shown(rows, title)));
        // Waiting for any fragment other than home covers sections built from different fragment
        // classes.
        assertTrue(TestSupport.await(() -> drawer.getCurrentFragment() != home));
        return drawer.getCurrentFragment();
    }

    /** drawer -> Cloud -> My Files -> Folders -> the folder's row: its files */
    private CloudFileListFragment openFolder(String name) {
        Fragment myFiles = openSection("My Files");
        tab(myFiles, "Folders");
        TestSupport.tap(row(page(myFiles, CloudFoldersFragment.class).getView(), name));
        assertTrue(TestSupport.await(() -> drawer.getCurrentFragment() instanceof CloudFileListFragment));
        return (CloudFileListFragment) drawer.getCurrentFragment();
    }

    /** the folder's file (its name without extension) -> the viewer -> its details button: the details screen */
    private CloudFileDetailsActivity openDetails(CloudFileListFragment list, String file) {
        TestSupport.tap(TestSupport.clickable(shown(list.getView(), file)));
        viewer = TestSupport.next(drawer, CloudFileViewActivity.class);
        TestSupport.tap(viewer.findViewById(R.id.iv_detail));
        return TestSupport.next(viewer, CloudFileDetailsActivity.class);
    }

    /** taps the tab with the given title of a tabbed section */
    private static void tab(Fragment tabs, String title) {
        // The title is found on the tab's text view, but the tab that takes the tap is that view's
        // parent.
        TestSupport.tap((View) TestSupport.find(tabs.getView().findViewById(R.id.tabs), title).getParent());
    }

    /** the child page of the given type of a tabbed section */
    private static <T> T page(Fragment parent, Class<T> type) {
        // Returns the first child page of the type and fails the test when there is none.
        for (Fragment f : parent.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** the view under root that shows the given word, once it shows with a size */
    private static View shown(View root, String word) {
        // The failure message lists every text under root, so a wrong or missing word shows what
        // was there instead.
        assertTrue("no " + word + " in " + TestSupport.texts(root), TestSupport.await(() -> TestSupport.texts(root).contains(word + "|")));
        View v = TestSupport.find(root, word);
        // A view that is not yet laid out has width 0, so it is not tapped until it has a size.
        assertTrue(TestSupport.await(() -> v.getWidth() > 0));
        return v;
    }

    /** the row of a list that shows the given word */
    private static View row(View list, String word) {
        View v = shown(list, word);
        while (!(v.getParent() instanceof RecyclerView) && v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    /** taps the view once it is laid out (dialogs take a frame) */
    private static void tapShown(View v) {
        // The wait's result is ignored, so the tap still happens after a timeout and the test
        // fails on what follows.
        TestSupport.await(() -> v.isShown() && v.getWidth() > 0);
        TestSupport.tap(v);
    }

    /** hands the result that {@code child} set back to {@code parent}, which started it for a result */
    private static void back(Activity parent, Activity child) {
        // Robolectric does not carry a child activity's result back to its parent. Matching on the
        // child's own intent delivers the result as onActivityResult, and idling the looper runs
        // the work it posts.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** a folders or albums list's create button -> the name -> Create: back on the list */
    private void create(View list, String name) {
        TestSupport.tap(list.findViewById(R.id.create_holder));
        CreateFolderActivity create = TestSupport.next(drawer, CreateFolderActivity.class);
        ((EditText) create.findViewById(R.id.et_folder_name)).setText(name);
        TestSupport.tap(create.findViewById(R.id.btn_create));
        // The result is read only after the screen finishes, so it is set by then.
        assertTrue(TestSupport.await(create::isFinishing));
        back(drawer, create);
    }

    /** the option with the given word on the options screen that the drawer opened */
    private void choose(String option) {
        CloudOptionsActivity options = TestSupport.next(drawer, CloudOptionsActivity.class);
        TestSupport.tap(row(options.findViewById(R.id.list_option), option));
        back(drawer, options);
    }

    /** answers the drawer's last permission request with Allow */
    private void allow() {
        // The drawer asked for the permission, so the answer goes back to the drawer.
        ShadowActivity.PermissionsRequest asked = shadowOf(drawer).getLastRequestedPermission();
        // Granting to the application as well lets later permission checks pass, not just this
        // callback.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A fresh int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // permission in the request is answered with Allow.
        drawer.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** "Choose from Gallery" in the photo source dialog, then the image files in the picker it opens */
    private void pickImages(File... files) {
        // The source dialog opens after a frame, and it must be showing before its list can be
        // tapped.
        assertTrue(TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog sources = ShadowAlertDialog.getLatestAlertDialog();
        tapShown(row(sources.getListView(), "Choose from Gallery"));
        Intent picker = shadowOf(drawer).getNextStartedActivity();
        // At least one file is required, because files[0] throws on an empty call. Further files
        // become further clip items, as a multiple selection in the picker does.
        ClipData clip = ClipData.newRawUri("images", Uri.fromFile(files[0]));
        for (int k = 1; k < files.length; k++) clip.addItem(new ClipData.Item(Uri.fromFile(files[k])));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(drawer).receiveResult(picker, Activity.RESULT_OK, picked);
    }

    /** the confirmation dialog on the screen: taps its Yes */
    private static void confirm(android.support.v4.app.FragmentManager screen) {
        // The dialog fragment's show is committed asynchronously, so it is awaited before its view
        // is used.
        assertTrue(TestSupport.await(() -> screen.findFragmentByTag("") instanceof DialogFragment));
        tapShown(((DialogFragment) screen.findFragmentByTag("")).getView().findViewById(R.id.tv_yes));
    }

    private File file(String name, String content) throws Exception {
        // The file sits in the app's cache directory, and a file with the same name is
        // overwritten.
        File f = new File(app.getCacheDir(), name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /**
     * Runs an API request and waits until either callback fires. Success and failure both hand
     * back the response, so the test sees the server's answer either way. If a callback gets null,
     * the wait times out and the assert fails.
     */
    private static <T> T call(Consumer<ApiCallback<T>> request) {
        AtomicReference<T> got = new AtomicReference<>();
        request.accept(new ApiCallback<T>() {
            @Override
            public void onSuccess(T response) {
                got.set(response);
            }

            @Override
            public void onFailure(T response) {
                got.set(response);
            }
        });
        assertTrue(TestSupport.await(() -> got.get() != null));
        return got.get();
    }

    /** a folder ("multimedia") or album of the signed-in user u, made through the app's client */
    private CloudRoutes.Item folder(Store.User u, String name, String nature) {
        // Relies on the new folder being the user's last item on the backend.
        CloudTest.<CreateFolderCloudResponse>call(cb -> CloudApiClient.getInstance(app).createFolder(name, nature, null, cb));
        return last(u);
    }

    /** a file of the signed-in user u uploaded through the app's client into a folder (its id) or a nature's root */
    private CloudRoutes.Item upload(Store.User u, String target, String name, String mime) throws Exception {
        // The content is "text of " plus the name. For "pic.png" that is 8 + 7 = 15 bytes, the 15
        // B the storage screen shows.
        String path = file(name, "text of " + name).getPath();
        CloudTest.<BaseResponse>call(cb -> CloudApiClient.getInstance(app).updateFile(path, target, cb, mime));
        return last(u);
    }

    /**
     * Assumes itemsOf lists items in creation order, so the last one is the newest. It throws when
     * the user has no items.
     */
    private static CloudRoutes.Item last(Store.User u) {
        List<CloudRoutes.Item> items = cloud().itemsOf(u.id);
        return items.get(items.size() - 1);
    }

    /** a notebook of the signed-in user with a to-do note in it, made through the app's client */
    private void notebook(String name, String note) {
        // The to-do note is created inside the notebook by the id the create response returns.
        String book = CloudTest.<CreateNotebookResponse>call(cb -> NotesApi.getInstance(app).createNotebook(name, cb)).getData().getId();
        CreateToDoListRequest todo = new CreateToDoListRequest();
        todo.setName(note);
        todo.setTodo(new ArrayList<>());
        CloudTest.<BaseResponse>call(cb -> NotesApi.getInstance(app).createToDoList(book, todo, cb));
    }

    /** My Files: Folders' New makes a listed folder; Recent's add asks for storage, and after Allow the picked file goes up */
    @Test
    public void myFilesCreateFolderAndUploadFile() throws Exception {
        Store.User ann = TestSupport.signIn("Ann");
        Fragment myFiles = openSection("My Files");
        tab(myFiles, "Folders");
        View folders = page(myFiles, CloudFoldersFragment.class).getView();
        create(folders, "Taxes");
        row(folders, "Taxes");

        tab(myFiles, "Recent");
        View add = page(myFiles, RecentFilesFragment.class).getView().findViewById(R.id.btn_add_item);
        tapShown(add);
        allow();
        Intent picker = shadowOf(drawer).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(drawer).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("notes.txt", "hello cloud"))));
        assertTrue(TestSupport.await(() -> cloud().itemsOf(ann.id).stream().anyMatch(i -> i.name.equals("notes.txt"))));
    }

    /** a folder's Upload goes through the Uploader service with the file's bytes; a tapped file opens in the viewer */
    @Test
    public void uploadIntoFolderAndOpen() throws Exception {
        Store.User ann = TestSupport.signIn("Ann");
        CloudRoutes.Item trips = folder(ann, "Trips", "multimedia");
        CloudFileListFragment list = openFolder("Trips");
        // Clearing first makes the next started service the one this Upload tap starts, not one
        // started earlier.
        shadowOf(app).clearStartedServices();
        TestSupport.tap(list.getView().findViewById(R.id.btn_upload));
        shadowOf(drawer).receiveResult(shadowOf(drawer).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file("plan.txt", "day one: swim"))));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(Uploader.class.getName(), service.getComponent().getClassName());
        // An IntentService started under Robolectric does not run by itself. handleIntent runs its
        // work here, with the picked file.
        Robolectric.buildIntentService(Uploader.class, service).handleIntent();
        // Two items: the Trips folder and the uploaded file.
        assertTrue(TestSupport.await(() -> cloud().itemsOf(ann.id).size() == 2));
        CloudRoutes.Item plan = last(ann);
        assertEquals("day one: swim", new String(plan.bytes, StandardCharsets.UTF_8));
        assertEquals(trips.id, plan.parent);

        TestSupport.tap(TestSupport.clickable(shown(list.getView(), "plan")));
        viewer = TestSupport.next(drawer, CloudFileViewActivity.class);
        String link = TestSupport.backend().url() + "/api/v1/cloud/files/" + plan.id + "/content";
        // The viewer loads the file's content link through the Google Docs viewer, with the link
        // URL-encoded as its url parameter.
        assertEquals("https://docs.google.com/gview?url=" + URLEncoder.encode(link, "UTF-8"), shadowOf((WebView) viewer.findViewById(R.id.wv_content)).getLastLoadedUrl());
    }

    /** a file's details: Comments adds a comment; Share shares it with one connection, then with another, and both keep
     * it; the sharers' list removes one, and with none left Share offers them again */
    @Test
    public void detailsCommentAndShareWithTwo() throws Exception {
        // Ann signs in last, so the app acts as Ann from here on.
        Store.User bob = TestSupport.signIn("Bob"), cat = TestSupport.signIn("Cat"), ann = TestSupport.signIn("Ann");
        // Share lists only connections, so Bob and Cat must be connected to Ann.
        ConnectionRoutes.connect(TestSupport.backend(), ann.id, bob.id);
        ConnectionRoutes.connect(TestSupport.backend(), ann.id, cat.id);
        CloudRoutes.Item report = upload(ann, folder(ann, "Work", "multimedia").id, "report.txt", "text/plain");
        CloudFileDetailsActivity details = openDetails(openFolder("Work"), "report");
        assertEquals("report.txt", ((TextView) details.findViewById(R.id.tv_file_name)).getText().toString());

        TestSupport.tap(details.findViewById(R.id.tv_comment));
        CloudFileCommentActivity comments = TestSupport.next(details, CloudFileCommentActivity.class);
        ((EditText) comments.findViewById(R.id.edit_text_comment)).setText("Looks good");
        TestSupport.tap(comments.findViewById(R.id.button_post));
        assertTrue(TestSupport.await(() -> report.comments.size() == 1));
        assertEquals("Looks good", report.comments.get(0).get("comment").getAsString());

        TestSupport.tap(details.findViewById(R.id.tv_share));
        ShareActivity share = TestSupport.next(details, ShareActivity.class);
        View people = share.findViewById(R.id.list_connection_group);
        TestSupport.tap(row(people, "Bob Test").findViewById(R.id.tv_share));
        assertTrue(TestSupport.await(() -> report.sharedWith.contains(bob.id)));
        TestSupport.tap(row(people, "Cat Test").findViewById(R.id.tv_share));
        assertTrue(TestSupport.await(() -> report.sharedWith.contains(cat.id)));
        // Sharing with Cat keeps the earlier share with Bob.
        assertTrue(report.sharedWith.contains(bob.id));

        // the sharers' edit icon lists both; removing Cat keeps Bob
        back(details, share);
        shown(details.findViewById(R.id.ll_shared_user), "Cat Test");
        TestSupport.tap(details.findViewById(R.id.iv_edit_share));
        CloudSharedDetailsActivity sharers = TestSupport.next(details, CloudSharedDetailsActivity.class);
        TestSupport.tap(row(sharers.findViewById(R.id.recycler_shared_users), "Cat Test").findViewById(R.id.iv_remove));
        assertTrue(TestSupport.await(() -> !report.sharedWith.contains(cat.id)));
        // Bob is now the only sharer, and no duplicate entry is left.
        assertEquals(Collections.singletonList(bob.id), report.sharedWith);

        // removing Bob too leaves no sharers, and Share offers Bob again
        TestSupport.tap(row(sharers.findViewById(R.id.recycler_shared_users), "Bob Test").findViewById(R.id.iv_remove));
        assertTrue(TestSupport.await(report.sharedWith::isEmpty));
        back(details, sharers);
        // With no sharers left, the sharers row is hidden entirely.
        assertTrue(TestSupport.await(() -> details.findViewById(R.id.ll_shared_user).getVisibility() == View.GONE));
        TestSupport.tap(details.findViewById(R.id.tv_share));
        ShareActivity again = TestSupport.next(details, ShareActivity.class);
        TestSupport.tap(row(again.findViewById(R.id.list_connection_group), "Bob Test").findViewById(R.id.tv_share));
        assertTrue(TestSupport.await(() -> report.sharedWith.contains(bob.id)));
    }

    /** from the viewer's details a file moves to another folder and another is deleted: the open folder lists neither */
    @Test
    public void moveAndDeleteFromViewerLeaveFolder() throws Exception {
        Store.User ann = TestSupport.signIn("Ann");
        CloudRoutes.Item archive = folder(ann, "Archive", "multimedia"), inbox = folder(ann, "Inbox", "multimedia");
        CloudRoutes.Item memo = upload(ann, inbox.id, "memo.txt", "text/plain"), old = upload(ann, inbox.id, "old.txt", "text/plain");
        CloudFileListFragment list = openFolder("Inbox");

        CloudFileDetailsActivity details = openDetails(list, "memo");
        TestSupport.tap(details.findViewById(R.id.tv_move));
        CloudMoveFileActivity move = TestSupport.next(details, CloudMoveFileActivity.class);
        TestSupport.tap(row(move.findViewById(R.id.list_connection_group), "Archive"));
        assertTrue(TestSupport.await(move::isFinishing));
        assertEquals(archive.id, memo.parent);
        // Results are handed back from the innermost screen outwards (move to details, details to
        // viewer, viewer to drawer), so each screen hears its own child.
        back(details, move);
        back(viewer, details);
        back(drawer, viewer);
        View files = list.getView().findViewById(R.id.rv_files);
        // The header counts one file, and "old" is the file left.
        assertTrue(TestSupport.await(() -> TestSupport.texts(files).startsWith("FILES (1)|old|")));

        details = openDetails(list, "old");
        // the viewer and the details screen cover the drawer, which Android stops: the list still hears the viewer
        controller.pause().stop();
        TestSupport.tap(details.findViewById(R.id.tv_delete));
        confirm(details.getSupportFragmentManager());
        assertTrue(TestSupport.await(details::isFinishing));
        assertTrue(old.deleted);
        back(viewer, details);
        assertTrue(TestSupport.await(() -> ((RecyclerView) files).getAdapter().getItemCount() == 1));
    }

    /** a deleted file is listed under Deleted; selected in Edit mode, Restore brings it back */
    @Test
    public void deletedItemsListedAndRestored() throws Exception {
        Store.User ann = TestSupport.signIn("Ann");
        // "multimedia" as the target puts the file at that nature's root rather than in a folder.
        CloudRoutes.Item old = upload(ann, "multimedia", "old.txt", "text/plain");
        // Deleting through the client starts the test with the file already deleted.
        CloudTest.<BaseResponse>call(cb -> CloudApiClient.getInstance(app).deleteFiles(Collections.singletonList(old.id), cb));

        Fragment deleted = openSection("Deleted");
        View rows = deleted.getView().findViewById(R.id.recycler_deleted);
        row(rows, "old.txt");
        // The text is matched exactly as the toolbar shows it, trailing spaces included.
        TestSupport.tap(shown(drawer.findViewById(R.id.toolbar), "Edit  "));
        // In Edit mode, a tap on a row selects it for Restore.
        TestSupport.tap(row(rows, "old.txt"));
        TestSupport.tap(deleted.getView().findViewById(R.id.btn_restore));
        assertTrue(TestSupport.await(() -> !old.deleted));
    }

    /** the home's More -> Storage: the storage screen shows the stored bytes, every figure on screen */
    @Test
    public void homeMoreOpensStorage() throws Exception {
        Store.User ann = TestSupport.signIn("Ann");
        // An image at the album root is counted under photos on the storage screen.
        upload(ann, "album", "pic.png", "image/png");
        notebook("Plans", "Trip");
        openCloud();
        TestSupport.tap(shown(drawer.findViewById(R.id.toolbar), "More"));
        assertTrue(TestSupport.await(() -> drawer.getSupportFragmentManager().findFragmentByTag("") instanceof DialogFragment));
        tapShown(row(((DialogFragment) drawer.getSupportFragmentManager().findFragmentByTag("")).getView(), "Storage"));
        CloudSettingsActivity settings = TestSupport.next(drawer, CloudSettingsActivity.class);
        // The whole screen is searched, because the used-of-total text need not sit inside
        // tvTotal.
        shown(settings.findViewById(R.id.tvTotal).getRootView(), "of 5 GB used");
        for (int id : new int[]{R.id.tv_total_photos_value, R.id.tv_total_documents_value, R.id.tv_total_notes_value})
            assertTrue(settings.findViewById(id).getGlobalVisibleRect(new Rect()));
        assertEquals("15 B", ((TextView) settings.findViewById(R.id.tv_total_photos_value)).getText().toString());
        // the to-do note's name and its empty list, "Trip[]"
        assertEquals("6 B", ((TextView) settings.findViewById(R.id.tv_total_notes_value)).getText().toString());
    }

    /** Photos: Recent's add asks for storage and, after Allow, uploads the picked photo; a new album is listed, and
     * photos added on its screen go into it and show there and under Recent */
    @Test
    public void albumCreatedPhotosAddedAndRecent() throws Exception {
        Store.User ann = TestSupport.signIn("Ann");
        Fragment photos = openSection("Photos");
        View recent = page(photos, CloudRecentPhotosFragment.class).getView();
        tapShown(recent.findViewById(R.id.btn_add_item));
        allow();
        pickImages(file("a.png", "a"));
        shown(recent, "1 image");

        tab(photos, "Albums");
        // Fully qualified, because the import of the same name is the files package's
        // CloudFoldersFragment.
        View albums = page(photos, com.drarovan.android.fragments.cloud2.CloudFoldersFragment.class).getView();
        create(albums, "Holiday");
        TestSupport.tap(row(albums, "Holiday"));
        assertTrue(TestSupport.await(() -> drawer.getCurrentFragment() instanceof CloudAlbumDetailFragment));
        View album = drawer.getCurrentFragment().getView();
        tapShown(album.findViewById(R.id.btn_add_item));
        // The album's add button starts the options screen from the drawer.
        choose("Add Photos");
        pickImages(file("b.png", "bb"), file("c.png", "ccc"));
        GridView grid = album.findViewById(R.id.grid_photo);
        assertTrue(TestSupport.await(() -> grid.getAdapter().getCount() == 2));
        List<CloudRoutes.Item> items = cloud().itemsOf(ann.id);
        // Items in order are a.png, Holiday, b.png and c.png, so c.png at index 3 must have
        // Holiday at index 1 as its parent.
        assertEquals(items.get(1).id, items.get(3).parent);

        // Back returns to the Photos tabs. Recent then counts a, b and c, which is 3 images.
        drawer.onBackPressed();
        shown(recent, "3 images");
    }

    /** an album with a photo: its options (the add under the grid) rename it on the create screen, and delete it after Yes */
    @Test
    public void albumRenamedAndDeleted() throws Exception {
        Store.User ann = TestSupport.signIn("Ann");
        CloudRoutes.Item pets = folder(ann, "Pets", "album");
        upload(ann, pets.id, "dog.png", "image/png");
        Fragment photos = openSection("Photos");
        tab(photos, "Albums");
        TestSupport.tap(row(page(photos, com.drarovan.android.fragments.cloud2.CloudFoldersFragment.class).getView(), "Pets"));
        assertTrue(TestSupport.await(() -> drawer.getCurrentFragment() instanceof CloudAlbumDetailFragment));
        // The same view is kept so it can be tapped again for the delete.
        View options = drawer.getCurrentFragment().getView().findViewById(R.id.create_album);

        tapShown(options);
        choose("Edit Album");
        CreateFolderActivity edit = TestSupport.next(drawer, CreateFolderActivity.class);
        EditText name = edit.findViewById(R.id.et_folder_name);
        assertEquals("Pets", name.getText().toString());
        name.setText("Cats");
        TestSupport.tap(edit.findViewById(R.id.btn_create));
        assertTrue(TestSupport.await(edit::isFinishing));
        assertEquals("Cats", pets.name);
        back(drawer, edit);
        assertEquals("Cats", ((TextView) drawer.findViewById(R.id.tvTitleToolBar)).getText().toString());

        TestSupport.tap(options);
        choose("Delete Album");
        confirm(drawer.getSupportFragmentManager());
        // Deleting the album leaves the drawer on CloudMyFilesFragment.
        assertTrue(TestSupport.await(() -> pets.deleted && drawer.getCurrentFragment() instanceof CloudMyFilesFragment));
    }

    /** the home counts the user's notebooks and notes, and under Shared the notes others shared; the Shared tabs list
     * the files, photos and notes another user shared with the user */
    @Test
    public void homeCountsAndSharedTabs() throws Exception {
        // Bob signs in last, so the uploads, shares and notebook below are Bob's.
        Store.User ann = TestSupport.signIn("Ann"), bob = TestSupport.signIn("Bob");
        List<String> ids = new ArrayList<>();
        ids.add(upload(bob, "multimedia", "budget.txt", "text/plain").id);
        ids.add(upload(bob, "album", "dog.png", "image/png").id);
        upload(bob, "multimedia", "own.txt", "text/plain");
        // Only budget.txt and dog.png are shared. own.txt stays Bob's alone, which gives one file
        // and one photo under Shared.
        CloudTest.<BaseResponse>call(cb -> CloudApiClient.getInstance(app).shareFiles(ids, Collections.singletonList(ann.id), null, cb));
        notebook("Plans", "Trip");
        // The only note Bob owns is the "Trip" one just made.
        String trip = TestSupport.backend().store.area(NotesRoutes.State.class).notes.values().stream().filter(n -> n.ownerId.equals(bob.id)).findFirst().get().id;
        CloudTest.<BaseResponse>call(cb -> NotesApi.getInstance(app).shareNote(trip, Collections.singletonList(ann.id), null, cb));
        // Switching back to Ann makes the home show Ann's own notebooks and what others shared
        // with her.
        TestSupport.signIn(ann);
        notebook("Home", "Chores");

        View rows = openCloud().getView().findViewById(R.id.rv_cloud_folderlist);
        shown(rows, "1 Notebook | 1 Note");
        // Three shared items: two files and one note.
        TestSupport.tap(TestSupport.clickable(shown(rows, "3 Items")));
        assertTrue(TestSupport.await(() -> drawer.getCurrentFragment() instanceof SharedTabsFragment));
        Fragment shared = drawer.getCurrentFragment();
        View tabs = shared.getView().findViewById(R.id.tabs);
        // The wait's result is ignored. The assertEquals below reports the tabs' actual text if
        // they differ.
        TestSupport.await(() -> TestSupport.texts(tabs).equals("Files (1)|Photos (1)|Notes (1)|"));
        assertEquals("Files (1)|Photos (1)|Notes (1)|", TestSupport.texts(tabs));
        assertTrue(TestSupport.texts(page(shared, SharedFilesFragment.class).getView()).contains("budget"));
        assertEquals(1, ((GridView) page(shared, SharedPhotosFragment.class).getView().findViewById(R.id.grid_photos)).getAdapter().getCount());
        assertTrue(TestSupport.texts(page(shared, SharedNotesFragment.class).getView()).contains("Trip"));
    }

    /** an image's details: Send in Message to a group only Ann is left in, then the photo message's Send posts the file there */
    @Test
    public void imageSentInMessageToOneMemberGroup() throws Exception {
        Store.User bob = TestSupport.signIn("Bob"), cat = TestSupport.signIn("Cat"), ann = TestSupport.signIn("Ann");
        ConnectionRoutes.connect(TestSupport.backend(), ann.id, bob.id);
        ConnectionRoutes.connect(TestSupport.backend(), ann.id, cat.id); // the details offer Send past one connection
        CloudRoutes.Item dog = upload(ann, folder(ann, "Pets", "multimedia").id, "dog.png", "image/png");
        // The group is made with Bob, and Bob is then removed, which leaves only Ann as a member.
        String solo = CloudTest.<CreateGroupResponse>call(cb -> ChatService.getInstance(app).createGroup("Solo", Collections.singletonList(bob.id), cb)).getData().getGroup().getId();
        CloudTest.<CreateGroupResponse>call(cb -> ChatService.getInstance(app).updateGroup(solo,
                new UpdateGroupRequest(Collections.singletonList(new Entry(UpdateGroupRequest.ACTION_REMOVE, bob.id)), null), cb));

        View files = openFolder("Pets").getView().findViewById(R.id.rv_files);
        shown(files, "PHOTOS (1)");
        // The folder holds one photo, so the first fl_container is its cell.
        tapShown(files.findViewById(R.id.fl_container)); // the photo's cell in the grid
        CloudPhotoViewActivity photo = TestSupport.next(drawer, CloudPhotoViewActivity.class);
        TestSupport.tap(photo.findViewById(R.id.iv_more));
        CloudFileDetailsActivity details = TestSupport.next(photo, CloudFileDetailsActivity.class);
        TestSupport.tap(details.findViewById(R.id.tv_send_message));
        CloudSelectUserActivity select = TestSupport.next(details, CloudSelectUserActivity.class);
        TestSupport.tap(row(select.findViewById(R.id.list_connection_group), "Solo").findViewById(R.id.tv_share));
        // The selected group reaches details through this result, and details then opens the photo
        // message screen.
        back(details, select);
        CloudSendPhotoMessageActivity send = TestSupport.next(details, CloudSendPhotoMessageActivity.class);
        TestSupport.tap(send.findViewById(R.id.btn_post));
        assertTrue(TestSupport.await(() -> {
            for (JsonElement g : ConnectionRoutes.groupsOf(TestSupport.backend(), ann)) {
                // A group without a message has no "message" object, which is why m is checked for
                // null.
                JsonObject m = g.getAsJsonObject().getAsJsonObject("message");
                // The group must be Solo, and its message's media must point to the dog file's id.
                if (g.getAsJsonObject().get("_id").getAsString().equals(solo) && m != null && m.has("media")
                        && dog.id.equals(m.getAsJsonObject("media").getAsJsonObject("cloud").get("_id").getAsString())) return true;
            }
            return false;
        }));
    }
}
