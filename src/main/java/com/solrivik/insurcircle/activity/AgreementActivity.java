/*
 * Shows an agreement or rules text fetched over the event bus, choosing what to request from the
 * intent's "type" extra. onCreate registers with EventManager and posts a
 * CALL_GET_REGISTER_PROTOCOL call with a "type" parameter. The reply comes back on a background
 * thread to onNormalAckEvent or onNormalAckErrEvent, which push every view change and toast to the
 * UI thread. The activity stays subscribed only between onCreate and onDestroy.
 */
package com.solrivik.insurcircle.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solrivik.base.net.NetworkUtils;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.context.BaseActivity;
import com.solrivik.insurcircle.core.EventSet;
import com.solrivik.insurcircle.core.model.Agreement;
import com.solrivik.network.EventError;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AgreementActivity extends BaseActivity {

    private TextView mContentView, mTitleView;
    /**
     * Screen kind taken from the intent: 0 user agreement, 1 registration agreement, 3 points
     * rules; it is 0 when the extra is absent.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);

        mContentView = (TextView) findViewById(R.id.agreement);

        // Registration comes before the request is posted below, so the reply has a subscriber.
        EventManager.getInstance().register(new WeakReference<Object>(this).get());

        type = getIntent().getIntExtra("type", 0);
        // mTitleView must already be set by onCreateCustomToolBar. Types 0 and 1 both request
        // server type 1. Any other value, for example 2, sets no title and sends no request,
        // leaving the screen empty.
        switch (type) {
            case 0:
                mTitleView.setText("用户协议");
                requestAgreementText(1);
                break;
            case 1:
                mTitleView.setText("注册协议");
                requestAgreementText(1);
                break;
            case 3:
                mTitleView.setText("积分规则");
                requestAgreementText(3);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().unregister(new WeakReference<Object>(this).get());
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);

        toolbar.showOverflowMenu();
        getLayoutInflater().inflate(R.layout.toolbar_type_1, toolbar);

        findViewById(R.id.iv_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        mTitleView = (TextView) toolbar.findViewById(R.id.tv_nav_page_title);

    }

    /* 发起网络请求 */
    private synchronized void requestAgreementText(int requestType) {

        // A single-entry map carries the server type as a string; for example, requestType 3
        // becomes "type" -> "3".
        HashMap<String, String> param = new HashMap<>(1);
        param.put("type", String.valueOf(requestType));

        NetworkCallEvent callEvent = new NetworkCallEvent<>(EventSet.CALL_GET_REGISTER_PROTOCOL, EventManager.Category.NORMAL, param);
        EventManager.getInstance().postEvent(callEvent);
    }

    /**
     * BACKGROUND delivery means this runs off the main thread, so views are touched only through
     * runOnUiThread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNormalAckEvent(AckEvent event) {

        if (event == null)
            return;

        switch (event.eventId) {
            case EventSet.ACK_GET_REGISTER_PROTOCOL: {
                if (event.data instanceof Agreement) {
                    final Agreement data = (Agreement) event.data;
                    // Result 1 with non-null content shows the text, and result 0 shows a retry
                    // toast. Any other result, or a payload that is not an Agreement, changes
                    // nothing.
                    switch (data.result) {
                        case 1: {
                            if (data.content != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mContentView.setText(data.content);
                                    }
                                });

                            }
                        }
                        break;
                        case 0:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(new WeakReference<Context>(AgreementActivity.this).get(), "获取协议失败，请重试", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });
                            break;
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
            case EventSet.ACK_ERR_GET_REGISTER_PROTOCOL: {

                // Connectivity is checked first, so a failure while offline always shows the
                // network message whatever the errCode.
                if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(new WeakReference<Context>(AgreementActivity.this).get(), "无可用的网络，请检查您的网络是否已连接", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });

                } else {
                    // Failures while online are split into a timeout message for ERR_HTTP_TIME_OUT
                    // and a generic failure message for every other code.
                    switch (event.errCode) {
                        case EventError.ERR_HTTP_TIME_OUT:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(new WeakReference<Context>(AgreementActivity.this).get(), "协议请求超时", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });
                            break;
                        default:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(new WeakReference<Context>(AgreementActivity.this).get(), "协议获取失败", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });
                            break;
                    }
                }

            }
            break;
        }

    }


}
