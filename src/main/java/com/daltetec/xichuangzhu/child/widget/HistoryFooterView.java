/*
 * A footer row inflated from hitory_foot: setContent sets its text, and setBackGroundRes sets the
 * background of its single TextView.
 */
package com.daltetec.xichuangzhu.child.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.xichuangzhu.child.R;

public class HistoryFooterView extends LinearLayout{
    private Context context;
    private TextView txt;
    public HistoryFooterView(Context context) {
        super(context);
        this.context=context;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.hitory_foot,this);
        txt= (TextView) findViewById(R.id.hitory_txt);
    }

    public void setContent(String content){
        txt.setText(content);
    }
    public void setBackGroundRes(int res){
        // Resource id 0 clears the background instead of being passed to setBackgroundResource.
        if(res==0) {
            txt.setBackground(null);
        }else{
            txt.setBackgroundResource(res);
        }
    }
}
