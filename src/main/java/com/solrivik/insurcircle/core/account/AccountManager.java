/*
 * Keeps the signed-in user's state for the app in one process-wide instance: an Account object
 * plus chat id, chat login and customer flags. Each field has its own read-write lock, and most
 * setters also persist the value through AccountDataHelper. Account login and logout are not done
 * here; they are posted as NetworkCallEvents to EventManager. Chat login and logout go through the
 * Tencent IM SDK and ChatManager. Their callbacks update the stored chat state before posting ack
 * or error events.
 */
package com.solrivik.insurcircle.core.account;

import android.content.Context;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUser;
import com.solrivik.base.encrypt.MD5;
import com.solrivik.chat.ChatCallback;
import com.solrivik.chat.ChatManager;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.insurcircle.core.EventSet;
import com.solrivik.insurcircle.core.model.Account;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.ReadLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.WriteLock;

public class AccountManager {
	// IM SDK app id and account type (placeholders)
	private static final int IM_APP_ID         = 0;
	private static final int IM_ACCOUNT_TYPE   = 0;
	
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully constructed
	 * instance.
	 */
	private volatile static AccountManager mAm = null;
	private volatile Account account   		   = null;
	private volatile String imId               = null;
	
	private volatile boolean isImLogin		   = false;
	private volatile boolean isCustomer		   = false;
	
	/**
	 * Indices into locks, one per guarded field, so a reader of one field is not blocked by a
	 * writer of another.
	 */
	private final int LOCK_UID                 = 0;
	private final int LOCK_LOGIN_STATUS        = 1;
	private final int LOCK_USERNAME            = 2;
	private final int LOCK_PASSWORD            = 3;
	private final int LOCK_USER_MODE           = 4;
	private final int LOCK_AUTO_LOGIN		   = 5;
	private final int LOCK_CHAT_UID            = 6;
	private final int LOCK_CHAT_SIG			   = 7;
	private final int LOCK_CHAT_LOGIN_STATUS   = 8;
	
	/**
	 * Nine locks matching indices 0 to 8; a new LOCK_ constant needs a new entry here or the
	 * lookup throws ArrayIndexOutOfBoundsException.
	 */
	private final ReentrantReadWriteLock[] locks = new ReentrantReadWriteLock[] {
		new ReentrantReadWriteLock(),
		new ReentrantReadWriteLock(),
		new ReentrantReadWriteLock(),
		new ReentrantReadWriteLock(),
		new ReentrantReadWriteLock(),
		new ReentrantReadWriteLock(),
		new ReentrantReadWriteLock(),
		new ReentrantReadWriteLock(),
		new ReentrantReadWriteLock()
	};
	
	/**
	 * Context from the first getInstance call, used for every AccountDataHelper read and write.
	 */
	private Context mContext = null;
	
	private AccountManager(Context context) {
		mContext = context;
		account  = new Account();
	}
	
	/**
	 * Only the first call's context is kept; contexts passed on later calls are ignored.
	 */
	public static AccountManager getInstance(Context context) {
		if (null == mAm) {
			synchronized(AccountManager.class) {
				if (null == mAm) {
					mAm = new AccountManager(context);
				}
			}
		}
		return mAm;
	}
	
	public void setUid(int uid) {
		WriteLock lock = locks[LOCK_UID].writeLock();
		lock.lock();
		try {
			// Memory and storage are updated under the same write lock, so two concurrent setUid
			// calls cannot leave them holding different values.
			account.userId = uid;
			AccountDataHelper.writeUid(mContext, uid);
		} finally {
			lock.unlock();
		}
	}
	
	public int getUid() {
		ReadLock lock = locks[LOCK_UID].readLock();
		lock.lock();
		try {
			return account.userId;
		} finally {
			lock.unlock();
		}
	}
	
	public int getLoginStatus() {
		ReadLock lock = locks[LOCK_LOGIN_STATUS].readLock();
		lock.lock();
		try {
			return account.loginStatus;
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Only status 1 counts as logged in; the stored fallback 0 and any other value do not.
	 */
	public boolean isLogin() {
		return getLoginStatus() == 1;
	}
	
	public void setLoginStatus(int status) {
		WriteLock lock = locks[LOCK_LOGIN_STATUS].writeLock();
		lock.lock();
		try {
			account.loginStatus = status;
			AccountDataHelper.writeLoginStatus(mContext, status);
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Guards with this object's monitor, not the per-field locks. With keepPersistData true the
	 * stored values stay, so autoLogin can still read the saved credentials.
	 */
	public void clearAccount(boolean keepPersistData) {
		synchronized(this) {
			account.clear();
			imId = null;
			isImLogin = false;
			isCustomer = false;
			if (!keepPersistData) {
				AccountDataHelper.clearAccountData(mContext);
			}
		}
	}
	
	/**
	 * Updates memory only; persistUsername writes storage separately.
	 */
	public void setUsername(String username) {
		WriteLock lock = locks[LOCK_USERNAME].writeLock();
		lock.lock();
		try {
			account.username = username;
		} finally {
			lock.unlock();
		}
	}
	
	public void persistUsername(String username) {
		AccountDataHelper.writeUsername(mContext, username);
	}
	
	public void persistPassword(String password) {
		AccountDataHelper.writePassword(mContext, password);
	}
	
	public String getUsername() {
		ReadLock lock = locks[LOCK_USERNAME].readLock();
		lock.lock();
		try {
			return account.username;
		} finally {
			lock.unlock();
		}
	}
	
	public void setPassword(String password) {
		WriteLock lock = locks[LOCK_PASSWORD].writeLock();
		lock.lock();
		try {
			account.password = password;
		} finally {
			lock.unlock();
		}
	}
	
	public String getPassword() {
		ReadLock lock = locks[LOCK_PASSWORD].readLock();
		lock.lock();
		try {
			return account.password;
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Asks the IM SDK whether it has a login user instead of reading isImLogin, so the result
	 * follows the SDK rather than setChatLoginStatus.
	 */
	public boolean isChatLogin() {
		ReadLock lock = locks[LOCK_CHAT_LOGIN_STATUS].readLock();
		lock.lock();
		try {
			return null != TIMManager.getInstance().getLoginUser();
		} finally {
			lock.unlock();
		}
	}
	
	public void setChatLoginStatus(boolean status) {
		WriteLock lock = locks[LOCK_CHAT_LOGIN_STATUS].writeLock();
		lock.lock();
		try {
			isImLogin = status;
			AccountDataHelper.writeChatLoginStatus(mContext, status);
		} finally {
			lock.unlock();
		}
	}
	
	public void setChatUid(String uid) {
		WriteLock lock = locks[LOCK_CHAT_UID].writeLock();
		lock.lock();
		try {
			imId = uid;
			AccountDataHelper.writeChatUid(mContext, uid);
		} finally {
			lock.unlock();
		}
	}
	
	public String getChatUid() {
		ReadLock lock = locks[LOCK_CHAT_UID].readLock();
		lock.lock();
		try {
			return imId;
		} finally {
			lock.unlock();
		}
	}
	
	public void setChatSig(String sig) {
		WriteLock lock = locks[LOCK_CHAT_SIG].writeLock();
		lock.lock();
		try {
			account.sig = sig;
			AccountDataHelper.writeChatSig(mContext, sig);
		} finally {
			lock.unlock();
		}
	}
	
	public String getChatSig() {
		ReadLock lock = locks[LOCK_CHAT_SIG].readLock();
		lock.lock();
		try {
			return account.sig;
		} finally {
			lock.unlock();
		}
	}
	
	public void setAsCustomer(boolean customer) {
		WriteLock lock = locks[LOCK_USER_MODE].writeLock();
		lock.lock();
		try {
			isCustomer = customer;
			AccountDataHelper.writeUserMode(mContext, customer);
		} finally {
			lock.unlock();
		}
	}
	
	public boolean isCustomer() {
		ReadLock lock = locks[LOCK_USER_MODE].readLock();
		lock.lock();
		try {
			return isCustomer;
		} finally {
			lock.unlock();
		}
	}
	
	public final boolean isAutoLoginEnabled() {
		ReadLock lock = locks[LOCK_AUTO_LOGIN].readLock();
		lock.lock();
		try {
			// All three must hold, and whitespace-only values count as empty: with auto_login
			// true, username "  " trims to "" and the result is false. Evaluation stops at the
			// first failing check.
			return AccountDataHelper.readAutoLoginStatus(mContext) &&	  //是否允许自动登录
				   !"".equals(AccountDataHelper.readUsername(mContext).trim()) &&	//是否存在用户名
				   !"".equals(AccountDataHelper.readPassword(mContext).trim());	//是否存在密码
		} finally {
			lock.unlock();
		}
	}
	
	public void setAutoLoginEnabled(boolean isEnabled) {
		WriteLock lock = locks[LOCK_AUTO_LOGIN].writeLock();
		lock.lock();
		try {
			AccountDataHelper.writeAutoLoginStatus(mContext, isEnabled);
		} finally {
			lock.unlock();
		}
	}
	
	public void autoLogin() {
		// Reads the persisted credentials, not the in-memory Account, so this works after
		// clearAccount(true).
		String username = AccountDataHelper.readUsername(mContext);
		String password = AccountDataHelper.readPassword(mContext);
		loginInternal(true, true, username, password);
	}
	
	private void loginInternal(boolean isSilent, boolean isAutoLogin, String username, String password) {
		// The password is sent as its MD5 encoding, never as given. isAgent is always "1".
		Map<String, String> params = new HashMap<String, String>(3);
		params.put("isAgent", "1");
		params.put("username", username);
		params.put("password", MD5.md5Encode(password));
		// isAutoLogin picks CALL_AUTO_LOGIN over CALL_LOGIN, and isSilent picks the STICKY
		// category over NORMAL. login passes false for both, and autoLogin passes true for both.
		NetworkCallEvent<Map<String, String>> event = new NetworkCallEvent<Map<String, String>>(isAutoLogin ? EventSet.CALL_AUTO_LOGIN : EventSet.CALL_LOGIN, isSilent ? EventManager.Category.STICKY : EventManager.Category.NORMAL, params);
		EventManager.getInstance().postEvent(event);
	}
	
	public void login(String username, String password) {
		loginInternal(false, false, username, password);
	}

	public void loginChatServer(String id, String sig) {
		loginChatServer(id, sig, null);
	}
	
	public void loginChatServer(String id, String sig, final ChatCallback callback) {
		// The SDK is initialised on every call, before the user object is built and login is
		// attempted.
		TIMManager.getInstance().init(mContext, IM_APP_ID, String.valueOf(IM_ACCOUNT_TYPE));
		TIMUser user = new TIMUser();
		user.setAccountType(String.valueOf(IM_ACCOUNT_TYPE));
		user.setAppIdAt3rd(String.valueOf(IM_APP_ID));
		user.setIdentifier(id);
		TIMManager.getInstance().login(IM_APP_ID, user, sig, new TIMCallBack() {

			@Override
			public void onError(int code, String error) {
				// On failure the chat login flag is cleared and the error event is posted before
				// the optional callback runs.
				AccountManager.getInstance(mContext).setChatLoginStatus(false);
				final AckErrEvent errEvent = new AckErrEvent(EventSet.ACK_ERR_CHAT_ACCOUNT_LOGIN, code, error);
				errEvent.sticky = EventManager.Category.NORMAL;
				EventManager.getInstance().postEvent(errEvent);
				if (null != callback) {
					callback.onError(code, error);
				}
			}

			@Override
			public void onSuccess() {
				// On success the flag is set and the ack event is posted before the optional
				// callback runs.
				AccountManager.getInstance(mContext).setChatLoginStatus(true);
				AckEvent<Object> event = new AckEvent<Object>();
				event.eventId = EventSet.ACK_CHAT_ACCOUNT_LOGIN;
				event.sticky = EventManager.Category.NORMAL;
				EventManager.getInstance().postEvent(event);
				if (null != callback) {
					callback.onSuccess();
				}
			}
			
		});
	}
	
	public void logoutChatServer() {
		ChatManager.getInstance().logout(new ChatCallback() {

			@Override
			public void onError(int code, String error) {
				final AckErrEvent errEvent = new AckErrEvent(EventSet.ACK_ERR_CHAT_ACCOUNT_LOGOUT, code, error);
				errEvent.sticky = EventManager.Category.NORMAL;
				EventManager.getInstance().postEvent(errEvent);
			}

			@Override
			public void onSuccess() {
				// Only a successful logout resets sig and uid to "" and the login flag to false;
				// on error the stored chat state is left as it was.
				AccountManager.getInstance(mContext).setChatSig("");
				AccountManager.getInstance(mContext).setChatUid("");
				AccountManager.getInstance(mContext).setChatLoginStatus(false);
				AckEvent<Object> event = new AckEvent<Object>();
				event.eventId = EventSet.ACK_CHAT_ACCOUNT_LOGOUT;
				event.sticky = EventManager.Category.NORMAL;
				EventManager.getInstance().postEvent(event);
			}
		});
	}
	
	/**
	 * Only posts the logout event, manual or automatic by isManual; it does not clear the account
	 * or stored data itself.
	 */
	public void logout(boolean isManual) {
		final NetworkCallEvent<?> event = new NetworkCallEvent<Object>(isManual ? EventSet.CALL_LOGOUT_MANUAL : EventSet.CALL_AUTO_LOGOUT, EventManager.Category.NORMAL);
		EventManager.getInstance().postEvent(event);
	}
}
