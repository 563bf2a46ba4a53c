/*
 * Draws a vertical column of index words and maps touches on them to list positions. initIndexMap
 * stores the entries and derives a row height from the window height minus margins. onDraw draws
 * each word centered and records a hit Rect for it in rectMap. Down and move touches look up the
 * Rect under the finger and report its word and the position of the matching Index to the
 * listener. The view always measures itself to the full window height.
 */
package com.daltetec.xichuangzhu.child.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListViewIndex extends View {
	private List<Index> indexMap;
	private Map<Rect, String> rectMap;
	private float unitHeight;
	private Paint paint;
	private float textHeight;
	private float verticalSpace;
	private float windowHeight;
	private OnIndexTouchListener onIndexTouchListener;
	/**
	 * Pixel margin, subtracted twice when computing unitHeight and once more as half a margin when
	 * centering in onDraw.
	 */
	private int margin = 350;

	public void setOnIndexTouchListener(
			OnIndexTouchListener onIndexTouchListener) {
		this.onIndexTouchListener = onIndexTouchListener;
	}

	public ListViewIndex(Context context) {
		super(context);
		init();
	}

	public ListViewIndex(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ListViewIndex(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ListViewIndex(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		this.setBackgroundColor(0xDDFFFFFF);
		indexMap = new ArrayList<Index>();
		rectMap = new HashMap<Rect, String>();
		paint = new Paint();
		paint.setAntiAlias(true);// 消除锯齿
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setColor(Color.parseColor("#0c80ff"));
		// 11dp text size converted to pixels with the display density.
		paint.setTextSize(11 * getResources().getDisplayMetrics().density);
		windowHeight = getWindowHeight();
		textHeight = getFontHeight(paint.getTextSize());
		verticalSpace = 12 * getResources().getDisplayMetrics().density;
	}

	public void initIndexMap(List<Index> indexs) {
		indexMap = indexs;
		// Row height is the usable window height divided by the entry count. For example, a 1920px
		// window with 20 entries gives (1920 - 700) / 20 = 61.
		unitHeight = (windowHeight - margin * 2) / indexs.size();
		// Old hit areas are cleared so they cannot match words from a previous index; onDraw
		// rebuilds them on the next pass.
		rectMap.clear();
		this.postInvalidate();
	}

	public int getWindowHeight() {
		WindowManager windowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		return display.getHeight();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		// The height ignores the measure spec and always equals the window height.
		setMeasuredDimension(measuredWidth, (int)windowHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// unitHeight is cast to int before multiplying. For example, with window 1920, unitHeight
		// 61 and 20 entries: 960 - 610 - 175 = 175.
		int centerHeight = (int) (getWindowHeight()/ 2 - (int) unitHeight * indexMap.size() / 2-margin/2);
		int i = 0;
		for (Index mapDatum : indexMap) {
			String key = mapDatum.getWord();
			float keyLength = paint.measureText(key, 0, key.length());
			float startX = (getMeasuredWidth() - keyLength) / 2;
			// The baseline sits 10px below the row boundary, and the hit Rect covers the
			// unitHeight band ending at that boundary. With centerHeight 175 and unitHeight 61,
			// row 0 hits from 114 to 175 and is drawn at 185.
			float changeStartY = centerHeight + (i) * unitHeight + 10;
			canvas.drawText(key, startX, changeStartY, paint);
			Rect rect = new Rect(0, (int) (centerHeight + (i) * unitHeight
					- unitHeight), (int) (getMeasuredWidth()
					), (int) (centerHeight + (i) * unitHeight));
			// Rect equality compares coordinates, so redrawing with the same layout overwrites
			// entries instead of adding new ones.
			rectMap.put(rect, key);
			i++;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			setBackgroundColor(0xDDFFFFFF);
			float x = event.getX(), y = event.getY();
			// Checks every recorded Rect, and the inner loop does not stop at a match. If words
			// repeat, the last matching Index supplies the position; with no match the position
			// stays 0. Both callbacks fire for each Rect hit.
			for (Rect rect : rectMap.keySet()) {
				if (rect.contains((int) x, (int) y)) {
					String word = rectMap.get(rect);
					int position1 = 0;
					for (Index index : indexMap) {
						if (index.word.equals(word)) {
							position1 = index.position;
						}
					}
					if (null != onIndexTouchListener) {
						onIndexTouchListener.onIndexTouched(word);
						onIndexTouchListener.onMappedPosition(position1);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Falls through to default and resets the same background color set in init.
			setBackgroundColor(0xDDFFFFFF);
		default:
			break;
		}
		// Always consumes the event, and because super.dispatchTouchEvent is not called,
		// onTouchEvent is not reached through this path.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Returns the line height, descent minus ascent, rounded up to whole pixels for the given
	 * size.
	 */
	public int getFontHeight(float fontSize) {
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	/**
	 * Pairs a displayed word with the list position reported when that word is touched.
	 */
	public static class Index {

		public Index(String word, int position) {
			this.word = word;
			this.position = position;
		}

		public String getWord() {
			return word;
		}

		public void setWord(String word) {
			this.word = word;
		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		private String word;
		private int position;

	}

	/**
	 * Both methods are called in sequence for each hit: first with the word, then with its mapped
	 * position.
	 */
	public interface OnIndexTouchListener {
		void onIndexTouched(String word);

		void onMappedPosition(int position);
	}

}
