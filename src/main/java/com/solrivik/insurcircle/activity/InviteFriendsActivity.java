/*
 * Shows the user's share code and opens ShareManager's share sheet with the invitation details.
 * onCreate registers with EventManager and posts a CALL_GET_SHARE_CODE request. The
 * ACK_GET_SHARE_CODE reply is handled off the main thread: it copies a SharedInfo into fields and,
 * through runOnUiThread, shows the code and enables the share button. A reply that is missing, of
 * the wrong type or has a result other than 1 leaves the button disabled, and the subscription is
 * dropped in onDestroy.
 */
package com.solrivik.insurcircle.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.context.BaseActivity;
import com.solrivik.insurcircle.core.EventSet;
import com.solrivik.insurcircle.core.model.SharedInfo;
import com.solrivik.sharesdk.ShareManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InviteFriendsActivity extends BaseActivity {
    /**
     * These fields are filled from the reply on a background thread and read by the UI-thread
     * runnables and the share button. shareCode stays null until a successful reply, which is what
     * the default branch checks.
     */
    private String shareCode;
    private String imgUrl;
    private String linkUrl;
    private String content;
    private String title;
    private String imagePath;
    private Button mBtnShare;
    private TextView mShareCodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation);
        // Registration comes before tryRequestShareInfo posts, so the subscriber exists when the
        // reply is delivered to onNormalAckEvent.
        EventManager.getInstance().register(new WeakReference<>(this).get());
        tryRequestShareInfo();

        mBtnShare = (Button) findViewById(R.id.btn_share_friends);
        mShareCodeView = (TextView) findViewById(R.id.tv_share_code);

        mBtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the title, linkUrl, imgUrl and content last copied from SharedInfo; the
                // button stays disabled until then.
                ShareManager.showShare(mAppContext, title, linkUrl, imgUrl, content);
            }
        });

        // 后台请求获得分享信息前先禁用分享, 避免为空时尝试分享
        mBtnShare.setEnabled(false);

    }

    private void tryRequestShareInfo() {
        HashMap<String, String> param = new HashMap<>();
        // The parameter map is sent empty.
        NetworkCallEvent event = new NetworkCallEvent(EventSet.CALL_GET_SHARE_CODE, EventManager.Category.NORMAL, param);
        EventManager.getInstance().postEvent(event);
    }

    /**
     * This handler does not run on the main thread, so every view change below is wrapped in
     * runOnUiThread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNormalAckEvent(final AckEvent event) {
        if(event == null)
            return;

        switch(event.eventId) {
            case EventSet.ACK_GET_SHARE_CODE:
                if(event.data == null || !(event.data instanceof SharedInfo)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBtnShare.setEnabled(false);
                        }
                    });
                    return;
                }

                SharedInfo si = (SharedInfo) event.data;

                if(si.result == 1) {
                    shareCode = si.shareCode;
                    imgUrl = si.imgUrl;
                    linkUrl = si.linkUrl;
                    // Note the mapping: SharedInfo.title becomes the share content and titleTop
                    // becomes the share title.
                    content = si.title;
                    title = si.titleTop;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mShareCodeView.setText(shareCode);
                            mBtnShare.setEnabled(true);
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBtnShare.setEnabled(false);
                        }
                    });
                }
                break;

            default:
                // Another screen's reply: the button stays enabled once the share info is held.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBtnShare.setEnabled(shareCode != null);
                    }
                });
                break;
        }
    }

    /**
     * Error replies are received but ignored, so after a failed request the button stays disabled.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNormalAckErrEvent(final AckErrEvent event) {
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().unregister(this);
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        // Inflates the custom toolbar layout into the toolbar and makes its back image finish the
        // screen.
        toolbar.showOverflowMenu();
        getLayoutInflater().inflate(R.layout.toolbar_activity_invitefriends, toolbar);
        toolbar.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
