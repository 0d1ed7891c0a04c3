/*
 * Shows conversation rows in a list: each ConversationEntity becomes one inflated
 * conversation_item row. The adapter keeps the caller's list reference rather than a copy, so
 * getCount and getItem read that list directly. getView reuses recycled rows through a ViewHolder
 * stored in the view's tag. It then fills in the name, the formatted time, a one-line preview from
 * getMsgContent, an unread badge, and an avatar that Glide loads into a target which draws it as a
 * circle.
 */
package com.solrivik.chat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.solrivik.base.DateHelper;
import com.solrivik.base.sys.Density;
import com.solrivik.chat.R;
import com.solrivik.chat.model.ConversationEntity;

import java.util.List;

public class ConversationListAdapter extends BaseAdapter {
    private static final String TAG = ConversationListAdapter.class.getSimpleName();

    private List<ConversationEntity> mEntities;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Pattern with month, day, hour and minute, passed to DateHelper.formatString along with each
     * row's timestamp.
     */
    private String dateFormat = "MM月dd日 HH:mm";
    
    public ConversationListAdapter(Context ctx, List<ConversationEntity> entities) {
        this.mEntities = entities;
        this.mContext = ctx;
        this.inflater = LayoutInflater.from(mContext);
    }
    
    @Override
    public int getCount() {
        return mEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return mEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so an item's id changes whenever the item moves to
        // another position in the list.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder h;
        // A null view means no row is being recycled, so a new row is inflated. Its child views
        // are looked up once and cached in the tag, which lets later reuse skip findViewById.
        if (view == null) {
            view = inflater.inflate(R.layout.conversation_item, null);
            h = new ViewHolder();
            h.tvNickname = (TextView) view.findViewById(R.id.recent_name);
            h.tvSendTime = (TextView) view.findViewById(R.id.recent_time);
            h.tvMessage = (TextView) view.findViewById(R.id.recent_msg);
            h.tvUnreadNum = (TextView) view.findViewById(R.id.recent_unread_num);
            h.avatar = (ImageView) view.findViewById(R.id.img_avatar);
            view.setTag(h);
        } else {
            h = (ViewHolder) view.getTag();
        }

        ConversationEntity entity = mEntities.get(position);
        // A blank or whitespace-only nickname falls back to peerId; for example "  " trims to ""
        // and the row shows the peer id instead.
        if (entity.nickname != null && !entity.nickname.trim().equals("")) {
            h.tvNickname.setText(entity.nickname);
        } else {
        	h.tvNickname.setText(entity.peerId);
        }

        h.tvSendTime.setText(DateHelper.formatString(entity.timestamp, dateFormat));
        h.tvMessage.setText(getMsgContent(entity.msg));
        
        // Counts above 99 show as "99+" (150 gives "99+", 7 gives "7"). Zero or less hides the
        // badge with INVISIBLE, so the row keeps the badge's layout space.
        if (entity.unreadNum > 0) {
            h.tvUnreadNum.setVisibility(View.VISIBLE);
        	if (entity.unreadNum > 99) {
                h.tvUnreadNum.setText("99+");
        	} else {
        		h.tvUnreadNum.setText(String.valueOf(entity.unreadNum));
        	}
        	
        	h.tvUnreadNum.setTextColor(Color.WHITE);
        	
        } else {
        	h.tvUnreadNum.setVisibility(View.INVISIBLE);
        }

        // A new target is built on every call. Its setResource wraps the decoded bitmap in a
        // circular RoundedBitmapDrawable bounded to 50 dp square before setting it on the avatar;
        // h is final so this anonymous class can reach it.
        BitmapImageViewTarget target = new BitmapImageViewTarget(h.avatar) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                circularBitmapDrawable.setBounds(0, 0, Density.defaultDip2Px(50), Density.defaultDip2Px(50));
                h.avatar.setImageDrawable(circularBitmapDrawable);
            }
        };

        // A null or empty faceUrl loads the default avatar resource directly. Otherwise the URL is
        // loaded with the default as the error fallback, and both paths go through the circular
        // target.
        if (!TextUtils.isEmpty(entity.faceUrl)) {
            Glide.with(mContext).load(entity.faceUrl).asBitmap().error(R.mipmap.ic_default_avatar).into(target);
        } else {
            Glide.with(mContext).load(R.mipmap.ic_default_avatar).asBitmap().into(target);
        }
        
        return view;
    }

    private static class ViewHolder {
        public TextView tvNickname;
        public TextView tvSendTime;
        public TextView tvMessage;
        public TextView tvUnreadNum;
        public ImageView avatar;
    }
    
    /**
     * Previews only element 0 of the message. A text element gives its text; image, file, sound,
     * group-tips and video elements give a bracketed label; a null element or any other type
     * leaves the empty string.
     */
    private String getMsgContent(TIMMessage tMsg) {
    	String msgContent = "";
    	TIMElem elem = tMsg.getElement(0);
        if (elem == null) {
        	msgContent = "";
        } else if (elem.getType() == TIMElemType.Text) {
        	 TIMTextElem textElem = (TIMTextElem)elem;
        	 Log.d(TAG, "msg: " + textElem.getText());
        	 msgContent = textElem.getText();
        } else if (elem.getType() == TIMElemType.Image) {
        	msgContent = "[图片]";
        } else if (elem.getType() == TIMElemType.File) {
        	msgContent = "[文件]";
        } else if (elem.getType() == TIMElemType.Sound) {
        	msgContent = "[语音]";
        } else if (elem.getType() == TIMElemType.GroupTips) {
        	msgContent = "[群事件通知]";
        } else if (elem.getType() == TIMElemType.Video) {
        	msgContent = "[视频]";
        } 
        
        return msgContent;
    }
}
