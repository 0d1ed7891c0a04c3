/*
 * Shows one image whose file path arrives in the launching Intent's "photo_url" extra, loading it
 * with Glide through a RotateTransformation built from BitmapUtils.getBitmapRotateDegree(path),
 * center-cropped. A checkbox, also toggled by tapping its label, marks the image as original and
 * reveals the file's size, which getFileSize reads and formatFileSize turns into text. The send
 * button returns the path and that flag to the caller and finishes. onDestroy detaches and
 * recycles the bitmap being shown.
 */
package com.solrivik.insurcircle.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrivik.base.img.BitmapUtils;
import com.solrivik.chat.utils.RotateTransformation;
import com.solrivik.insurcircle.R;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

public class ImagePreviewActivity extends AppCompatActivity {
    private ImageView mPreview;
    private CheckBox mSizeCheckOpt;
    private TextView mImageSizeTv;
    /**
     * Kept equal to the checkbox state by its listener; this is the value the send button reports
     * as "pic_org".
     */
    private boolean isOriginImage = false;
    private TextView mTvOrigin;
    private String mClazzTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        mPreview = (ImageView) findViewById(R.id.iv_chat_preview_image);
        mClazzTag = this.getClass().getSimpleName();
        final String path = getIntent().getStringExtra("photo_url");
        // With no path nothing is loaded, and a size shown later falls back to "0B" because
        // getFileSize catches the exception from new File(null).
        if(path != null) {
            Glide.with(getApplicationContext()).load(path)
                    .transform(new RotateTransformation(new WeakReference<>(this).get(), BitmapUtils.getBitmapRotateDegree(path)))
                    .centerCrop()
                    .crossFade()
                    .into(mPreview);
        }

        mSizeCheckOpt = (CheckBox) findViewById(R.id.cb_chat_img_opt);
        mImageSizeTv = (TextView) findViewById(R.id.tv_chat_img_size);
        mImageSizeTv.setVisibility(View.GONE);
        // Starts unchecked with the size hidden, matching the initial false of isOriginImage.
        mSizeCheckOpt.setChecked(false);
        mTvOrigin = (TextView) findViewById(R.id.textView2);

        mSizeCheckOpt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isOriginImage = isChecked;
                if (isChecked) {
                    mImageSizeTv.setText("(" + getFileSize(path) + ")");
                    mImageSizeTv.setVisibility(View.VISIBLE);
                } else {
                    mImageSizeTv.setVisibility(View.GONE);
                }
            }
        });

        mTvOrigin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling the checkbox here fires its change listener, so tapping the label
                // behaves exactly like tapping the box.
                if(mSizeCheckOpt.isChecked()) {
                    mSizeCheckOpt.setChecked(false);
                } else {
                    mSizeCheckOpt.setChecked(true);
                }
            }
        });

        View btnSendPic = findViewById(R.id.btn_photo_send);
        btnSendPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.putExtra("pic_org", isOriginImage);
                // path is null when the Intent lacked the extra, and the caller receives it
                // unchanged.
                intent.putExtra("filePath", path);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    // 获取文件大小
    private String getFileSize(String path){
        // A missing file, a null path or any other failure leaves size at 0, so the result is
        // "0B". The stream is closed in finally whether or not available() succeeded.
        FileInputStream fis = null;
        long size = 0;
        try {
            File file = new File(path);
            if (file.exists()) {
                fis = new FileInputStream(file);
                size = fis.available();
            }
            else {
                Log.e(mClazzTag, "获取文件大小,文件不存在!");
            }
        }
        catch(Exception e) {

        }
        finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }

        return formatFileSize(size).toString() ;
    }

    private StringBuffer formatFileSize(long fileSize) {
        // Every unit is printed with two fixed decimals: 1536 bytes is 1536/1024 = 1.5, formatted
        // "1.50K", and 500 bytes gives "500.00B".
        DecimalFormat df = new DecimalFormat("#.00");
        // Zero gets its own "0B" branch because "#.00" would format 0 as ".00".
        StringBuffer fileSizeString = null;
        if(fileSize == 0)
            fileSizeString = new StringBuffer("0B");

        else if (fileSize < 1024) {
            fileSizeString = new StringBuffer(df.format((double) fileSize))
                    .append("B");
        }
        else if (fileSize < 1048576) {
            // Each threshold is the next power of 1024 (1048576 = 1024², 1073741824 = 1024³), so
            // the quotient in every branch is at least 1.
            fileSizeString = new StringBuffer(df.format((double) fileSize / 1024))
                    .append("K");
        }
        else if (fileSize < 1073741824) {
            fileSizeString = new StringBuffer(df.format((double) fileSize / 1048576))
                    .append("M");
        }
        else {
            fileSizeString = new StringBuffer(df.format((double) fileSize / 1073741824))
                    .append("G");
        }


        return fileSizeString;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bitmap is taken from the view and the view is cleared before recycle, so the
        // ImageView never holds a recycled bitmap. Any other drawable is only detached.
        if (mPreview.getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) mPreview.getDrawable())
                    .getBitmap();
            mPreview.setImageDrawable(null);
            if (bitmap != null) {
                bitmap.recycle();
            }
        } else {
            mPreview.setImageDrawable(null);
        }
    }

}
