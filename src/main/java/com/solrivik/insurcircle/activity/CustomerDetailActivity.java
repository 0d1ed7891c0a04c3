/*
 * Shows one customer's profile and opens a one-to-one chat with them. onCreate reads the "userId"
 * extra, registers with EventManager and posts a CALL_GET_CUSTOMER_INFO call. The reply arrives on
 * the main thread in onNormalAckEvent, which stores the Customer in mCustomer and fills the avatar
 * and text fields. The chat row reads mCustomer, so tapping it before a reply arrives does
 * nothing.
 */
package com.solrivik.insurcircle.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrivik.chat.ChatConfig;
import com.solrivik.dm.StorageManager;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.context.BaseActivity;
import com.solrivik.insurcircle.core.EventSet;
import com.solrivik.insurcircle.core.account.AccountManager;
import com.solrivik.insurcircle.core.model.Customer;
import com.solrivik.utils.CircleBitmapImageViewTarget;
import com.solrivik.utils.TextTools;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * desc: 客户详情
 * <p>
 * Loads one customer by the "userId" extra and opens a chat with them.
 */
public class CustomerDetailActivity extends BaseActivity {

    private TextView mName;
    private TextView mCity;
    private TextView mAge;
    private TextView mGender;
    private ImageView mAvatar;
    /**
     * Last customer received from the server; it is null until the first ACK_GET_CUSTOMER_INFO
     * that carries a Customer payload.
     */
    private Customer mCustomer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer);

        // getExtras() must not be null; a missing "userId" key yields 0, which is still sent as
        // the id.
        int id = getIntent().getExtras().getInt("userId");
        mAvatar = (ImageView) findViewById(R.id.img_customer_avatar);
        mName = (TextView) findViewById(R.id.tv_name);
        mCity = (TextView) findViewById(R.id.tv_city_val);
        mAge = (TextView) findViewById(R.id.tv_age_val);
        mGender = (TextView) findViewById(R.id.tv_gender_val);
        findViewById(R.id.rl_chat_to_customer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chat opens only after a reply has been stored. Because mCustomer is assigned
                // before the result check, a reply whose result is not 1 also enables it.
                if (mCustomer != null) {
                    Intent i = new Intent(new WeakReference<Context>(CustomerDetailActivity.this).get(), ChatActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The chat screen receives the customer's name, id as a string and avatar,
                    // plus the signed-in user's avatar and name.
                    i.putExtra("itemPos", 0);
                    i.putExtra("chatType", ChatConfig.CHAT_TYPE_C2C);
                    i.putExtra("realname", mCustomer.realname);
                    i.putExtra("id", String.valueOf(mCustomer.userId));
                    i.putExtra("avatar", mCustomer.avatar);
                    // The signed-in user's avatar is read from preferences filed under their uid
                    // as a string, with "" when none is stored.
                    String userAvatar = StorageManager.getInstance(mAppContext).getPreferValue(String.valueOf(AccountManager.getInstance(mAppContext).getUid()), "avatar", "");
                    i.putExtra("user_avatar", userAvatar);
                    i.putExtra("user_name", AccountManager.getInstance(mAppContext).getUsername());
                    startActivity(i);
                }
            }
        });
        // 注册监听
        EventManager.getInstance().register(new WeakReference<Object>(this).get());

        // Posted after registration so the reply has a subscriber.
        tryRequestCustomersInfo(id);

    }

    /* 发起网络请求 */
    private synchronized void tryRequestCustomersInfo(int id) {

        HashMap<String, String> params = new HashMap<>(1);
        params.put("id", String.valueOf(id));

        NetworkCallEvent callEvent = new NetworkCallEvent<>(EventSet.CALL_GET_CUSTOMER_INFO, EventManager.Category.NORMAL, params);
        EventManager.getInstance().postEvent(callEvent);
    }

    /**
     * MAIN delivery lets this method set views directly without posting to the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNormalAckEvent(AckEvent event) {
        switch (event.eventId) {
            case EventSet.ACK_GET_CUSTOMER_INFO: {

                if (event.data == null || !(event.data instanceof Customer)) {
                    return;
                }

                final Customer customer = (Customer) event.data;
                mCustomer = customer;

                // Fields are filled only for result 1; each text field keeps its layout value when
                // the matching customer value is empty.
                if (customer.result == 1) {

                    // A non-empty avatar URL is loaded as a bitmap and drawn as a circle, with the
                    // default avatar as placeholder and error image; otherwise the default avatar
                    // is shown directly.
                    if (TextTools.notNull(customer.avatar)) {
                        Glide.with(mAppContext)
                                .load(customer.avatar)
                                .asBitmap()
                                .placeholder(R.mipmap.ic_default_avatar)
                                .error(R.mipmap.ic_default_avatar)
                                .into(new CircleBitmapImageViewTarget(mAppContext, mAvatar));
                    } else {
                        Glide.with(mAppContext)
                                .load(R.mipmap.ic_default_avatar)
                                .into(mAvatar);
                    }

                    if (TextTools.notNull(customer.realname)) {
                        mName.setText(customer.realname);
                    }

                    if (TextTools.notNull(customer.city)) {
                        mCity.setText(customer.city);
                    }

                    if (TextTools.notNull(customer.birthday)) {
                        // The birthday string is shown as is in the age field.
                        mAge.setText(customer.birthday);
                    }

                    if (TextTools.notNull(customer.gender)) {
                        // Gender "F" in any letter case shows 女; any other non-empty value shows
                        // 男.
                        mGender.setText("F".equalsIgnoreCase(customer.gender) ? "女" : "男");
                    }

                }
            }
            break;
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNormalAckErrEvent(AckErrEvent event) {

        if (event == null)
            return;

        switch (event.eventId) {
            // The error reply for this call is matched but leaves the screen unchanged.
            case EventSet.ACK_ERR_GET_CUSTOMER_INFO:
                break;
        }

    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);

        toolbar.showOverflowMenu();
        getLayoutInflater().inflate(R.layout.toolbar_customer, toolbar);

        findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 解注册监听
        EventManager.getInstance().unregister(new WeakReference<Object>(this).get());
    }
}
