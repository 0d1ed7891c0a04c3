/*
 * Loads one category's products from an event bus page by page and shows them in a pull-to-refresh
 * list, where tapping a row opens its detail screen. onCreate reads the filter values from the
 * launching Intent, wires the list, scroll and refresh listeners, and posts the page-1 request.
 * tryRequestData builds the query map and raises a requesting flag. The ack handlers clear that
 * flag, advance the page index when the reply reports a next page, and append rows on the UI
 * thread. The activity registers with the event bus in onCreate and unregisters in onDestroy.
 */
package com.solrivik.insurcircle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.adapter.ProductListAdapter;
import com.solrivik.insurcircle.context.BaseActivity;
import com.solrivik.insurcircle.core.EventSet;
import com.solrivik.insurcircle.core.model.ProductList;
import com.solrivik.insurcircle.core.model.ProductListItem;
import com.solrivik.utils.Constants;
import com.solrivik.utils.TextTools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 产品列表显示Activity.
 * Shows the product list for one category and pages through it. Results are filled in from
 * event-bus callbacks that run on a background thread.
 */
public class ProductListActivity extends BaseActivity {

    private ListView mLvProducts;
    private ProductListAdapter mAdapter;
    private List<ProductListItem> mEntities;
    /**
     * Chooses which filter tryRequestData sends (age range, riskClass or discountType); it is set
     * once in initRequestParams.
     */
    private int mCategory;
    private int riskClass;
    private String discountType;
    private String minAge;
    /**
     * Stays null when the low age exceeds the high age, so applyAgeHigh is then left out of every
     * request.
     */
    private String maxAge;
    /**
     * These three are volatile because the ack handlers write them on a background thread and the
     * UI thread reads them. mRequestPageIndex is the page a scroll-triggered load asks for, and it
     * advances only on a successful reply whose nextPage is 1.
     */
    private volatile int mRequestPageIndex = 1;
    private volatile boolean mHasNextPage = false;
    /**
     * Raised after each post and lowered by either ack handler; while raised, end-of-list loads
     * are skipped and refreshes are dropped.
     */
    private volatile boolean mIsRequestingProducts = false;
    private TextView mTvTitle;
    private SwipeRefreshLayout mSwipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list_new);
        // Registration comes before the first request is posted, so the ack handlers are
        // subscribed by the time a reply can arrive.
        EventManager.getInstance().register(new WeakReference<ProductListActivity>(this).get());

        TextView tipView = (TextView) findViewById(R.id.id_recommend_tips);
        setButtonDrawableSize(tipView, R.mipmap.ic_tip_icon, 20.0F, 20.0F, 0, 2.0F);

        final Intent intent = getIntent();
        // Must run before the request at the end of onCreate, because it fills mCategory and the
        // filter fields that tryRequestData reads.
        initRequestParams(intent);

        String pageTitle = intent.getStringExtra("title");
        // mTvTitle is assigned only in onCreateCustomToolBar, so this relies on that callback
        // having run already.
        if (TextTools.isNotNull(pageTitle)) {
            mTvTitle.setText(pageTitle);
        }
        String tip = intent.getStringExtra("tip");
        TextView tipTv = (TextView) findViewById(R.id.tv_pro_tip);
        if (TextTools.isNotNull(tip)) {
            tipTv.setText(tip);
        }

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.sp_refresh_rl);
        mSwipeLayout.setColorSchemeResources(R.color.goldenrod);

        mLvProducts = (ListView) findViewById(R.id.iv_product_items);
        mEntities = new ArrayList<>();
        mAdapter = new ProductListAdapter(this, mEntities);
        mLvProducts.setAdapter(mAdapter);
        mLvProducts.setSelection(0);
        mLvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProductListItem item = (ProductListItem) parent.getAdapter().getItem((int) id);
                Intent detailIntent = new Intent(ProductListActivity.this, ProductInfoActivity.class);
                detailIntent.putExtra("id", item.id);
                detailIntent.putExtra("prodDetailHref", item.prodDetailHref);
                // The detail screen gets the product id and its detail link.
                detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(detailIntent);
            }
        });
        mLvProducts.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                View firstView = view.getChildAt(firstVisibleItem);
                // Pull-to-refresh is enabled only while the list sits at its very top (first item
                // shown and its top edge at 0), so a downward drag elsewhere scrolls the list
                // instead of refreshing.
                if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
                    mSwipeLayout.setEnabled(true);
                } else {
                    mSwipeLayout.setEnabled(false);
                }

                // The end is reached when the visible rows reach the last row, e.g. 15 + 5 >= 20
                // with 20 rows loaded. That page is requested only if the last reply reported more
                // pages and no request is pending.
                if (!mIsRequestingProducts && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    if (mHasNextPage) {
                        tryRequestData(mCategory, mRequestPageIndex);
                    }
                }
            }
        });

        // The first load always asks for page 1, whatever mRequestPageIndex holds.
        tryRequestData(mCategory, 1);

        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While a request is still in flight, the refresh is dropped and the spinner is
                // stopped, so no second request is sent and the list is kept for that reply.
                if (mIsRequestingProducts) {
                    if (mSwipeLayout.isRefreshing()) {
                        mSwipeLayout.setRefreshing(false);
                    }
                } else {
                    // The rows are cleared before the new page-1 request, so replies append to an
                    // empty list.
                    if (mEntities != null) {
                        mEntities.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    tryRequestData(mCategory, 1);
                    // This reset happens after the post, so the page-1 reply sets the index again,
                    // e.g. to 2 when it reports a next page.
                    mHasNextPage = false;
                    mRequestPageIndex = 1;
                }
            }
        });
    }

    private void initRequestParams(Intent intent) {
        // A missing category extra falls back to the age category.
        mCategory = intent.getIntExtra(Constants.EXTRA_PRO_CATEGORY, Constants.PRO_CATEGORY_AGE);
        switch (mCategory) {
            case Constants.PRO_CATEGORY_AGE:
                int min = intent.getIntExtra("applyAgeLow", 0);
                int max = intent.getIntExtra("applyAgeHigh", 0);
                minAge = String.valueOf(min);
                // With low 18 and high 60 both bounds are kept. With low 60 and high 18 only "60"
                // is kept. Missing extras give 0 and 0, so both are sent as "0".
                if (min <= max) {
                    maxAge = String.valueOf(max);
                }
                break;
            case Constants.PRO_CATEGORY_TYPE:
                riskClass = intent.getIntExtra("riskClass", 0);
                break;
            case Constants.PRO_CATEGORY_DISCOUNT:
                String discountProd = intent.getStringExtra("discountProd");
                // Any value other than "T", including a missing extra, is sent as "F".
                discountType = "T".equals(discountProd) ? "T" : "F";
                break;
            default:
                break;
        }
    }

    private synchronized void tryRequestData(int type, int pageIndex) {
        HashMap<String, String> param = new HashMap<>(3);
        param.put("pageIndex", String.valueOf(pageIndex));
        // A category outside these three sends only pageIndex.
        switch (type) {
            case Constants.PRO_CATEGORY_AGE:
                if (TextTools.isNotNull(minAge)) {
                    param.put("applyAgeLow", minAge);
                }
                if (TextTools.isNotNull(maxAge)) {
                    param.put("applyAgeHigh", maxAge);
                }
                break;
            case Constants.PRO_CATEGORY_TYPE:
                param.put("riskClass", String.valueOf(riskClass));
                break;
            case Constants.PRO_CATEGORY_DISCOUNT:
                param.put("discountProd", discountType);
                break;
            default:
                break;
        }
        NetworkCallEvent event = new NetworkCallEvent<HashMap<String, String>>(
                EventSet.CALL_GET_PRODUCTS,
                EventManager.Category.NORMAL,
                param);
        EventManager.getInstance().postEvent(event);
        // Raised only after the post, and stays up until an ack handler lowers it.
        mIsRequestingProducts = true;
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        LayoutInflater inflater = getLayoutInflater();
        // The custom toolbar layout is inflated into the Toolbar itself, and its back icon just
        // finishes the activity.
        inflater.inflate(R.layout.toolbar_product_list, toolbar);
        toolbar.findViewById(R.id.iv_nav_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTvTitle = (TextView) toolbar.findViewById(R.id.tv_page_title);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs on a background thread. List additions and the adapter's notification happen through
     * runOnUiThread. Event 280 is the only reply handled.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNormalAckEvent(AckEvent event) {
        if (event != null) {
            if (event.eventId == EventSet.ACK_GET_PRODUCTS) {
                // The spinner is stopped for any reply to this request, successful or not.
                if (mSwipeLayout != null && mSwipeLayout.isRefreshing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeLayout.setRefreshing(false);
                        }
                    });
                }
                if (event.data != null) {
                    if (event.data instanceof ProductList) {
                        ProductList list = (ProductList) event.data;
                        // A result other than 1 adds no rows and leaves the page state alone, but
                        // the requesting flag is still cleared below.
                        if (list.result == 1) {
                            List<ProductListItem> entities = list.list;
                            // Example: a page-1 reply with nextPage 1 moves the index to 2, so the
                            // next end-of-list scroll asks for page 2. Any other nextPage value
                            // stops further scroll loads.
                            mHasNextPage = (list.nextPage == 1);
                            if (mHasNextPage) {
                                mRequestPageIndex++;
                            }
                            if (entities != null) {
                                // The page is captured in a final local so the Runnable can add it
                                // on the UI thread.
                                final List<ProductListItem> page = entities;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mEntities.addAll(page);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
                // Cleared on the UI thread once the page's rows are in and the page index has moved
                // on, so no scroll in between asks for a page.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIsRequestingProducts = false;
                    }
                });
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNormalAckErrEvent(AckErrEvent event) {
        if (event.eventId == EventSet.ACK_ERR_GET_PRODUCTS) {
            // Lowered at once on this thread, unlike the success path. Because mRequestPageIndex
            // was not advanced, the next end-of-list scroll asks for the same page again.
            mIsRequestingProducts = false;
            if (mSwipeLayout != null && mSwipeLayout.isRefreshing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeLayout.setRefreshing(false);
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in onCreate, so this activity gets no more acks after it is
        // destroyed.
        EventManager.getInstance().unregister(new WeakReference<ProductListActivity>(this).get());
    }
}
