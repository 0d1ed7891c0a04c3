/*
 * Edits the signed-in user's profile. onCreate wires the views and fills them from the private
 * userInfo preferences, and the city and education rows update local fields. Save posts every
 * field as one NetworkCallEvent on the EventManager bus. The answer comes back later as an
 * AckEvent or AckErrEvent on the main thread; both handlers clear mIsSaving, which blocks a second
 * request while one is in flight. The activity registers with the bus in onCreate and unregisters
 * in onDestroy, so acks that arrive after destruction are not delivered here.
 */
package com.solrivik.insurcircle.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrivik.base.net.NetworkUtils;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.context.BaseActivity;
import com.solrivik.insurcircle.core.EventSet;
import com.solrivik.insurcircle.core.model.Result;
import com.solrivik.insurcircle.ui.EducationSelelctPopupWindow;
import com.solrivik.utils.Constants;
import com.solrivik.utils.TextTools;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人资料: shows the profile MeFragment cached in the "userInfo" preferences, edits it, and saves
 * it as request 101 (ack 301, error 501). A saved profile answers RESULT_OK so Me reloads it.
 */
public class PersonalProfileActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_SELECT_CITY = 1;

    /**
     * Position i of this array is education type i + 1, so the order of the buttons here sets the
     * numbers sent to the server; e.g. btn_education3 gives type 3.
     */
    private static final int[] EDUCATION_BUTTONS = {R.id.btn_education1, R.id.btn_education2,
            R.id.btn_education3, R.id.btn_education4, R.id.btn_education5};

    private EditText mRealnameEt;
    private EditText mInstitutionEt;
    private EditText mEmailEt;
    private EditText mQqEt;
    private EditText mWeixinEt;
    private EditText mBriefEt;
    private TextView mCityTv;
    private TextView mEducationTv;

    /**
     * Gender, city and education have no text fields, so they are held here and sent as they
     * stand; gender is only ever the cached value.
     */
    private String mGender;
    private int mCityId;
    private String mCityName;
    private String mEducation;
    private int mEducationType;

    private EducationSelelctPopupWindow mEducationPopup;
    private boolean mIsSaving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_profile);
        EventManager.getInstance().register(this);

        mRealnameEt = (EditText) findViewById(R.id.et_profile_realname);
        mInstitutionEt = (EditText) findViewById(R.id.et_profile_institution);
        mEmailEt = (EditText) findViewById(R.id.et_profile_email);
        mQqEt = (EditText) findViewById(R.id.et_profile_qq);
        mWeixinEt = (EditText) findViewById(R.id.et_profile_weixin);
        mBriefEt = (EditText) findViewById(R.id.et_profile_brief);
        mCityTv = (TextView) findViewById(R.id.tv_profile_city);
        mEducationTv = (TextView) findViewById(R.id.tv_profile_education);
        findViewById(R.id.ll_profile_city).setOnClickListener(this);
        findViewById(R.id.ll_profile_education).setOnClickListener(this);

        showProfile();
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        getLayoutInflater().inflate(R.layout.toolbar_personal_profile, toolbar);
        toolbar.findViewById(R.id.iv_profile_back).setOnClickListener(this);
        toolbar.findViewById(R.id.tv_profile_save).setOnClickListener(this);
    }

    /**
     * Fills the views from the cached profile.
     */
    private void showProfile() {
        // Missing keys fall back to empty text or 0, so with nothing cached the fields show blank,
        // and city id 0 and education type 0 are sent unless the user picks them.
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        mGender = sp.getString(Constants.KEY_GENDER, "");
        mCityId = sp.getInt(Constants.KEY_CITY_ID, 0);
        mCityName = sp.getString(Constants.KEY_CITY, "");
        mEducation = sp.getString(Constants.KEY_EDUCATION, "");
        mEducationType = sp.getInt(Constants.KEY_EDUCATION_TYPE, 0);

        ((TextView) findViewById(R.id.tv_profile_username)).setText(sp.getString(Constants.KEY_USERNAME, ""));
        // The server's "F"/"M" is shown as 女/男, as the customer detail shows it.
        ((TextView) findViewById(R.id.tv_profile_gender)).setText(TextTools.isNotNull(mGender)
                ? ("F".equalsIgnoreCase(mGender) ? "女" : "男") : "");
        mRealnameEt.setText(sp.getString(Constants.KEY_REALNAME, ""));
        mInstitutionEt.setText(sp.getString(Constants.KEY_INSTITUTION, ""));
        mEmailEt.setText(sp.getString(Constants.KEY_EMAIL, ""));
        mQqEt.setText(sp.getString(Constants.KEY_QQ, ""));
        mWeixinEt.setText(sp.getString(Constants.KEY_WEIXIN, ""));
        mBriefEt.setText(sp.getString(Constants.KEY_BRIEF, ""));
        mCityTv.setText(mCityName);
        mEducationTv.setText(mEducation);

        String avatar = sp.getString(Constants.KEY_AVATAR, "");
        // Glide is started only for a non-empty URL; with none, the view keeps whatever image the
        // layout gives it. A failed load shows ic_default_avatar.
        if (TextTools.isNotNull(avatar)) {
            ImageView avatarView = (ImageView) findViewById(R.id.iv_profile_avatar);
            Glide.with(this).load(avatar).asBitmap().error(R.mipmap.ic_default_avatar).into(avatarView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_profile_back:
                finish();
                break;
            case R.id.tv_profile_save:
                saveProfile();
                break;
            case R.id.ll_profile_city:
                startActivityForResult(new Intent(this, SelectCityActivity.class), REQUEST_SELECT_CITY);
                break;
            case R.id.ll_profile_education:
                // A new popup is built on each tap. Its listener reads mEducationPopup, so the
                // field must be assigned before any button can be clicked, which holds because the
                // popup is shown only after the assignment.
                mEducationPopup = new EducationSelelctPopupWindow(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View button) {
                        for (int i = 0; i < EDUCATION_BUTTONS.length; i++) {
                            if (EDUCATION_BUTTONS[i] == button.getId()) {
                                // Types are 1-based: the first button gives 1, which keeps 0 as
                                // the value read when nothing was cached.
                                mEducationType = i + 1;
                                // The stored text is the button's label, so the education shown
                                // and sent matches what the user tapped.
                                mEducation = ((Button) button).getText().toString();
                                mEducationTv.setText(mEducation);
                            }
                        }
                        // Dismissal runs for every click, even one whose id matches no education
                        // button; in that case the choice is left unchanged.
                        mEducationPopup.dismiss();
                    }
                });
                mEducationPopup.showAtLocation(findViewById(R.id.ll_profile_root),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the edited profile as request 101 with the Constants keys as params.
     */
    private void saveProfile() {
        if (mIsSaving) {
            return;
        }
        // The network check comes before the flag is set, so an attempt refused for lack of
        // network leaves Save usable again.
        if (!NetworkUtils.isNetworkConnected(mAppContext)) {
            showToast(true, "无可用的网络，请检查您的网络是否已连接");
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        // Text fields are trimmed before sending; a field of only spaces goes as an empty string.
        param.put(Constants.KEY_REALNAME, mRealnameEt.getText().toString().trim());
        param.put(Constants.KEY_GENDER, mGender);
        param.put(Constants.KEY_CITY_ID, String.valueOf(mCityId));
        param.put(Constants.KEY_CITY, mCityName);
        param.put(Constants.KEY_EDUCATION, mEducation);
        param.put(Constants.KEY_EDUCATION_TYPE, String.valueOf(mEducationType));
        param.put(Constants.KEY_INSTITUTION, mInstitutionEt.getText().toString().trim());
        param.put(Constants.KEY_EMAIL, mEmailEt.getText().toString().trim());
        param.put(Constants.KEY_QQ, mQqEt.getText().toString().trim());
        param.put(Constants.KEY_WEIXIN, mWeixinEt.getText().toString().trim());
        param.put(Constants.KEY_BRIEF, mBriefEt.getText().toString().trim());
        // The flag is set only after the params are built, right before posting, and is cleared
        // only by the two ack handlers; if neither arrives, Save stays blocked for this screen.
        mIsSaving = true;
        EventManager.getInstance().postEvent(new NetworkCallEvent<>(EventSet.CALL_UPDATE_MY_PROFILE, EventManager.Category.NORMAL, param));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SelectCityActivity answers with the resource id R.integer.result_city_changed itself.
        if (requestCode == REQUEST_SELECT_CITY && resultCode == R.integer.result_city_changed && data != null) {
            // Each extra falls back separately: a missing cityId keeps the old id, and a missing
            // cityName becomes empty text.
            mCityId = data.getIntExtra("cityId", mCityId);
            String cityName = data.getStringExtra("cityName");
            mCityName = cityName == null ? "" : cityName;
            mCityTv.setText(mCityName);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNormalAckEvent(AckEvent event) {
        // Acks for other requests share the bus and are ignored here; a null event is tolerated
        // too.
        if (event == null || event.eventId != EventSet.ACK_UPDATE_MY_PROFILE) {
            return;
        }
        mIsSaving = false;
        // Only a Result whose result is 1 counts as saved; any other payload, including null data,
        // is shown as a failure and the screen stays open for another try.
        if (event.data instanceof Result && ((Result) event.data).result == 1) {
            showToast(true, "保存成功");
            setResult(RESULT_OK);
            finish();
        } else {
            showToast(true, "保存失败");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNormalAckErrEvent(AckErrEvent event) {
        if (event == null || event.eventId != EventSet.ACK_ERR_UPDATE_MY_PROFILE) {
            return;
        }
        // Network errors also unblock Save, so the user can retry without reopening the screen.
        mIsSaving = false;
        showToast(true, "网络错误，保存失败");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().unregister(this);
    }
}
