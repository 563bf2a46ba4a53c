/*
 * Shows a quiz's ranking in pages loaded from the "getQuizResults" cloud function into a list that
 * it shares with QuizResultAdapter. Pull-to-refresh resets to page 1 and replaces the list, and
 * load-more asks for the next page and appends to it. When no own result was passed in, the
 * question set is fetched in the background and a start button is shown. That button first asks
 * the "startQuiz" function whether the user has already played, and then hands the filtered
 * questions to the game screen. It can also open a share popup, and once on resume if the "show"
 * extra is set.
 */
package com.daltetec.xichuangzhu.child.question;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.utils.DividerDecoration;
import com.daltetec.xichuangzhu.child.utils.LoadingDialog;
import com.daltetec.xichuangzhu.child.utils.SwipeRefreshLayout;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankListActivity extends XCZBaseFragmentActivity implements SwipeRefreshLayout.OnLoadListener,
        android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
    private Quiz quiz;
    /**
     * Null means the user has no result for this quiz, which enables the start-quiz path.
     */
    private QuizResult myResult;
    /**
     * The same instance is handed to the adapter, so it must be changed in place and never
     * reassigned.
     */
    private List<QuizResult> quizResults = new ArrayList<>();
    private RecyclerView recyclerView;
    private QuizResultAdapter adapter;
    private TextView quGo;
    /**
     * One-based page number, sent as the "page" parameter and moved by onLoad and onRefresh.
     */
    private int pageIndex = 1;
    private int pageCount = 20;
    /**
     * Stays null until getQuestions succeeds with at least one question, and the start button does
     * nothing until then.
     */
    private List<QuizQuestion> quizQuestions;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadingDialog dialog;
    private ImageView share;
    /**
     * Set from the "show" extra and cleared after the share dialog is shown once.
     */
    private boolean isShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_list);

        quiz = getIntent().getParcelableExtra("quiz");
        myResult = getIntent().getParcelableExtra("quizResult");
        isShow = getIntent().getBooleanExtra("show", false);
        // Questions are needed only when the user can still take the quiz.
        if (myResult == null) {
            getQuestions();
        }

        initView();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initView() {
        share = (ImageView) findViewById(R.id.rank_share);
        share.setVisibility(View.VISIBLE);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(RankListActivity.this, LoginActivity.class));
                    return;
                }
                // Sets the quiz link, cover, title and description as share values before the
                // popup opens.
                targetUrl = "http://wechat.poetry-share.example/quiz/" + quiz.getObjectId();
                userImg = quiz.getCover();
                shType = 1;
                title=quiz.getTitle()+"·西窗烛";
                content=quiz.getDesc();
                showSharePopupWindow();
            }
        });
        quGo = (TextView) findViewById(R.id.qu_go);
        // The start button appears only when no own result was passed in, which is the same case
        // where questions were requested.
        if (myResult == null) {
            quGo.setVisibility(View.VISIBLE);
        } else {
            quGo.setVisibility(View.GONE);
        }
        quGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(RankListActivity.this, LoginActivity.class));
                    return;
                }
                if (quizQuestions != null) {
                    startQuestion();
                }

            }
        });

        dialog = new LoadingDialog(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();

        recyclerView = (RecyclerView) findViewById(R.id.rank_rec);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, 0, 1));
        // Gets the activity's list instance, so getResults only has to fill it and notify the
        // adapter.
        adapter = new QuizResultAdapter(this, quizResults, myResult, quiz);
        recyclerView.setAdapter(adapter);
        // Loads page 1 as soon as the views exist.
        getResults();


    }

    private void getResults() {
        // Page 1 shows the pull-to-refresh spinner, and later pages show the loading dialog.
        if (pageIndex == 1) {
            swipeRefreshLayout.setRefreshing(true);
        } else {
            dialog.show();
        }
        // Paging parameters are sent as strings. For example, page 3 with 20 per page asks for the
        // rows after the first 40.
        Map map = new HashMap<>();
        map.put("page", pageIndex + "");
        map.put("perPage", pageCount + "");
        map.put("quizId", quiz.getObjectId());
        AVCloud.rpcFunctionInBackground("getQuizResults", map, new FunctionCallback<List<QuizResult>>() {

            @Override
            public void done(List<QuizResult> list, AVException e) {
                // The dialog is dismissed for every page. A failed call stops the spinner and keeps
                // the page index so the same page can be loaded again.
                dialog.dismiss();
                if (e != null) {
                    if (pageIndex == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        pageIndex--;
                        swipeRefreshLayout.setLoading(false, false);
                    }
                    return;
                }
                // An empty page ends loading without changing the list. A later page passes true
                // to setLoading here, unlike the other branches, and pageIndex stays advanced.
                if (list == null || list.size() == 0) {
                    if (pageIndex == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        swipeRefreshLayout.setLoading(false, true);
                    }
                    return;
                }
                // A fresh page 1 clears the list first, so a refresh replaces the entries instead
                // of appending to them.
                if (pageIndex == 1) {
                    quizResults.clear();

                    swipeRefreshLayout.setRefreshing(false);

                } else {
                    swipeRefreshLayout.setLoading(false, false);

                }
                quizResults.addAll(list);
                adapter.notifyDataSetChanged();

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the share dialog at most once, and only when a result exists.
        if (isShow) {
            if (myResult != null) {
                new QuestionShareActivity(this, myResult, quiz).show();
                isShow = false;
            }
        }

    }

    @Override
    public void onLoad() {
        // Moves to the next page before the request. If the request fails, getResults steps the
        // index back.
        pageIndex++;
        getResults();

    }

    @Override
    public void onRefresh() {
        // Resets to the first page, which clears the list once results arrive.
        pageIndex = 1;
        getResults();
    }

    private void getQuestions() {
        Map map = new HashMap<>();
        map.put("quizId", quiz.getObjectId());

        AVCloud.rpcFunctionInBackground("getQuizQuestions", map, new FunctionCallback<List<QuizQuestion>>() {

            @Override
            public void done(List<QuizQuestion> list, AVException e) {
                // A failed or empty response leaves quizQuestions null, so the start button keeps
                // doing nothing.
                if (list != null && list.size() > 0) {
                    quizQuestions = new ArrayList<>();
                    for (QuizQuestion question : list) {
                        // Only kinds below 4 are kept. For example, kinds 1, 3, 4 and 5 leave two
                        // questions.
                        if (question.getKind() < 4) {
                            quizQuestions.add(question);
                        }
                    }

                }

            }
        });

    }

    private void startQuestion() {
        Map map = new HashMap<>();
        map.put("quizId", quiz.getObjectId());
        // Asks the server to start the quiz. The game opens only if the reply says it had not been
        // started before.
        AVCloud.callFunctionInBackground("startQuiz", map, new FunctionCallback<Map>() {
            @Override
            public void done(Map map, AVException e) {
                if (e != null) {
                    ToastUtils.shortShowToast("网络错误，请重试");
                    return;
                }
                // A null reply, or "started" being true, is reported to the user as already having
                // taken part.
                if (map == null || (Boolean) map.get("started")) {
                    ToastUtils.shortShowToast("你已经参与过");
                    return;
                }
                startActivity(new Intent(RankListActivity.this, QuestionGameActivity.class)
                        .putExtra("quiz", quiz)
                        .putParcelableArrayListExtra("questions", (ArrayList) quizQuestions)
                );
                // Closes the ranking screen after it launches the game.
                finish();
            }
        });
    }

}
