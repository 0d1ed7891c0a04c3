package com.tencent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Not part of the Tencent IM SDK: the client side of the stand-in for one logged-in user. It
 * keeps the user's messages (its history from the IM server and what it sent), read marks and
 * send states, and talks over HTTP to the IM server, the app's server stand-in (/im/* on the host
 * of http.properties). While it is TIMManager's store it polls the server for new messages and
 * hands them to the listeners on the main thread.
 */
final class ImStore {

    /** Tencent's codes: not logged in, sig refused, no answer from the server. */
    static final int ERR_NOT_LOGIN = 6014;
    static final int ERR_SIG = 70003;
    static final int ERR_NET = 6200;
    private static final long POLL_MILLIS = 200;

    /** A refusal or failure, with its code. */
    static class ImException extends Exception {
        final int code;

        ImException(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    /** Work done off the main thread. */
    interface Task<T> {
        T run() throws ImException;
    }

    final String user;
    private final String mHost;
    private final String mSig;
    /** The user's messages in the order they were stored. */
    private final List<TIMMessage> mMessages = new ArrayList<>();
    /** Per peer, the order number of the last message read. */
    private final Map<String, Long> mRead = new HashMap<>();
    private long mSeq;
    /** The server's number of the newest message fetched. */
    private long mFetched;

    ImStore(String host, String user, String sig) {
        mHost = host;
        this.user = user;
        mSig = sig;
    }

    /** Runs the task off the main thread and hands its result or error to cb on the main thread. */
    static <T> void async(final Task<T> task, final TIMValueCallBack<T> cb) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                T result = null;
                ImException error = null;
                try {
                    result = task.run();
                } catch (ImException e) {
                    error = e;
                }
                final T r = result;
                final ImException e = error;
                TIMManager.post(new Runnable() {
                    @Override
                    public void run() {
                        if (e == null) {
                            cb.onSuccess(r);
                        } else {
                            cb.onError(e.code, e.getMessage());
                        }
                    }
                });
            }
        }).start();
    }

    /** Passes a task's outcome on to a callback that takes no value. */
    static TIMValueCallBack<Object> done(final TIMCallBack cb) {
        return new TIMValueCallBack<Object>() {
            @Override
            public void onError(int code, String desc) {
                cb.onError(code, desc);
            }

            @Override
            public void onSuccess(Object o) {
                cb.onSuccess();
            }
        };
    }

    /** Checks the sig with the server and loads the user's history. */
    void login() throws ImException {
        call("/im/login");
        fetch();
    }

    /** Fetches new messages until this is no longer TIMManager's store. */
    void startPolling() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (TIMManager.getInstance().store() == ImStore.this) {
                    try {
                        Thread.sleep(POLL_MILLIS);
                        final List<TIMMessage> list = fetch();
                        if (!list.isEmpty()) {
                            TIMManager.post(new Runnable() {
                                @Override
                                public void run() {
                                    TIMManager.getInstance().notifyNewMessages(ImStore.this, list);
                                }
                            });
                        }
                    } catch (ImException | InterruptedException e) {
                        // tried again on the next round
                    }
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** Stores what the server holds past the newest fetched; returns those not sent from here. */
    private List<TIMMessage> fetch() throws ImException {
        JsonObject reply = call("/im/fetch", "after", String.valueOf(mFetched));
        List<TIMMessage> list = new ArrayList<>();
        synchronized (this) {
            for (JsonElement e : reply.getAsJsonArray("list")) {
                JsonObject m = e.getAsJsonObject();
                mFetched = Math.max(mFetched, m.get("seq").getAsLong());
                if (find(m.get("msgId").getAsString()) == null) {
                    TIMMessage msg = message(m);
                    msg.seq = ++mSeq;
                    mMessages.add(msg);
                    list.add(msg);
                }
            }
        }
        return list;
    }

    private TIMMessage find(String msgId) {
        for (TIMMessage m : mMessages) {
            if (msgId.equals(m.msgId)) {
                return m;
            }
        }
        return null;
    }

    private static TIMMessage message(JsonObject m) {
        TIMMessage msg = new TIMMessage();
        msg.msgId = m.get("msgId").getAsString();
        msg.sender = m.get("from").getAsString();
        msg.receiver = m.get("to").getAsString();
        msg.time = m.get("time").getAsLong();
        msg.status = TIMMessageStatus.SendSucc;
        for (JsonElement e : m.getAsJsonArray("elems")) {
            JsonObject o = e.getAsJsonObject();
            switch (o.get("type").getAsString()) {
                case "Text":
                    TIMTextElem text = new TIMTextElem();
                    text.setText(o.get("text").getAsString());
                    msg.addElement(text);
                    break;
                case "Image":
                    TIMImageElem image = new TIMImageElem();
                    image.getImageList().add(new TIMImage(TIMImageType.Thumb, o.get("thumb").getAsString()));
                    image.getImageList().add(new TIMImage(TIMImageType.Original, o.get("uuid").getAsString()));
                    msg.addElement(image);
                    break;
                case "Sound":
                    TIMSoundElem sound = new TIMSoundElem();
                    sound.uuid = o.get("uuid").getAsString();
                    sound.setDuration(o.get("duration").getAsLong());
                    msg.addElement(sound);
                    break;
                default: // a file, video or group tip from another client: its type alone
                    msg.addElement(new TIMElem(TIMElemType.valueOf(o.get("type").getAsString())));
                    break;
            }
        }
        return msg;
    }

    /** Stores a new message to peer as Sending; a stored one keeps its place and becomes Sending. */
    synchronized void add(TIMMessage msg, String peer) {
        if (msg.msgId == null) {
            msg.msgId = UUID.randomUUID().toString();
            msg.sender = user;
            msg.receiver = peer;
            msg.time = System.currentTimeMillis() / 1000;
            msg.seq = ++mSeq;
            mMessages.add(msg);
        }
        msg.status = TIMMessageStatus.Sending;
    }

    /** Uploads the message's files, then sends it through the server. */
    void send(TIMMessage msg) throws ImException {
        JsonArray elems = new JsonArray();
        for (TIMElem e : msg.elems) {
            elems.add(e.toJson(this));
        }
        call("/im/send", "to", msg.receiver, "msgId", msg.msgId, "elems", elems.toString());
    }

    /** Stores the bytes on the server; an image also gets a thumbnail, and level 0 keeps it as is. */
    JsonObject upload(byte[] data, boolean image, int level) throws ImException {
        return call("/im/file", "data", Base64.getEncoder().encodeToString(data), "image", image ? "1" : "0",
                "level", String.valueOf(level));
    }

    /** The messages with peer older than last (null: all), newest first, at most count. */
    synchronized List<TIMMessage> older(String peer, int count, TIMMessage last) {
        List<TIMMessage> list = new ArrayList<>();
        for (int i = mMessages.size() - 1; i >= 0 && list.size() < count; i--) {
            TIMMessage m = mMessages.get(i);
            if (peer.equals(m.peer(user)) && (last == null || m.seq < last.seq)) {
                list.add(m);
            }
        }
        return list;
    }

    /** The messages with peer newer than first (null: all), oldest first, at most count. */
    synchronized List<TIMMessage> newer(String peer, int count, TIMMessage first) {
        List<TIMMessage> list = new ArrayList<>();
        for (TIMMessage m : mMessages) {
            if (list.size() < count && peer.equals(m.peer(user)) && (first == null || m.seq > first.seq)) {
                list.add(m);
            }
        }
        return list;
    }

    synchronized void setRead(String peer, TIMMessage msg) {
        Long read = mRead.get(peer);
        if (read == null || read < msg.seq) {
            mRead.put(peer, msg.seq);
        }
    }

    /** The peer's messages after the read mark, deleted ones left out. */
    synchronized long unread(String peer) {
        Long read = mRead.get(peer);
        long n = 0;
        for (TIMMessage m : mMessages) {
            if (peer.equals(m.sender) && !user.equals(m.sender) && (read == null || m.seq > read)
                    && m.status != TIMMessageStatus.HasDeleted) {
                n++;
            }
        }
        return n;
    }

    /** The user's peers in the order their conversations began. */
    synchronized List<String> peers() {
        LinkedHashSet<String> peers = new LinkedHashSet<>();
        for (TIMMessage m : mMessages) {
            peers.add(m.peer(user));
        }
        return new ArrayList<>(peers);
    }

    /** Nickname and face of each of ids; nickName or faceUrl in params set the user's own. */
    List<TIMUserProfile> profiles(List<String> ids, String... params) throws ImException {
        String[] all = new String[params.length + 2];
        all[0] = "ids";
        all[1] = android.text.TextUtils.join(",", ids);
        System.arraycopy(params, 0, all, 2, params.length);
        List<TIMUserProfile> list = new ArrayList<>();
        for (JsonElement e : call("/im/profile", all).getAsJsonArray("list")) {
            JsonObject o = e.getAsJsonObject();
            list.add(new TIMUserProfile(o.get("identifier").getAsString(), o.get("nickName").getAsString(),
                    o.get("faceUrl").getAsString()));
        }
        return list;
    }

    /** Posts the form, with this user's id and sig, to the server; the reply when its result is 1. */
    private JsonObject call(String path, String... params) throws ImException {
        try {
            StringBuilder form = new StringBuilder("id=").append(URLEncoder.encode(user, "UTF-8"))
                    .append("&sig=").append(URLEncoder.encode(mSig, "UTF-8"));
            for (int i = 0; i < params.length; i += 2) {
                form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(mHost + path).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            JsonObject reply = JsonParser.parseString(new String(read(c), "UTF-8")).getAsJsonObject();
            if (reply.get("result").getAsInt() != 1) {
                throw new ImException(reply.has("code") ? reply.get("code").getAsInt() : ERR_SIG, "refused");
            }
            return reply;
        } catch (IOException | RuntimeException e) {
            throw new ImException(ERR_NET, "network error");
        }
    }

    /** A file the server keeps, by its uuid. */
    static byte[] download(String uuid) throws ImException {
        try {
            return read((HttpURLConnection) new URL(TIMManager.getInstance().host() + "/im/file/" + uuid)
                    .openConnection());
        } catch (IOException e) {
            throw new ImException(ERR_NET, "download failed");
        }
    }

    private static byte[] read(HttpURLConnection c) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
        }
        return buf.toByteArray();
    }
}
