/*
 * Checks the agent app's event screens, the event web page with sharing, the paged score log and
 * the invite screen through real activities under Robolectric. Each test builds a Host, often logs
 * in through the login screen, then polls adapter counts or toasts with a 10 second deadline while
 * Host runs the app. Gestures are sent as synthetic touch streams, and EventManager events are
 * posted directly to stand in for replies from other screens. Sharing is observed through the
 * chooser intent left on the start queue and the panel recorded in OnekeyShare.lastShown.
 */
package com.solrivik.insurcircle.event;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.activity.AdsWebActivity;
import com.solrivik.insurcircle.activity.InviteFriendsActivity;
import com.solrivik.insurcircle.activity.LoginActivity;
import com.solrivik.insurcircle.activity.MainActivity;
import com.solrivik.insurcircle.activity.MyEventActivity;
import com.solrivik.insurcircle.activity.PointsDetailActivity;
import com.solrivik.insurcircle.core.model.Banner;
import com.solrivik.insurcircle.host.Host;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {

    /** Logs the seeded agent in through the login screen. */
    private static void logIn(Host host) {
        // Gives the host 200 ms before the login screen starts, as the other tests do before
        // launching their screens.
        host.run(200);
        LoginActivity login = host.launch(new Intent(host.app(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.login_accounts)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_password)).setText("agent123");
        login.findViewById(R.id.login_btn).performClick();
        host.runUntil(MainActivity.class, 5000);
    }

    private static void waitFor(Host host, Callable<Boolean> done) throws Exception {
        // The condition is checked before any time runs; each failed check advances the app by 100
        // ms, and the assertion fails after 10000 ms of wall time.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            host.run(100);
        }
    }

    /** A finger drag on the view from one height to another. */
    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // Ten moves at even steps 10 ms apart: from 400 to 100 the moves fall at 370, 340 and so
        // on down to 100, then the up comes at 110 ms.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** The share panel just shown; its Android share sheet is taken off the start queue. */
    private static OnekeyShare takeShareSheet(Host host) {
        // Reading the next started activity also removes it from the queue, so a later check sees
        // only newer starts.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(host.app()).getNextStartedActivity().getAction());
        return OnekeyShare.lastShown;
    }

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    private static int count(Activity a, int id) {
        return list(a, id).getAdapter().getCount();
    }

    /** Job 22: events sorted by status into three lists; an ongoing one opens its web page. */
    @Test
    public void myEventsSortedAndOngoingOpensPage() throws Exception {
        Host host = new Host();
        host.run(200);
        final MyEventActivity events = host.launch(new Intent(host.app(), MyEventActivity.class));
        // The three lists fill from one reply, so the wait is on their combined count of 6 before
        // each is checked for 2.
        waitFor(host, () -> count(events, R.id.lv1) + count(events, R.id.lv2) + count(events, R.id.lv3) == 6);
        host.run(200);
        for (int id : new int[]{R.id.lv1, R.id.lv2, R.id.lv3}) {
            assertEquals(2, count(events, id));
        }
        assertTrue(Host.texts(list(events, R.id.lv1)).containsAll(Arrays.asList("代理人技能大赛（预告）", "客户答谢会报名")));
        assertEquals(View.GONE, events.findViewById(R.id.re_ing_nor).getVisibility());

        ListView ongoing = list(events, R.id.lv2);
        // Either ongoing event can sit at position 1, so the title is only checked to be one of
        // the two.
        Banner banner = (Banner) ongoing.getAdapter().getItem(1);
        assertTrue(Arrays.asList("邀请好友赢积分", "春季展业冲刺").contains(banner.title));
        // The click must pass the real child view and its position; the web screen then gets the
        // banner's link and title as extras.
        ongoing.performItemClick(ongoing.getChildAt(1), 1, 1);
        AdsWebActivity web = host.runUntil(AdsWebActivity.class, 3000);
        assertEquals(banner.linkUrl, web.getIntent().getStringExtra("linkUrl"));
        assertEquals(banner.title, web.getIntent().getStringExtra("title"));
    }

    /** Job 22: with the server down the list load shows the network toast. */
    @Test
    public void myEventsFailedLoadShowsToast() throws Exception {
        Host host = new Host();
        host.run(200);
        Host.server().stop();
        host.launch(new Intent(host.app(), MyEventActivity.class));
        // Stopping the server before launch makes the list request fail, and the screen reports it
        // with the network error toast.
        waitFor(host, () -> "网络连接错误，请检查你的网络设置".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Job 23: logged out, share opens Login; logged in, the page loads its link and shares it. */
    @Test
    public void eventPageLoadsAndShares() {
        Host host = new Host();
        host.run(200);
        String link = "http://127.0.0.1:18080/event/4.htm";
        Intent intent = new Intent(host.app(), AdsWebActivity.class)
                .putExtra("linkUrl", link).putExtra("title", "邀请好友赢积分").putExtra("TOU360SSID", "");
        OnekeyShare.lastShown = null;
        // Logged out, the share button opens the login screen instead of the share panel, so
        // lastShown stays null.
        host.launch(intent).findViewById(R.id.iv_nav_share).performClick();
        host.runUntil(LoginActivity.class, 3000);
        assertEquals(null, OnekeyShare.lastShown);

        logIn(host);
        AdsWebActivity web = host.launch(intent);
        host.run(200);
        // The WebView is found as the first child of ads_root rather than by id.
        WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.ads_root)).getChildAt(0);
        assertEquals(link, shadowOf(page).getLastLoadedUrl());
        assertEquals("邀请好友赢积分", ((TextView) web.findViewById(R.id.tv_nav_page_title)).getText().toString());
        web.findViewById(R.id.iv_nav_share).performClick();
        // The shared URL is the page link, and the page title becomes the share text.
        assertEquals(link, takeShareSheet(host).url);
        assertEquals("邀请好友赢积分", OnekeyShare.lastShown.text);
    }

    /** Job 24: the score log page by page by pulling up, the end message, and a pull down refresh. */
    @Test
    public void pointsLoadMoreAndRefresh() throws Exception {
        Host host = new Host();
        logIn(host);
        final PointsDetailActivity points = host.launch(new Intent(host.app(), PointsDetailActivity.class));
        final ListView lv = list(points, R.id.lv);
        waitFor(host, () -> count(points, R.id.lv) == 10);
        // Each row yields three texts, title, time and signed score, so the first three texts are
        // the first row.
        assertEquals(Arrays.asList("每日签到", "2024-03-13 09:22", "+5"), Host.texts(lv).subList(0, 3));
        View layout = points.findViewById(R.id.points_detal_refresh);

        // Selecting the last row and dragging up from 400 to 100 pulls up for the next page, which
        // adds 3 rows for 13.
        lv.setSelection(9);
        host.run(100);
        drag(layout, 400, 100);
        waitFor(host, () -> count(points, R.id.lv) == 13);

        lv.setSelection(12);
        host.run(100);
        drag(layout, 400, 100);
        // With no further page, the same pull-up only shows the end toast and leaves the 13 rows.
        waitFor(host, () -> "已加载完毕！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(13, count(points, R.id.lv));

        lv.setSelection(0);
        host.run(100);
        // At the top, a drag down from 50 to 450 refreshes back to the first 10 rows; the next
        // pull-up then reloads the second page.
        drag(layout, 50, 450);
        waitFor(host, () -> count(points, R.id.lv) == 10);
        lv.setSelection(9);
        host.run(100);
        drag(layout, 400, 100);
        waitFor(host, () -> count(points, R.id.lv) == 13);

        // A coupon exchange is a deduction, shown with its own sign once.
        EventManager.getInstance().postEvent(new NetworkCallEvent<>(111, 0, new HashMap<>(Collections.singletonMap("id", "1"))));
        host.run(500);
        lv.setSelection(0);
        host.run(100);
        drag(layout, 50, 450);
        waitFor(host, () -> "兑换10元话费券".equals(Host.texts(lv).get(0)));
        // Index 2 is the score text of that first row.
        assertEquals("-100", Host.texts(lv).get(2));

        // A refresh whose reply fails leaves the list empty, as the list knows.
        Host.server().stop();
        lv.setSelection(0);
        host.run(100);
        drag(layout, 50, 450);
        waitFor(host, () -> count(points, R.id.lv) == 0);
        // Running on confirms no late reply refills the list after the failed refresh.
        host.run(300);
        assertEquals(0, lv.getCount());
    }

    /** Job 25: the share code from the server, and share opens the share panel with it. */
    @Test
    public void inviteFriendsSharesCode() throws Exception {
        Host host = new Host();
        logIn(host);
        final InviteFriendsActivity invite = host.launch(new Intent(host.app(), InviteFriendsActivity.class));
        final View share = invite.findViewById(R.id.btn_share_friends);
        // The share button stays disabled until the code reply arrives, so its enabled state marks
        // that the code is shown.
        waitFor(host, share::isEnabled);
        String code = ((TextView) invite.findViewById(R.id.tv_share_code)).getText().toString();
        assertEquals(6, code.length());
        // Another screen's reply leaves the share on.
        EventManager.getInstance().postEvent(new NetworkCallEvent<>(100, 0));
        host.run(500);
        assertTrue(share.isEnabled());
        OnekeyShare.lastShown = null;
        share.performClick();
        assertEquals("金象保险邀请您加入", takeShareSheet(host).title);
        // The share URL embeds the code fetched from the server, and the share text contains it
        // too.
        assertEquals("http://127.0.0.1:18080/share/" + code + ".htm", OnekeyShare.lastShown.url);
        assertTrue(OnekeyShare.lastShown.text.contains(code));
    }
}
