/*
 * Shows the user's saved products as a paged list loaded through EventManager. tryRequestData
 * posts one CALL_GET_MY_PRODUCTS call at a time, guarded by mIsRequestingProducts.
 * onNormalAckEvent runs on a background thread, advances mRequestPageIndex and mHasNextPage, and
 * appends each page to mEntities on the UI thread. Scrolling to the end asks for the next page,
 * and pull-to-refresh clears the list and starts again at page 1 unless a request is pending.
 * Registration in onCreate comes before the first request and is undone in onDestroy.
 */
package com.solrivik.insurcircle.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.adapter.MyMarkAdapter;
import com.solrivik.insurcircle.adapter.ProductListAdapter;
import com.solrivik.insurcircle.context.BaseActivity;
import com.solrivik.insurcircle.core.EventSet;
import com.solrivik.insurcircle.core.model.ProductList;
import com.solrivik.insurcircle.core.model.ProductListItem;
import com.solrivik.insurcircle.ui.RefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的收藏
 */

public class MyMarkActivity extends BaseActivity {
    /**
     * The same list object is handed to the adapter; replies append to it on the UI thread and
     * refresh clears it.
     */
    private List<ProductListItem> mEntities;
    private ProductListAdapter mAdapter;
    private ListView mLvProducts;
    private RefreshLayout mSwipeLayout;

    private int mRequestType;
    /**
     * Starts at 1, grows by one on each reply with nextPage == 1, and goes back to 1 on refresh;
     * volatile because the reply thread writes it and the scroll listener on the UI thread reads
     * it.
     */
    private volatile int mRequestPageIndex = 1;
    private volatile boolean mHasNextPage = false;
    /**
     * Guards against overlapping requests. It is set when a request is posted and cleared by the
     * 303 reply or the 503 error.
     */
    private boolean mIsRequestingProducts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_mark);

        // Registered before the first request below, so its reply finds a subscriber.
        EventManager.getInstance().register(new WeakReference<Object>(this).get());
        mSwipeLayout = (RefreshLayout) findViewById(R.id.sp_refresh_rl);
        mSwipeLayout.setColorSchemeResources(R.color.goldenrod);
        mLvProducts = (ListView) findViewById(R.id.iv_product_items);
        mEntities = new ArrayList<>();
        // MyMarkAdapter goes into a ProductListAdapter field, so it is a subclass of
        // ProductListAdapter; it gets mEntities itself, not a copy made here.
        mAdapter = new MyMarkAdapter(new WeakReference<Context>(this).get(), mEntities);
        mLvProducts.setAdapter(mAdapter);
        mLvProducts.setSelection(0);

        mLvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem receives the row id cast to int, so the right product is found only
                // where the adapter's ids equal row positions.
                ProductListItem entity = (ProductListItem) parent.getAdapter().getItem((int) id);
                Intent intent = new Intent(MyMarkActivity.this, ProductInfoActivity.class);
                intent.putExtra("id", entity.prodId);
                intent.putExtra("prodDetailHref", entity.prodDetailHref);
                // With CLEAR_TOP, an existing ProductInfoActivity in the task is brought forward
                // and the activities above it are closed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        mLvProducts.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                View firstView = view.getChildAt(firstVisibleItem);
                // Pull-to-refresh is enabled only when row 0 is visible and its top touches the
                // list's top edge, or no child exists, so a pull in mid-list scrolls instead.
                if (firstVisibleItem == 0
                        && (firstView == null || firstView.getTop() == 0)) {
                    mSwipeLayout.setEnabled(true);
                } else {
                    mSwipeLayout.setEnabled(false);
                }

                if (!mIsRequestingProducts) {
                    // Example: first visible 10, 5 visible, 15 total gives 15 >= 15, so the next
                    // page is requested if one exists; an empty list, 0 >= 0, also passes.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                        if (mHasNextPage) {
                            tryRequestData(mRequestType, mRequestPageIndex);
                        }
                    }
                }
            }
        });
        tryRequestData(mRequestType, 1);

        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A request is still in flight, so the refresh is dropped and the list kept for
                // the pending reply to add to.
                if (mIsRequestingProducts) {
                    if (mSwipeLayout.isRefreshing()) {
                        mSwipeLayout.setRefreshing(false);
                    }
                    return;
                }
                // Clears the rows and resets paging before asking for page 1, so that reply fills
                // an empty list.
                if (mEntities != null) {
                    mEntities.clear();
                    mAdapter.notifyDataSetChanged();
                }
                mHasNextPage = false;
                mRequestPageIndex = 1;
                tryRequestData(mRequestType, 1);
            }
        });
    }

    /**
     * Synchronized, so the check and the setting of the flag happen together; a call made while a
     * request is pending is dropped, and only pageIndex is sent.
     */
    private synchronized void tryRequestData(int type, int pageIndex) {
        if (!mIsRequestingProducts) {
            HashMap<String, String> param = new HashMap<>(1);
            param.put("pageIndex", String.valueOf(pageIndex));
            mIsRequestingProducts = true;
            NetworkCallEvent event = new NetworkCallEvent<>(EventSet.CALL_GET_MY_PRODUCTS, EventManager.Category.NORMAL, param);
            EventManager.getInstance().postEvent(event);
        }
    }


    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNormalAckEvent(AckEvent event) {
        if (event != null) {
            switch (event.eventId) {
                case EventSet.ACK_GET_MY_PRODUCTS:
                    // The spinner state is read on this background thread, but stopping it is
                    // posted to the UI thread.
                    if (mSwipeLayout != null && mSwipeLayout.isRefreshing()) {

                        this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSwipeLayout.setRefreshing(false);
                            }
                        });

                    }
                    if (event.data != null && event.data instanceof ProductList) {
                        ProductList productlist = (ProductList) event.data;
                        if (productlist.result == 1) {
                            List<ProductListItem> entities = productlist.list;
                            // Example: page 1 returns with nextPage 1, so the index moves from 1
                            // to 2 and the next scroll-triggered request asks for page 2.
                            mHasNextPage = (productlist.nextPage == 1);
                            if (mHasNextPage) {
                                mRequestPageIndex++;
                            }
                            if (entities != null) {
                                // Added on the UI thread together with the adapter's notification.
                                final List<ProductListItem> page = entities;
                                this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mEntities.addAll(page);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                        // Posted whenever the payload is a ProductList, even when result is not 1
                        // and no rows were added.
                        this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    // Cleared on the UI thread once the page's rows are in and the page index has
                    // moved on, and whatever the payload, so a bad one still allows a new request.
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mIsRequestingProducts = false;
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Error 503, the failure of request 103, releases the in-flight guard.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNormalAckErrEvent(AckErrEvent event) {
        switch (event.eventId) {
            case EventSet.ACK_ERR_GET_MY_PRODUCTS:
                // Cleared at once on the background thread, unlike the success path, so the next
                // request can start as soon as the error arrives.
                mIsRequestingProducts = false;
                if (mSwipeLayout != null && mSwipeLayout.isRefreshing()) {
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeLayout.setRefreshing(false);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the same object registered in onCreate, so later replies no longer reach this
        // activity.
        EventManager.getInstance().unregister(new WeakReference<Object>(this).get());

    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        toolbar.showOverflowMenu();
        // Inflates the custom toolbar content; its back image finishes the activity.
        getLayoutInflater().inflate(R.layout.toolbar_activity_my_makr, toolbar);
        //设置退出按钮
        View v = toolbar.findViewById(R.id.img_back);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyMarkActivity.this.finish();
            }
        });
    }
}
