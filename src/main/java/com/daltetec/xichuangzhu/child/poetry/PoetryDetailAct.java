/*
 * Shows one poem's detail screen. The poem arrives either as a Works parcelled in the launching
 * Intent or, failing that, is loaded from the local DAO by an int "workId" extra. showData then
 * fills the title, body, tabbed commentary, categories, quotes and audio list and wires the action
 * handlers. Remote state (liked flag, post count, selected audios, poem lists) comes from AVOS
 * cloud functions and queries whose callbacks update views. workItem is shared by most handlers,
 * and workContent, the selection helpers and the poem-list panel exist only once showData has run,
 * so the code that reads them depends on that order.
 */
package com.daltetec.xichuangzhu.child.poetry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.SharedParametersService;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.adapter.PostAdapter;
import com.daltetec.xichuangzhu.child.fragment.PoetryListFragment;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.model.Collections;
import com.daltetec.xichuangzhu.child.model.Review;
import com.daltetec.xichuangzhu.child.poetry.adapter.CollectionWorkQuotesAdapter;
import com.daltetec.xichuangzhu.child.poetry.dao.CollectionKindListDao;
import com.daltetec.xichuangzhu.child.poetry.model.CollectionWorks;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;
import com.daltetec.xichuangzhu.child.poetry.model.Works;
import com.daltetec.xichuangzhu.child.textviewselected.OnSelectListener;
import com.daltetec.xichuangzhu.child.textviewselected.SelectableTextHelper;
import com.daltetec.xichuangzhu.child.utils.DialogFactory;
import com.daltetec.xichuangzhu.child.utils.ScreenshotUtil;
import com.daltetec.xichuangzhu.child.utils.TextTools;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;
import com.daltetec.xichuangzhu.child.utils.Utils;
import com.daltetec.xichuangzhu.child.widget.FlowLayout;
import com.daltetec.xichuangzhu.child.widget.MenuDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
古诗详情页面
 */
public class PoetryDetailAct extends XCZBaseFragmentActivity implements FlowLayout.OnItemClickListener{

    private TextView backTitle, categoryTitle;
    private ImageView imgMenu;
    private LinearLayout worksShotPng;
    private ImageView noteWriting, collect;
    private TextView noteWritingCount;
    private TextView pocon;
    private TabLayout tabLayout;
    private LinearLayout addPost;
    private LinearLayout plline;
    private RelativeLayout plrel;
    /**
     * Flow layout of collection tags; the index of each child matches its index in
     * collectionKindses, which onItenClick relies on.
     */
    private FlowLayout categoryIten;

    //诗词内容
    private TextView workContent;


    //相关内容
    private TextView quoteTitle, audiotitle;
    private LinearLayout rightALine;
    ListView quoteList, audioList;
    /**
     * Stays 0 when the Works came parcelled in the Intent; a nonzero value makes showData fetch
     * the post count remotely instead of using the parcelled count.
     */
    private int workid;
    private Works workItem;
    /**
     * Categories read from the local DAO in showData; the list order is the order of the tags in
     * categoryIten.
     */
    private List<CollectionWorks> collectionKindses;
    /**
     * Passage passed in from the home screen; setContentBold bolds it inside the poem body when
     * the body contains it.
     */
    private String reviewCon;
    /**
     * The first helper drives selection on workContent, the second on pocon; both are built only
     * in initSelected, so they are null until showData has run.
     */
    private SelectableTextHelper mSelectableTextHelper, mSelectableTextHelper2;

    /**
     * Created only when a user is logged in (see initPoetryList); createList refreshes its list
     * after a successful save.
     */
    private PoetryListFragment poFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry);

        addPost = (LinearLayout) findViewById(R.id.add_post);
        backTitle = (TextView) findViewById(R.id.back_text);
        imgMenu = (ImageView) findViewById(R.id.img_menu);
        collect = (ImageView) findViewById(R.id.collect);
        noteWriting = (ImageView) findViewById(R.id.note_writing);
        noteWritingCount = (TextView) findViewById(R.id.note_writing_count);
        worksShotPng = (LinearLayout) findViewById(R.id.woks_shot_layout);
        //cateory
        categoryTitle = (TextView) findViewById(R.id.category_title);
        categoryIten = (FlowLayout) findViewById(R.id.category_item);
        categoryIten.setOnItemClick(this);

        //quotes
        quoteTitle = (TextView) findViewById(R.id.quote_title);
        quoteList = (ListView) findViewById(R.id.quote_list);

        //zhiyin-audio
        rightALine = (LinearLayout) findViewById(R.id.right_line);
        audiotitle = (TextView) findViewById(R.id.audio_title);
        audioList = (ListView) findViewById(R.id.audio_list);

        // initTab must run before changeTxtSize, which calls setTextSize on pocon, and before
        // showData, whose fillTheContent calls add tabs to tabLayout.
        initTab();
        initActionBarBackTitle();
        // -1 means "reapply the saved size" without writing a new value back.
        changeTxtSize(-1);
        reviewCon = getIntent().getStringExtra("review"); //首页中的点评
        workItem = getIntent().getParcelableExtra(Works.class.getSimpleName());
        // Fallback path: if the DAO finds no row for the id, getWorks returns early and the screen
        // is left unfilled.
        if (workItem==null){
            workid = getIntent().getIntExtra("workId",0);
            getWorks(workid);
        }else{
            showData();
        }
    }
    private void initTab() {

        pocon = (TextView) findViewById(R.id.po_content);
        tabLayout = (TabLayout) findViewById(R.id.title_tab);

        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_theme_clolr));

        tabLayout.setSelectedTabIndicatorHeight(Utils.dip2px(PoetryDetailAct.this, 1));

        tabLayout.setTabTextColors(getResources().getColor(R.color.color_gray), getResources()

                .getColor(R.color.app_theme_clolr));

        tabLayout.setTabMode(TabLayout.MODE_FIXED); // MODE_FIXED-填充把TAB均分    MODE_SCROLLABLE-滑动模式

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) { // 被选中

                // Clears handles and selection on pocon so that a range selected in one tab's text
                // is not carried over to the next tab's text.
                if (mSelectableTextHelper2 != null) {
                    mSelectableTextHelper2.hideSelectView();
                    mSelectableTextHelper2.resetSelectionInfo();
                }

                // Adding the first tab in fillTheContent selects it and fires this listener, which
                // is how pocon gets its initial text; the guard covers a call before workItem is
                // set.
                if (workItem == null) return;

                // Dispatches on the tab label, so each label here must match exactly the title
                // that showData passes to fillTheContent.
                String tabText = (String) tab.getText();
                if (tabText.equals("序")) {
                    pocon.setText(workItem.getIntro());
                } else if (tabText.equals("评析")) {
                    pocon.setText(workItem.getAppreciation());
                } else if (tabText.equals("注释")) {
                    pocon.setText(workItem.getAnnotation());
                } else if (tabText.equals("译文")) {
                    pocon.setText(workItem.getTranslation());
                } else if (tabText.equals("赏析")) {
                    pocon.setText(workItem.getMasterComment());
                } else if (tabText.equals("辑评")) {
                    pocon.setText(workItem.getForeword());
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { //未被选中

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) { // 重新选中

            }

        });
    }

    /**
     * The DAO takes the id as a string; a null result leaves the screen empty with no message.
     */
    private void getWorks(int workId){
        CollectionKindListDao dao = new CollectionKindListDao(this);
        workItem = dao.getWorksById(workId+"");
        if (workItem == null) return;
        showData();
    }


    //复制功能
    private void initSelected() {
        // workContent is assigned only in showData, so an earlier call does nothing.
        if (workContent == null) return;
        mSelectableTextHelper = new SelectableTextHelper.Builder(workContent)
                .setSelectedColor(getResources().getColor(R.color.selected_blue))
                .setCursorHandleSizeInDp(20)
                .setCursorHandleColor(getResources().getColor(R.color.cursor_handle_color))
                .build();

        mSelectableTextHelper2 = new SelectableTextHelper.Builder(pocon)
                .setSelectedColor(getResources().getColor(R.color.selected_blue))
                .setCursorHandleSizeInDp(20)
                .setCursorHandleColor(getResources().getColor(R.color.cursor_handle_color))
                .build();
        // Both listeners behave the same; this one serves the commentary text in pocon.
        mSelectableTextHelper2.setSelectListener(new OnSelectListener() {
            @Override
            public void onTextSelected(CharSequence content) {

            }

            @Override
            public void onExcerptClicked(final CharSequence content) {
                // Excerpts need a logged-in user; without one the login screen opens and nothing
                // is saved.
                if (AVUser.getCurrentUser() == null){
                    startActivity(new Intent(PoetryDetailAct.this, LoginActivity.class));
                    return;
                }
                // Stores the selection as an "OriginalWork" row with an empty title. QuotesAct is
                // launched only inside the save callback because the objectId passed as "quoteId"
                // exists only after the save succeeds.
                final AVObject object = new AVObject("OriginalWork");
                object.put("user", AVUser.getCurrentUser());
                object.put("title", "");
                object.put("content", content);
                object.put("author", workItem.getAuthor());
                object.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e==null){
                            Review review = new Review();
                            review.setAuthor(workItem.getAuthor());
                            // The cast assumes the selection helper hands over a String.
                            review.setQuote((String)content);
                            Intent intent = new Intent(PoetryDetailAct.this, QuotesAct.class);
                            intent.putExtra(QuotesAct.class.getSimpleName(), review);
                            intent.putExtra("quoteId", object.getObjectId());
                            startActivity(intent);
                        }else{
                            DialogFactory.hintDialog(PoetryDetailAct.this, "摘录失败，请重试");
                        }
                    }
                });
            }

            @Override
            public void onSearch(CharSequence content) {
                if (content == null) return;
                Uri uri;
                // A single selected character opens a dictionary lookup page, and anything longer
                // opens a general web search; for example "月" goes to the dictionary and "明月" to
                // the search.
                if (content.length() == 1){
                    uri = Uri.parse("http://hanyu.baidu.com/zici/s?wd=" + content);
                }else{
                    uri = Uri.parse("http://www.baidu.com/s?wd=" + content);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // Same excerpt and lookup behaviour for the poem body in workContent.
        mSelectableTextHelper.setSelectListener(new OnSelectListener() {
            @Override
            public void onTextSelected(CharSequence content) {

            }

            @Override
            public void onExcerptClicked(final CharSequence content) {
                if (AVUser.getCurrentUser() == null){
                    startActivity(new Intent(PoetryDetailAct.this, LoginActivity.class));
                    return;
                }
                AVObject object = new AVObject("OriginalWork");
                object.put("user", AVUser.getCurrentUser());
                object.put("title", "");
                object.put("content", content);
                object.put("author", workItem.getAuthor());
                object.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e==null){
                            Review review = new Review();
                            review.setAuthor(workItem.getAuthor());
                            review.setQuote((String)content);
                            Intent intent = new Intent(PoetryDetailAct.this, QuotesAct.class);
                            intent.putExtra(QuotesAct.class.getSimpleName(), review);
                            intent.putExtra("quoteId", object.getObjectId());
                            startActivity(intent);
                        }else{
                            DialogFactory.hintDialog(PoetryDetailAct.this, "摘录失败，请重试");
                        }
                    }
                });
            }

            @Override
            public void onSearch(CharSequence content) {
                if (content == null) return;
                Uri uri;
                if (content.length() == 1){
                    uri = Uri.parse("http://hanyu.baidu.com/zici/s?wd=" + content);
                }else{
                    uri = Uri.parse("http://www.baidu.com/s?wd=" + content);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    public void onComeBackForFinish(View view){
        finish();
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Calls the cloud function "checkLikeWork" and sets the collect icon. Any error or null result
     * shows the "off" icon, and a successful result must carry a Boolean under "liked".
     */
    public void loadCollection(){

        if (AVUser.getCurrentUser() == null || workItem == null) return;
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", AVUser.getCurrentUser().getObjectId());
        params.put("workId", workItem.getObjectId());
        AVCloud.callFunctionInBackground("checkLikeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e==null && o!=null){
                    Map<String, Object> result = (Map<String, Object>) o;
                    if ((Boolean)result.get("liked")){
                        collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_on));
                    }else {
                        collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
                    }
                }else{
                    collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
                }
            }
        });
    }

    /**
     * Opens the poem-list panel with a slide-in animation. plrel and plline are found only by
     * initPoetryList, which runs only for a logged-in user, so without them this returns silently.
     */
    public void addCollection(View v){

        if (AVUser.getCurrentUser() == null){
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }


        if (plrel == null || plline == null){
            return;
        }
        plrel.setVisibility(View.VISIBLE);

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.window_in);
        plline.startAnimation(anim);
    }
    private void initActionBarBackTitle() {
        backTitle.setText(getResources().getText(R.string.comeback));
    }
    /**
     * Uses the author pointer stored on the Works; a poem without one does nothing.
     */
    public void showAuthor(View v) {

        if (workItem == null ||workItem.getAVObject("author") == null) {
            return;
        }
        Intent intent = new Intent(getApplicationContext(), PoetryAuthorAct.class);
        intent.putExtra("authorId", workItem.getAVObject("author").getObjectId());
        startActivity(intent);
    }
    /**
     * The view's tag is set to workItem in showData, so before that the extra is null.
     */
    public void openNoteAndWriting(View view) {
        Intent intent = new Intent(this, CommentKindsActivity.class);
        intent.putExtra("from", PoetryDetailAct.class.getSimpleName());
        intent.putExtra(Works.class.getSimpleName(),(Works)view.getTag());
        startActivity(intent);
    }

    /**
     * The author entry is added only when the tag holds a Works, which shortens the list from six
     * entries to five.
     */
    public void openMenu(View view) {

        final Works works = (Works)view.getTag();
        List<String> arr = new ArrayList<>();
        arr.add("分享");
        arr.add("保存为图片");
        arr.add("勘误");
        arr.add("百科");
        if (works!=null)arr.add("「"+works.getAuthor()+"」");
        arr.add("字体大小");

        final MenuDialog.Builder builder = new MenuDialog.Builder(this);
        builder.showItem(arr, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the author entry missing, the items after "百科" move up by one, so positions
                // from 4 are shifted back; for example, tapping "字体大小" at position 4 becomes case
                // 5.
                if (works == null && position >= 4) position++;
                switch (position){
                    case 0:
                        if (AVUser.getCurrentUser() == null){
                            startActivity(new Intent(PoetryDetailAct.this, LoginActivity.class));
                            return;
                        }
                        // These fields are not declared in this class; they are set here before
                        // showSharePopupWindow is called.
                        screenShotView = worksShotPng;
                        shType = 4;
                        isAdd = 1;
                        showSharePopupWindow();
                        break;
                    case 1:
                        if (AVUser.getCurrentUser() == null){
                            startActivity(new Intent(PoetryDetailAct.this, LoginActivity.class));
                            return;
                        }
                        ScreenshotUtil.saveBitmapView(PoetryDetailAct.this, worksShotPng, 1);
                        break;
                    case 2:
                        if (works == null)return;
                        Intent intent1 = new Intent(PoetryDetailAct.this, WorkErrataListActivity.class);
                        // The local id is stored as a string; Integer.valueOf throws if it is not
                        // numeric.
                        intent1.putExtra("workId", Integer.valueOf(works.getLocalWorkId()));
                        startActivity(intent1);
                        break;
                    case 3:
                        if (works == null)return;
                        Intent intent = new Intent(PoetryDetailAct.this, BaiKeAct.class);
                        intent.putExtra("url", works.getBaidu_wiki());
                        intent.putExtra("title", "百科");
                        startActivity(intent);
                        break;
                    case 4:
                        if (works == null||works.getAVObject("author") == null) {
                            return;
                        }
                        Intent intentA = new Intent(PoetryDetailAct.this, PoetryAuthorAct.class);
                        intentA.putExtra("authorId", works.getAVObject("author").getObjectId());
                        startActivity(intentA);
                        break;
                    case 5:
                        //字体
                        int textSize = SharedParametersService.getIntValue(PoetryDetailAct.this, SharedParametersService.POETRY_TEXT_SIZE);
                        new AlertDialog.Builder(PoetryDetailAct.this).setSingleChoiceItems(new String[]{"小", "中", "大"}, textSize, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                changeTxtSize(which);
                                dialog.dismiss();
                            }
                        }).show();
                        break;
                }
                builder.dismiss();
            }
        });
    }

    /**
     * Maps index 0 to 14, 1 to 15 and 2 to 16 sp, and any other saved value to 14; only the
     * commentary text in pocon is resized, not the poem body.
     */
    private void changeTxtSize(int which){
        if (which==-1){
            which = SharedParametersService.getIntValue(this, SharedParametersService.POETRY_TEXT_SIZE);
        }else{
            SharedParametersService.saveIntValue(this, SharedParametersService.POETRY_TEXT_SIZE, which);
        }
        int size = 14;
        switch (which){
            case 1: size=15; break;
            case 2: size=16; break;
        }
        pocon.setTextSize(size);
    }

    /**
     * Order matters here. workContent is assigned before setContentBold and initSelected read it,
     * tabs are added before the first one fills pocon, and loadCollection runs last once workItem
     * is known.
     */
    private void showData() {
        if (workItem == null) return;
        initPoetryList();
        //加载完数据后添加点击事件，避免点击时数据还未加载完
        initAddPost();

        CollectionKindListDao dao = new CollectionKindListDao(this);
        TextView workTitle = (TextView) findViewById(R.id.work_title);
        TextView dynasty = (TextView) findViewById(R.id.dynasty);
        TextView author = (TextView) findViewById(R.id.author);
        workContent = (TextView) findViewById(R.id.work_content);

        collectionKindses = dao.getCollectionWorksCatagory(workItem.getLocalWorkId());

        dynasty.setTag(workItem);
        author.setTag(workItem);
        imgMenu.setTag(workItem);
        noteWriting.setTag(workItem);

        workTitle.setText(workItem.getTitle());
        dynasty.setText("[" + workItem.getDynasty() + "]");
        author.setText(workItem.getAuthor());

        setContentBold();
        // workid is nonzero only when the poem was loaded by id, in which case the count comes
        // from getNoteWritingCount rather than from the object's own postCount.
        if (workid!=0){
            getNoteWritingCount();
        }else{
            noteWritingCount.setText(""+workItem.getPostCount());
        }

        // Call order sets the tab order, and a tab is added only for non-empty text, so the first
        // non-empty section becomes the selected tab.
        fillTheContent("序", workItem.getIntro());

        fillTheContent("评析", workItem.getAppreciation());

        fillTheContent("注释", workItem.getAnnotation());

        fillTheContent("译文", workItem.getTranslation());

        fillTheContent("赏析", workItem.getMasterComment());

        fillTheContent("辑评", workItem.getForeword());

        filCategoryItem(collectionKindses);

        List<Review> reviews = dao.getCollectionWorksQuotes(workItem.getLocalWorkId());
        fillQuoteListContent(reviews);

        fillAudioList();
        initSelected();
        loadCollection();
    }

    // '+'号点击事件
    private void initAddPost() {
        // The menu has five entries. Position 0 opens the note editor, position 4 opens audio
        // recording, and positions 1 to 3 open the upload screen with the channel id at the same
        // index.
        addPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> arr = Arrays.asList(
                        "笔记", "写字", "绘画", "配图", "语音");
                String[] mchannel = {
                        "56f5f82a75c4cd4ccfc39ba3",
                        "56ebd9b4816dfa0052dc3618",
                        "56ebdd3f731956005d0d557f",
                        "56ebd7ebda2f60004c8218d2",
                        "56ebd9e57db2a20052ff4c96"};

                final MenuDialog.Builder builder = new MenuDialog.Builder(PoetryDetailAct.this);
                builder.showItem(arr, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Every entry needs a logged-in user; without one the login screen opens
                        // and the menu stays open.
                        if (AVUser.getCurrentUser() == null){
                            startActivity(new Intent(PoetryDetailAct.this, LoginActivity.class));
                            return;
                        }

                        switch (position){
                            case 0 : openWriteNoteActivity(); break;
                            case 4 : openRecordActivity(); break;
                            // The channel array is indexed by menu position, so the two lists must
                            // stay in the same order.
                            default :  openUploadWritingActivity(mchannel[position]);
                        }
                        builder.dismiss();
                    }
                });

            }
        });
    }

    /**
     * Writes the poem body into workContent. The home-screen passage is bolded when it occurs in
     * the body, layout "indent" indents the first line of each paragraph by 60 px through a
     * leading-margin span over the whole text, and layout "center" centres the view's gravity.
     */
    private void setContentBold(){
        String content = workItem.getContent();

        if (content == null) return;
        if (!TextUtils.isEmpty(reviewCon) && content.contains(reviewCon)) {
            SpannableStringBuilder style = TextTools.boldTxt(content, reviewCon);
            if (workItem != null && "indent".equals(workItem.getLayout())) {
                // boldTxt may return null, so a plain builder over the content is used to carry
                // the indent span instead.
                if (style == null) {
                    style = new SpannableStringBuilder(content);
                }
                style.setSpan(new LeadingMarginSpan.Standard(60, 0), 0, style.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                workContent.setText(style);
            } else if (workItem != null && "center".equals(workItem.getLayout())) {
                workContent.setGravity(Gravity.CENTER);
            }
            // Sets the final text; when boldTxt returned null the raw content is used.
            workContent.setText(style != null ? style : content);
        } else {
            workContent.setText(content);
            if (workItem != null && "indent".equals(workItem.getLayout())) {
                SpannableStringBuilder style = new SpannableStringBuilder(content);
                style.setSpan(new LeadingMarginSpan.Standard(60, 0), 0, style.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                workContent.setText(style);
            } else if (workItem != null && "center".equals(workItem.getLayout())) {
                workContent.setGravity(Gravity.CENTER);
            }
        }


    }

    /**
     * Counts LikePost rows that match all three conditions (workId equal to workid, hide false and
     * isWorkAccessory true) by joining the three queries with AVQuery.and. On error the count text
     * is left unchanged.
     */
    private void getNoteWritingCount() {
        AVQuery<LikePost> sAvQuery = AVQuery.getQuery(LikePost.class);
        sAvQuery.whereEqualTo("workId", workid);

        AVQuery<LikePost> hAvQuery = AVQuery.getQuery(LikePost.class);
        hAvQuery.whereEqualTo("hide", false);

        AVQuery<LikePost> avQuery = AVQuery.getQuery(LikePost.class);
        avQuery.whereEqualTo("isWorkAccessory", true);

        AVQuery.and(Arrays.asList(sAvQuery, hAvQuery, avQuery))
                .countInBackground(new CountCallback() {
                    @Override
                    public void done(int count, AVException e) {
                        if (e != null) {
                            return;
                        }
                        noteWritingCount.setText(""+count);
                    }
                });
    }

    //填充内容
    private void fillTheContent(String title, String content){
        // Empty sections get no tab, so the tab listener only ever sees labels whose content is
        // non-empty.
        if (!TextUtils.isEmpty(content)) {
            TabLayout.Tab tab = tabLayout.newTab();
            tabLayout.addTab(tab.setText(title));
        }
    }

    /**
     * Inflates one tag view per category and adds it at the same index, keeping positions aligned
     * with collectionKindses.
     */
    private void filCategoryItem(List<CollectionWorks> datas) {

        // With no categories only the section title is hidden; the flow layout simply stays empty.
        if (datas == null || datas.isEmpty()){
            categoryTitle.setVisibility(View.GONE);
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.activity_poetry_catagory_item, null);
            TextView catagoryName = (TextView) view.findViewById(R.id.tvCatagoryName);
            catagoryName.setText(datas.get(i).getCollection());
            categoryIten.addChildView(view, i);
        }
    }

    @Override
    public void onItenClick(int position) {
        // position comes from the flow layout and is used directly as an index into
        // collectionKindses; the DAO then resolves the full Collections record that is passed to
        // CatagoryListAct.
        CollectionWorks collectionWorks = collectionKindses.get(position);
        CollectionKindListDao dao = new CollectionKindListDao(this);
        Collections collections = dao.getCollections(collectionWorks);
        Intent intent = new Intent(this, CatagoryListAct.class);
        intent.putExtra(Collections.class.getSimpleName(), collections);
        startActivity(intent);

    }

    private void fillQuoteListContent(List<Review> content) {
        // The click listener is set even when the list turns out empty; in that case the title is
        // hidden and no adapter is attached.
        quoteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Review item = (Review) parent.getAdapter().getItem(position);
                Intent intent = new Intent(PoetryDetailAct.this, QuotesAct.class);
                intent.putExtra(QuotesAct.class.getSimpleName(), item);
                startActivity(intent);
            }
        });
        if (null == content || content.isEmpty()){
            quoteTitle.setVisibility(View.GONE);
            return;
        }

        CollectionWorkQuotesAdapter adapter = new CollectionWorkQuotesAdapter(this, content);
        quoteList.setAdapter(adapter);
    }

    /**
     * The header opens the comment screen for this poem. The cloud function "getSelectedAudios"
     * supplies the audio posts, and the list is made visible only when it returns at least one.
     */
    private void fillAudioList() {

        rightALine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PoetryDetailAct.this, CommentKindsActivity.class);
                intent.putExtra("from", PoetryDetailAct.class.getSimpleName());
                intent.putExtra(Works.class.getSimpleName(),workItem);
                startActivity(intent);
            }
        });
        Map<String, String> params = new HashMap<String, String>();
        params.put("workId", workItem.getObjectId());
        AVCloud.rpcFunctionInBackground("getSelectedAudios", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null && o != null){
                    List<LikePost> results = (List<LikePost>)o;
                    if (results.size() > 0){
                        for(LikePost post:results){
                            // Blanks quote and title on each returned post before the posts are
                            // handed to PostAdapter.
                            post.setQuote("");
                            post.setTitle("");
                        }
                        rightALine.setVisibility(View.VISIBLE);
                        PostAdapter adapter = new PostAdapter(PoetryDetailAct.this, results, false, false, false, false);
                        audioList.setAdapter(adapter);
                    }

                }

            }
        });
    }

    /**
     * Builds the poem-list panel only for a logged-in user. The fragment gets the user as an
     * argument and the work's objectId through setData, and is attached with
     * commitAllowingStateLoss so a late transaction does not throw on saved state.
     */
    private void initPoetryList() {
        if (AVUser.getCurrentUser() == null) return;

        plrel = (RelativeLayout) findViewById(R.id.po_list_Rel);
        plline = (LinearLayout) findViewById(R.id.po_list_Line);

        TextView ceateBtn = (TextView) findViewById(R.id.po_create);
        poFragment = new PoetryListFragment();

        Bundle b = new Bundle();
        AVUser user = AVUser.getCurrentUser();
        b.putParcelable("user", user);
        poFragment.setArguments(b);
        poFragment.setData(workItem.getObjectId());

        // Any exception from the fragment transaction is caught and ignored, leaving the panel
        // without its list.
        try{
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.po_list_fragment, poFragment, "")
                    .commitAllowingStateLoss();
        }catch (Exception e){

        }

        // The create button hides the panel and asks for a name and a private toggle. A blank or
        // all-space name only shows a toast, while a non-empty one is trimmed and passed to
        // createList.
        ceateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plrel.setVisibility(View.GONE);

                View istv = View.inflate(PoetryDetailAct.this, R.layout.ability, null);
                final EditText editText = (EditText) istv.findViewById(R.id.et_poe);
                final ToggleButton toggle = (ToggleButton) istv.findViewById(R.id.po_togg);

                new android.support.v7.app.AlertDialog.Builder(PoetryDetailAct.this)
                        .setTitle("新建诗单")
                        .setView(istv)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (!TextUtils.isEmpty(editText.getText().toString().trim())){
                                    createList(editText.getText().toString().trim(), toggle.isChecked());
                                    dialog.dismiss();
                                }else {
                                    ToastUtils.shortShowToast("请输入诗单名");
                                }
                            }

                        })

                        .show();
            }
        });
        plrel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePlist();
            }
        });

    }

    /**
     * Plays the slide-out animation and hides plrel only when it ends, so the panel stays visible
     * while it animates.
     */
    public void hidePlist() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.window_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                plrel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        plline.startAnimation(anim);
    }

    /**
     * getCurrentUser is not null-checked here; the call is reached only from the panel's create
     * dialog, and the panel exists only for a logged-in user.
     */
    private void createList(String name, boolean secret){
        if (workItem==null)return;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", AVUser.getCurrentUser().getObjectId());
        params.put("workId", workItem.getObjectId());
        params.put("name", name);
        params.put("secret", secret);
        // Calls the cloud function "createListWithWork" with the user, the work, the name and the
        // secret flag. On success the fragment reloads its lists so the new list appears.
        AVCloud.callFunctionInBackground("createListWithWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e==null && o!=null){
                    Map<String, Object> result = (Map<String, Object>) o;
                    // The result must carry a Boolean under "succeeded"; the unboxing fails if it
                    // is absent.
                    if ((Boolean)result.get("succeeded")== true){
                        ToastUtils.shortShowToast("加入新诗单成功");
                        poFragment.getPoeList();
                    }else{
                        ToastUtils.shortShowToast("加入新诗单失败");
                    }
                }else{
                    ToastUtils.shortShowToast("加入新诗单失败");
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the poem-list panel is showing, Back closes the panel instead of leaving the
        // screen.
        if (keyCode==KeyEvent.KEYCODE_BACK && plrel != null && plrel.getVisibility()==View.VISIBLE){
            hidePlist();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void openWriteNoteActivity() {
        Intent intent = new Intent(this, WriteNoteActivity.class);
        intent.putExtra(Works.class.getSimpleName(), workItem);
        startActivity(intent);
    }

    private void openUploadWritingActivity(String channel) {
        Intent intent = new Intent(this, UploadWritingActivity.class);
        // This screen reads the work under the "work" key, unlike the other launches here, which
        // use the Works class name as the key.
        intent.putExtra("work", workItem);
        intent.putExtra("channel", channel);
        startActivity(intent);
    }

    private void openRecordActivity() {
        Intent intent = new Intent(this, RecordAudioActivity.class);
        intent.putExtra(Works.class.getSimpleName(), workItem);
        startActivity(intent);
    }

}
