/*
 * Runs the phone-registration screen: the user picks a zone from a spinner, types a mobile number,
 * requests an SMS verification code, then submits the number and code for checking before moving
 * on to RegisterNextActivity. Requests go out as NetworkCallEvent objects posted through
 * EventManager. Replies come back as AckEvent or AckErrEvent to background-thread subscribers,
 * which show toasts or open the next screen. A Handler drives the resend countdown on the code
 * button: message 1 starts a one-second Timer, and message 0 resets the count and cancels the
 * timer. The text watchers and the spinner fill mMobileNum, mVerificationCode and mCurrentCode,
 * which the click handlers and subscribers read; mIsChecking blocks a second check until a reply
 * or an error clears it.
 */
package com.solrivik.insurcircle.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrivik.base.net.NetworkUtils;
import com.solrivik.base.sys.Density;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.context.BaseActivity;
import com.solrivik.insurcircle.core.EventSet;
import com.solrivik.insurcircle.core.model.RegistrationStatus;
import com.solrivik.insurcircle.core.model.Result;
import com.solrivik.network.EventError;
import com.solrivik.utils.TextTools;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegisterActivity extends BaseActivity {
    private EditText mVerificationCodeEt; // 验证码输入
    private Button mNextStep; // 下一步按钮
    private TextView mBtnVerificationCode; // 获取验证码
    private EditText mMobileEt; // 手机号码输入
    private Spinner mSpinner; // 国际区号
    private ArrayAdapter<String> mAdapter;
    private TextView mTvCode;
    private String mMobileNum; // 手机号
    /**
     * Selected zone code such as "+86" or "+852". It decides both the length rule in isValid and
     * whether "852" is put in front of the number when it is sent.
     */
    private String mCurrentCode;
    private String mVerificationCode; // 验证码
    /**
     * Reset to 60 by message 0 and lowered by one on each tick after the label is shown, so a run
     * shows 60 down to 1 and stops on the tick that sees 0.
     */
    private int mCountdownSeconds = 60; // 验证码倒计时
    private Timer mTimer; // 获取验证码计时器
    private TimerTask mTimerTask; // 获取验证码计时任务
    /**
     * Set just before the check request is posted and cleared by either ACK_CHECK_REGISTRATION or
     * ACK_ERR_CHECK_REGISTRATION; while it is true, taps on the next-step button do nothing.
     */
    private boolean mIsChecking; // 正在校验验证码

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Registering here is what lets the @Subscribe methods below receive acks; the matching
        // unregister is in onDestroy.
        EventManager.getInstance().register(new WeakReference<>(this).get());

        mSpinner = (Spinner) findViewById(R.id.international_code_sp);
        String[] area = mResources.getStringArray(R.array.zone_name);
        // codes runs parallel to area: the spinner position picked from area selects the code at
        // the same index, so both arrays must keep the same order and length.
        final String[] codes = mResources.getStringArray(R.array.zone_international_code);

        mAdapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, area);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(mAdapter);
        mSpinner.setDropDownVerticalOffset(Density.defaultDip2Px(40));
        // The label starts at "+86" by hand until the selection listener reports a position and
        // replaces it with the matching entry of codes.
        mCurrentCode = "+86";
        mSpinner.setSelection(0);
        mTvCode = (TextView) findViewById(R.id.zone_code);
        mTvCode.setText(mCurrentCode);

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mCurrentCode = codes[position];
                mTvCode.setText(mCurrentCode);
                mSpinner.setSelection(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mCurrentCode = "+86";
            }
        });

        mMobileEt = (EditText) findViewById(R.id.et_register_accounts);
        mVerificationCodeEt = (EditText) findViewById(R.id.btn_verification_code);

        mMobileEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both watchers store the latest text and then recolor the next button: it gets
                // the disabled color unless both number and code pass TextTools.notNull. Only the
                // color changes; the button stays clickable, and onClick repeats the same check.
                mMobileNum = s.toString();
                if (!TextTools.notNull(mMobileNum) || !TextTools.notNull(mVerificationCode)) {
                    mNextStep.setBackgroundColor(ContextCompat.getColor(new WeakReference<>
                            (RegisterActivity.this).get(), R.color.color_btn_disable_bg));
                } else {
                    mNextStep.setBackgroundColor(ContextCompat.getColor(new WeakReference<>
                            (RegisterActivity.this).get(), R.color.selector_color_golden));
                }

            }
        });

        mVerificationCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mVerificationCode = s.toString();
                if (!TextTools.notNull(mMobileNum) || !TextTools.notNull(mVerificationCode)) {
                    mNextStep.setBackgroundColor(ContextCompat.getColor(new WeakReference<>
                            (RegisterActivity.this).get(), R.color.color_btn_disable_bg));
                } else {
                    mNextStep.setBackgroundColor(ContextCompat.getColor(new WeakReference<>
                            (RegisterActivity.this).get(), R.color.selector_color_golden));
                }

            }
        });

        mNextStep = (Button) findViewById(R.id.btn_register_next);
        mNextStep.setBackgroundColor(ContextCompat.getColor(new WeakReference<>
                (RegisterActivity.this).get(), R.color.color_btn_disable_bg));
        // 设置进入下一步的点击事件
        mNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty fields, then connectivity, then the in-flight guard,
                // then length validation. Only when all pass is mIsChecking set and the request
                // posted. For example, "+86" with a 10-digit number makes isValid show a toast,
                // nothing is posted, and mIsChecking stays false.
                if (!TextTools.notNull(mMobileNum) || !TextTools.notNull(mVerificationCode)) {
                    showToast(true, "手机号码或者验证码不能为空");
                } else if (!NetworkUtils.isNetworkConnected(mAppContext)) {
                    showToast(true, "无可用的网络，请检查您的网络是否已连接");
                } else if (mIsChecking) {
                    return;
                } else {
                    if (isValid(mCurrentCode, mMobileNum)) {
                        mIsChecking = true;
                        // 验证用户验证码
                        HashMap<String, String> param = new HashMap<>(2);
                        // The check request sends the bare number as "username", without the "852"
                        // prefix used when the code was requested.
                        param.put("username", mMobileNum);
                        param.put("validcode", mVerificationCode);
                        NetworkCallEvent event = new NetworkCallEvent<>(EventSet.CALL_CHECK_REGISTRATION, EventManager.Category.NORMAL, param);
                        EventManager.getInstance().postEvent(event);
                    }

                }

            }
        });

        // 点击获取验证码时开始计时
        mBtnVerificationCode = (TextView) findViewById(R.id.tv_get_verification_code);
        mBtnVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextTools.notNull(mMobileNum)) {
                    showToast(true, "手机号码不能为空");
                    return;
                }

                if (!NetworkUtils.isNetworkConnected(mAppContext)) {
                    showToast(true, "无可用的网络，请检查您的网络是否已连接");
                    return;
                }

                if(isValid(mCurrentCode, mMobileNum)) {
                    // Message 1 starts the countdown before the request is posted, so the button
                    // is locked at once; if the server answers with result 0, the ack handler
                    // sends message 0 to unlock it.
                    mTimerHandler.sendEmptyMessage(1);
                    mBtnVerificationCode.setEnabled(false);
                    // 发送网络请求获取验证码
                    HashMap<String, String> param = new HashMap<>(1);
                    // For "+852" the digits are sent with "852" in front, so "91234567" becomes
                    // "85291234567"; every other zone sends the digits alone.
                    param.put("mobile", "+852".equals(mCurrentCode) ? "852" + mMobileNum : mMobileNum);
                    NetworkCallEvent event = new NetworkCallEvent<>(EventSet.CALL_GET_VERIFICATION_CODE, EventManager.Category.NORMAL, param);
                    EventManager.getInstance().postEvent(event);
                }
            }
        });
    }
    /**
     * Created with the no-argument constructor while the activity is being built, so it is bound
     * to the main thread and handleMessage can touch views directly.
     */
    private Handler mTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 停止计时
                    // Message 0 resets the count, restores the label, re-enables the button and
                    // cancels and nulls the task and timer. Nulling mTimer is what makes ticks
                    // already queued on the UI thread return early.
                    mCountdownSeconds = 60;
                    mBtnVerificationCode.setText("获取验证码");
                    mBtnVerificationCode.setEnabled(true);
                    if (mTimerTask != null) {
                        mTimerTask.cancel();
                        mTimerTask = null;
                    }
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer.purge();
                        mTimer = null;
                    }
                    break;
                case 1: // 开始计时
                    if (mCountdownSeconds >= 0) {
                        // Each start builds a new Timer and task. Timer runs the task on its own
                        // thread, so every tick hops back with runOnUiThread before reading the
                        // count or touching the label.
                        mTimer = new Timer();
                        mTimerTask = new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A tick queued before message 0 stopped the countdown is
                                        // dropped.
                                        if (mTimer == null) {
                                            return;
                                        }
                                        // The first tick fires after one second and shows 60, then
                                        // 59, and so on; when the value reaches 0 the tick sends
                                        // message 0 instead of updating the label. The count is
                                        // only read and written on the UI thread.
                                        if (mCountdownSeconds > 0) {
                                            mBtnVerificationCode.setText("重发(" + mCountdownSeconds + "秒)");
                                        } else {
                                            mTimerHandler.sendEmptyMessage(0); // 停止倒计时
                                        }
                                        --mCountdownSeconds;
                                    }
                                });
                            }
                        };
                        mBtnVerificationCode.setEnabled(false);
                        // First tick after 1000 ms, then one every 1000 ms until message 0 cancels
                        // the timer.
                        mTimer.schedule(mTimerTask, 1000, 1000);
                    }
                    break;
            }

        }
    };
    /**
     * 后台线程正常事件处理
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNormalAckEvent(AckEvent event) {
        // Runs on a background thread (ThreadMode.BACKGROUND), so screen changes go through
        // mTimerHandler or runOnUiThread. A null event, non-Result data or an unknown event id is
        // ignored.
        if (null != event) {
            switch (event.eventId) {
                // 发送验证码的结果
                case EventSet.ACK_GET_VERIFICATION_CODE:
                    if (null != event.data && event.data instanceof Result) {
                        Result result = (Result) event.data;
                        // Result 0 stops the countdown so the button can be used again and shows
                        // the too-frequent message; 1 shows the sent message; any other value does
                        // nothing.
                        switch (result.result) {
                            case 0:
                                mTimerHandler.sendEmptyMessage(0);
                                showToast(false, "您获取验证码的操作过于频繁，请稍候再试！");
                                break;
                            case 1:
                                // 发送验证码成功
                                showToast(false, "验证码请求发送成功");
                                break;
                        }
                    }
                    break;
                case EventSet.ACK_CHECK_REGISTRATION:
                    // 验证码校验结果
                    mIsChecking = false;
                    if (null != event.data && event.data instanceof RegistrationStatus) {
                        RegistrationStatus rs = (RegistrationStatus) event.data;
                        switch (rs.result) {
                            case 0:
                                showToast(false, "验证失败");
                                break;
                            case 1:
                                // registerStatus 1 opens the next screen, 3 reports a wrong code
                                // and 4 reports that the account exists. Other status values, and
                                // rs.result values other than 0 or 1, show nothing.
                                switch (rs.registerStatus) {
                                    case 1:
                                        // 验证码校验通过进入下一步
                                        if (isValid(mCurrentCode, mMobileNum)) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Intent intent = new Intent(RegisterActivity.this,
                                                            RegisterNextActivity.class);
                                                    // The phone extra uses the same "852" prefixing as
                                                    // the code request, and "verify" carries the code
                                                    // the user entered.
                                                    intent.putExtra("phone", "+852".equals(mCurrentCode) ? "852" + mMobileNum : mMobileNum);
                                                    intent.putExtra("verify", mVerificationCode);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);
                                                }
                                            });
                                        }

                                        break;
                                    case 3:
                                        // 输入验证码错误
                                        showToast(false, "您输入的验证码不正确");
                                        break;
                                    case 4:
                                        // 手机号码已注册
                                        showToast(false, "您注册的帐号已存在");
                                        break;
                                }
                                break;
                        }
                    }
                    break;
            }
        }

    }

    /**
     * 后台线程异常事件处理
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNormalAckErrEvent(AckErrEvent event) {
        if (null != event) {
            switch (event.eventId) {
                // 获取验证码失败
                case EventSet.ACK_ERR_GET_VERIFICATION_CODE:
                    // Connectivity is checked when the error is handled, so a missing network
                    // takes priority over errCode in the message shown.
                    if (!NetworkUtils.isNetworkConnected(this.getApplicationContext())) {
                        showToast(false, "无可用的网络，请检查您的网络是否已连接");
                    } else {
                        switch (event.errCode) {
                            case EventError.ERR_HTTP_TIME_OUT: // 请求超时
                                showToast(false, "验证码请求超时");
                                break;
                            default:
                                showToast(false, "验证码获取失败");
                                break;
                        }

                    }
                    break;

                // 验证码校验失败
                case EventSet.ACK_ERR_CHECK_REGISTRATION:
                    // Cleared here as well, so a failed check does not leave the next-step button
                    // blocked.
                    mIsChecking = false;
                    if (!NetworkUtils.isNetworkConnected(this.getApplicationContext())) {
                        showToast(false, "无可用的网络，请检查您的网络是否已连接");
                    } else {
                        showToast(false, "验证失败");
                    }
                    break;
            }
        }
    }

    /**
     * Checks length only: "+852" needs exactly 8 characters and "+86" exactly 11, while any other
     * zone code passes at any length. For example, "+852" with "9123456" (7 characters) fails. On
     * failure it shows the toast itself, so callers only need to stop.
     */
    private boolean isValid(String code, String phoneNum) {
        boolean isValid = true;
        switch (code) {
            case "+852":
                // 香港号码8位
                isValid = phoneNum.length() == 8;
                break;
            case "+86":
                // 中国11
                isValid = phoneNum.length() == 11;
                break;
        }
        if (!isValid) {
            showToast(true, "请输入正确的手机号");
        }
        return isValid;
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        toolbar.showOverflowMenu();
        // Inflates the custom toolbar layout into the toolbar; its back image finishes this
        // activity.
        getLayoutInflater().inflate(R.layout.toobar_login_activity, toolbar);
        ImageView lvBack = (ImageView) findViewById(R.id.lv_login_back);
        lvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.this.finish();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sending 0 on every pause stops the countdown and resets the button, so after returning
        // the user sees the plain get-code label again.
        mTimerHandler.sendEmptyMessage(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending start or stop messages, so the Handler does not touch this activity's
        // views after it is destroyed; then unregisters from EventManager.
        mTimerHandler.removeMessages(0);
        mTimerHandler.removeMessages(1);
        mTimerTask = null;
        mTimer = null;
        EventManager.getInstance().unregister(new WeakReference<>(this).get());
    }
}
