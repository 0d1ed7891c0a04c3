/*
 * Hosts a three-tab home screen: a radio group selects the tab, and showTab swaps fragments inside
 * fl_main_content, tints the chosen button and sets the toolbar title. Fragments are found again
 * by the tags tab0 to tab2, so an index must mean the same tab in TAB_IDS, TAB_TITLES and
 * newTabFragment. onCreateCustomToolBar must have run before the first tab is shown, since showTab
 * writes to mTvTitle.
 */
package com.solrivik.insurcircle.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.context.BaseActivity;
import com.solrivik.insurcircle.fragment.CustomerListFragment;
import com.solrivik.insurcircle.fragment.MeFragment;
import com.solrivik.insurcircle.fragment.ProductFragment;

/**
 * 首页: products, customers and me as three tabs. A tab's fragment is added the first time it is
 * chosen and then only shown or hidden.
 */
public class MainActivity extends BaseActivity {

    private static final int[] TAB_IDS = {R.id.rb_tab_product, R.id.rb_tab_customer, R.id.rb_tab_me};
    private static final String[] TAB_TITLES = {"产品", "客户", "我的"};

    private TextView mTvTitle;
    /**
     * -1 means no tab is shown yet, so the first showTab call never takes the early return.
     */
    private int mCurrentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        RadioGroup tabs = (RadioGroup) findViewById(R.id.rg_main_tabs);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button id back to its tab index; an id that is not in TAB_IDS
                // shows nothing.
                for (int i = 0; i < TAB_IDS.length; i++) {
                    if (TAB_IDS[i] == checkedId) {
                        showTab(i);
                    }
                }
            }
        });
        ((RadioButton) findViewById(TAB_IDS[0])).setChecked(true);
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        getLayoutInflater().inflate(R.layout.toolbar_main, toolbar);
        mTvTitle = (TextView) toolbar.findViewById(R.id.tv_main_title);
    }

    private Fragment newTabFragment(int index) {
        switch (index) {
            case 0:
                return new ProductFragment();
            case 1:
                return new CustomerListFragment();
            default:
                // Any index other than 0 or 1 yields MeFragment.
                return new MeFragment();
        }
    }

    /**
     * Shows the fragment of tab index, hides the others, and marks the chosen tab.
     */
    private void showTab(int index) {
        if (index == mCurrentTab) {
            return;
        }
        mCurrentTab = index;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            String tag = "tab" + i;
            // Looking fragments up by tag, rather than holding references, lets fragments that the
            // manager restored be found and reused instead of being added twice.
            Fragment fragment = fm.findFragmentByTag(tag);
            if (i == index) {
                if (fragment == null) {
                    ft.add(R.id.fl_main_content, newTabFragment(i), tag);
                } else {
                    ft.show(fragment);
                }
            } else if (fragment != null) {
                ft.hide(fragment);
            }
            RadioButton tab = (RadioButton) findViewById(TAB_IDS[i]);
            // Every button is recoloured on each switch, so the previous tab loses the goldenrod
            // highlight.
            tab.setTextColor(ContextCompat.getColor(this, i == index ? R.color.goldenrod : R.color.tou_config_grey));
        }
        // commitNow applies the transaction synchronously, so the fragments are added or shown
        // before this method returns.
        ft.commitNow();
        mTvTitle.setText(TAB_TITLES[index]);
    }
}
