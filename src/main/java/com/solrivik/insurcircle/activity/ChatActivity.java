/*
 * Runs a one-to-one chat screen: it lists a conversation's messages and lets the user send text
 * with emoji, photos from the gallery or camera, and voice clips recorded while a button is held.
 * Each send path builds a TIMMessage, hands it to the conversation, and then reloads the whole
 * recent message window through getMessage, which refills the list that the adapter also holds.
 * Scrolling to the top enlarges that window by one page and reloads it, and the new-message
 * listener and the connectivity receiver trigger a reload or a network banner. Photos reach
 * sendFile only after a round trip through the image preview screen in onActivityResult. Voice
 * capture depends on the record button's touch handler calling startRecording and stopRecording in
 * pairs.
 */
package com.solrivik.insurcircle.activity;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.TIMConversation;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMImageElem;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMSoundElem;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.solrivik.base.Callback;
import com.solrivik.base.FileUtils;
import com.solrivik.base.net.NetworkUtils;
import com.solrivik.base.sys.Density;
import com.solrivik.chat.ChatConfig;
import com.solrivik.chat.ChatManager;
import com.solrivik.chat.adapter.ChatMessageListAdapter;
import com.solrivik.chat.adapter.EmojiAdapter;
import com.solrivik.chat.adapter.ViewPagerAdapter;
import com.solrivik.chat.model.MessageEntity;
import com.solrivik.chat.utils.EmojiHelper;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.context.BaseActivity;
import com.solrivik.insurcircle.core.EventSet;
import com.solrivik.insurcircle.core.account.AccountManager;
import com.solrivik.utils.SimpleTextWatcher;
import com.solrivik.utils.TextTools;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles clicks for every input-bar button itself, dispatching on view id in onClick.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
	private InputMethodManager inputKeyBoard;
	private ClipboardManager mClipboard;

	/**
	 * Created and prepared lazily by startRecording; stopRecording always releases it and sets it
	 * back to null, so each press of the record button gets a fresh recorder.
	 */
	private MediaRecorder mRecorder = null;

	private TextView mPageTitle;

	private ImageView mBtnBack;
	private EditText mETMsgInput;
	private Button mBtnSendMsg; // 发送消息
	private Button mBtnVoiceRecorder; // 语音消息录制
	private ImageButton mIBtnVoice; // 声音按钮
	private ImageButton mIBtnEmoji; // 表情按钮
	private ImageButton mIBtnMore; // "更多"按钮
	private View mMoreContainer; // 工具条
	private View mLLMore; // 工具

	private ImageButton mIBtnSendPhoto;

	private ImageButton mIBtnToolCamera;

	private ImageView mIvVoiceRecorder;

	private TextView mTvVoiceRecorder;

	private View mVoiceRecorderTipZone;

	/**
	 * Holds milliseconds until stopRecording accepts the clip, after which it holds whole seconds;
	 * sendFile reads it as the sound duration.
	 */
	private long mPttRecordTime; // 录音开始时间，停止后为录音时长

	private float mPosY; // 按钮Y值

	private File mPttFile;

	private String mPeerId; // 用来识别是点击跳转的哪个用户信息

	private String mPeerName; // 对方用户的姓名

	private String mPeerAvatar; // 对方的头像

	private String mUsername; // 自己的名字

	private String mUserAvatar; // 自己的头像

	private int mChatType; // 会话类型

	/**
	 * Set only for C2C chats; when it stays null, getMessage does nothing and the list stays
	 * empty.
	 */
	private TIMConversation mConversation;

	private ChatMessageListAdapter mAdapter;
	private ListView mLvMessage;

	private int itemPos;

	/**
	 * The same list instance is handed to the adapter, so getMessage and the delete handlers
	 * change it in place and then only notify the adapter.
	 */
	private List<MessageEntity> mMessages;

	private List<List<String>> emojis;
	//ViewPager中的每一项显示都对应于emojis中的一个项，
	private ViewPager vpEmoji;
	//表情分页视图
	private ArrayList<View> pageViews;
	private LinearLayout mLLemojis;
	//因自定义显示Grid界面，所以此处也自定义Adapter
	private List<EmojiAdapter> emojiAdapters;

	private AnimationDrawable mStartRecordAnim;

	private TextView mTvNetwork;

	// 文件地址
	private static String mStrPhotoPath;

	private ProgressBar mPBLoadData;

	/**
	 * True while a scroll-to-top load is in flight; it blocks a second load and tells getMessage
	 * to keep the view at the top instead of jumping to the bottom.
	 */
	private boolean mIsLoading = false;

	/**
	 * Cleared once a load-more returns fewer messages than requested, which stops further
	 * scroll-to-top loads.
	 */
	private boolean mBMore = true;

	/**
	 * Size of the window fetched by getMessage; each scroll-to-top load adds one more page and
	 * refetches everything from the newest message back.
	 */
	private int mLoadMsgNum = ChatConfig.MAX_PAGE_NUM;

	/**
	 * Stays true until the first scroll-to-top load, so the initial fetch can never clear mBMore
	 * even if the chat is short.
	 */
	private boolean mBNeverLoadMore = true;

    /**
     * Index into emojiAdapters of the visible emoji page; it starts at 0 because the pager first
     * opens on item 1, which shows emoji page 0.
     */
    private int mCurrentEmojiPage = 0;

	/**
	 * 新消息通知处理
	 */
	private TIMMessageListener mChatMessageListener = new TIMMessageListener() {
		@Override
		public boolean onNewMessages(List<TIMMessage> list) {
			// Any message from this peer triggers one full reload and the loop breaks, so a batch
			// holding several of the peer's messages still reloads only once.
			for (TIMMessage msg : list) {
				if (msg.getConversation().getPeer().equals(mPeerId)) {
					getMessage(mConversation);
					break;
				}
			}
			return false;
		}
	};

	private BroadcastReceiver mNetworkStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				// Only the activity on top updates its banner, and the null check covers a
				// broadcast that arrives before onInitView has bound the view.
				if (isTopActivity() && mTvNetwork != null) {
					boolean bConnected = NetworkUtils.isNetworkConnected(context);
					showNetworkStatus(bConnected);
				}
			}
		}
	};

    /**
     * Image level passed to sendFile for previews not marked as original; voice sends pass it too,
     * where it goes unused.
     */
    private int mPicLevel = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_new);

		EventManager.getInstance().register(this);

		Intent intent = getIntent();
		itemPos = intent.getIntExtra("itemPos", 0);
		mChatType = intent.getIntExtra("chatType", ChatConfig.CHAT_TYPE_C2C);
		mPeerName = intent.getStringExtra("realname");
		mPeerId = intent.getStringExtra("id");
		mPeerAvatar = intent.getStringExtra("avatar");
		mUserAvatar = intent.getStringExtra("user_avatar");
		mUsername = intent.getStringExtra("user_name");
		// onInitView must run before getMessage because it creates mConversation, mMessages and
		// the adapter that getMessage fills.
		onInitView(intent);

        registerReceiver(mNetworkStatusReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		getMessage(mConversation);
	}

	@Override
	public void onCreateCustomToolBar(Toolbar toolbar) {
		super.onCreateCustomToolBar(toolbar);
		toolbar.showOverflowMenu();
		getLayoutInflater().inflate(R.layout.title_bar_chat, toolbar);
		mPageTitle = (TextView) toolbar.findViewById(R.id.tv_nav_page_title);

		mBtnBack = (ImageView) toolbar.findViewById(R.id.iv_nav_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();

		// The voice player lives in a static field of the adapter, so it is stopped, released and
		// cleared here to halt playback when the screen leaves the foreground.
		if (ChatMessageListAdapter.mPlayer != null) {
			ChatMessageListAdapter.mPlayer.stop();
			ChatMessageListAdapter.mPlayer.release();
			ChatMessageListAdapter.mPlayer = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// A login to the chat server is attempted only when the app account reports login status
		// 1; once logged in, a broadcast asks for pending message notifications to be cancelled.
		AccountManager am = AccountManager.getInstance(getApplicationContext());
		if (!am.isChatLogin()) {
			int loginStatus = am.getLoginStatus();
			if (loginStatus == 1) {
				am.loginChatServer(am.getChatUid(), am.getChatSig());
			}
		} else {
			sendBroadcast(new Intent(ChatConfig.ACTION_CANCEL_MSG_NOTIFY));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Undoes the registrations made in onCreate and onInitView so the receiver, the message
		// listener and the event bus stop calling into a finished activity.
		unregisterReceiver(mNetworkStatusReceiver);
        mNetworkStatusReceiver.clearAbortBroadcast();

		ChatManager.getInstance().removeChatMessageListener(mChatMessageListener);

		if (mLvMessage != null) {
			mLvMessage.removeAllViewsInLayout();
			mLvMessage.invalidate();
		}
		if (mMessages != null) {
			mMessages.clear();
		}

		EventManager.getInstance().unregister(this);
	}

	@Override
	public void onClick(View v) {
		// Every click first restores the default pairing of a visible more button and a hidden
		// send button; the branches below switch them back when the input holds text.
		mIBtnMore.setVisibility(View.VISIBLE);
		mBtnSendMsg.setVisibility(View.GONE);
		switch (v.getId()) {
		//发送消息
		case R.id.btn_send_msg:
			mIBtnEmoji.setImageResource(R.drawable.selector_ic_emoji);
			mIBtnMore.setImageResource(R.drawable.selector_ic_more);
			mIBtnVoice.setImageResource(R.drawable.selector_ic_voice);
			mMoreContainer.setVisibility(View.GONE);
			mLLemojis.setVisibility(View.GONE);
			mLLMore.setVisibility(View.GONE);
			mBtnVoiceRecorder.setVisibility(View.GONE);
			// The box is cleared whether or not sendText accepted the text, so a message rejected
			// as too long is lost from the input.
			final String msg = mETMsgInput.getText().toString();
			sendText(msg);
			mETMsgInput.setText("");
			break;
		//"更多"按钮，显示其他可输入项
		case R.id.btn_more:
			hideMsgInputKeyboard();
			mBtnVoiceRecorder.setVisibility(View.GONE);
			mIBtnVoice.setImageResource(R.drawable.selector_ic_voice);
			mLLemojis.setVisibility(View.GONE);
			mETMsgInput.setVisibility(View.VISIBLE);
			// The panel appears 200 ms later, after hideMsgInputKeyboard has asked the keyboard to
			// close, while the icon changes at once.
			if (mLLMore.getVisibility() == View.GONE) {
				mMoreContainer.postDelayed(new Runnable() {
					@Override
					public void run() {
						mMoreContainer.setVisibility(View.VISIBLE);
						mLLMore.setVisibility(View.VISIBLE);
					}
				}, 200);
				mIBtnMore.setImageResource(R.drawable.selector_ic_keyboard);
			} else {
				mMoreContainer.setVisibility(View.GONE);
				mLLMore.setVisibility(View.GONE);
				mIBtnMore.setImageResource(R.drawable.selector_ic_more);
			}
			mIBtnEmoji.setImageResource(R.drawable.selector_ic_emoji);
			// The more button stays the only action while the box is empty; with text present the
			// send button replaces it, matching the text watcher.
			if (mETMsgInput.getText().toString().isEmpty()) {
				mIBtnMore.setImageResource(R.drawable.selector_ic_more);
			} else {
				mIBtnMore.setVisibility(View.GONE);
				mBtnSendMsg.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_emoji:
			hideMsgInputKeyboard();
			if (mLLemojis.getVisibility() == View.GONE) {
				mMoreContainer.postDelayed(new Runnable() {
					@Override
					public void run() {
						mMoreContainer.setVisibility(View.VISIBLE);
					mLLemojis.setVisibility(View.VISIBLE);
					}
				}, 200);
				mIBtnEmoji.setImageResource(R.drawable.selector_ic_keyboard);
			} else {
				mMoreContainer.setVisibility(View.GONE);
				mLLemojis.setVisibility(View.GONE);
				mIBtnEmoji.setImageResource(R.drawable.selector_ic_emoji);
			}
			mIBtnMore.setImageResource(R.drawable.selector_ic_more);
			mIBtnVoice.setImageResource(R.drawable.selector_ic_voice);
			mETMsgInput.setVisibility(View.VISIBLE);
			mLLMore.setVisibility(View.GONE);
			mBtnVoiceRecorder.setVisibility(View.GONE);
			if (!mETMsgInput.getText().toString().isEmpty()) {
				mIBtnMore.setVisibility(View.GONE);
				mBtnSendMsg.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.et_msg_input:
			mETMsgInput.setVisibility(View.VISIBLE);
			mMoreContainer.setVisibility(View.GONE);
			mLLemojis.setVisibility(View.GONE);
			mLLMore.setVisibility(View.GONE);
			mBtnVoiceRecorder.setVisibility(View.GONE);
			mIBtnEmoji.setImageResource(R.drawable.selector_ic_emoji);
			mIBtnMore.setImageResource(R.drawable.selector_ic_more);
			if (mETMsgInput.getText().toString().isEmpty()) {
				mIBtnVoice.setImageResource(R.drawable.selector_ic_voice);
			} else {
				mIBtnMore.setVisibility(View.GONE);
				mBtnSendMsg.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_voice:
			hideMsgInputKeyboard();
			mMoreContainer.setVisibility(View.GONE);
			mLLemojis.setVisibility(View.GONE);
			mLLMore.setVisibility(View.GONE);
			mIBtnVoice.setVisibility(View.VISIBLE);
			// Toggles between voice mode, where the hold-to-record button replaces the text box,
			// and text mode, where the send button reappears only if text remains.
			if (mBtnVoiceRecorder.getVisibility() == View.GONE) {
				mIBtnVoice.setImageResource(R.drawable.selector_ic_keyboard);
				mBtnVoiceRecorder.setVisibility(View.VISIBLE);
				mETMsgInput.setVisibility(View.GONE);
				mBtnSendMsg.setVisibility(View.GONE);
				mIBtnMore.setVisibility(View.VISIBLE);
			} else {
				mIBtnVoice.setImageResource(R.drawable.selector_ic_voice);
				mETMsgInput.setVisibility(View.VISIBLE);
				mBtnVoiceRecorder.setVisibility(View.GONE);
				if (TextTools.notNull(mETMsgInput.getText().toString())) {
					mIBtnMore.setVisibility(View.GONE);
					mBtnSendMsg.setVisibility(View.VISIBLE);
				} else {
					mIBtnMore.setVisibility(View.VISIBLE);
					mBtnSendMsg.setVisibility(View.GONE);
				}
			}
			mIBtnEmoji.setImageResource(R.drawable.selector_ic_emoji);
			mIBtnMore.setImageResource(R.drawable.selector_ic_more);
			break;
		case R.id.btn_send_photo:
			selectPhoto();
			break;
		case R.id.btn_camera:
			startCamera();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The first switch runs only on success and drives the photo flow: picking or shooting
		// leads to the preview screen, and the preview's result leads to sendFile.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ChatConfig.REQ_PHOTO_PREVIEW:// ImagePreviewActivity
				if (data == null) {
					break;
				}
				// An original-quality choice sends level 0, otherwise mPicLevel; for example, with
				// pic_org false the image goes out with level 1.
				boolean bOrg = data.getBooleanExtra("pic_org", false);
				String filePath = data.getStringExtra("filePath");
				if (filePath != null) {
					sendFile(filePath, TIMElemType.Image, bOrg ? 0 : mPicLevel);
				}
				break;
			case ChatConfig.REQ_SELECT_PHOTO:
				String strPath = parsePicturesPath(data);
				if (strPath != null) {
					Intent intent = new Intent(this, ImagePreviewActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("photo_url", strPath);
					startActivityForResult(intent, ChatConfig.REQ_PHOTO_PREVIEW);
				}
				break;
			case ChatConfig.REQ_START_CAMERA:
				if (mStrPhotoPath != null && mStrPhotoPath.trim().length() != 0) {
					File file = new File(mStrPhotoPath);
					if (file.exists()) {
						Intent intentPhoto = new Intent(new WeakReference<Context>(this).get(),
								ImagePreviewActivity.class);
						intentPhoto.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intentPhoto.putExtra("photo_url", mStrPhotoPath);
						startActivityForResult(intentPhoto, ChatConfig.REQ_PHOTO_PREVIEW);
					}
				}
				break;
			default:
				break;
			}
		}
		// The second switch runs for any result code because message screens report the chosen
		// operation, such as delete, resend or copy, as the result code itself.
		switch (requestCode) {
		case ChatConfig.REQ_TEXT_MSG:
			if (data == null) {
				break;
			}
			// The position extra defaults to -1 when the caller leaves it out, and a null entity
			// from the adapter ends handling.
			int pos = data.getIntExtra(ChatConfig.EXTRA_MSG_ITEM_POSITION, -1);
			final MessageEntity messageEntity = mAdapter.getItem(pos);
			if (messageEntity == null) {
				break;
			}
			switch (resultCode) {
			case ChatConfig.RESULT_OP_DELETE:
				// The entry leaves the local list only when the SDK confirms the removal, but the
				// adapter is refreshed in both cases.
				if (messageEntity.message.remove()) {
					mMessages.remove(pos);
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				// Scrolls to the row above the deleted one; deleting row 5, for example, selects
				// row 4.
				mLvMessage.setSelection(pos - 1);
				break;
			case ChatConfig.RESULT_OP_RESEND:
				sendMsgContent(messageEntity.message);
				break;
			case ChatConfig.RESULT_OP_COPY:
				// Copy assumes this entity's element is a text element, which holds for requests
				// made with REQ_TEXT_MSG.
				final TIMTextElem elem = (TIMTextElem) messageEntity.elem;
				if (elem != null) {
					mClipboard.setText(elem.getText());
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
			break;
		case ChatConfig.REQ_IMG_MSG:
			if (data == null) {
				break;
			}
			int imgPos = data.getIntExtra(ChatConfig.EXTRA_MSG_ITEM_POSITION, -1);
			final MessageEntity msgEntity = mAdapter.getItem(imgPos);
			if (msgEntity == null) {
				break;
			}
			switch (resultCode) {
			case ChatConfig.RESULT_OP_RESEND:
				final TIMMessage resendMsg = msgEntity.message;
				if (resendMsg != null) {
					sendMsgContent(resendMsg);
				}
				break;
			case ChatConfig.RESULT_OP_DELETE:
				if (msgEntity.message.remove()) {
					mMessages.remove(imgPos);
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				mLvMessage.setSelection(imgPos - 1);
				break;
			}
			break;
		default:
			break;
		}
	}

	private void onInitView(Intent intent) {
		mLvMessage = (ListView) findViewById(R.id.lv_msg_items);

		mIBtnEmoji = (ImageButton) findViewById(R.id.btn_emoji);
		mIBtnEmoji.setOnClickListener(this);

		mIBtnMore = (ImageButton) findViewById(R.id.btn_more);
		mIBtnMore.setOnClickListener(this);

		mETMsgInput = (EditText) findViewById(R.id.et_msg_input);
		mETMsgInput.setOnClickListener(this);

		mBtnVoiceRecorder = (Button) findViewById(R.id.btn_voice_record);
		mBtnVoiceRecorder.setOnClickListener(this);

		mVoiceRecorderTipZone = findViewById(R.id.ll_voice_recorder);

		mIvVoiceRecorder = (ImageView) findViewById(R.id.iv_voice_recorder_img);
		mTvVoiceRecorder = (TextView) findViewById(R.id.tv_voice_recorder_Text);

		mBtnSendMsg = (Button) findViewById(R.id.btn_send_msg);
		mBtnSendMsg.setOnClickListener(this);

		mIBtnVoice = (ImageButton) findViewById(R.id.btn_voice);
		mIBtnVoice.setOnClickListener(this);

		mMoreContainer = findViewById(R.id.ll_more_container);
		mLLMore = findViewById(R.id.ll_more);

		mIBtnSendPhoto = (ImageButton) findViewById(R.id.btn_send_photo);
		mIBtnSendPhoto.setOnClickListener(this);

		mIBtnToolCamera = (ImageButton) findViewById(R.id.btn_camera);
		mIBtnToolCamera.setOnClickListener(this);

		mLLemojis = (LinearLayout) findViewById(R.id.ll_emojis);

		mPBLoadData = (ProgressBar) findViewById(R.id.pb_load_more);

		inputKeyBoard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

		// Adapter and list are created before any fetch so that getMessage callbacks always have a
		// list to fill.
		mMessages = new ArrayList<>();
		mAdapter = new ChatMessageListAdapter(this, mMessages);

		mTvNetwork = (TextView) findViewById(R.id.tv_network_tips);

		mLvMessage.setAdapter(mAdapter);

		// The list is new and empty at this point, so this scroll step has no effect until
		// getMessage loads items.
		if (mAdapter != null) {
			int count = mAdapter.getCount();
			if (count > 1) {
				mLvMessage.setSelection(count - 1);
			}
		}

		// Only C2C sessions get a conversation; the listener is registered for every chat type and
		// removed in onDestroy.
		if (mChatType == ChatConfig.CHAT_TYPE_C2C) {
			mConversation = ChatManager.getInstance().getC2cConversation(mPeerId);
		}
		ChatManager.getInstance().addChatMessageListener(mChatMessageListener);

		initEmoji();

		// Keeps the send and more buttons mutually exclusive: exactly one of them is visible,
		// chosen by whether the box is empty.
		mETMsgInput.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				boolean isEmpty = TextUtils.isEmpty(s);
				mIBtnMore.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
				mBtnSendMsg.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
			}
		});

		setOnTouchListeners(); // 监听具体的触摸事件

		// Touching the list collapses every panel and restores the idle icons; returning false
		// lets the list still scroll and handle taps.
		mLvMessage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideMsgInputKeyboard();
				mBtnVoiceRecorder.setVisibility(View.GONE);
				mIBtnVoice.setImageResource(R.drawable.selector_ic_voice);
				mIBtnEmoji.setImageResource(R.drawable.selector_ic_emoji);
				mIBtnMore.setImageResource(R.drawable.selector_ic_more);
				mMoreContainer.setVisibility(View.GONE);
				mLLMore.setVisibility(View.GONE);
				mLLemojis.setVisibility(View.GONE);
				mETMsgInput.setVisibility(View.VISIBLE);
				return false;
			}
		});

		mLvMessage.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// A load starts only when scrolling stops with the first row visible, no load
					// is running and more history may exist.
					if (view.getFirstVisiblePosition() == 0) {
						if (!mIsLoading && mBMore) {
							mPBLoadData.setVisibility(View.VISIBLE);
							mBNeverLoadMore = false;
							mIsLoading = true;
							// The window grows by one page each time; were the page size 20, the
							// first pull would request 40 messages and the second 60.
							mLoadMsgNum += ChatConfig.MAX_PAGE_NUM;
							getMessage(mConversation);
						}
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

		});

		// Shows the peer's name when TextTools.notNull accepts it, otherwise the peer id.
		mPageTitle.setText(new StringBuffer(TextTools.notNull(mPeerName) ? mPeerName : mPeerId));

		mETMsgInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focusing the box collapses the panels only when the panel container is open;
				// otherwise focus changes nothing here.
				if (hasFocus) {
					if (mMoreContainer.getVisibility() == View.VISIBLE) {
						mETMsgInput.setVisibility(View.VISIBLE);
						mMoreContainer.setVisibility(View.GONE);
						mLLemojis.setVisibility(View.GONE);
						mLLMore.setVisibility(View.GONE);
						mBtnVoiceRecorder.setVisibility(View.GONE);
						mIBtnEmoji.setImageResource(R.drawable.selector_ic_emoji);
						mIBtnMore.setImageResource(R.drawable.selector_ic_more);
						if (mETMsgInput.getText().toString().isEmpty()) {
							mIBtnVoice.setImageResource(R.drawable.selector_ic_voice);
						} else {
							mIBtnMore.setVisibility(View.GONE);
							mBtnSendMsg.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
	}

	/**
	 * 触摸监听事件
	 */
	private void setOnTouchListeners() {
		// Every event is consumed, so the button's normal click handling never runs and the
		// gesture alone decides between recording, cancelling and sending.
		mBtnVoiceRecorder.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mBtnVoiceRecorder.setBackgroundResource(R.drawable.shape_voice_pressed);
					// 保存按下时的位置
					mPosY = event.getY();
					startRecording();
					mVoiceRecorderTipZone.setVisibility(View.VISIBLE);
					if (mStartRecordAnim == null) {
						mStartRecordAnim = (AnimationDrawable) ContextCompat
								.getDrawable(new WeakReference<Context>(ChatActivity.this).get(), R.drawable.start_record);
					}
					mIvVoiceRecorder.setImageDrawable(mStartRecordAnim);
					mStartRecordAnim.start();
					mTvVoiceRecorder.setText(R.string.chat_cancel_tip);
					mTvVoiceRecorder.setBackgroundDrawable(null);
					break;
				case MotionEvent.ACTION_UP:
					if (mStartRecordAnim != null) {
						if (mStartRecordAnim.isRunning()) {
							mStartRecordAnim.stop();
						}
					}
					mBtnVoiceRecorder.setBackgroundResource(R.drawable.shape_voice_unpressed);
					// 抬手时的位置
					final float newPosY = event.getY();
					// Positive when the finger moved up; for example, down at 120 and up at 100
					// gives 20, which is under 50 and sends, while up at 40 gives 80 and cancels.
					final float diff = mPosY - newPosY;

					mVoiceRecorderTipZone.setVisibility(View.GONE);
					// The tip zone is hidden before stopping so that the callback, invoked only
					// for a clip shorter than the minimum, can show the too-short tip again for
					// 200 ms.
					final boolean isStopped = stopRecording(new Callback<Object>() {
						@Override
						public void invoke(Object o) {
							if (diff < 50) {
								mVoiceRecorderTipZone.setVisibility(View.VISIBLE);
								mIvVoiceRecorder.setImageResource(R.mipmap.pic_tip_voice_short);
								mTvVoiceRecorder.setText(R.string.chat_voice_msg_short);
								mVoiceRecorderTipZone.postDelayed(new Runnable() {
									@Override
									public void run() {
										mVoiceRecorderTipZone.setVisibility(View.GONE);
									}
								}, 200);
							}
						}
					});

					// A clip is sent only when stopRecording accepted its length and the finger
					// was not slid up by 50 or more.
					if (isStopped) {
						// 未上滑取消则发送语音
						if (diff < 50) {
							sendFile(mPttFile.getAbsolutePath(), TIMElemType.Sound, mPicLevel);
						}
					}
					break;
				// 手指滑动
				case MotionEvent.ACTION_MOVE:
					final float currentPos = event.getY();
					// Sliding up more than 50 from the press point shows the cancel hint; sliding
					// back below restarts the recording animation.
					if (mPosY - currentPos > 50) {
						mStartRecordAnim.stop();
						mIvVoiceRecorder.setImageResource(R.mipmap.pic_tip_voice_cancel);
						mTvVoiceRecorder.setText(R.string.chat_cancel_msg);
					} else {
						if (mStartRecordAnim == null) {
							mStartRecordAnim = (AnimationDrawable) ContextCompat
									.getDrawable(new WeakReference<Context>(ChatActivity.this).get(),
											R.drawable.start_record);
						}
						mIvVoiceRecorder.setImageDrawable(mStartRecordAnim);
						mStartRecordAnim.start();
						mTvVoiceRecorder.setText(R.string.chat_cancel_tip);
						mTvVoiceRecorder.setBackgroundDrawable(null);
					}
					break;
				}
				return true;
			}
		});
	}

	private void hideMsgInputKeyboard() {
		// The keyboard is hidden only when the window mode differs from SOFT_INPUT_STATE_HIDDEN
		// and some view holds focus, since hiding needs that view's window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null) {
				inputKeyBoard.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * 表情处理
	 */
	private void initEmoji() {
		// Page data comes from the shared EmojiHelper instance, one list of emoji names per grid
		// page.
		EmojiHelper.getInstance().initData();
		emojis = EmojiHelper.getInstance().mEmojiPageList;

		//ViewPager翻页控件，显示表情列表时分页
		vpEmoji = (ViewPager) findViewById(R.id.vp_pager_emoji);
		pageViews = new ArrayList<View>();
		//注意最前面要多添加一个空的View，然后setCurrentItem(1)对应emojis[0]
		View nullView = new View(getBaseContext());
		nullView.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView);
		//定义表情要显示的Grid，有几页就循环emojis.size()次
		emojiAdapters = new ArrayList<EmojiAdapter>();
		// One seven-column grid and adapter per emoji page, so emojiAdapters index i and pageViews
		// index i + 1 show the same page.
		for (int i = 0; i < emojis.size(); i++) {
			GridView view = new GridView(getBaseContext());
			//EmojiAdapter实现对表情的显示控制
			EmojiAdapter adapter = new EmojiAdapter(getBaseContext(), emojis.get(i));
			view.setAdapter(adapter);
			emojiAdapters.add(adapter);

			view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, final int position, final
										long id) {
					// mCurrentEmojiPage, set in onPageSelected, picks the adapter of the visible page, and
					// position indexes within that page.
					String strEmoji = (String) emojiAdapters.get(mCurrentEmojiPage).getItem(position);
					// The delete entry is marked by this name in the page data and removes text
					// instead of inserting an emoji.
					if (strEmoji.equals("EMOJI_DELETE_NAME")) {
						if (!TextUtils.isEmpty(mETMsgInput.getText())) {
							int selection = mETMsgInput.getSelectionStart();
							String strInputText = mETMsgInput.getText().toString();
							// With the cursor after a "]", for example in "hi[smile]" at cursor 9,
							// the character before it is "]" and the text from the last "[" before
							// it (index 2) to 9 is deleted, leaving "hi"; otherwise, or with no
							// "[" before it, one character before the cursor goes.
							if (selection > 0) {
								String strText = strInputText
										.substring(selection - 1, selection);
								if ("]".equals(strText)) {
									int start = strInputText.lastIndexOf("[", selection - 1);
									int end = selection;
									mETMsgInput.getText().delete(start == -1 ? selection - 1 : start, end);
								} else {
									mETMsgInput.getText().delete(selection - 1, selection);
								}
							}
						}
					} else {
						SpannableString spannableString = EmojiHelper
								.getInstance().addEmoji(getBaseContext(), strEmoji);
						if (spannableString != null) {
							mETMsgInput.append(spannableString);
						}
					}
				}
			});

			view.setBackgroundColor(Color.TRANSPARENT);
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			view.setCacheColorHint(Color.TRANSPARENT);
			view.setNumColumns(7);
			view.setHorizontalSpacing(1);
			view.setVerticalSpacing(1);
			view.setPadding(5, 0, 5, 0);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));

			view.setLayoutParams(new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER);

			pageViews.add(view);
		}
		//再添加一个空的View，对应最后空的一页
		View nullView2 = new View(getBaseContext());
		nullView2.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView2);

		//定义Pager显示Grid的适配器，直接用ViewPagerAdapter
		vpEmoji.setAdapter(new ViewPagerAdapter(pageViews));
		//设置显示的初始页并添加改变监听器
		vpEmoji.setCurrentItem(1);
		// Attached after setCurrentItem(1), so the initial page selection fires no callback and
		// mCurrentEmojiPage keeps its starting value 0; with three emoji pages there are five
		// pager items, and landing on item 0 or 4 bounces to 1 or 3.
		vpEmoji.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Page p shows emojis[p - 1], so mCurrentEmojiPage is the emoji page index; landing on
				// either blank page bounces to its neighbour.
				mCurrentEmojiPage = position - 1;
				if (position == pageViews.size() - 1 || position == 0) {
					if (position == 0) {
						vpEmoji.setCurrentItem(position + 1);
					} else {
						vpEmoji.setCurrentItem(position - 1);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
	}

	/**
	 * 语音录制
	 */
	private void startRecording() {
		// A file named record_tmp.mp3 relative to the working directory is deleted if present,
		// while the actual output goes to a new temp file with a unique name.
		try {
			String fileName = "record_tmp.mp3";
			File tmpFile = new File(fileName);
			if (tmpFile.exists()) {
				tmpFile.delete();
			}

			mPttFile = File.createTempFile("record_tmp", ".mp3");
			// Configuration and prepare run only for a new recorder, and since stopRecording nulls
			// it, each recording gets a fresh setup pointing at the new temp file.
			if (mRecorder == null) {
				mRecorder = new MediaRecorder();

				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				mRecorder.setOutputFile(mPttFile.getAbsolutePath());
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

				mRecorder.setPreviewDisplay(null);

				mRecorder.prepare();
			}

			// The start time is taken just before start so that stopRecording can turn it into the
			// clip length.
			mPttRecordTime = System.currentTimeMillis();

			// A recorder error stops and releases the recorder with no callback, so a later button
			// release finds it null and sends nothing.
			mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
				@Override
				public void onError(MediaRecorder mr, int what, int extra) {
					stopRecording(null);
				}
			});
			mRecorder.start();
		} catch (IOException e) {
			Log.e(mClazzTag, "start record error" + e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			Log.e(mClazzTag, "start record error2" + e.getMessage());
			e.printStackTrace();
		}
	}

	private boolean stopRecording(Callback<Object> callback) {
		boolean bRet = false;
		if (mRecorder != null) {
			// The error listener is cleared first so an error raised during stop cannot re-enter
			// this method.
			mRecorder.setOnErrorListener(null);
			try {
				mRecorder.stop();
			} catch (IllegalStateException e) {
				// A failed stop releases the recorder and returns false, so no clip is sent.
				mRecorder.release();
				mRecorder = null;
				return bRet;
			} catch (Exception e) {
				mRecorder.release();
				mRecorder = null;
				return bRet;
			}
			mRecorder.release();
			mRecorder = null;
		} else {
			// Nothing is recording: it never started, or its error listener already stopped it.
			return bRet;
		}

		// Clips shorter than ChatConfig.MIN_VOICE_RECORD_TIME are rejected and the optional
		// callback runs; longer ones return true.
		mPttRecordTime = (System.currentTimeMillis() - mPttRecordTime);
		if (mPttRecordTime < ChatConfig.MIN_VOICE_RECORD_TIME) {
			if (callback != null) {
				callback.invoke(null);
			}
		} else {
			bRet = true;
			// Integer division truncates; a 2750 ms clip becomes a duration of 2 seconds.
			mPttRecordTime /= 1000; // 转成秒
		}

		return bRet;
	}

	/**
	 * 获取消息
	 * @param conversation
	 */
	private void getMessage(final TIMConversation conversation) {
		// Each call refetches the newest mLoadMsgNum messages and rebuilds the whole list, so it
		// serves the first load, load-more and every refresh after a send or incoming message.
		if (conversation != null) {
			conversation.getMessage(mLoadMsgNum, null, new TIMValueCallBack<List<TIMMessage>>() {
				@Override
				public void onError(int i, String s) {
					mPBLoadData.setVisibility(View.GONE);
					mIsLoading = false;
				}

				@Override
				public void onSuccess(List<TIMMessage> msgs) {
					if (msgs.size() > 0) {
						// Marking the read position uses the first message of the returned list.
						conversation.setReadMessage(msgs.get(0));
					}

					// A load-more that returns fewer messages than asked for means history is
					// exhausted; for example, asking for 40 and receiving 33 clears mBMore.
					if (!mBNeverLoadMore && msgs.size() < mLoadMsgNum) {
						mBMore = false;
					}

					// One entity is created per element, so a message with several elements fills
					// several rows, and messages with status HasDeleted are skipped.
					mMessages.clear();
					for (TIMMessage msg : msgs) {
						for (int j = 0, size = (int) msg.getElementCount(); j < size; j++) {
							TIMElem te = msg.getElement(j);
							if (te != null) {
								if (msg.status() == TIMMessageStatus.HasDeleted) {
									continue;
								}

								MessageEntity entity = new MessageEntity();
								entity.message = msg;
								entity.elem = te;
								entity.isSelf = msg.isSelf();
								entity.time = msg.timestamp();
								entity.msgStatus = msg.status();
								entity.senderName = entity.isSelf ? mUsername : mPeerName;
								entity.sendAvatar = entity.isSelf ? mUserAvatar : mPeerAvatar;
								// Falls back to the SDK sender id when the name passed in the
								// launch intent was null.
								if (entity.senderName == null) {
									entity.senderName = msg.getSender();
								}
								mMessages.add(entity);
							}
						}
					}
					// Reversed after building so that the first message of the returned list ends
					// up last in the adapter.
					Collections.reverse(mMessages);
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					mLvMessage.setVisibility(View.VISIBLE);

					int count = mAdapter.getCount();
					if (count > 1) {
						// A load-more keeps the view at the top, where the older rows were added;
						// any other reload jumps to the newest row, and mIsLoading is cleared here
						// only when more than one row exists.
						mLvMessage.setSelection(mIsLoading ? 0 : count - 1);
						mIsLoading = false;
					}
				}
			});
			// The progress bar is hidden as soon as the request is issued rather than when it
			// completes; onError hides it as well.
			mPBLoadData.setVisibility(View.GONE);
		}
	}

	/**
	 * 打开相机
	 */
	private void startCamera() {
		// Camera capture needs mounted external storage; without it a toast is shown and nothing
		// starts.
		if (!FileUtils.isExternalStorageMounted()) {
			Toast.makeText(this, "没有可用的SD卡.", Toast.LENGTH_SHORT).show();
			return;
		}
		File pictures = FileUtils.getPicturesDir();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		try {
			String dir = pictures.getAbsolutePath();
			// The full path is kept in the static mStrPhotoPath, which onActivityResult reads back
			// to find the captured picture.
			mStrPhotoPath = new StringBuffer(dir).append("/").append(makeFileName()).append(".jpg").toString();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mStrPhotoPath)));
			startActivityForResult(intent, ChatConfig.REQ_START_CAMERA);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "启动失败：" + e.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Produces "jxa" followed by an underscore, an eight-digit date, an underscore and a six-digit
	 * time, so names are unique only to the second.
	 */
	private String makeFileName() {
		Date date = new Date(System.currentTimeMillis()); // 系统当前时间
		SimpleDateFormat dateFormat = new SimpleDateFormat("_yyyyMMdd_HHmmss");
		return new StringBuffer("jxa").append(dateFormat.format(date)).toString();
	}

	/**
	 * 发送文本
	 * @param text
	 */
	private void sendText(String text) {
		// Empty input is ignored, and the length limit is checked in UTF-8 bytes, so a CJK
		// character counts three times toward ChatConfig.MAX_TEXT_MSG_LENGTH; any encoding failure
		// drops the message without notice.
		if (text == null || text.length() == 0) {
			return;
		}
		byte[] utf8Bytes;
		try {
			utf8Bytes = text.getBytes("utf8");
			if (utf8Bytes.length > ChatConfig.MAX_TEXT_MSG_LENGTH) {
				Toast.makeText(getBaseContext(), String.format(Locale.getDefault(),
						"消息太长，最多%d个字符", 1024), Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (Exception e) {
			return;
		}
		TIMMessage msg = new TIMMessage();
		TIMTextElem elem = new TIMTextElem();
		elem.setText(text);
		int iRet = msg.addElement(elem);
		// A nonzero result from addElement means the element was rejected; the message is then
		// only logged, not sent.
		if (iRet != 0) {
			Log.d(mClazzTag, "add element error:" + iRet);
		} else {
			sendMsgContent(msg);
		}
	}

	/**
	 * 发送消息
	 *
	 * @param msg
	 */
	private void sendMsgContent(final TIMMessage msg) {
		Log.d(mClazzTag, "ready send  msg");
		// With no network, nothing is sent and no refresh happens; only a toast is shown.
		if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
			Toast.makeText(getBaseContext(), "网络不可用，请检查网络设置!", Toast.LENGTH_SHORT).show();
			return;
		}

		// Both callbacks reload the list so the message shows its final status, and two SDK error
		// codes get readable text before the failure toast.
		mConversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
			@Override
			public void onError(int code, String desc) {
				if (code == ChatConfig.ERROR_TEXT_MSG_TOO_LONG) {
					desc = "消息太长";
				} else if (code == ChatConfig.ERROR_PEER_NOT_LOGIN) {
					desc = "对方账号不存在或未登陆过！";
				}
				Toast.makeText(getBaseContext(), desc + "发送失败.", Toast.LENGTH_SHORT).show();
				getMessage(mConversation);
			}

			@Override
			public void onSuccess(TIMMessage timMessage) {
				getMessage(mConversation);
			}
		});
		// Reloading right after handing the message over lets it appear in the list before the
		// send completes.
		getMessage(mConversation);
	}

	/**
	 * 选择图片
	 */
	private void selectPhoto() {
		// The gallery result returns under REQ_SELECT_PHOTO and is turned into a file path by
		// parsePicturesPath.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, ChatConfig.REQ_SELECT_PHOTO);
	}

	/**
	 * 发送文件
	 */
	private void sendFile(String strPath, TIMElemType fileType, int level) {
		// Sends are refused without network, with an empty path, or for a file of zero length or
		// one that cannot be read.
		if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
			Toast.makeText(getBaseContext(), "网络不可用，请检查网络设置!", Toast.LENGTH_SHORT).show();
			return;
		}

		if (strPath.length() == 0) {
			return;
		}
		File f = new File(strPath);
		if (f.length() == 0) {
			return;
		}
		// The whole file is read into memory; voice clips use these bytes, while images are sent
		// by path and the bytes go unused.
		byte[] fileData = new byte[(int) f.length()];
		DataInputStream dis;
		try {
			dis = new DataInputStream(new FileInputStream(f));
			dis.readFully(fileData);
			dis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		TIMMessage msg = new TIMMessage();
		try {
			switch (fileType) {
			case Image:
				TIMImageElem imageElem = new TIMImageElem();
				imageElem.setLevel(level);
				imageElem.setPath(strPath);
				if (msg.addElement(imageElem) != 0) {
					return;
				}
				break;
			case Sound:
				TIMSoundElem soundElem = new TIMSoundElem();
				soundElem.setData(fileData);
				// Duration is mPttRecordTime in seconds as set by stopRecording, so it must not be
				// reset between stopRecording and this call.
				soundElem.setDuration(mPttRecordTime);
				if (msg.addElement(soundElem) != 0) {
					return;
				}
				break;
            default:
                break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Failure shows a toast and reloads on the UI thread; success reloads directly.
		mConversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
			@Override
			public void onError(int code, String desc) {
				String str_desc = desc;
				if (code == ChatConfig.ERROR_PEER_NOT_LOGIN) {
					str_desc = "对方账号不存在或未登陆过,";
				}
				showToast(true, str_desc + "发送失败.");
				ChatActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getMessage(mConversation);
					}
				});
			}

			@Override
			public void onSuccess(TIMMessage msg) {
				getMessage(mConversation);
			}
		});
		// As in sendMsgContent, an immediate reload shows the outgoing message while it is still
		// being sent.
		getMessage(mConversation);
	}

	/**
	 * 选择图片返回后对地址处理
	 */
	private String parsePicturesPath(Intent data) {
		// With no URI, a bitmap in the "data" extra is saved to MediaStore to obtain one, which
		// assumes such an extra is present.
		Uri uri = data.getData();
		if (uri == null) {
			// use bundle to get data
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));
		}
		String strPath = null;
		String scheme = uri.getScheme();
		// File URIs already carry the path; other URIs are resolved by querying their data column.
		if ("file".equals(scheme)) {
			strPath = uri.getSchemeSpecificPart();
		} else {
			ContentResolver cr = getContentResolver();
			Cursor cursor = null;
			try {
				// Video.Media.DATA is the data column that all MediaStore tables share, so it also
				// names the path column for image URIs.
				String[] proj = { MediaStore.Video.Media.DATA };
				cursor = cr.query(uri, proj, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
				cursor.moveToFirst();
				strPath = cursor.getString(column_index);
			} catch (Exception e) {
				// Any query failure returns whatever path had been read, which is null unless the
				// column had already been fetched.
				return strPath;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return strPath;
	}

	/**
	 * 根据网络状态来设置文字框
	 */
	private void showNetworkStatus(boolean bConnected) {
		// Connected hides the banner and clears its icon; disconnected shows a 30 dp icon with 10
		// dp padding to the left of the text.
		if (bConnected) {
			mTvNetwork.setVisibility(View.GONE);
			mTvNetwork.setCompoundDrawables(null, null, null, null);
		} else {
			Drawable drawable = ContextCompat.getDrawable(new WeakReference<Context>(this).get(), R.mipmap.ic_im_no_web);
			drawable.setBounds(0, 0, Density.defaultDip2Px(30), Density.defaultDip2Px(30));
			mTvNetwork.setCompoundDrawablePadding(Density.defaultDip2Px(10));
			mTvNetwork.setCompoundDrawables(drawable, null, null, null);
			mTvNetwork.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Events arrive on a background thread, so the logout response is posted to the UI thread, and
	 * only the top activity opens the login screen and finishes.
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onNormalAckEvent(AckEvent event) {
		if (event != null) {
			switch (event.eventId) {
			case EventSet.ACK_CHAT_ACCOUNT_LOGOUT:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isTopActivity()) {
							Intent it = new Intent(ChatActivity.this, LoginActivity.class);
							it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(it);
							finish();
						}
					}
				});
				break;
			}
		}
	}
}
