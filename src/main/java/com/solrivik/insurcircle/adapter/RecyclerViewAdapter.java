/*
 * Shows product category cards in a RecyclerView, each with an image resource and a title from a
 * ProductCategoryItem. Clicking a card opens ProductListActivity with the title as an extra. The
 * title is compared with string resources to add a category type, a riskClass from 1 to 5 or a
 * discount flag, and a tagline. Cards are inflated from products_item, and their views are looked
 * up once per holder.
 */
package com.solrivik.insurcircle.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.activity.ProductListActivity;
import com.solrivik.insurcircle.bean.ProductCategoryItem;
import com.solrivik.utils.Constants;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.NewsViewHolder> {
	
    private List<ProductCategoryItem> items;
    private Context context;

    public RecyclerViewAdapter(List<ProductCategoryItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
    	// A null list counts as empty.
    	return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, final int position) {
    	// The position is copied into a final local for the click listener, which reads the item
    	// again when the card is clicked.
    	final int itemPosition = position;
    	
    	if(items.get(itemPosition) != null){
        	holder.product_photo.setImageResource(items.get(position).getPhotoId());	//在这里进行渲染。
        	holder.product_title.setText(items.get(position).getTitle());
        	
        	// Each bind replaces the card's listener, so a recycled card opens the category it
        	// currently shows.
        	holder.cardView.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
					Intent intent = new Intent(context,
							ProductListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					String title = items.get(itemPosition).getTitle();
					intent.putExtra("title", title);
					// Titles are matched against string resources, so a title that matches none of
					// them sends only the "title" extra and no category.
					if (context.getString(R.string.lists_zhongji).equals(title)) {
						intent.putExtra(Constants.EXTRA_PRO_CATEGORY, Constants.PRO_CATEGORY_TYPE);
						intent.putExtra("riskClass", 1);
						intent.putExtra("tip", "告别因病返贫，安心每一天");
					} else if (context.getString(R.string.lists_renshou).equals(title)) {
						intent.putExtra(Constants.EXTRA_PRO_CATEGORY, Constants.PRO_CATEGORY_TYPE);
						intent.putExtra("riskClass", 2);
						intent.putExtra("tip", "今天为明天做准备，遇见更好的自己");
					} else if (context.getString(R.string.lists_licai).equals(title)) {
						intent.putExtra(Constants.EXTRA_PRO_CATEGORY, Constants.PRO_CATEGORY_TYPE);
						intent.putExtra("riskClass", 3);
						intent.putExtra("tip", "享受理财红利，兑现爱的承诺");
					} else if (context.getString(R.string.lists_yiliao).equals(title)) {
						intent.putExtra(Constants.EXTRA_PRO_CATEGORY, Constants.PRO_CATEGORY_TYPE);
						intent.putExtra("riskClass", 4);
						intent.putExtra("tip", "健康就好，保护好你和你的爱人");
					} else if (context.getString(R.string.lists_yiwai).equals(title)) {
						intent.putExtra(Constants.EXTRA_PRO_CATEGORY, Constants.PRO_CATEGORY_TYPE);
						intent.putExtra("riskClass", 5);
						intent.putExtra("tip", "天有不测风云，人有旦夕祸福");
					} else if (context.getString(R.string.lists_tehui).equals(title)) {
						// The discount category sends PRO_CATEGORY_DISCOUNT with discountProd "T"
						// in place of a riskClass.
						intent.putExtra(Constants.EXTRA_PRO_CATEGORY, Constants.PRO_CATEGORY_DISCOUNT);
						intent.putExtra("discountProd", "T");
						intent.putExtra("tip", "心动，不如行动");
					}
					context.startActivity(intent);
        		}
        	});
        }  
    }

	@Override
	public NewsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// Inflating with the parent but without attaching gives the card the RecyclerView's layout
		// params, and RecyclerView adds the view itself.
		View view = LayoutInflater.from(context).inflate(R.layout.products_item, viewGroup, false);
		return new NewsViewHolder(view);
	}

    static class NewsViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView product_photo;
        TextView product_title;
        
        public NewsViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView)itemView.findViewById(R.id.card_view);
            product_photo = (ImageView)itemView.findViewById(R.id.product_photo);
            product_title = (TextView)itemView.findViewById(R.id.product_title);
        }
    }
}
