/*
 * Lets the user pick a city from an indexed list whose groups are all expanded, and returns the
 * chosen id and name to the caller. onCreate wires the views and starts getData, which parses a
 * cached city JSON string from preferences and falls back to a network request when the cache is
 * missing or yields no groups. parseData turns the JSON into mData: the hot-city group first when
 * present, then the other groups in sorted key order. It then refreshes both the list and the side
 * index. CityExpandableAdapter renders mData, drawing group 0 as one grid backed by HotAdapter and
 * mHots, and every pick ends in selected.
 */
package com.solrivik.insurcircle.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solrivik.dm.StorageManager;
import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.bean.CityChild;
import com.solrivik.insurcircle.bean.CityGroup;
import com.solrivik.insurcircle.context.BaseActivity;
import com.solrivik.insurcircle.widget.IndexToolView;
import com.solrivik.insurcircle.widget.PinnedHeaderExpandableListView;
import com.solrivik.insurcircle.widget.SonGridView;
import com.solrivik.network.JsonObjectCookieRequest;
import com.solrivik.utils.Constants;
import com.solrivik.utils.TextTools;
import com.solrivik.utils.http.HttpProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择城市列表，带索引
 */
public class SelectCityActivity extends BaseActivity {

    /**
     * Group positions of this list are the indexes into mData used by the adapter, the click
     * listeners and the index bar.
     */
    private PinnedHeaderExpandableListView mPHEListView;
    private CityExpandableAdapter mCityExpandableAdapter;
    /**
     * Side index bar, fed the same mData in parseData so that a chosen entry can be turned into a
     * group position.
     */
    private IndexToolView mIndexToolView;

    /**
     * Overlay that shows the index entry being touched while the user drags over the index bar.
     */
    private TextView mIndexTextView;

    /**
     * Holds the list and the index bar; hidden while loading or while the retry button is offered.
     */
    private View mEntityView;

    private ProgressBar mLoadingBar;
    private ImageButton mRetryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectcity);
        mClazzTag = SelectCityActivity.class.getSimpleName();

        mEntityView = findViewById(R.id.selectcity_layout_content);

        mIndexToolView = (IndexToolView) findViewById(R.id.selectcity_indexview_index);
        mIndexTextView = (TextView) findViewById(R.id.selectcity_text_index);
        //可折叠的列表
        mPHEListView = (PinnedHeaderExpandableListView) findViewById(R.id.selectcity_phelistview_content);

        mLoadingBar = (ProgressBar) findViewById(R.id.selectcity_progress_loading);
        mRetryButton = (ImageButton) findViewById(R.id.selectcity_button_retry);
        // Retry reruns the whole load path, cache first and then network, with the spinner showing
        // meanwhile.
        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                getData();
            }
        });

        //悬浮的Group头部
        TextView headView = new TextView(this);
        // Placeholder text only; configureHeader overwrites it with the name of the group pinned
        // at the top.
        headView.setText("标题");
        headView.setPadding(40, 20, 0, 20);
        headView.setBackgroundColor(Color.GRAY);
        headView.setTextColor(getResources().getColor(R.color.tou_config_text_grey));
        // This background resource replaces the gray color set two lines above.
        headView.setBackgroundResource(R.color.tou_config_default_end_color);
        mPHEListView.setHeaderView(headView);

        //为PHEListView设置适配器
        mPHEListView.setGroupIndicator(null);
        mCityExpandableAdapter = new CityExpandableAdapter();
        mPHEListView.setAdapter(mCityExpandableAdapter);

        //Group不可点击收缩
        mPHEListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Consuming every group tap means the user cannot collapse the groups that
                // parseData expanded.
                return true;
            }
        });
        mPHEListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                //热门城市由其网格自行处理点击
                if(groupPosition != 0) {
                    // Outside group 0 the tapped row position indexes straight into that group's
                    // childs, because getChildView draws one row per child in the same order.
                    selected(mData.get(groupPosition).childs.get(childPosition));
                }
                return true;
            }
        });
        // OnChoosed fires while an entry is being picked and shows the overlay; OnComplect fires
        // when the pick ends, hides the overlay and moves the list.
        mIndexToolView.setOnChooseListener(new IndexToolView.OnChooseListener() {
            @Override
            public void OnComplect(int positon, String name) {
                mIndexTextView.setText(name);
                mIndexTextView.setVisibility(View.GONE);
                // The list jumps to group positon; this matches the right group only while the
                // index bar's entries follow mData, which parseData passes to setIndexs.
                mPHEListView.setSelectedGroup(positon);
            }

            @Override
            public void OnChoosed(String index) {
                mIndexTextView.setText(index);
                mIndexTextView.setVisibility(View.VISIBLE);
            }
        });

        // The spinner stays until parseData finds at least one group, or until a failed load
        // leaves nothing to show and the retry button replaces it.
        showLoading();

        getData();
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        toolbar.showOverflowMenu();
        getLayoutInflater().inflate(R.layout.toolbar_activity_select_city, toolbar);
        toolbar.findViewById(R.id.lv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar back button reports RESULT_CANCELED, the same result onBackPressed
                // sets for the system back key.
                SelectCityActivity.this.setResult(RESULT_CANCELED);
                SelectCityActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super so that it is already recorded when the activity
        // finishes.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * The picked city goes back as extras cityId and cityName; the result code is the int value of
     * R.integer.result_city_changed, so the caller must compare against that same id.
     */
    private void selected(CityChild selected) {
        Intent intent = new Intent();
        intent.putExtra("cityId", selected.id);
        intent.putExtra("cityName", selected.name);
        setResult(R.integer.result_city_changed, intent);
        finish();
    }

    /**
     * Groups in display order, with the hot group at index 0 when it parsed; stays null until a
     * parse yields at least one group.
     */
    private List<CityGroup> mData;
    /**
     * Children of group 0, assigned in getChildView and read by HotAdapter and by the hot grid's
     * click listener.
     */
    private List<CityChild> mHots;
    /**
     * An empty string from preferences means nothing is cached. A cached string that parses to no
     * groups leaves mData null or empty and falls through to the network. A usable cache shows the
     * list with no request at all.
     */
    private void getData() {
        //优先取本地有的数据
        String localData = StorageManager.getInstance(mAppContext).getPreferValue("BAApplication", Constants.KEY_ALL_CITIES, "");
        if(!"".equals(localData)) {
            parseData(localData);
            if(mData == null || mData.isEmpty()) {
                getNetworkData();
            }
        } else {
            getNetworkData();
        }
    }

    /**
     * Queues a JSON request with an empty parameter map, sent to the all-cities URL from
     * HttpProperties or to the given default when that property is absent, and tags it with
     * mClazzTag.
     */
    private void getNetworkData() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                // Only result 1 replaces the list and the cache; any other value keeps the current
                // list. Either way retry shows when there is nothing to display.
                int result = object.optInt("result");
                // The whole response is kept as a string, so the cached copy has the same shape
                // that getData later hands to parseData.
                String data = object.toString();
                switch (result) {
                    case 1:
                        parseData(data);
                        // The response is cached even when it parses to no groups; the next
                        // getData would then parse it, find nothing and go back to the network.
                        StorageManager.getInstance(mAppContext).putPreferValue("BAApplication", Constants.KEY_ALL_CITIES, data);
                        if(mData == null || mData.isEmpty()) {
                            showRetry();
                        }
                        break;
                    default:
                        Toast.makeText(getApplicationContext(), "获取城市列表失败", Toast.LENGTH_SHORT).show();
                        if(mData == null || mData.isEmpty()) {
                            showRetry();
                        }
                        break;
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getApplicationContext(), "获取城市列表失败", Toast.LENGTH_SHORT).show();
                if(mData == null || mData.isEmpty()) {
                    showRetry();
                }
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        String url = HttpProperties.getInstance(mAppContext).getPropValue("url.all_cities", "http://app.cityservice.example/allCity.htm");
        JsonObjectCookieRequest request = new JsonObjectCookieRequest(url, params, listener, errorListener);
        // With caching on, Volley's HTTP cache may answer a repeat of this request.
        request.setShouldCache(true);
        addToRequestQueue(request, mClazzTag);
        startQueue();
    }

    /**
     * Reads a hots array and a map object whose keys are group titles and whose values are arrays
     * of {id, name}. Example: hots [{id:1,name:X}] and map {B:[…], A:[…]} give the groups 热门城市, A,
     * B in that order. A group that fails to parse or has no usable child is dropped. If no group
     * remains, mData and the visible screen are left unchanged.
     */
    private void parseData(String data) {
        Map<String, String> map = TextTools.parserToMap(data);
        String hots = map.get("hots");
        String groupsJson = map.get("map");

        List<CityGroup> list = new ArrayList<CityGroup>();
        CityGroup group = parseGroup("热门城市", hots);
        if(group != null)
            list.add(group);
        Map<String, String> unsortedGroups = TextTools.parserToMap(groupsJson);
        // TreeMap orders the group keys by natural String order, so keys B, A, C from the server
        // come out A, B, C.
        Map<String, String> sortedGroups = new TreeMap<String, String>(unsortedGroups);
        for(String key : sortedGroups.keySet()) {
            group = parseGroup(key, sortedGroups.get(key));
            if(group != null)
                list.add(group);
        }
        if(!list.isEmpty()) {
            mData = list;
            showEntity();
            // Each group is expanded here so every child row shows without a tap.
            for (int i = 0; i < mData.size(); i++) {
                mPHEListView.expandGroup(i);
            }
            mIndexToolView.setIndexs(mData);
        }
    }

    /**
     * Returns null for a missing or malformed array and for an array with no usable entry. An
     * entry without an id gets -1 from optInt and is skipped: [{id:5,name:X},{name:Y}] yields a
     * group holding only X.
     */
    private CityGroup parseGroup(String key, String data) {
        if(data == null) {
            return null;
        }
        JSONArray array = null;
        try {
            array = new JSONArray(data);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        CityGroup group = new CityGroup();
        group.setName(key);
        for(int j = 0; j < array.length(); j++) {
            CityChild child = new CityChild();
            JSONObject object = array.optJSONObject(j);
            child.id = object.optInt("id", -1);
            child.name = object.optString("name");
            if(child.id != -1)
                group.childs.add(child);
        }

        if(group.childs.isEmpty())
            group = null;
        return group;
    }

    /**
     * Each of the three show methods makes exactly one of the spinner, the content and the retry
     * button visible.
     */
    private void showLoading() {
        mLoadingBar.setVisibility(View.VISIBLE);
        mEntityView.setVisibility(View.GONE);
        mRetryButton.setVisibility(View.GONE);
    }

    private void showRetry() {
        mLoadingBar.setVisibility(View.GONE);
        mEntityView.setVisibility(View.GONE);
        mRetryButton.setVisibility(View.VISIBLE);
    }

    private void showEntity() {
        mLoadingBar.setVisibility(View.GONE);
        mEntityView.setVisibility(View.VISIBLE);
        mRetryButton.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Created on the first bind of group 0 and reused afterwards, so every rebind of that group
     * returns the same grid view and adapter.
     */
    private HotAdapter mHotAdapter;
    private SonGridView mHotView;
    /**
     * Adapter over mData that also answers the pinned-header callbacks. getGroupCount returns 0
     * while mData is null; the other methods index mData directly.
     */
    private class CityExpandableAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.HeaderAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mData.get(groupPosition).childs.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean b, View convertView, ViewGroup viewGroup) {
            View view = null;
            if(groupPosition == 0) {
                //热门城市
                if(mHotView == null) {
                    mHotView = (SonGridView) getLayoutInflater().inflate(R.layout.item_selectcity_hot, null);
                    mHotView.setPadding(40, 20, 40, 20);
                    mHotView.setNumColumns(3);
                    mHotView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            selected(mHots.get(i));
                        }
                    });
                }
                if(mHotAdapter == null) {
                    mHotAdapter = new HotAdapter();
                    mHotView.setAdapter(mHotAdapter);
                }
                // mHots is swapped and the grid refreshed only when group 0's list object changes,
                // which happens after a new parse; a rebind with the same list does nothing.
                if(mData.get(groupPosition).childs != mHots) {
                    mHots = mData.get(groupPosition).childs;
                    mHotAdapter.notifyDataSetChanged();
                }
                view = mHotView;
            } else {
                // Every other row gets a new TextView on each call; convertView is not reused.
                TextView textView = new TextView(SelectCityActivity.this);
                textView.setText(mData.get(groupPosition).childs.get(childPosition).name);
                textView.setPadding(40, 20, 0, 20);
                textView.setBackgroundResource(R.color.tou_config_content_bg);
                textView.setTextColor(getResources().getColor(R.color.tou_config_title_black));

                view = textView;
            }
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Group 0 reports a single child, the grid holding all hot cities; every other group
            // reports one row per city.
            return groupPosition == 0 ? 1 : mData.get(groupPosition).childs.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mData.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean b, View convertView, ViewGroup viewGroup) {
            TextView textView = new TextView(SelectCityActivity.this);
            textView.setText(mData.get(groupPosition).name);
            textView.setPadding(40, 20, 0, 20);
            textView.setBackgroundColor(Color.GRAY);
            textView.setBackgroundResource(R.color.tou_config_default_end_color);
            textView.setTextColor(getResources().getColor(R.color.tou_config_grey));

            return textView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        //*************************HeaderAdapter methods*****************************************
        private SparseIntArray groupStatusMap = new SparseIntArray();

        @Override
        public int getHeaderState(int groupPosition, int childPosition) {
            final int childCount = getChildrenCount(groupPosition);
            // The last child, at childCount - 1, gets the pushed-up state; for group 0 that is its
            // only row, at position 0. Position -1 stands for the group row itself.
            if (childPosition == childCount - 1) {
                //推挤状态
                return PINNED_HEADER_PUSHED_UP;
            } else if (childPosition == -1
                    && !mPHEListView.isGroupExpanded(groupPosition)) {
                //如果Group是收缩的，则需将自定义Group置为GONE
                return PINNED_HEADER_GONE;
            } else {
                //可见状态
                return PINNED_HEADER_VISIBLE;
            }
        }


        @Override
        public void configureHeader(View header, int groupPosition,
                                    int childPosition, int alpha) {
            // Only the text is updated; alpha is not applied to the header.
            String groupName = mData.get(groupPosition).name;
            ((TextView) header).setText(groupName);
        }

        /**
         * Group click status is not tracked: nothing is stored, and -1 is returned for every
         * group.
         */
        @Override
        public void setGroupClickStatus(int groupPosition, int status) {
        }

        @Override
        public int getGroupClickStatus(int groupPosition) {
            return -1;
        }
    }

    /**
     * Grid adapter over mHots. It reports zero cells until getChildView assigns mHots, and it
     * inflates a new cell view for every position.
     */
    private class HotAdapter extends  BaseAdapter {
        @Override
        public int getCount() {
            return mHots == null ? 0 : mHots.size();
        }

        @Override
        public Object getItem(int i) {
            return mHots.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TextView textView = (TextView) getLayoutInflater().inflate(R.layout.item_selectcity_hot_item, null);
            textView.setText(mHots.get(i).name);
            return textView;
        }
    }
}
