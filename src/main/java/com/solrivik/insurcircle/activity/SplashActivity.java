/*
 * Shows a splash image, then routes the user after about one second: a first launch goes to the
 * guide screen, an account with auto-login off goes to the login screen, and otherwise an
 * auto-login request is started. With auto-login, the success or error event that EventManager
 * delivers on a background thread picks the main or login screen. onCreate registers for those
 * events and onDestroy unregisters. The delay before the next screen is cut by the time auto-login
 * took, so the splash stays up for about PAUSING_TIMER in total.
 */
package com.solrivik.insurcircle.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solrivik.dm.StorageManager;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.core.EventSet;
import com.solrivik.insurcircle.core.account.AccountManager;
import com.solrivik.insurcircle.core.model.Account;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends Activity {
	
	/**
	 * Minimum time in milliseconds the splash stays visible before the next screen is started.
	 */
	private static final long PAUSING_TIMER = 1000l;
	
	private Context mAppContext;
	/**
	 * Time at which autoLogin was requested; the ack handlers subtract it from the current time to
	 * see how much of PAUSING_TIMER is left.
	 */
	private long mStartTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		// Registering here, before onResume requests auto-login, lets the login ack events reach
		// this instance.
		EventManager.getInstance().register(this);
		
		ImageView imageView = (ImageView) findViewById(R.id.iv_splash); 
		Glide.with(getApplicationContext()).load(R.mipmap.ic_splash).placeholder(R.mipmap.ic_splash).into(imageView); 
		
		mAppContext = getApplicationContext();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 判断是否初次启动来显示引导页面
		boolean isFirstBootup = StorageManager.getInstance(getApplicationContext()).getPreferValue(
				"BAApplication", "isFirstBootup", true);
		// The lookup falls back to true, so when no flag has been stored the launch counts as the
		// first one and goes to the guide.
		if( isFirstBootup ) {
			Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityDelayed(intent, PAUSING_TIMER);
			
			// Returning here skips the login branch, so no auto-login is requested on a first
			// launch.
			return;
		}
		
		if( AccountManager.getInstance(mAppContext).isAutoLoginEnabled() ) {
			AccountManager.getInstance(mAppContext).autoLogin();
			// Stamped right after autoLogin is called, so the ack handlers measure the elapsed
			// time from this request.
			mStartTimer = System.currentTimeMillis();
		} else {
			Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityDelayed(intent, PAUSING_TIMER);			
		}
	}

	/**
	 * 
	 * @param intent
	 * @param delayedTimer
	 * 			延迟的毫秒数
	 */
	private void startActivityDelayed( final Intent intent, long delayedTimer ) {
		// Posting on the main looper runs the start on the main thread, which lets the
		// background-thread event handlers call this, even before the splash's view is attached.
		// A splash left before then (onPause finishes it) starts nothing.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					startActivity(intent);
				}
			}
		}, delayedTimer);
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onNormalAckEvent(AckEvent event) {
		// Null events and events not in the NORMAL category are ignored.
		if (event == null || event.sticky != EventManager.Category.NORMAL)
			return;
		
		switch (event.eventId) {
		case EventSet.ACK_AUTO_LOGIN:		// 自动登录结果
			{
				// Remaining delay: if the ack arrives 300 ms after the request, pauseTimer = 1000
				// - 300 = 700 ms; if it arrives after 1500 ms, pauseTimer becomes 0 and the next
				// screen starts at once.
				long pauseTimer = System.currentTimeMillis() - mStartTimer;
				if (pauseTimer > PAUSING_TIMER) {
					pauseTimer = 0l;
				} else {
					pauseTimer = PAUSING_TIMER - pauseTimer;
				}

				// Only an Account payload with result and loginStatus both equal to 1 counts as
				// success; any other payload, including null, falls through to the login screen
				// below.
				if( event.data != null && event.data instanceof Account ) {
					Account account = (Account)event.data;
					if( account.result == 1 
							&& account.loginStatus == 1 ) {
						// The ack's login state and credentials are saved in AccountManager first;
						// then a CALL_GET_MY_OVERVIEW network event is posted and the chat-server
						// login starts, before the main screen opens.
						AccountManager.getInstance(mAppContext).setLoginStatus(1);
						AccountManager.getInstance(mAppContext).setAsCustomer(true);
						
						AccountManager.getInstance(mAppContext).setUsername(account.username);
						AccountManager.getInstance(mAppContext).setAutoLoginEnabled(true);
						AccountManager.getInstance(mAppContext).setUid(account.userId);
						AccountManager.getInstance(mAppContext).setChatSig(account.sig);
						AccountManager.getInstance(mAppContext).setPassword(account.password);
						
						NetworkCallEvent networkEvent = new NetworkCallEvent(EventSet.CALL_GET_MY_OVERVIEW, EventManager.Category.NORMAL);
						EventManager.getInstance().postEvent(networkEvent);

						// 登录到聊天服务器
						AccountManager.getInstance(mAppContext).loginChatServer(String.valueOf(account.userId), account.sig);
						
						Intent intent = new Intent(SplashActivity.this, MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityDelayed(intent, pauseTimer);
						
						// Leaving the switch here keeps the login-screen fallback below from also
						// being started.
						break;
					}
				}
				Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityDelayed(intent, pauseTimer);
				
				break;
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onNormalAckErrEvent(AckErrEvent event) {
		if (event == null || event.sticky != EventManager.Category.NORMAL)
			return;
		
		switch (event.eventId) {
		case EventSet.ACK_ERR_AUTO_LOGIN:		// 自动登录失败
			{
				long pauseTimer = System.currentTimeMillis() - mStartTimer;
				// Same remaining-delay rule as the success handler; at exactly PAUSING_TIMER both
				// handlers give a delay of 0.
				if (pauseTimer >= PAUSING_TIMER) {
					pauseTimer = 0l;
				} else {
					pauseTimer = PAUSING_TIMER - pauseTimer;
				}

				Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityDelayed(intent, pauseTimer);
			}
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Finishing on pause keeps the splash out of the back stack once another screen covers it.
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters only an instance that is still registered.
		if( EventManager.getInstance().isRegistered(this)){
			EventManager.getInstance().unregister(this);
		}
		// 释放内存
		System.gc();
	}

}
