/*
 * Runs the first-launch guide. A ViewPager's adapter gets a callback that clears the stored
 * "isFirstBootup" flag, opens the login screen and closes the guide. A page listener keeps a
 * radio-button indicator in step with the current page.
 */
package com.solrivik.insurcircle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.RadioGroup;

import com.solrivik.base.Callback;
import com.solrivik.dm.StorageManager;
import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.adapter.GuidePagePagerAdapter;

/**
 * desc: 开机引导页
 */
public class GuideActivity extends Activity {

    private ViewPager mPager;
    private RadioGroup mIndicators;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_guide);

        mPager = (ViewPager) findViewById(R.id.iv_guide_pager);
        mIndicators = (RadioGroup) findViewById(R.id.rg_pager_indicator);
        // Keeps up to four pages on each side of the current one alive, so swiping back does not
        // rebuild them.
        mPager.setOffscreenPageLimit(4);
        mPager.setAdapter(new GuidePagePagerAdapter(this, new Callback<Object>() {
            @Override
            public void invoke(Object data) {
                // 改变isFirstBootup标识
                StorageManager.getInstance(getApplicationContext()).putPreferValue("BAApplication", "isFirstBootup", false);
                // The flag is written before the login screen starts, and finish() then takes the
                // guide off the back stack.
                Intent i = new Intent(GuideActivity.this, LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        }));

        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions 0 to 3 map to indicator_1 through indicator_4; any other position
                // falls back to indicator_1.
                int id = R.id.indicator_1;
                switch (position) {
                    case 0:
                        id = R.id.indicator_1;
                        break;
                    case 1:
                        id = R.id.indicator_2;
                        break;
                    case 2:
                        id = R.id.indicator_3;
                        break;
                    case 3:
                        id = R.id.indicator_4;
                        break;
                }
                mIndicators.check(id);
            }
        });

    }
}
