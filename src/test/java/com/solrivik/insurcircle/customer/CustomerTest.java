/*
 * Drives the agent app's customer list, customer detail, Me tab, personal profile and city picker
 * through real screens in Robolectric, with Host launching activities, advancing time and serving
 * replies from its local server. Most tests start by logging in through the login screen, then
 * poll screen or SharedPreferences state with deadline loops instead of fixed waits, because
 * replies arrive asynchronously. Results between screens are handed over by hand with giveResult,
 * since the host does not deliver them.
 */
package com.solrivik.insurcircle.customer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.activity.ChatActivity;
import com.solrivik.insurcircle.activity.CustomerDetailActivity;
import com.solrivik.insurcircle.activity.LoginActivity;
import com.solrivik.insurcircle.activity.MainActivity;
import com.solrivik.insurcircle.activity.MyMarkActivity;
import com.solrivik.insurcircle.activity.PersonalProfileActivity;
import com.solrivik.insurcircle.activity.SelectCityActivity;
import com.solrivik.insurcircle.activity.SettingActivity;
import com.solrivik.insurcircle.host.Host;
import com.solrivik.insurcircle.widget.IndexToolView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Customers, customer detail, Me, personal profile and the city picker (jobs 12, 13, 17, 18, 19).
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest {

    /** Logs in through LoginActivity, which opens Main as the app does. */
    private static MainActivity login(Host host, String user, String password) {
        host.run(300);
        LoginActivity login = host.launch(new Intent(host.app(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.login_accounts)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        // Control passes from the login button to whatever MainActivity the app opens; the 10
        // second limit covers the login reply and the screen switch.
        return host.runUntil(MainActivity.class, 10000);
    }

    /** Runs the app until the condition holds, or fails after a few seconds. */
    private static void until(Host host, BooleanSupplier done) {
        // The condition is checked before any time is run, so a state that already holds returns
        // at once; otherwise the app advances in 100 ms steps until the 8000 ms wall-clock
        // deadline makes the assertion fail.
        long end = System.currentTimeMillis() + 8000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            host.run(100);
        }
    }

    /**
     * Reads the first text of every adapter row, not only the rows laid out on screen, so it sees
     * rows below the visible area too.
     */
    private static List<String> rows(ListView lv) {
        String[] out = new String[lv.getAdapter().getCount()];
        for (int i = 0; i < out.length; i++) {
            // Passing a null convertView makes the adapter build a fresh row each time; a row with
            // no text would make get(0) throw.
            out[i] = Host.texts(lv.getAdapter().getView(i, null, lv)).get(0);
        }
        return Arrays.asList(out);
    }

    /** Runs the main looper, without the host resuming the screen below, until a finishes. */
    private static void untilFinishing(Activity a) {
        long end = System.currentTimeMillis() + 5000;
        while (!a.isFinishing() && System.currentTimeMillis() < end) {
            // Each pass idles the main looper by 50 ms of virtual time and also sleeps 20 ms of
            // wall time; the 5000 ms limit counts wall time only.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Host.sleep(20);
        }
        // Reaching the deadline without finishing ends the loop and fails here with the activity
        // named in the message.
        assertTrue(a + " finishing", a.isFinishing());
    }

    /** The host's part: hands the result of a finished screen back to the one that asked. */
    private static void giveResult(Activity caller, Activity done) {
        ShadowActivity d = shadowOf(done);
        // Replays done's own start intent with its result code and data into caller, so caller's
        // onActivityResult runs as if the system had delivered it; done must already have set its
        // result.
        shadowOf(caller).receiveResult(done.getIntent(), d.getResultCode(), d.getResultIntent());
    }

    private static ExpandableListView cityList(Activity a) {
        return (ExpandableListView) a.findViewById(R.id.selectcity_phelistview_content);
    }

    @Test
    public void customersPageRefreshAndOpenChatOrDetail() throws Exception {
        Host host = new Host();
        // The first agent account; its seeded customers fill the first page with 10 rows.
        final MainActivity main = login(host, "13800000001", "agent123");
        main.findViewById(R.id.rb_tab_customer).performClick();
        final ListView lv = (ListView) main.findViewById(R.id.lv_consumers);
        until(host, () -> lv.getAdapter().getCount() == 10);
        assertEquals("陈静", rows(lv).get(0));

        // Selecting the last of the 10 rows triggers the next page, which here adds 2 rows for 12
        // in all.
        lv.setSelection(9);
        until(host, () -> lv.getAdapter().getCount() == 12);

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.sl_swipe_layout);
        // The refresh listener is read by reflection from the private mListener field and called
        // directly, standing in for a pull-down gesture.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        lv.setSelection(0);
        host.run(300);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        // A refresh replaces the list with the first page, so the count drops from 12 back to 10
        // rather than growing.
        until(host, () -> lv.getAdapter().getCount() == 10);
        // Running on and checking again confirms no late page is appended after the refresh.
        host.run(300);
        assertEquals(10, lv.getAdapter().getCount());
        assertEquals("陈静", rows(lv).get(0));

        main.findViewById(R.id.ll_service_staff).performClick();
        ChatActivity chat = host.runUntil(ChatActivity.class, 5000);
        assertEquals("10005", chat.getIntent().getStringExtra("id"));
        assertEquals("在线客服", chat.getIntent().getStringExtra("realname"));
        chat.finish();
        host.runUntil(MainActivity.class, 3000);

        // Row position 1 is the second customer; the detail screen receives that customer's id as
        // the userId extra.
        lv.performItemClick(null, 1, 0);
        CustomerDetailActivity detail = host.runUntil(CustomerDetailActivity.class, 5000);
        assertEquals(10006, detail.getIntent().getIntExtra("userId", 0));
    }

    @Test
    public void customerDetailShowsCustomerAndOpensChat() {
        Host host = new Host();
        login(host, "13800000001", "agent123");
        Intent intent = new Intent(host.app(), CustomerDetailActivity.class);
        intent.putExtra("userId", 10004);
        final CustomerDetailActivity detail = host.launch(intent);
        // The detail screen fills its views only after its reply arrives, so the test waits for
        // the name before reading all texts.
        until(host, () -> Host.texts(detail.getWindow().getDecorView()).contains("陈静"));
        List<String> texts = Host.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("陈静", "上海", "1990-11-20", "女")));

        detail.findViewById(R.id.rl_chat_to_customer).performClick();
        ChatActivity chat = host.runUntil(ChatActivity.class, 5000);
        assertEquals("10004", chat.getIntent().getStringExtra("id"));
        assertEquals("陈静", chat.getIntent().getStringExtra("realname"));
        // The chat intent carries the logged-in agent's account as user_name alongside the
        // customer's id and name.
        assertEquals("13800000001", chat.getIntent().getStringExtra("user_name"));
    }

    @Test
    public void meShowsCachedProfileAndLinks() {
        Host host = new Host();
        final MainActivity main = login(host, "13800000001", "agent123");
        main.findViewById(R.id.rb_tab_me).performClick();
        // The Me tab caches the fetched profile in the userInfo preferences; the presence of
        // realname marks that the reply has been stored.
        until(host, () -> main.getSharedPreferences("userInfo", 0).contains("realname"));
        // The header shows a display name that differs from the cached realname, so the two are
        // checked separately.
        assertEquals("保险小张", ((TextView) main.findViewById(R.id.tv_me_userid)).getText().toString());
        SharedPreferences info = main.getSharedPreferences("userInfo", 0);
        assertEquals("张伟", info.getString("realname", null));
        assertEquals(245, info.getInt("scores", 0));
        assertEquals("R01", info.getString("riskCode", null));
        assertEquals("寿险", info.getString("riskCodeName", null));

        // Each link is opened, checked and finished in turn, waiting for MainActivity to return
        // before the next click.
        main.findViewById(R.id.tv_setting).performClick();
        SettingActivity setting = host.runUntil(SettingActivity.class, 3000);
        assertEquals("13800000001", setting.getIntent().getStringExtra("account"));
        setting.finish();
        host.runUntil(MainActivity.class, 3000);
        main.findViewById(R.id.tv_mark).performClick();
        host.runUntil(MyMarkActivity.class, 3000).finish();
        host.runUntil(MainActivity.class, 3000);
        main.findViewById(R.id.img_fragment_me_avatar).performClick();
        host.runUntil(PersonalProfileActivity.class, 3000);
    }

    @Test
    public void meMasksPhoneWithoutNickname() {
        Host host = new Host();
        final MainActivity main = login(host, "13800000002", "agent456");
        main.findViewById(R.id.rb_tab_me).performClick();
        until(host, () -> main.getSharedPreferences("userInfo", 0).contains("realname"));
        // The second account has no display name, so the header shows its phone number with the
        // middle four digits masked: 13800000002 keeps 138 and 0002 around four asterisks.
        assertEquals("138****0002", ((TextView) main.findViewById(R.id.tv_me_userid)).getText().toString());
    }

    @Test
    public void profileEditsSavesAndMeReloads() {
        Host host = new Host();
        final MainActivity main = login(host, "13800000001", "agent123");
        main.findViewById(R.id.rb_tab_me).performClick();
        until(host, () -> main.getSharedPreferences("userInfo", 0).contains("realname"));
        main.findViewById(R.id.re_me_register_login).performClick();
        PersonalProfileActivity profile = host.runUntil(PersonalProfileActivity.class, 3000);
        List<String> texts = Host.texts(profile.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("13800000001", "张伟", "男", "上海", "本科")));

        ((EditText) profile.findViewById(R.id.et_profile_realname)).setText("张大伟");
        // Education is chosen in a popup; clicking one of its buttons closes the popup at once,
        // before any time is run.
        profile.findViewById(R.id.ll_profile_education).performClick();
        shadowOf(host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_education4).performClick();
        assertFalse(shadowOf(host.app()).getLatestPopupWindow().isShowing());

        profile.findViewById(R.id.ll_profile_city).performClick();
        SelectCityActivity city = host.runUntil(SelectCityActivity.class, 3000);
        final ExpandableListView lv = cityList(city);
        until(host, () -> lv.getExpandableListAdapter().getGroupCount() == 11);
        // Picks child 2 of group 7 by converting the packed group and child position into the flat
        // list position that performItemClick expects.
        lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(7, 2)), 0);
        host.runUntil(PersonalProfileActivity.class, 3000);
        // The picker's result reaches the profile only through giveResult, after which the new
        // city and education show together.
        giveResult(profile, city);
        texts = Host.texts(profile.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("苏州", "硕士")));

        profile.findViewById(R.id.tv_profile_save).performClick();
        // Saving finishes the profile only after the save reply, so the looper is idled directly
        // until it is finishing.
        untilFinishing(profile);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Handing the profile's result to Main makes the Me tab reload, which rewrites the cached
        // city, realname and education values polled for below.
        giveResult(main, profile);
        host.runUntil(MainActivity.class, 3000);
        until(host, () -> "苏州".equals(main.getSharedPreferences("userInfo", 0).getString("city", null)));
        SharedPreferences info = main.getSharedPreferences("userInfo", 0);
        assertEquals("张大伟", info.getString("realname", null));
        assertEquals("苏州", info.getString("city", null));
        assertEquals(28, info.getInt("cityId", 0));
        assertEquals("硕士", info.getString("education", null));
        assertEquals(4, info.getInt("educationType", 0));
    }

    @Test
    public void cityPickerJumpsAndReturnsHotCity() {
        Host host = new Host();
        SelectCityActivity city = host.launch(new Intent(host.app(), SelectCityActivity.class));
        final ExpandableListView lv = cityList(city);
        until(host, () -> lv.getExpandableListAdapter().getGroupCount() == 11);

        // Touches the middle of drawn letters: onDraw puts the 30 pixel letter i on the baseline (i + 1) * row.
        View index = city.findViewById(R.id.selectcity_indexview_index);
        // Integer division of the height by 12 gives the row size; each letter's baseline sits at
        // a multiple of it.
        float row = index.getHeight() / 12;
        long t = SystemClock.uptimeMillis();
        // A touch 10 pixels above the baseline of letter 10 lands inside that 30 pixel glyph, and
        // the overlay text shows that index entry's name while the finger is down.
        index.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 11 * row - 10, 0));
        assertEquals(((IndexToolView) index).getIndexs().get(10).getName(),
                ((TextView) city.findViewById(R.id.selectcity_text_index)).getText().toString());
        // Moving to letter 7 and lifting there jumps the list so group 7, whose header is S,
        // becomes the first visible row.
        index.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, 8 * row - 10, 0));
        index.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 8 * row - 10, 0));
        host.run(300);
        assertEquals(lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(7)), lv.getFirstVisiblePosition());
        assertEquals(Arrays.asList("S", "上海", "深圳", "苏州"), Host.texts(lv).subList(0, 4));

        lv.setSelection(0);
        host.run(300);
        // The hot cities are a GridView placed among the list's children once the list is back at
        // the top; the loop keeps the last one found.
        GridView hots = null;
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (lv.getChildAt(i) instanceof GridView) {
                hots = (GridView) lv.getChildAt(i);
            }
        }
        assertEquals(Arrays.asList("北京", "上海", "广州", "深圳", "杭州", "成都"), Host.texts(hots));
        // Clicking grid position 2 picks the third hot city and finishes the picker at once with
        // its id and name in the result.
        hots.performItemClick(hots.getChildAt(2), 2, 2);
        assertTrue(city.isFinishing());
        assertEquals(R.integer.result_city_changed, shadowOf(city).getResultCode());
        assertEquals(3, shadowOf(city).getResultIntent().getIntExtra("cityId", 0));
        assertEquals("广州", shadowOf(city).getResultIntent().getStringExtra("cityName"));
    }

    @Test
    public void cityPickerRetriesAfterFailureAndUsesCache() throws Exception {
        Host host = new Host();
        // With the server stopped before launch, the first load fails, shows the failure toast and
        // reveals the retry button.
        Host.server().stop();
        final SelectCityActivity city = host.launch(new Intent(host.app(), SelectCityActivity.class));
        until(host, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("获取城市列表失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, city.findViewById(R.id.selectcity_button_retry).getVisibility());

        Host.startServer();
        city.findViewById(R.id.selectcity_button_retry).performClick();
        // After a restart, retry reloads the list and shows the content layout in place of the
        // retry state.
        until(host, () -> cityList(city).getExpandableListAdapter().getGroupCount() == 11);
        assertEquals(View.VISIBLE, city.findViewById(R.id.selectcity_layout_content).getVisibility());
        assertEquals(11, cityList(city).getExpandableListAdapter().getGroupCount());
        city.finish();
        host.run(100);

        Host.server().stop();
        ShadowToast.reset();
        // A second launch with the server stopped still gets 11 groups and no toast, because the
        // earlier successful load was cached.
        SelectCityActivity again = host.launch(new Intent(host.app(), SelectCityActivity.class));
        host.run(500);
        assertEquals(11, cityList(again).getExpandableListAdapter().getGroupCount());
        // ShadowToast was reset above, so null here means this launch showed no toast at all.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        again.finish();
        host.run(100);

        // A list without hot cities shows its lettered groups.
        host.app().getSharedPreferences("BAApplication", 0).edit()
                .putString("allCity", "{\"result\":1,\"map\":{\"B\":[{\"id\":1,\"name\":\"北京\"}]}}").commit();
        // The cache is overwritten in BAApplication preferences under allCity with a single
        // lettered group and no hot cities, and the picker reads it instead of the server.
        SelectCityActivity noHots = host.launch(new Intent(host.app(), SelectCityActivity.class));
        host.run(300);
        // One group, not two, so no group is shown for hot cities when the list has none.
        assertEquals(1, cityList(noHots).getExpandableListAdapter().getGroupCount());
        // Host.server is static, so the server is restarted before the test returns.
        Host.startServer();
    }
}
