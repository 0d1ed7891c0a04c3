/*
 * Process-wide singleton facade over the chat SDK's TIMManager and TIMFriendshipManager. It covers
 * login and logout, one-to-one (C2C) conversations and their message history, profile changes,
 * listeners and unread counts. Apart from loadChatConversations, methods that take a callback hand
 * it straight to the SDK. loadChatConversations instead chains requests: for each C2C conversation
 * it fetches recent messages and merges the newest undeleted one into the caller's list, kept at
 * one entry per peer, newest first. It then fetches peer profiles to fill nicknames and avatars
 * before calling back.
 */
package com.solrivik.chat;

import android.text.TextUtils;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendAllowType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMUser;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.solrivik.chat.model.ConversationEntity;

import java.util.ArrayList;
import java.util.List;

public class ChatManager {

    /**
     * volatile lets getInstance's double-checked locking publish a fully built instance to other
     * threads.
     */
    private volatile static ChatManager instance = null;

    private ChatManager() {
    }

    public static ChatManager getInstance() {
        if (instance == null) {
            synchronized (ChatManager.class) {
                if (instance == null) {
                    instance = new ChatManager();
                }
            }
        }
        return instance;
    }

    public void login(String agentId, String sig, final ChatCallback timCallback) {
        TIMUser user = new TIMUser();
        // The SDK takes account type and app id as strings; the same ChatConfig values go to init
        // in ChatSdkHelper.
        user.setAccountType(String.valueOf(ChatConfig.ACCOUNT_TYPE));
        user.setAppIdAt3rd(String.valueOf(ChatConfig.SDK_APP_ID));
        // String.valueOf turns a null agentId into the text "null" rather than null.
        user.setIdentifier(String.valueOf(agentId));
        TIMManager.getInstance().login(ChatConfig.SDK_APP_ID, user, sig, timCallback);
    }

    public void logout(final ChatCallback timCallback) {

        TIMManager.getInstance().logout(timCallback);

    }

    public TIMConversation getC2cConversation(String peer) {
        // Each call looks the conversation up again from TIMManager by peer; sendMessage and both
        // history fetches go through here.
        return TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer);
    }

    public TIMConversation getConversationByIndex(long index) {
        return TIMManager.getInstance().getConversationByIndex(index);
    }

    public void sendMessage(String peer, TIMMessage timMessage, final ChatValueCallback<TIMMessage> valueCallBack) {
        getC2cConversation(peer).sendMessage(timMessage, valueCallBack);
    }

    public void getUpwardMessage(String peer, TIMMessage timMessage, int count, final ChatValueCallback<List<TIMMessage>> valueCallBack) {
        getC2cConversation(peer).getMessage(count, timMessage, valueCallBack);
    }

    public void getDownwardMessage(String peer, TIMMessage message, int count, final ChatValueCallback<List<TIMMessage>> valueCallBack) {
        getC2cConversation(peer).getMessageForward(count, message, valueCallBack);
    }

    public void setNick(String nickName, final ChatCallback timCallback) {
        TIMFriendshipManager.getInstance().setNickName(nickName, timCallback);
    }

    public void setAllowType(TIMFriendAllowType timFriendAllowType, final ChatCallback timCallback) {
        TIMFriendshipManager.getInstance().setAllowType(timFriendAllowType, timCallback);
    }

    public void getSelfProfile(final ChatValueCallback timValueCallBack) {
        TIMFriendshipManager.getInstance().getSelfProfile(timValueCallBack);
    }

    public void setFaceUrl(String faceUrl, final ChatCallback timCallback) {
        TIMFriendshipManager.getInstance().setFaceUrl(faceUrl, timCallback);
    }

    public void getFriendsProfile(List<String> identifierList, final ChatValueCallback<List<TIMUserProfile>>
            profileCallBack) {
        TIMFriendshipManager.getInstance().getFriendsProfile(identifierList, profileCallBack);
    }

    public void addOnForceOfflineListener(OnForceOfflineListener onForceOfflineListener) {
        TIMManager.getInstance().setUserStatusListener(onForceOfflineListener);
    }

    /**
     * Clears the caller's list and refills it asynchronously, one C2C conversation at a time. The
     * callback may fire once per conversation, each time with the whole list so far, and onError
     * may also fire per conversation. With no C2C conversation, or one with no messages, it gets
     * the list as it stands.
     */
    public void loadChatConversations(final List<ConversationEntity> list, final ChatValueCallback<List<ConversationEntity>> callback) {
        // A null list returns without ever calling back.
        if (null == list) {
            return;
        }
        long count = TIMManager.getInstance().getConversationCount();
        list.clear();
        boolean hasC2c = false;
        // Each fetch completes through its own callback, possibly after this method has returned,
        // so the loop only starts requests.
        for (long i = 0; i < count; i++) {
            TIMConversation conversation = TIMManager.getInstance().getConversationByIndex(i);
            if (conversation.getType() != TIMConversationType.C2C) {
                continue;
            }
            hasC2c = true;
            // Asks for up to five messages with no anchor message.
            conversation.getMessage(5, null, new TIMValueCallBack<List<TIMMessage>>() {
                @Override
                public void onError(int errorCode, String errorInfo) {
                    callback.onError(errorCode, errorInfo);
                }

                @Override
                public void onSuccess(List<TIMMessage> messages) {

                    if (messages.size() > 0) {

                        TIMMessage showMessage = null;

                        for (TIMMessage message : messages) {
                            // The first one not marked HasDeleted is shown. If all are deleted,
                            // showMessage stays null and addMessageToConversation ignores it, yet
                            // profiles are still fetched and the callback still fires.
                            if (message.status() != TIMMessageStatus.HasDeleted) {
                                showMessage = message;
                                break;
                            }
                        }

                        addMessageToConversation(list, showMessage);
                        addPeerInfoToConversation(list, callback);

                    } else {
                        callback.onSuccess(list);
                    }
                }
            });

        }
        // hasC2c is set synchronously in the loop, so this check has seen every conversation
        // before deciding.
        if (!hasC2c) {
            callback.onSuccess(list);
        }

    }

    /**
     * Merges one summary into the list, keeping a single entry per peer and the list ordered
     * newest first.
     */
    private void addMessageToConversation(List<ConversationEntity> list, TIMMessage message) {
        if (null == message || null == list) {
            return;
        }

        TIMConversation tc = message.getConversation();

        String identifier = tc.getPeer();


        ConversationEntity entity = new ConversationEntity();
        entity.msg = message;
        entity.peerId = identifier;
        entity.unreadNum = tc.getUnreadMessageNum();
        entity.timestamp = message.timestamp();

        int size = list.size();

        // 同一会话只保留最新的一条
        for (int i = 0; i < size; i++) {
            ConversationEntity item = list.get(i);

            if (item != null && TextUtils.equals(item.peerId, identifier)) {
                // An existing entry at the same or a later timestamp wins and the new one is
                // dropped; an older one is removed so the new one can be reinserted in order.
                if (item.timestamp >= entity.timestamp) {
                    return;
                } else {
                    list.remove(i);
                    break;
                }
            }
        }

        // Read again because the removal above may have shortened the list.
        size = list.size();

        // 按时间倒序插入
        for (int i = 0; i < size; i++) {
            ConversationEntity item = list.get(i);
            // Inserting before the first strictly older entry keeps descending order and puts ties
            // after existing entries: timestamps 30, 20, 10 with a new 25 gives 30, 25, 20, 10.
            if (entity.timestamp > item.timestamp) {
                list.add(i, entity);
                return;
            }
        }
        // Reached when the list is empty or every entry is at least as new.
        list.add(entity);

    }

    /**
     * Requests profiles for every peer now in the list, not only the newest, then hands the caller
     * the whole list.
     */
    private void addPeerInfoToConversation(final List<ConversationEntity> list, final ChatValueCallback<List<ConversationEntity>> callback) {
        int size = list.size();
        List<String> peer_list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            peer_list.add(list.get(i).peerId);
        }

        getFriendsProfile(peer_list, new ChatValueCallback<List<TIMUserProfile>>() {
            @Override
            public void onError(int errorCode, String errorInfo) {
                callback.onError(errorCode, errorInfo);
            }

            @Override
            public void onSuccess(final List<TIMUserProfile> profiles) {
                for (ConversationEntity item : list) {
                    for (TIMUserProfile profile : profiles) {
                        // A peer with no matching profile keeps whatever faceUrl and nickname it
                        // had.
                        if (item.peerId.equals(profile.getIdentifier())) {
                            item.faceUrl = profile.getFaceUrl();
                            item.nickname = profile.getNickName();
                            break;
                        }
                    }
                }
                // Runs once per completed profile request, so the caller may see the list several
                // times as it grows.
                callback.onSuccess(list);
            }
        });

    }

    public void addChatMessageListener(TIMMessageListener listener) {
        TIMManager.getInstance().addMessageListener(listener);
    }

    public void removeChatMessageListener(TIMMessageListener listener) {
        TIMManager.getInstance().removeMessageListener(listener);
    }

    public long getConversationCount() {
        return TIMManager.getInstance().getConversationCount();
    }

    public long getUnreadC2cMsgNum() {
        long c2cUnreadNum = 0;
        long conversationCount = TIMManager.getInstance().getConversationCount();
        TIMConversation tc;
        for (long i = 0; i < conversationCount; i++) {
            tc = TIMManager.getInstance().getConversationByIndex(i);
            // Adds up the unread counts of every conversation by index, of any type, not only C2C.
            c2cUnreadNum += tc.getUnreadMessageNum();
        }
        return c2cUnreadNum;
    }

}
