/*
 * Drives the app's request layer with no screens at all. Each test posts events on the app's event
 * bus, and the Acks subscriber stores each answer under its event id. call builds the parameter
 * map, posts a network request and waits for either the success ack, at 200 plus the request id,
 * or the error ack, at 400 plus it. Login, logout and local calls go through await directly. The
 * tests cover version checks, banners, cities, system message paging, coupons, the profile cache,
 * logout, a stored flag and the error acks given when the local server is stopped.
 */
package com.solrivik.insurcircle.request;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.solrivik.dm.StorageManager;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.LocalCallEvent;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.insurcircle.core.account.AccountDataHelper;
import com.solrivik.insurcircle.core.account.AccountManager;
import com.solrivik.insurcircle.core.model.Account;
import com.solrivik.insurcircle.core.model.BannerList;
import com.solrivik.insurcircle.core.model.CityList;
import com.solrivik.insurcircle.core.model.CouponExchange;
import com.solrivik.insurcircle.core.model.CouponItem;
import com.solrivik.insurcircle.core.model.CouponList;
import com.solrivik.insurcircle.core.model.Profile;
import com.solrivik.insurcircle.core.model.Result;
import com.solrivik.insurcircle.core.model.SystemMsgList;
import com.solrivik.insurcircle.core.model.VersionVerification;
import com.solrivik.insurcircle.host.Host;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Requests that no screen posts (job 26): each answered through the bus, Volley and the server. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    /** Collects the acks and ack errors of the bus, by event id. */
    public static class Acks {
        /**
         * A synchronized map, since await reads and removes entries while bus deliveries put them
         * in; a second answer for the same id overwrites the first.
         */
        final Map<Integer, Object> acks = Collections.synchronizedMap(new HashMap<Integer, Object>());

        @Subscribe
        public void onAck(AckEvent e) {
            // A success stores only its payload, while an error stores the whole event, so callers
            // tell them apart with instanceof AckErrEvent.
            acks.put(e.eventId, e.data);
        }

        @Subscribe
        public void onErr(AckErrEvent e) {
            acks.put(e.eventId, e);
        }
    }

    private Host host;
    private final Acks bus = new Acks();

    @Before
    public void setUp() {
        host = new Host();
        host.run(300);
        EventManager.getInstance().register(bus);
    }

    /** Posts request id with params (key, value, ...) and waits for its ack or error. */
    private Object call(int id, String... kv) {
        Map<String, String> params = new HashMap<>();
        // Arguments are taken in pairs, so call(110, "id", "999") gives {id=999}; an odd count
        // throws at kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        EventManager.getInstance().postEvent(new NetworkCallEvent<>(id, 0, params));
        // For example, call(109, ...) returns whichever of 309 or 509 arrives first.
        return await(200 + id, 400 + id);
    }

    /**
     * Checks before each run, for up to 100 rounds of host.run(50); the answer is removed as it is
     * returned, so a later call never reuses a stale ack.
     */
    private Object await(int... ids) {
        for (int i = 0; i < 100; i++) {
            for (int id : ids) {
                if (bus.acks.containsKey(id)) {
                    return bus.acks.remove(id);
                }
            }
            host.run(50);
        }
        throw new AssertionError("no ack for " + ids[0]);
    }

    private void login(String username, String password) {
        AccountManager.getInstance(host.app()).login(username, password);
        // Login goes through AccountManager rather than call, so only ack 221 is awaited, and an
        // error ack would fail the cast.
        assertEquals(1, ((Account) await(221)).loginStatus);
    }

    @Test
    public void versionBannersAndCities() {
        // Version 1 must need an update, while version 6 needs none and is echoed back.
        assertEquals(1, ((VersionVerification) call(0, "version", "1")).needUpdate);
        VersionVerification v = (VersionVerification) call(0, "version", "6");
        assertEquals(0, v.needUpdate);
        assertEquals("6", v.version);
        BannerList banners = (BannerList) call(1);
        assertFalse(banners.list.isEmpty());
        assertTrue(banners.list.get(0).linkUrl.startsWith("http://127.0.0.1:18080/event/"));
        CityList cities = (CityList) call(6);
        assertFalse(cities.hots.isEmpty());
        // The city map is keyed by letter, and "B" must have entries.
        assertFalse(cities.map.get("B").isEmpty());
    }

    @Test
    public void systemMessages() {
        List<SystemMsgList.Msg> all = ((SystemMsgList) call(5)).list;
        assertEquals(12, all.size());
        int latest = all.get(0).id;
        assertEquals(latest, ((SystemMsgList) call(11)).list.get(0).id);
        assertEquals(0, ((SystemMsgList) call(10, "id", String.valueOf(latest))).hasNew);
        // The list is newest first: asking after all[2] gives the two newer messages, all[0] and
        // all[1], so hasNew is 1.
        SystemMsgList newer = (SystemMsgList) call(10, "id", String.valueOf(all.get(2).id));
        assertEquals(1, newer.hasNew);
        assertEquals(2, newer.list.size());
        List<SystemMsgList.Msg> page1 = ((SystemMsgList) call(12)).list;
        assertEquals(10, page1.size());
        // Paging after the last id of page one, all[9], gives the remaining two of twelve,
        // starting with all[10].
        List<SystemMsgList.Msg> page2 = ((SystemMsgList) call(12, "id", String.valueOf(page1.get(9).id))).list;
        assertEquals(all.get(10).id, page2.get(0).id);
        assertEquals(2, page2.size());
    }

    @Test
    public void couponsListedShownAndExchanged() {
        login("13800000001", "agent123");
        CouponList offer = (CouponList) call(109, "pageIndex", "1");
        assertEquals(4, offer.coupons.size());
        CouponItem first = offer.coupons.get(0);
        CouponItem info = (CouponItem) call(110, "id", String.valueOf(first.id));
        assertEquals(first.name, info.name);
        // An unknown coupon gives result 0 in a normal ack rather than an error ack.
        assertEquals(0, ((CouponItem) call(110, "id", "999")).result);
        CouponExchange done = (CouponExchange) call(111, "id", String.valueOf(first.id));
        assertEquals(1, done.result);
        // The test takes 245 as the seed account's score, so the exchange lowers it by the
        // coupon's score.
        assertEquals(245 - first.score, done.score);
        CouponList mine = (CouponList) call(112, "pageIndex", "1");
        // The coupon just exchanged is listed first among the account's own.
        assertEquals(first.id, mine.coupons.get(0).id);
    }

    @Test
    public void overviewIsCachedAndAutoLogoutClearsTheAccount() {
        Context app = host.app();
        login("13800000001", "agent123");
        AccountManager am = AccountManager.getInstance(app);
        am.setUsername("13800000001");
        am.setUid(10001);
        // The account fields are set by hand after the login ack, and the cache is then read under
        // "10001", the uid set here.
        am.setLoginStatus(1);
        am.setChatUid("10001");
        am.setChatSig("sig");
        Profile p = (Profile) call(108);
        // The ack arrives before the profile is stored, so the host runs a while before the cache
        // is read.
        host.run(300);
        StorageManager sm = StorageManager.getInstance(app);
        assertEquals(p.nickname, sm.getPreferValue("10001", "nickname", ""));
        assertEquals(p.avatar, sm.getPreferValue("10001", "avatar", ""));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A posted notification lets the test check that logout clears all notifications.
        nm.notify(1, new Notification());
        am.logout(false);
        assertEquals(1, ((Result) await(223)).result);
        // Ack 223 can come before the clearing finishes, so the host runs before stored values are
        // read.
        host.run(500);
        assertEquals(0, AccountDataHelper.readUid(app));
        assertEquals("", AccountDataHelper.readUsername(app));
        assertEquals("", AccountDataHelper.readChatSig(app));
        assertFalse(am.isLogin());
        List<Intent> sent = shadowOf(host.app()).getBroadcastIntents();
        // Only the last broadcast sent is checked, and it must be the logout action.
        assertEquals("com.solrivik.bidaagent.action.ACTION_ACCOUNT_LOGOUT", sent.get(sent.size() - 1).getAction());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void localCallsReadAndStoreTheAppEnabledFlag() {
        EventManager.getInstance().postEvent(new LocalCallEvent<>(7));
        // On a fresh host the stored flag reads false.
        assertEquals(false, await(207));
        LocalCallEvent<Boolean> enable = new LocalCallEvent<>(8);
        enable.data = true;
        EventManager.getInstance().postEvent(enable);
        // No ack is awaited for request 8, so this relies on the bus handling events in the order
        // they were posted.
        EventManager.getInstance().postEvent(new LocalCallEvent<>(7));
        assertEquals(true, await(207));
    }

    @Test
    public void unreachableServerGivesErrorAcks() {
        // No request can reach the server now, so each one, sent without params, must end in an
        // error ack; a success ack would fail the instanceof check.
        Host.server().stop();
        for (int id : new int[]{0, 1, 5, 6, 10, 11, 12, 108, 109, 110, 111, 112}) {
            Object err = call(id);
            assertTrue(id + " gave " + err, err instanceof AckErrEvent);
            assertEquals(400 + id, ((AckErrEvent) err).eventId);
        }
    }
}
