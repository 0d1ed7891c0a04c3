package com.solrivik.insurcircle.product;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.activity.MainActivity;
import com.solrivik.insurcircle.activity.ProductListActivity;
import com.solrivik.insurcircle.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProductListTest {

    @Test
    public void explore() {
        Host host = new Host();
        host.run(500);
        MainActivity main = host.launch(new Intent(host.app(), MainActivity.class));
        host.run(300);
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recyclerView);
        System.out.println("grid children " + grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println(Host.texts(grid.getChildAt(i)));
        }
        grid.getChildAt(0).findViewById(R.id.card_view).performClick();
        ProductListActivity list = host.runUntil(ProductListActivity.class, 3000);
        host.run(1500);
        ListView lv = (ListView) list.findViewById(R.id.iv_product_items);
        System.out.println("count " + lv.getCount() + " children " + lv.getChildCount() + " " + Host.texts(list.getWindow().getDecorView()));
        lv.setSelection(lv.getCount() - 1);
        host.run(1500);
        System.out.println("count " + lv.getCount() + " children " + lv.getChildCount());
    }
}
