/*
 * Binds a list of chat messages to ListView rows, picking one of six row layouts from whether the
 * element is text, image or sound and whether the current user sent it. getView inflates or reuses
 * a row and caches its child views in a ViewHolder tag. It then shows a time header when the gap
 * from the previous message is large enough, loads a circular avatar through Glide and hands off
 * to a show method for the element type. The show methods attach long-press listeners that open a
 * menu activity for result, and fetch thumbnails, original images and voice clips through SDK
 * callbacks, caching them as files. Voice playback state (the static player, the playing position,
 * the current icon and animation) is shared by all rows, so starting a clip stops the one already
 * playing and a reused row redraws the animation only when its position matches.
 */
package com.solrivik.chat.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMImage;
import com.tencent.TIMImageElem;
import com.tencent.TIMImageType;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMSoundElem;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.solrivik.base.Callback;
import com.solrivik.base.DateHelper;
import com.solrivik.base.FileUtils;
import com.solrivik.base.img.BitmapUtils;
import com.solrivik.chat.ChatConfig;
import com.solrivik.chat.R;
import com.solrivik.chat.model.MessageEntity;
import com.solrivik.chat.utils.EmojiHelper;
import com.solrivik.chat.utils.RotateTransformation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The adapter keeps the caller's list rather than a copy of it, so later changes to that list show
 * after notifyDataSetChanged. The constructor casts the context to Activity, so it must be given
 * an Activity.
 */
@SuppressWarnings("deprecation")
/**
 * 聊天记录列表适配器
 */
public class ChatMessageListAdapter extends BaseAdapter {

    /**
     * Used for emoji spans, drawables and rotate transformations.
     */
    private Context mContext;

    /**
     * Application context for Glide requests and toasts, so those loads follow the application
     * rather than the activity lifecycle.
     */
    private Context mAppContext;

    /**
     * The same object as mContext; it starts the menu and image viewer activities and runs
     * playback on the UI thread.
     */
    private Activity activity;

    private static String TAG = "ChatMessageListAdapter";

    /**
     * getCount and getItem return 0 and null when this is null.
     */
    private List<MessageEntity> mData = null;

    private LayoutInflater mInflater;

    /**
     * Set true once a clip starts and false when it completes or is stopped; with playPos it
     * decides which row draws the playing animation.
     */
    private boolean mIsVoicePlaying = false;

    /**
     * Static, so one MediaPlayer is shared by every instance of this adapter; it is null while no
     * clip is loaded.
     */
    public static MediaPlayer mPlayer = null;
    /**
     * Position of the row whose clip started last; it starts at 0 and only counts while
     * mIsVoicePlaying is true.
     */
    private int playPos = 0;
    /**
     * Icon of the playing row, set back to the idle voice image when playback stops or completes.
     */
    private ImageView currentPlayingIV;
    private AnimationDrawable currentAnimation;
    /**
     * Reassigned on each image tap and dismissed once the viewer opens or the download fails.
     */
    private ProgressDialog progressDialog;

    /**
     * Month, day, hour and minute, passed to DateHelper for the time header.
     */
    private String dateFormat = "MM月dd日 HH:mm";
    /**
     * Largest difference between a message's time and the previous message's time that still hides
     * the header, in the same units as MessageEntity.time.
     */
    private long timeHeaderGap = 500;

    /**
     * The six valid view types run from 0 to 5, so each falls below getViewTypeCount as ListView
     * requires.
     */
    private interface LayoutCategory {
        /**
         * Returned for elements that have no layout; ListView treats type -1 as a view it does not
         * recycle.
         */
        int INVALID = -1;
        int SEND_TXT = 0;
        int RECV_TXT = 1;
        int SEND_IMG = 2;
        int RECV_IMG = 3;
        int SEND_VOICE = 4;
        int RECV_VOICE = 5;

        /**
         * Must equal the number of valid categories above; raising the categories without it would
         * give types ListView cannot hold.
         */
        int CATEGORIES_COUNT = 6;
    }

    /**
     * Holds one inflated row's child views in its tag so rebinding skips findViewById; fields the
     * layout lacks stay null, such as ivMsgStatus on received rows.
     */
    static class ViewHolder {
        public ImageView avatar;
        public TextView tvUserName;
        public TextView tvSendTime;
        public TextView tvContent;
        public ImageView ivContent;
        public ImageView ivMsgStatus;
        public ProgressBar pbSending;
        /**
         * Clickable voice bubble; play, stop and the long-press menu are attached here.
         */
        public View rlPttContent;
    }

    public ChatMessageListAdapter(Context context, List<MessageEntity> data) {
        mData = data;
        mContext = context;
        activity = (Activity) context;
        mInflater = LayoutInflater.from(context);
        mAppContext = context.getApplicationContext();
    }


    @Override
    public int getCount() {
        return (mData != null) ? mData.size() : 0;
    }

    @Override
    public MessageEntity getItem(int position) {
        return (mData != null) ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when messages are inserted above it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a Sound element from someone else gives RECV_VOICE (5), a Text element of our
        // own gives SEND_TXT (0), and any other type, such as group tips, keeps INVALID.
        MessageEntity entity = mData.get(position);
        int msgType = LayoutCategory.INVALID;
        switch (entity.elem.getType()) {
            case Text:
                msgType = entity.isSelf ? LayoutCategory.SEND_TXT
                        : LayoutCategory.RECV_TXT;
                break;
            case Image:
                msgType = entity.isSelf ? LayoutCategory.SEND_IMG
                        : LayoutCategory.RECV_IMG;
                break;
            case Sound:
                msgType = entity.isSelf ? LayoutCategory.SEND_VOICE
                        : LayoutCategory.RECV_VOICE;
                break;

            default:
                break;
        }
        return msgType;
    }

    @Override
    public int getViewTypeCount() {
        return LayoutCategory.CATEGORIES_COUNT;
    }

    /**
     * This returns 0 when the row has no layout. onCreateConvertView treats 0 as meaning it should
     * create no view, and getView then shows an empty row.
     */
    private int getLayoutId(int position) {
        // The layout is derived from the view type, so a view ListView reuses for a type was
        // always inflated from that type's layout.
        int layoutType = getItemViewType(position);
        int layoutId = 0;
        switch (layoutType) {
            case LayoutCategory.SEND_TXT:
                layoutId = R.layout.item_chat_send_text_new;
                break;
            case LayoutCategory.RECV_TXT:
                layoutId = R.layout.item_chat_recv_text_new;
                break;
            case LayoutCategory.SEND_IMG:
                layoutId = R.layout.item_chat_send_image_new;
                break;
            case LayoutCategory.RECV_IMG:
                layoutId = R.layout.item_chat_recv_image_new;
                break;
            case LayoutCategory.SEND_VOICE:
                layoutId = R.layout.item_chat_send_voice_new;
                break;
            case LayoutCategory.RECV_VOICE:
                layoutId = R.layout.item_chat_recv_voice_new;
                break;
        }
        return layoutId;
    }

    /**
     * Inflated without a parent; a zero layout id yields null so getView can fall back to a blank
     * view.
     */
    private View onCreateConvertView(int position) {
        int layoutId = getLayoutId(position);
        if (layoutId != 0) {
            return mInflater.inflate(layoutId, null);
        }
        return null;
    }

    /**
     * Runs only for newly inflated views, so each holder matches the layout type it was built for,
     * which is also the type ListView reuses it under.
     */
    private ViewHolder onBind(View convertView, MessageEntity entity) {
        ViewHolder vh = new ViewHolder();
        TIMElem elem = entity.elem;
        vh.tvSendTime = (TextView) convertView.findViewById(R.id.tv_send_time);
        // Group tips map to no layout and getView returns before binding them, so every row
        // reaching here passes this check.
        if (elem.getType() != TIMElemType.GroupTips) {
            vh.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            vh.tvUserName = (TextView) convertView
                    .findViewById(R.id.tv_username);
            // Fixed pixel width with an end ellipsis, so a long sender name is cut short instead
            // of widening the row.
            vh.tvUserName.setWidth(350);
            vh.tvUserName.setEllipsize(TextUtils.TruncateAt.END);
            vh.pbSending = (ProgressBar) convertView
                    .findViewById(R.id.pb_status);
            // Only sent layouts carry the failure icon; received rows keep ivMsgStatus null and
            // getView skips it.
            if (entity.isSelf) {
                vh.ivMsgStatus = (ImageView) convertView
                        .findViewById(R.id.iv_msg_status);
            }
            if (elem.getType() == TIMElemType.Text) {
                vh.tvContent = (TextView) convertView
                        .findViewById(R.id.tv_chatcontent);
            } else if (elem.getType() == TIMElemType.Image) {
                vh.ivContent = (ImageView) convertView
                        .findViewById(R.id.iv_chat_item_content);
            } else if (elem.getType() == TIMElemType.Sound) {
                // Voice rows reuse tvContent for the duration text and ivContent for the speaker
                // icon.
                vh.tvContent = (TextView) convertView
                        .findViewById(R.id.tv_total_time);
                vh.ivContent = (ImageView) convertView
                        .findViewById(R.id.iv_chat_item_content);
                vh.rlPttContent = convertView
                        .findViewById(R.id.rl_chat_item_content);
            }
        }

        convertView.setTag(vh);

        return vh;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A reused convertView comes from the same view type, so its tagged holder has the fields
        // this element needs.
        final MessageEntity entity = mData.get(position);
        TIMElem elem = entity.elem;
        ViewHolder vh;
        if (convertView == null) {
            convertView = onCreateConvertView(position);
            // The blank view has no tag; since its type is INVALID, ListView does not hand it back
            // as convertView for another row.
            if (convertView == null) {
                return new View(mContext);
            }
            vh = onBind(convertView, entity);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Set send time
        if (position == 0) {
            // The first row always shows its time because there is no earlier message to compare
            // against.
            vh.tvSendTime.setText(DateHelper.formatString(entity.time, dateFormat));
            vh.tvSendTime.setVisibility(View.VISIBLE);
        } else {
            // The test is strictly greater, so a gap of exactly 500 (1000 then 1500) still hides
            // the header. Visibility is set in both branches because a reused row may still show
            // the header of its former message.
            MessageEntity previous = mData.get(position - 1);
            // Example: with timeHeaderGap 500, messages at time 1000 and 1400 share a header, while 1000
            // and 1600 each get their own.
            if ((entity.time - previous.time) > timeHeaderGap) {
                vh.tvSendTime.setText(DateHelper.formatString(entity.time, dateFormat));
                vh.tvSendTime.setVisibility(View.VISIBLE);
            } else {
                vh.tvSendTime.setVisibility(View.GONE);
            }
        }
        if (elem.getType() != TIMElemType.GroupTips) {
            // Names are hidden on every row, even though onBind still sizes tvUserName.
            vh.tvUserName.setVisibility(View.GONE);
            // A null, empty or blank avatar goes to the default avatar branch below.
            if (entity.sendAvatar != null
                    && !(entity.sendAvatar.trim().equals(""))) {
                // This exact literal picks the bundled staff icon instead of loading sendAvatar as
                // a string model.
                if ("R.mipmap.ic_service_staff".equals(entity.sendAvatar)) {
                    Glide.with(mAppContext).load(R.mipmap.ic_service_staff).asBitmap().
                            placeholder(R.mipmap.ic_service_staff).
                            error(R.mipmap.ic_service_staff)
                            .centerCrop()
                            .into(new CircleImageViewTarget(mAppContext, vh.avatar));
                } else {
                    // Any other value is loaded by Glide as a string model, with the default
                    // avatar as placeholder and on error.
                    Glide.with(mAppContext)
                            .load(entity.sendAvatar).asBitmap()
                            .placeholder(R.mipmap.ic_default_avatar).
                            error(R.mipmap.ic_default_avatar)
                            .centerCrop()
                            .into(new CircleImageViewTarget(mAppContext, vh.avatar));
                }
            } else {
                // CircleImageViewTarget draws each loaded bitmap as a circle.
                Glide.with(mAppContext)
                        .load(R.mipmap.ic_default_avatar).asBitmap()
                        .centerCrop()
                        .into(new CircleImageViewTarget(mAppContext, vh.avatar));
            }
        }
        // Present only on sent rows; hidden unless the send failed, so a reused row drops an icon
        // left by its former message.
        if (vh.ivMsgStatus != null) {
            if (entity.msgStatus == TIMMessageStatus.SendFail) {
                vh.ivMsgStatus.setVisibility(View.VISIBLE);
            } else {
                vh.ivMsgStatus.setVisibility(View.GONE);
            }
        }
        // Show message contents
        switch (elem.getType()) {
            case Text:
                showTextMessage(elem, vh, position, entity.msgStatus);
                break;
            case Image:
                showImageMessage(elem, entity.isSelf, entity.msgStatus, vh, position);
                break;
            case Sound:
                showVoiceMessage(elem, entity.isSelf, vh, position, entity.msgStatus);
                break;
            // Elements other than text, image and sound show no content.
            default:
                break;
        }

        return convertView;
    }

    /**
     * The listener consumes the long press by returning true, and the callback always receives
     * null, so callers ignore its argument.
     */
    private void setLongPressListener(View v, final Callback<?> callback) {
        View.OnLongClickListener listener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                callback.invoke(null);
                return true;
            }
        };
        v.setOnLongClickListener(listener);
    }

    /**
     * Shows a text message with emoji spans and attaches the menu long-press unless it is still
     * sending.
     */
    private void showTextMessage(TIMElem elem, ViewHolder vh, final int position, final TIMMessageStatus status) {
        TIMTextElem textElem = (TIMTextElem) elem;
        // 转换表情字符串，显示、转换文字
        SpannableString spannable = EmojiHelper.getInstance().getSpannableString(mContext, textElem.getText());
        // Example: a 10 character spannable is centred both ways, while one of 16 or more, or a
        // null one, is only centred vertically.
        if (spannable != null && spannable.length() < 16) {
            vh.tvContent.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        } else {
            vh.tvContent.setGravity(Gravity.CENTER_VERTICAL);
        }
        vh.tvContent.setText(spannable);
        if (status == TIMMessageStatus.Sending) {
            vh.pbSending.setVisibility(View.VISIBLE);
            // While a message is sending it has no menu, whatever row a recycled view served.
            vh.tvContent.setOnLongClickListener(null);
        } else {
            vh.pbSending.setVisibility(View.GONE);
            // position and status are captured at bind time, so the menu reports the values from
            // this view's latest bind.
            setLongPressListener(vh.tvContent, new Callback<Object>() {

                @Override
                public void invoke(Object obj) {
                    // The menu opens for result with REQ_TEXT_MSG as request code and message
                    // type; EXTRA_NEED_RESEND is true only for a failed send.
                    Intent intent = new Intent(
                            ChatConfig.ACTION_MENU_ENABLED);
                    intent.putExtra(ChatConfig.EXTRA_MSG_ITEM_POSITION, position);
                    intent.putExtra(ChatConfig.EXTRA_NEED_RESEND, status == TIMMessageStatus.SendFail);
                    intent.putExtra(ChatConfig.EXTRA_MSG_TYPE, ChatConfig.REQ_TEXT_MSG);
                    activity.startActivityForResult(intent, ChatConfig.REQ_TEXT_MSG);
                }
            });
        }
    }

    /**
     * False when the file could not be written; the stream is closed either way and a half
     * written file is removed. A null imgData is not handled here.
     */
    private boolean saveImageFile(File f, byte[] imgData) {
        try {
            // If the directory still does not exist, opening the stream fails with an IOException
            // and the method returns false.
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            try (FileOutputStream fops = new FileOutputStream(f)) {
                fops.write(imgData);
                fops.flush();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            f.delete();
            return false;
        }
    }

    /**
     * Shows an image message: a placeholder while sending or after a failed send, then the cached
     * or downloaded thumbnail, and on tap the full original image.
     */
    private void showImageMessage(final TIMElem baseElem, boolean bSelf, final TIMMessageStatus status, final ViewHolder vh, final int position) {
        final TIMImageElem elem = (TIMImageElem) baseElem;
        // Unlike text and voice rows, image rows get the menu long-press whatever the status,
        // including while sending.
        setLongPressListener(vh.ivContent, new Callback<Object>() {

            @Override
            public void invoke(Object obj) {
                Intent intent = new Intent(ChatConfig.ACTION_MENU_ENABLED);
                intent.putExtra(ChatConfig.EXTRA_MSG_ITEM_POSITION, position);
                intent.putExtra(ChatConfig.EXTRA_NEED_RESEND, status == TIMMessageStatus.SendFail);
                intent.putExtra(ChatConfig.EXTRA_MSG_TYPE, ChatConfig.REQ_IMG_MSG);
                activity.startActivityForResult(intent, ChatConfig.REQ_IMG_MSG);
            }
        });
        // Both are hidden first so a reused row starts clean; the switch shows the placeholder for
        // Sending and SendFail and the spinner for Sending alone.
        vh.ivContent.setVisibility(View.GONE);
        vh.pbSending.setVisibility(View.GONE);
        switch (status) {
            case Sending:
            case SendFail:
                vh.ivContent.setVisibility(View.VISIBLE);
                Glide.with(mAppContext).load(R.mipmap.default_pic).crossFade().into(vh.ivContent);
                if (status == TIMMessageStatus.Sending) {
                    vh.pbSending.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
        // The loop breaks after the first thumbnail entry. With no thumbnail entry, ivContent
        // keeps the visibility set above, hidden for a sent message.
        ArrayList<TIMImage> lstImage = elem.getImageList();
        for (TIMImage image : lstImage) {
            if (image.getType() == TIMImageType.Thumb) {
                // Thumbnails are cached by uuid in the thumbnail directory, so one download serves
                // all later binds of that image.
                final File thumb_file = new File(FileUtils.getThumbDir(),
                        image.getUuid() + ".jpg");
                if (thumb_file.exists()) {
                    vh.ivContent.setVisibility(View.VISIBLE);
                    // The file is drawn rotated by the degree BitmapUtils reads from it, then
                    // centre cropped, with the default picture on error.
                    Glide.with(mAppContext)
                            .load(thumb_file)
                            .error(R.mipmap.default_pic)
                            .transform(new RotateTransformation(mContext,
                                    BitmapUtils.getBitmapRotateDegree(thumb_file.getAbsolutePath())))
                            .centerCrop()
                            .crossFade()
                            .into(vh.ivContent);
                } else {
                    // Not cached yet: the bytes are fetched asynchronously and the captured holder
                    // is updated when the callback runs.
                    image.getImage(new TIMValueCallBack<byte[]>() {

                        @Override
                        public void onError(int code, String msg) {
                            Log.e(TAG, "getThumbPic failed. code: " + code
                                    + " errmsg: " + msg);
                            vh.ivContent.setVisibility(View.VISIBLE);
                            vh.ivContent.setImageResource(R.mipmap.default_pic);
                        }

                        @Override
                        public void onSuccess(byte[] data) {
                            // A failed save goes through onError, so the row shows the default
                            // picture.
                            if (!saveImageFile(thumb_file, data)) {
                                onError(-1, "保存失败");
                                return;
                            }
                            vh.ivContent.setVisibility(View.VISIBLE);
                            Glide.with(mAppContext)
                                    .load(thumb_file)
                                    .transform(new RotateTransformation(mContext,
                                            BitmapUtils.getBitmapRotateDegree(thumb_file.getAbsolutePath())))
                                    .centerCrop()
                                    .crossFade()
                                    .into(vh.ivContent);
                            // Refreshes the list so later binds find the cached file and take the
                            // exists branch.
                            notifyDataSetChanged();
                        }
                    });
                }
                break;
            }
        }
        // A tap shows a cancelable loading dialog, then opens the cached original or downloads it
        // first.
        vh.ivContent.setClickable(true);
        vh.ivContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                progressDialog = ProgressDialog.show(activity, "", "正在玩命加载中..." , true, false);
                progressDialog.setCancelable(true);
                // Only the first Original entry is handled; the loop breaks after it.
                ArrayList<TIMImage> lstImage = elem.getImageList();
                for (final TIMImage img : lstImage) {
                    if (img.getType() == TIMImageType.Original) {
                        // Originals are cached by uuid like thumbnails, in their own directory.
                        final File f = new File(FileUtils.getOriginalDir(),
                                img.getUuid() + ".jpg");
                        if (f.exists()) {
                            Intent intent = new Intent(
                                    ChatConfig.ACTION_SHOW_ORIGINAL_IMG);
                            // With CLEAR_TOP, if the viewer activity is already in the task, the
                            // activities above it are closed and it is brought to the front.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra(ChatConfig.EXTRA_FILE_PATH, f.getAbsolutePath());
                            activity.startActivity(intent);
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        } else {
                            img.getImage(new TIMValueCallBack<byte[]>() {

                                @Override
                                public void onError(int code, String msg) {
                                    // The SDK message is shown followed by a fixed failure suffix,
                                    // for instance the -1 save failure passed from onSuccess.
                                    Toast.makeText(
                                            activity,
                                            msg + ",获取原图失败.",
                                            Toast.LENGTH_SHORT).show();
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onSuccess(byte[] data) {
                                    if (!saveImageFile(f, data)) {
                                        onError(-1, "保存失败");
                                        return;
                                    }
                                    Intent intent = new Intent(
                                            ChatConfig.ACTION_SHOW_ORIGINAL_IMG);
                                    intent.putExtra(ChatConfig.EXTRA_FILE_PATH,
                                            f.getAbsolutePath());
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    activity.startActivity(intent);
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }
                            });
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Releases the shared player and resets the playing row's icon; bSelf chooses between the sent
     * and received idle images.
     */
    private void stopCurrentPttMedia(boolean bSelf) {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        currentAnimation.stop();
        currentPlayingIV
                .setImageResource(bSelf ? R.mipmap.ic_send_voice_3 : R.mipmap.ic_recv_voice_3);
        // No row counts as playing afterwards, so rebinding draws the idle icon everywhere.
        mIsVoicePlaying = false;
    }

    /**
     * Shows a voice message's duration and icon, makes a tap play or stop it, and adds the menu
     * long-press unless it is still sending.
     */
    private void showVoiceMessage(final TIMElem baseElem, final boolean bSelf, ViewHolder holder, final int position, final TIMMessageStatus status) {
        final TIMSoundElem elem = (TIMSoundElem) baseElem;
        // The duration is followed by a prime mark; for example 5 becomes "5'".
        holder.tvContent.setText(elem.getDuration() + "\'");
        final ImageView im = holder.ivContent;
        // When the list is redrawn during playback, only the row at playPos gets the animation and
        // the rest get the idle icon, so the animation stays on the playing message.
        if ((position == playPos) && mIsVoicePlaying) {
            // Pointing currentPlayingIV at this view means stopping or completing resets the icon
            // now on screen.
            currentPlayingIV = im;
            currentAnimation = null;
            AnimationDrawable ani = (AnimationDrawable) ContextCompat.getDrawable(mContext, bSelf ? R.drawable.mystop : R.drawable.stop);
            im.setImageDrawable(ani);
            try {
                ani.start();
            } catch (Exception e) {
            }
            currentAnimation = ani;
        } else {
            im.setImageResource(bSelf ? R.mipmap.ic_send_voice_3 : R.mipmap.ic_recv_voice_3);
        }
        holder.rlPttContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Tapping the playing row stops it; tapping any other row fetches its clip and
                // plays it.
                if (position == playPos && mIsVoicePlaying) {
                    stopCurrentPttMedia(bSelf);
                } else {
                    elem.getSound(new TIMValueCallBack<byte[]>() {

                        @Override
                        public void onError(int code, String msg) {
                        }

                        @Override
                        public void onSuccess(byte[] data) {
                            // Each clip is written to one shared temporary file, replacing the
                            // previous clip.
                            File dir = FileUtils.getVoiceDir();
                            final File file;
                            if (dir != null) {
                                file = new File(dir, "tmp_ptt.amr");
                                FileOutputStream fops = null;
                                try {
                                    fops = new FileOutputStream(file);
                                    fops.write(data);
                                    fops.flush();
                                } catch (IOException e) {
                                    // playback is still attempted with whatever was written
                                } finally {
                                    if (fops != null) {
                                        try {
                                            fops.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                // A null voice directory is reported as no SD card and nothing
                                // plays.
                                Toast.makeText(mAppContext, "没有可用的SD卡", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Player setup and icon changes run on the UI thread, whichever thread
                            // delivered the bytes.
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        // Stopping the current clip first also resets the former
                                        // row's icon before this row takes over.
                                        if (mIsVoicePlaying) {
                                            stopCurrentPttMedia(bSelf);
                                        }
                                        mPlayer = new MediaPlayer();
                                        mPlayer.setDataSource(file
                                                .getAbsolutePath());
                                        // prepare() is synchronous, so the file is read before
                                        // start().
                                        mPlayer.prepare();
                                        mPlayer.start();
                                        mIsVoicePlaying = true;
                                        final AnimationDrawable stopAnimation = (AnimationDrawable) ContextCompat.getDrawable(mContext, bSelf ? R.drawable.mystop : R.drawable.stop);
                                        currentPlayingIV = im;
                                        currentAnimation = stopAnimation;
                                        // The state is set only after start() succeeds. If
                                        // setDataSource or prepare throws, the player is released
                                        // and the state from before the attempt remains.
                                        playPos = position;
                                        im.setImageDrawable(stopAnimation);
                                        currentAnimation.start();
                                        // On completion the playing flag is cleared, so the next
                                        // tap on this row plays again instead of stopping.
                                        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                mIsVoicePlaying = false;
                                                if (mPlayer != null) {
                                                    mPlayer.release();
                                                    mPlayer = null;
                                                }
                                                currentAnimation.stop();
                                                currentPlayingIV.setImageResource(bSelf ? R.mipmap.ic_send_voice_3
                                                        : R.mipmap.ic_recv_voice_3);
                                            }
                                        });
                                    } catch (IllegalArgumentException | IOException e) {
                                        // A clip that cannot be loaded frees its player.
                                        mPlayer.release();
                                        mPlayer = null;
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });

        // While sending, any long-press left from a reused row is removed; otherwise the menu is
        // attached.
        if (status == TIMMessageStatus.Sending) {
            holder.pbSending.setVisibility(View.VISIBLE);
            holder.rlPttContent.setOnLongClickListener(null);
        } else {
            holder.pbSending.setVisibility(View.GONE);
            setLongPressListener(holder.rlPttContent, new Callback<Object>() {
                @Override
                public void invoke(Object arg0) {
                    Intent intent = new Intent(ChatConfig.ACTION_MENU_ENABLED);
                    intent.putExtra(ChatConfig.EXTRA_MSG_ITEM_POSITION, position);
                    intent.putExtra(ChatConfig.EXTRA_NEED_RESEND, status == TIMMessageStatus.SendFail);
                    // Voice rows send REQ_IMG_MSG as message type and request code, the same
                    // values image rows use.
                    intent.putExtra(ChatConfig.EXTRA_MSG_TYPE, ChatConfig.REQ_IMG_MSG);
                    activity.startActivityForResult(intent, ChatConfig.REQ_IMG_MSG);
                }
            });
        }
    }

    /**
     * Glide target that draws each loaded bitmap as a circular drawable instead of setting the
     * bitmap directly.
     */
    static class CircleImageViewTarget extends BitmapImageViewTarget {
        private Context context;

        public CircleImageViewTarget(Context context, ImageView imageView) {
            super(imageView);
            this.context = context;
        }

        @Override
        protected void setResource(Bitmap resource) {
            // The drawable is built with the passed context's resources, which is the application
            // context in getView.
            RoundedBitmapDrawable circularBitmapDrawable =
                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
            // setCircular makes the corner radius half the smaller side, so the centre cropped
            // avatar appears as a circle.
            circularBitmapDrawable.setCircular(true);
            view.setImageDrawable(circularBitmapDrawable);
        }

    }
}
