/*
 * Handles the second registration step, where the user sets a password, may enter an invitation
 * code and must accept the usage agreement. The phone number and verification code come from the
 * launching intent. Clicking register checks the input and builds a parameter map with the
 * password as an MD5 digest. It then posts a register call through EventManager. The result comes
 * back as AckEvent or AckErrEvent on a background thread, where the handlers clear the in-flight
 * flag, show a message and open the login screen on success. The activity subscribes in onCreate
 * and unsubscribes in onDestroy.
 */
package com.solrivik.insurcircle.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrivik.base.encrypt.MD5;
import com.solrivik.base.net.NetworkUtils;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.context.BaseActivity;
import com.solrivik.insurcircle.core.EventSet;
import com.solrivik.insurcircle.core.model.Registration;
import com.solrivik.network.EventError;
import com.solrivik.utils.Device;
import com.solrivik.utils.SimpleTextWatcher;
import com.solrivik.utils.TextTools;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户注册第二步：设置密码
 */
public class RegisterNextActivity extends BaseActivity{

    private Button mBtnRegister;
    private CheckBox mcbAgree;
    private TextView mTvAgree;
    private EditText mPasswordEt;
    private EditText mInvitationCodeEt;
    private CheckBox mCbShowPassword;

    /**
     * Filled from the "phone" and "verify" intent extras and sent as the username and vaildcode
     * parameters.
     */
    private String mPhoneNum;
    private String mVerificationCode;
    /**
     * Updated by the password watcher on every edit, so it stays null until the user types into
     * the field.
     */
    private String mPassword;
    private String mInvitationCode;

    /**
     * Mirrors the agreement checkbox: read from it once in onCreate, then kept current by its
     * listener.
     */
    private boolean mIsAgree = false;
    /**
     * Set when a register call is posted and cleared by either register response handler; while
     * set, further register clicks do nothing.
     */
    private boolean isRequesting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_2);
        // Subscribing here lets the register response handlers below receive events from the bus
        // until onDestroy unsubscribes.
        EventManager.getInstance().register(new WeakReference<Context>(this).get());
        Intent intent = getIntent();
        mPhoneNum = intent.getStringExtra("phone");
        mVerificationCode = intent.getStringExtra("verify");

        mPasswordEt = (EditText) findViewById(R.id.et_password);
        mInvitationCodeEt = (EditText)findViewById(R.id.et_invitation_code);
        mCbShowPassword = (CheckBox) findViewById(R.id.cb_show_password);
        mBtnRegister = (Button) findViewById(R.id.btn_register);
        // Only the colour marks the button as inactive; its click listener stays live, and the
        // click handler's checks reject an empty password.
        mBtnRegister.setBackgroundColor(ContextCompat.getColor(new WeakReference<Context>(this).get(), R.color.color_btn_disable_bg));
        mcbAgree = (CheckBox)findViewById(R.id.cb_agreement);
        mIsAgree = mcbAgree.isChecked();
        mTvAgree = (TextView)findViewById(R.id.title_agreement);

        mPasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button turns golden as soon as the field holds any text and goes back to the
                // disabled colour when it is cleared.
                mPassword = s.toString();
                if (TextTools.notNull(mPassword)) {
                    mBtnRegister.setBackgroundColor(ContextCompat.getColor(new WeakReference<Context>(RegisterNextActivity.this).get(), R.color.selector_color_golden));
                } else {
                    mBtnRegister.setBackgroundColor(ContextCompat.getColor(new WeakReference<Context>(RegisterNextActivity.this).get(), R.color.color_btn_disable_bg));
                }
            }
        });

        mInvitationCodeEt.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
               // Kept for the request, which adds it as shareCode only when it is not empty.
               mInvitationCode = s.toString();
            }
        });

        mCbShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When checked, HideReturnsTransformationMethod shows the password as plain text;
                // when unchecked, PasswordTransformationMethod masks it again.
                mPasswordEt.setTransformationMethod(isChecked ?
                        HideReturnsTransformationMethod.getInstance() :
                        PasswordTransformationMethod.getInstance());
            }
        });

        mTvAgree.setOnClickListener( new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(new WeakReference<Context>(RegisterNextActivity.this).get(), AgreementActivity.class);
                // Type 1 is passed on to AgreementActivity to choose which agreement it shows.
                intent.putExtra("type", 1);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }

        });
        mcbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsAgree = isChecked;
            }
        });

        findViewById(R.id.tv_show_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the label flips the checkbox, which fires the checkbox listener above
                // and updates the masking.
                if (mCbShowPassword.isChecked()) {
                    mCbShowPassword.setChecked(false);
                } else {
                    mCbShowPassword.setChecked(true);
                }
            }
        });

        mBtnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order, and the first one that fails shows its toast: empty
                // password, length under 6, agreement unchecked, request pending. For example,
                // "abc12" has length 5, so the user sees the minimum-length message even if the
                // agreement is unchecked.
                if (!TextTools.notNull(mPassword)) {
                    showToast(true, "密码不能为空");
                } else if (mPassword.length() < 6) {
                    showToast(true, "密码长度不少于6位");
                } else if (!mIsAgree) {
                    showToast(true, "注册本软件需要同意《金象保险使用协议》");
                }else if (isRequesting) {
                } else {
                    isRequesting = true;
                    // Initial capacity 7 covers the six fixed keys plus the optional shareCode.
                    HashMap<String, String> param = new HashMap<String, String>(7);
                    param.put("username", mPhoneNum);
                    // Only the MD5 digest of the password is put in the request, never the typed
                    // text.
                    param.put("password", MD5.md5Encode(mPassword));
                    param.put("vaildcode", mVerificationCode);
                    param.put("isAgent","1");
                    param.put("regWay","5");
                    param.put("UUID",Device.getDeviceId(mAppContext));

                    if( TextTools.isNotNull(mInvitationCode)){
                        param.put("shareCode",mInvitationCode);
                    }
                    // The server response returns through the bus as ACK_REGISTER on success or
                    // ACK_ERR_REGISTER on failure, handled by the two subscribers below.
                    NetworkCallEvent event = new NetworkCallEvent<>(EventSet.CALL_REGISTER, EventManager.Category.NORMAL, param);
                    EventManager.getInstance().postEvent(event);
                }
            }
        });
    }

    /**
     * 注册请求响应
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNormalAckEvent(AckEvent event) {
        if (event == null) {
            return;
        }
        // Every AckEvent posted to the bus reaches this method, so events for other calls are
        // dropped here.
        if (event.eventId != EventSet.ACK_REGISTER) {
            return;
        }
        // The flag is cleared before the result is checked, so the user can submit again whatever
        // the outcome.
        isRequesting = false;
        if (event.data instanceof Registration) {
            final Registration result = (Registration)event.data;

            // A result of 0 means the call failed. A result of 1 means the call went through and
            // registerStatus gives the outcome. Any other value shows nothing.
            switch (result.result) {

                case 0:
                    showToast(false, "注册失败");
                    break;
                case 1:
                    // This handler runs on a background thread, so the toasts and navigation for a
                    // completed call are moved to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Status 1 is success, 3 means a wrong verification code, 4 means the
                            // user already exists and 0 is a generic failure. Any other status
                            // shows nothing.
                            switch (result.registerStatus){

                                case 0:
                                    showToast(true, "注册失败");

                                     break;

                                case 1:
                                    showToast(true, "注册成功");
                                    Intent intent = new Intent(RegisterNextActivity.this, LoginActivity.class);
                                    // CLEAR_TOP reuses a LoginActivity already in the task and
                                    // removes the activities above it, this one included.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    break;

                                case 3:
                                    showToast(true, "验证码不正确");
                                    break;

                                case 4:
                                    showToast(true,"用户已存在");
                                    break;

                            }
                        }
                    });
                    break;
            }
        }

    }

    /**
     * 普通注册请求错误响应
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNormalAckErrEvent(AckErrEvent event) {
        if (event == null) {
            return;
        }
        // The error handler filters by event id in the same way, so only register errors are
        // handled here.
        if (event.eventId != EventSet.ACK_ERR_REGISTER) {
            return;
        }
        isRequesting = false;
        // Connectivity is checked first, so an offline device gets the network message rather than
        // one based on the error code.
        if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
            showToast(false, "无可用的网络，请检查您的网络是否已连接");
            return;
        }
        // Only a timeout gets its own message; every other error code gets the generic failure
        // toast.
        switch (event.errCode) {
            case EventError.ERR_HTTP_TIME_OUT:
                showToast(false, "请求超时，注册失败");
                break;
            default:
                showToast(false, "注册失败");
                break;
        }
    }


    /**
     * 自定义一个Toolbar
     */
    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        toolbar.showOverflowMenu();

        // The custom toolbar layout is inflated directly into the toolbar, and its back image is
        // looked up afterwards.
        getLayoutInflater().inflate(R.layout.toobar_login_activity, toolbar);
        ImageView lvBack = (ImageView) findViewById(R.id.lv_login_back);

        lvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back simply closes this step and returns to whatever started it.
                RegisterNextActivity.this.finish();
            }
        });
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Unsubscribing stops bus events from reaching this activity after it is destroyed.
        EventManager.getInstance().unregister(this);
    }

}
