/*
 * Lets the user change the password. submit validates the three fields locally, then posts the
 * hashed old and new passwords as a NetworkCallEvent on the EventManager bus. The plain new
 * password waits in mNewPassword until the ack arrives on the main thread. On success it replaces
 * the account's in-memory password and, where a persisted password exists, the stored copy too.
 * mIsRequesting gates submits between posting and either ack.
 */
package com.solrivik.insurcircle.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.solrivik.base.encrypt.MD5;
import com.solrivik.base.net.NetworkUtils;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.context.BaseActivity;
import com.solrivik.insurcircle.core.EventSet;
import com.solrivik.insurcircle.core.account.AccountDataHelper;
import com.solrivik.insurcircle.core.account.AccountManager;
import com.solrivik.insurcircle.core.model.Result;
import com.solrivik.utils.TextTools;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 修改密码: the old and the new password (MD5, "oldpsd" and "newpsd") go to the server as request
 * 105; ack 305 answers 1 changed, 2 old password wrong; error 505.
 */
public class ResetPasswordActivity extends BaseActivity {

    private EditText mOldPasswordEt;
    private EditText mNewPasswordEt;
    private EditText mConfirmPasswordEt;

    /**
     * The new password, kept until the server accepts it.
     */
    private String mNewPassword;
    /**
     * Set when a request is posted and cleared by either ack handler; while it is true, valid
     * submits are silently ignored.
     */
    private boolean mIsRequesting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        EventManager.getInstance().register(this);

        mOldPasswordEt = (EditText) findViewById(R.id.et_old_password);
        mNewPasswordEt = (EditText) findViewById(R.id.et_new_password);
        mConfirmPasswordEt = (EditText) findViewById(R.id.et_confirm_password);
        findViewById(R.id.btn_reset_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        getLayoutInflater().inflate(R.layout.toolbar_reset_password, toolbar);
        toolbar.findViewById(R.id.iv_reset_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void submit() {
        String oldPassword = mOldPasswordEt.getText().toString();
        String newPassword = mNewPasswordEt.getText().toString();
        String confirmPassword = mConfirmPasswordEt.getText().toString();
        // The checks run in a fixed order and only the first failure is toasted; e.g. a
        // five-character new password that matches its confirmation stops at the length rule.
        if (!TextTools.notNull(oldPassword) || !TextTools.notNull(newPassword) || !TextTools.notNull(confirmPassword)) {
            showToast(true, "密码不能为空");
        } else if (newPassword.length() < 6) {
            showToast(true, "密码长度不少于6位");
        } else if (!newPassword.equals(confirmPassword)) {
            showToast(true, "两次输入的新密码不一致");
        } else if (!NetworkUtils.isNetworkConnected(mAppContext)) {
            showToast(true, "无可用的网络，请检查您的网络是否已连接");
        } else if (!mIsRequesting) {
            mIsRequesting = true;
            // Saved before posting so the success handler stores exactly the password that was
            // sent, even if the fields change meanwhile.
            mNewPassword = newPassword;
            HashMap<String, String> param = new HashMap<>(2);
            // 旧密码和新密码都使用MD5算法处理后提交
            param.put("oldpsd", MD5.md5Encode(oldPassword));
            // Only the hashes go into the request; the plain new password stays in mNewPassword
            // for the local update.
            param.put("newpsd", MD5.md5Encode(newPassword));
            EventManager.getInstance().postEvent(new NetworkCallEvent<>(EventSet.CALL_RESET_PASSWORD, EventManager.Category.NORMAL, param));
        }
    }

    /**
     * On success the new password replaces the stored one, as LoginActivity stores it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNormalAckEvent(AckEvent event) {
        if (event == null || event.eventId != EventSet.ACK_RESET_PASSWORD) {
            return;
        }
        mIsRequesting = false;
        // Any payload that is not a Result maps to 0, which falls into the generic failure toast.
        int result = event.data instanceof Result ? ((Result) event.data).result : 0;
        if (result == 1) {
            AccountManager.getInstance(mAppContext).setPassword(mNewPassword);
            // The stored copy is rewritten only if one already exists, so no copy is created where
            // none was kept.
            if (AccountDataHelper.isPasswordPersisted(mAppContext)) {
                AccountDataHelper.writePassword(mAppContext, mNewPassword);
            }
            showToast(true, "密码修改成功");
            finish();
        } else if (result == 2) {
            showToast(true, "原密码不正确");
        } else {
            showToast(true, "密码修改失败");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNormalAckErrEvent(AckErrEvent event) {
        if (event == null || event.eventId != EventSet.ACK_ERR_RESET_PASSWORD) {
            return;
        }
        // Clearing the flag lets the user submit again after a transport error.
        mIsRequesting = false;
        showToast(true, "密码修改失败");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().unregister(this);
    }
}
