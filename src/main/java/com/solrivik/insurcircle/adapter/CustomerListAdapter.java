/*
 * Backs a customer list in which each row shows a circular avatar and the customer's real name
 * from a CustomerItem. Rows are recycled through a ViewHolder stored in the row view's tag. Images
 * load through Glide with the application context. The list passed in is stored by reference, so
 * the adapter shows whatever that list holds when it is next asked.
 */
package com.solrivik.insurcircle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.core.model.CustomerItem;
import com.solrivik.utils.CircleBitmapImageViewTarget;
import com.solrivik.utils.TextTools;

import java.util.List;

public class CustomerListAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater = null;
	private List<CustomerItem> mEntities;
	private Context mAppContext;
	
	public CustomerListAdapter(Context context, List<CustomerItem> entities) {
		mInflater = LayoutInflater.from(context);
		// Glide gets the application context, so its image requests follow the application's
		// lifecycle rather than that of the calling screen.
		mAppContext = context.getApplicationContext();
		mEntities = entities;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return mEntities.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public CustomerItem getItem(int position) {
		return mEntities.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when items move in the list.
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if( view == null ) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.item_my_customer, null);
			holder.imgAvatar = (ImageView)view.findViewById(R.id.img_agent_avatar);
			holder.tvNickname = (TextView)view.findViewById(R.id.tv_agent_nickname);
			// The holder is stored in the tag on first inflation and read back when the row is
			// recycled.
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		
		CustomerItem entity = mEntities.get(position);
		if( entity != null ) {
			// With an avatar URL the remote image is loaded; otherwise the default avatar goes
			// through the same request, so both cases get the same circular target, placeholder
			// and center crop.
			if( TextTools.isNotNull(entity.avatar) ) {
				Glide.with(mAppContext)
					.load(entity.avatar)
					.asBitmap()
					.placeholder(R.mipmap.ic_default_avatar)
					.error(R.mipmap.ic_default_avatar)
					.centerCrop()
					.into(new CircleBitmapImageViewTarget(mAppContext, holder.imgAvatar));
			} else {
				Glide.with(mAppContext)
					.load(R.mipmap.ic_default_avatar)
					.asBitmap()
					.placeholder(R.mipmap.ic_default_avatar)
					.error(R.mipmap.ic_default_avatar)
					.centerCrop()
					.into(new CircleBitmapImageViewTarget(mAppContext, holder.imgAvatar));
			}

			holder.tvNickname.setText(entity.realname);
		}
		
		return view;
	}
	
	private static class ViewHolder {
		public ImageView imgAvatar;
		public TextView tvNickname;
	}


}
