package com.tencent;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Not part of the Tencent IM SDK: the in-process "server" behind the stand-in, holding every
 * user's messages per pair of users, read marks and profiles. Routing the IM through the app's
 * HTTP server stand-in means replacing the bodies here.
 */
public final class ImStore {

    /** When not 0, sends end as SendFail with this code; for tests. */
    public static volatile int sendError;

    private static final Map<String, List<TIMMessage>> sMessages = new HashMap<>();
    private static final Map<String, List<String>> sPeers = new HashMap<>();
    private static final Map<String, Long> sRead = new HashMap<>();
    private static final Map<String, TIMUserProfile> sProfiles = new HashMap<>();
    private static long sSeq;

    private ImStore() {
    }

    private static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    private static List<TIMMessage> messages(String owner, String peer) {
        List<TIMMessage> list = owner == null ? null : sMessages.get(pair(owner, peer));
        return list == null ? new ArrayList<TIMMessage>() : list;
    }

    /** 0 when the id and sig are not empty, else an error code. */
    static int login(String id, String sig) {
        return TextUtils.isEmpty(id) || TextUtils.isEmpty(sig) ? 70001 : 0;
    }

    /** Adds a message to its pair's history; a message already stored keeps its place. */
    static synchronized void add(TIMMessage msg) {
        if (msg.seq != 0) {
            return;
        }
        msg.seq = ++sSeq;
        String key = pair(msg.sender, msg.receiver);
        if (!sMessages.containsKey(key)) {
            sMessages.put(key, new ArrayList<TIMMessage>());
            peers(msg.sender).add(msg.receiver);
            if (!msg.sender.equals(msg.receiver)) {
                peers(msg.receiver).add(msg.sender);
            }
        }
        sMessages.get(key).add(msg);
    }

    static synchronized List<TIMMessage> older(String owner, String peer, int count, TIMMessage last) {
        List<TIMMessage> all = messages(owner, peer);
        List<TIMMessage> list = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0 && list.size() < count; i--) {
            if (last == null || all.get(i).seq < last.seq) {
                list.add(all.get(i));
            }
        }
        return list;
    }

    static synchronized List<TIMMessage> newer(String owner, String peer, int count, TIMMessage first) {
        List<TIMMessage> list = new ArrayList<>();
        for (TIMMessage m : messages(owner, peer)) {
            if (list.size() < count && (first == null || m.seq > first.seq)) {
                list.add(m);
            }
        }
        return list;
    }

    static synchronized void setRead(String owner, String peer, TIMMessage msg) {
        Long read = sRead.get(owner + ">" + peer);
        if (read == null || read < msg.seq) {
            sRead.put(owner + ">" + peer, msg.seq);
        }
    }

    /** The peer's messages after the owner's read mark, deleted ones left out. */
    static synchronized long unread(String owner, String peer) {
        Long read = sRead.get(owner + ">" + peer);
        long n = 0;
        for (TIMMessage m : messages(owner, peer)) {
            if (m.sender.equals(peer) && !m.sender.equals(owner) && (read == null || m.seq > read)
                    && m.status != TIMMessageStatus.HasDeleted) {
                n++;
            }
        }
        return n;
    }

    /** The user's peers in the order their conversations began; the live list. */
    static synchronized List<String> peers(String owner) {
        List<String> list = sPeers.get(owner);
        if (list == null) {
            list = new ArrayList<>();
            if (owner != null) {
                sPeers.put(owner, list);
            }
        }
        return list;
    }

    static synchronized TIMUserProfile profile(String id) {
        TIMUserProfile p = sProfiles.get(id);
        if (p == null) {
            p = new TIMUserProfile(id);
            sProfiles.put(id, p);
        }
        return p;
    }

    /**
     * A message from another user, for tests: stored as SendSucc, and handed to the listeners on
     * the main thread when the receiver is the logged-in user.
     */
    public static void deliver(String sender, String receiver, final TIMMessage msg) throws IOException {
        msg.sender = sender;
        msg.receiver = receiver;
        msg.upload();
        msg.status = TIMMessageStatus.SendSucc;
        add(msg);
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                TIMManager.getInstance().notifyNewMessage(msg);
            }
        });
    }

    /**
     * Forgets every message, read mark and profile, logs out and drops the message listeners;
     * for tests.
     */
    public static synchronized void reset() {
        TIMManager.getInstance().reset();
        sMessages.clear();
        sPeers.clear();
        sRead.clear();
        sProfiles.clear();
        sSeq = 0;
    }
}
