package com.drarovan.android.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.content.ClipData;
import com.drarovan.android.api.service.NotesApi;
import com.drarovan.android.fragments.cloud.shared.SharedFilesFragment;
import com.drarovan.android.fragments.cloud.shared.SharedNotesFragment;
import com.drarovan.android.fragments.cloud.shared.SharedPhotosFragment;
import com.drarovan.android.fragments.cloud.shared.SharedTabsFragment;
import com.drarovan.android.model.apiresponse.notes.CreateNotebookResponse;
import com.drarovan.android.model.apirequest.notes.CreateToDoListRequest;
import com.drarovan.backend.NotesRoutes;
import com.drarovan.android.activities.cloud.CloudOptionsActivity;
import android.widget.GridView;
import org.robolectric.shadows.ShadowAlertDialog;
import com.drarovan.android.fragments.cloud2.CloudAlbumDetailFragment;
import com.drarovan.android.fragments.cloud2.CloudMyFilesFragment;
import com.drarovan.android.fragments.cloud2.CloudRecentPhotosFragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.TestSupport;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.fragments.cloud.CloudHomeFragment;
import com.drarovan.android.fragments.cloud.CloudIntroFragment;
import com.drarovan.android.activities.cloud.CreateFolderActivity;
import com.drarovan.android.fragments.cloud.files.CloudFoldersFragment;
import com.drarovan.android.fragments.cloud.files.MyFilesFragment;
import com.drarovan.android.fragments.cloud.files.RecentFilesFragment;
import com.drarovan.android.activities.cloud.CloudFileViewActivity;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.downloader.FileDownloader;
import com.drarovan.android.fragments.cloud.files.CloudFileListFragment;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.uploader.Uploader;
import com.drarovan.android.activities.cloud.CloudFileCommentActivity;
import com.drarovan.android.activities.cloud.CloudFileDetailsActivity;
import com.drarovan.android.activities.cloud.CloudMoveFileActivity;
import com.drarovan.android.activities.social.ShareActivity;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.cloud.CloudFile;
import com.drarovan.android.model.apiresponse.cloud.CreateFolderCloudResponse;
import com.drarovan.android.model.apiresponse.cloud.CloudFileDetailResponse;
import com.drarovan.android.model.apiresponse.cloud.GetFileInFolderResponse;
import com.drarovan.android.activities.settings.CloudSettingsActivity;
import com.drarovan.android.fragments.image.deleted.DeletedItemsFragment;
import com.drarovan.backend.CloudRoutes;
import com.drarovan.backend.ConnectionRoutes;
import com.drarovan.backend.Store;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** The cloud screens, opened from the drawer as the app opens them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

    private NavigationDrawerActivity drawer;

    /** signs a new user in and opens Cloud from the drawer */
    private CloudHomeFragment openCloud(Store.User u) {
        drawer = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        ListView menu = drawer.findViewById(R.id.listview_navigation);
        menu.performItemClick(null, 3, 3);
        // a new user sees the intro first: Start marks it done on the server and shows the home
        assertTrue(TestSupport.await(() -> drawer.getCurrentFragment() instanceof CloudIntroFragment));
        drawer.getCurrentFragment().getView().findViewById(R.id.btn_start).performClick();
        assertTrue(TestSupport.await(() -> drawer.getCurrentFragment() instanceof CloudHomeFragment));
        return (CloudHomeFragment) drawer.getCurrentFragment();
    }

    /** the text of row {row}, view {id}, of a recycler view */
    private static String text(RecyclerView list, int row, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** the child page of the given type of a tabbed cloud screen */
    private static <T> T page(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static File file(String name, String content) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** the row of a recycler view whose view {id} shows the text, or null */
    private static View row(RecyclerView list, int id, String text) {
        if (list.getAdapter() == null) return null;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        for (int k = 0; k < list.getChildCount(); k++) {
            TextView t = list.getChildAt(k).findViewById(id);
            if (t != null && text.equals(t.getText().toString())) return list.getChildAt(k);
        }
        return null;
    }

    /** My Files: a new folder made on the create screen is listed; a picked file is uploaded with its bytes */
    @Test
    public void myFilesCreateFolderAndUploadFile() throws Exception {
        TestSupport.backend();
        Store.User ann = TestSupport.signIn("Ann");
        openCloud(ann).openSection(0);
        assertTrue(TestSupport.await(() -> drawer.getCurrentFragment() instanceof MyFilesFragment));
        MyFilesFragment myFiles = (MyFilesFragment) drawer.getCurrentFragment();
        CloudFoldersFragment folders = page(myFiles, CloudFoldersFragment.class);

        folders.getView().findViewById(R.id.create_holder).performClick();
        Intent create = shadowOf(drawer).getNextStartedActivityForResult().intent;
        CreateFolderActivity screen = Robolectric.buildActivity(CreateFolderActivity.class, create).setup().get();
        ((EditText) screen.findViewById(R.id.et_folder_name)).setText("Taxes");
        screen.findViewById(R.id.btn_create).performClick();
        assertTrue(TestSupport.await(screen::isFinishing));
        shadowOf(drawer).receiveResult(create, Activity.RESULT_OK, null);
        RecyclerView rows = folders.getView().findViewById(R.id.rv_cloud_folderlist);
        assertTrue(TestSupport.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1));
        assertEquals("Taxes", text(rows, 0, R.id.tvName));

        // the Recent tab's add button opens the document picker; the picked file goes up as multipart
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET);
        page(myFiles, RecentFilesFragment.class).getView().findViewById(R.id.create_holder).performClick();
        Intent picker = shadowOf(drawer).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(drawer).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("notes.txt", "hello cloud"))));
        CloudRoutes.State state = TestSupport.backend().store.area(CloudRoutes.State.class);
        assertTrue(TestSupport.await(() -> state.itemsOf(ann.id).stream().anyMatch(i -> i.name.equals("notes.txt"))));
    }

    /** opens My Files and its first folder, as a tap on the folder row does */
    private CloudFileListFragment openFirstFolder(Store.User u) {
        openCloud(u).openSection(0);
        assertTrue(TestSupport.await(() -> drawer.getCurrentFragment() instanceof MyFilesFragment));
        RecyclerView rows = page(drawer.getCurrentFragment(), CloudFoldersFragment.class).getView().findViewById(R.id.rv_cloud_folderlist);
        assertTrue(TestSupport.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0));
        text(rows, 0, R.id.tvName);
        rows.getChildAt(0).performClick();
        assertTrue(TestSupport.await(() -> drawer.getCurrentFragment() instanceof CloudFileListFragment));
        return (CloudFileListFragment) drawer.getCurrentFragment();
    }

    /** picks the file on the folder's upload button and runs the Uploader service it starts */
    private void upload(CloudFileListFragment list, File f) {
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        list.getView().findViewById(R.id.btn_upload).performClick();
        Intent picker = shadowOf(drawer).getNextStartedActivityForResult().intent;
        shadowOf(drawer).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Uploader.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(Uploader.class, service).handleIntent();
    }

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

    /** a folder's upload goes through the Uploader service; a file opens in the viewer and the downloader gets its bytes */
    @Test
    public void uploadIntoFolderOpenAndDownload() throws Exception {
        TestSupport.backend();
        Store.User ann = TestSupport.signIn("Ann");
        CloudTest.<CreateFolderCloudResponse>call(cb -> CloudApiClient.getInstance(RuntimeEnvironment.getApplication()).createFolder("Trips", "multimedia", null, cb));
        CloudFileListFragment list = openFirstFolder(ann);
        upload(list, file("beach.png", "png bytes"));
        upload(list, file("plan.txt", "day one: swim"));
        CloudRoutes.State state = TestSupport.backend().store.area(CloudRoutes.State.class);
        RecyclerView files = list.getView().findViewById(R.id.rv_files);
        assertTrue(TestSupport.await(() -> row(files, R.id.tvFileName, "plan") != null));
        CloudRoutes.Item plan = state.itemsOf(ann.id).get(2);
        assertEquals("plan.txt", plan.name);
        assertEquals("day one: swim", new String(plan.bytes, StandardCharsets.UTF_8));
        assertEquals(state.itemsOf(ann.id).get(0).id, plan.parent);
        assertEquals("image/png", state.itemsOf(ann.id).get(1).mimeType);

        row(files, R.id.tvFileName, "plan").findViewById(R.id.ll_file_list).performClick();
        Intent open = shadowOf(drawer).getNextStartedActivityForResult().intent;
        CloudFileViewActivity viewer = Robolectric.buildActivity(CloudFileViewActivity.class, open).setup().get();
        String link = TestSupport.backend().url() + "/api/v1/cloud/files/" + plan.id + "/content";
        assertEquals("https://docs.google.com/gview?url=" + link, shadowOf((WebView) viewer.findViewById(R.id.wv_content)).getLastLoadedUrl());

        new FileDownloader().download(viewer, link, "plan.txt");
        File got = new File(Environment.getExternalStorageDirectory(), "DraroVan/Downloads/plan.txt");
        assertEquals("day one: swim", new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8));
    }

    /** uploads a file into a new folder through the app's client and opens its details screen as the viewer's info button does */
    private CloudFileDetailsActivity openDetails(Store.User u, String folder, String name) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CloudTest.<CreateFolderCloudResponse>call(cb -> CloudApiClient.getInstance(app).createFolder(folder, "multimedia", null, cb));
        List<CloudRoutes.Item> items = TestSupport.backend().store.area(CloudRoutes.State.class).itemsOf(u.id);
        String folderId = items.get(items.size() - 1).id;
        String path = file(name, "text of " + name).getPath();
        CloudTest.<BaseResponse>call(cb -> CloudApiClient.getInstance(app).uploadFile(path, folderId, cb, "text/plain"));
        GetFileInFolderResponse in = call(cb -> CloudApiClient.getInstance(app).getFilesInFolder(folderId, null, null, cb));
        CloudFileDetailResponse detail = call(cb -> CloudApiClient.getInstance(app).getFileDetail(in.getData().getList().get(0).getId(), cb));
        EventBus.getDefault().postSticky(new CloudFile(detail.getFileDetail()));
        CloudFileViewActivity viewer = Robolectric.buildActivity(CloudFileViewActivity.class).setup().get();
        viewer.findViewById(R.id.iv_detail).performClick();
        return Robolectric.buildActivity(CloudFileDetailsActivity.class, shadowOf(viewer).getNextStartedActivity()).setup().get();
    }

    /** a file's details: its comment screen adds a comment, and Share shares it with a connection */
    @Test
    public void detailsCommentAndShare() throws Exception {
        TestSupport.backend();
        Store.User bob = TestSupport.signIn("Bob");
        Store.User ann = TestSupport.signIn("Ann");
        ConnectionRoutes.connect(TestSupport.backend(), ann.id, bob.id);
        CloudFileDetailsActivity details = openDetails(ann, "Work", "report.txt");
        assertEquals("report.txt", ((TextView) details.findViewById(R.id.tv_file_name)).getText().toString());
        CloudRoutes.Item report = TestSupport.backend().store.area(CloudRoutes.State.class).itemsOf(ann.id).get(1);

        details.findViewById(R.id.tv_comment).performClick();
        CloudFileCommentActivity comments = Robolectric.buildActivity(CloudFileCommentActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        ((EditText) comments.findViewById(R.id.edit_text_comment)).setText("Looks good");
        comments.findViewById(R.id.button_post).performClick();
        RecyclerView list = comments.findViewById(R.id.recycler_view_comments);
        assertTrue(TestSupport.await(() -> list.getAdapter().getItemCount() == 1));
        assertEquals("Looks good", report.comments.get(0).get("comment").getAsString());

        details.findViewById(R.id.tv_share).performClick();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        RecyclerView people = share.findViewById(R.id.list_connection_group);
        assertTrue(TestSupport.await(() -> people.getAdapter() != null && people.getAdapter().getItemCount() > 0));
        people.measure(0, 0);
        people.layout(0, 0, 1000, 5000);
        for (int k = 0; k < people.getChildCount(); k++) {
            View button = people.getChildAt(k).findViewById(R.id.tv_share);
            if (button != null && button.getTag() != null) button.performClick();
        }
        assertTrue(TestSupport.await(() -> report.sharedWith.contains(bob.id)));
    }

    /** the details screen moves the file to another folder and deletes it to the trash */
    @Test
    public void moveAndDeleteFile() throws Exception {
        TestSupport.backend();
        Store.User ann = TestSupport.signIn("Ann");
        CloudTest.<CreateFolderCloudResponse>call(cb -> CloudApiClient.getInstance(RuntimeEnvironment.getApplication()).createFolder("Archive", "multimedia", null, cb));
        CloudFileDetailsActivity details = openDetails(ann, "Inbox", "memo.txt");
        CloudRoutes.Item memo = TestSupport.backend().store.area(CloudRoutes.State.class).itemsOf(ann.id).get(2);

        details.findViewById(R.id.tv_move).performClick();
        CloudMoveFileActivity move = Robolectric.buildActivity(CloudMoveFileActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        RecyclerView folders = move.findViewById(R.id.list_connection_group);
        assertTrue(TestSupport.await(() -> folders.getAdapter() != null && folders.getAdapter().getItemCount() == 1));
        text(folders, 0, R.id.tvName);
        folders.getChildAt(0).performClick();
        assertTrue(TestSupport.await(move::isFinishing));
        assertEquals(TestSupport.backend().store.area(CloudRoutes.State.class).itemsOf(ann.id).get(0).id, memo.parent);

        details.findViewById(R.id.tv_delete).performClick();
        TestSupport.await(() -> details.getSupportFragmentManager().getFragments().size() > 0);
        ((DialogFragment) details.getSupportFragmentManager().getFragments().get(0)).getView().findViewById(R.id.tv_yes).performClick();
        assertTrue(TestSupport.await(details::isFinishing));
        assertTrue(memo.deleted);
    }

    /** a deleted file is listed under Deleted; selected in edit mode, Restore brings it back */
    @Test
    public void deletedItemsListedAndRestored() throws Exception {
        TestSupport.backend();
        Store.User ann = TestSupport.signIn("Ann");
        String path = file("old.txt", "old").getPath();
        CloudTest.<BaseResponse>call(cb -> CloudApiClient.getInstance(RuntimeEnvironment.getApplication()).updateFile(path, "multimedia", cb, "text/plain"));
        CloudRoutes.Item old = TestSupport.backend().store.area(CloudRoutes.State.class).itemsOf(ann.id).get(0);
        CloudTest.<BaseResponse>call(cb -> CloudApiClient.getInstance(RuntimeEnvironment.getApplication()).deleteFiles(Collections.singletonList(old.id), cb));
        assertTrue(old.deleted);

        openCloud(ann).openSection(4);
        assertTrue(TestSupport.await(() -> drawer.getCurrentFragment() instanceof DeletedItemsFragment));
        DeletedItemsFragment deleted = (DeletedItemsFragment) drawer.getCurrentFragment();
        RecyclerView rows = deleted.getView().findViewById(R.id.recycler_deleted);
        assertTrue(TestSupport.await(() -> row(rows, R.id.tvName, "old.txt") != null));
        deleted.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit).setTitle("Edit  "));
        row(rows, R.id.tvName, "old.txt").performClick();
        deleted.getView().findViewById(R.id.btn_restore).performClick();
        assertTrue(TestSupport.await(() -> !old.deleted));
    }

    /** the cloud options' Storage opens the settings screen, which shows the stored bytes on the chart */
    @Test
    public void cloudSettingsShowStorage() throws Exception {
        TestSupport.backend();
        Store.User ann = TestSupport.signIn("Ann");
        String path = file("pic.png", "0123456789").getPath();
        CloudTest.<BaseResponse>call(cb -> CloudApiClient.getInstance(RuntimeEnvironment.getApplication()).updateFile(path, "album", cb, "image/png"));
        CloudSettingsActivity settings = Robolectric.buildActivity(CloudSettingsActivity.class).setup().get();
        TextView total = settings.findViewById(R.id.tvTotal);
        assertTrue(TestSupport.await(() -> total.getText().toString().startsWith("of ")));
        assertEquals("of 5 GB used", total.getText().toString());
        TestSupport.await(() -> ((TextView) settings.findViewById(R.id.tvUsed)).getText().toString().equals("10 B"));
        assertEquals("10 B", ((TextView) settings.findViewById(R.id.tv_total_photos_value)).getText().toString());
        assertEquals("10 B", ((TextView) settings.findViewById(R.id.tvUsed)).getText().toString());
    }

    @Test
    public void homeShowsCountsOfFilesAndFolders() {
        TestSupport.backend();
        Store.User ann = TestSupport.signIn("Ann");
        CloudHomeFragment home = openCloud(ann);
        RecyclerView rows = home.getView().findViewById(R.id.rv_cloud_folderlist);
        assertTrue(TestSupport.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 5));
        assertEquals("My Files", text(rows, 0, R.id.tvName));
        assertEquals("0 Folder | 0 File", text(rows, 0, R.id.tvDesignation));
    }

    /** taps option {position} on the options screen that the drawer's current screen opened */
    private void chooseOption(int position) {
        Intent open = shadowOf(drawer).getNextStartedActivityForResult().intent;
        CloudOptionsActivity options = Robolectric.buildActivity(CloudOptionsActivity.class, open).setup().get();
        ListView list = options.findViewById(R.id.list_option);
        list.performItemClick(null, position, position);
        shadowOf(drawer).receiveResult(open, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
    }

    /** picks image files in the app's photo source dialog (Gallery) and the image picker it opens */
    private void pickImages(File... files) {
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent picker = shadowOf(drawer).getNextStartedActivityForResult().intent;
        ClipData clip = ClipData.newRawUri("images", Uri.fromFile(files[0]));
        for (int k = 1; k < files.length; k++) clip.addItem(new ClipData.Item(Uri.fromFile(files[k])));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(drawer).receiveResult(picker, Activity.RESULT_OK, picked);
    }

    /** Photos: a new album is listed; photos added on its screen are uploaded into it and show there and under Recent */
    @Test
    public void albumCreatedPhotosAddedAndRecent() throws Exception {
        TestSupport.backend();
        Store.User ann = TestSupport.signIn("Ann");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        openCloud(ann).openSection(1);
        assertTrue(TestSupport.await(() -> drawer.getCurrentFragment() instanceof CloudMyFilesFragment));
        CloudMyFilesFragment photos = (CloudMyFilesFragment) drawer.getCurrentFragment();
        View recentTab = page(photos, CloudRecentPhotosFragment.class).getView();
        RecyclerView recent = recentTab.findViewById(R.id.recycler_photo);
        recentTab.findViewById(R.id.create_holder).performClick();
        pickImages(file("a.png", "a"));
        assertTrue(TestSupport.await(() -> row(recent, R.id.tv_count, "1 image") != null));
        com.drarovan.android.fragments.cloud2.CloudFoldersFragment albums = page(photos, com.drarovan.android.fragments.cloud2.CloudFoldersFragment.class);
        albums.getView().findViewById(R.id.create_holder).performClick();
        Intent create = shadowOf(drawer).getNextStartedActivityForResult().intent;
        CreateFolderActivity screen = Robolectric.buildActivity(CreateFolderActivity.class, create).setup().get();
        ((EditText) screen.findViewById(R.id.et_folder_name)).setText("Holiday");
        screen.findViewById(R.id.btn_create).performClick();
        assertTrue(TestSupport.await(screen::isFinishing));
        shadowOf(drawer).receiveResult(create, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        RecyclerView rows = albums.getView().findViewById(R.id.rv_cloud_folderlist);
        assertTrue(TestSupport.await(() -> row(rows, R.id.tvName, "Holiday") != null));

        row(rows, R.id.tvName, "Holiday").performClick();
        assertTrue(TestSupport.await(() -> drawer.getCurrentFragment() instanceof CloudAlbumDetailFragment));
        CloudAlbumDetailFragment album = (CloudAlbumDetailFragment) drawer.getCurrentFragment();
        album.getView().findViewById(R.id.btn_add_item).performClick();
        chooseOption(0);
        pickImages(file("b.png", "bb"), file("c.png", "ccc"));
        GridView grid = album.getView().findViewById(R.id.grid_photo);
        assertTrue(TestSupport.await(() -> grid.getAdapter().getCount() == 2));
        CloudRoutes.State state = TestSupport.backend().store.area(CloudRoutes.State.class);
        assertEquals(state.itemsOf(ann.id).get(1).id, state.itemsOf(ann.id).get(3).parent);

        drawer.onBackPressed();
        assertTrue(TestSupport.await(() -> row(recent, R.id.tv_count, "3 images") != null));
    }

    /** an album's options rename it on the create screen in edit mode, and delete it after the confirmation */
    @Test
    public void albumRenamedAndDeleted() throws Exception {
        TestSupport.backend();
        Store.User ann = TestSupport.signIn("Ann");
        CloudTest.<CreateFolderCloudResponse>call(cb -> CloudApiClient.getInstance(RuntimeEnvironment.getApplication()).createFolder("Pets", "album", null, cb));
        CloudRoutes.Item pets = TestSupport.backend().store.area(CloudRoutes.State.class).itemsOf(ann.id).get(0);
        openCloud(ann).openSection(1);
        assertTrue(TestSupport.await(() -> drawer.getCurrentFragment() instanceof CloudMyFilesFragment));
        RecyclerView rows = page(drawer.getCurrentFragment(), com.drarovan.android.fragments.cloud2.CloudFoldersFragment.class).getView().findViewById(R.id.rv_cloud_folderlist);
        assertTrue(TestSupport.await(() -> row(rows, R.id.tvName, "Pets") != null));
        row(rows, R.id.tvName, "Pets").performClick();
        assertTrue(TestSupport.await(() -> drawer.getCurrentFragment() instanceof CloudAlbumDetailFragment));
        View add = drawer.getCurrentFragment().getView().findViewById(R.id.btn_add_item);

        add.performClick();
        chooseOption(1);
        Intent edit = shadowOf(drawer).getNextStartedActivityForResult().intent;
        CreateFolderActivity screen = Robolectric.buildActivity(CreateFolderActivity.class, edit).setup().get();
        EditText name = screen.findViewById(R.id.et_folder_name);
        assertEquals("Pets", name.getText().toString());
        name.setText("Cats");
        screen.findViewById(R.id.btn_create).performClick();
        assertTrue(TestSupport.await(screen::isFinishing));
        assertEquals("Cats", pets.name);
        shadowOf(drawer).receiveResult(edit, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("Cats", ((TextView) drawer.findViewById(R.id.tvTitleToolBar)).getText().toString());

        add.performClick();
        chooseOption(2);
        TestSupport.await(() -> drawer.getSupportFragmentManager().findFragmentByTag("") instanceof DialogFragment);
        ((DialogFragment) drawer.getSupportFragmentManager().findFragmentByTag("")).getView().findViewById(R.id.tv_yes).performClick();
        assertTrue(TestSupport.await(() -> pets.deleted && drawer.getCurrentFragment() instanceof CloudMyFilesFragment));
        assertTrue(TestSupport.await(() -> row(rows, R.id.tvName, "Cats") == null));
    }

    /** Shared: the files, photos and notes another user shared with the user are listed on their tabs, with counts */
    @Test
    public void sharedTabsListWhatOthersShared() throws Exception {
        TestSupport.backend();
        Context app = RuntimeEnvironment.getApplication();
        Store.User ann = TestSupport.signIn("Ann");
        Store.User bob = TestSupport.signIn("Bob");
        String doc = file("budget.txt", "sums").getPath(), photo = file("dog.png", "woof").getPath();
        CloudTest.<BaseResponse>call(cb -> CloudApiClient.getInstance(app).updateFile(doc, "multimedia", cb, "text/plain"));
        CloudTest.<BaseResponse>call(cb -> CloudApiClient.getInstance(app).updateFile(photo, "album", cb, "image/png"));
        CloudTest.<BaseResponse>call(cb -> CloudApiClient.getInstance(app).updateFile(doc, "multimedia", cb, "text/plain"));
        List<String> ids = new java.util.ArrayList<>();
        for (CloudRoutes.Item i : TestSupport.backend().store.area(CloudRoutes.State.class).itemsOf(bob.id)) ids.add(i.id);
        CloudTest.<BaseResponse>call(cb -> CloudApiClient.getInstance(app).shareFiles(ids.subList(0, 2), Collections.singletonList(ann.id), null, cb));
        CreateNotebookResponse book = call(cb -> NotesApi.getInstance(app).createNotebook("Plans", cb));
        CreateToDoListRequest todo = new CreateToDoListRequest();
        todo.setName("Trip");
        todo.setTodo(new java.util.ArrayList<>());
        CloudTest.<BaseResponse>call(cb -> NotesApi.getInstance(app).createToDoList(book.getData().getId(), todo, cb));
        String note = TestSupport.backend().store.area(NotesRoutes.State.class).notes.values().stream().filter(n -> n.ownerId.equals(bob.id)).findFirst().get().id;
        CloudTest.<BaseResponse>call(cb -> NotesApi.getInstance(app).shareNote(note, Collections.singletonList(ann.id), null, cb));

        TestSupport.signIn(ann);
        openCloud(ann).openSection(3);
        assertTrue(TestSupport.await(() -> drawer.getCurrentFragment() instanceof SharedTabsFragment));
        View tabs = drawer.getCurrentFragment().getView().findViewById(R.id.tabs);
        TestSupport.await(() -> TestSupport.texts(tabs).equals("Files (1)|Photos (1)|Notes (1)|"));
        assertEquals("Files (1)|Photos (1)|Notes (1)|", TestSupport.texts(tabs));
        Fragment shared = drawer.getCurrentFragment();
        assertTrue(TestSupport.texts(page(shared, SharedFilesFragment.class).getView()).contains("budget"));
        assertEquals(1, ((GridView) page(shared, SharedPhotosFragment.class).getView().findViewById(R.id.grid_photos)).getAdapter().getCount());
        assertTrue(TestSupport.texts(page(shared, SharedNotesFragment.class).getView()).contains("Trip"));
    }
}
