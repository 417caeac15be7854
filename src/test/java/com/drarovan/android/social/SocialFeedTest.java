/*
 * Exercises the Social screens of NavigationDrawerActivity under Robolectric. Test data is created
 * through the app's own services with call() and post(), each acting as whichever user TestSupport
 * signed in last. The data is then read back from the backend's store with SocialRoutes.post to
 * check what a tap changed. On the screen side, the activity is started with start() or launch(),
 * the feed is reached through openFeed(), and the shown fragment is found with top() and a tab's
 * page with child(). Activities that the feed starts are built by hand from the recorded intents,
 * and their results are handed back with receiveResult.
 */
package com.drarovan.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.TestSupport;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.social.ReportPostActivity;
import com.drarovan.android.activities.social.ShareFeedActivity;
import com.drarovan.android.activities.social.SocialCreateFeedActivity;
import com.drarovan.android.activities.social.VimeoPlayerActivity;
import com.drarovan.android.activities.social.YouTubePlayerActivity;
import com.drarovan.android.api.service.SocialDataManager;
import com.drarovan.android.api.service.UserProfileApi;
import com.drarovan.android.api.service.VimeoClient;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.chat.SocketManager;
import com.drarovan.android.fragments.NotificationsFragment;
import com.drarovan.android.fragments.connection.DigidexFragment;
import com.drarovan.android.fragments.location.ProfileFragment;
import com.drarovan.android.fragments.social.AllFeedFragment;
import com.drarovan.android.fragments.social.CommentListFragment;
import com.drarovan.android.fragments.social.ConnectionFeedFragment;
import com.drarovan.android.fragments.social.FeedDetailFragment;
import com.drarovan.android.fragments.social.LikeListFragment;
import com.drarovan.android.fragments.social.SocialFeedFragment;
import com.drarovan.android.fragments.social.SocialSetupFragment;
import com.drarovan.android.fragments.social.SocialTagFeedFragment;
import com.drarovan.android.model.PushMetaData;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.social.LikeFeedResponse;
import com.drarovan.android.model.apiresponse.social.NewCommentResponse;
import com.drarovan.android.model.apiresponse.social.SharedFeed;
import com.drarovan.android.model.apiresponse.social.VimeoResponse;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network.callback.ValueCallback;
import com.drarovan.backend.ConnectionRoutes;
import com.drarovan.backend.SocialRoutes;
import com.drarovan.backend.Store;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/** The social feed's jobs, from the drawer's "Social" entry. */
@RunWith(RobolectricTestRunner.class)
public class SocialFeedTest {

    /**
     * The activity of the current test; start() and launch() replace it, and top(), child() and
     * the taps read it.
     */
    private NavigationDrawerActivity act;
    /**
     * The controller from start(), kept so a test can take the activity through pause, stop and
     * destroy; launch() does not set it.
     */
    private ActivityController<NavigationDrawerActivity> screen;

    /** runs one call of the app's social service as the signed-in user and waits for its answer */
    private static <T> void call(Consumer<ApiCallback<T>> request) {
        // Only completion is recorded and the answer is dropped; assertTrue fails the test if
        // await returns false because neither callback ran.
        AtomicBoolean done = new AtomicBoolean();
        request.accept(new ApiCallback<T>() {
            public void onSuccess(T r) { done.set(true); }
            public void onFailure(T r) { done.set(true); }
        });
        assertTrue(TestSupport.await(done::get));
    }

    /** the author posts through the app's service (with a link or video source when given) */
    private static JsonObject post(Store.User author, String text, String source, String mediaType) {
        // The service posts as the signed-in user, so the author is signed in first.
        TestSupport.signIn(author);
        // A source becomes SourceData parsed from JSON with the given mediaType and host "h"; with
        // no source, no SourceData is sent. For example, mediaType "video" gives
        // {"mediaType":"video","host":"h"}.
        SharedFeed.SourceData data = source == null ? null
                : new Gson().fromJson("{\"mediaType\":\"" + mediaType + "\",\"host\":\"h\"}", SharedFeed.SourceData.class);
        SocialFeedTest.<BaseResponse>call(cb -> SocialDataManager.getInstance(RuntimeEnvironment.getApplication())
                .createFeed(text, new ArrayList<>(), new ArrayList<>(), data, source, cb));
        // A null id is used throughout these tests to read the user's most recent post from the
        // store, which is returned here so callers can take its _id.
        return SocialRoutes.post(TestSupport.backend().store, null, author);
    }

    /** a new user starts the main screen and skips Instant's welcome */
    private void start() {
        // setup() brings the activity to resumed; the controller is kept in screen for the test
        // that later destroys it.
        screen = Robolectric.buildActivity(NavigationDrawerActivity.class).setup();
        act = screen.get();
        TestSupport.tap(act.findViewById(R.id.tv_skip));
    }

    /** opens Social from the drawer, skips the first visit's setup and waits for the All list */
    private RecyclerView openFeed() {
        start();
        TestSupport.openFromDrawer(act, "Social");
        // A first visit shows SocialSetupFragment, and the wait asks for its view to show "Skip"
        // before tapping it.
        assertTrue(TestSupport.await(() -> top() instanceof SocialSetupFragment && top().getView() != null && shows(top().getView(), "Skip")));
        TestSupport.tap(TestSupport.find(top().getView(), "Skip"));
        assertTrue(TestSupport.await(() -> top() instanceof SocialFeedFragment));
        // The All tab is a child fragment of SocialFeedFragment; if child() finds no such page, it
        // returns null and getView throws.
        RecyclerView list = child(AllFeedFragment.class).getView().findViewById(R.id.recycler_all_feed);
        // Waits for adapter items and laid-out rows both, since the tests read rows through
        // getChildAt.
        assertTrue(TestSupport.await(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0));
        return list;
    }

    private Fragment top() {
        // Looks up the container without running pending transactions, so callers wait with
        // TestSupport.await until the expected type appears.
        return act.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** a tab's page of the Social screen */
    private <T extends Fragment> T child(Class<T> type) {
        // Returns the first child fragment of the type in SocialFeedFragment's own manager, or
        // null; top() must be a SocialFeedFragment, or the cast throws ClassCastException.
        for (Fragment f : ((SocialFeedFragment) top()).getChildFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    private static View row(RecyclerView list, int id) {
        // Reads from the first laid-out row; in these tests that row holds the newest post, since
        // the feed lists newest first.
        return list.getChildAt(0).findViewById(id);
    }

    static boolean shows(View v, String text) {
        // Depth-first search: a TextView matches when its text contains the given text and it is
        // shown, and a ViewGroup matches when any descendant does; hidden views never match, so a
        // row that is present but GONE does not count as showing.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown()) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** the post shown by the screen on top, once it is a post's detail */
    private void assertDetailShows(String text) {
        assertTrue(TestSupport.await(() -> top() instanceof FeedDetailFragment && top().getView() != null));
        // The detail screen reuses the feed list's id and must hold exactly one row showing the
        // text.
        RecyclerView list = top().getView().findViewById(R.id.recycler_all_feed);
        assertTrue(TestSupport.await(() -> list.getChildCount() == 1 && shows(list.getChildAt(0), text)));
    }

    @Test
    public void feedListsPostsWithTheirComments() {
        Store.User bob = TestSupport.signIn("Bob");
        String id = post(bob, "Hello from Bob", null, null).get("_id").getAsString();
        // The comment is posted as the author, who is still signed in after post().
        SocialFeedTest.<NewCommentResponse>call(cb -> SocialDataManager.getInstance(RuntimeEnvironment.getApplication()).postComment(id, "First!", cb));
        // The viewer is signed in only after the data exists, so the feed fetched when Social
        // opens already holds the post and its comment.
        TestSupport.signIn("Ann");
        RecyclerView list = openFeed();
        assertTrue(shows(list.getChildAt(0), "Hello from Bob"));
        assertTrue(shows(list.getChildAt(0), "Bob Test"));
        // the post's comments show under it
        assertTrue(TestSupport.await(() -> row(list, R.id.lv_comments).getHeight() > 0 && shows(row(list, R.id.lv_comments), "First!")));
    }

    @Test
    public void likeAndUnlike() {
        Store.User bob = TestSupport.signIn("Bob");
        String id = post(bob, "Like me", null, null).get("_id").getAsString();
        Store.User ann = TestSupport.signIn("Ann");
        RecyclerView list = openFeed();
        TestSupport.tap(row(list, R.id.img_likeIcon));
        // The store is read as the viewer, so isLike reflects this user's own like.
        assertTrue(TestSupport.await(() -> SocialRoutes.post(TestSupport.backend().store, id, ann).get("isLike").getAsBoolean()));
        // Enabled is checked as well as selected, since the second tap below needs a clickable
        // icon.
        assertTrue(TestSupport.await(() -> row(list, R.id.img_likeIcon).isSelected() && row(list, R.id.img_likeIcon).isEnabled()));
        // One like gives the singular label "1 like".
        assertEquals("1 like", ((TextView) row(list, R.id.txt_like)).getText().toString());
        TestSupport.tap(row(list, R.id.img_likeIcon));
        assertTrue(TestSupport.await(() -> !SocialRoutes.post(TestSupport.backend().store, id, ann).get("isLike").getAsBoolean()));
        assertTrue(TestSupport.await(() -> !row(list, R.id.img_likeIcon).isSelected()));
    }

    @Test
    public void commentsOpenAndAddOne() {
        Store.User bob = TestSupport.signIn("Bob");
        String id = post(bob, "Comment me", null, null).get("_id").getAsString();
        Store.User ann = TestSupport.signIn("Ann");
        RecyclerView list = openFeed();
        TestSupport.tap(row(list, R.id.layout_comment));
        assertTrue(TestSupport.await(() -> top() instanceof CommentListFragment));
        View screen = top().getView();
        ((EditText) screen.findViewById(R.id.edit_text_comment)).setText("Nice one");
        TestSupport.tap(screen.findViewById(R.id.button_post));
        // A commentCount of one in the store shows the comment was sent; the list row and the
        // counter are then checked on screen.
        assertTrue(TestSupport.await(() -> SocialRoutes.post(TestSupport.backend().store, id, ann).get("commentCount").getAsInt() == 1));
        assertTrue(TestSupport.await(() -> shows(screen.findViewById(R.id.recycler_view_comments), "Nice one")));
        // The comment counter shows just the number.
        assertEquals("1", ((TextView) screen.findViewById(R.id.txt_comment)).getText().toString());
    }

    @Test
    public void likesListShowsWhoLiked() {
        Store.User bob = TestSupport.signIn("Bob");
        post(bob, "Liked post", null, null);
        TestSupport.signIn("Ann");
        RecyclerView list = openFeed();
        TestSupport.tap(row(list, R.id.img_likeIcon));
        assertTrue(TestSupport.await(() -> row(list, R.id.img_likeIcon).isSelected()));
        // The like label opens the likers' list, where the viewer appears by full name.
        TestSupport.tap(row(list, R.id.txt_like));
        assertTrue(TestSupport.await(() -> top() instanceof LikeListFragment));
        assertTrue(TestSupport.await(() -> shows(top().getView().findViewById(R.id.recycler_view_like_list), "Ann Test")));
    }

    @Test
    public void shareToFeed() {
        Store.User bob = TestSupport.signIn("Bob");
        String id = post(bob, "Share me", null, null).get("_id").getAsString();
        Store.User ann = TestSupport.signIn("Ann");
        RecyclerView list = openFeed();
        TestSupport.tap(row(list, R.id.linear_layout_share));
        // The share tap's dialog is taken as the latest dialog; its list rows are laid out later,
        // hence the wait before tapping the first row.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.await(() -> dialog.getListView().getChildCount() > 0));
        TestSupport.tap(dialog.getListView().getChildAt(0));
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(ShareFeedActivity.class.getName(), intent.getComponent().getClassName());
        ShareFeedActivity share = Robolectric.buildActivity(ShareFeedActivity.class, intent).setup().get();
        ((EditText) share.findViewById(R.id.edt_feed)).setText("Look at this");
        TestSupport.tap(share.findViewById(R.id.btn_post));
        // The share screen finishes when Post is tapped, while the stored post is checked with a
        // wait.
        assertTrue(share.isFinishing());
        assertTrue(TestSupport.await(() -> {
            // The sharer's newest post must carry a sharedFeed object whose _id is the original
            // post's id.
            JsonObject p = SocialRoutes.post(TestSupport.backend().store, null, ann);
            return p.has("sharedFeed") && p.getAsJsonObject("sharedFeed").get("_id").getAsString().equals(id);
        }));
        assertEquals("Look at this", SocialRoutes.post(TestSupport.backend().store, null, ann).get("content").getAsString());
    }

    @Test
    public void reportedPostLeavesTheList() {
        Store.User bob = TestSupport.signIn("Bob");
        post(bob, "Keep me", null, null);
        // Two posts are made, so a row is left after the reported one goes; the reported post is
        // newest and so fills the first row.
        String id = post(bob, "Report me", null, null).get("_id").getAsString();
        TestSupport.signIn("Ann");
        RecyclerView list = openFeed();
        TestSupport.tap(row(list, R.id.image_view_options));
        // The options dialog lives in SocialFeedFragment's child manager, not the activity's; the
        // last DialogFragment found there is used.
        DialogFragment options = null;
        for (Fragment f : ((SocialFeedFragment) top()).getChildFragmentManager().getFragments())
            if (f instanceof DialogFragment) options = (DialogFragment) f;
        RecyclerView items = options.getDialog().findViewById(R.id.recycler_messages);
        assertTrue(TestSupport.await(() -> items.getChildCount() > 0 && shows(items.getChildAt(0), "Report inappropriate")));
        TestSupport.tap(items.getChildAt(0));
        Intent intent = shadowOf(act).getNextStartedActivity();
        // The report screen receives the post id in the selected_post_id extra.
        assertEquals(id, intent.getStringExtra("selected_post_id"));
        ReportPostActivity report = Robolectric.buildActivity(ReportPostActivity.class, intent).setup().get();
        TestSupport.tap(report.findViewById(R.id.text_view_post_is_scam));
        // Choosing a reason leads, after a wait, to the next activity being started from the
        // report screen.
        assertTrue(TestSupport.await(() -> shadowOf(report).peekNextStartedActivity() != null));
        Intent thanks = shadowOf(report).getNextStartedActivity();
        assertEquals("com.drarovan.android.activities.social.ThankYouActivity", thanks.getComponent().getClassName());
        // the thank-you screen's Done closes the report screen, which hands its result to the list
        shadowOf(report).receiveResult(thanks, 42, null);
        // The report screen must pass on 40 as its own result code, and that same code is handed
        // to the drawer activity with the report's starting intent.
        assertEquals(40, shadowOf(report).getResultCode());
        shadowOf(act).receiveResult(intent, 40, null);
        // The reported post is gone from the list and the remaining post is now the first row.
        assertTrue(TestSupport.await(() -> !shows(list, "Report me") && shows(list.getChildAt(0), "Keep me")));
    }

    @Test
    public void createPostWithTextImageAndLink() throws Exception {
        Store.User ann = TestSupport.signIn("Ann");
        post(ann, "First post", null, null);
        RecyclerView list = openFeed();
        // The add button sits in the All tab's view and is waited for until shown.
        View add = child(AllFeedFragment.class).getView().findViewById(R.id.add_post);
        assertTrue(TestSupport.await(add::isShown));
        TestSupport.tap(add);
        Intent intent = shadowOf(act).getNextStartedActivity();
        SocialCreateFeedActivity create = Robolectric.buildActivity(SocialCreateFeedActivity.class, intent).setup().get();
        ((EditText) create.findViewById(R.id.edt_feed)).setText("My photo");
        // the image picker hands the chosen file over as event 32
        File png = File.createTempFile("photo", ".png");
        // The temp file gets a fixed eight-byte content; only its path is passed on in the event.
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        EventBus.getDefault().post(new MessageEvent(32, png.getPath(), png.getPath()));
        TestSupport.tap(create.findViewById(R.id.btn_post));
        // Posting finishes the create screen right away; the stored post and the feed row are
        // awaited afterwards.
        assertTrue(create.isFinishing());
        assertTrue(TestSupport.await(() -> SocialRoutes.post(TestSupport.backend().store, null, ann).get("content").getAsString().equals("My photo")));
        // The store's images array holds the one picked file.
        assertEquals(1, SocialRoutes.post(TestSupport.backend().store, null, ann).getAsJsonArray("images").size());
        assertTrue(TestSupport.await(() -> shows(list.getChildAt(0), "My photo")));

        // A second create screen is built from the same intent and starts empty.
        create = Robolectric.buildActivity(SocialCreateFeedActivity.class, intent).setup().get();
        EditText text = create.findViewById(R.id.edt_feed);
        ((ClipboardManager) create.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "Read this http://127.0.0.1:1/news"));
        // a photo picked before the link is pasted gives way to the link's preview
        EventBus.getDefault().post(new MessageEvent(32, png.getPath(), png.getPath()));
        // Pasting goes through the EditText's context-menu item, which inserts the clipboard text
        // as a user's paste would.
        text.onTextContextMenuItem(android.R.id.paste);
        // Copied into a local that is never reassigned so the lambda may use it; create itself is
        // reassigned above.
        SocialCreateFeedActivity c = create;
        // The link preview in ll_source_data shows the link's host.
        assertTrue(TestSupport.await(() -> shows(c.findViewById(R.id.ll_source_data), "127.0.0.1")));
        TestSupport.tap(create.findViewById(R.id.btn_post));
        // The stored post keeps the link in its own field.
        assertTrue(TestSupport.await(() -> SocialRoutes.post(TestSupport.backend().store, null, ann).get("link").getAsString().equals("http://127.0.0.1:1/news")));
        // The content is the text without the link, once trimmed.
        assertEquals("Read this", SocialRoutes.post(TestSupport.backend().store, null, ann).get("content").getAsString().trim());
        // No images are stored, because the link preview replaced the picked photo.
        assertEquals(0, SocialRoutes.post(TestSupport.backend().store, null, ann).getAsJsonArray("images").size());
    }

    @Test
    public void createPostPickersAndPreview() throws Exception {
        TestSupport.signIn("Ann");
        // Built without an intent, since this test drives the create screen on its own.
        SocialCreateFeedActivity create = Robolectric.buildActivity(SocialCreateFeedActivity.class).setup().get();
        // the camera's permission, once granted, leads to the picker (camera or gallery)
        TestSupport.tap(create.findViewById(R.id.iv_camera));
        String[] media = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(media);
        // Robolectric shows no system permission dialog, so the granted result is delivered by
        // calling onRequestPermissionsResult directly, with a grant for each of the three
        // permissions.
        create.onRequestPermissionsResult(16, media, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // tag_photo is the tag of the DialogFragment that offers camera or gallery.
        assertTrue(TestSupport.await(() -> create.getSupportFragmentManager().findFragmentByTag("tag_photo") != null));
        File png = File.createTempFile("photo", ".png");
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        // a gallery app that hands over the photo as a file, with no file path to read, adds no photo and leaves no progress
        AlertDialog source = (AlertDialog) ((DialogFragment) create.getSupportFragmentManager().findFragmentByTag("tag_photo")).getDialog();
        TestSupport.tap(TestSupport.find(source.getListView(), "Choose from Gallery"));
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Idles the main looper so that work posted while handling the result runs before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(create.findViewById(R.id.ll_one_image).isShown());
        // two photos show side by side, with a height
        EventBus.getDefault().post(new MessageEvent(32, png.getPath(), png.getPath()));
        EventBus.getDefault().post(new MessageEvent(32, png.getPath(), png.getPath()));
        // The height check shows the two-image layout was measured, not only made visible.
        assertTrue(TestSupport.await(() -> create.findViewById(R.id.ll_two_image_1).isShown() && create.findViewById(R.id.ll_two_image_1).getHeight() > 0));
        // a photo's close button takes it out again
        TestSupport.tap(create.findViewById(R.id.ll_two_image_1).findViewById(R.id.iv_close));
        // Closing one of the two photos brings back the single-image layout.
        assertTrue(TestSupport.await(() -> create.findViewById(R.id.ll_one_image).isShown()));
        // the photo button opens one gallery of the device's pictures, however often it is opened
        ContentValues picture = new ContentValues();
        // A picture row is inserted into MediaStore, and the file at the row's DATA path is
        // created and filled with the temp file, so a query of the device's images finds a real
        // file.
        picture.put(MediaStore.MediaColumns.DISPLAY_NAME, "picture.png");
        picture.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        try (Cursor stored = create.getContentResolver().query(create.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture), new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            stored.moveToFirst();
            File file = new File(stored.getString(0));
            file.getParentFile().mkdirs();
            Files.copy(png.toPath(), file.toPath());
        }
        // Three taps in a row; ll_photo must still end up with a single child.
        for (int i = 0; i < 3; i++) TestSupport.tap(create.findViewById(R.id.iv_photo));
        LinearLayout gallery = create.findViewById(R.id.ll_photo);
        assertTrue(gallery.isShown());
        assertEquals(1, gallery.getChildCount());
    }

    @Test
    public void tagOpensTaggedFeedAndBackRestoresSocial() {
        Store.User bob = TestSupport.signIn("Bob");
        post(bob, "Other post", null, null);
        post(bob, "Out in the #sunshine", null, null);
        TestSupport.signIn("Ann");
        RecyclerView list = openFeed();
        // The tagged post's row is found by its text rather than by position, since two posts are
        // listed.
        TextView detail = null;
        for (int i = 0; i < list.getChildCount(); i++)
            if (shows(list.getChildAt(i), "#sunshine")) detail = list.getChildAt(i).findViewById(R.id.tv_social_detail);
        // The post text is a Spanned; its first ClickableSpan is the one clicked.
        Spanned text = (Spanned) detail.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(detail);
        assertTrue(TestSupport.await(() -> top() instanceof SocialTagFeedFragment));
        RecyclerView tagged = top().getView().findViewById(R.id.recycler_all_feed);
        // Only the tagged post is listed: one adapter item and one row.
        assertTrue(TestSupport.await(() -> tagged.getAdapter() != null && tagged.getAdapter().getItemCount() == 1 && tagged.getChildCount() == 1));
        assertTrue(shows(tagged.getChildAt(0), "Out in the #sunshine"));
        // the back arrow returns to Social, whose title and icon come back; the icon opens the drawer
        TestSupport.tap(act.findViewById(R.id.ivNavigation));
        assertTrue(TestSupport.await(() -> top() instanceof SocialFeedFragment));
        assertEquals("Social", ((TextView) act.findViewById(R.id.tvTitleToolBar)).getText().toString());
        // Back on Social, the same icon opens the drawer, and slideDrawer moves it open.
        TestSupport.tap(act.findViewById(R.id.ivNavigation));
        TestSupport.slideDrawer(act, true);
    }

    /** Ann posts the text, Bob likes it, and Ann opens Social with that like among her notifications */
    private void openFeedWithLikedPost(String content) {
        Store.User ann = TestSupport.signIn("Ann");
        String id = post(ann, content, null, null).get("_id").getAsString();
        TestSupport.signIn("Bob");
        // The like is made as the other user, which gives the author a like notification.
        SocialFeedTest.<LikeFeedResponse>call(cb -> SocialDataManager.getInstance(RuntimeEnvironment.getApplication()).likeFeed(id, cb));
        TestSupport.signIn(ann);
        SocketManager.getInstance(RuntimeEnvironment.getApplication()).disconnect(); // an earlier test's user may hold it
        openFeed();
    }

    @Test
    public void socialNotificationOpensItsPost() {
        openFeedWithLikedPost("Detail post");
        // the bell on Social shows the unread count and opens the social notifications; the like's row opens the post
        TextView badge = act.findViewById(R.id.tv_notification_badge);
        // The badge must read "1" in 0xFFFFFFFF, opaque white as an ARGB colour int.
        assertTrue(TestSupport.await(() -> badge.getText().toString().equals("1") && badge.getCurrentTextColor() == 0xFFFFFFFF));
        TestSupport.tap(act.findViewById(R.id.rl_bell_notification));
        assertTrue(TestSupport.await(() -> top() instanceof NotificationsFragment));
        RecyclerView rows = top().getView().findViewById(R.id.recycler_view_social_notification);
        assertTrue(TestSupport.await(() -> rows.getChildCount() == 1 && shows(rows.getChildAt(0), "likes your post")));
        // Tapping the like's row must open the liked post's detail.
        TestSupport.tap(rows.getChildAt(0));
        assertDetailShows("Detail post");
    }

    @Test
    public void screenGoneBeforeTheNotifiedPostArrives() throws Exception {
        openFeedWithLikedPost("Late post");
        TestSupport.tap(act.findViewById(R.id.rl_bell_notification));
        assertTrue(TestSupport.await(() -> top() instanceof NotificationsFragment));
        RecyclerView rows = top().getView().findViewById(R.id.recycler_view_social_notification);
        assertTrue(TestSupport.await(() -> rows.getChildCount() == 1 && shows(rows.getChildAt(0), "likes your post")));
        // the stand-in holds the post's answer until the user has left and the system has ended the screen
        Object posts = TestSupport.backend().store.area(Class.forName("com.drarovan.backend.SocialRoutes$State"));
        // The row tap and the controller's pause, stop and destroy all happen while this thread
        // holds that object's monitor.
        synchronized (posts) {
            TestSupport.tap(rows.getChildAt(0));
            screen.pause().stop().destroy();
        }
        // the answer then comes to no screen: nothing opens, and the loading dialog goes away
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.await(() -> !loading.isShowing()));
    }

    /** a user past Social's setup and Contact's intro starts the app's main screen from a push or a link */
    private void launch(Intent intent) {
        Context c = RuntimeEnvironment.getApplication();
        // The intros are completed on the server and the matching local preference flags set
        // before the activity is built.
        SocialFeedTest.<BaseResponse>call(cb -> UserProfileApi.getInstance(c).completeSocialIntro(cb));
        SocialFeedTest.<BaseResponse>call(cb -> UserProfileApi.getInstance(c).completeDigidexIntro(cb));
        AppPreferences.getInstance(c).putBoolean("social_setup_visited", true);
        AppPreferences.getInstance(c).putBoolean("contact_intro_visited", true);
        // Each launch builds a new activity and replaces act; launch does not touch screen.
        act = Robolectric.buildActivity(NavigationDrawerActivity.class, intent).setup().get();
    }

    @Test
    public void pushOpensItsPost() {
        Store.User bob = TestSupport.signIn("Bob");
        String id = post(bob, "Pushed post", null, null).get("_id").getAsString();
        TestSupport.signIn("Ann");
        PushMetaData metaData = new PushMetaData();
        metaData.setFeedId(id);
        // The push is given as category "social", activity "comment" and a metaData carrying the
        // feed id.
        launch(new Intent(RuntimeEnvironment.getApplication(), NavigationDrawerActivity.class)
                .putExtra("category", "social").putExtra("activity", "comment").putExtra("metaData", metaData));
        assertDetailShows("Pushed post");
    }

    @Test
    public void linksOpenPostProfileAndContacts() {
        Store.User bob = TestSupport.signIn("Bob");
        String id = post(bob, "Linked post", null, null).get("_id").getAsString();
        TestSupport.signIn("Ann");
        // Every launch below copies this intent with new Intent(link), so each keeps the deep-link
        // flag and adds only its own type and metadata.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), NavigationDrawerActivity.class).putExtra("is_came_throw_deep_link", true);
        PushMetaData metaData = new PushMetaData();
        metaData.setFeedId(id);
        launch(new Intent(link).putExtra("type", "social_feed").putExtra("metaData_social_feed", metaData));
        assertDetailShows("Linked post");

        metaData = new PushMetaData();
        metaData.setUserId(bob.id);
        launch(new Intent(link).putExtra("type", "profile").putExtra("metaData_social_feed", metaData));
        assertTrue(TestSupport.await(() -> top() instanceof ProfileFragment));
        // The profile screen receives the linked user's id in its other_user_id argument.
        assertEquals(bob.id, top().getArguments().getString("other_user_id"));

        // A digidex link carries no metadata.
        launch(new Intent(link).putExtra("type", "digidex"));
        assertTrue(TestSupport.await(() -> top() instanceof DigidexFragment));
    }

    @Test
    public void contactBellOpensItsNotifications() {
        TestSupport.signIn("Ann");
        start();
        TestSupport.openFromDrawer(act, "Contact");
        TestSupport.tap(top().getView().findViewById(R.id.btn_start)); // the first visit's intro
        assertTrue(TestSupport.await(() -> top() instanceof DigidexFragment));
        TestSupport.tap(act.findViewById(R.id.rl_bell_notification));
        assertTrue(TestSupport.await(() -> top() instanceof NotificationsFragment));
        // The bell on Contact passes mode "digidex" to the notifications screen.
        assertEquals("digidex", top().getArguments().getString("mode"));
    }

    @Test
    public void connectionsTabListsConnectionsPostsOnly() {
        Store.User bob = TestSupport.signIn("Bob");
        post(bob, "From a connection", null, null);
        post(TestSupport.signIn("Cid"), "From a stranger", null, null);
        Store.User ann = TestSupport.signIn("Ann");
        // The two users are connected straight in the backend; the third user has no connection to
        // the viewer.
        ConnectionRoutes.connect(TestSupport.backend(), ann.id, bob.id);
        RecyclerView all = openFeed();
        // The All tab must list the stranger's post before the tab switch.
        assertTrue(TestSupport.await(() -> shows(all, "From a stranger")));
        // The tab is tapped through the parent of the label view that find returns.
        TestSupport.tap((View) TestSupport.find(act.findViewById(R.id.tabs), "Connections").getParent());
        RecyclerView list = child(ConnectionFeedFragment.class).getView().findViewById(R.id.recycler_connection_feed);
        assertTrue(TestSupport.await(() -> list.isShown() && shows(list, "From a connection")));
        // The connections list must not show the stranger's post.
        assertTrue(!shows(list, "From a stranger"));
    }

    @Test
    public void playYoutubeAndVimeo() {
        Store.User bob = TestSupport.signIn("Bob");
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class); // Picasso.get()'s context
        // The source is a full watch URL, and the player intent must carry the id taken from its v
        // parameter.
        post(bob, "A clip", "https://www.youtube.com/watch?v=dQw4w9WgXcQ", "video");
        TestSupport.signIn("Ann");
        RecyclerView list = openFeed();
        TestSupport.tap(row(list, R.id.image_view_play));
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("dQw4w9WgXcQ", intent.getStringExtra("videoId"));
        // Building the player checks that it starts with that intent.
        Robolectric.buildActivity(YouTubePlayerActivity.class, intent).setup();
        // a short link with a start time shows and plays the same video
        post(bob, "A short clip", "https://youtu.be/dQw4w9WgXcQ?t=42", "video");
        TestSupport.signIn("Ann");
        // openFeed starts a new activity, and its first row is the newest post.
        TestSupport.tap(row(openFeed(), R.id.image_view_play));
        assertEquals("dQw4w9WgXcQ", shadowOf(act).getNextStartedActivity().getStringExtra("videoId"));

        post(bob, "Another clip", "https://vimeo.com/76979871", "video");
        TestSupport.signIn("Ann");
        RecyclerView again = openFeed();
        // the row's thumbnail comes from the Vimeo lookup, answered by the stand-in
        String[] thumb = new String[1];
        // The lookup is called directly with the id; an error message goes into the same slot so
        // the wait ends either way, and the contains check then decides.
        VimeoClient.getInstance().loadVimeoVideos("76979871",
                new ValueCallback<List<VimeoResponse>>() {
                    public void onResult(List<VimeoResponse> r) { thumb[0] = r.get(0).getThumbnail_large(); }
                    public void onError(String message) { thumb[0] = message; }
                });
        assertTrue(TestSupport.await(() -> thumb[0] != null));
        assertTrue(thumb[0].contains("76979871"));
        TestSupport.tap(row(again, R.id.image_view_play));
        intent = shadowOf(act).getNextStartedActivity();
        assertEquals(VimeoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The Vimeo player receives the page URL, and its WebView must load a player.vimeo.com URL
        // for the same id.
        assertEquals("https://vimeo.com/76979871", intent.getStringExtra("web_view_url"));
        VimeoPlayerActivity vimeo = Robolectric.buildActivity(VimeoPlayerActivity.class, intent).setup().get();
        WebView web = vimeo.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://player.vimeo.com/video/76979871?"));
    }
}
