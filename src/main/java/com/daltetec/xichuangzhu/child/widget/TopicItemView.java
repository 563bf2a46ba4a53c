/*
 * A horizontal strip for a home feed whose content depends on kind: the constructor sets a section
 * title, stops the enclosing pull-to-refresh from reacting while the row is touched, and starts
 * one AVCloud function call chosen by kind. Its callback inflates one entry per returned item into
 * topicLine and tags each entry with its model. The shared listener then opens a screen based on
 * the tag's runtime type. Tapping the header opens a full list screen chosen by kind. Quiz entries
 * make a second cloud call, guarded by isLoading, before opening the rank list.
 */
package com.daltetec.xichuangzhu.child.widget;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.model.PoetryList;
import com.daltetec.xichuangzhu.child.model.PostCollection;
import com.daltetec.xichuangzhu.child.model.TopicModel;
import com.daltetec.xichuangzhu.child.poetry.PoetryListActivity;
import com.daltetec.xichuangzhu.child.poetry.PostSubListActivity;
import com.daltetec.xichuangzhu.child.poetry.PostSubjectActivity;
import com.daltetec.xichuangzhu.child.poetry.TopicDetailActivity;
import com.daltetec.xichuangzhu.child.poetry.TopicGameDetActivity;
import com.daltetec.xichuangzhu.child.poetry.TopicSubActivity;
import com.daltetec.xichuangzhu.child.question.Quiz;
import com.daltetec.xichuangzhu.child.question.QuizResult;
import com.daltetec.xichuangzhu.child.question.RankListActivity;
import com.daltetec.xichuangzhu.child.utils.ImageUtils;
import com.daltetec.xichuangzhu.child.utils.ScreenUtils;
import com.daltetec.xichuangzhu.child.utils.SwipeRefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicItemView extends LinearLayout implements View.OnClickListener {

    /**
     * Section selector: 4, 5 and 100 each pick a dedicated loader, and every other value,
     * including 1 to 3, loads topics with kind sent to the server.
     */
    private int kind;
    private Context context;
    private LinearLayout topicLine;
    private LinearLayout topLine;
    private HorizontalScrollView scrollView;
    /**
     * One click listener shared by every entry view; it reads the entry's tag rather than its
     * position.
     */
    private View.OnClickListener listener;
    private TextView topTitle;
    /**
     * Set while a quiz result request is in flight, so repeated taps on quiz entries start no
     * extra requests.
     */
    private boolean isLoading = false;

    public TopicItemView(Context context, int kind) {
        super(context);
        this.context = context;
        this.kind = kind;
        // Loading starts here, so building the view already issues a network request.
        initView();
    }

    private void initView() {
        inflate(context, R.layout.topic_item_layout, this);
        scrollView = findViewById(R.id.topic_scroll);
        topTitle = findViewById(R.id.t_title);
        topLine = findViewById(R.id.to_Line);
        topLine.setOnClickListener(this);
        topicLine = findViewById(R.id.topic_line);
        // Kinds not listed keep whatever title the layout supplies.
        switch (kind) {
            case 1:
                topTitle.setText("活动");
                break;
            case 2:
                topTitle.setText("接龙");

                break;
            case 3:
                topTitle.setText("飞花");
                break;
            case 4:
                topTitle.setText("专辑");
                break;
            case 5:
                topTitle.setText("诗单");
                break;
            case 100:
                topTitle.setText("答题");
                break;
        }

        scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN://设置SwipeRefreshLayout不可用
                    case MotionEvent.ACTION_MOVE:
                        ((SwipeRefreshLayout) getParent().getParent().getParent()).setEnabled(false);
                        break;
                    // The refresh gesture is enabled again on ACTION_UP or ACTION_CANCEL.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ((SwipeRefreshLayout) getParent().getParent().getParent()).setEnabled(true);
                        break;
                }
                // Returning false leaves the event unconsumed, so the scroll view still scrolls
                // normally.
                return false;
            }
        });
        listener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                Object object = view.getTag();
                // Dispatch is by tag type, so an entry's behaviour follows from the model each add
                // method stored with setTag.
                if (object instanceof PostCollection) {
                    context.startActivity(new Intent(context, PostSubjectActivity.class)
                            .putExtra("postCollection", (PostCollection) object));
                } else if (object instanceof TopicModel) {
                    TopicModel topicModel = (TopicModel) object;
                    // Topic kinds 0 and 1 open the detail screen, 2 and 3 open the game screen,
                    // and any other kind ignores the tap.
                    if (topicModel.getKind() == 0 || topicModel.getKind() == 1 ) {
                        context.startActivity(new Intent(context, TopicDetailActivity.class)
                                .putExtra("topic", topicModel));
                    } else if (topicModel.getKind() == 2 || topicModel.getKind() == 3 ) {
                        context.startActivity(new Intent(context, TopicGameDetActivity.class)
                                .putExtra("topic", topicModel));
                    }
                } else if (object instanceof PoetryList) {
                    PoetryList plist = (PoetryList) object;
                    AVUser user = plist.getUser();
                    boolean isMe = false;
                    // isMe is true only when someone is logged in and their object id equals the
                    // list owner's, letting the list screen tell the owner's own lists apart.
                    if (AVUser.getCurrentUser() != null && AVUser.getCurrentUser().getObjectId().equals(user.getObjectId())) {
                        isMe = true;

                    }
                    context.startActivity(new Intent(context, PoetryListActivity.class)
                            .putExtra("poetryList", plist)
                            .putExtra("isMe", isMe));

                } else if (object instanceof Quiz) {
                    // Quizzes need the user's own result first, so opening the screen is deferred
                    // to an asynchronous call.
                    getMyQuestionRes((Quiz) object);
                }
            }
        };
        if (kind == 4) {
            getCollections();
        } else if (kind == 5) {
            getPoetryList();
        } else if (kind == 100) {
            getQuestionList();
        } else {
            getTopics();
        }
    }

    private void getCollections() {
        Map<String, Object> params = new HashMap<>();
        // Only the first page of five collections is requested, because the strip is a preview and
        // the header links to the full list.
        params.put("page", 1);
        params.put("perPage", 5);
        AVCloud.rpcFunctionInBackground("getSelectedPostCollections", params, new FunctionCallback<List<PostCollection>>() {
            @Override
            public void done(List<PostCollection> collections, AVException avException) {
                // On error or a null list nothing is added and there is no retry, so the row stays
                // empty.
                if (avException == null && collections != null) {
                    addColls(collections);
                }
            }
        });
    }

    private void addColls(List<PostCollection> collections) {
        View entryView;
        for (PostCollection collection : collections) {
            entryView = View.inflate(context, R.layout.topic_itemf, null);
            entryView.setOnClickListener(listener);
            entryView.setTag(collection);
            ImageView iView = entryView.findViewById(R.id.topic_iv);
            TextView tv = entryView.findViewById(R.id.topic_name);
            TextView cView = entryView.findViewById(R.id.topic_count);
            tv.setText(collection.getName());
            topicLine.addView(entryView);
            // Collection covers are fixed 100dp squares with the name shown below, unlike the
            // wider topic and quiz covers.
            iView.getLayoutParams().height = ScreenUtils.dip2px(context, 100);
            iView.getLayoutParams().width = ScreenUtils.dip2px(context, 100);
            tv.setVisibility(View.VISIBLE);
            ImageUtils.loadImage(collection.getCover(200), iView);
        }
    }


    private void getTopics() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        // The server filters by kind, so the same call serves kinds 1, 2, 3 and any unlisted
        // value.
        params.put("kind", kind);
        params.put("perPage", 5);
        AVCloud.rpcFunctionInBackground("getTopicsByKind", params, new FunctionCallback<List<TopicModel>>() {
            @Override
            public void done(List<TopicModel> topics, AVException avException) {
                if (avException == null && topics != null) {
                    addItem(topics);
                }
            }
        });
    }

    /**
     * Entries are styled by kind. Kind 1 shows the title over a 200 by 100 dp cover, kind 2 shows
     * an item count, and kind 3 shows a 90dp square cover without text. Any other kind adds the
     * entry with layout defaults and loads no image.
     */
    private void addItem(List<TopicModel> topics) {
        View entryView;
        for (TopicModel model : topics) {
            entryView = View.inflate(context, R.layout.topic_itemf, null);
            ImageView iView = entryView.findViewById(R.id.topic_iv);
            TextView tv = entryView.findViewById(R.id.topic_name);
            TextView cView = entryView.findViewById(R.id.topic_count);
            entryView.setOnClickListener(listener);
            entryView.setTag(model);
            topicLine.addView(entryView);
          if (kind==1) {
                tv.setText(model.getTitle());
              tv.setVisibility(View.VISIBLE);
              iView.setMinimumWidth(ScreenUtils.dip2px(context, 200));
                ImageUtils.loadImage(model.getCover(),iView,ScreenUtils.dip2px(context, 200),ScreenUtils.dip2px(context, 100));
            } else if (kind==2) {
                // An item count of 12 displays as "12内容".
                cView.setText(model.getItemCounts()+"内容");
              cView.setVisibility(View.VISIBLE);
              iView.setMinimumWidth(ScreenUtils.dip2px(context, 200));
                ImageUtils.loadImage(model.getCover(),iView,ScreenUtils.dip2px(context, 200),ScreenUtils.dip2px(context, 100));
            }else if (kind==3) {
                // Kind 3 entries show only the image, so the name and count views keep their
                // layout visibility.
                iView.getLayoutParams().height = ScreenUtils.dip2px(context, 90);
                iView.getLayoutParams().width = ScreenUtils.dip2px(context, 90);
                ImageUtils.loadImage(model.getCover(),iView);
            }
        }
    }

    private void getPoetryList() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", 5);
        // The request has the same first-page, five-item shape as the collections call; only the
        // function name and result type differ.
        AVCloud.rpcFunctionInBackground("getSelectedLists", params, new FunctionCallback<List<PoetryList>>() {
            @Override
            public void done(List<PoetryList> plists, AVException avException) {
                if (avException == null && plists != null) {
                    addPlist(plists);
                }
            }
        });
    }

    private void addPlist(List<PoetryList> plists) {
        View entryView;
        for (PoetryList plist : plists) {
            entryView = View.inflate(context, R.layout.topic_itemf, null);
            entryView.setOnClickListener(listener);
            // The PoetryList tag lets the click listener read the list's owner to compute isMe.
            entryView.setTag(plist);
            ImageView is = entryView.findViewById(R.id.topic_iv);
            TextView tv = entryView.findViewById(R.id.topic_name);
            TextView cView = entryView.findViewById(R.id.topic_count);
            tv.setText(plist.getName());
            topicLine.addView(entryView);
            // Poetry lists use the same 100dp square cover and visible name as collections.
            is.getLayoutParams().height = ScreenUtils.dip2px(context, 100);
            is.getLayoutParams().width = ScreenUtils.dip2px(context, 100);
            tv.setVisibility(View.VISIBLE);
            ImageUtils.loadImage(plist.getCoverimg(), is);
        }
    }

    private void getQuestionList() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        // Quizzes fetch ten per page, twice the five used by the other strips.
        params.put("perPage", 10);

        AVCloud.rpcFunctionInBackground("getQuizs", params, new FunctionCallback<List<Quiz>>() {
            @Override
            public void done(List<Quiz> quizs, AVException avException) {
                if (avException == null && quizs != null) {
                    addQuestion(quizs);
                }
            }
        });
    }

    private void addQuestion(List<Quiz> quizs) {
        View entryView;
        for (Quiz model : quizs) {
            entryView = View.inflate(context, R.layout.topic_itemf, null);
            entryView.setOnClickListener(listener);
            entryView.setTag(model);
            ImageView iView = entryView.findViewById(R.id.topic_iv);
            TextView cView = entryView.findViewById(R.id.topic_count);
            iView.setMinimumWidth(ScreenUtils.dip2px(context, 200));
            // Only the participant count is shown, so 37 participants reads "37人参与"; the name view
            // stays at its layout default.
            cView.setText(model.getUserCount() + "人参与");
            cView.setVisibility(View.VISIBLE);
            topicLine.addView(entryView);
            // The cover is requested at 200 by 100 dp, matching the minimum width set above so the
            // row scrolls evenly.
            ImageUtils.loadImage(model.getCover(), iView, ScreenUtils.dip2px(context, 200), ScreenUtils.dip2px(context, 100));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the header line registers this view as its listener, so this id check filters out
        // nothing else today.
        if (v.getId() == R.id.to_Line) {
            if (kind == 4) {
                // Collections and poetry lists share one list screen, told apart by type 0 or 1.
                context.startActivity(new Intent(context, PostSubListActivity.class)
                        .putExtra("type", 0));
            } else if (kind == 5) {
                context.startActivity(new Intent(context, PostSubListActivity.class)
                        .putExtra("type", 1));
            } else if (kind == 100) {
                // Quizzes and all topic kinds open the topic list screen with kind, so that screen
                // must handle 100 as well as topic kinds.
                context.startActivity(new Intent(context, TopicSubActivity.class)
                        .putExtra("kind", kind));
            } else {
                context.startActivity(new Intent(context, TopicSubActivity.class)
                        .putExtra("kind", kind));
            }
        }
    }

    private void getMyQuestionRes(final Quiz quiz) {
        // Taps arriving while a request is pending are dropped, not queued.
        if (isLoading) return;
        isLoading = true;
        Map<String, Object> params = new HashMap<>();
        params.put("quizId", quiz.getObjectId());
        AVCloud.rpcFunctionInBackground("getMyQuizResult", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object quizResult, AVException avException) {
                // The exception is never checked; the branch depends only on the result's type. A
                // Map or null means no typed result, so the rank list opens with just the quiz.
                if (quizResult instanceof Map || quizResult == null) {
                    context.startActivity(new Intent(context, RankListActivity.class).putExtra("quiz", quiz));
                } else {
                    // Any other non-null result is cast to QuizResult and passed along so the rank
                    // screen can show the user's own score.
                    QuizResult qResult = (QuizResult) quizResult;
                    context.startActivity(new Intent(context, RankListActivity.class)
                            .putExtra("quiz", quiz).putExtra("quizResult", qResult));
                }
                // The flag is cleared only inside this callback, after the screen has been
                // started, so the next quiz tap is accepted only once this request has answered.
                isLoading = false;
            }
        });
    }
}
