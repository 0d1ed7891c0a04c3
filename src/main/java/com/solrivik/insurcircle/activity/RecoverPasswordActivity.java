/*
 * Runs the forgot-password screen: a country-code spinner plus phone, verification-code and
 * new-password fields feed three string fields, and whether all three are filled decides the reset
 * button's colour. Tapping the code link validates the number, starts a 60-second countdown
 * through mTimerHandler and posts a verification-code request to EventManager; tapping reset
 * validates again, hashes the password with MD5 and posts a retrieve-password request. Replies
 * come back as AckEvent or AckErrEvent in the two subscriber methods, which show toasts, reset the
 * countdown or close the screen. The registration in onCreate is undone, along with the timer, in
 * onDestroy.
 */
package com.solrivik.insurcircle.activity;

import android.annotation.TargetApi;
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
import android.widget.Spinner;
import android.widget.TextView;

import com.solrivik.base.encrypt.MD5;
import com.solrivik.base.net.NetworkUtils;
import com.solrivik.base.sys.Density;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.context.BaseActivity;
import com.solrivik.insurcircle.core.EventSet;
import com.solrivik.insurcircle.core.model.Result;
import com.solrivik.network.EventError;
import com.solrivik.utils.TextTools;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <b><{@link  RecoverPasswordActivity}>类具体功能描述:</b>
 * <p>
 * 忘记密码界面
 * <p>
 * </p>
 */
public class RecoverPasswordActivity extends BaseActivity
{

    private Spinner mSpinner;

    /**
     * Holds the zone display names shown by mSpinner; the matching codes are read by position from
     * a separate array inside onCreate.
     */
    private ArrayAdapter mAdapter;

    /**
     * International code of the selected zone, used by isValid and by the "+852" prefix rule; it
     * is "+86" until the spinner reports a selection.
     */
    private String mCurrentCode;

    private EditText mMobileEt;

    private EditText mVerificationCodeEt;

    private EditText mPasswordEt;

    private Button mBtnSubmit;

    private TextView mBtnVerificationCode;

    /**
     * Mirrors the phone field, set only in its afterTextChanged, so it stays null until the user
     * first edits that field.
     */
    private String mMobile;

    /**
     * Mirrors the verification-code field the same way; the submit button and its colour both read
     * it.
     */
    private String mVerificationCode;

    /**
     * Mirrors the password field in plain text; only its MD5 hash is ever put in a request.
     */
    private String mPassword;

    /**
     * Created fresh for each countdown by message 1 and set back to null by message 0; a null
     * value also tells queued ticks to do nothing.
     */
    private Timer mTimer;

    private TimerTask mTimerTask;

    /**
     * Seconds left on the resend countdown; the tick shows the value, then decrements it, and
     * message 0 restores it to 60.
     */
    private int mCountdownSeconds = 60;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recover_password);

        // Registration lets the @Subscribe methods below receive replies; onDestroy unregisters
        // the same instance.
        EventManager.getInstance().register(new WeakReference<>(this).get());

        mSpinner = (Spinner) findViewById(R.id.international_code_sp);

        // The two arrays are parallel: index i of the names matches index i of the codes, which
        // the selection listener depends on.
        final String[] area = mResources.getStringArray(R.array.zone_name_2);
        final String[] codes = mResources.getStringArray(R.array.zone_international_code);

        //适配器
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, area);

        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mSpinner.setAdapter(mAdapter);
        // Pushes the dropdown 50 dp down, converted to pixels for the current screen density.
        mSpinner.setDropDownVerticalOffset(Density.defaultDip2Px(50));

        // Set by hand because the listener may not have fired yet; it should agree with the code
        // at index 0 selected next.
        mCurrentCode = "+86";
        mSpinner.setSelection(0);

        mBtnSubmit = (Button) findViewById(R.id.btn_reset_password);

        // Starts in the disabled colour; only the colour changes here, and the click handler still
        // runs and checks the fields itself.
        mBtnSubmit.setBackgroundColor(ContextCompat.getColor(new WeakReference<>(this).get(),
                R.color.color_btn_disable_bg));

        mMobileEt = (EditText) findViewById(R.id.et_register_accounts);

        mVerificationCodeEt = (EditText) findViewById(R.id.btn_verification_code);

        mPasswordEt = (EditText) findViewById(R.id.et_password);

        mBtnVerificationCode = (TextView) findViewById(R.id.tv_get_verification_code);

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {

                // Looks up the code at the same index as the chosen name, for example position 0
                // gives codes[0].
                mCurrentCode = codes[position];
                mSpinner.setSelection(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                // Falls back to the same default as onCreate so isValid always gets a non-null
                // zone.
                mCurrentCode = "+86";
            }
        });

        mMobileEt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Each of the three watchers stores its own field, then tests all three, so the
                // colour reflects the latest state whichever field changed.
                mMobile = s.toString();
                // Golden background only when all three strings pass TextTools.notNull; otherwise
                // the disabled colour is restored.
                if (TextTools.notNull(mMobile) && TextTools.notNull(mVerificationCode) && TextTools.notNull(mPassword))
                {
                    mBtnSubmit.setBackgroundColor(ContextCompat.getColor(new WeakReference<>(RecoverPasswordActivity.this).get(),
                            R.color.selector_color_golden));
                }
                else
                {
                    mBtnSubmit.setBackgroundColor(ContextCompat.getColor(new WeakReference<>(RecoverPasswordActivity.this).get(),
                            R.color.color_btn_disable_bg));
                }
            }
        });

        mVerificationCodeEt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Same rule as the phone watcher: store this field, then recolour from all three.
                mVerificationCode = s.toString();
                if (TextTools.notNull(mMobile) && TextTools.notNull(mVerificationCode) && TextTools.notNull(mPassword))
                {
                    mBtnSubmit.setBackgroundColor(ContextCompat.getColor(new WeakReference<>(RecoverPasswordActivity.this).get(),
                            R.color.selector_color_golden));
                }
                else
                {
                    mBtnSubmit.setBackgroundColor(ContextCompat.getColor(new WeakReference<>(RecoverPasswordActivity.this).get(),
                            R.color.color_btn_disable_bg));
                }
            }
        });

        mPasswordEt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Same rule as the other watchers; the length check of at least 6 is left to the
                // submit handler.
                mPassword = s.toString();
                if (TextTools.notNull(mMobile) && TextTools.notNull(mVerificationCode) && TextTools.notNull(mPassword))
                {
                    mBtnSubmit.setBackgroundColor(ContextCompat.getColor(new WeakReference<>(RecoverPasswordActivity.this).get(),
                            R.color.selector_color_golden));
                }
                else
                {
                    mBtnSubmit.setBackgroundColor(ContextCompat.getColor(new WeakReference<>(RecoverPasswordActivity.this).get(),
                            R.color.color_btn_disable_bg));
                }
            }
        });

        mBtnVerificationCode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Checks run in order: empty number, then connectivity, then the per-zone length
                // check, and only the first failure is toasted.
                if (!TextTools.notNull(mMobile))
                {
                    showToast(true, "手机号码不能为空");
                }
                else if (!NetworkUtils.isNetworkConnected(mAppContext))
                {
                    showToast(true, "无可用的网络，请检查您的网络是否已连接");
                }
                else if (isValid(mCurrentCode, mMobile))
                {
                    // Disabling first and sending message 1 starts the countdown at once, before
                    // any server reply; a reply of 0 later stops it through message 0.
                    mBtnVerificationCode.setEnabled(false);
                    mTimerHandler.sendEmptyMessage(1);
                    //+852 用户发送 852+mobile 其他则直接字段内容不变
                    HashMap<String,String> param = new HashMap<>(1);
                    // Hong Kong numbers get the zone digits prefixed, for example "12345678"
                    // becomes "85212345678"; any other zone sends the number unchanged.
                    param.put("mobile","+852".equals(mCurrentCode)?"852"+mMobile:mMobile);
                    // The request goes out through EventManager, and its reply comes back as
                    // ACK_GET_VERIFICATION_CODE or ACK_ERR_GET_VERIFICATION_CODE below.
                    NetworkCallEvent event = new NetworkCallEvent<>(EventSet.CALL_GET_VERIFICATION_CODE, EventManager.Category.NORMAL, param);
                    EventManager.getInstance().postEvent(event);
                }
            }
        });

        mBtnSubmit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // All three fields must be non-empty before the length and number checks;
                // otherwise a single combined toast is shown.
                if (TextTools.notNull(mMobile) && TextTools.notNull(mVerificationCode) && TextTools.notNull(mPassword))
                {
                    // Counts characters of the plain password, so "12345" is rejected and "123456"
                    // passes.
                    if (mPassword.length() < 6)
                    {
                        showToast(true, "密码长度不少于6位");
                    }
                    else if (isValid(mCurrentCode, mMobile))
                    {
                        // The username is the raw number with no zone prefix, unlike the
                        // verification-code request.
                        HashMap<String,String> param = new HashMap<>(3);
                        param.put("username",mMobile);
                        param.put("code",mVerificationCode);
                        //新密码使用MD5算法处理后提交
                        param.put("newpsd", MD5.md5Encode(mPassword));
                        NetworkCallEvent event = new NetworkCallEvent<>(EventSet.CALL_RETRIEVE_PASSWORD, EventManager.Category.NORMAL, param);
                        EventManager.getInstance().postEvent(event);
                    }
                }
                else
                {
                    showToast(true, "手机号码，验证码以及密码不能为空");
                }
            }
        });

    }

    /**
     * 校验重置密码手机号合法性
     *
     * @param zoneCode 国际代码
     * @param phoneNum    手机号
     * @return 手机号是否合法
     */
    private boolean isValid(String zoneCode, String phoneNum)
    {
        // Starts true, so any zone other than "+852" and "+86" is accepted whatever its length.
        boolean isValid = true;

        // "+852" needs exactly 8 digits and "+86" exactly 11; for example an 11-character number
        // under "+852" fails.
        switch (zoneCode)
        {
            case "+852":
                if (phoneNum.length() != 8)
                {
                    isValid = false;
                }
                break;

            case "+86":
                if (phoneNum.length() != 11)
                {
                    isValid = false;
                }
                break;
        }

        // The toast is a side effect of validation, so callers show no message of their own when
        // this returns false.
        if (!isValid)
        {
            showToast(true, "请输入正确的手机号");
        }
        return isValid;
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar)
    {
        super.onCreateCustomToolBar(toolbar);
        // Inflates the login toolbar layout into the toolbar, and its back view simply closes this
        // screen.
        toolbar.showOverflowMenu();
        getLayoutInflater().inflate(R.layout.toobar_login_activity, toolbar);
        findViewById(R.id.lv_login_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * Runs on a background thread, so UI work here goes through showToast, finish and the handler
     * message rather than touching views directly.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNormalAckEvent(AckEvent event)
    {
        if (event != null)
        {
            switch (event.eventId)
            {
                case EventSet.ACK_GET_VERIFICATION_CODE:
                    if (event.data instanceof Result)
                    {
                        Result result = (Result) event.data;
                        // Result codes for the code request: 1 means sent, 0 means too frequent;
                        // any other value is ignored silently.
                        switch (result.result)
                        {
                            case 1:
                                showToast(false, "验证码请求发送成功");
                                break;
                            case 0:
                                showToast(false, "您获取验证码的操作过于频繁，请稍候再试！");
                                // Stops the countdown that started at click time, so the user can
                                // ask again once allowed.
                                mTimerHandler.sendEmptyMessage(0);
                                break;
                        }
                    }
                    break;
                case EventSet.ACK_RETRIEVE_PASSWORD:
                    if (event.data instanceof Result)
                    {
                        Result result = (Result) event.data;
                        // Result codes for the reset: 1 succeeds and closes the screen, 3 means a
                        // wrong code, 4 means no such user, and 0 or 2 are generic failures.
                        switch (result.result)
                        {
                            case 1:
                                showToast(false, "密码修改成功");
                                finish();
                                break;
                            case 3:
                                showToast(false, "验证码不正确,密码修改失败");
                                break;
                            case 4:
                                showToast(false, "该用户不存在");
                                break;
                            case 0:
                            case 2:
                                showToast(false, "密码修改失败");
                                break;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Error replies: a lost connection is reported ahead of the specific error code.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNormalAckErrEvent(AckErrEvent event)
    {
        if (event != null)
        {
            switch (event.eventId)
            {
                case EventSet.ACK_ERR_GET_VERIFICATION_CODE:
                    if (!NetworkUtils.isNetworkConnected(mAppContext))
                    {
                        showToast(false, "无可用的网络，请检查您的网络是否已连接");
                    }
                    else
                    {
                        // Only an HTTP timeout gets its own message; every other error code shares
                        // the generic failure toast.
                        switch (event.errCode)
                        {
                            case EventError.ERR_HTTP_TIME_OUT:
                                showToast(false, "验证码请求超时");
                                break;
                            default:
                                showToast(false, "验证码获取失败");
                                break;
                        }
                    }
                    break;

                case EventSet.ACK_ERR_RETRIEVE_PASSWORD:
                    if (!NetworkUtils.isNetworkConnected(mAppContext))
                    {
                        showToast(false, "无可用的网络，请检查您的网络是否已连接");
                    }
                    else
                    {
                        showToast(false, "密码修改失败");
                    }
                    break;
            }
        }
    }

    /**
     * Drives the resend countdown: message 1 starts a one-second Timer and message 0 stops it and
     * restores the button.
     */
    private Handler mTimerHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    // Skips starting a timer in the short window after the count reaches -1 and
                    // before message 0 resets it to 60.
                    if (mCountdownSeconds >= 0)
                    {
                        mTimer = new Timer();
                        mTimerTask = new TimerTask()
                        {
                            @Override
                            public void run()
                            {

                                // Timer runs on its own thread, so each tick hops to the UI thread
                                // before touching the count or the button.
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // The count is only read and written on the UI thread; a
                                        // tick queued before message 0 stopped it is dropped.
                                        if (mTimer == null)
                                        {
                                            return;
                                        }
                                        // Trace from 60: ticks at 1 s to 60 s show 60 down to 1,
                                        // and the tick at 61 s sees 0 and asks for a reset.
                                        if (mCountdownSeconds > 0)
                                        {
                                            mBtnVerificationCode.setText("重发(" + mCountdownSeconds + "秒)");
                                        }
                                        else
                                        {
                                            // The reset is queued, not immediate, so the decrement
                                            // below still runs and the count briefly becomes -1.
                                            mTimerHandler.sendEmptyMessage(0);
                                        }
                                        mCountdownSeconds--;
                                    }
                                });
                            }
                        };

                        mBtnVerificationCode.setEnabled(false);

                        // First tick after one second, then every second, until message 0 cancels
                        // both the task and the timer.
                        mTimer.schedule(mTimerTask, 1000, 1000);
                    }
                    break;
                case 0:
                    // Restoring 60 before clearing mTimer means the next message 1 starts a full
                    // countdown.
                    mCountdownSeconds = 60;
                    mBtnVerificationCode.setText("获取验证码");
                    mBtnVerificationCode.setEnabled(true);
                    // Clearing both references makes any tick already queued on the UI thread
                    // return early at its null check.
                    if (mTimerTask != null)
                    {
                        mTimerTask.cancel();
                        mTimerTask = null;
                    }
                    if (mTimer != null)
                    {
                        mTimer.cancel();
                        mTimer.purge();
                        mTimer = null;
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventManager.getInstance().unregister(new WeakReference<>(this).get());
        if (mTimerTask != null)
        {
            mTimerTask.cancel();
        }
        mTimerTask = null;
        if (mTimer != null)
        {
            mTimer.cancel();
        }
        mTimer = null;
        // Removing pending messages stops a queued message 1 from creating a new Timer after the
        // screen is gone.
        mTimerHandler.removeMessages(0);
        mTimerHandler.removeMessages(1);
    }
}
