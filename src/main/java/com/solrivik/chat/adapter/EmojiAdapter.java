/*
 * Feeds one page of emoji names to a grid and draws each cell's image from EmojiHelper's
 * name-to-resource map. The reserved delete name is drawn as the platform's delete icon instead.
 * The list is kept by reference, so the caller owns it and must call notifyDataSetChanged after
 * changing it.
 */
package com.solrivik.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solrivik.chat.utils.EmojiHelper;
import com.solrivik.insurcircle.R;

import java.util.List;

/**
 * 一页表情的网格适配器，"EMOJI_DELETE_NAME" 显示为删除键。
 */
public class EmojiAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mEmojis;

    public EmojiAdapter(Context context, List<String> emojis) {
        mContext = context;
        mEmojis = emojis;
    }

    @Override
    public int getCount() {
        return mEmojis.size();
    }

    @Override
    public Object getItem(int position) {
        return mEmojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused and only their image is reset, so every branch below must set
        // an image.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_face, parent, false);
        }
        ImageView face = (ImageView) convertView.findViewById(R.id.item_iv_face);
        String name = mEmojis.get(position);
        if ("EMOJI_DELETE_NAME".equals(name)) {
            face.setImageResource(android.R.drawable.ic_input_delete);
        } else {
            face.setImageResource(EmojiHelper.getInstance().getEmojiResId(name));
        }
        return convertView;
    }
}
