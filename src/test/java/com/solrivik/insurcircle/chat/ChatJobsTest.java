/*
 * Robolectric tests of the agent app's chat. The agent logs in through the Login screen, while the
 * staff side (10005) acts directly on the server through HTTP form posts from post(), so incoming
 * messages really come over the network. Screens are driven by clicks and reached with
 * host.runUntil. waitFor polls up to 50 times, advancing 100 ms of app time between checks.
 * Results from finished screens are passed back by calling ChatActivity.onActivityResult through
 * reflection. The Recorder shadow and the VOICE bytes let a recorded voice message be compared
 * byte for byte after upload and playback.
 */
package com.solrivik.insurcircle.chat;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrivik.base.encrypt.MD5;
import com.solrivik.base.FileUtils;
import com.solrivik.chat.ChatManager;
import com.solrivik.chat.ChatValueCallback;
import com.solrivik.chat.adapter.ChatMessageListAdapter;
import com.solrivik.chat.adapter.ConversationListAdapter;
import com.solrivik.chat.model.ConversationEntity;
import com.solrivik.chat.model.MessageEntity;
import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.activity.ChatActivity;
import com.solrivik.insurcircle.activity.ChatMessageMenuActivity;
import com.solrivik.insurcircle.activity.CustomerDetailActivity;
import com.solrivik.insurcircle.activity.ImagePreviewActivity;
import com.solrivik.insurcircle.activity.LoginActivity;
import com.solrivik.insurcircle.activity.MainActivity;
import com.solrivik.insurcircle.activity.SettingActivity;
import com.solrivik.insurcircle.activity.ShowOriginImageActivity;
import com.solrivik.insurcircle.host.Host;
import com.solrivik.stubserver.AppServer;
import com.tencent.TIMElemType;
import com.tencent.TIMImageElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMSoundElem;
import com.tencent.TIMTextElem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /** A form posted to the server stand-in; its JSON reply. */
    static JsonObject post(String path, String... form) throws Exception {
        // Builds key=value pairs joined by "&". Only values are URL-encoded, as UTF-8, and an odd
        // number of arguments runs past the array.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            sb.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
        // setDoOutput(true) turns the connection into a POST whose body is the form.
        c.setDoOutput(true);
        // The body stream is closed before the reply is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(sb.toString().getBytes("UTF-8"));
        }
        // The whole reply is read and must be one JSON object. HttpURLConnection throws from
        // getInputStream when the server answers with an error status.
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), "UTF-8")).getAsJsonObject();
    }

    /** The other side: the staff (10005) logs in to the server and writes to the agent 10001. */
    static String staffSig() throws Exception {
        // The password is sent as its MD5 hex digest with isAgent 1, and only the returned sig is
        // kept for later calls.
        return post("/agent/login.htm", "username", "service", "password", MD5.md5Encode("service123"),
                "isAgent", "1").get("sig").getAsString();
    }

    static void staffSays(String sig, String text) throws Exception {
        // A fresh random msgId keeps each send from counting as a repeat. The reply's result must
        // be 1.
        assertEquals(1, post("/im/send", "id", "10005", "sig", sig, "to", "10001", "msgId", UUID.randomUUID().toString(),
                "elems", "[{\"type\":\"Text\",\"text\":\"" + text + "\"}]").get("result").getAsInt());
    }

    /** The messages the server holds for a chat user, oldest first. */
    static JsonArray serverMessages(String id, String sig) throws Exception {
        // after=0 asks for every message the server holds for that id.
        return post("/im/fetch", "id", id, "sig", sig, "after", "0").getAsJsonArray("list");
    }

    /** Agent 10001 logs in on the login screen; the app logs in to chat too. */
    static MainActivity login(Host host) throws Exception {
        host.run(300);
        LoginActivity login = host.launch(new Intent(host.app(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.login_accounts)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_password)).setText("agent123");
        login.findViewById(R.id.login_btn).performClick();
        MainActivity main = host.runUntil(MainActivity.class, 5000);
        // Reaching Main is not enough: sending and receiving start only once the chat SDK reports
        // 10001 as the logged-in user.
        waitFor(host, () -> "10001".equals(TIMManager.getInstance().getLoginUser()));
        return main;
    }

    static ChatActivity openStaffChat(Host host, MainActivity main) throws Exception {
        main.findViewById(R.id.rb_tab_customer).performClick();
        host.run(300);
        main.findViewById(R.id.ll_service_staff).performClick();
        return host.runUntil(ChatActivity.class, 5000);
    }

    static ListView list(ChatActivity chat) {
        return (ListView) chat.findViewById(R.id.lv_msg_items);
    }

    static MessageEntity row(ChatActivity chat, int i) {
        // A negative index counts from the end, so -1 gives getCount() - 1, the newest row.
        return (MessageEntity) list(chat).getAdapter().getItem(i < 0 ? list(chat).getCount() + i : i);
    }

    static String text(MessageEntity e) {
        // Throws ClassCastException for rows whose element is not text.
        return ((TIMTextElem) e.elem).getText();
    }

    static void waitFor(Host host, java.util.concurrent.Callable<Boolean> cond) throws Exception {
        // At most 50 checks with 100 ms runs between them, about 5 s of app time. The closing
        // assert evaluates the condition once more, so a timeout fails the test.
        for (int i = 0; i < 50 && !cond.call(); i++) {
            host.run(100);
        }
        assertTrue(cond.call());
    }

    /** Job 14: history pages, text and emoji sent, the other side's reply, too long, no network. */
    @Test
    public void chatWithStaffSendsAndReceivesText() throws Exception {
        Host host = new Host();
        String sig = staffSig();
        // Twenty-five messages from staff give more history than the first page holds.
        for (int i = 1; i <= 25; i++) {
            staffSays(sig, "m" + i);
        }
        final ChatActivity chat = openStaffChat(host, login(host));
        host.run(200);
        assertEquals("在线客服", ((TextView) chat.findViewById(R.id.tv_nav_page_title)).getText().toString());
        ListView lv = list(chat);
        // The first page shows the newest 20 messages, with the newest last.
        assertEquals(20, lv.getCount());
        assertEquals("m25", text(row(chat, -1)));

        // scrolled to the top: the next page of history
        lv.setSelection(0);
        host.run(100);
        // setSelection does not trigger a real scroll, so the list's private scroll listener is
        // called directly with an idle state while the top row is selected.
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        ((AbsListView.OnScrollListener) f.get(lv)).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        host.run(200);
        // The remaining 5 messages are loaded above, giving 25 rows with m1 first.
        assertEquals(25, lv.getCount());
        assertEquals("m1", text(row(chat, 0)));

        // an emoji picked from the panel and text, sent
        chat.findViewById(R.id.btn_emoji).performClick();
        host.run(300);
        EditText input = (EditText) chat.findViewById(R.id.et_msg_input);
        android.view.ViewGroup pager = (android.view.ViewGroup) chat.findViewById(R.id.vp_pager_emoji);
        GridView emojis = null;
        // The pager may hold several pages; the first one is found by its first item.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i); // the first page of emojis
            if (page instanceof GridView && "f_static_000".equals(((GridView) page).getItemAtPosition(0))) {
                emojis = (GridView) page;
            }
        }
        // delete takes the whole emoji before the cursor in mid-text, and a "]" with no "[" alone
        int delete = emojis.getCount() - 1;
        assertEquals("EMOJI_DELETE_NAME", emojis.getItemAtPosition(delete));
        input.setText("你好[f_static_000]!");
        // Cursor 16 is right after the "]": two characters before the emoji plus the 14 of
        // "[f_static_000]". Delete removes all 14, which leaves "你好!".
        input.setSelection(16);
        emojis.performItemClick(null, delete, delete);
        assertEquals("你好!", input.getText().toString());
        input.setText("a]");
        input.setSelection(2);
        // With no "[" before the "]", delete removes only that one character.
        emojis.performItemClick(null, delete, delete);
        assertEquals("a", input.getText().toString());
        input.setText("你好");
        emojis.performItemClick(null, 0, 0);
        assertEquals("你好[f_static_000]", input.getText().toString());
        chat.findViewById(R.id.btn_send_msg).performClick();
        // Both conditions are needed: the row appears before the server confirms it, and only then
        // does its status become SendSucc.
        waitFor(host, () -> "你好[f_static_000]".equals(text(row(chat, -1)))
                && row(chat, -1).msgStatus == TIMMessageStatus.SendSucc);

        // the other side answers through the server
        staffSays(sig, "收到");
        waitFor(host, () -> "收到".equals(text(row(chat, -1))));
        // a file from the other side, a kind with no row layout, is an empty row
        post("/im/send", "id", "10005", "sig", sig, "to", "10001", "msgId", UUID.randomUUID().toString(),
                "elems", "[{\"type\":\"File\"}]");
        // The other side sends a file element, which arrives as a row of type File.
        waitFor(host, () -> row(chat, -1).elem.getType() == TIMElemType.File);
        // The row view for the file holds no text at all.
        assertEquals(0, Host.texts(lv.getAdapter().getView(lv.getCount() - 1, null, lv)).size());

        // too long, and no network
        input.setText(new String(new char[342]).replace('\0', '长'));
        chat.findViewById(R.id.btn_send_msg).performClick();
        // The toast is checked at once with no waiting, so the refusal happens during the click.
        assertEquals("消息太长，最多1024个字符", ShadowToast.getTextOfLatestToast());
        // With no active network, the send is refused before anything goes out.
        shadowOf((ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        input.setText("x");
        chat.findViewById(R.id.btn_send_msg).performClick();
        assertEquals("网络不可用，请检查网络设置!", ShadowToast.getTextOfLatestToast());
        host.run(300);
        // 25 history messages, the emoji text, the reply and the file make 28. Neither the
        // too-long message nor the offline "x" reached the server.
        assertEquals(28, serverMessages("10005", sig).size());
    }

    /** Job 15: a message in the background posts the notification that opens Main; chat and logout clear it. */
    @Test
    public void backgroundMessageIsNotifiedUntilChatOrLogout() throws Exception {
        Host host = new Host();
        String sig = staffSig();
        MainActivity main = login(host);
        final ShadowNotificationManager nm = shadowOf((NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE));
        RunningAppProcessInfo app = new RunningAppProcessInfo(host.app().getPackageName(), 1, null);
        app.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // The shadow reports this one process as the app's. Its importance is changed in place
        // afterwards, to move the app between foreground and background.
        shadowOf((ActivityManager) host.app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(app));
        staffSays(sig, "前台");
        // A message received while in the foreground gets no notification, even after 1 s.
        host.run(1000);
        assertEquals(0, nm.size());

        app.importance = RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        staffSays(sig, "后台");
        waitFor(host, () -> nm.size() == 1);
        // The notification uses id 1, its ticker is the sender's title and the text joined by ":",
        // and tapping it opens Main.
        Notification n = nm.getNotification(1);
        assertEquals("在线客服:后台", n.tickerText.toString());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        openStaffChat(host, main);
        host.run(300);
        // Opening the chat with the sender cancels the notification.
        assertEquals(0, nm.size());

        staffSays(sig, "再来");
        waitFor(host, () -> nm.size() == 1);
        // Settings is launched directly with the account extra, then logout is confirmed in its
        // dialog. Logout must both cancel the notification and end the chat login.
        SettingActivity settings = host.launch(new Intent(host.app(), SettingActivity.class).putExtra("account", "13800000001"));
        settings.findViewById(R.id.tv_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        host.runUntil(LoginActivity.class, 5000);
        assertEquals(0, nm.size());
        assertNull(TIMManager.getInstance().getLoginUser());
    }

    /** Job 16: one row per peer, newest first, with unread counts and the peers' names. */
    @Test
    public void conversationListHasOneRowPerPeer() throws Exception {
        Host host = new Host();
        String sig = staffSig();
        login(host);
        // with no conversation yet, the list is answered as it stands: empty
        final List<List<ConversationEntity>> answers = new ArrayList<>();
        // The list is filled in place and also passed to the callback. Before any conversation
        // exists, the callback must be called once, with an empty list.
        ChatManager.getInstance().loadChatConversations(new ArrayList<>(), new ChatValueCallback<List<ConversationEntity>>() {
            public void onError(int code, String desc) {
            }

            public void onSuccess(List<ConversationEntity> list) {
                answers.add(list);
            }
        });
        waitFor(host, () -> answers.size() == 1 && answers.get(0).isEmpty());
        staffSays(sig, "a");
        staffSays(sig, "b");
        // More than a second of wall time passes, so the agent's later message to 10004 is newer
        // than the staff's "b" and its row comes first.
        Host.sleep(1100);
        CustomerDetailActivity detail = host.launch(new Intent(host.app(), CustomerDetailActivity.class).putExtra("userId", 10004));
        host.run(1000);
        detail.findViewById(R.id.rl_chat_to_customer).performClick();
        ChatActivity chat = host.runUntil(ChatActivity.class, 3000);
        send(chat, "您好");
        // The agent's message went to 10004, so the staff's server history still holds only "a"
        // and "b".
        waitFor(host, () -> serverMessages("10005", sig).size() == 2 && list(chat).getCount() == 1 && row(chat, -1).msgStatus == TIMMessageStatus.SendSucc);

        final List<ConversationEntity> rows = new ArrayList<>();
        // The callback is ignored; the rows are read from the list the call fills.
        ChatManager.getInstance().loadChatConversations(rows, new ChatValueCallback<List<ConversationEntity>>() {
            public void onError(int code, String desc) {
            }

            public void onSuccess(List<ConversationEntity> list) {
            }
        });
        // Names can arrive after the rows do, so the wait also covers both nicknames.
        waitFor(host, () -> rows.size() == 2 && rows.get(0).nickname != null && rows.get(1).nickname != null);
        assertEquals("10004 陈静 0", rows.get(0).peerId + " " + rows.get(0).nickname + " " + rows.get(0).unreadNum);
        // The agent's own message leaves 10004 at 0 unread, while the two unread staff messages
        // give 2.
        assertEquals("10005 在线客服 2", rows.get(1).peerId + " " + rows.get(1).nickname + " " + rows.get(1).unreadNum);
        // A row view built for the staff conversation must show the name, the last text "b" and
        // the count 2.
        List<String> shown = Host.texts(new ConversationListAdapter(chat, rows).getView(1, null, null));
        assertTrue(shown.toString(), shown.contains("在线客服") && shown.contains("b") && shown.contains("2"));
    }

    /**
     * The bytes every recording contains, so the upload and the played file can be compared with
     * them.
     */
    static final byte[] VOICE = {1, 2, 3, 4, 5, 6, 7, 8};

    /** The microphone: what is recorded is written to the output file on stop. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            super.stop();
            try {
                // The bytes are written to the path the app gave the recorder, so the app finds a
                // real file once recording stops.
                Files.write(Paths.get(getOutputPath()), VOICE);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Hands the finished screen's result to the chat, as Android would (the host leaves it out). */
    static void deliver(Host host, ChatActivity chat, Activity done, int requestCode) throws Exception {
        host.run(200);
        // The Host does not hand results back between screens. So the finished screen's result
        // code and intent are passed through reflection, with 4 for the picture preview and 5 for
        // the message menu.
        Method m = ChatActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        m.setAccessible(true);
        m.invoke(chat, requestCode, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        host.run(200);
    }

    /** Previews the picture, sends it (original or not), waits for its thumbnail, opens the original. */
    static byte[] sendPicture(Host host, ChatActivity chat, boolean original) throws Exception {
        ImagePreviewActivity preview = host.runUntil(ImagePreviewActivity.class, 3000);
        if (original) {
            // Choosing the original makes the size label visible.
            preview.findViewById(R.id.textView2).performClick();
            assertEquals(View.VISIBLE, preview.findViewById(R.id.tv_chat_img_size).getVisibility());
        }
        preview.findViewById(R.id.btn_photo_send).performClick();
        deliver(host, chat, preview, 4);
        waitFor(host, () -> row(chat, -1).elem instanceof TIMImageElem && row(chat, -1).msgStatus == TIMMessageStatus.SendSucc);
        final TIMImageElem elem = (TIMImageElem) row(chat, -1).elem;
        // The thumbnail file is named after the first image's uuid with ".jpg" added.
        waitFor(host, () -> new File(FileUtils.getThumbDir(), elem.getImageList().get(0).getUuid() + ".jpg").exists());
        ListView lv = list(chat);
        // Tapping the image in a newly built row view opens the full picture, and the file it
        // shows is read and returned.
        lv.getAdapter().getView(lv.getCount() - 1, null, lv).findViewById(R.id.iv_chat_item_content).performClick();
        ShowOriginImageActivity shown = host.runUntil(ShowOriginImageActivity.class, 3000);
        byte[] bytes = Files.readAllBytes(Paths.get(shown.getIntent().getStringExtra("file_path")));
        shown.finish();
        host.run(200);
        return bytes;
    }

    static void sendCameraPhotoCompressed(Host host, ChatActivity chat, byte[] photo) throws Exception {
        chat.findViewById(R.id.btn_camera).performClick();
        // The camera is not run; its intent is taken from the app's shadow, and the photo is
        // written to the output Uri it names.
        Intent camera = shadowOf(host.app()).getNextStartedActivity();
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(Paths.get(out.getPath()), photo);
        // The camera result has no data intent, so the app must use the output file it chose.
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        byte[] compressed = sendPicture(host, chat, false);
        // The sent file starts with 0xFF, as a JPEG does, and differs from the PNG given, so it
        // was compressed.
        assertTrue(compressed.length > 0 && compressed[0] == (byte) 0xff && !Arrays.equals(photo, compressed));
    }

    /** Job 14: camera and gallery pictures sent compressed and original, shown, opened; voice sent and played. */
    @Test
    @Config(shadows = Recorder.class)
    public void chatSendsPicturesAndVoice() throws Exception {
        Host host = new Host();
        // Pictures and voice files are stored only when external storage reports as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ChatActivity chat = openStaffChat(host, login(host));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 1600×1200 PNG is the starting picture for both the camera and the gallery.
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] photo = png.toByteArray();
        sendCameraPhotoCompressed(host, chat, photo);

        File picked = new File(host.app().getCacheDir(), "picked.png");
        Files.write(picked.toPath(), photo);
        chat.findViewById(R.id.btn_send_photo).performClick();
        Intent gallery = shadowOf(host.app()).getNextStartedActivity();
        // The gallery pick returns a file Uri in the result data.
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Sent as the original, the picture arrives byte for byte unchanged.
        assertTrue(Arrays.equals(photo, sendPicture(host, chat, true)));
        // Each picture goes at its own preview's level: one sent after an original is compressed again.
        sendCameraPhotoCompressed(host, chat, photo);

        chat.findViewById(R.id.btn_voice).performClick();
        View record = chat.findViewById(R.id.btn_voice_record);
        // The button is held down for over a second of wall time before it is released, and that
        // press-and-release records and sends one voice message.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        Host.sleep(1100);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100, 0));
        waitFor(host, () -> row(chat, -1).elem instanceof TIMSoundElem && row(chat, -1).msgStatus == TIMMessageStatus.SendSucc);
        JsonArray onServer = serverMessages("10005", staffSig());
        // The fourth message on the server is the voice message, after the three pictures, and its
        // first element's uuid names the uploaded file.
        String uuid = onServer.get(3).getAsJsonObject().getAsJsonArray("elems").get(0).getAsJsonObject().get("uuid").getAsString();
        assertTrue(Arrays.equals(VOICE, new URL("http://127.0.0.1:18080/im/file/" + uuid).openStream().readAllBytes()));

        // Playback needs media info for any source: 1000 ms long, prepared with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ListView lv = list(chat);
        lv.getAdapter().getView(lv.getCount() - 1, null, lv).findViewById(R.id.rl_chat_item_content).performClick();
        // Tapping the voice row starts the adapter's static player. The downloaded file it plays
        // must hold the recorded bytes.
        waitFor(host, () -> ChatMessageListAdapter.mPlayer != null && ChatMessageListAdapter.mPlayer.isPlaying());
        assertTrue(Arrays.equals(VOICE, Files.readAllBytes(new File(FileUtils.getVoiceDir(), "tmp_ptt.amr").toPath())));
    }

    static ChatMessageMenuActivity longPress(Host host, ChatActivity chat, int pos) {
        ListView lv = list(chat);
        // The long press goes to the content view of a newly built row, and it opens the message
        // menu screen.
        lv.getAdapter().getView(pos, null, lv).findViewById(R.id.tv_chatcontent).performLongClick();
        return host.runUntil(ChatMessageMenuActivity.class, 3000);
    }

    static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_msg_input)).setText(text);
        chat.findViewById(R.id.btn_send_msg).performClick();
    }

    /** Job 14: long-press copies a text, resends one that failed in place, and deletes one. */
    @Test
    public void messageMenuCopiesResendsAndDeletes() throws Exception {
        Host host = new Host();
        String sig = staffSig();
        ChatActivity chat = openStaffChat(host, login(host));
        send(chat, "一");
        waitFor(host, () -> list(chat).getCount() == 1 && row(chat, 0).msgStatus == TIMMessageStatus.SendSucc);
        ChatMessageMenuActivity menu = longPress(host, chat, 0);
        // A message that was sent has no resend entry. Copying puts its text on the clipboard once
        // the menu result is delivered.
        assertEquals(View.GONE, menu.findViewById(R.id.tv_menu_resend).getVisibility());
        menu.findViewById(R.id.tv_menu_copy).performClick();
        deliver(host, chat, menu, 5);
        assertEquals("一", ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        Host.server().stop();
        send(chat, "二");
        // With the server stopped, the second message stays in the list, marked SendFail, and a
        // failure toast is shown.
        waitFor(host, () -> list(chat).getCount() == 2 && row(chat, 1).msgStatus == TIMMessageStatus.SendFail);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("发送失败."));
        Host.server().start(AppServer.DEFAULT_PORT);
        // After the restart, resend sends the failed row again at the same position, without
        // adding a row. The server then holds both messages.
        menu = longPress(host, chat, 1);
        menu.findViewById(R.id.tv_menu_resend).performClick();
        deliver(host, chat, menu, 5);
        waitFor(host, () -> row(chat, 1).msgStatus == TIMMessageStatus.SendSucc);
        assertEquals(2, list(chat).getCount());
        assertEquals(2, serverMessages("10005", sig).size());

        menu = longPress(host, chat, 0);
        menu.findViewById(R.id.tv_menu_delete).performClick();
        // Deleting row 0 removes it. When "三" then arrives the list holds 2 rows, with "二" first.
        deliver(host, chat, menu, 5);
        staffSays(sig, "三");
        waitFor(host, () -> "三".equals(text(row(chat, -1))));
        assertEquals(2, list(chat).getCount());
        assertEquals("二", text(row(chat, 0)));
    }
}
