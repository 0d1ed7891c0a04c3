package com.solrivik.chat.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.solrivik.chat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：名称为 com.solrivik.chat.R.mipmap 中的 f_static_000..039 与 emoji_001..020，
 * 在文本中写作 "[名称]"。
 */
public class EmojiHelper {

    private static final String DELETE_NAME = "EMOJI_DELETE_NAME";
    /** 7 列 3 行，每页最后一格为删除键 */
    private static final int PAGE_SIZE = 20;
    /**
     * Only lowercase letters, digits and "_" match, which covers every built-in name. "[Abc]"
     * stays plain text.
     */
    private static final Pattern EMOJI_PATTERN = Pattern.compile("\\[([a-z_0-9]+)\\]");

    private static EmojiHelper sInstance;

    /** 每页的表情名称，末尾为 "EMOJI_DELETE_NAME" */
    public List<List<String>> mEmojiPageList = new ArrayList<List<String>>();

    /** 表情名称 → 图片资源 id */
    private Map<String, Integer> mEmojiMap = new HashMap<String, Integer>();

    private EmojiHelper() {

    }

    /**
     * Created lazily and shared process-wide. The lock lets two threads not build two instances.
     */
    public static synchronized EmojiHelper getInstance() {
        if (sInstance == null) {
            sInstance = new EmojiHelper();
        }
        return sInstance;
    }

    /**
     * Builds the name → id map and the pages once; later calls do nothing.
     */
    public synchronized void initData() {
        // The map doubles as the "already built" flag.
        if (!mEmojiMap.isEmpty()) {
            return;
        }
        List<String> names = new ArrayList<String>();
        for (int i = 0; i <= 39; i++) {
            // %03d pads to three digits: 0 gives "f_static_000", 39 gives "f_static_039".
            names.add(String.format("f_static_%03d", i));
        }
        for (int i = 1; i <= 20; i++) {
            names.add(String.format("emoji_%03d", i));
        }
        for (String name : names) {
            try {
                // Looks up the R.mipmap field of the same name by reflection. A name with no such
                // field is logged and skipped, and later gets id 0.
                mEmojiMap.put(name, R.mipmap.class.getField(name).getInt(null));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 60 names give pages starting at 0, 20 and 40, each 20 names plus the delete cell. A
        // short last page keeps only its remaining names.
        for (int start = 0; start < names.size(); start += PAGE_SIZE) {
            // Copied out of the subList so that adding the delete name leaves names untouched.
            List<String> page = new ArrayList<String>(names.subList(start, Math.min(start + PAGE_SIZE, names.size())));
            page.add(DELETE_NAME);
            mEmojiPageList.add(page);
        }
    }

    /**
     * The image id of an emoji name, 0 when there is none.
     */
    public int getEmojiResId(String name) {
        // Builds the data on first use, so callers need not call initData first.
        initData();
        Integer id = mEmojiMap.get(name);
        return id == null ? 0 : id;
    }

    /**
     * "[name]" with the emoji's image over it, to append to an input; null for an unknown name.
     */
    public SpannableString addEmoji(Context context, String name) {
        int resId = getEmojiResId(name);
        if (resId == 0) {
            return null;
        }
        SpannableString spannable = new SpannableString("[" + name + "]");
        // The span covers the brackets too, so the whole "[name]" is drawn as one image while the
        // text keeps the name.
        spannable.setSpan(newImageSpan(context, resId), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * The text with each "[name]" of a known emoji shown as its image; null for null text.
     */
    public SpannableString getSpannableString(Context context, String text) {
        if (text == null) {
            return null;
        }
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = EMOJI_PATTERN.matcher(text);
        // Every match is checked. Unknown names keep their brackets as plain text.
        while (matcher.find()) {
            int resId = getEmojiResId(matcher.group(1));
            if (resId != 0) {
                spannable.setSpan(newImageSpan(context, resId), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /** 图片按文字大小（约 20dp）绘制 */
    private ImageSpan newImageSpan(Context context, int resId) {
        Drawable drawable = context.getResources().getDrawable(resId);
        // 20dp rounded to pixels: density 3.0 gives 60.5, so 60 px; density 1.5 gives 30 px.
        int size = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
        drawable.setBounds(0, 0, size, size);
        return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
    }
}
