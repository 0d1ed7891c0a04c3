/*
 * Checks the detail screen opened from the first row of the first category card. While logged out,
 * follow and share both lead to the login screen. After logging in, follow checks the box and
 * unfollow asks for confirmation first, and each change is verified through the favourites list.
 * Share starts a chooser whose fields come from the product, and chat opens ChatActivity with
 * fixed extras. open walks from Main to a loaded detail screen; marked opens the favourites screen
 * directly, reads its ids and finishes it, so the detail screen is back on top.
 */
package com.solrivik.insurcircle.product;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.activity.ChatActivity;
import com.solrivik.insurcircle.activity.LoginActivity;
import com.solrivik.insurcircle.activity.MainActivity;
import com.solrivik.insurcircle.activity.MyMarkActivity;
import com.solrivik.insurcircle.activity.ProductInfoActivity;
import com.solrivik.insurcircle.context.BidaAgentApplication;
import com.solrivik.insurcircle.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.sharesdk.onekeyshare.OnekeyShare;

import static com.solrivik.insurcircle.product.ProductListTest.ids;
import static com.solrivik.insurcircle.product.ProductListTest.rows;
import static com.solrivik.insurcircle.product.ProductListTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: the product detail screen opened from a list row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProductInfoTest {

    @Test
    public void followUnfollowShareAndChat() {
        Host host = new Host();
        host.run(300);
        // Main is launched directly, with no login before it, so the first clicks on the detail
        // screen meet no account.
        MainActivity main = host.launch(new Intent(host.app(), MainActivity.class));
        ProductInfoActivity info = open(host, main);

        // Logged out, follow and share open Login.
        info.findViewById(R.id.tv_follow).performClick();
        // Finishing the login screen lets Host.step destroy it and resume the detail screen below,
        // which runUntil waits for.
        host.runUntil(LoginActivity.class, 2000).finish();
        host.runUntil(ProductInfoActivity.class, 2000);
        info.findViewById(R.id.iv_nav_share).performClick();
        // The detail screen is opened again afterwards, from the MainActivity that login leaves on
        // top.
        main = ProductListTest.login(host, host.runUntil(LoginActivity.class, 2000), "13800000001", "agent123");

        info = open(host, main);
        final CheckedTextView follow = (CheckedTextView) info.findViewById(R.id.tv_follow);
        assertFalse(follow.isChecked());
        follow.performClick();
        // until keeps running the host until the answer to the follow request checks the box.
        until(host, follow::isChecked, 3000);
        assertEquals("已收藏", follow.getText().toString());
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // Id 1 is the row that open picks, as the share URL below also shows; marked leaves the
        // detail screen on top again, so follow stays usable.
        assertTrue(marked(host).contains(1));

        follow.performClick();
        // The second click does not uncheck at once: it shows a confirm dialog, and only its
        // positive button sends the unfollow.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您确定要取消对此产品的收藏？", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(host, () -> !follow.isChecked(), 3000);
        assertEquals("收藏", follow.getText().toString());
        assertFalse(marked(host).contains(1));

        info.findViewById(R.id.iv_nav_share).performClick();
        // Taking the chooser off the shadow queue here keeps the next Host.step from recording it
        // in host.external.
        Intent chooser = shadowOf(host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share's fields are read from the last OnekeyShare shown, since the chooser intent
        // does not carry them.
        OnekeyShare share = OnekeyShare.lastShown;
        assertEquals("康健一生重疾险", share.title);
        assertEquals("http://127.0.0.1:18080/product/1.htm", share.titleUrl);
        assertEquals(BidaAgentApplication.getInstance().getLogoPath(), share.imagePath);
        assertEquals("多次赔付", share.text);

        info.findViewById(R.id.ll_chat).performClick();
        // Chat is opened with id "10005" and a display name as extras, whichever product is shown.
        ChatActivity chat = host.runUntil(ChatActivity.class, 3000);
        assertEquals("10005", chat.getIntent().getStringExtra("id"));
        assertEquals("在线客服", chat.getIntent().getStringExtra("realname"));
    }

    /** Opens 重疾险 and its first row, 康健一生重疾险, and waits for the detail. */
    private static ProductInfoActivity open(Host host, MainActivity main) {
        // Card 0 is the first category; clicking row 0 together with its view acts like a tap on
        // that row.
        ListView lv = (ListView) ProductListTest.openCard(host, main, 0).findViewById(R.id.iv_product_items);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        final ProductInfoActivity info = host.runUntil(ProductInfoActivity.class, 2000);
        // The share button turning enabled is taken as the sign that the product detail has
        // loaded; the later clicks need it.
        until(host, () -> info.findViewById(R.id.iv_nav_share).isEnabled(), 3000);
        return info;
    }

    /** The product ids My favourites lists (request 103), as MeFragment opens it. */
    static List<Integer> marked(Host host) {
        // The screen is launched directly rather than through the Me tab, and covers the detail
        // screen, which Host pauses and stops.
        host.launch(new Intent(host.app(), MyMarkActivity.class));
        final MyMarkActivity mark = host.runUntil(MyMarkActivity.class, 2000);
        // With no favourites at all the list stays empty, and this wait fails on time-out instead
        // of returning an empty list.
        until(host, () -> !rows(mark).isEmpty(), 3000);
        List<Integer> ids = ids(rows(mark));
        // Finishing it and running lets Host.step destroy the favourites screen and resume the
        // screen below it.
        mark.finish();
        host.run(100);
        return ids;
    }
}
