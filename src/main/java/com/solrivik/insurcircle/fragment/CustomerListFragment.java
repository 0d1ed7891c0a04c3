/*
 * Shows the agent's customers in a paged list with pull-to-refresh and load-on-scroll, and opens a
 * chat with an online service staff member. Each request is a NetworkCallEvent posted through
 * EventManager. Replies come back as AckEvent or AckErrEvent to subscribers on a background
 * thread, which hand view work to the main thread through mRoot.post or mUiHandler. The scroll and
 * refresh listeners share mIsRequesting, mHasNextPage and mNextPageIndex with the reply handlers:
 * posting a request sets mIsRequesting, and handling its reply clears it. Registration with
 * EventManager happens in onActivityCreated, before the first request, and is undone in
 * onDestroyView.
 */
package com.solrivik.insurcircle.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.solrivik.chat.ChatConfig;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.activity.ChatActivity;
import com.solrivik.insurcircle.activity.CustomerDetailActivity;
import com.solrivik.insurcircle.adapter.CustomerListAdapter;
import com.solrivik.insurcircle.context.BidaAgentApplication;
import com.solrivik.insurcircle.core.EventSet;
import com.solrivik.insurcircle.core.account.AccountManager;
import com.solrivik.insurcircle.core.model.CustomerItem;
import com.solrivik.insurcircle.core.model.CustomerList;
import com.solrivik.insurcircle.core.model.CustomerService;
import com.solrivik.utils.CircleBitmapImageViewTarget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CustomerListFragment extends Fragment {

    private View mRoot;
    /**
     * Bound to the main looper, so work posted from the background subscriber runs on the UI
     * thread whether or not mRoot is attached yet.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private ListView mLvCustomers;
    private SwipeRefreshLayout mSwipeLayout;
    private CustomerListAdapter mAdapter;

    /**
     * Backing list shared with mAdapter. Each page's rows are appended to it and a pull-to-refresh
     * clears it, so every change must be followed by notifyDataSetChanged.
     */
    private List<CustomerItem> mEntities;

    /**
     * Page to ask for when the list is scrolled to the end. It starts at 1 and grows by one after
     * a reply that reports another page, so after page 1 arrives with nextPage 1 it becomes 2.
     */
    private int mNextPageIndex = 1;
    private boolean mHasNextPage = false;
    /**
     * True from the moment a request is posted until its success or error reply is handled; while
     * it is set, both refresh and scroll loading hold off.
     */
    private boolean mIsRequesting = false;

    private ImageView mIvServiceStaff;
    private View mLLService;

    /**
     * Application context taken from the application singleton, used for the Glide load and for
     * AccountManager.
     */
    private Context mAppContext;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_customer_list, container, false);
        mAppContext = BidaAgentApplication.getInstance().getApplicationContext();
        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventManager.getInstance().register(this);

        mLvCustomers = (ListView) mRoot.findViewById(R.id.lv_consumers);
        mSwipeLayout = (SwipeRefreshLayout) mRoot.findViewById(R.id.sl_swipe_layout);

        mSwipeLayout.setColorSchemeResources(R.color.goldenrod);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With a request still pending, a pull only hides the spinner; the pending reply
                // is then appended as usual.
                if (mIsRequesting) {
                    if (mSwipeLayout != null && mSwipeLayout.isRefreshing()) mSwipeLayout.setRefreshing(false);
                } else {
                    // Otherwise the rows are dropped and page 1 is requested. mHasNextPage stays
                    // false until the reply says otherwise, so scrolling cannot ask for a later
                    // page in the meantime.
                    if (mEntities != null) {
                        mEntities.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    tryRequestCustomers(1);
                    mNextPageIndex = 1;
                    mHasNextPage = false;
                }
            }
        });

        mEntities = new ArrayList<>();
        mAdapter = new CustomerListAdapter(getActivity(), mEntities);
        mLvCustomers.setAdapter(mAdapter);

        mLvCustomers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), CustomerDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                // The tapped row's userId goes to the detail screen under the "userId" key.
                bundle.putInt("userId", mEntities.get(position).userId);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        });

        mLvCustomers.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Swipe refresh is enabled only at the top of the list: the first visible item is
                // 0 and the checked child is missing or has its top edge at 0. Anywhere else a
                // downward drag scrolls the list instead of refreshing.
                View firstView = view.getChildAt(firstVisibleItem);
                if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
                    mSwipeLayout.setEnabled(true);
                } else {
                    mSwipeLayout.setEnabled(false);
                }

                // onScroll fires many times, and mIsRequesting keeps it to one request at a time.
                // Example: first visible 15 plus 5 visible reaches a total of 20, so if the last
                // reply reported more pages, mNextPageIndex is requested.
                if (! mIsRequesting && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    if (mHasNextPage) {
                        tryRequestCustomers(mNextPageIndex);
                    }
                }
            }
        });

        mIvServiceStaff = (ImageView) mRoot.findViewById(R.id.iv_service_avatar);
        // The staff avatar is loaded by Glide as a center-cropped bitmap into a
        // CircleBitmapImageViewTarget.
        Glide.with(mAppContext).load(R.mipmap.ic_service_staff).asBitmap().centerCrop().into(new CircleBitmapImageViewTarget(getActivity(), mIvServiceStaff));
        mLLService = mRoot.findViewById(R.id.ll_service_staff);
        mLLService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the server for an online service agent; the ACK_GET_ONLINE_SERVICE case in
                // onNormalAckEvent opens the chat once the reply arrives.
                NetworkCallEvent event = new NetworkCallEvent(EventSet.CALL_GET_ONLINE_SERVICE, EventManager.Category.NORMAL);
                EventManager.getInstance().postEvent(event);
            }
        });

        // A new view starts a new list from page 1.
        mNextPageIndex = 1;
        tryRequestCustomers(1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventManager.getInstance().unregister(this);
    }

    /**
     * Posts a customer-list call whose only parameter is the page number under "pageIndex", then
     * marks a request as pending. The reply arrives as ACK_GET_MY_CUSTOMER_LIST or
     * ACK_ERR_GET_MY_CUSTOMER_LIST.
     */
    private synchronized void tryRequestCustomers(final int index) {
        Map<String, String> params = new HashMap<>(1);
        params.put("pageIndex", String.valueOf(index));
        NetworkCallEvent callEvent = new NetworkCallEvent(EventSet.CALL_GET_MY_CUSTOMER_LIST, EventManager.Category.NORMAL, params);
        EventManager.getInstance().postEvent(callEvent);
        mIsRequesting = true;
    }

    /**
     * Delivered on a background thread, so every view change below is posted to mRoot, and the
     * list's rows and in-flight flag to the main looper, which takes them even before mRoot is
     * attached.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNormalAckEvent(AckEvent event) {
        switch (event.eventId) {
            case EventSet.ACK_GET_MY_CUSTOMER_LIST:
                stopSwipeRefreshing();
                // Only a CustomerList with result 1 changes rows or paging. Any other reply still
                // falls through to clear mIsRequesting below.
                if (event.data != null && event.data instanceof CustomerList) {
                    CustomerList customerList = (CustomerList) event.data;
                    if (customerList.result == 1) {
                        if (customerList.list != null && ! customerList.list.isEmpty()) {
                            // The adapter's rows change on the main thread, with its notification,
                            // so a layout in between never finds them changed unannounced.
                            final List<CustomerItem> page = customerList.list;
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mEntities.addAll(page);
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                            // A nextPage of 1 means another page exists. For example, a reply to
                            // page 2 with nextPage 1 moves mNextPageIndex to 3, while an empty or
                            // missing list ends paging.
                            mHasNextPage = (customerList.nextPage == 1);
                            if (mHasNextPage) {
                                ++mNextPageIndex;
                            }
                        } else {
                            mHasNextPage = false;
                        }
                    }
                }
                // Cleared on the main thread once the page's rows are in and the page index has
                // moved on, so no scroll in between asks for a page.
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mIsRequesting = false;
                    }
                });
                // Also posts a separate adapter notification through mRoot.
                refresh(false);
                break;
            case EventSet.ACK_GET_ONLINE_SERVICE:
                if (event.data != null && event.data instanceof CustomerService) {
                    final CustomerService cs = (CustomerService) event.data;
                    if (cs.result == 1) {
                        // Starts ChatActivity on the main thread as a one-to-one chat. It passes
                        // the agent's id as a string, the agent's real name and the signed-in
                        // user's name.
                        mRoot.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(getActivity(), ChatActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("itemPos", 0);
                                intent.putExtra("chatType", ChatConfig.CHAT_TYPE_C2C);
                                intent.putExtra("realname", cs.realname);
                                intent.putExtra("id", String.valueOf(cs.agentId));
                                intent.putExtra("avatar", "R.mipmap.ic_service_staff");
                                intent.putExtra("user_avatar", "");
                                intent.putExtra("user_name", AccountManager.getInstance(mAppContext).getUsername());
                                startActivity(intent);
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Notifies the adapter directly when the caller is already on the main thread, and otherwise
     * posts the notification to mRoot. The null check is repeated inside the Runnable because it
     * runs later.
     */
    private void refresh(boolean isMainThread) {
        if (isMainThread) {
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
        } else {
            if (mAdapter != null) {
                mRoot.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mAdapter != null) mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Hides the pull-to-refresh spinner from any thread by posting the change to mRoot.
     */
    private void stopSwipeRefreshing() {
        mRoot.post(new Runnable() {
            @Override
            public void run() {
                if (mSwipeLayout != null && mSwipeLayout.isRefreshing()) mSwipeLayout.setRefreshing(false);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNormalAckErrEvent(AckErrEvent event) {
        switch (event.eventId) {
            case EventSet.ACK_ERR_GET_MY_CUSTOMER_LIST:
                stopSwipeRefreshing();
                mIsRequesting = false;
                refresh(false);
                break;
            default:
                break;
        }
    }

}
