/*
 * Draws a vertical index bar and turns touches on it into group choices. The bar uses the list
 * given to setIndexs and shows at most the first two characters of each group name. The height is
 * split into size+1 equal rows, and each label's baseline sits on a row boundary. A touch's y is
 * mapped back to an index with the same row height and clamped to the list. Listeners hear
 * OnChoosed while a finger moves onto a new group, and OnComplect when the finger lifts.
 */
package com.solrivik.insurcircle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.bean.CityGroup;

import java.util.List;

/**
 * Vertical index bar that draws the city group names and reports the group
 * touched by the user.
 */
public class IndexToolView extends View {

	private List<CityGroup> indexs;
	private OnChooseListener mChooseListener;
	/**
	 * Index last reported through OnChoosed, or -1 when no press is active; it is used only to
	 * skip repeat reports and is not drawn.
	 */
	private int choose = -1;// 用于选择状态

	public interface OnChooseListener {
		void OnChoosed(String cgName);
		void OnComplect(int position,String cgName);
	}

	public IndexToolView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public IndexToolView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexToolView(Context context) {
		super(context);
	}

	protected void onDraw(Canvas canvas) {
		// 重写onDraw方法
		super.onDraw(canvas);
		if (indexs == null || indexs.isEmpty())
			return;
		Paint paint = new Paint();
		int height = getHeight();// 获取高度
		int width = getWidth();// 获取宽度
		int textSize = 30;
		String text;
		// Example: height 600 with 5 groups gives rows of 100, so the labels sit at baselines 100,
		// 200, 300, 400 and 500, leaving the last row below them empty.
		int singleHeight = height / (indexs.size() + 1);// 此处设置距离最顶端还是空一格
		for (int i = 0; i < indexs.size(); i++) {
			text = indexs.get(i).getName();
			if (text.length() > 2)
				text = text.substring(0, 2);
			paint.setColor(getResources().getColor(R.color.tou_config_blue)); // 设置画笔颜色
			paint.setTypeface(Typeface.DEFAULT_BOLD);// 把画笔字体改成粗体
			paint.setTextSize(textSize); // 设置字体大小
			paint.setAntiAlias(true);// 抗锯齿

			// 将坐标移至文字的左边,字体水平居中放置
			float xPos = width / 2 - paint.measureText(text) / 2;// 计算每一个字母所放的X坐标

			float yPos = (i + 1) * singleHeight;// 计算每一个字母所放的Y坐标
			canvas.drawText(text, xPos, yPos, paint);// 每次都将一个字母绘制到画布上
			paint.reset();// 重置画笔
		}
	}

	// 重写dispatchTouchEvent
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// Returns true even with no data, so touches are consumed and never reach views
		// underneath.
		if (indexs == null || indexs.isEmpty())
			return true;
		int action = event.getAction();//获取事件
		final float y = event.getY();// 获取触摸的Y坐标
		final int oldChoose = choose;//记录用于选择的字母
		int viewHeight = getHeight();// 获取索引控件高度
		// Uses the same row height as onDraw: with rows of 100, y = 250 gives 2.5, which truncates
		// to index 2, the group whose label baseline is at 300.
		int touchedIndex = (int) (y / (viewHeight / (indexs.size() + 1)));// 获取当前选择的字母index

		Log.i("test", "c=" + touchedIndex);
		
		// Clamps so touches above the first row or in the empty bottom row still map to a valid
		// group, for example y = 560 gives 5, clamped to 4.
		if(touchedIndex<0)touchedIndex=0;
		if(touchedIndex>=indexs.size())touchedIndex=indexs.size()-1;
		
		switch (action) {
		case MotionEvent.ACTION_UP:// 抬起来的状态
			if (mChooseListener != null) {
				mChooseListener.OnComplect(touchedIndex, indexs.get(touchedIndex).getName());
			}
			// Resetting to -1 makes the next press report its group again, even when it is the
			// same one as before.
			choose=-1;
			invalidate();// 重绘整个控件
			break;
		case MotionEvent.ACTION_DOWN://按下去的状态
		case MotionEvent.ACTION_MOVE:
			// Reports only when the index changes, so sliding within one row raises no repeat
			// calls. choose is updated only when a listener is set, so without one nothing is
			// recorded.
			if (oldChoose != touchedIndex) {
				if (mChooseListener != null) {
					mChooseListener.OnChoosed(indexs.get(touchedIndex).getName());
					choose = touchedIndex;// 记录字符索引，以供后续使用
					invalidate();// 重绘整个控件
				}
			}
			break;
		default:
			break;
		}
		return true;
	}
	public List<CityGroup> getIndexs()
	{
		return indexs;
	}
	public void setIndexs(List<CityGroup> indexs) {
		this.indexs = indexs;
		invalidate();// 重绘整个控件
	}

	public void setOnChooseListener(OnChooseListener onChooseListener) {
		mChooseListener = onChooseListener;
	}

}
