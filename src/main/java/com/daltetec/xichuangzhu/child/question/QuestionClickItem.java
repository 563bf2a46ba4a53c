/*
 * Builds a question view where the answer is made by tapping characters in a three-column grid.
 * Each tap toggles a cell: selecting it appends its character to the answer string, and
 * deselecting it removes only that cell's character. The current answer is shown above the grid.
 * The submit button stops the timer and sends whatever has been built, which is empty if nothing
 * is selected.
 */
package com.daltetec.xichuangzhu.child.question;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.utils.ScreenUtils;
import com.daltetec.xichuangzhu.child.widget.DividerGridItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class QuestionClickItem extends BaseQuestionItem {
    private TextView quesTitle,quesResult,submit;
    private RecyclerView recyclerView;
    private QuesClickAdapter adapter;
    private List<String> characters;
    /**
     * Holds one flag per character, indexed by grid position; the constructor fills it with false
     * before the adapter reads it.
     */
    private List<Boolean> selectes=new ArrayList<>();
    private String result="";
    /**
     * Positions of the selected cells in tap order, used to rebuild result on deselect.
     */
    private List<Integer> tapOrder=new ArrayList<>();
    public QuestionClickItem(Context context, QuizQuestion quizQuestion) {
        super(context, quizQuestion);
        if(quizQuestion==null)return;
        characters=quizQuestion.getCharacters();
        // Without characters the constructor stops before inflating, so the adapter and its
        // getItemCount only ever run with a non-null list.
        if(characters==null)return;
        for (String c:characters) {
            selectes.add(false);
        }
        initView();
    }
    private void initView() {
        inflate(context, R.layout.question_click_item, this);
        progressBar = findViewById(R.id.ques_progress);
        progressBar.setMax(max);
        quesTitle=findViewById(R.id.ques_title);
        quesTitle.setText(quizQuestion.getQuestion());
        quesResult=findViewById(R.id.ques_result);
        submit=findViewById(R.id.ques_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroyTimer();
                doAnsawer(result);
            }
        });
        recyclerView=findViewById(R.id.ques_recy);
        GridLayoutManager manager=new GridLayoutManager(context,3);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(context,1));
        adapter=new QuesClickAdapter();
        recyclerView.setAdapter(adapter);

    }
    private class QuesClickAdapter extends RecyclerView.Adapter{
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell is a plain TextView created in code; onBindViewHolder gives it its style
            // and text.
            return new RecyclerView.ViewHolder(new TextView(context)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final TextView textView=(TextView) holder.itemView;
            textView.setTextColor(context.getResources().getColor(R.color.color_black));
            textView.setTextSize(25);
            // Horizontal padding is 18 dp converted to pixels plus 10 more pixels, which makes the
            // cells wider than they are tall.
            int dp=ScreenUtils.dip2px(context,18);
            textView.setPadding(dp+10,dp,dp+10,dp);
            textView.setText(characters.get(position));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectes decides which way the cell toggles, so each branch must update it
                    // together with tapOrder and result.
                    if(selectes.get(position)){
                        selectes.set(position,false);
                        textView.setTextColor(context.getResources().getColor(R.color.color_black));
                        textView.setBackgroundColor(context.getResources().getColor(R.color.color_white));
                        // result is rebuilt from the remaining taps so that only this cell's
                        // character is removed. For example, deselecting the later A in "ABA" gives "AB".
                        tapOrder.remove(Integer.valueOf(position));
                        // The removal just above passes an Integer, so List.remove drops that
                        // value rather than the element at that index. With tapOrder [2, 0],
                        // deselecting cell 0 must remove the value 0, not the value 2.
                        result="";
                        for (int i:tapOrder) result+=characters.get(i);
                    }else {
                        selectes.set(position,true);
                        textView.setTextColor(context.getResources().getColor(R.color.app_theme_clolr));
                        textView.setBackgroundColor(context.getResources().getColor(R.color.viewBgColor));
                        tapOrder.add(position);
                        // Appending keeps result equal to the characters of tapOrder in order. For
                        // characters A, B and C, tapping cell 2 and then cell 0 gives CA.
                        result+=characters.get(position);
                    }
                    quesResult.setText(result);
                }
            });
        }
        @Override
        public int getItemCount() {
            return characters.size();
        }
    }
}
