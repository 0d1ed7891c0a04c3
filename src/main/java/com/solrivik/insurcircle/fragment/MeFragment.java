/*
 * Shows the signed-in agent's own page: the avatar, a display name, and entries to settings,
 * profile editing and marks. When the view is created it registers with EventManager and, if the
 * login status is 1, posts a profile request. The main-thread subscriber handles
 * ACK_GET_MY_PROFILE by saving the profile fields to the "userInfo" preferences, loading the
 * avatar and setting the name. Coming back from profile editing with RESULT_OK sets isUpadate, so
 * the next onResume fetches the profile again for a logged-in account. Coming back from settings
 * with the logout result resets the counters and the avatar.
 */
package com.solrivik.insurcircle.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.activity.MyMarkActivity;
import com.solrivik.insurcircle.activity.PersonalProfileActivity;
import com.solrivik.insurcircle.activity.SettingActivity;
import com.solrivik.insurcircle.core.EventSet;
import com.solrivik.insurcircle.core.account.AccountManager;
import com.solrivik.insurcircle.core.model.Profile;
import com.solrivik.utils.Constants;
import com.solrivik.utils.IntentUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeFragment extends Fragment implements View.OnClickListener {

    /**
     * Request codes given to startActivityForResult and matched in onActivityResult.
     */
    private static final int REQUEST_LOGIN = 0;
    private static final int REQUEST_UPDATE_INFO = 1;
    private static final int REQUEST_REGISTER = 2;
    private static final int REQUEST_SETTING = 3;

    private View view;
    private ImageView mAvatar;
    private TextView mUserid;
    private LinearLayout mAccountBalance;
    private LinearLayout mLinnercoupon;
    private RelativeLayout mLayoutUser;
    private TextView mAccountBalanceNumber;
    private TextView mCupon;
    private TextView mSetting;
    private ImageView mInfoMor;

    protected Resources mResource;
    protected String mClazzTag;
    private Context mContext;
    /**
     * Last profile received from the server. It is stored even when its result is not 1, and the
     * settings entry needs it to be non-null.
     */
    private Profile mProfile;
    private TextView mMark;
    /**
     * Set when profile editing returns RESULT_OK and cleared by onResume after the profile is
     * fetched again.
     */
    private boolean isUpadate = false;

    private SharedPreferences sp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mResource = getActivity().getResources();
        view = inflater.inflate(R.layout.fragment_me, container, false);
        // Views are bound before registering and requesting, so the reply handler finds its fields
        // set.
        initView();
        EventManager.getInstance().register(this);
        LoadUserInfo();
        return view;
    }

    private void initView() {
        mAvatar = (CircleImageView) view.findViewById(R.id.img_fragment_me_avatar);
        mAvatar.setOnClickListener(this);
        mAccountBalanceNumber = (TextView) view.findViewById(R.id.tv_account_balance_number);
        mAccountBalance = (LinearLayout) view.findViewById(R.id.ll_account_balance);
        mAccountBalance.setOnClickListener(this);
        mCupon = (TextView) view.findViewById(R.id.tv_me_top_cupon_number);
        mLinnercoupon = (LinearLayout) view.findViewById(R.id.ll_coupon);
        mLinnercoupon.setOnClickListener(this);
        mSetting = (TextView) view.findViewById(R.id.tv_setting);
        mSetting.setOnClickListener(this);
        mUserid = (TextView) view.findViewById(R.id.tv_me_userid);
        mInfoMor = (ImageView) view.findViewById(R.id.re_me_register_login_more);
        mLayoutUser = (RelativeLayout) view.findViewById(R.id.re_me_register_login);
        mLayoutUser.setOnClickListener(this);
        mMark = (TextView) view.findViewById(R.id.tv_mark);
        mMark.setOnClickListener(this);
    }

    /**
     * Requests the profile only when getLoginStatus returns 1; otherwise the layout's default
     * texts and images stay as they are.
     */
    private void LoadUserInfo() {
        if (AccountManager.getInstance(getActivity().getApplicationContext()).getLoginStatus() == 1) {
            NetworkCallEvent callEvent = new NetworkCallEvent(EventSet.CALL_GET_MY_PROFILE, EventManager.Category.NORMAL, null);
            EventManager.getInstance().postEvent(callEvent);
        }
    }

    /**
     * Delivered on the main thread, so Glide and the view setters run directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNormalAckEvent(AckEvent event) {
        switch (event.eventId) {
            case EventSet.ACK_GET_MY_PROFILE:
                if (event.data != null && event.data instanceof Profile) {
                    mProfile = (Profile) event.data;
                    if (mProfile.result == 1) {
                        setAgentInfo();
                        // Loads the avatar from the profile's URL, showing a 10%-size thumbnail
                        // first and the default avatar if the load fails.
                        Glide.with(getActivity()).load(mProfile.avatar).asBitmap().error(R.mipmap.ic_default_avatar).thumbnail(0.1f).into(mAvatar);
                        // The nickname is used when present. Otherwise an 11-character username is
                        // masked: its first 3 characters, then "****", then everything from index
                        // 7, so "12345678901" shows as "123****8901". Usernames of any other
                        // length leave the text unchanged.
                        if (mProfile.nickname != null) {
                            mUserid.setText(mProfile.nickname);
                        } else {
                            if (mProfile.username != null && mProfile.username.length() == 11) {
                                mUserid.setText(mProfile.username.substring(0, 3) + "****" +
                                        mProfile.username.substring(7, mProfile.username.length()));
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Writes the profile fields under the Constants keys into the private "userInfo" preferences,
     * replacing earlier values; star is stored as a string. commit writes synchronously on the
     * calling main thread.
     */
    private void setAgentInfo() {
        sp = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(Constants.KEY_REALNAME, mProfile.realname);
        editor.putString(Constants.KEY_USERNAME, mProfile.username);
        editor.putInt(Constants.KEY_USERID, mProfile.userId);
        editor.putString(Constants.KEY_AVATAR, mProfile.avatar);
        editor.putString(Constants.KEY_GENDER, mProfile.gender);
        editor.putInt(Constants.KEY_CITY_ID, mProfile.cityId);
        editor.putString(Constants.KEY_CITY, mProfile.city);
        editor.putString(Constants.KEY_INSTITUTION, mProfile.institution);
        editor.putInt(Constants.KEY_TCOINS, mProfile.tCoins);
        editor.putInt(Constants.KEY_SCORES, mProfile.scores);
        editor.putString(Constants.KEY_BRIEF, mProfile.brief);
        editor.putString(Constants.KEY_EMAIL, mProfile.email);
        editor.putString(Constants.KEY_MOBILE, mProfile.mobile);
        editor.putString(Constants.KEY_QQ, mProfile.qq);
        editor.putString(Constants.KEY_WEIXIN, mProfile.weixin);
        editor.putString(Constants.KEY_STAR, String.valueOf(mProfile.star));
        editor.putString(Constants.KEY_EDUCATION, mProfile.education);
        editor.putInt(Constants.KEY_EDUCATION_TYPE, mProfile.educationType);
        editor.putString(Constants.KEY_TOWORK_DATE, mProfile.toWorkDate);
        editor.putInt(Constants.KEY_VALID_STATUS,mProfile.validStatus);
        editor.putInt(Constants.KEY_BLOCKING_STATUS,mProfile.blockingStatus);
        editor.putInt(Constants.KEY_STAR_STATUS,mProfile.starStatus);
        editor.putString(Constants.KEY_CERTIFICATE,mProfile.certificate);
        editor.putInt(Constants.KEY_COMPANY_STATUS,mProfile.companyStatus);
        editor.putString(Constants.KEY_RISKCODE,mProfile.riskCode);
        editor.putString(Constants.KEY_RISKCODENAME,mProfile.riskCodeName);
        editor.putString(Constants.KEY_BIRTHDAY, mProfile.birthday);
        editor.commit();
    }

    // 单击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_setting:
                Intent intent_set = new Intent(getActivity(), SettingActivity.class);
                Bundle bundle_set = new Bundle();
                // Settings opens only after a profile has loaded and passes its username as
                // "account"; before that the tap does nothing.
                if (mProfile != null) {
                    bundle_set.putString("account", mProfile.username);
                    intent_set.putExtras(bundle_set);
                    startActivityForResult(intent_set, REQUEST_SETTING);
                }
                break;
            case R.id.img_fragment_me_avatar:
            case R.id.re_me_register_login:
                Intent intent_per = new Intent(getActivity(), PersonalProfileActivity.class);
                startActivityForResult(intent_per, REQUEST_UPDATE_INFO);
                break;
            case R.id.tv_mark:
                IntentUtils.startActivity(getActivity(), MyMarkActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_UPDATE_INFO:
                if (resultCode == Activity.RESULT_OK) {
                    isUpadate = true;
                }
                break;
            case REQUEST_SETTING:
                // When settings returns the logout result, the balance and coupon counters go back
                // to "0" and the avatar shows the pic_me2 image.
                if (resultCode == R.integer.result_logout) {
                    mAccountBalanceNumber.setText("0");
                    mCupon.setText("0");
                    Glide.with(getActivity()).load(R.mipmap.pic_me2).placeholder(R.mipmap.pic_me2).error(R.mipmap.pic_me2).into(mAvatar);
                }
                break;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventManager.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches again only when the account is logged in and the edit screen reported a change;
        // the flag is then cleared so later resumes do not refetch.
        if (AccountManager.getInstance(getActivity().getApplicationContext()).isLogin() && isUpadate) {
            LoadUserInfo();
            isUpadate = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
