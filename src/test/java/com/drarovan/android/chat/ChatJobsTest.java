package com.drarovan.android.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.TestSupport;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.fragments.instant.ChatDetailsFragment;
import com.drarovan.android.fragments.instant.ChatHistoryFragment;
import com.drarovan.android.fragments.instant.CreateChatFragment;
import com.drarovan.android.fragments.instant.InstantFragment;
import com.drarovan.android.fragments.instant.ChatMessageFragment;
import com.drarovan.android.fragments.instant.MessageActionDialog;
import com.drarovan.android.model.apiresponse.instant.ChatMessage;
import com.drarovan.android.model.apiresponse.instant.ChatMessageThread;
import com.drarovan.android.model.apiresponse.instant.CreateChatResponse;
import com.drarovan.android.model.apiresponse.instant.GetMessageOfGroup;
import com.drarovan.android.model.apiresponse.instant.SendMessageResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.backend.ConnectionRoutes;
import com.drarovan.backend.Store;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import io.socket.client.IO;
import io.socket.client.Socket;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The Instant section from the drawer: the chat list, a thread, sending, editing, reacting and deleting. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /** answers a service call into a holder */
    static <T> ApiCallback<T> into(AtomicReference<T> got) {
        return new ApiCallback<T>() {
            public void onSuccess(T r) { got.set(r); }
            public void onFailure(T r) { got.set(r); }
        };
    }

    /** the signed-in user starts a chat with the given users through the app's ChatService; returns its id */
    static String chatWith(Store.User... others) {
        AtomicReference<CreateChatResponse> got = new AtomicReference<>();
        String[] ids = new String[others.length];
        for (int i = 0; i < others.length; i++) ids[i] = others[i].id;
        ChatService.getInstance(RuntimeEnvironment.getApplication()).createChatWithMembers(Arrays.asList(ids), into(got));
        assertTrue(TestSupport.await(() -> got.get() != null));
        return got.get().getData().getGroup().getId();
    }

    static void send(String groupId, String text) {
        AtomicReference<SendMessageResponse> got = new AtomicReference<>();
        ChatService.getInstance(RuntimeEnvironment.getApplication()).sendMessage("k" + System.nanoTime(), groupId, text, null, null, null, null, null, into(got));
        assertTrue(TestSupport.await(() -> got.get() != null));
    }

    /** the thread's messages as the signed-in user reads them from the server */
    static List<ChatMessage> messages(String groupId) {
        AtomicReference<GetMessageOfGroup> got = new AtomicReference<>();
        ChatService.getInstance(RuntimeEnvironment.getApplication()).getGroupMessages(groupId, 50, System.currentTimeMillis() + 1000, into(got));
        assertTrue(TestSupport.await(() -> got.get() != null));
        return got.get().getData().getMessages();
    }

    /** a second, real Socket.IO client signed on as the given user; collects the args of the event */
    static List<JSONObject> listen(Store.User u, String event) throws Exception {
        return listen(socket(u), event);
    }

    static List<JSONObject> listen(Socket s, String event) {
        List<JSONObject> got = new CopyOnWriteArrayList<>();
        s.on(event, args -> got.add((JSONObject) args[0]));
        return got;
    }

    static Socket socket(Store.User u) throws Exception {
        IO.Options o = new IO.Options();
        o.forceNew = true;
        o.query = "connectionId=" + u.id;
        Socket s = IO.socket(TestSupport.backend().url(), o);
        s.connect();
        assertTrue(TestSupport.await(s::connected));
        return s;
    }

    /** a PUT to the backend stand-in as the given user, as that user's own phone sends it */
    static void put(Store.User as, String path, String json) throws Exception {
        new OkHttpClient().newCall(new Request.Builder().url(TestSupport.backend().url() + "/api/v1/" + path).header("Authorization", TestSupport.backend().store.issueToken(as))
                .put(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute().close();
    }

    /** the shown fragment of the given class (the Instant tabs live in the activity's manager too) */
    static <T extends Fragment> T find(NavigationDrawerActivity a, Class<T> c) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (c.isInstance(f) && f.getView() != null) return c.cast(f);
        return null;
    }

    /** the drawer activity on its Instant section, the intro already seen */
    static NavigationDrawerActivity openInstant() {
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).putBoolean("instant_intro_visited", true);
        NavigationDrawerActivity a = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        ((ListView) a.findViewById(R.id.listview_navigation)).performItemClick(null, 1, 0);
        assertTrue(TestSupport.await(() -> find(a, ChatHistoryFragment.class) != null));
        return a;
    }

    /** the laid-out row of a list */
    static View row(RecyclerView list, int position) {
        if (list.findViewHolderForAdapterPosition(position) == null) { // a dialog's or a hidden window is not laid out here
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 1600);
        }
        assertTrue(TestSupport.await(() -> list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(text(((android.view.ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** taps the first conversation of the chat list, as a user opens a thread */
    static ChatMessageFragment openFirstThread(NavigationDrawerActivity a) {
        RecyclerView list = find(a, ChatHistoryFragment.class).getView().findViewById(R.id.recycler_view_chat);
        row(list, 0).performClick();
        assertTrue(TestSupport.await(() -> find(a, ChatMessageFragment.class) != null));
        return find(a, ChatMessageFragment.class);
    }

    /** long-presses a message row and picks the option with the given label */
    static void act(ChatMessageFragment f, int position, String label) {
        RecyclerView list = f.getView().findViewById(R.id.recycler_view_messages);
        row(list, position).performLongClick();
        AtomicReference<MessageActionDialog> d = new AtomicReference<>();
        assertTrue(TestSupport.await(() -> {
            for (Fragment x : f.getFragmentManager().getFragments())
                if (x instanceof MessageActionDialog && x.getView() != null) d.set((MessageActionDialog) x);
            return d.get() != null;
        }));
        RecyclerView options = d.get().getView().findViewById(R.id.recycler_messages);
        List<String> labels = Arrays.asList(f.getResources().getStringArray(R.array.message_mine_text));
        row(options, labels.indexOf(label)).performClick();
    }

    @Test
    public void chatListShowsConversations() {
        Store.User bob = TestSupport.signIn("Bob");
        TestSupport.signIn("Ann");
        chatWith(bob);
        NavigationDrawerActivity a = openInstant();
        RecyclerView list = find(a, ChatHistoryFragment.class).getView().findViewById(R.id.recycler_view_chat);
        assertTrue(TestSupport.await(() -> list.getAdapter().getItemCount() == 1));
        assertTrue(text(row(list, 0)).contains("Bob Test"));
    }

    @Test
    public void readsThreadAndSendsToOtherMember() throws Exception {
        Store.User ann = TestSupport.signIn("Ann");
        Store.User bob = TestSupport.signIn("Bob");
        String groupId = chatWith(ann);
        send(groupId, "Hello Ann");
        TestSupport.signIn(ann);
        List<JSONObject> bobGot = listen(bob, "chat:message");
        ChatMessageFragment f = openFirstThread(openInstant());
        RecyclerView list = f.getView().findViewById(R.id.recycler_view_messages);
        assertTrue(TestSupport.await(() -> list.getAdapter().getItemCount() == 2));
        assertTrue(text(row(list, 1)).contains("Hello Ann"));

        ((EditText) f.getView().findViewById(R.id.edt_message)).setText("Hi Bob");
        f.getView().findViewById(R.id.iv_send).performClick();
        assertTrue(TestSupport.await(() -> bobGot.size() == 1));
        assertEquals("Hi Bob", bobGot.get(0).getString("message"));
        assertEquals(2, messages(groupId).size());
        assertTrue(text(row(list, 2)).contains("Hi Bob"));
    }

    @Test
    public void editsReactsToAndDeletesOwnMessage() {
        Store.User bob = TestSupport.signIn("Bob");
        TestSupport.signIn("Ann");
        String groupId = chatWith(bob);
        send(groupId, "Helo");
        ChatMessageFragment f = openFirstThread(openInstant());
        RecyclerView list = f.getView().findViewById(R.id.recycler_view_messages);
        assertTrue(TestSupport.await(() -> list.getAdapter().getItemCount() == 2));

        act(f, 1, "Edit");
        EditText edit = f.getView().findViewById(R.id.edt_message);
        assertEquals("Helo", edit.getText().toString());
        edit.setText("Hello");
        f.getView().findViewById(R.id.iv_send).performClick();
        assertTrue(TestSupport.await(() -> "Hello".equals(messages(groupId).get(0).getMessage())));

        act(f, 1, "Like :thumbsup:");
        assertTrue(TestSupport.await(() -> messages(groupId).get(0).getReactionCode() != null && !messages(groupId).get(0).getReactionCode().isEmpty()));

        act(f, 1, "Delete");
        assertTrue(TestSupport.await(() -> messages(groupId).isEmpty() || messages(groupId).get(0).isDeleted()));
        assertTrue(text(row(list, 1)).contains("removed"));
    }

    @Test
    public void typingAndReadNoticesReachTheOtherMember() throws Exception {
        Store.User bob = TestSupport.signIn("Bob");
        Store.User ann = TestSupport.signIn("Ann");
        String groupId = chatWith(bob);
        send(groupId, "Hi Bob");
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
        put(bob, "instant/read/" + groupId, "");
        RecyclerView list = f.getView().findViewById(R.id.recycler_view_messages);
        assertTrue(TestSupport.await(() -> text(row(list, 1)).contains("|BT|")));
    }

    /** picks the named connections on the new-chat screen (the Instant add button) and creates the chat */
    static ChatMessageThread create(String name, String... people) {
        NavigationDrawerActivity a = openInstant();
        find(a, InstantFragment.class).getView().findViewById(R.id.add_item).performClick();
        assertTrue(TestSupport.await(() -> find(a, CreateChatFragment.class) != null));
        ListView list = find(a, CreateChatFragment.class).getView().findViewById(R.id.list_view_connections);
        assertTrue(TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        for (int i = 0; i < 2; i++)
            if (Arrays.asList(people).contains(list.getAdapter().getItem(i))) list.setItemChecked(i, true);
        ((EditText) find(a, CreateChatFragment.class).getView().findViewById(R.id.edt_group_name)).setText(name);
        find(a, CreateChatFragment.class).getView().findViewById(R.id.btn_create_chat).performClick();
        assertTrue(TestSupport.await(() -> find(a, ChatMessageFragment.class) != null));
        return find(a, ChatMessageFragment.class).getArguments().getParcelable("selected_group_id");
    }

    @Test
    public void startsOneToOneAndGroupChat() {
        Store.User bob = TestSupport.signIn("Bob");
        Store.User cy = TestSupport.signIn("Cy");
        Store.User ann = TestSupport.signIn("Ann");
        ConnectionRoutes.connect(TestSupport.backend(), ann.id, bob.id);
        ConnectionRoutes.connect(TestSupport.backend(), ann.id, cy.id);
        ChatMessageThread single = create("", "Bob Test");
        assertEquals(2, single.getMembers().size());
        assertEquals(chatWith(bob), single.getId()); // the same one-to-one chat the server keeps
        ChatMessageThread group = create("Team", "Bob Test", "Cy Test");
        assertEquals("Team", group.getName());
        assertEquals(3, group.getMembers().size());
    }

    @Test
    public void detailsListMembersAndSharedImageThenDeleteConversation() throws Exception {
        Store.User bob = TestSupport.signIn("Bob");
        TestSupport.signIn("Ann");
        String groupId = chatWith(bob);
        send(groupId, "Hi");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        AtomicReference<SendMessageResponse> sent = new AtomicReference<>();
        ChatService.getInstance(RuntimeEnvironment.getApplication()).sendImageMessage("k1", groupId, "", photo.getPath(), into(sent));
        assertTrue(TestSupport.await(() -> sent.get() != null && sent.get().getMessage().getMedia() != null));
        NavigationDrawerActivity a = openInstant();
        ChatMessageFragment thread = openFirstThread(a);
        thread.onOptionsItemSelected(new RoboMenuItem(R.id.menu_chat_details));
        assertTrue(TestSupport.await(() -> find(a, ChatDetailsFragment.class) != null));
        ChatDetailsFragment details = find(a, ChatDetailsFragment.class);
        RecyclerView list = details.getView().findViewById(R.id.recycler_view_chat_details);
        assertTrue(TestSupport.await(() -> list.getAdapter() != null && text(list).contains("Bob Test")));
        assertTrue(TestSupport.await(() -> text(list).contains("ATTACHMENTS|") && text(list).contains("|beach.jpg|") && list.getAdapter().getItemCount() == 9));
        ImageView image = row(list, 8).findViewById(R.id.image_view_gallery); // under the "IMAGES" header
        assertEquals("IMAGES|", text(row(list, 7)));
        assertTrue(TestSupport.await(() -> image.getDrawable() != null));

        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete_conversation));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.await(() -> messages(groupId).isEmpty()));
        assertTrue(TestSupport.await(() -> find(a, ChatDetailsFragment.class) == null));
    }
}
