/*
 * Shows a bottom-anchored popup whose five education option buttons all report to the caller's
 * click listener, so the caller tells the choices apart by view id. The window fills the screen
 * width, takes focus and slides in with the AnimBottom style. The popup closes itself in two ways:
 * through the cancel button, and through a release that lands above the option panel. Choosing an
 * option does not close the popup unless the caller's listener calls dismiss.
 */
package com.solrivik.insurcircle.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.solrivik.insurcircle.R;

public class EducationSelelctPopupWindow extends PopupWindow {
	private Button educationBtn1, educationBtn2, educationBtn3, educationBtn4, educationBtn5;
	private Button cancelBtn;
	private View mMenuView;

	@SuppressWarnings("deprecation")
	public EducationSelelctPopupWindow(Activity context,
			OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.education_select_pop_layout, null);

		educationBtn1 = (Button) mMenuView.findViewById(R.id.btn_education1);
		educationBtn2 = (Button) mMenuView.findViewById(R.id.btn_education2);
		educationBtn3 = (Button) mMenuView.findViewById(R.id.btn_education3);
		educationBtn4 = (Button) mMenuView.findViewById(R.id.btn_education4);
		educationBtn5 = (Button) mMenuView.findViewById(R.id.btn_education5);
		// The cancel button is not given itemsOnClick; below it only dismisses, so the caller is
		// never told about a cancel.
		cancelBtn = (Button) mMenuView.findViewById(R.id.btn_cancel_join);
		// 设置按钮监听
		educationBtn1.setOnClickListener(itemsOnClick);
		educationBtn2.setOnClickListener(itemsOnClick);
		educationBtn3.setOnClickListener(itemsOnClick);
		educationBtn4.setOnClickListener(itemsOnClick);
		educationBtn5.setOnClickListener(itemsOnClick);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// Without a background drawable, a PopupWindow on older platforms does not dismiss on
		// outside touches or the back key.
		// 实例化一个全透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0xFFFFFF);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Finds the top edge of the option panel on each touch, so the check stays right
				// after layout changes; a release whose y lies above that edge counts as a tap
				// outside the panel.
				int panelTop = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < panelTop) {
						dismiss();
					}
				}
				// Returns true so the content view consumes every touch, including ones that do
				// not dismiss.
				return true;
			}
		});

		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

}
