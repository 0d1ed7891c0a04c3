package com.solrivik.insurcircle.start;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.baidu.mobstat.StatService;
import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.activity.AgreementActivity;
import com.solrivik.insurcircle.activity.GuideActivity;
import com.solrivik.insurcircle.activity.LoginActivity;
import com.solrivik.insurcircle.activity.MainActivity;
import com.solrivik.insurcircle.fragment.CustomerListFragment;
import com.solrivik.insurcircle.fragment.MeFragment;
import com.solrivik.insurcircle.fragment.ProductFragment;
import com.solrivik.insurcircle.host.Host;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Asks the package manager for the app's launch intent, so the test starts where the home
     * screen would.
     */
    private static Intent launcher(Host host) {
        return host.app().getPackageManager().getLaunchIntentForPackage(host.app().getPackageName());
    }

    /** Job 1: the guide's four pages on first boot, "use now" opens Login, the next start skips it. */
    @Test
    public void firstStartShowsGuideOnce() {
        Host host = new Host();
        host.launch(launcher(host));
        GuideActivity guide = host.runUntil(GuideActivity.class, 5000);

        ViewPager pager = (ViewPager) guide.findViewById(R.id.iv_guide_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // Index 3 is the fourth and last page, so indicator_4 should be the checked button.
        pager.setCurrentItem(3);
        host.run(100);
        assertEquals(R.id.indicator_4, ((RadioGroup) guide.findViewById(R.id.rg_pager_indicator)).getCheckedRadioButtonId());

        // Among the pages the pager holds as children, at most one may show the button; a second
        // visible one fails at the null check.
        View useNow = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.bt_use_now);
            if (button.getVisibility() == View.VISIBLE) {
                assertEquals(null, useNow);
                useNow = button;
            }
        }
        assertNotNull(useNow);
        useNow.performClick();
        host.runUntil(LoginActivity.class, 3000);
        // Clicking the button must also finish the guide, not just open Login on top of it.
        assertTrue(guide.isFinishing());

        // A second launch in the same Host must reach Login directly, so the guide's first-start
        // mark has to persist.
        host.launch(launcher(host));
        host.runUntil(LoginActivity.class, 3000);
    }

    /** Job 8: Main shows products, customers and me as tabs, each with its fragment. */
    @Test
    public void homeShowsThreeTabs() {
        Host host = new Host();
        host.run(200);
        MainActivity main = host.launch(new Intent(host.app(), MainActivity.class));
        host.run(300);
        int[] tabs = {R.id.rb_tab_product, R.id.rb_tab_customer, R.id.rb_tab_me};
        Class<?>[] fragments = {ProductFragment.class, CustomerListFragment.class, MeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            host.run(100);
            // Null entries are skipped, because the support fragment manager's list can contain
            // them.
            Fragment shown = null;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f != null && f.isVisible()) {
                    assertEquals(null, shown);
                    shown = f;
                }
            }
            assertTrue(fragments[i].isInstance(shown));
            // The visible fragment's view must be a child of the main content frame.
            assertTrue(((ViewGroup) main.findViewById(R.id.fl_main_content)).indexOfChild(shown.getView()) >= 0);
        }
    }

    /** Job 27: a screen reports its page start and end to both statistics services. */
    @Test
    public void screensReportPageStartAndEnd() {
        Host host = new Host();
        // The record lists are static and shared by every test, so they are emptied first.
        StatService.records.clear();
        MobclickAgent.records.clear();
        host.launch(new Intent(host.app(), AgreementActivity.class).putExtra("type", 1));
        // Launching Login over Agreement is what should make Agreement record its page end.
        host.launch(new Intent(host.app(), LoginActivity.class));
        String page = AgreementActivity.class.getSimpleName();
        for (java.util.List<String> records : java.util.Arrays.asList(StatService.records, MobclickAgent.records)) {
            int start = records.indexOf("pageStart:" + page);
            // The whole list is the failure message, so a failed check shows what was recorded.
            assertTrue(records.toString(), start >= 0);
            // The end must come after the start in the list, not merely be present.
            assertTrue(records.toString(), records.indexOf("pageEnd:" + page) > start);
            assertTrue(records.toString(), records.contains("pageStart:" + LoginActivity.class.getSimpleName()));
        }
    }
}
