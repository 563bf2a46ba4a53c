/*
 * Shows one topic's detail screen: a collapsing header with the topic's kind label, title,
 * description, date, item count and cover, above a two-page pager of entries. The topic comes
 * parceled in the intent or, given only an id, from a background query, and setup in inital runs
 * only once a topic is present. MyAdapter builds the pages and appends them to
 * myTopicGameRecViews, and the swipe layout's refresh and load callbacks go to the entry at the
 * current pager position. Sharing and writing need a signed-in user, and a successful write
 * refreshes the first page.
 */
package com.daltetec.xichuangzhu.child.poetry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.model.TopicModel;
import com.daltetec.xichuangzhu.child.utils.BaseRecyView;
import com.daltetec.xichuangzhu.child.utils.DateTimeFormat;
import com.daltetec.xichuangzhu.child.utils.ImageUtils;
import com.daltetec.xichuangzhu.child.utils.MyGameRankView;
import com.daltetec.xichuangzhu.child.utils.MyTopicGameRecView;
import com.daltetec.xichuangzhu.child.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TopicGameDetActivity extends XCZBaseFragmentActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, com.daltetec.xichuangzhu.child.utils.SwipeRefreshLayout.OnLoadListener {
    /**
     * Set from the intent or by getTopic; every method reached from inital reads it, so it must be
     * non-null before inital runs.
     */
    private TopicModel topicModel;
    private String topicId;
    private ImageView share;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private MyAdapter adapter;
    /**
     * Page views in the order the adapter instantiated them; callers index it by pager position,
     * and onActivityResult and onDestroy act only once it holds more than one entry.
     */
    private List<BaseRecyView> myTopicGameRecViews = new ArrayList<>();
    /**
     * Request code for the write screen, matched again in onActivityResult.
     */
    public static int REQUEST_COD = 21;
    private com.daltetec.xichuangzhu.child.utils.SwipeRefreshLayout swipeRefreshLayout;
    private AppBarLayout appBarLayout;
    private RelativeLayout writeTopic;
    private TextView titleTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_game_det);
        topicModel = getIntent().getParcelableExtra("topic");
        topicId = getIntent().getStringExtra("topicId");
        // An intent with neither a topic nor a non-empty id sets up nothing beyond the layout.
        if (topicModel != null)
            inital();
        else if (!TextUtils.isEmpty(topicId))
            getTopic();
    }

    private void getTopic() {
        AVQuery<TopicModel> avQuery = new AVQuery<>("Topic");
        // Fetches the Topic record with this id off the main thread, and inital runs from the
        // callback once it arrives.
        avQuery.getInBackground(topicId, new GetCallback<TopicModel>() {
            @Override
            public void done(TopicModel topicModel, AVException e) {
                // On an error or a null result a message is shown and the screen closes.
                if (null == e && null != topicModel) {
                    TopicGameDetActivity.this.topicModel = topicModel;
                    inital();
                } else {
                    Toast.makeText(TopicGameDetActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    /**
     * Wires the share and write buttons and the swipe layout, then fills the header and pager;
     * both of those read topicModel, so this is called only after it is set.
     */
    private void inital() {
        share = (ImageView) findViewById(R.id.button_one);
        share.setImageResource(R.drawable.share_btn2);
        share.setVisibility(View.VISIBLE);
        share.setOnClickListener(this);
        writeTopic = findViewById(R.id.writing_topic);
        writeTopic.setOnClickListener(this);
        swipeRefreshLayout = (com.daltetec.xichuangzhu.child.utils.SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeRefreshLayout = (com.daltetec.xichuangzhu.child.utils.SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();
        initHeader();
        initVp();

    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initHeader() {
        TextView type = findViewById(R.id.topic_type);
        TextView name = findViewById(R.id.topic_name);
        TextView topicTime = findViewById(R.id.topic_time);
        ImageView img = findViewById(R.id.topic_img);
        TextView count = findViewById(R.id.topic_count);
        final TextView desc = findViewById(R.id.topic_desc);
        desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLayout is null before the text is laid out, and then the tap does nothing. A
                // reported count of exactly 3 means the text is collapsed (or is three lines
                // long), so it expands; any other count collapses it back to three lines.
                if (desc.getLayout() != null) {
                    if (desc.getLayout().getLineCount() == 3)
                        desc.setMaxLines(Integer.MAX_VALUE);
                    else
                        desc.setMaxLines(3);
                }
            }
        });
        String typeStr = "";
        // Kinds 2 and 3 share one label, and a kind outside 0 to 3 leaves the label empty.
        switch (topicModel.getKind()) {
            case 0:
                typeStr = "话题";
                break;
            case 1:
                typeStr = "征集";
                break;
            case 2:
            case 3:
                typeStr = "游戏";
                break;
            default:
                break;
        }
        type.setText(typeStr);
        name.setText(topicModel.getTitle());
        desc.setText(topicModel.getDesc());
        desc.setVisibility(View.VISIBLE);
        topicTime.setText(DateTimeFormat.dateFormat(topicModel.getCreatedAt()));
        count.setText(topicModel.getItemCounts() + "");
        ImageUtils.loadImage(topicModel.getCover(), img);

    }

    private void initVp() {
        titleTxt = findViewById(R.id.title_text);
        titleTxt.setText(topicModel.getTitle());
        viewPager = (ViewPager) findViewById(R.id.topic_vp);
        tabLayout = (TabLayout) findViewById(R.id.topic_tab);
        appBarLayout = (AppBarLayout) findViewById(R.id.topic_appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                int totalRange = appBarLayout.getTotalScrollRange();
                // The offset runs from 0 when fully expanded to minus the total range when
                // collapsed, so the toolbar title fades in as the header collapses: with a range
                // of 300, an offset of -150 gives alpha 0.5.
                float alpha = (float) Math.abs(i) / totalRange;
                titleTxt.setAlpha(alpha);
                // Pull-to-refresh is enabled only while the header is fully expanded.
                if (i == 0)
                    swipeRefreshLayout.setEnabled(true);
                else
                    swipeRefreshLayout.setEnabled(false);
            }
        });
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_theme_clolr));
        tabLayout.setSelectedTabIndicatorHeight(Utils.dip2px(this, 1));
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_gray), getResources().getColor(R.color.app_theme_clolr));
        adapter = new MyAdapter();
        viewPager.setAdapter(adapter);
        // setupWithViewPager builds the tabs from the adapter's page titles, so it follows
        // setAdapter.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The size check covers a page selected before its view has been added; the list
                // index is taken to be the page position.
                if (position < myTopicGameRecViews.size())
                    myTopicGameRecViews.get(position).attachrec();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onRefresh() {
        // Forwards to whichever page is showing, assuming that page's view is already in the list
        // at the same index.
        myTopicGameRecViews.get(viewPager.getCurrentItem()).onRefresh();
    }

    @Override
    public void onLoad() {
        myTopicGameRecViews.get(viewPager.getCurrentItem()).onLoad();
    }

    @Override
    public void onClick(View v) {
        // Both buttons send a signed-out user to the login screen and go no further.
        switch (v.getId()) {
            case R.id.button_one:
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(TopicGameDetActivity.this, LoginActivity.class));
                    return;
                }
                // The inherited share fields are filled here before the popup is shown, with a
                // link ending in the topic's object id and the cover as the image.
                targetUrl = "http://wechat.poetryapp.example/topic/" + topicModel.getObjectId();
                userImg = topicModel.getCover();
                shType = 1;
                title = topicModel.getTitle() + "\u00B7西窗烛";
                content = topicModel.getDesc();
                showSharePopupWindow();
                break;
            case R.id.writing_topic:
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(TopicGameDetActivity.this, LoginActivity.class));
                    return;
                }
                // The topic goes to the write screen as a parcelable, and its RESULT_OK reply is
                // handled in onActivityResult.
                startActivityForResult(new Intent(TopicGameDetActivity.this, AddCommentActivity.class).putExtra("topic", topicModel), REQUEST_COD);
                break;
        }
    }

    /**
     * Fixed two-page adapter whose page objects are the views themselves, which is why
     * isViewFromObject compares by identity.
     */
    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "最新" : "排行";
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged
            // and instantiate it again.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            // Page 0 is the latest-entries list, attached at once and loaded; any other position
            // builds the ranking view. Both get the shared swipe layout and are registered in
            // myTopicGameRecViews so refresh and load can reach them.
            if (position == 0) {
                MyTopicGameRecView myTopicGameRecView = new MyTopicGameRecView(TopicGameDetActivity.this, topicModel, swipeRefreshLayout);
                myTopicGameRecViews.add(myTopicGameRecView);
                myTopicGameRecView.attachrec();
                myTopicGameRecView.initData(position);
                view = myTopicGameRecView.getView();
                container.addView(view);
            } else {
                MyGameRankView myGameRankView = new MyGameRankView(TopicGameDetActivity.this, topicModel, swipeRefreshLayout);
                myTopicGameRecViews.add(myGameRankView);
                myGameRankView.initData();
                view = myGameRankView.getView();
                container.addView(view);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful write refreshes only index 0, the latest list, and only once both pages
        // exist.
        if (requestCode == REQUEST_COD && resultCode == Activity.RESULT_OK) {
            if (myTopicGameRecViews != null && myTopicGameRecViews.size() > 1)
                myTopicGameRecViews.get(0).onRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The unsubscribe runs only when index 0 holds the latest-list view, checked with
        // instanceof before the cast.
        if (myTopicGameRecViews != null && myTopicGameRecViews.size() > 1)
            if (myTopicGameRecViews.get(0) instanceof MyTopicGameRecView)
                ((MyTopicGameRecView) myTopicGameRecViews.get(0)).unSub();
    }
}
