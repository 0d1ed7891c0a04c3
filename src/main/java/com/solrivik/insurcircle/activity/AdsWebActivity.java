/*
 * Shows a web page whose title and address come from the launching intent's "title" and "linkUrl"
 * extras, inside a WebView that is built in code and added to the ads_root layout. onCreate reads
 * the extras, and initWebView then sets up cookies, caching and JavaScript and loads the address.
 * The toolbar hook wires the back and share buttons. The mIsSharePageShowing flag is set once a
 * share sheet opens and cleared in onResume, so repeated taps do not open a second sheet.
 */
package com.solrivik.insurcircle.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrivik.base.FileUtils;
import com.solrivik.base.net.NetworkUtils;
import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.context.BaseActivity;
import com.solrivik.insurcircle.core.account.AccountManager;
import com.solrivik.sharesdk.ShareManager;
import com.solrivik.utils.TextTools;

import java.io.File;

/**
 * 广告页点击活动介绍/公告小页面时的webview展示页面
 */
public class AdsWebActivity extends BaseActivity {

	private TextView mTitleTv;
	private WebView mWeb;
	private String mTitle;
	private String mHref;// 网址
	private LinearLayout mContentRoot;
	private View mIvShare;
	/**
	 * True only between a successful showShare call and the next onResume.
	 */
	private boolean mIsSharePageShowing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ads_web);

		Intent i = getIntent();
		mTitle = i.getStringExtra("title");
		// mTitleTv is assigned in onCreateCustomToolBar, so that method must have run before this
		// line or it throws NullPointerException.
		mTitleTv.setText(mTitle);
		mHref = i.getStringExtra("linkUrl");
		initWebView();

		// The statistics page name is "活动-" followed by the title; a null title gives "活动-null".
		mStatPageName = new StringBuffer("活动-").append(mTitle).toString();
	}

	protected void initWebView() {
		mContentRoot = (LinearLayout) findViewById(R.id.ads_root);
		// Built from the application context rather than declared in the layout, so it is added to
		// mContentRoot by hand and destroyed in onDestroy.
		mWeb = new WebView(mAppContext);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mWeb.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWeb.setLayoutParams(param);
		mContentRoot.addView(mWeb);
		CookieSyncManager.createInstance(mAppContext);
		CookieManager cm = CookieManager.getInstance();
		cm.setAcceptCookie(true);
		WebSettings settings = mWeb.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// Uses the app files "cache" subdirectory when it exists and otherwise the activity's
		// standard cache directory; the database and app-cache paths both point at the chosen one.
		File f = FileUtils.getAppFilesDir("cache"); // 默认位置
		String cachePath;
		if (f != null && f.exists()) {
			cachePath = f.toString();
		} else {
			cachePath = getCacheDir().toString();
		}
		settings.setDatabasePath(cachePath);
		settings.setAppCachePath(cachePath);
		settings.setAppCacheEnabled(true);

		mWeb.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading every link in this same WebView and returning true keeps navigation
				// inside this screen.
				view.loadUrl(url);
				return true;
			}

		});

		try {
			// On API 17 and below these three JavaScript interface names are removed; any
			// exception here is ignored so setup continues.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				mWeb.removeJavascriptInterface("searchBoxJavaBridge_");
				mWeb.removeJavascriptInterface("accessibility");
				mWeb.removeJavascriptInterface("accessibilityTraversal");
			}
		} catch (Exception e) {
		}

		// When linkUrl is missing or empty nothing is loaded and the WebView stays blank;
		// exceptions from loading are swallowed.
		if (TextTools.notNull(this.mHref)) {
			try {
				mWeb.loadUrl(mHref);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onCreateCustomToolBar(Toolbar toolbar) {
		super.onCreateCustomToolBar(toolbar);

		toolbar.showOverflowMenu();
		getLayoutInflater().inflate(R.layout.toolbar_web_with_share, toolbar);

		mTitleTv = (TextView) findViewById(R.id.tv_nav_page_title);

		findViewById(R.id.iv_nav_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mIvShare = findViewById(R.id.iv_nav_share);

		mIvShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: a logged-out user goes to login, no network shows a toast,
				// and a sheet already open does nothing; only then is sharing tried.
				if (!AccountManager.getInstance(mAppContext).isLogin()) {
					Intent jumpToLogin = new Intent(AdsWebActivity.this, LoginActivity.class);
					jumpToLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(jumpToLogin);
				} else if (!NetworkUtils.isNetworkConnected(mAppContext)) {
					showToast(true, "请先确定您的网络是否已连接");
				} else if (mIsSharePageShowing) {
					// do nothing
				} else {
					// The link and the title must both be present; otherwise no sheet is shown and
					// the flag stays false.
					if (TextTools.isNotNull(mHref) && TextTools.notNull(mTitle)) {
						try {
							ShareManager.showShare(mAppContext, "金象活动", mHref, mApp.getLogoPath(), mTitle);
							mIsSharePageShowing = true;
						} catch (Exception e) {
							// 分享页面打开失败，记录未显示的状态
							mIsSharePageShowing = false;
						}
					} else {
						mIsSharePageShowing = false;
					}
				}
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.mStatPageName = null;
		mWeb.removeAllViews();
		mWeb.destroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void finish() {
		ViewGroup view = (ViewGroup) getWindow().getDecorView();
		// Clears the decor view's children before finishing, so the page content leaves the window
		// before the activity closes.
		view.removeAllViews();
		super.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 重置mIsSharePageShowing
		mIsSharePageShowing = false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
