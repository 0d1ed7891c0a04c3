/*
 * Row data for one conversation, read field by field by ConversationListAdapter.
 */
package com.solrivik.chat.model;

import com.tencent.TIMMessage;

public class ConversationEntity {

    public String nickname;
    public String peerId;
    public String faceUrl;
    public long timestamp;
    public TIMMessage msg;
    public long unreadNum;


}
