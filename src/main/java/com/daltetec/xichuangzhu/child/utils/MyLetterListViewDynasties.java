/*
 * Draws a vertical index strip of dynasty names and reports which name a finger is on. onDraw
 * splits the view height into one equal slot per entry in keys and draws each name centred in its
 * slot. dispatchTouchEvent maps the touch y to a slot index, stores it in choose, and, when the
 * index changes, calls the listener with that name and redraws. While no listener is set, touches
 * never move choose away from -1.
 */
package com.daltetec.xichuangzhu.child.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MyLetterListViewDynasties extends View {
    /**
     * Null until setOnTouchingLetterChangedListener is called; while null, DOWN and MOVE leave
     * choose unchanged.
     */
    OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    //选择诗的朝代
    String[] keys ={"宋","周","唐","明","清","元","汉","三国","晋","南北朝","商","五代十国","现代","金"};
    /**
     * Index into keys of the slot under the finger, or -1 for none; ACTION_UP resets it so
     * touching the same name again fires the listener again.
     */
    int choose=-1;
    Paint paint=new Paint();
    boolean showBkg=false;

    public MyLetterListViewDynasties(Context context) {
        super(context);

    }
    public MyLetterListViewDynasties(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
    public MyLetterListViewDynasties(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showBkg){
            //设置背景颜色为透明色
            canvas.drawColor(Color.parseColor("#00000000"));
        }
        int height=getHeight();//获取高度（针对设备而言）
        int width=getWidth();
        // Integer division: a height of 710 with 14 keys gives slots of 50, leaving 10 pixels
        // unused below the last name.
        int singleHeight=height/keys.length;//将高度按朝代数平均分配
        for (int i = 0; i < keys.length; i++) {
            paint.setColor(Color.parseColor("#ff0033"));
            paint.setFakeBoldText(true);
            paint.setAntiAlias(true);
            paint.setTextSize(16);
            if (i==choose){paint.setColor(Color.parseColor("#ff0033"));}
            //将文字水平居中
            float x = width/2 - paint.measureText(keys[i])/2;
            // The baseline sits at the bottom of slot i, so with 50-pixel slots the first name is
            // drawn at y 50 and the second at y 100.
            canvas.drawText(keys[i],x,singleHeight*i+singleHeight,paint);
            // Clears colour, bold, anti-aliasing and size, which is why each pass through the loop
            // sets them again.
            paint.reset();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final  int action = event.getAction();//获取事件动作
        final float y=event.getY();//获取y轴的值
        // Taken before the switch so the comparison uses the slot from the previous event, not the
        // one this event sets.
        final int oldChoose=choose;
        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        // Height 700, y 120: 120 / 700 * 14 = 2.4, truncated to 2. Touches outside the strip
        // yield indexes that the range checks drop.
        final int c = (int)(y/getHeight()*keys.length);//获取索引
        switch (action){
            case MotionEvent.ACTION_DOWN:
                showBkg=true;
                //索引改变时通知监听器并刷新屏幕
                if(oldChoose!=c&&listener!=null){
                    if (c>=0&&c<keys.length){
                        listener.onTouchingLetterChanged(keys[c]);
                        choose=c;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                showBkg=false;
                choose=-1;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                //手指移动事件，当当前与之前的索引不一样时，刷新屏幕
                if(oldChoose!=c&&listener!=null){
                    if (c>=0&&c<keys.length){
                        listener.onTouchingLetterChanged(keys[c]);
                        choose=c;
                        invalidate();
                    }
                }
                break;
        }
        // Every event is consumed, so this view keeps the rest of the gesture; super is never
        // called, so onTouchEvent is not reached through this path.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    //设置监听器
    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }
    //监听回调接口
    public interface OnTouchingLetterChangedListener{
        public void onTouchingLetterChanged(String s);
    }
}
