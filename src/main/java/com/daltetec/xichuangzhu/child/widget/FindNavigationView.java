/*
 * Builds the discovery page's navigation strip from banner entries returned by the
 * "getAndroidBannerImages" cloud function, followed by a spacer bar. Construction inflates the
 * layout, starts the asynchronous fetch and adds the spacer at once. The item views are added only
 * later, when the fetch returns. Tapping an item dispatches on the banner's kind to a post, web
 * page, collection, app market, topic, book page or quiz rank list. Quiz taps first fetch the
 * user's own result, and a loading flag keeps them to one request at a time.
 */
package com.daltetec.xichuangzhu.child.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.me.AncientBooksActivity;
import com.daltetec.xichuangzhu.child.me.MarketSubjectActivity;
import com.daltetec.xichuangzhu.child.model.BannerImage;
import com.daltetec.xichuangzhu.child.model.PostCollection;
import com.daltetec.xichuangzhu.child.model.TopicModel;
import com.daltetec.xichuangzhu.child.poetry.BaiKeAct;
import com.daltetec.xichuangzhu.child.poetry.CommentListAct;
import com.daltetec.xichuangzhu.child.poetry.PostSubjectActivity;
import com.daltetec.xichuangzhu.child.poetry.TopicDetailActivity;
import com.daltetec.xichuangzhu.child.poetry.TopicGameDetActivity;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;
import com.daltetec.xichuangzhu.child.question.Quiz;
import com.daltetec.xichuangzhu.child.question.QuizResult;
import com.daltetec.xichuangzhu.child.question.RankListActivity;
import com.daltetec.xichuangzhu.child.utils.ScreenUtils;
import com.daltetec.xichuangzhu.child.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindNavigationView extends LinearLayout {
    private Context context;
    private List<BannerImage> banList = new ArrayList<BannerImage>();
    private LinearLayout naviLine;
    /**
     * Set while a quiz-result request is pending, and cleared only in that request's callback.
     */
    private boolean isLoading = false;

    public FindNavigationView(Context context) {
        super(context);
        this.context = context;
        initView();
    }


    private void initView() {
        setOrientation(VERTICAL);
        inflate(context, R.layout.find_navi_layout, this);
        naviLine = (LinearLayout) findViewById(R.id.navi_line);
        // The fetch runs in the background, so addBotView finishes first and the spacer is in
        // place before any item exists.
        getUrlData();
        addBotView();
    }

    private void addItemView() {
        // Items are appended to naviLine and none are removed, so this relies on being run once,
        // after the single fetch.
        for (int i = 0; i < banList.size(); i++) {
            final BannerImage bannerImage = banList.get(i);
            View naviView = inflate(context, R.layout.navi_item, null);
            FontTextView naviName = (FontTextView) naviView.findViewById(R.id.navi_name);
            if (bannerImage != null)
                naviName.setText(bannerImage.getName());
            // Each item takes the screen width divided by the item count, capped at 4. For
            // example, on a 1080 px screen, 3 items get 360 px each, and 6 items get 270 px each,
            // a quarter of the screen.
            int width = ScreenUtils.getScreenWidth(context) / (banList.size() < 4 ? banList.size() : 4);
            naviName.setTypeface();
            LayoutParams lp = new LayoutParams(width, LayoutParams.MATCH_PARENT);
            naviLine.addView(naviView, lp);
            naviView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Kind codes: 1 opens the post's comment list; 2 opens the URL in BaiKeAct; 3
                    // opens a post collection; 4 opens the app market; 5 opens the market subject
                    // list; 6 opens a topic; 8 opens the book page; 9 opens a quiz rank list.
                    if (bannerImage.getKind() == 1) {
                        Intent intent = new Intent(context, CommentListAct.class);
                        intent.putExtra(LikePost.class.getSimpleName(), bannerImage.getPost());
                        context.startActivity(intent);
                    } else if (bannerImage.getKind() == 2) {
                        String url = bannerImage.getUrl();
                        Intent intent = new Intent(context, BaiKeAct.class);
                        intent.putExtra("url", url);
                        context.startActivity(intent);
                    } else if (bannerImage.getKind() == 3) {
                        PostCollection collection = bannerImage.getPostColl();
                        // Collection, topic and quiz kinds do nothing when the banner lacks that
                        // object.
                        if (collection == null)
                            return;
                        context.startActivity(new Intent(context, PostSubjectActivity.class).putExtra("postCollection", collection));
                    } else if (bannerImage.getKind() == 4) {
                        Utils.gotoMarket(context, bannerImage.getUrl());
                    } else if (bannerImage.getKind() == 5) {
                        context.startActivity(new Intent(context, MarketSubjectActivity.class));
                    } else if (bannerImage.getKind() == 6) {
                        TopicModel topic = bannerImage.getTopic();
                        if (topic == null)
                            return;
                        // Topic kinds 0 and 1 open the detail screen, and kinds 2 and 3 open the
                        // game detail screen. Any other topic kind does nothing.
                        if (topic.getKind() == 0 || topic.getKind() == 1) {
                            context.startActivity(new Intent(context, TopicDetailActivity.class).putExtra("topic", topic));
                        } else if (topic.getKind() == 2 || topic.getKind() == 3) {
                            context.startActivity(new Intent(context, TopicGameDetActivity.class).putExtra("topic", topic));
                        }
                    } else if (bannerImage.getKind() == 7) {


                    } else if (bannerImage.getKind() == 8) {
                        Intent intent = new Intent(context, AncientBooksActivity.class);
                        intent.putExtra("url", bannerImage.getUrl());
                        context.startActivity(intent);
                    } else if (bannerImage.getKind() == 9) {
                        final Quiz quiz = bannerImage.getQuiz();
                        if (quiz == null)
                            return;
                        getMyQuestionRes(quiz);
                    }
                }
            });
        }

    }

    private void addBotView() {
        //添加间距条
        View botView = new View(context);
        // The spacer is 10 dp tall and spans the full width, in the page background colour.
        int vHeight = ScreenUtils.dip2px(context, 10);
        ViewGroup.LayoutParams viewLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, vHeight);
        botView.setLayoutParams(viewLp);
        botView.setBackgroundColor(context.getResources().getColor(R.color.viewBgColor));
        addView(botView);
    }

    private void getUrlData() {
        AVCloud.rpcFunctionInBackground("getAndroidBannerImages", null,
                new FunctionCallback<ArrayList<BannerImage>>() {
                    @Override
                    public void done(ArrayList<BannerImage> biList, AVException e) {
                        // An error, a null list or an empty list hides the whole strip's root
                        // view, so no empty bar is shown.
                        if (e != null || biList == null || biList.size() <= 0) {
                            findViewById(R.id.sb_root).setVisibility(View.GONE);
                            return;
                        }
                        banList = biList;
                        addItemView();
                    }
                });
    }

    private void getMyQuestionRes(final Quiz quiz) {
        // A second tap while a request is pending is ignored, which stops duplicate rank-list
        // screens from opening.
        if (isLoading)
            return;
        isLoading = true;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("quizId", quiz.getObjectId());// question id
        AVCloud.rpcFunctionInBackground("getMyQuizResult", params,
                new FunctionCallback<Object>() {
                    @Override
                    public void done(Object object, AVException avException) {
                        // The exception is not checked. A null result or a map result opens the
                        // rank list with the quiz alone. Any other result is treated as the user's
                        // QuizResult and passed along with it.
                        if (object instanceof Map || object == null)
                            context.startActivity(new Intent(context, RankListActivity.class)
                                    .putExtra("quiz", quiz));
                        else {
                            QuizResult quizResult = (QuizResult) object;
                            context.startActivity(new Intent(context, RankListActivity.class)
                                    .putExtra("quiz", quiz).putExtra("quizResult", quizResult));
                        }
                        isLoading = false;
                    }
                });
    }

}
