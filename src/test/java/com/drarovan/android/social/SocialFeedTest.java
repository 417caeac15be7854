package com.drarovan.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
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
import com.drarovan.android.api.service.VimeoClient;
import com.drarovan.android.model.apiresponse.social.VimeoResponse;
import com.drarovan.android.network.callback.ValueCallback;
import com.drarovan.android.fragments.NotificationsFragment;
import com.drarovan.android.fragments.social.AllFeedFragment;
import com.drarovan.android.fragments.social.CommentListFragment;
import com.drarovan.android.fragments.social.FeedDetailFragment;
import com.drarovan.android.fragments.social.LikeListFragment;
import com.drarovan.android.fragments.social.SocialFeedFragment;
import com.drarovan.android.fragments.social.SocialSetupFragment;
import com.drarovan.android.fragments.social.SocialTagFeedFragment;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.social.SharedFeed;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.model.events.MessageEvent;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The social feed's jobs, from the drawer's "Social" entry. */
@RunWith(RobolectricTestRunner.class)
public class SocialFeedTest {

    private NavigationDrawerActivity act;

    /** the author posts through the app's service (with a link or video source when given) */
    private static JsonObject post(Store.User author, String text, String source, String mediaType) {
        TestSupport.signIn(author);
        Context c = RuntimeEnvironment.getApplication();
        SharedFeed.SourceData data = source == null ? null
                : new Gson().fromJson("{\"mediaType\":\"" + mediaType + "\",\"host\":\"h\"}", SharedFeed.SourceData.class);
        AtomicBoolean done = new AtomicBoolean();
        SocialDataManager.getInstance(c).createFeed(text, new ArrayList<>(), new ArrayList<>(), data, source,
                new ApiCallback<BaseResponse>() {
                    public void onSuccess(BaseResponse r) { done.set(true); }
                    public void onFailure(BaseResponse r) { done.set(true); }
                });
        assertTrue(TestSupport.await(done::get));
        return SocialRoutes.post(TestSupport.backend().store, null, author);
    }

    /** opens Social from the drawer (finishing the first visit's setup as its last step does) and waits for the list */
    private RecyclerView openFeed() {
        act = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        ListView drawer = act.findViewById(R.id.listview_navigation);
        drawer.performItemClick(null, 2, 2);
        TestSupport.await(() -> top() != null);
        shadowOf(Looper.getMainLooper()).idle();
        if (top() instanceof SocialSetupFragment) ((SocialSetupFragment) top()).checkSetupVisited();
        assertTrue(TestSupport.await(() -> top() instanceof SocialFeedFragment));
        AllFeedFragment all = null;
        for (Fragment f : ((SocialFeedFragment) top()).getChildFragmentManager().getFragments())
            if (f instanceof AllFeedFragment) all = (AllFeedFragment) f;
        RecyclerView list = all.getView().findViewById(R.id.recycler_all_feed);
        assertTrue(TestSupport.await(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0));
        return list;
    }

    private Fragment top() {
        return act.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static View row(RecyclerView list, int id) {
        return list.getChildAt(0).findViewById(id);
    }

    static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown()) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void feedListsPosts() {
        post(TestSupport.signIn("Bob"), "Hello from Bob", null, null);
        TestSupport.signIn("Ann");
        RecyclerView list = openFeed();
        assertTrue(shows(list.getChildAt(0), "Hello from Bob"));
        assertTrue(shows(list.getChildAt(0), "Bob Test"));
    }

    @Test
    public void likeAndUnlike() {
        Store.User bob = TestSupport.signIn("Bob");
        String id = post(bob, "Like me", null, null).get("_id").getAsString();
        Store.User ann = TestSupport.signIn("Ann");
        RecyclerView list = openFeed();
        row(list, R.id.img_likeIcon).performClick();
        assertTrue(TestSupport.await(() -> SocialRoutes.post(TestSupport.backend().store, id, ann).get("isLike").getAsBoolean()));
        assertTrue(TestSupport.await(() -> row(list, R.id.img_likeIcon).isSelected()));
        assertEquals("1", ((TextView) row(list, R.id.txt_like)).getText().toString().replaceAll("\\D", ""));
        row(list, R.id.img_likeIcon).setEnabled(true);
        row(list, R.id.img_likeIcon).performClick();
        assertTrue(TestSupport.await(() -> !SocialRoutes.post(TestSupport.backend().store, id, ann).get("isLike").getAsBoolean()));
        assertTrue(TestSupport.await(() -> !row(list, R.id.img_likeIcon).isSelected()));
    }

    @Test
    public void commentsOpenAndAddOne() {
        Store.User bob = TestSupport.signIn("Bob");
        String id = post(bob, "Comment me", null, null).get("_id").getAsString();
        Store.User ann = TestSupport.signIn("Ann");
        RecyclerView list = openFeed();
        row(list, R.id.layout_comment).performClick();
        assertTrue(TestSupport.await(() -> top() instanceof CommentListFragment));
        View screen = top().getView();
        ((EditText) screen.findViewById(R.id.edit_text_comment)).setText("Nice one");
        screen.findViewById(R.id.button_post).performClick();
        assertTrue(TestSupport.await(() -> SocialRoutes.post(TestSupport.backend().store, id, ann).get("commentCount").getAsInt() == 1));
        assertTrue(TestSupport.await(() -> shows(screen.findViewById(R.id.recycler_view_comments), "Nice one")));
        assertEquals("1", ((TextView) screen.findViewById(R.id.txt_comment)).getText().toString());
    }

    @Test
    public void likesListShowsWhoLiked() {
        Store.User bob = TestSupport.signIn("Bob");
        post(bob, "Liked post", null, null);
        TestSupport.signIn("Ann");
        RecyclerView list = openFeed();
        row(list, R.id.img_likeIcon).performClick();
        assertTrue(TestSupport.await(() -> row(list, R.id.img_likeIcon).isSelected()));
        row(list, R.id.txt_like).performClick();
        assertTrue(TestSupport.await(() -> top() instanceof LikeListFragment));
        assertTrue(TestSupport.await(() -> shows(top().getView().findViewById(R.id.recycler_view_like_list), "Ann Test")));
    }

    @Test
    public void shareToFeed() {
        Store.User bob = TestSupport.signIn("Bob");
        String id = post(bob, "Share me", null, null).get("_id").getAsString();
        Store.User ann = TestSupport.signIn("Ann");
        RecyclerView list = openFeed();
        row(list, R.id.linear_layout_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 0, 0);
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(ShareFeedActivity.class.getName(), intent.getComponent().getClassName());
        ShareFeedActivity share = Robolectric.buildActivity(ShareFeedActivity.class, intent).setup().get();
        ((EditText) share.findViewById(R.id.edt_feed)).setText("Look at this");
        share.findViewById(R.id.btn_post).performClick();
        assertTrue(share.isFinishing());
        assertTrue(TestSupport.await(() -> {
            JsonObject p = SocialRoutes.post(TestSupport.backend().store, null, ann);
            return p.has("sharedFeed") && p.getAsJsonObject("sharedFeed").get("_id").getAsString().equals(id);
        }));
        assertEquals("Look at this", SocialRoutes.post(TestSupport.backend().store, null, ann).get("content").getAsString());
    }

    @Test
    public void reportPost() {
        Store.User bob = TestSupport.signIn("Bob");
        post(bob, "Keep me", null, null);
        String id = post(bob, "Report me", null, null).get("_id").getAsString();
        Store.User ann = TestSupport.signIn("Ann");
        RecyclerView list = openFeed();
        row(list, R.id.image_view_options).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment options = null;
        for (Fragment f : ((SocialFeedFragment) top()).getChildFragmentManager().getFragments())
            if (f instanceof DialogFragment) options = (DialogFragment) f;
        RecyclerView items = options.getDialog().findViewById(R.id.recycler_messages);
        assertTrue(shows(items.getChildAt(0), "Report inappropriate"));
        items.getChildAt(0).performClick();
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(id, intent.getStringExtra("selected_post_id"));
        ReportPostActivity report = Robolectric.buildActivity(ReportPostActivity.class, intent).setup().get();
        report.findViewById(R.id.text_view_post_is_scam).performClick();
        assertTrue(TestSupport.await(() -> shadowOf(report).peekNextStartedActivity() != null));
        assertEquals("com.drarovan.android.activities.social.ThankYouActivity", shadowOf(report).getNextStartedActivity().getComponent().getClassName());
        // the reporter no longer gets the post
        RecyclerView again = openFeed();
        assertTrue(TestSupport.await(() -> !shows(again, "Report me") && shows(again.getChildAt(0), "Keep me")));
    }

    @Test
    public void createPostWithTextImageAndLink() throws Exception {
        Store.User ann = TestSupport.signIn("Ann");
        post(ann, "First post", null, null);
        RecyclerView list = openFeed();
        act.findViewById(R.id.add_post).performClick();
        Intent intent = shadowOf(act).getNextStartedActivity();
        SocialCreateFeedActivity create = Robolectric.buildActivity(SocialCreateFeedActivity.class, intent).setup().get();
        ((EditText) create.findViewById(R.id.edt_feed)).setText("My photo");
        // the image picker hands the chosen file over as event 32
        File png = File.createTempFile("photo", ".png");
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        EventBus.getDefault().post(new MessageEvent(32, png.getPath(), png.getPath()));
        create.findViewById(R.id.btn_post).performClick();
        assertTrue(create.isFinishing());
        assertTrue(TestSupport.await(() -> SocialRoutes.post(TestSupport.backend().store, null, ann).get("content").getAsString().equals("My photo")));
        assertEquals(1, SocialRoutes.post(TestSupport.backend().store, null, ann).getAsJsonArray("images").size());
        assertTrue(TestSupport.await(() -> shows(list.getChildAt(0), "My photo")));

        create = Robolectric.buildActivity(SocialCreateFeedActivity.class, intent).setup().get();
        EditText text = create.findViewById(R.id.edt_feed);
        ((ClipboardManager) create.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "Read this http://127.0.0.1:1/news"));
        text.onTextContextMenuItem(android.R.id.paste);
        SocialCreateFeedActivity c = create;
        assertTrue(TestSupport.await(() -> shows(c.findViewById(R.id.ll_source_data), "127.0.0.1")));
        create.findViewById(R.id.btn_post).performClick();
        assertTrue(TestSupport.await(() -> SocialRoutes.post(TestSupport.backend().store, null, ann).get("link").getAsString().equals("http://127.0.0.1:1/news")));
        assertEquals("Read this", SocialRoutes.post(TestSupport.backend().store, null, ann).get("content").getAsString().trim());
    }

    @Test
    public void tagOpensTaggedFeed() {
        Store.User bob = TestSupport.signIn("Bob");
        post(bob, "Other post", null, null);
        post(bob, "Out in the #sunshine", null, null);
        TestSupport.signIn("Ann");
        RecyclerView list = openFeed();
        TextView detail = null;
        for (int i = 0; i < list.getChildCount(); i++)
            if (shows(list.getChildAt(i), "#sunshine")) detail = list.getChildAt(i).findViewById(R.id.tv_social_detail);
        Spanned text = (Spanned) detail.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(detail);
        assertTrue(TestSupport.await(() -> top() instanceof SocialTagFeedFragment));
        RecyclerView tagged = top().getView().findViewById(R.id.recycler_all_feed);
        assertTrue(TestSupport.await(() -> tagged.getAdapter() != null && tagged.getAdapter().getItemCount() == 1 && tagged.getChildCount() == 1));
        assertTrue(shows(tagged.getChildAt(0), "Out in the #sunshine"));
    }

    @Test
    public void notificationOpensPostDetail() {
        Store.User bob = TestSupport.signIn("Bob");
        String id = post(bob, "Detail post", null, null).get("_id").getAsString();
        TestSupport.signIn("Ann");
        act = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        NotificationsFragment notifications = NotificationsFragment.newInstance("");
        act.addFragment(notifications, null);
        TestSupport.await(() -> notifications.isAdded());
        notifications.openFeedFragment(id, "post");
        assertTrue(TestSupport.await(() -> top() instanceof FeedDetailFragment));
        RecyclerView list = top().getView().findViewById(R.id.recycler_all_feed);
        assertTrue(TestSupport.await(() -> list.getChildCount() == 1));
        assertTrue(shows(list.getChildAt(0), "Detail post"));
    }

    @Test
    public void playYoutubeAndVimeo() {
        Store.User bob = TestSupport.signIn("Bob");
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class); // Picasso.get()'s context
        post(bob, "A clip", "https://www.youtube.com/watch?v=dQw4w9WgXcQ", "video");
        TestSupport.signIn("Ann");
        RecyclerView list = openFeed();
        row(list, R.id.image_view_play).performClick();
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("dQw4w9WgXcQ", intent.getStringExtra("videoId"));
        Robolectric.buildActivity(YouTubePlayerActivity.class, intent).setup();

        post(bob, "Another clip", "https://vimeo.com/76979871", "video");
        TestSupport.signIn("Ann");
        list = openFeed();
        // the row's thumbnail comes from the Vimeo lookup, answered by the stand-in
        String[] thumb = new String[1];
        VimeoClient.getInstance().loadVimeoVideos("76979871",
                new ValueCallback<List<VimeoResponse>>() {
                    public void onResult(List<VimeoResponse> r) { thumb[0] = r.get(0).getThumbnail_large(); }
                    public void onError(String message) { thumb[0] = message; }
                });
        assertTrue(TestSupport.await(() -> thumb[0] != null));
        assertTrue(thumb[0].contains("76979871"));
        row(list, R.id.image_view_play).performClick();
        intent = shadowOf(act).getNextStartedActivity();
        assertEquals(VimeoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://vimeo.com/76979871", intent.getStringExtra("web_view_url"));
        VimeoPlayerActivity vimeo = Robolectric.buildActivity(VimeoPlayerActivity.class, intent).setup().get();
        WebView web = vimeo.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://player.vimeo.com/video/76979871?"));
    }
}
