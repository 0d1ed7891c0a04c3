/*
 * Logs the user in with a username and password, restoring the saved username and, when
 * remember-password is on, the saved password through AccountDataHelper. Text watchers keep
 * mUsername and mPassword in step with the fields, persist them and recolor the login button. The
 * login tap calls AccountManager.login, whose AckEvent or AckErrEvent arrives on the main thread
 * only while the screen is registered, between onResume and onPause. A successful reply stores the
 * account in AccountManager, starts the chat login, requests the overview and opens MainActivity.
 * mIsRequesting allows one pending request until a reply or a pause clears it.
 */
package com.solrivik.insurcircle.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.context.BaseActivity;
import com.solrivik.insurcircle.core.EventSet;
import com.solrivik.insurcircle.core.account.AccountDataHelper;
import com.solrivik.insurcircle.core.account.AccountManager;
import com.solrivik.insurcircle.core.model.Account;
import com.solrivik.insurcircle.widget.ProgressDialog;
import com.solrivik.network.EventError;
import com.solrivik.utils.SimpleTextWatcher;
import com.solrivik.utils.TextTools;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText mUserNameEt;
    private EditText mPasswordEt;
    private String mUsername;
    private String mPassword;
    private Button mLoginBtn;
    private CheckBox mCbRememberPassword;
    /**
     * Mirrors the remember-password checkbox and decides whether each password edit is written
     * through to storage.
     */
    private boolean mIsRemembered = false;
    private Context mAppContext;
    private ProgressDialog mProgressDialog;
    /**
     * Set when a login call is sent and cleared by either reply or by onPause, so repeated taps in
     * between send nothing.
     */
    private boolean mIsRequesting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mAppContext = this.getApplicationContext();
        initView();
    }

    private void initView() {
        mCbRememberPassword = (CheckBox) findViewById(R.id.cb_remember_password);
        mUserNameEt = (EditText) findViewById(R.id.login_accounts);
        mPasswordEt = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.btn_forget_password).setOnClickListener(this);
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mLoginBtn.setOnClickListener(this);
        findViewById(R.id.bt_to_register).setOnClickListener(this);

        mIsRemembered = AccountDataHelper.isPasswordPersisted(mAppContext);
        // Set before the checkbox listener is attached below, so restoring the saved state does
        // not write it back.
        mCbRememberPassword.setChecked(mIsRemembered);

        mUsername = AccountDataHelper.readUsername(mAppContext);
        // Likewise set before the text watcher exists, so the restored name is not rewritten on
        // start.
        mUserNameEt.setText(mUsername);

        // 若记住密码, 从本地读取出密码并显示
        if(mIsRemembered) {
            mPassword = AccountDataHelper.readPassword(mAppContext);
            mPasswordEt.setText(mPassword);
        }

        mUserNameEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // A null Editable is stored as "", and the username is persisted on every change,
                // whether remember is on or not.
                mUsername = String.valueOf(editable == null ? "" : editable);
                AccountDataHelper.writeUsername(mAppContext, mUsername);
                // Only the color changes here; the button stays clickable, and onClick repeats
                // this check before logging in.
                if(TextTools.notNull(mUsername) && TextTools.notNull(mPassword)) {
                    mLoginBtn.setBackgroundColor(ContextCompat.getColor(LoginActivity.this, R.color.selector_color_golden));
                } else {
                    mLoginBtn.setBackgroundColor(ContextCompat.getColor(LoginActivity.this, R.color.color_btn_disable_bg));
                }
            }
        });

        mPasswordEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if(!TextUtils.isEmpty(editable)
                        && !TextTools.notNull(editable.toString())) {
                    if(mIsRemembered) {
                        AccountDataHelper.writePassword(mAppContext, mPassword);
                    }
                }

                // The password reaches storage only while remember is on, so unchecking stops
                // later edits from being saved.
                mPassword = String.valueOf(editable == null ? "" : editable);
                if(mIsRemembered) {
                    AccountDataHelper.writePassword(mAppContext, mPassword);
                }

                if(TextTools.notNull(mUsername) && TextTools.notNull(mPassword)) {
                    mLoginBtn.setBackgroundColor(ContextCompat.getColor(new WeakReference<Context>(LoginActivity.this).get(), R.color.selector_color_golden));
                } else {
                    mLoginBtn.setBackgroundColor(ContextCompat.getColor(new WeakReference<Context>(LoginActivity.this).get(), R.color.color_btn_disable_bg));
                }
            }
        });

        mCbRememberPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsRemembered = isChecked;
                AccountDataHelper.writePasswordStatus(mAppContext, isChecked);
                // Turning remember off overwrites the stored password with "". Turning it on
                // stores the current mPassword at once, so a password typed before checking the
                // box is still kept.
                AccountDataHelper.writePassword(mAppContext, isChecked ? mPassword : "");
            }
        });

        findViewById(R.id.tv_remember_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setChecked fires the listener above, which does the persisting; the
                // mIsRemembered assignments here repeat what that listener sets.
                if (mCbRememberPassword.isChecked()) {
                    mCbRememberPassword.setChecked(false);
                    mIsRemembered = false;
                } else {
                    mCbRememberPassword.setChecked(true);
                    mIsRemembered = true;
                }
            }
        });

        // Both values are re-read from the views after all setup so they hold exactly the text
        // shown, and then the button gets its initial color.
        mUsername = mUserNameEt.getText().toString();
        mPassword = mPasswordEt.getText().toString();
        if (TextTools.notNull(mUsername) && TextTools.notNull(mPassword)) {
            mLoginBtn.setBackgroundColor(ContextCompat.getColor(new WeakReference<Context>(LoginActivity.this).get(), R.color.selector_color_golden));
        } else {
            mLoginBtn.setBackgroundColor(ContextCompat.getColor(new WeakReference<Context>(LoginActivity.this).get(), R.color.color_btn_disable_bg));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                // If either field fails TextTools.notNull, the tap stops here with a toast and no
                // request is sent.
                if (!TextTools.notNull(mUsername) || !TextTools.notNull(mPassword)) {
                    showToast(true,"账号或密码不能为空");
                    return;
                }

                // Any earlier dialog is dismissed before a new one may be shown.
                if(mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }

                if (!mIsRequesting) {
                    mIsRequesting = true;
                    // The dialog stays up until an ACK_LOGIN or ACK_ERR_LOGIN reply, or onPause,
                    // dismisses it.
                    mProgressDialog = ProgressDialog.show(LoginActivity.this, "", "请稍候...", true);
                    mProgressDialog.show();
                    AccountManager.getInstance(mAppContext).login(mUsername, mPassword);
                }
                break;
            case R.id.bt_to_register:
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                break;
            case R.id.btn_forget_password:
                startActivity(new Intent(this, RecoverPasswordActivity.class));
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNormalAckEvent(AckEvent event){
        // Only NORMAL-category acknowledgements are handled; events with any other sticky value
        // are dropped.
        if (event == null || event.sticky != EventManager.Category.NORMAL) {
            return;
        }
        switch (event.eventId) {
            case EventSet.ACK_LOGIN:
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                if(event.data != null && event.data instanceof Account) {
                    Account account = (Account) event.data;

                    // result 0 is a failed call, and 1 means the server answered and loginStatus
                    // decides; any other result shows nothing.
                    switch (account.result) {
                        case 0:
                            showToast(false, "登录失败");
                            break;
                        case 1:
                        	// loginStatus 1 logs in, 0 is wrong credentials, 3 an unverified email
                        	// or frozen account, and 6 an account that must use another client
                        	// app; other values fall through silently.
                        	switch (account.loginStatus){
                        	case 0:
                        		showToast(false, "账号或密码错误");
                        		break;
                            case 1:
                                // The credentials typed on this screen are stored, not values from
                                // the reply, along with the user id, chat signature and auto-login
                                // flag. The chat uid is the numeric userId as a string, so 42
                                // becomes "42".
                                AccountManager.getInstance(mAppContext).setUsername(mUsername);
                                AccountManager.getInstance(mAppContext).setPassword(mPassword);
                                AccountManager.getInstance(mAppContext).setLoginStatus(account.loginStatus);
                                AccountManager.getInstance(mAppContext).setUid(account.userId);
                                AccountManager.getInstance(mAppContext).setAutoLoginEnabled(true);
                                AccountManager.getInstance(mAppContext).setChatSig(account.sig);
                                AccountManager.getInstance(mAppContext).setChatUid(String.valueOf(account.userId));

                                //标识这个用户是客户
                                AccountManager.getInstance(mAppContext).setAsCustomer(true);

                                if(account.loginStatus == 1) {
                                    //登录聊天服务
                                    AccountManager.getInstance(mAppContext).loginChatServer(String.valueOf(account.userId), account.sig);

                                    // Requests the user's overview as a NORMAL network call, then
                                    // opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which
                                    // removes the screens above an existing MainActivity in the
                                    // task. This screen is not finished here.
                                    NetworkCallEvent e = new NetworkCallEvent<>(EventSet.CALL_GET_MY_OVERVIEW, EventManager.Category.NORMAL);
                                    EventManager.getInstance().postEvent(e);

                                    Intent intent = new Intent(this, MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    this.startActivity(intent);
                                }
                                break;
                            case 3:
                            	showToast(false, "邮箱帐号验证或者帐号被冻结");
                            	break;
                            case 6:
                            	showToast(false, "对不起，您的身份是金象保险客户，请用金象保险客户端登陆");
                            	break;
                        	}

                    }
                }

                // Cleared after any ACK_LOGIN reply, whatever its outcome, so the next tap can
                // send again.
                mIsRequesting = false;

                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNormalAckErrEvent(AckErrEvent event) {
        if (event == null) {
            return;
        }
        switch (event.eventId) {
            case EventSet.ACK_ERR_LOGIN:
                // The error path clears the guard and dismisses the dialog just as the normal
                // reply does. Only the network-error and timeout codes show a toast; others end
                // silently.
                mIsRequesting = false;
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                switch (event.errCode) {
                    case EventError.ERR_NETWORK_ERROR:
                        showToast(true, "网络错误,登录失败");
                        break;
                    case EventError.ERR_HTTP_TIME_OUT:
                        showToast(true, "请求超时,登录失败");
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause pairs each call, so replies are handled
        // only while the screen is in the foreground.
        EventManager.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closed here because no reply can dismiss the dialog once the screen is unregistered
        // below.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // A reply that comes while the screen is away is not received, so a later tap logs in again.
        mIsRequesting = false;
        EventManager.getInstance().unregister(this);

    }
}
