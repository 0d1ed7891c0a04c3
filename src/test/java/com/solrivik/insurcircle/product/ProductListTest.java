/*
 * Opens each of the six category cards of the product tab, from last to first, and checks each
 * list's title. The rows of the first five cards must all carry the card's risk class, and the
 * last card must show a fixed set of ids. The first card's list is then paged to its end and
 * refreshed. Also holds the helpers the other product tests share: opening a card, reading the
 * rows and their ids, login, reflective calls that replace the pull and scroll gestures, and two
 * waiting loops.
 */
package com.solrivik.insurcircle.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.activity.LoginActivity;
import com.solrivik.insurcircle.activity.MainActivity;
import com.solrivik.insurcircle.activity.ProductListActivity;
import com.solrivik.insurcircle.core.model.ProductListItem;
import com.solrivik.insurcircle.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the category cards of the product tab and the lists they open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProductListTest {

    @Test
    public void eachCardOpensItsFilteredListThatPagesAndRefreshes() throws Exception {
        Host host = new Host();
        host.run(300);
        MainActivity main = host.launch(new Intent(host.app(), MainActivity.class));
        String[] titles = {"重疾险", "人寿险", "理财险", "医疗险", "意外险", "特惠产品"};
        // Counting down, with every list except card 0's finished, leaves card 0's list on top for
        // the paging checks below.
        for (int card = 5; card >= 0; card--) {
            ProductListActivity list = openCard(host, main, card);
            assertEquals(titles[card], ((TextView) list.findViewById(R.id.tv_page_title)).getText().toString());
            List<ProductListItem> rows = rows(list);
            if (card == 5) {
                assertEquals(Arrays.asList(3, 8, 15, 17, 24), ids(rows));
                list.finish();
                continue;
            }
            // Card 0 has twelve products, so only its first page of ten shows here; each of the
            // other cards shows three.
            assertEquals(card == 0 ? 10 : 3, rows.size());
            for (ProductListItem row : rows) {
                // Card index maps to risk class index plus one: card 0 lists class 1, card 4 lists
                // class 5.
                assertEquals(card + 1, row.riskClass);
            }
            if (card > 0) {
                list.finish();
            }
        }
        // 重疾险 has 12 products: the end of page 1 loads page 2, the last one.
        ProductListActivity list = (ProductListActivity) host.top();
        final ListView lv = (ListView) list.findViewById(R.id.iv_product_items);
        // Selecting the last of the ten rows brings the end of page one into view, which the test
        // expects to load page two.
        lv.setSelection(lv.getCount() - 1);
        untilNotified(lv, () -> lv.getCount() == 12, 3000);
        // Rows 10 and 11, the two added by page two, are products 11 and 12.
        assertEquals(Arrays.asList(11, 12), ids(rows(list)).subList(10, 12));
        lv.setSelection(lv.getCount() - 1);
        host.run(500);
        // Page two was the last one, so a second trip to the end adds no rows, even with 500 ms to
        // answer.
        assertEquals(12, lv.getCount());
        // A pull reloads page 1 alone.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.findViewById(R.id.sp_refresh_rl);
        pull(swipe);
        until(host, () -> lv.getCount() > 0, 3000);
        // The pull replaces the twelve rows with page one alone, ids 1 to 10, rather than adding
        // to them.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), ids(rows(list)));
        assertFalse(swipe.isRefreshing());
    }

    /** Clicks a category card of the product tab and waits for its first page. */
    static ProductListActivity openCard(Host host, MainActivity main, int card) {
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recyclerView);
        // getChildAt counts only laid-out children, so this needs the card's view attached, which
        // the screen size in the test's qualifiers decides.
        grid.getChildAt(card).findViewById(R.id.card_view).performClick();
        final ProductListActivity list = host.runUntil(ProductListActivity.class, 3000);
        // Waiting for a first row means callers always get a list that has loaded, and a category
        // with no products times out here.
        until(host, () -> ((ListView) list.findViewById(R.id.iv_product_items)).getCount() > 0, 3000);
        return list;
    }

    /**
     * Reads every adapter position in order; the cast fails if an item is not a ProductListItem.
     */
    static List<ProductListItem> rows(Activity screen) {
        ListView lv = (ListView) screen.findViewById(R.id.iv_product_items);
        List<ProductListItem> rows = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            rows.add((ProductListItem) lv.getItemAtPosition(i));
        }
        return rows;
    }

    /**
     * Keeps the order of the rows, so callers can compare against an ordered list or put the ids
     * into a set.
     */
    static List<Integer> ids(List<ProductListItem> rows) {
        List<Integer> ids = new ArrayList<>();
        for (ProductListItem row : rows) {
            ids.add(row.prodId);
        }
        return ids;
    }

    /** The host's part of a pull: the spinner shows and the screen's listener is called. */
    static void pull(SwipeRefreshLayout swipe) throws Exception {
        // mListener is a private field of the support SwipeRefreshLayout; setRefreshing(true)
        // first, because it turns the spinner on without calling the listener.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    /** Logs in on the login screen with a seed account; Main opens. */
    static MainActivity login(Host host, LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.login_accounts)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        // The login answer goes through the server, so up to five seconds are allowed for Main to
        // come on top.
        login.findViewById(R.id.login_btn).performClick();
        return host.runUntil(MainActivity.class, 5000);
    }

    /** The host's part of a scroll to the end of the list: the screen's scroll listener is called. */
    static void scrollToEnd(ListView lv) throws Exception {
        // onScroll with first 0 and visible count equal to the total puts the last visible row at
        // the end, as if every row were on screen.
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        ((AbsListView.OnScrollListener) f.get(lv)).onScroll(lv, 0, lv.getCount(), lv.getCount());
    }

    /** As until, a main looper task at a time; after each the list counts the rows its adapter has. */
    static void untilNotified(ListView lv, BooleanSupplier done, long millis) {
        // Unlike until, this never calls host.run, so no activity or service the app asks for is
        // started while it waits.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            // The deadline is checked only while the condition is still false, so a condition
            // already met returns at once.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).runOneTask();
            Host.sleep(20);
            // ListView.getCount holds the count from its last notify, so a mismatch means the
            // adapter changed its rows without notifying.
            assertEquals(lv.getAdapter().getCount(), lv.getCount());
        }
    }

    /**
     * Polls done and runs the host 50 ms between checks, failing once the given time has passed
     * and done is still false.
     */
    static void until(Host host, BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            host.run(50);
        }
    }
}
