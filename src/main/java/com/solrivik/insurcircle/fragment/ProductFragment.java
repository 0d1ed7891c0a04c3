/*
 * Shows a fixed two-column grid of six product categories. initProductCategoryItems builds the
 * list from string and image resources before the list is handed to RecyclerViewAdapter.
 * Horizontal and vertical DividerItemDecoration instances draw lines between the grid cells.
 */
package com.solrivik.insurcircle.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.adapter.RecyclerViewAdapter;
import com.solrivik.insurcircle.bean.ProductCategoryItem;
import com.solrivik.utils.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ProductFragment extends Fragment {

    private RecyclerViewAdapter adapter;
    private List<ProductCategoryItem> mProductCategoryItems;
    private RecyclerView recyclerView;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_product, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        initProductCategoryItems();
        adapter = new RecyclerViewAdapter(mProductCategoryItems,getActivity());
        // The list is built once here and never changed, and item changes do not resize the
        // RecyclerView.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),LinearLayoutManager.HORIZONTAL));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),LinearLayoutManager.VERTICAL));
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),2));
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Each item gets the same string resource for its first two constructor arguments, plus its
     * image. The order of the adds is the grid order, filled two per row.
     */
    private void initProductCategoryItems() {
        mProductCategoryItems= new ArrayList<ProductCategoryItem>();
        mProductCategoryItems.add(new ProductCategoryItem(getString(R.string.lists_zhongji),getString(R.string.lists_zhongji),R.mipmap.product_productslists_zhongji));
        mProductCategoryItems.add(new ProductCategoryItem(getString(R.string.lists_renshou),getString(R.string.lists_renshou),R.mipmap.product_productslists_renshou));
        mProductCategoryItems.add(new ProductCategoryItem(getString(R.string.lists_licai),getString(R.string.lists_licai),R.mipmap.product_productslists_licai));
        mProductCategoryItems.add(new ProductCategoryItem(getString(R.string.lists_yiliao),getString(R.string.lists_yiliao),R.mipmap.product_productslists_yiliao));
        mProductCategoryItems.add(new ProductCategoryItem(getString(R.string.lists_yiwai),getString(R.string.lists_yiwai),R.mipmap.product_productslists_yiwai));
        mProductCategoryItems.add(new ProductCategoryItem(getString(R.string.lists_tehui),getString(R.string.lists_tehui),R.mipmap.product_productslists_tehui));
    }
}
