/*
 * Wraps an AlertDialog.Builder and picks the buttons when the dialog is built: create chooses the
 * layout from the category fixed in the constructor. Title, message, icon, button labels and the
 * callback are set first with the chaining setters. Only then should create or show be called,
 * because the labels and callback are read inside create. show builds the dialog with type 0 on
 * first use and reuses it afterwards, so setters called after the first create or show do not
 * change the dialog already built. isShowingDialog and cancel do nothing useful until a dialog
 * exists.
 */
package com.solrivik.insurcircle.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AlertDialog.Builder;
import android.view.WindowManager;

public class DialogBuilder {
	private AlertDialog mAlertDialog;
	private OnActionCallback callback;
	private Builder builder;
	private final int category;
	/**
	 * Default labels, "OK" and "Cancel"; setButtonTexts can replace them.
	 */
	private String buttonText = "确定", buttonText2 = "取消";

	public interface Category {
		int WARNING = 1;
		int CONFIRM = 2;
		int MULTI_CHOICE = 3;
		int SINGLE_CHOICE = 4;
		int EDITABLE = 5;
	}

	public DialogBuilder(Context context, int category) {
		builder = new AlertDialog.Builder(context,
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		this.category = category;
	}

	public DialogBuilder(Context context, int category, int theme) {
		builder = new AlertDialog.Builder(context, theme);
		this.category = category;
	}

	/**
	 * Defaults to a WARNING dialog with the light holo dialog theme.
	 */
	public DialogBuilder(Context context) {
		this(context, Category.WARNING);
	}

	public DialogBuilder setTitle(CharSequence title) {
		synchronized (builder) {
			builder.setTitle(title);
			return this;
		}
	}

	public DialogBuilder setTitle(int res) {
		synchronized (builder) {
			builder.setTitle(res);
			return this;
		}
	}

	public void setCancelable(boolean cancelable) {
		builder.setCancelable(cancelable);
	}

	public DialogBuilder setContent(CharSequence content) {
		synchronized (builder) {
			builder.setMessage(content);
			return this;
		}

	}

	public DialogBuilder setContent(int res) {
		synchronized (builder) {
			builder.setMessage(res);
			return this;
		}
	}

	public DialogBuilder setIcon(int resId) {
		synchronized (builder) {
			builder.setIcon(resId);
			return this;
		}
	}

	/**
	 * Null or empty arrays keep the defaults; one entry replaces only the first label; two or more
	 * entries replace both, and any extra entries are ignored. For example, {"Yes"} gives "Yes"
	 * and "Cancel".
	 */
	public DialogBuilder setButtonTexts(String[] buttonTexts) {
		if (buttonTexts != null) {
			if (buttonTexts.length > 0)
				switch (buttonTexts.length) {
				default:
					buttonText = buttonTexts[0];
					buttonText2 = buttonTexts[1];
					break;
				case 1:
					buttonText = buttonTexts[0];
					break;
				}
		}
		return this;
	}

	public DialogBuilder setAction(OnActionCallback callback) {
		this.callback = callback;
		return this;
	}

	/**
	 * CONFIRM, MULTI_CHOICE, SINGLE_CHOICE and EDITABLE all produce the same two-button dialog;
	 * WARNING and any unknown category produce one button. Passing TYPE_SYSTEM_ALERT as type also
	 * sets the window type, so the dialog can show above other apps; any other value leaves the
	 * window type unchanged.
	 */
	public AlertDialog create(int type) {

		switch (category) {
		case Category.MULTI_CHOICE:
		case Category.SINGLE_CHOICE:
		case Category.EDITABLE:
		case Category.CONFIRM:
			// Positive button: with a callback, only onSubmit runs and the button's own click
			// closes the dialog, not this code; without a callback it dismisses explicitly.
			mAlertDialog = builder.setPositiveButton(buttonText,
					new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (callback != null)
								callback.onSubmit();
							else
								dialog.dismiss();
						}
					})
					.setNegativeButton(buttonText2, new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (callback != null)
								callback.onCancel();
							dialog.dismiss();
						}
					}).create();
			break;
		default:
		case Category.WARNING:
			// The single WARNING button is attached as the negative button but labelled with the
			// first text, and it calls onSubmit, not onCancel.
			mAlertDialog = builder.setNegativeButton(buttonText,
					new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (callback != null)
								callback.onSubmit();
						}
					}).create();
			break;
		}
		if (type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT) {
			mAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		return mAlertDialog;
	}

	public interface OnActionCallback {
		public void onSubmit();

		public void onCancel();
	}

	public boolean isShowingDialog() {
		if (mAlertDialog != null)
			return mAlertDialog.isShowing();
		return false;
	}

	public void cancel() {
		if (mAlertDialog != null) {
			if (mAlertDialog.isShowing()) {
				mAlertDialog.cancel();
			}
		}

	}

	public void show() {
		if (mAlertDialog == null)
			create(0).show();
		else
			mAlertDialog.show();
	}
}
