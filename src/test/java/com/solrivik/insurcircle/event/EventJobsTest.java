package com.solrivik.insurcircle.event;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.activity.InviteFriendsActivity;
import com.solrivik.insurcircle.activity.LoginActivity;
import com.solrivik.insurcircle.activity.MainActivity;
import com.solrivik.insurcircle.activity.MyEventActivity;
import com.solrivik.insurcircle.activity.PointsDetailActivity;
import com.solrivik.insurcircle.host.Host;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {

    private static void logIn(Host host) {
        host.run(200);
        LoginActivity login = host.launch(new Intent(host.app(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.login_accounts)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_password)).setText("agent123");
        login.findViewById(R.id.login_btn).performClick();
        host.runUntil(MainActivity.class, 5000);
    }

    @Test
    public void probe() {
        Host host = new Host();
        logIn(host);
        MyEventActivity ev = host.launch(new Intent(host.app(), MyEventActivity.class));
        host.run(1500);
        System.out.println("EVT my events " + Host.texts(ev.getWindow().getDecorView()));
        for (int id : new int[]{R.id.lv1, R.id.lv2, R.id.lv3}) {
            System.out.println("EVT count " + ((ListView) ev.findViewById(id)).getAdapter().getCount());
        }
        PointsDetailActivity p = host.launch(new Intent(host.app(), PointsDetailActivity.class));
        host.run(1500);
        System.out.println("EVT points " + Host.texts(p.getWindow().getDecorView()) + " " + ((ListView) p.findViewById(R.id.lv)).getAdapter().getCount());
        InviteFriendsActivity inv = host.launch(new Intent(host.app(), InviteFriendsActivity.class));
        host.run(1500);
        System.out.println("EVT invite " + Host.texts(inv.getWindow().getDecorView()) + inv.findViewById(R.id.btn_share_friends).isEnabled());
        inv.findViewById(R.id.btn_share_friends).performClick();
        System.out.println("EVT share " + (OnekeyShare.lastShown == null ? null : OnekeyShare.lastShown.title + "|" + OnekeyShare.lastShown.url));
        System.out.println("EVT toast " + ShadowToast.getTextOfLatestToast());
    }
}
