/*
 * Shows banners fetched over the event bus in three lists, sorting each banner by its
 * activityStatus of 1, 2 or 3 into mUpcomingList, mOngoingList or mEndedList, which the three
 * inner adapters read directly. onCreate builds the views and adapters, registers with
 * EventManager, then posts one page-1 request for each bannerType from 1 to 3. Every
 * ACK_GET_MY_ACTIVITY reply is appended to the lists on the main thread, then the adapters and the
 * empty-state layout are updated. Pull-to-refresh clears the lists and repeats the three requests,
 * and a load gesture asks for the next page only while mHasNextPage is set. Tapping a row in the
 * second list opens its link in AdsWebActivity, and onDestroy unregisters from the bus.
 */
package com.solrivik.insurcircle.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrivik.dm.StorageManager;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.context.BaseActivity;
import com.solrivik.insurcircle.core.EventSet;
import com.solrivik.insurcircle.core.model.Banner;
import com.solrivik.insurcircle.core.model.BannerList;
import com.solrivik.insurcircle.ui.RefreshLayout;
import com.solrivik.insurcircle.widget.ListViewNoScroll;
import com.solrivik.utils.TextTools;
import com.solrivik.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyEventActivity extends BaseActivity {
    /**
     * One ListViewNoScroll per status list; only mLvOngoing gets a click listener, so rows in the
     * other two lists do nothing when tapped.
     */
    private ListViewNoScroll mLvUpcoming, mLvOngoing, mLvEnded;
    private MyAdapter1 mMyAdapter1;
    private MyAdapter2 mMyAdapter2;
    private MyAdapter3 mMyAdapter3;
    /**
     * Backing lists shared with the adapters, which index them directly; initview creates them
     * once and later code only clears or appends, so the adapters always see the same list
     * objects.
     */
    private ArrayList<Banner> mUpcomingList;
    private ArrayList<Banner> mOngoingList;
    private ArrayList<Banner> mEndedList;
    private TextView mUpcomingTitle;
    private RelativeLayout mNoOngoingLayout;
    /**
     * The load listener asks for page mPageIndex + 1, and refresh resets this to 0, so the first
     * load after a refresh asks for page 1.
     */
    private int mPageIndex;
    /**
     * Gates the load listener; it starts false, and both refresh and every load that passes the
     * check set it back to false.
     */
    private boolean mHasNextPage = false;
    private RefreshLayout mSwipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_event);
        // Must run before registering and posting requests, because the reply handler writes into
        // the lists and notifies the adapters that initview creates.
        initview();

        // WeakReference.get() returns this activity at once, so the object registered here is the
        // same one unregistered in onDestroy.
        EventManager.getInstance().register(new WeakReference<Object>(this).get());

        // Three page-1 requests, one per bannerType; the reply handler does not tell the replies
        // apart and sorts every banner by its activityStatus instead.
        getMyEvent(1, 1);
        getMyEvent(1, 2);
        getMyEvent(1, 3);

        mSwipeLayout.setColorSchemeResources(R.color.goldenrod);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each list is cleared and its adapter notified before the request is reposted, so
                // the replies fill empty lists instead of adding a second copy of the old rows.
                if (null != mUpcomingList) {
                    mUpcomingList.clear();
                    mMyAdapter1.notifyDataSetChanged();
                }
                getMyEvent(1, 1);

                if (null != mOngoingList) {
                    mOngoingList.clear();
                    mMyAdapter2.notifyDataSetChanged();
                }
                getMyEvent(1, 2);

                if (null != mEndedList) {
                    mEndedList.clear();
                    mMyAdapter3.notifyDataSetChanged();
                }
                getMyEvent(1, 3);

                // The spinner is stopped here at once, without waiting for the three replies to
                // arrive.
                mPageIndex = 0;
                mHasNextPage = false;
                mSwipeLayout.setRefreshing(false);
            }
        });

        mSwipeLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The check runs 1000 ms after the gesture; when mHasNextPage is false nothing is
                // requested. With mPageIndex at 0, each of the three calls asks for page 1.
                mSwipeLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mHasNextPage) {
                            mHasNextPage = false;
                            getMyEvent(mPageIndex + 1, 1);
                            getMyEvent(mPageIndex + 1, 2);
                            getMyEvent(mPageIndex + 1, 3);
                            // These notifications run right after the requests are posted, before
                            // any reply; the new rows appear when the reply handler notifies
                            // again.
                            mMyAdapter1.notifyDataSetChanged();
                            mMyAdapter2.notifyDataSetChanged();
                            mMyAdapter3.notifyDataSetChanged();
                            mSwipeLayout.setLoading(false);
                        }
                    }
                }, 1000);
            }
        });

        mLvOngoing.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because MyAdapter2.getItem returns the Banner; the other two
                // adapters return the position, so this listener fits only mLvOngoing.
                Banner banner = (Banner) parent.getAdapter().getItem(position);
                //点击某一行,跳转页面并传值
                if (banner != null) {
                    Intent it = new Intent(MyEventActivity.this, AdsWebActivity.class);
                    it.putExtra("linkUrl", banner.linkUrl);
                    it.putExtra("title", banner.title);

                    // Session value read from preferences, empty when absent, and passed to the
                    // web page as an extra next to the link and title.
                    String ssid = StorageManager.getInstance(mAppContext).getPreferValue("BAApplication", "TOU360SSID", "");
                    it.putExtra("TOU360SSID", ssid);
                    // The intent is built in every case, but it is started only when
                    // TextTools.notNull accepts the link.
                    if (TextTools.notNull(banner.linkUrl)) {
                        startActivity(it);
                    }
                }
            }
        });
    }

    /**
     * Creates the three lists before the adapters, since each adapter's getCount and getView read
     * its list from the activity.
     */
    private void initview() {
        mUpcomingTitle = (TextView) findViewById(R.id.tv_title_upcoming);
        mLvUpcoming = (ListViewNoScroll) findViewById(R.id.lv1);
        mLvOngoing = (ListViewNoScroll) findViewById(R.id.lv2);
        mLvEnded = (ListViewNoScroll) findViewById(R.id.lv3);
        mNoOngoingLayout = (RelativeLayout) findViewById(R.id.re_ing_nor);
        mSwipeLayout = (RefreshLayout) findViewById(R.id.swipeLayout);
        mUpcomingList = new ArrayList<>();
        mOngoingList = new ArrayList<>();
        mEndedList = new ArrayList<>();
        mMyAdapter1 = new MyAdapter1(this);
        mLvUpcoming.setAdapter(mMyAdapter1);
        mMyAdapter2 = new MyAdapter2(this);
        mLvOngoing.setAdapter(mMyAdapter2);
        mMyAdapter3 = new MyAdapter3(this);
        mLvEnded.setAdapter(mMyAdapter3);
    }

    /**
     * Sends a two-entry parameter map of page and banner type as a CALL_GET_MY_ACTIVITY call; the
     * answer comes back as an event handled by onNormalAckEvent, not as a return value.
     */
    private synchronized void getMyEvent(int pageIndex, int bannerType) {
        HashMap<String, String> params = new HashMap<>(2);
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("bannerType", String.valueOf(bannerType));

        NetworkCallEvent callEvent = new NetworkCallEvent<>(EventSet.CALL_GET_MY_ACTIVITY, EventManager.Category.NORMAL, params);
        EventManager.getInstance().postEvent(callEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNormalAckEvent(AckEvent event) {
        // ThreadMode.MAIN delivers this on the main thread, so the lists and the layout visibility
        // can be changed directly here.
        switch (event.eventId) {
            case EventSet.ACK_GET_MY_ACTIVITY:
                // Replies with result other than 1, or an empty list, leave the lists unchanged;
                // the empty-state layout is set after every reply.
                if (event.data != null && event.data instanceof BannerList) {
                    BannerList list = (BannerList) event.data;
                    if (list.result == 1) {
                        if (list.list != null && list.list.size() > 0) {
                            // A banner whose activityStatus is not 1, 2 or 3 is dropped without
                            // being shown.
                            for (Banner banner : list.list) {
                                // sort banners into the three lists by activity status
                                if (banner.activityStatus==1) {
                                    mUpcomingList.add(banner);
                                } else if (banner.activityStatus==2) {
                                    mOngoingList.add(banner);
                                } else if (banner.activityStatus==3) {
                                    mEndedList.add(banner);
                                }
                            }

                            // This subscriber already runs on the main thread, so runOnUiThread
                            // executes the notifications immediately.
                            this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mMyAdapter1.notifyDataSetChanged();
                                    mMyAdapter2.notifyDataSetChanged();
                                    mMyAdapter3.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
                // The empty-state layout tracks only the second list. It becomes visible when no
                // status-2 items remain, also after a refresh that cleared them.
                if (null != mOngoingList && mOngoingList.isEmpty()) {
                    mNoOngoingLayout.setVisibility(View.VISIBLE);
                } else {
                    mNoOngoingLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNormalAckErrEvent(AckErrEvent event) {
        switch (event.eventId) {
            case EventSet.ACK_ERR_GET_MY_ACTIVITY:
                ToastUtils.show(MyEventActivity.this, "网络连接错误，请检查你的网络设置");
                break;
            default:
                break;
        }
    }

    /**
     * Adapter for mUpcomingList. Its getItem returns the position rather than the Banner, so callers must
     * read mUpcomingList directly.
     */
    public class MyAdapter1 extends BaseAdapter {
        /**
         * Built from the activity context passed in by initview and used to inflate each new row.
         */
        private LayoutInflater mInflater = null;

        private MyAdapter1(Context context) {
            //根据context上下文加载布局
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            //How many items are in the data set represented by this Adapter.在此适配器中所代表的数据集中的条目数
            return null != mUpcomingList ? mUpcomingList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            //Get the row id associated with the specified position in the list.获取在列表中与特定位置对应的行id
            return position;
        }

        //Get a View that displays the data at the specified position in the data set.获取一个在数据集中指定索引的视图来显示数据
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //如果缓存convertView为空，则需要创建View
            ViewHolder1 holder;
            // A recycled row keeps its ViewHolder1 in its tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder1();
                //根据自定义的Item布局加载布局
                convertView = mInflater.inflate(R.layout.item_my_event_lv1, null);
                holder.imgAvatar= (ImageView) convertView.findViewById(R.id.img_lv);
                holder.title= (TextView) convertView.findViewById(R.id.tv_title_upcoming);
                //将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder1) convertView.getTag();
            }
            // Row data is read from mUpcomingList by position rather than through getItem, which
            // returns only the position.
            Banner banner = mUpcomingList.get(position);
            if (banner != null) {
                // Glide loads imgUrl as a bitmap into the row image, with default_event shown
                // while it loads and when loading fails.
                Glide.with(MyEventActivity.this).load(banner.imgUrl).asBitmap().placeholder(R.mipmap.default_event).error(R.mipmap.default_event)
                        .into(holder.imgAvatar);

            }
            holder.title.setText(banner.title);
            return convertView;
        }
    }

    /**
     * Static, so holders kept in row tags hold no reference to the activity.
     */
    static class ViewHolder1 {
        public ImageView imgAvatar;
        public TextView title;
    }


    /**
     * Adapter for mOngoingList; getItem returns the Banner itself, which the click handler relies on.
     */
    public class MyAdapter2 extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private MyAdapter2(Context context) {
            //根据context上下文加载布局
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            //How many items are in the data set represented by this Adapter.在此适配器中所代表的数据集中的条目数
            return null != mOngoingList ? mOngoingList.size() : 0;
        }

        @Override
        public Banner getItem(int position) {
            // Get the data item associated with the specified position in the data set.获取数据集中与指定索引对应的数据项
            return null != mOngoingList ? mOngoingList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            //Get the row id associated with the specified position in the list.获取在列表中与特定位置对应的行id
            return position;
        }

        //Get a View that displays the data at the specified position in the data set.获取一个在数据集中指定索引的视图来显示数据
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //如果缓存convertView为空，则需要创建View
            ViewHolder2 holder;
            if (convertView == null) {
                holder = new ViewHolder2();
                //根据自定义的Item布局加载布局
                convertView = mInflater.inflate(R.layout.item_my_event_lv, null);
                holder.imgAvatar= (ImageView) convertView.findViewById(R.id.img_lv);
                //将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }
            // Read straight from mOngoingList, the same list getItem returns from.
            Banner banner = mOngoingList.get(position);
            if (banner != null) {
                Glide.with(MyEventActivity.this).load(banner.imgUrl).asBitmap().placeholder(R.mipmap.default_event).error(R.mipmap.default_event)
                        .into(holder.imgAvatar);

            }
            return convertView;
        }
    }

    static class ViewHolder2 {
        public ImageView imgAvatar;
    }


    /**
     * Adapter for mEndedList, using the same item layout as mOngoingList and no title. getItem returns the
     * position.
     */
    public class MyAdapter3 extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private MyAdapter3(Context context) {
            //根据context上下文加载布局
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            //How many items are in the data set represented by this Adapter.在此适配器中所代表的数据集中的条目数
            return null != mEndedList ? mEndedList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            //Get the row id associated with the specified position in the list.获取在列表中与特定位置对应的行id
            return position;
        }

        //Get a View that displays the data at the specified position in the data set.获取一个在数据集中指定索引的视图来显示数据
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //如果缓存convertView为空，则需要创建View
            ViewHolder3 holder;
            if (convertView == null) {
                holder = new ViewHolder3();
                //根据自定义的Item布局加载布局
                convertView = mInflater.inflate(R.layout.item_my_event_lv, null);
                holder.imgAvatar= (ImageView) convertView.findViewById(R.id.img_lv);
                //将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder3) convertView.getTag();
            }
            // Read straight from mEndedList, since this adapter's getItem returns the position.
            Banner banner = mEndedList.get(position);
            if (banner != null) {
                Glide.with(MyEventActivity.this).load(banner.imgUrl).asBitmap().placeholder(R.mipmap.default_event).error(R.mipmap.default_event)
                        .into(holder.imgAvatar);

            }
            return convertView;
        }
    }

    static class ViewHolder3 {
        public ImageView imgAvatar;
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        toolbar.showOverflowMenu();
        // Inflates the custom toolbar content into the toolbar; its back view finishes the
        // activity.
        getLayoutInflater().inflate(R.layout.toolbar_activity_my_event, toolbar);
        //设置退出按钮
        View v = toolbar.findViewById(R.id.lv_back);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyEventActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the same object registered in onCreate, so no further replies reach the
        // handlers after this activity is destroyed.
        EventManager.getInstance().unregister(new WeakReference<Object>(this).get());
    }
}
