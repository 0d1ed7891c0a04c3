/*
 * Shows one product's detail page in an embedded WebView and lets the user favorite or unfavorite
 * the product, chat with customer service and share the page. onCreate reads the product id and
 * detail URL from the intent, builds the views (initView in turn calls initWebView), then posts a
 * product-info request through EventManager. Replies come back as AckEvent or AckErrEvent on a
 * background thread, and their view changes are handed to runOnUiThread. isRequesting lets only
 * one of the info, follow and unfollow calls be outstanding at a time, while isIMRequesting
 * separately guards the customer-service lookup. The title view and share button are assigned only
 * in onCreateCustomToolBar, yet page callbacks and ack handlers use them.
 */
package com.solrivik.insurcircle.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrivik.base.FileUtils;
import com.solrivik.base.net.NetworkUtils;
import com.solrivik.base.sys.Density;
import com.solrivik.chat.ChatConfig;
import com.solrivik.dm.StorageManager;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.context.BaseActivity;
import com.solrivik.insurcircle.context.BidaAgentApplication;
import com.solrivik.insurcircle.core.EventSet;
import com.solrivik.insurcircle.core.account.AccountManager;
import com.solrivik.insurcircle.core.model.CustomerService;
import com.solrivik.insurcircle.core.model.Product;
import com.solrivik.insurcircle.core.model.Result;
import com.solrivik.insurcircle.widget.DialogBuilder;
import com.solrivik.insurcircle.widget.ProgressDialog;
import com.solrivik.sharesdk.ShareManager;
import com.solrivik.utils.TextTools;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 产品信息详情界面
 */
public class ProductInfoActivity extends BaseActivity {

    private WebView mWebView;
    private TextView mTvTitle;
    /**
     * Taken from the "id" intent extra, which is 0 when the extra is absent. It is sent as "id"
     * for the info request and as "prodId" for follow and unfollow.
     */
    private int mProductId;
    private LinearLayout mContentRoot;
    /**
     * Loaded into the WebView, compared in onPageStarted to restore the default title, and used as
     * the link when sharing.
     */
    private String mProductWebUrl;
    /* 显示正在加载中的对话框 */
    private ProgressDialog mProgressDialog;
    private CheckedTextView mFollowView;
    private View mBottomRoot;
    /**
     * Written by ack handlers on the background event thread and read by the follow click listener
     * on the UI thread.
     */
    private volatile boolean mIsFollowed = false;
    /**
     * Shared by the product-info, follow and unfollow calls. It is set true just before a call is
     * posted and cleared by that call's ack or error ack, so other clicks are ignored meanwhile.
     */
    private boolean isRequesting = false;
    /**
     * Guards the customer-service lookup on its own, so a chat request can run while a follow
     * request is pending.
     */
    private boolean isIMRequesting = false;
    private View mIvShare;
    /**
     * Stops the share sheet from being opened twice. onResume clears it, so sharing works again
     * after returning to this screen.
     */
    private boolean isShareShowing;
    /**
     * mProductName and mShareContent are filled only by a successful info ack. Until then they are
     * null and the share click does nothing.
     */
    private String mProductName;
    private String mShareImageUrl;
    private String mShareContent;
    private View mBtnChatView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        // Registers before the first request is posted so its ack cannot arrive unobserved.
        EventManager.getInstance().register(this);
        final Intent intent = getIntent();
        mProductId = intent.getIntExtra("id", 0);
        mProductWebUrl = intent.getStringExtra("prodDetailHref");
        initView();

        tryRequestData(mProductId);

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mContentRoot = (LinearLayout) findViewById(R.id.ll_content_root);
        // Built in code with the application context and added to mContentRoot rather than
        // declared in the layout; onDestroy later removes and destroys it.
        mWebView = new WebView(mAppContext);
        final LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(param);
        mContentRoot.addView(mWebView);
        // Older platform levels require the sync manager to exist before CookieManager is used.
        CookieSyncManager.createInstance(mAppContext);
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        WebSettings settings = mWebView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Uses the app's own "cache" directory when it exists and falls back to the activity cache
        // directory otherwise. Database and app-cache storage both point there.
        final File f = FileUtils.getAppFilesDir("cache");
        final String cachePath;
        if (f != null && f.exists()) {
            cachePath = f.toString();
        } else {
            cachePath = getCacheDir().toString();
        }
        settings.setDatabasePath(cachePath);
        settings.setAppCachePath(cachePath);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    view.loadUrl(url);
                } catch (Exception e) {

                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Going back to the main detail URL resets the title to the default. Other pages
                // take their title from onReceivedTitle.
                if (!TextUtils.isEmpty(url) && url.equals(mProductWebUrl)) {
                    mTvTitle.setText("产品详情");
                }
                // Dismisses the dialog left over from the previous page start, so only one loading
                // dialog is open at a time.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                // Failures while showing the dialog are swallowed, so page loading goes on without
                // it.
                try {
                    mProgressDialog = ProgressDialog.show(new
                            WeakReference<Context>(ProductInfoActivity.this).get(), "", "正在玩命加载中...", true);
                    mProgressDialog.show();
                } catch (Exception e) {

                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Dismisses only a dialog that is still showing. Redirects can start a new dialog
                // before this runs.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });

        try {
            // On API 17 and below the platform itself adds these JavaScript interfaces, and they
            // are removed here.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
                mWebView.removeJavascriptInterface("accessibility");
                mWebView.removeJavascriptInterface("accessibilityTraversal");
            }
        } catch (Exception e) {

        }

        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a back-key release while the WebView has history is consumed, as a step
                // back. Otherwise it returns false and the activity handles the key as usual.
                boolean isNeedBlock = false;
                if (event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK
                        && mWebView.canGoBack()) {
                    mWebView.goBack();
                    isNeedBlock = true;
                }

                return isNeedBlock;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Replaces the toolbar title with each loaded page's title.
                mTvTitle.setText(title);
            }
        });
        // With no detail URL the WebView stays blank, but the info request still runs.
        if (TextTools.isNotNull(mProductWebUrl)) {
            try {
                mWebView.loadUrl(mProductWebUrl);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {

        mBottomRoot = findViewById(R.id.ll_bottom);
        // The bottom bar stays hidden until the info ack or its error ack makes it visible.
        mBottomRoot.setVisibility(View.GONE);
        mFollowView = (CheckedTextView) findViewById(R.id.tv_follow);
        final Drawable drawable = ContextCompat.getDrawable(this, R.drawable.selector_follow_status);
        // setCompoundDrawables uses the drawable's bounds as given, so a 28dp square is set here
        // first.
        drawable.setBounds(0, 0, Density.defaultDip2Px(28), Density.defaultDip2Px(28));
        mFollowView.setCompoundDrawables(null, drawable, null, null);
        mBtnChatView = findViewById(R.id.ll_chat);

        initWebView();
        mFollowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while any info, follow or unfollow call is pending.
                if (!isRequesting) {
                    if (!AccountManager.getInstance(mAppContext).isLogin()) {
                        final Intent intent = new Intent(ProductInfoActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        // Unfollowing asks for confirmation first, while following is posted at
                        // once.
                        if (mIsFollowed) {
                            final DialogBuilder builder = new DialogBuilder(ProductInfoActivity.this, 2);
                            builder.setContent("您确定要取消对此产品的收藏？");
                            builder.setCancelable(false);
                            builder.setAction(new DialogBuilder.OnActionCallback() {
                                @Override
                                public void onSubmit() {
                                    // The flag is set only on submit. Cancelling leaves it false,
                                    // so later clicks still work.
                                    isRequesting = true;
                                    HashMap<String, String> param = new HashMap<>(1);
                                    param.put("prodId", String.valueOf(mProductId));
                                    NetworkCallEvent event = new NetworkCallEvent<>(EventSet.CALL_UNFOLLOW_PRODUCT, EventManager.Category.NORMAL, param);
                                    EventManager.getInstance().postEvent(event);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            builder.show();
                        } else {
                            isRequesting = true;
                            HashMap<String, String> param = new HashMap<>(1);
                            param.put("prodId", String.valueOf(mProductId));
                            NetworkCallEvent event = new NetworkCallEvent<>(EventSet.CALL_FOLLOW_PRODUCT, EventManager.Category.NORMAL, param);
                            EventManager.getInstance().postEvent(event);
                        }
                    }
                }
            }
        });

        mBtnChatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps post only one lookup until its ack or error ack clears the flag.
                if (!isIMRequesting) {
                    isIMRequesting = true;
                    NetworkCallEvent event = new NetworkCallEvent<>(EventSet.CALL_GET_ONLINE_SERVICE, EventManager.Category.NORMAL);
                    EventManager.getInstance().postEvent(event);
                }
            }
        });
    }

    /**
     * Does nothing if a request is already in flight, so the call is not queued for later.
     */
    private synchronized void tryRequestData(int id) {
        if (!isRequesting) {
            isRequesting = true;
            HashMap<String, String> param = new HashMap<>(1);
            param.put("id", String.valueOf(id));
            NetworkCallEvent event = new NetworkCallEvent<>(EventSet.CALL_GET_PRODUCT_INFO, EventManager.Category.NORMAL, param);
            EventManager.getInstance().postEvent(event);
        }
    }

    /**
     * Runs on a background thread, so every view change below is wrapped in runOnUiThread. Events
     * in other categories are ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNormalAckEvent(AckEvent event) {
        if (event != null && event.sticky == EventManager.Category.NORMAL) {
            switch (event.eventId) {
                // The bottom bar and share button are enabled for any Product reply. Favorite
                // state and share text are applied only when result is 1.
                case EventSet.ACK_GET_PRODUCT_INFO:
                    isRequesting = false;
                    if (event.data != null && (event.data instanceof Product)) {
                        final Product p = (Product) event.data;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mBottomRoot.setVisibility(View.VISIBLE);
                                mIvShare.setEnabled(true);
                                if (p.result == 1) {
                                    // isFavorite of 1 means favorited. Any other value shows the
                                    // unfavorited state.
                                    boolean isChecked = p.isFavorite == 1;
                                    mFollowView.setChecked(isChecked);
                                    mFollowView.setText(isChecked ? "已收藏" : "收藏");
                                    mIsFollowed = isChecked;
                                    mProductName = p.prodName;
                                    mShareContent = p.prodLabel;
                                }
                            }
                        });
                        // 分享功能所需参数准备
                        mShareImageUrl = BidaAgentApplication.getInstance().getLogoPath();
                    }
                    break;
                // A result of 0 puts the view back to unfavorited with a failure toast, and 1
                // marks it favorited. Any other value leaves the view unchanged, though the
                // pending flag is still cleared.
                case EventSet.ACK_FOLLOW_PRODUCT:
                    isRequesting = false;
                    if (event.data != null && event.data instanceof Result) {
                        final Result result = (Result) event.data;
                        switch (result.result) {
                            case 0:
                                mIsFollowed = false;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mFollowView.setChecked(false);
                                        mFollowView.setText("收藏");
                                        showToast(true, "收藏失败");
                                    }
                                });
                                break;
                            case 1:
                                mIsFollowed = true;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mFollowView.setChecked(true);
                                        mFollowView.setText("已收藏");
                                        showToast(true, "收藏成功");
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                // A result of 0 means the unfollow failed, so the view returns to favorited with a
                // toast. 1 clears the state without a toast.
                case EventSet.ACK_UNFOLLOW_PRODUCT:
                    isRequesting = false;
                    if (event.data != null && event.data instanceof Result) {
                        final Result result = (Result) event.data;
                        switch (result.result) {
                            case 0:
                                mIsFollowed = true;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mFollowView.setChecked(true);
                                        mFollowView.setText("已收藏");
                                        showToast(true, "取消收藏失败");
                                    }
                                });
                                break;
                            case 1:
                                mIsFollowed = false;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mFollowView.setChecked(false);
                                        mFollowView.setText("收藏");
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                // Only a result of 1 opens the chat. Other results, and data that is not a
                // CustomerService, end the lookup silently.
                case EventSet.ACK_GET_ONLINE_SERVICE:
                    isIMRequesting = false;
                    if (event.data != null && event.data instanceof CustomerService) {
                        final CustomerService cs = (CustomerService) event.data;
                        if (cs.result == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(ProductInfoActivity.this, ChatActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("itemPos", 0);
                                    intent.putExtra("chatType", ChatConfig.CHAT_TYPE_C2C);
                                    intent.putExtra("realname", cs.realname);
                                    intent.putExtra("id", String.valueOf(cs.agentId));
                                    // The extra carries this literal text, not a resolved resource
                                    // id.
                                    intent.putExtra("avatar", "R.mipmap.ic_service_staff");
                                    // The user's avatar is read from preferences keyed by the
                                    // current uid and is empty when none is stored.
                                    final String avatar = StorageManager.getInstance(mAppContext).getPreferValue(String.valueOf(AccountManager.getInstance(mAppContext).getUid()), "avatar", "");
                                    intent.putExtra("user_avatar", avatar);
                                    intent.putExtra("user_name", AccountManager.getInstance(getApplicationContext()).getUsername());
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Error acks only clear the matching pending flag. The follow button keeps whatever state it
     * showed before the click.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNormalAckErrEvent(AckErrEvent errEvent) {
        if (errEvent != null) {
            switch (errEvent.eventId) {
                // Even when the info call fails, the bottom bar and share button are enabled.
                // Sharing then stays inert because the share fields are unset.
                case EventSet.ACK_ERR_GET_PRODUCT_INFO:
                    isRequesting = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBottomRoot.setVisibility(View.VISIBLE);
                            mIvShare.setEnabled(true);
                        }
                    });
                    break;
                case EventSet.ACK_ERR_FOLLOW_PRODUCT:
                    isRequesting = false;
                    break;
                case EventSet.ACK_ERR_UNFOLLOW_PRODUCT:
                    isRequesting = false;
                    break;
                case EventSet.ACK_ERR_GET_ONLINE_SERVICE:
                    isIMRequesting = false;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().unregister(this);
        mWebView.removeAllViews();
        mWebView.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag here lets the share button open the sheet again after the user comes
        // back from it.
        isShareShowing = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes any loading dialog still open from onPageStarted once the activity is no longer
        // visible.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        getLayoutInflater().inflate(R.layout.toolbar_product, toolbar);
        View goBack = toolbar.findViewById(R.id.iv_nav_go_back);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back arrow steps through WebView history first and finishes the
                // activity only when there is none.
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });
        mTvTitle = (TextView) toolbar.findViewById(R.id.tv_page_title);
        mTvTitle.setText("产品详情");
        // Looked up through the activity rather than the toolbar. It stays disabled until an info
        // ack or error ack enables it.
        mIvShare = findViewById(R.id.iv_nav_share);
        mIvShare.setEnabled(false);
        mIvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing requires login and a network connection; each case is checked before the
                // share fields.
                if (!AccountManager.getInstance(mAppContext).isLogin()) {
                    final Intent intent = new Intent(ProductInfoActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    if (!NetworkUtils.isNetworkConnected(mAppContext)) {
                        showToast(true, "请先确定您的网络是否已连接");
                        return;
                    } else {
                        if (isShareShowing) {
                            return;
                        }
                        // Returns silently unless all four share values pass TextTools.notNull.
                        // After a failed info call, name and content are missing, so this path is
                        // taken.
                        if (!TextTools.notNull(mProductName) || !TextTools.notNull(mProductWebUrl) || !TextTools.notNull(mShareImageUrl)
                                || !TextTools.notNull(mShareContent)) {
                            isShareShowing = false;
                            return;
                        }
                        // 分享功能
                        try {
                            ShareManager.showShare(mAppContext, mProductName, mProductWebUrl, mShareImageUrl, mShareContent);
                            // Marked as showing only after showShare returns normally. An
                            // exception leaves the button able to retry.
                            isShareShowing = true;
                        } catch (Exception e) {
                            isShareShowing = false;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void finish() {
        // Removes every view from the window's decor view before the activity finishes.
        final ViewGroup view = (ViewGroup) getWindow().getDecorView();
        view.removeAllViews();
        super.finish();
    }
}
