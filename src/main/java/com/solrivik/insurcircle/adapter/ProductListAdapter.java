/*
 * Shows product rows in one of three layouts chosen by position: the first two rows use the
 * complex layout, the third uses simple_1 with a tag icon on its title, and the rest use the
 * simple layout. getView inflates the layout for a row's type, onBind looks that layout's views up
 * into a VHolder kept in the view tag, and updateView fills them from a ProductListItem. The
 * amount label and unit follow the item's riskClass. Every step asks getItemViewType, so a
 * subclass that overrides it changes the layout, the binding and the filling together.
 */
package com.solrivik.insurcircle.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrivik.base.sys.Density;
import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.core.model.ProductListItem;
import com.solrivik.utils.TextTools;

import java.util.List;

public class ProductListAdapter extends BaseAdapter {

	public static final int LAYOUT_TYPE_SIMPLE = 0;
	public static final int LAYOUT_TYPE_SIMPLE_1 = 1;
	public static final int LAYOUT_TYPE_COMPLEX = 2;

	/**
	 * Must equal the number of distinct values getItemViewType can return, because ListView keeps
	 * a recycled view only for rows of the same type.
	 */
	public static final int LAYOUT_TYPE_COUNT = 3;

	private List<ProductListItem> mEntities;
	private Context mContext;

	public ProductListAdapter(Context context, List<ProductListItem> entities) {
		mContext = context;
		mEntities = entities;
	}

	@Override
	public int getItemViewType(int position) {
		int type = LAYOUT_TYPE_SIMPLE;

		if (position >= 2) {
			// Positions 0 and 1 get COMPLEX, position 2 gets SIMPLE_1, and positions 3 and up get
			// SIMPLE.
			type = (position == 2) ? LAYOUT_TYPE_SIMPLE_1 : LAYOUT_TYPE_SIMPLE;
		} else {
			type = LAYOUT_TYPE_COMPLEX;
		}

		return type;
	}

	private int getLayoutId(int type) {
		// Any unknown type falls back to the simple layout.
		int layoutId = R.layout.item_simple_product_list;

		switch (type) {
		case LAYOUT_TYPE_SIMPLE_1:
			layoutId = R.layout.item_simple_product_list_1;
			break;
		case LAYOUT_TYPE_COMPLEX:
			layoutId = R.layout.item_product_list_complex;
			break;
		case LAYOUT_TYPE_SIMPLE:
		default:
			layoutId = R.layout.item_simple_product_list;
			break;
		}

		return layoutId;
	}

	@Override
	public int getViewTypeCount() {
		return LAYOUT_TYPE_COUNT;
	}

	@Override
	public int getCount() {
		return (mEntities != null) ? mEntities.size() : 0;
	}

	@Override
	public ProductListItem getItem(int position) {
		return (mEntities != null) ? mEntities.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class VHolder {
		/**
		 * Records the layout the holder was bound for, so updateView fills only the fields that
		 * layout looked up; fields for the other types stay null.
		 */
		int type;

		TextView mProdName;
		TextView mProdLabel;
		TextView mMoneyRange;
		TextView mMoneyUnit;

		TextView mSummary;
		TextView mCompanyName;
		TextView titleView;

		TextView moneyRangeLabel;
		ImageView discountIcon;
		ImageView companyLogo;
		TextView mAgeRange;
		TextView paymentYear;
	}

	private View onCreateConvertView(int position) {
		int id = getLayoutId(getItemViewType(position));
		if (id != 0) {
			return LayoutInflater.from(mContext).inflate(id, null);
		}
		return null;
	}

	private VHolder onBind(View view, int position) {
		VHolder holder = new VHolder();

		// These four ids are looked up for every type; the fields below depend on the layout.
		holder.mProdName = (TextView) view.findViewById(R.id.tv_prod_name);
		holder.mProdLabel = (TextView) view.findViewById(R.id.tv_pro_label);
		holder.mMoneyRange = (TextView) view.findViewById(R.id.tv_money_val);
		holder.mMoneyUnit = (TextView) view.findViewById(R.id.tv_money_unit);

		switch (getItemViewType(position)) {
		case LAYOUT_TYPE_SIMPLE:
			holder.type = LAYOUT_TYPE_SIMPLE;

			holder.mSummary = (TextView) view.findViewById(R.id.tv_summary);
			holder.mCompanyName = (TextView) view.findViewById(R.id.tv_cpn);
			break;
		case LAYOUT_TYPE_SIMPLE_1:
			holder.type = LAYOUT_TYPE_SIMPLE_1;

			holder.mSummary = (TextView) view.findViewById(R.id.tv_summary);
			holder.mCompanyName = (TextView) view.findViewById(R.id.tv_cpn);

			holder.titleView = (TextView) view.findViewById(R.id.id_recommend_tips_2);
			Drawable drawable = ContextCompat.getDrawable(mContext, R.mipmap.tag_others);
			// setCompoundDrawables draws a drawable only within the bounds set on it, so the tag
			// icon is given a 28 dp square, with 2 dp of padding from the title text.
			drawable.setBounds(0, 0, Density.defaultDip2Px(28), Density.defaultDip2Px(28));
			holder.titleView.setCompoundDrawablePadding(Density.defaultDip2Px(2));
			holder.titleView.setCompoundDrawables(drawable, null, null, null);
			break;
		case LAYOUT_TYPE_COMPLEX:
			holder.type = LAYOUT_TYPE_COMPLEX;

			holder.moneyRangeLabel = (TextView) view.findViewById(R.id.tv_money_range_label);

			holder.discountIcon = (ImageView) view.findViewById(R.id.imageView);
			holder.companyLogo = (ImageView) view.findViewById(R.id.iv_company_logo);

			holder.mAgeRange = (TextView) view.findViewById(R.id.tv_customer_age_val);
			holder.paymentYear = (TextView) view.findViewById(R.id.tv_customer_pay_years_val);
			break;
		}

		view.setTag(holder);
		return holder;
	}

	private void updateView(VHolder holder, ProductListItem entity) {
		holder.mProdName.setText(entity.prodName);

		// Branches on the holder's recorded type, which matches the layout the recycled view was
		// inflated with.
		if (holder.type == LAYOUT_TYPE_COMPLEX) {
			holder.mProdLabel.setText(entity.prodLabel);
			// riskClass 1 and 5 show guaranteeRange with a count-of-diseases unit, 2 and 4 show
			// guaranteeAmount in units of ten thousand yuan, and 3 shows annualYield as an
			// annualized yield; any other value sets none of these.
			switch (entity.riskClass) {
			case 1:
			case 5:
				holder.moneyRangeLabel.setText("保障范围");
				holder.mMoneyRange.setText(entity.guaranteeRange);
				holder.mMoneyUnit.setText("种疾病");
				break;
			case 2:
			case 4:
				holder.moneyRangeLabel.setText("保障金额");
				holder.mMoneyRange.setText(entity.guaranteeAmount);
				holder.mMoneyUnit.setText("万元");
				break;
			case 3:
				holder.moneyRangeLabel.setText("增值能力");
				holder.mMoneyRange.setText(entity.annualYield);
				holder.mMoneyUnit.setText("年化收益率");
				break;
			}
			// The default icon is used when discountType is not 1, 2 or 3.
			int res = R.mipmap.ic_ji_light;
			switch (entity.discountType) {
			case 1:
				res = R.mipmap.ic_jian_light;
				break;
			case 2:
				res = R.mipmap.ic_fan_light;
				break;
			case 3:
				res = R.mipmap.ic_di_light;
				break;
			}
			Glide.with(mContext).load(res).asBitmap().centerCrop().into(holder.discountIcon);
			Glide.with(mContext).load(entity.companyLogo).asBitmap().into(holder.companyLogo);
			// Joins both ages with the years-of-age suffix; for example, 18 and 60 give
			// "18周岁-60周岁".
			holder.mAgeRange.setText(entity.applyAgeLow + "周岁-" + entity.applyAgeHigh + "周岁");
			holder.paymentYear.setText(entity.paymentYear);
		} else {
			switch (entity.riskClass) {
			case 1:
			case 5:
				holder.mMoneyRange.setText(entity.guaranteeRange);
				holder.mMoneyUnit.setText("种");
				break;
			case 2:
			case 4:
				holder.mMoneyRange.setText(entity.guaranteeAmount);
				holder.mMoneyUnit.setText("万元");
				break;
			case 3:
				holder.mMoneyRange.setText(entity.annualYield);
				holder.mMoneyUnit.setText("年化");
				break;

			}

			// Simple rows prefix the label with a middle dot and hide the label view when no label
			// is set.
			if (TextTools.isNotNull(entity.prodLabel)) {
				holder.mProdLabel.setText("·" + entity.prodLabel);
				holder.mProdLabel.setVisibility(View.VISIBLE);
			} else {
				holder.mProdLabel.setVisibility(View.GONE);
			}

			holder.mCompanyName.setText(entity.companyName);

		}

	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ProductListItem entity = mEntities.get(position);
		if (entity == null)
			return null;

		VHolder holder;
		if (view == null) {
			// A new view is inflated and bound for the position's type; a recycled view reuses the
			// holder from its tag.
			view = onCreateConvertView(position);
			holder = onBind(view, position);
		} else {
			holder = (VHolder) view.getTag();
		}

		updateView(holder, entity);
		return view;
	}

}
