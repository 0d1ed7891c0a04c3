/*
 * Shows the signed-in user's score log as a paged list with pull-to-refresh and load-more. Each
 * page is requested by posting a network event, and the reply comes back on the main thread
 * through onNormalAckEvent, which appends rows to the shared data list. pageIndex, isNextpage and
 * isLoadNext are shared between the refresh callbacks and that handler: the handler advances the
 * page and records whether more exist, and load-more reads them. Register with EventManager in
 * onCreate before the first request, and unregister in onDestroy.
 */
package com.solrivik.insurcircle.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.context.BaseActivity;
import com.solrivik.insurcircle.core.EventSet;
import com.solrivik.insurcircle.core.model.Score;
import com.solrivik.insurcircle.core.model.ScoreList;
import com.solrivik.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PointsDetailActivity extends BaseActivity {

    private ListView lv;
    private MyAdapter adapter;
    private List<Score> data;
    private ImageView mToolBarBack;
    private Button mToolBarDelete;
    private AlertDialog mDeleteDialog = null;
    /**
     * The next page to fetch; it starts at 1 and only a successful reply with more pages moves it
     * forward.
     */
    private int pageIndex = 1;
    /**
     * Stays false until a reply reports another page, so load-more before the first reply only
     * shows the end-of-list toast.
     */
    private boolean isNextpage;
    private MaterialRefreshLayout materialRefreshLayout;
    /**
     * Set by load-more so the reply handler keeps the scroll position instead of jumping to the
     * top.
     */
    private boolean isLoadNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points_detai);
        lv = (ListView) findViewById(R.id.lv);
        EventManager.getInstance().register(new WeakReference<Object>(this).get());
        data = new ArrayList<>();
        adapter = new MyAdapter(this);
        lv.setAdapter(adapter);
        // The first page loads at once; pull-to-refresh repeats this with page 1 after clearing
        // the rows.
        requestScoreLog(1);
        materialRefreshLayout = (MaterialRefreshLayout)findViewById(R.id.points_detal_refresh);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                materialRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(mClazzTag,"pageIndex"+pageIndex);
                        if (data != null || !data.isEmpty()) {
                            data.clear();
                            adapter.notifyDataSetChanged();
                        }
                        isLoadNext = false;
                        // Because isLoadNext was cleared just above, the reply to this request
                        // scrolls back to row 0.
                        requestScoreLog(1);//PageIndex:同步条目索引
                        materialRefreshLayout.finishRefresh();
                        // Resetting to 1 means the next reply that reports more pages moves the
                        // load-more target to page 2.
                        pageIndex = 1;
                    }

                },2400);

                materialRefreshLayout.finishRefreshLoadMore();
                //load more refresh complete

            }

            @Override
            public void onfinish() {
            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
                materialRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(mClazzTag,"pageIndex"+pageIndex);
                        Log.d(mClazzTag,"isNextpage: "+isNextpage);
                        Log.d(mClazzTag,"isLoadNext: "+isLoadNext);
                        if (isNextpage) {
                            isLoadNext = true;
                            // Asks for the page the last reply moved pageIndex to. For example,
                            // after page 1 reports more pages, pageIndex is 2.
                            requestScoreLog(pageIndex);
                        } else {
                            ToastUtils.show(PointsDetailActivity.this, "已加载完毕！");
                        }
                        materialRefreshLayout.finishRefreshLoadMore();
                    }
                }, 2400);
            }
        });
    }

    /**
     * The argument picks the page; the pageIndex field is not read or changed here.
     */
    private synchronized void requestScoreLog(int pageIndex) {
        HashMap<String, String> params = new HashMap<String, String>(1);
        params.put("pageIndex", String.valueOf(pageIndex));//PageIndex:同步条目索引
        // request this page of the score log; the reply arrives as event 306
        NetworkCallEvent callEvent = new NetworkCallEvent<String>(EventSet.CALL_GET_MY_SCORES, EventManager.Category.NORMAL, params);
        EventManager.getInstance().postEvent(callEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNormalAckEvent(AckEvent event) {
        switch (event.eventId) {
            case EventSet.ACK_GET_MY_SCORES:
                // The type check drops replies of any other payload type, so only a ScoreList can
                // reach the cast.
                if (event.data != null && event.data instanceof ScoreList) {
                    final ScoreList scoreList = (ScoreList) event.data;
                    // A failed or empty reply leaves the rows and pageIndex unchanged, and the list
                    // is not re-notified; an empty last page still ends the load-more.
                    if (scoreList.result == 1 && scoreList.list != null && !scoreList.list.isEmpty()) {
                        for (Score c : scoreList.list) {
                            data.add(c);
                        }
                        // Any nextPage value other than 1 or 0 leaves isNextpage as it was.
                        if (scoreList.nextPage == 1) {
                            isNextpage = true;
                            pageIndex++;
                        } else if (scoreList.nextPage == 0) {
                            isNextpage = false;
                        }
                        if (isLoadNext) {
                            // Counts the new rows plus the visible span, so the first new row ends
                            // up near the bottom of the screen. Example: 10 new rows, visible rows
                            // 5 to 14, and 25 rows in all give 10 + 9 = 19, and the selection is
                            // 25 - 19 = 6.
                            int index = scoreList.list.size() + (lv.getLastVisiblePosition() - lv.getFirstVisiblePosition());
                            SetSelection(adapter.getCount() - index);
                            isLoadNext = false;
                        }else {
                            SetSelection(0);
                        }
                    } else if (scoreList.result == 1 && scoreList.nextPage == 0) {
                        isNextpage = false;
                    }
                }
                break;
        }
    }

    /**
     * Notifies the adapter before selecting, so setSelection sees the new row count. runOnUiThread
     * runs the block at once when it is already on the main thread, which is where the ack handler
     * is called.
     */
    private void SetSelection(final int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    if (lv != null) {
                        lv.setSelection(index);
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNormalAckErrEvent(AckErrEvent event) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in onCreate, so acks stop reaching this activity after it is
        // destroyed.
        EventManager.getInstance().unregister(new WeakReference<Object>(this).get());
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        toolbar.showOverflowMenu();
        // Inflates the custom toolbar layout into the toolbar. Only its back icon is wired up
        // here, and that icon closes the activity.
        getLayoutInflater().inflate(R.layout.toolbar_activity_points_detail, toolbar);
        mToolBarBack = (ImageView) toolbar.findViewById(R.id.lv_points_detail_back);
        mToolBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Backs the ListView directly with the activity's data list, so any change to data must be
     * followed by notifyDataSetChanged.
     */
    public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        private MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Counts the shared data list, which starts empty, so the list shows no rows until a
            // reply arrives.
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows keep their ViewHolder in the view tag, so the three findViewById
            // lookups run only when a row view is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.ui_points_detai_view, null);
                holder.points_deail = (TextView) convertView.findViewById(R.id.tv_points_deail);
                holder.points_date = (TextView) convertView.findViewById(R.id.tv_points_date);
                holder.points_number = (TextView) convertView.findViewById(R.id.tv_points_number);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.points_deail.setText(data.get(position).scoreDetail);
            holder.points_date.setText(data.get(position).createTime);
            // Only non-negative scores get a "+" prefix, because Integer.toString already writes
            // the minus sign. For example, 5 shows as "+5", 0 as "+0", and -3 as "-3".
            holder.points_number.setText((data.get(position).score < 0 ? "" : "+") + Integer.toString(data.get(position).score));
            return convertView;
        }

    }

    /**
     * Holds the views of one row so that getView can refill a recycled row without searching for
     * them again.
     */
    static class ViewHolder {
        public TextView points_total_score;
        public TextView points_date;
        public TextView points_number;
        public TextView points_deail;

    }

}
