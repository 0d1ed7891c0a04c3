/*
 * Shows a local image full screen from the path in the ChatConfig.EXTRA_FILE_PATH extra, and
 * finishes on any tap of the root view. Glide decodes the image as a bitmap, rotates it by the
 * degree BitmapUtils reads for that path, and keeps it out of the memory cache. onDestroy detaches
 * the drawable from the view.
 */
package com.solrivik.insurcircle.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solrivik.base.img.BitmapUtils;
import com.solrivik.chat.ChatConfig;
import com.solrivik.chat.utils.RotateTransformation;
import com.solrivik.insurcircle.R;

public class ShowOriginImageActivity extends Activity {
	
	private String mClazzTag;	
	private ImageView mOrigin;
    private Bitmap mBitmap;
    private View mRoot;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_origin_image);
		
		mRoot=findViewById(R.id.root_view);
		mOrigin = (ImageView) findViewById(R.id.iv_chat_origin_image);
		String path = getIntent().getStringExtra(ChatConfig.EXTRA_FILE_PATH);
		mClazzTag = getClass().getSimpleName();
		// A missing path leaves the view empty; the activity still opens and still closes on a
		// tap.
		if (path != null) {
			// Using the application context ties this load to the application instead of to this
			// activity's lifecycle.
			Glide.with(getApplicationContext())
                    .load(path).asBitmap()
                    .transform(new RotateTransformation(this, BitmapUtils.getBitmapRotateDegree(path)))
                    .skipMemoryCache(true)
                    .into(mOrigin);
		}
		
		mRoot.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });

	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        if (mOrigin.getDrawable() instanceof BitmapDrawable) {
            mOrigin.setImageDrawable(null);
            Drawable d = mOrigin.getDrawable();
            if (d != null) {
                mBitmap = ((BitmapDrawable) d).getBitmap();
            }
            mOrigin.setImageDrawable(null);

            if (mBitmap != null) {
                mBitmap.recycle();
            }
            mBitmap = null;
        }else {
            // A drawable that is not a BitmapDrawable is only detached; nothing is recycled.
            mOrigin.setImageDrawable(null);
        }
        
    }
	

}
