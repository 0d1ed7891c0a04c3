/*
 * Checks the favourites screen reached from the Me tab, with Host standing in for Android. It logs
 * in a seed account, adds ten favourites by posting requests straight onto the event bus, then
 * opens the screen while the local server is stopped, so the first load comes back empty. After
 * the server restarts, a pull loads page one. A second pull, made while page two is being
 * requested, must keep the rows until that page arrives. The row, id, pull, scroll and waiting
 * helpers come from ProductListTest.
 */
package com.solrivik.insurcircle.product;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.activity.LoginActivity;
import com.solrivik.insurcircle.activity.MainActivity;
import com.solrivik.insurcircle.activity.MyMarkActivity;
import com.solrivik.insurcircle.activity.ProductInfoActivity;
import com.solrivik.insurcircle.host.Host;
import com.solrivik.stubserver.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import static com.solrivik.insurcircle.product.ProductListTest.ids;
import static com.solrivik.insurcircle.product.ProductListTest.rows;
import static com.solrivik.insurcircle.product.ProductListTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 11: My favourites, opened from the Me tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyMarkTest {

    @Test
    public void failedLoadIsRetriedThenPagesThrough() throws Exception {
        Host host = new Host();
        // Lets Host start whatever services the app asked for, and drain the main looper, before
        // any screen is launched.
        host.run(300);
        MainActivity main = ProductListTest.login(host,
                host.launch(new Intent(host.app(), LoginActivity.class)), "13800000001", "agent123");
        // 10001 follows 3 and 15; following 4..13 through the bus makes 12, two pages.
        for (int id = 4; id <= 13; id++) {
            HashMap<String, String> param = new HashMap<>();
            param.put("prodId", String.valueOf(id));
            // Each request 82 goes onto the bus with only a prodId param and no screen involved;
            // the run below gives all ten time to be answered before the Me tab is opened.
            EventManager.getInstance().postEvent(new NetworkCallEvent<>(82, 0, param));
        }
        host.run(800);
        main.findViewById(R.id.rb_tab_me).performClick();
        host.run(300);

        // The first load fails while the server is down; a pull after it is back loads page 1.
        Host.server().stop();
        main.findViewById(R.id.tv_mark).performClick();
        MyMarkActivity mark = host.runUntil(MyMarkActivity.class, 2000);
        host.run(1000);
        final ListView lv = (ListView) mark.findViewById(R.id.iv_product_items);
        // The failed load leaves the list at zero rows rather than adding anything.
        assertEquals(0, lv.getCount());
        Host.server().start(AppServer.DEFAULT_PORT);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) mark.findViewById(R.id.sp_refresh_rl);
        // pull turns the spinner on and calls the screen's refresh listener directly, in place of
        // a drag gesture.
        ProductListTest.pull(swipe);
        until(host, () -> lv.getCount() > 0, 3000);
        // Counting distinct ids guards against duplicate rows: page one must hold ten different
        // products.
        assertEquals(10, new HashSet<>(ids(rows(mark))).size());
        assertFalse(swipe.isRefreshing());

        // A pull while the next page loads keeps the list; that page then lands after it.
        ProductListTest.scrollToEnd(lv);
        // scrollToEnd has just asked for page two, so this pull starts while that request is open;
        // the count is read before the looper runs any answer.
        ProductListTest.pull(swipe);
        assertEquals(10, lv.getCount());
        // untilNotified runs one looper task at a time and fails if the list's count ever differs
        // from its adapter's, which catches rows changed without a notify.
        ProductListTest.untilNotified(lv, () -> lv.getCount() == 12, 3000);
        assertEquals(new HashSet<>(Arrays.asList(3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 15)),
                new HashSet<>(ids(rows(mark))));

        // Position 11 is the last of the twelve rows; the detail screen must get that row's prodId
        // as its "id" extra.
        lv.performItemClick(null, 11, 11);
        ProductInfoActivity info = host.runUntil(ProductInfoActivity.class, 2000);
        assertEquals(rows(mark).get(11).prodId, info.getIntent().getIntExtra("id", 0));
    }
}
