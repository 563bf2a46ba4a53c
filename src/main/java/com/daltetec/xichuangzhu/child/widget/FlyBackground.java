/*
 * Shows quotes as a stack of two cards, a top card and a middle card, each drawn from the head of
 * showList. loadData stores the id list and mode and fills showList through ReViewDao: mode 2
 * resolves collection entries one by one with getQuote, and any other mode calls getByReview.
 * showData then splits each of the first two quotes at punctuation into line views and appends the
 * next batch. Dismissing the top card to either side drops the head and redraws. Views are bound
 * in onFinishInflate, so loadData must come after inflation.
 */
package com.daltetec.xichuangzhu.child.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XichuangzhuApplication;
import com.daltetec.xichuangzhu.child.dao.ReViewDao;
import com.daltetec.xichuangzhu.child.fragment.FragmentExcerpt;
import com.daltetec.xichuangzhu.child.model.Review;
import com.daltetec.xichuangzhu.child.poetry.PoetryDetailAct;
import com.daltetec.xichuangzhu.child.poetry.model.CollectionQuotes;
import com.daltetec.xichuangzhu.child.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class FlyBackground extends RelativeLayout implements XichuangzhuApplication.TextTypefaceChangeListener {
    /**
     * Display queue: index 0 feeds the top card and index 1 the middle card. It loses one entry
     * per dismissal and grows each time loadNewData runs.
     */
    private List<Review> showList = new ArrayList<>();
    //顶层视图
    private ScaleRelativeLayout topScaleRelativeLayout;
    private ScaleRelativeLayout midScaleRelativeLayout;
    private FontTextView tvTopAuthor, tvMiddleAuthor;

    private LinearLayout llMidle, llTop;
    private Context context;
    private Review reViewQuotes;
    private OnLoadColection onLoadColection;
    /**
     * Entry currently on the top card, reassigned on each successful showData and handed to the
     * collection callback.
     */
    private Review topView = null;
    /**
     * Value 2 selects the collection path in both initData and loadNewData; any other value uses
     * getByReview.
     */
    private int checkType;
    private List<String> idList;

    /**
     * Registers this view with the application singleton so a typeface change calls
     * OnTextTypefaceChange, which redraws the cards.
     */
    public FlyBackground(Context ctx) {
        super(ctx);
        this.context = ctx;
        XichuangzhuApplication.getInstance().setTextTypefaceChangeListener(this);
    }

    public FlyBackground(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        this.context = ctx;
        XichuangzhuApplication.getInstance().setTextTypefaceChangeListener(this);
    }

    public OnLoadColection getOnLoadColection() {
        return onLoadColection;
    }

    public void setOnLoadColection(OnLoadColection onLoadColection) {
        this.onLoadColection = onLoadColection;
    }

    // 获取顶层视图数据

    public Review getTopReview() {
        return topView;
    }

    public ScaleRelativeLayout getTopView() {
        return topScaleRelativeLayout;
    }


    /**
     * Both arguments are kept in fields because loadNewData reuses them on every later redraw.
     */
    public void loadData(List<String> idList, int checkType) {
        this.idList = idList;
        this.checkType = checkType;
        initData();
    }

    private void initData() {
        // Builds a query Review with fixed author id 10025 and wygtfs_error "1", the same values
        // loadNewData uses.
        ReViewDao dao = new ReViewDao(context);
        Review s = new Review();
        s.setAuthor_id(10025);
        s.setWygtfs_error("1");
        if (checkType == 2) {//收藏

            List<CollectionQuotes> listQuts = dao.getListQuts(2, idList);
            // A null or empty collection result returns early, so showList and the cards keep
            // their previous contents.
            if (listQuts == null || listQuts.size() == 0) {
                return;
            }
            // The first load replaces the list rather than appending; loadNewData is the only path
            // that appends.
            showList = new ArrayList<>();
            for (CollectionQuotes quotes : listQuts) {
                Review quote = dao.getQuote(quotes.getQuote_id());
                showList.add(quote);
            }
        } else {
            // Replaces showList outright; a null result is tolerated because showData checks for
            // null.
            showList = dao.getByReview(s,2, idList);
        }
        showData();
    }

    private void setTopView(Review top) {
        topView = top;
    }

    /**
     * 展示数据到界面上
     */
    private void showData() {

        // Two entries are needed to fill both cards; with fewer, the cards keep what they showed
        // before. For example, after enough dismissals to leave one entry, nothing is redrawn and
        // no further data is loaded.
        if (showList == null || showList.size() < 2)
            return;
        topView = showList.get(0);
        setTopView(topView);
        // The click listener reads this tag to open the detail screen, so it must point at the
        // current head.
        topScaleRelativeLayout.setTag(topView);

        Review midView = showList.get(1);

        String topViewQuote = "";
        String midViewQuote = "";
        String topAuthor = "";
        String midAuthor = "";
        // getFanjian "1" selects getQuote and getAuthor; any other value selects the _tr variants.
        if ("1".equals(XichuangzhuApplication.getInstance().getFanjian())) {
            midViewQuote = midView.getQuote();
            topViewQuote = topView.getQuote();
            midAuthor = midView.getAuthor();
            topAuthor = topView.getAuthor();
        } else {
            midViewQuote = midView.getQuote_tr();
            topViewQuote = topView.getQuote_tr();
            midAuthor = midView.getAuthor_tr();
            topAuthor = topView.getAuthor_tr();
        }

        if (topViewQuote == null) {
            return;
        }

        // Splits on full-width and ASCII punctuation, and String.split drops trailing empty
        // pieces. For example, "A，B。" gives ["A","B"].
        String[] topTxts = topViewQuote.split("[，。：；？！、,;:]");

        if (midViewQuote == null) {
            return;
        }
        String[] midTxts = midViewQuote.split("[，。：；？！、,;:]");
        llTop.removeAllViews();
        llMidle.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Walks from the last segment down and keeps only indices 0 to 3. With six segments it
        // adds 3, 2, 1, 0 in that order, so the first four segments appear in reverse order.
        for (int i = topTxts.length - 1; i >= 0; i--) {//顶板
            if (i < 4) {
                View v = inflater.inflate(R.layout.frag_review_body_item, null);
                FontTextView txt = (FontTextView) v.findViewById(R.id.tv_content);
                txt.setTypeface();
                txt.setText(topTxts[i]);
                llTop.addView(v);
            }
        }
        for (int i = midTxts.length - 1; i >= 0; i--) {//中板
            if (i < 4) {
                View v = inflater.inflate(R.layout.frag_review_body_item, null);
                FontTextView txt = (FontTextView) v.findViewById(R.id.tv_content);
                txt.setTypeface();
                txt.setText(midTxts[i]);
                llMidle.addView(v);
            }
        }

        tvTopAuthor.setText(topAuthor);
        tvMiddleAuthor.setText(midAuthor);
        tvTopAuthor.setTypeface();
        tvMiddleAuthor.setTypeface();
        // Runs after every redraw, so the listener always receives the new top entry.
        if (getOnLoadColection() != null) {
            getOnLoadColection().loadCollection(topView);
        }

        //加载更多数据进来
        loadNewData();
    }

    /**
     * Appends the next batch to showList using the same query values as initData, but passes 1
     * where initData passed 2.
     */
    private void loadNewData() {
        ReViewDao dao = new ReViewDao(context);
        Review s = new Review();
        s.setAuthor_id(10025);
        s.setWygtfs_error("1");
        if (checkType == 2) {//收藏

            List<CollectionQuotes> listQuts = dao.getListQuts(1, idList);
            // An empty collection batch leaves the queue unchanged, so dismissals only shrink it
            // from then on.
            if (listQuts == null || listQuts.size() == 0) {
                return;
            }
            for (CollectionQuotes quotes : listQuts) {
                Review quote = dao.getQuote(quotes.getQuote_id());
                showList.add(quote);
            }
        } else {
            List<Review> reviews = dao.getByReview(s, 1,idList);
            // A null batch is skipped, so showList keeps its existing entries.
            if (reviews != null) {
                showList.addAll(reviews);
            }
        }
    }



    //初始化视图
    private void initView() {

        topScaleRelativeLayout = (ScaleRelativeLayout) findViewById(R.id.rlytTopScaleRelativeLayout);
        topScaleRelativeLayout.setIsTop(true);
        llMidle = (LinearLayout) findViewById(R.id.ll_middleLayout);
        llTop = (LinearLayout) findViewById(R.id.ll_topLayout);
        midScaleRelativeLayout = (ScaleRelativeLayout) findViewById(R.id.rlytMinScaleRelativeLayout);
        midScaleRelativeLayout.setIsTop(false);
        ViewGroup.LayoutParams params = topScaleRelativeLayout.getLayoutParams();
        // The card height is the screen height minus 180dp and 50dp. If dip2px multiplies by
        // density, a 1920px screen at density 3 gives 1920 - 540 - 150 = 1230px.
        params.height = ScreenUtils.getScreenHeight(context) - ScreenUtils.dip2px(context, 180) - ScreenUtils.dip2px(context, 50);
        topScaleRelativeLayout.setLayoutParams(params);
        // The same params object goes to both cards, so they always share that height.
        midScaleRelativeLayout.setLayoutParams(params);
        tvTopAuthor = (FontTextView) findViewById(R.id.tv_top_author);
        tvMiddleAuthor = (FontTextView) findViewById(R.id.tv_middle_author);
    }

    // 初始化监听器

    private void initListener() {
        // Both dismiss directions do the same thing: drop the head, then redraw from the new first
        // two entries. onReduction does nothing.
        topScaleRelativeLayout.setOnDismissListener(new ScaleRelativeLayout.OnDismissListener() {

            @Override
            public void onRightDismiss(View views) {
                updateDispBitmapList();
                showData();
            }

            @Override
            public void onReduction(View views) {

            }

            @Override
            public void onLeftDismiss(View views) {
                updateDispBitmapList();
                showData();
            }
        });

        // Reads the Review from the view tag, which stays null until showData first succeeds, so
        // taps before that are ignored.
        topScaleRelativeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Review topReview = (Review) v.getTag();
                if (topReview == null) {
                    return;
                }
                Intent intent = new Intent(context,
                        PoetryDetailAct.class);
                // Passes the origin tag, work id and quote text as extras for PoetryDetailAct.
                intent.putExtra("from", FragmentExcerpt.class.getSimpleName());
                intent.putExtra("workId", topReview.getWork_id());
                intent.putExtra("review", topReview.getQuote());
                context.startActivity(intent);
            }
        });

    }

    // 更新显示列表，每次移除第一条

    private void updateDispBitmapList() {
        // A null or empty list is a no-op, so an extra dismissal cannot throw.
        if (showList == null || showList.size() == 0) {
            return;
        }
        showList.remove(0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initView must run first because initListener attaches listeners to
        // topScaleRelativeLayout.
        initView();
        initListener();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Receives the top entry after each redraw.
     */
    public interface OnLoadColection {
        void loadCollection(Review reViewQuotes);
    }

    @Override
    public void OnTextTypefaceChange() {
        // Redraws from the current head of showList, which also triggers loadNewData again.
        showData();
    }
}
