/*
 * Reuses ProductListAdapter but gives every position the complex layout, so each row is inflated
 * and bound as LAYOUT_TYPE_COMPLEX.
 */
package com.solrivik.insurcircle.adapter;

import android.content.Context;

import com.solrivik.insurcircle.core.model.ProductListItem;

import java.util.List;

public class MyMarkAdapter extends ProductListAdapter {

	public MyMarkAdapter(Context context, List<ProductListItem> entities) {
		super(context, entities);
	}

	@Override
	public int getItemViewType(int position) {
		return ProductListAdapter.LAYOUT_TYPE_COMPLEX;
	}

}
