/*
 * Shows the user's result for each question of a quiz. The quiz result and the quiz arrive as
 * parcelable intent extras. When a result is present, the list is filled from the
 * getMyQuizQuestionResults cloud function, and a share button opens a share view built from both
 * extras. Without a result the share button is hidden and no request is made, so the list stays
 * empty.
 */
package com.daltetec.xichuangzhu.child.question;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.utils.DividerDecoration;
import com.daltetec.xichuangzhu.child.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyResultActivity extends XCZBaseFragmentActivity {
    private RecyclerView recyclerView;
    private QuestionResultAdapter adapter;
    private List<QuizQuestionResult> quesResults=new ArrayList<>();
    private QuizResult myResult;
    private Quiz quiz;
    private LoadingDialog loadingDialog;
    private ImageView share;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_result);
        // This is null when the extra is absent; initView and getResults both branch on it.
        myResult= getIntent().getParcelableExtra("quizResult");
        quiz=getIntent().getParcelableExtra("quiz");
        loadingDialog=new LoadingDialog(this);
        initView();
    }

    private void initView() {
        share=findViewById(R.id.rank_share);
        share.setVisibility(myResult==null?View.GONE:View.VISIBLE);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionShareActivity questionShareActivity=new QuestionShareActivity(MyResultActivity.this,myResult,quiz);
                questionShareActivity.show();
            }
        });
        recyclerView=findViewById(R.id.rank_rec);
        LinearLayoutManager manager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerDecoration(this, 0, 1));
        // The adapter holds the same quesResults list, so items added to it later appear after
        // notifyDataSetChanged.
        adapter=new QuestionResultAdapter(this,quesResults,myResult);
        recyclerView.setAdapter(adapter);
        getResults();
    }

    private void getResults() {
        if(myResult==null){
            return;
        }
        loadingDialog.show();
        Map<String,String> param=new HashMap<>();
        param.put("quizId",myResult.getQuiz().getObjectId());
        // The rpc variant passes the callback typed QuizQuestionResult objects rather than raw
        // data.
        AVCloud.rpcFunctionInBackground("getMyQuizQuestionResults", param, new FunctionCallback<List<QuizQuestionResult>>() {
            @Override
            public void done(List<QuizQuestionResult> quizQuestionResults, AVException e) {
                if(loadingDialog!=null){
                    loadingDialog.dismiss();
                }
                // A null or empty reply, including one that came with an error, leaves the list
                // unchanged, and only the dialog is closed.
                if(quizQuestionResults!=null&&quizQuestionResults.size()>0){
                    quesResults.addAll(quizQuestionResults);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Takes a View so it can act as a click handler; it only closes the screen.
     */
    public void onComeBackForFinish(View view){

        finish();
     }
}
