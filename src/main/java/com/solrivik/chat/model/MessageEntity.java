/*
 * Plain field holder for one chat message: its status, sender, own-message flag, time, element and
 * full message.
 */
package com.solrivik.chat.model;

import com.tencent.TIMElem;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;

public class MessageEntity {

    public TIMMessageStatus msgStatus;

    public String senderName;



    public boolean isSelf;
    public String sendAvatar;


    public long time;

    public TIMElem elem;
    public TIMMessage message;


}
