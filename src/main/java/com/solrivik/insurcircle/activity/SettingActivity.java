/*
 * Shows the account passed in the account extra and handles the settings entries: change password,
 * user agreement, dialing the service number, and logout. Logout goes through CustomDialog, whose
 * confirm button calls logout on AccountManager. The local teardown runs only in onNormalAckEvent,
 * when the event bus delivers an ACK_LOGOUT_MANUAL event that carries a Result. The activity
 * registers with EventManager in onCreate and unregisters in onDestroy, so it receives that event
 * only between the two.
 */
package com.solrivik.insurcircle.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.context.BaseActivity;
import com.solrivik.insurcircle.core.EventSet;
import com.solrivik.insurcircle.core.account.AccountManager;
import com.solrivik.insurcircle.core.model.Result;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView mMyAccount;
    private View mLogout;

    private Result mResult;
    /**
     * Application context used for every AccountManager lookup; it is assigned before initView
     * runs and before event registration.
     */
    private Context mAppContext;

    /**
     * Account label taken from the launching intent and shown in tv_account.
     */
    private String account;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activiy_setting);

        // If the intent carries no extras, getExtras gives null and bundle.getString below throws.
        Bundle bundle = getIntent().getExtras();

        mAppContext = getApplicationContext();

        account = bundle.getString("account");

        initView();

        EventManager.getInstance().register(new WeakReference<Object>(this).get());
    }


    /**
     * EventBus delivers this on the main thread, so the handler can touch views and start
     * activities directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNormalAckEvent(AckEvent ackEvent) {
        switch (ackEvent.eventId) {
            // 注销账号
            case EventSet.ACK_LOGOUT_MANUAL:
                // An ack whose data is missing or is not a Result is ignored, and no local state
                // is cleared.
                if ((ackEvent.data != null) && (ackEvent.data instanceof Result)) {
                    mResult = (Result) ackEvent.data;
                    // Every stored credential and chat field is reset and auto-login is turned off
                    // before the account itself is cleared.
                    AccountManager.getInstance(mAppContext).setUsername("");
                    AccountManager.getInstance(mAppContext).setPassword("");
                    AccountManager.getInstance(mAppContext).setLoginStatus(0);
                    AccountManager.getInstance(mAppContext).setUid(0);
                    AccountManager.getInstance(mAppContext).setAutoLoginEnabled(false);
                    AccountManager.getInstance(mAppContext).setChatSig("");
                    AccountManager.getInstance(mAppContext).setChatUid("");
                    AccountManager.getInstance(mAppContext).setAsCustomer(false);
                    AccountManager.getInstance(mAppContext).clearAccount(true);
                    // 退出聊天服务器
                    AccountManager.getInstance(mAppContext).logoutChatServer();
                    // Broadcast with this action so that other components can react to the logout.
                    Intent intent = new Intent("com.solrivik.bidaagent.action.ACTION_ACCOUNT_LOGOUT");
                    sendBroadcast(intent);
                    // The result code is the int value of R.integer.result_logout, delivered to
                    // the caller when this activity finishes.
                    setResult(R.integer.result_logout);
                    //退出登录，跳转到登录界面
                    SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // commit writes synchronously, so the userInfo preferences are already empty
                    // when the login screen starts.
                    editor.clear().commit();
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    // With CLEAR_TOP, if a LoginActivity already exists in the task, the
                    // activities above it are closed instead of a new copy being stacked on top.
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(loginIntent);
                    finish();
                }
                break;
            default:
                break;
        }
    }


    private void initView() {
        mMyAccount = (TextView) findViewById(R.id.tv_account);
        mMyAccount.setText(account);

        findViewById(R.id.btn_change_psw).setOnClickListener(this);
        findViewById(R.id.tv_user_protocol).setOnClickListener(this);
        findViewById(R.id.rl_service_call).setOnClickListener(this);

        mLogout = findViewById(R.id.tv_logout);
        mLogout.setOnClickListener(this);
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        toolbar.showOverflowMenu();
        getLayoutInflater().inflate(R.layout.toolbar_activity_setting, toolbar);
        toolbar.findViewById(R.id.img_setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity.this.finish();
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_change_psw: {
                startActivity(new Intent(this,ResetPasswordActivity.class));
            }
            break;

            case R.id.tv_user_protocol:
                //用户协议界面
                Intent i = new Intent(this, AgreementActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("type",0);
                startActivity(i);
                break;
            case R.id.tv_logout:
                // Logout does not start here; only the dialog's confirm button calls logout.
                new CustomDialog(this,R.style.dialogstyle,R.layout.logoutdialog).show();
                break;

            case R.id.rl_service_call:
                // ACTION_DIAL opens the dialer with the number filled in; the user still has to
                // place the call.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + "4000000000");
                dialIntent.setData(data);
                startActivity(dialIntent);
                break;

            default:
                break;
        }

    }


    private void logout() {
        AccountManager.getInstance(mAppContext).logout(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventManager.getInstance().unregister(new WeakReference<Object>(this).get());
    }

    /**
     * Two-button confirmation dialog. The layout must contain confirm_btn and cancel_btn, because
     * onCreate styles and wires both without null checks. This activity uses only the
     * three-argument constructor.
     */
    public class CustomDialog extends Dialog implements
            android.view.View.OnClickListener {
        Context context;
        private Button cancelBtn, confirmBtn;
        int layoutRes;// 布局文件

        public CustomDialog(Context context) {
            super(context);
            this.context = context;
        }

        public CustomDialog(Context context, int layoutRes) {
            super(context);
            this.context = context;
            this.layoutRes = layoutRes;
        }

        public CustomDialog(Context context, int theme, int resLayout) {
            super(context, theme);
            this.context = context;
            this.layoutRes = resLayout;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(layoutRes);

            confirmBtn = (Button) findViewById(R.id.confirm_btn);
            cancelBtn = (Button) findViewById(R.id.cancel_btn);
            confirmBtn.setTextColor(getContext().getResources().getColor(R.color.main_txt_color));
            cancelBtn.setTextColor(getContext().getResources().getColor(R.color.date_text));

            confirmBtn.setOnClickListener(this);
            cancelBtn.setOnClickListener(this);
        }

        /**
         * Confirm calls logout and then closes the dialog; cancel only closes it.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel_btn:
                    dismiss();
                    break;

                case R.id.confirm_btn:
                    logout();
                    dismiss();
                    break;

                default:
                    break;
            }

        }
    }
}
