/*
 * Feeds a RecyclerView with one view type: every position, the header included, uses the platform
 * two-line row. onBindViewHolder decides by position whether to fill that row with totals from
 * myResult or with one QuizQuestionResult. getItemCount adds one for the header, which is why item
 * rows read the list at position - 1.
 */
package com.daltetec.xichuangzhu.child.question;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltetec.xichuangzhu.child.utils.DateTimeFormat;

import java.util.List;

/**
 * My answers to one quiz. Position 0 is a header with the counts of myResult; positions 1..n show
 * results[position - 1]: the question, my answer and the right one. State 1 is a right answer;
 * an empty answer is a skipped question.
 */
public class QuestionResultAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<QuizQuestionResult> results;
    private QuizResult myResult;

    public QuestionResultAdapter(Context context, List<QuizQuestionResult> results, QuizResult myResult) {
        this.context = context;
        this.results = results;
        this.myResult = myResult;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemVh(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemVh vh = (ItemVh) holder;
        if (position == 0) {
            vh.line1.setText("答对 " + myResult.getCorrectCount() + " 道   答错 " + myResult.getInCorrectCount()
                    + " 道   跳过 " + myResult.getSkipCount() + " 道");
            // The correctness fraction is scaled by 100 and rounded, e.g. 0.875 gives 87.5 and
            // shows as 88%.
            vh.line2.setText("正确率 " + Math.round(myResult.getCorrectness() * 100) + "%   "
                    + DateTimeFormat.dateToStrLong(myResult.getStart().getTime()));
            return;
        }
        QuizQuestionResult result = results.get(position - 1);
        // State 1 wins even with an empty answer; otherwise a null or empty answer counts as
        // skipped and any other answer as wrong.
        String state = result.getState() == 1 ? "答对" : TextUtils.isEmpty(result.getAnswer()) ? "跳过" : "答错";
        // The shown number is the adapter position, which equals the question's 1-based index
        // because the header takes position 0.
        vh.line1.setText(position + ". " + result.getQuestion().getQuestion());
        // A null answer prints as an empty string instead of the word null.
        vh.line2.setText(state + "   我的答案：" + (result.getAnswer() == null ? "" : result.getAnswer())
                + "   正确答案：" + result.getQuestion().getRight());
    }

    @Override
    public int getItemCount() {
        // No header without my result: MyResultActivity then loads nothing.
        return myResult == null ? 0 : results.size() + 1;
    }

    private class ItemVh extends RecyclerView.ViewHolder {
        private TextView line1;
        private TextView line2;

        public ItemVh(View itemView) {
            super(itemView);
            line1 = (TextView) itemView.findViewById(android.R.id.text1);
            line2 = (TextView) itemView.findViewById(android.R.id.text2);
        }
    }
}
