/*
 * Robolectric tests of the Instant chat section. Data is seeded as the signed-in user through the
 * app's own ChatService and CloudApiClient, the drawer is opened on Instant, and the UI is driven
 * by taps, with results checked against what the server returns. The static helpers are shared
 * with CallJobsTest. call turns a callback-style service call into a blocking one, socket and
 * listen open extra Socket.IO clients as other users, and put sends an authorized request as any
 * user. find, row and text read the view tree. Service calls run as whoever was passed to
 * TestSupport.signIn last, so the tests sign in the acting user right before each step.
 */
package com.drarovan.android.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.TestSupport;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.downloader.Downloader;
import com.drarovan.android.fragments.instant.ChatDetailsFragment;
import com.drarovan.android.fragments.instant.ChatHistoryFragment;
import com.drarovan.android.fragments.instant.ChatMessageFragment;
import com.drarovan.android.fragments.instant.CreateChatFragment;
import com.drarovan.android.fragments.instant.InstantFragment;
import com.drarovan.android.fragments.instant.MessageActionDialog;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.cloud.CreateFolderCloudResponse;
import com.drarovan.android.model.apiresponse.instant.ChatMessage;
import com.drarovan.android.model.apiresponse.instant.ChatMessageThread;
import com.drarovan.android.model.apiresponse.instant.CreateChatResponse;
import com.drarovan.android.model.apiresponse.instant.GetMessageOfGroup;
import com.drarovan.android.model.apiresponse.instant.SendMessageResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.backend.CloudRoutes;
import com.drarovan.backend.ConnectionRoutes;
import com.drarovan.backend.Store;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import io.socket.client.IO;
import io.socket.client.Socket;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The Instant section from the drawer: the chat list, a thread, sending, attachments, editing, details. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /** answers a service call into a holder */
    static <T> ApiCallback<T> into(AtomicReference<T> got) {
        // Both outcomes store the response, so call returns on failure as well as on success, as
        // long as the response is not null.
        return new ApiCallback<T>() {
            public void onSuccess(T r) { got.set(r); }
            public void onFailure(T r) { got.set(r); }
        };
    }

    /** runs a service call of the signed-in user and waits for its answer */
    static <T> T call(Consumer<ApiCallback<T>> request) {
        // Blocks the test until the callback has stored a non-null answer; a callback that answers
        // with null never ends the wait, and the assert fails.
        AtomicReference<T> got = new AtomicReference<>();
        request.accept(into(got));
        assertTrue(TestSupport.await(() -> got.get() != null));
        return got.get();
    }

    /** the signed-in user starts a chat with the given users through the app's ChatService; returns its id */
    static String chatWith(Store.User... others) {
        String[] ids = new String[others.length];
        // The ids are passed in the order given. startsOneToOneAndGroupChatThatTheListThenShows
        // shows that the one-to-one chat created through the UI has the same id this returns for
        // that user.
        for (int i = 0; i < others.length; i++) ids[i] = others[i].id;
        CreateChatResponse r = call(cb -> ChatService.getInstance(RuntimeEnvironment.getApplication()).createChatWithMembers(Arrays.asList(ids), cb));
        return r.getData().getGroup().getId();
    }

    static void send(String groupId, String text) {
        // Each send gets a key from System.nanoTime, so repeated sends in one test carry different
        // keys.
        ChatJobsTest.<SendMessageResponse>call(cb -> ChatService.getInstance(RuntimeEnvironment.getApplication()).sendMessage("k" + System.nanoTime(), groupId, text, null, null, null, null, null, cb));
    }

    /** the thread's messages as the signed-in user reads them from the server */
    static List<ChatMessage> messages(String groupId) {
        // The cut-off time is one second after now, so messages sent a moment ago fall inside the
        // window; at most 50 messages come back.
        GetMessageOfGroup r = call(cb -> ChatService.getInstance(RuntimeEnvironment.getApplication()).getGroupMessages(groupId, 50, System.currentTimeMillis() + 1000, cb));
        return r.getData().getMessages();
    }

    /** a second, real Socket.IO client signed on as the given user; collects the args of the event */
    static List<JSONObject> listen(Store.User u, String event) throws Exception {
        return listen(socket(u), event);
    }

    static List<JSONObject> listen(Socket s, String event) {
        // A CopyOnWriteArrayList is used because the socket's event thread adds to the list while
        // the test thread reads it.
        List<JSONObject> got = new CopyOnWriteArrayList<>();
        // Only the first argument of each event is kept, cast to JSONObject.
        s.on(event, args -> got.add((JSONObject) args[0]));
        return got;
    }

    static Socket socket(Store.User u) throws Exception {
        IO.Options o = new IO.Options();
        // forceNew gives each socket its own connection instead of sharing a manager with other
        // sockets to the same URL, so two users can be connected at once.
        o.forceNew = true;
        // The server learns the user only from the connectionId query parameter.
        o.query = "connectionId=" + u.id;
        Socket s = IO.socket(TestSupport.backend().url(), o);
        s.connect();
        assertTrue(TestSupport.await(s::connected));
        return s;
    }

    /** a PUT to the backend stand-in as the given user, as that user's own phone sends it */
    static void put(Store.User as, String path, String json) throws Exception {
        // The backend store issues the token for the given user, so the request acts as that user
        // whoever is signed in to the app; the response is closed without being read.
        new OkHttpClient().newCall(new Request.Builder().url(TestSupport.backend().url() + "/api/v1/" + path).header("Authorization", TestSupport.backend().store.issueToken(as))
                .put(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute().close();
    }

    /** the shown fragment of the given class (the Instant tabs live in Instant's own manager) */
    static <T extends Fragment> T find(NavigationDrawerActivity a, Class<T> c) {
        return find(a.getSupportFragmentManager(), c);
    }

    /**
     * Depth-first over each manager's fragments and their child managers. The first match whose
     * view exists and is shown is returned, and null if none is.
     */
    static <T extends Fragment> T find(FragmentManager m, Class<T> c) {
        for (Fragment f : m.getFragments()) {
            if (c.isInstance(f) && f.getView() != null && f.getView().isShown()) return c.cast(f);
            T child = find(f.getChildFragmentManager(), c);
            if (child != null) return child;
        }
        return null;
    }

    /** the app as a new user starts it on Instant, skips its welcome, opens Settings and comes back to Instant from the drawer */
    static NavigationDrawerActivity openInstant() {
        // A fresh drawer starts on its welcome screen, which the skip button dismisses.
        NavigationDrawerActivity a = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        TestSupport.tap(a.findViewById(R.id.tv_skip));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the options tip that follows the welcome
        TestSupport.openFromDrawer(a, "Settings");
        TestSupport.openFromDrawer(a, "Instant");
        TestSupport.tap(a.findViewById(R.id.tv_skip)); // the welcome shows until the intro is done
        assertTrue(TestSupport.await(() -> find(a, ChatHistoryFragment.class) != null));
        return a;
    }

    /** the laid-out row of a list */
    static View row(RecyclerView list, int position) {
        if (list.findViewHolderForAdapterPosition(position) == null) { // a dialog's or a hidden window is not laid out here
            // An exact 480 by 1600 measure and layout makes the recycler bind the rows near the
            // top even when no window lays it out.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 1600);
        }
        assertTrue(TestSupport.await(() -> list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Collects the text of every TextView in the tree, depth first, each followed by a |. Tests
     * can then match a whole text: "|plan|" matches a text of plan but not one of planner.
     */
    static String text(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** the chat list of the Chat tab */
    static RecyclerView chatList(NavigationDrawerActivity a) {
        return find(a, ChatHistoryFragment.class).getView().findViewById(R.id.recycler_view_chat);
    }

    /** taps the first conversation of the chat list, as a user opens a thread */
    static ChatMessageFragment openFirstThread(NavigationDrawerActivity a) {
        RecyclerView list = chatList(a);
        // Both the adapter count and a laid-out child are awaited, because the tap needs a child
        // view.
        assertTrue(TestSupport.await(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0));
        TestSupport.tap(list.getChildAt(0));
        assertTrue(TestSupport.await(() -> find(a, ChatMessageFragment.class) != null));
        RecyclerView messages = find(a, ChatMessageFragment.class).getView().findViewById(R.id.recycler_view_messages);
        assertTrue(TestSupport.await(() -> messages.getAdapter().getItemCount() > 1)); // the thread's messages show, below the header
        return find(a, ChatMessageFragment.class);
    }

    /** long-presses a message row and taps the option with the given label */
    static void act(ChatMessageFragment f, int position, String label) {
        // The default action list is the one for the user's own text messages.
        act(f, position, R.array.message_mine_text, label);
    }

    /** the same for a message whose actions are the given array's */
    static void act(ChatMessageFragment f, int position, int actions, String label) {
        // The row is long-pressed, and the action dialog is found among the fragment manager's
        // fragments once its view exists.
        RecyclerView list = f.getView().findViewById(R.id.recycler_view_messages);
        TestSupport.longPress(row(list, position));
        AtomicReference<MessageActionDialog> d = new AtomicReference<>();
        assertTrue(TestSupport.await(() -> {
            for (Fragment x : f.getFragmentManager().getFragments())
                if (x instanceof MessageActionDialog && x.getView() != null) d.set((MessageActionDialog) x);
            return d.get() != null;
        }));
        RecyclerView options = d.get().getView().findViewById(R.id.recycler_messages);
        // The label's index in the given string array is used as the row position, which assumes
        // the dialog lists the array in order; a label not in the array gives -1, no row is bound
        // there, and the wait inside row fails.
        List<String> labels = Arrays.asList(f.getResources().getStringArray(actions));
        TestSupport.tap(row(options, labels.indexOf(label)));
    }

    /** types into the thread's field and taps send */
    static void type(ChatMessageFragment f, String text) {
        ((EditText) f.getView().findViewById(R.id.edt_message)).setText(text);
        TestSupport.tap(f.getView().findViewById(R.id.iv_send));
    }

    @Test
    public void readsThreadAndSendsToOtherMember() throws Exception {
        Store.User ann = TestSupport.signIn("Ann");
        Store.User bob = TestSupport.signIn("Bob");
        // Bob is signed in at this point, so Bob creates the chat with Ann and sends the first
        // message.
        String groupId = chatWith(ann);
        send(groupId, "Hello Ann");
        // Ann is signed in again for the app, while Bob's socket listens for her reply.
        TestSupport.signIn(ann);
        List<JSONObject> bobGot = listen(bob, "chat:message");
        NavigationDrawerActivity a = openInstant();
        assertTrue(TestSupport.await(() -> text(chatList(a)).contains("Bob Test")));
        assertEquals(Typeface.BOLD, ((TextView) row(chatList(a), 0).findViewById(R.id.tvName)).getTypeface().getStyle()); // Bob's message is unread
        ChatMessageFragment f = openFirstThread(a);
        RecyclerView list = f.getView().findViewById(R.id.recycler_view_messages);
        // Two items: the header and Bob's message, so message n of the thread sits at row n.
        assertTrue(TestSupport.await(() -> list.getAdapter().getItemCount() == 2));
        assertTrue(text(row(list, 1)).contains("Hello Ann"));

        type(f, "Hi Bob");
        assertTrue(TestSupport.await(() -> bobGot.size() == 1));
        assertEquals("Hi Bob", bobGot.get(0).getString("message"));
        // The server now holds two messages, Bob's and Ann's.
        assertEquals(2, messages(groupId).size());
        assertTrue(text(row(list, 2)).contains("Hi Bob"));
        a.onBackPressed(); // the chat list shows the last message
        assertTrue(TestSupport.await(() -> find(a, ChatHistoryFragment.class) != null && text(chatList(a)).contains("Hi Bob")));
    }

    @Test
    public void sendsPhotoLocationCloudFileAndEmoji() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Store.User bob = TestSupport.signIn("Bob");
        Store.User ann = TestSupport.signIn("Ann");
        String groupId = chatWith(bob);
        send(groupId, "Hi");
        // A folder named Docs is created in Ann's cloud; its id is read from the backend as her
        // first item.
        ChatJobsTest.<CreateFolderCloudResponse>call(cb -> CloudApiClient.getInstance(app).createFolder("Docs", "multimedia", null, cb));
        String folderId = TestSupport.backend().store.area(CloudRoutes.State.class).itemsOf(ann.id).get(0).id;
        File plan = new File(app.getCacheDir(), "plan.txt");
        try (FileOutputStream out = new FileOutputStream(plan)) {
            out.write("plan".getBytes());
        }
        // plan.txt is uploaded into that folder, to be shared from the thread below.
        ChatJobsTest.<BaseResponse>call(cb -> CloudApiClient.getInstance(app).uploadFile(plan.getPath(), folderId, cb, "text/plain"));
        NavigationDrawerActivity a = openInstant();
        ChatMessageFragment f = openFirstThread(a);
        View thread = f.getView();

        // a photo picked from the phone's gallery
        File photo = new File(app.getCacheDir(), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        TestSupport.tap(thread.findViewById(R.id.tv_chat_photo));
        // The photo button starts a GET_CONTENT pick for a result, and the picked file is returned
        // as the result's URI.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The photo becomes the thread's second message on the server, with the mime type
        // image/jpeg.
        assertTrue(TestSupport.await(() -> messages(groupId).size() == 2));
        assertEquals("image/jpeg", messages(groupId).get(1).getMedia().getMimeType());
        // its Download saves it, as Android runs the Downloader that the app starts
        RecyclerView list = thread.findViewById(R.id.recycler_view_messages);
        // Three items: the header, Hi and the photo, so the photo's row is at position 2.
        assertTrue(TestSupport.await(() -> list.getAdapter().getItemCount() == 3));
        // Earlier recorded service starts are cleared, so the next start read is the Downloader's.
        shadowOf(a).clearStartedServices();
        act(f, 2, R.array.message_mine_image, "Download");
        Intent download = shadowOf(a).getNextStartedService();
        assertEquals(Downloader.class.getName(), download.getComponent().getClassName());
        // The Downloader's intent is handled on the test thread, saving the file the app asked
        // for.
        Robolectric.buildIntentService(Downloader.class, download).handleIntent();
        File saved = new File(Environment.getExternalStorageDirectory(), "DraroVan/Downloads/" + messages(groupId).get(1).getMedia().getFilename());
        // The saved file, named by the server's filename, must hold the same bytes as the picked
        // photo.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(saved.toPath()));

        // where the phone is
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.2);
        here.setLongitude(16.37);
        // The simulated fix is the location the location button sends; the latitude is compared
        // within 0.001.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        TestSupport.tap(thread.findViewById(R.id.tv_chat_location));
        assertTrue(TestSupport.await(() -> messages(groupId).size() == 3));
        assertEquals(48.2, messages(groupId).get(2).getLocation().getLat(), 0.001);

        // a file of the user's cloud: its folders, then the folder's files
        TestSupport.tap(thread.findViewById(R.id.tv_chat_cloud));
        RecyclerView cloud = thread.findViewById(R.id.rv_cloud_files);
        assertTrue(TestSupport.await(() -> cloud.isShown() && text(cloud).contains("Docs")));
        TestSupport.tap(TestSupport.clickable(TestSupport.find(cloud, "Docs")));
        // Tapping the folder lists its files; the plan file is then tapped and sent as a cloud
        // message.
        assertTrue(TestSupport.await(() -> text(cloud).contains("|plan|")));
        TestSupport.tap(TestSupport.clickable(TestSupport.find(cloud, "plan")));
        assertTrue(TestSupport.await(() -> messages(groupId).size() == 4));
        assertEquals("cloud", messages(groupId).get(3).getMedia().getMediaType());
        // The cloud picker hides once the file is sent.
        assertFalse(cloud.isShown());

        // an emoji from the emoji panel
        TestSupport.tap(thread.findViewById(R.id.tv_chat_emoji));
        ViewPager emojis = thread.findViewById(R.id.vp_emoji);
        assertTrue(TestSupport.await(() -> emojis.isShown() && emojis.getChildCount() > 0));
        // The first page of the emoji pager is a grid. The text of its first cell is kept to
        // compare with the message sent.
        GridView smileys = (GridView) emojis.getChildAt(0);
        assertTrue(TestSupport.await(() -> smileys.getChildCount() > 0));
        String smiley = ((TextView) smileys.getChildAt(0).findViewById(R.id.emoji_icon)).getText().toString();
        TestSupport.tap(smileys.getChildAt(0));
        TestSupport.tap(thread.findViewById(R.id.iv_send));
        assertTrue(TestSupport.await(() -> messages(groupId).size() == 5));
        assertEquals(smiley, messages(groupId).get(4).getMessage());
        // Six items: the header and the five messages.
        assertTrue(TestSupport.await(() -> list.getAdapter().getItemCount() == 6));
    }

    @Test
    public void editsReactsToAndDeletesOwnMessage() throws Exception {
        Store.User bob = TestSupport.signIn("Bob");
        TestSupport.signIn("Ann");
        String groupId = chatWith(bob);
        send(groupId, "Helo");
        ChatMessageFragment f = openFirstThread(openInstant());
        RecyclerView list = f.getView().findViewById(R.id.recycler_view_messages);
        assertTrue(TestSupport.await(() -> list.getAdapter().getItemCount() == 2));

        act(f, 1, "Edit");
        // Edit copies the message text into the field, and sending then changes the first server
        // message to Hello.
        assertEquals("Helo", ((EditText) f.getView().findViewById(R.id.edt_message)).getText().toString());
        type(f, "Hello");
        assertTrue(TestSupport.await(() -> "Hello".equals(messages(groupId).get(0).getMessage())));

        act(f, 1, "Like :thumbsup:");
        assertTrue(TestSupport.await(() -> messages(groupId).get(0).getReactionCode() != null && !messages(groupId).get(0).getReactionCode().isEmpty()));

        act(f, 1, "Delete");
        // The server may drop the message or mark it deleted, so either is accepted; the row then
        // shows a removed note.
        assertTrue(TestSupport.await(() -> messages(groupId).isEmpty() || messages(groupId).get(0).isDeleted()));
        assertTrue(text(row(list, 1)).contains("removed"));
    }

    @Test
    public void typingAndReadNoticesReachTheOtherMember() throws Exception {
        Store.User bob = TestSupport.signIn("Bob");
        Store.User ann = TestSupport.signIn("Ann");
        String groupId = chatWith(bob);
        send(groupId, "Hi Bob");
        // Bob's socket is opened before Ann's app starts, so neither the read receipt sent on
        // opening nor the typing notice is missed.
        Socket bobSocket = socket(bob);
        List<JSONObject> typingGot = listen(bobSocket, "chat:receiveTyping"), readGot = listen(bobSocket, "chat:update:receipt");
        SocketManager.getInstance(RuntimeEnvironment.getApplication()).disconnect(); // an earlier test's user may hold it
        ChatMessageFragment f = openFirstThread(openInstant());
        assertTrue(TestSupport.await(() -> readGot.size() == 1)); // Ann read the thread on opening it
        assertTrue(TestSupport.await(() -> SocketManager.getInstance(RuntimeEnvironment.getApplication()).isConnected()));
        ((EditText) f.getView().findViewById(R.id.edt_message)).setText("Are");
        assertTrue(TestSupport.await(() -> typingGot.size() == 1));
        assertEquals(groupId, typingGot.get(0).getString("groupId"));

        // Bob's phone: he types, then reads the thread
        bobSocket.emit("chat:sendTyping", new JSONObject().put("groupId", groupId).put("to", new JSONArray().put(ann.id))
                .put("from", new JSONObject().put("_id", bob.id).put("name", new JSONObject().put("firstName", "Bob").put("lastName", "Test"))));
        TextView typing = f.getView().findViewById(R.id.tv_typing);
        assertTrue(TestSupport.await(() -> typing.getVisibility() == View.VISIBLE));
        assertEquals("Bob is typing…", typing.getText().toString());
        // Bob marks the thread as read with a PUT that has an empty body.
        put(bob, "instant/read/" + groupId, "");
        RecyclerView list = f.getView().findViewById(R.id.recycler_view_messages);
        // Once Bob's read reaches the app, the message row gains the text BT.
        assertTrue(TestSupport.await(() -> text(row(list, 1)).contains("|BT|")));
    }

    /** on the new-chat screen (the Instant add button) picks the named connections, names the chat, writes the message and creates it */
    static ChatMessageThread create(NavigationDrawerActivity a, String name, String message, String... people) {
        TestSupport.tap(find(a, InstantFragment.class).getView().findViewById(R.id.add_item));
        assertTrue(TestSupport.await(() -> find(a, CreateChatFragment.class) != null));
        View screen = find(a, CreateChatFragment.class).getView();
        ListView list = screen.findViewById(R.id.list_view_connections);
        // Exactly two connections must be listed, so a test that uses this helper must connect two
        // users first.
        assertTrue(TestSupport.await(() -> list.getAdapter() != null && list.getChildCount() == 2));
        for (String person : people) TestSupport.tap(TestSupport.find(list, person));
        ((EditText) screen.findViewById(R.id.edt_group_name)).setText(name);
        ((EditText) screen.findViewById(R.id.edt_message)).setText(message);
        TestSupport.tap(screen.findViewById(R.id.btn_create_chat));
        assertTrue(TestSupport.await(() -> find(a, ChatMessageFragment.class) != null));
        // The thread's group is the parcelable the message fragment was opened with.
        return find(a, ChatMessageFragment.class).getArguments().getParcelable("selected_group_id");
    }

    @Test
    public void startsOneToOneAndGroupChatThatTheListThenShows() throws Exception {
        Store.User bob = TestSupport.signIn("Bob");
        Store.User cy = TestSupport.signIn("Cy");
        Store.User ann = TestSupport.signIn("Ann");
        ConnectionRoutes.connect(TestSupport.backend(), ann.id, bob.id);
        ConnectionRoutes.connect(TestSupport.backend(), ann.id, cy.id);
        NavigationDrawerActivity a = openInstant();
        ChatMessageThread single = create(a, "", "Hi Bob", "Bob Test");
        // A one-to-one chat has two members, Ann and Bob.
        assertEquals(2, single.getMembers().size());
        assertTrue(TestSupport.await(() -> messages(single.getId()).size() == 1));
        assertEquals("Hi Bob", messages(single.getId()).get(0).getMessage());
        assertEquals(chatWith(bob), single.getId()); // the same one-to-one chat the server keeps
        // Back from the new thread and from the new-chat screen: the chat list shows the new chat
        a.onBackPressed();
        a.onBackPressed();
        assertTrue(TestSupport.await(() -> find(a, ChatHistoryFragment.class) != null && text(chatList(a)).contains("Bob Test")));

        ChatMessageThread group = create(a, "Team", "Welcome all", "Bob Test", "Cy Test");
        assertEquals("Team", group.getName());
        // Three members: Ann, Bob and Cy.
        assertEquals(3, group.getMembers().size());
        // the written message is the group's first, and its thread shows it
        assertTrue(TestSupport.await(() -> messages(group.getId()).size() == 1));
        assertEquals("Welcome all", messages(group.getId()).get(0).getMessage());
        RecyclerView thread = find(a, ChatMessageFragment.class).getView().findViewById(R.id.recycler_view_messages);
        assertTrue(TestSupport.await(() -> thread.getAdapter().getItemCount() == 2 && text(row(thread, 1)).contains("Welcome all")));
        a.onBackPressed();
        a.onBackPressed();
        assertTrue(TestSupport.await(() -> find(a, ChatHistoryFragment.class) != null && text(chatList(a)).contains("Team")));
    }

    @Test
    public void detailsFromTheThreadListMembersAndSharedImageThenDeleteConversation() throws Exception {
        Store.User bob = TestSupport.signIn("Bob");
        TestSupport.signIn("Ann");
        String groupId = chatWith(bob);
        send(groupId, "Hi");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // An image message is sent, so the details list has an attachment to show.
        SendMessageResponse sent = call(cb -> ChatService.getInstance(RuntimeEnvironment.getApplication()).sendImageMessage("k1", groupId, "", photo.getPath(), cb));
        assertTrue(sent.getMessage().getMedia() != null);
        NavigationDrawerActivity a = openInstant();
        openFirstThread(a);
        View toolbar = a.findViewById(R.id.toolbar);
        TestSupport.tap(TestSupport.find(toolbar, "Details"));
        assertTrue(TestSupport.await(() -> find(a, ChatDetailsFragment.class) != null));
        RecyclerView list = find(a, ChatDetailsFragment.class).getView().findViewById(R.id.recycler_view_chat_details);
        assertTrue(TestSupport.await(() -> list.getAdapter() != null && text(list).contains("Bob Test")));
        // The details list has nine items once the image shows; the IMAGES heading is at position
        // 7 and the image cell at 8.
        assertTrue(TestSupport.await(() -> text(list).contains("ATTACHMENTS|") && text(list).contains("|beach.jpg|") && list.getAdapter().getItemCount() == 9));
        assertEquals("IMAGES|", text(row(list, 7)));
        // The gallery cell's image loads asynchronously, so its drawable is awaited.
        assertTrue(TestSupport.await(() -> ((android.widget.ImageView) row(list, 8).findViewById(R.id.image_view_gallery)).getDrawable() != null));

        TestSupport.tap(TestSupport.find(toolbar, "Delete conversation"));
        // The positive button of the latest dialog confirms the deletion.
        TestSupport.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(TestSupport.await(() -> messages(groupId).isEmpty()));
        // back on the chat list, which no longer shows the conversation
        assertTrue(TestSupport.await(() -> find(a, ChatHistoryFragment.class) != null
                && find(a, ChatHistoryFragment.class).getView().findViewById(R.id.txt_no_history).isShown()));
        // The chat list itself is hidden once no history is left.
        assertFalse(chatList(a).isShown());
    }
}
