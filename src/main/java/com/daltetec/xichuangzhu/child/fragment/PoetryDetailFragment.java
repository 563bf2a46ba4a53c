/*
 * Shows one poem as a page inside a pager host activity. It reads a work id and page index from
 * its arguments, then loads the work from the cloud when the host came from an author or
 * collection screen and the network is up, and otherwise from the local database. showData then
 * fills the title, author, body, extra-text tabs, category chips, quotes and an audio list.
 * Afterwards it fetches the user's like state and a note count, and only the page the host opened
 * on pushes these back to the host. Two selectable-text helpers let a logged-in user save a
 * selection as an excerpt or search the web for it.
 */
package com.daltetec.xichuangzhu.child.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.custom.vg.list.CustomListView;
import com.custom.vg.list.OnItemClickListener;
import com.custom.vg.list.OnItemLongClickListener;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.SharedParametersService;
import com.daltetec.xichuangzhu.child.adapter.PostAdapter;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.model.Collections;
import com.daltetec.xichuangzhu.child.model.Review;
import com.daltetec.xichuangzhu.child.poetry.CatagoryListAct;
import com.daltetec.xichuangzhu.child.poetry.CommentKindsActivity;
import com.daltetec.xichuangzhu.child.poetry.PoetryAuthorAct;
import com.daltetec.xichuangzhu.child.poetry.PoetryDetailAct;
import com.daltetec.xichuangzhu.child.poetry.PoetryVpActivity;
import com.daltetec.xichuangzhu.child.poetry.QuotesAct;
import com.daltetec.xichuangzhu.child.poetry.adapter.CollectionWorkCatagoryAdapter;
import com.daltetec.xichuangzhu.child.poetry.adapter.CollectionWorkQuotesAdapter;
import com.daltetec.xichuangzhu.child.poetry.dao.CollectionKindListDao;
import com.daltetec.xichuangzhu.child.poetry.model.CollectionWorks;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;
import com.daltetec.xichuangzhu.child.poetry.model.Works;
import com.daltetec.xichuangzhu.child.textviewselected.OnSelectListener;
import com.daltetec.xichuangzhu.child.textviewselected.SelectableTextHelper;
import com.daltetec.xichuangzhu.child.utils.DialogFactory;
import com.daltetec.xichuangzhu.child.utils.NetworkInfoManager;
import com.daltetec.xichuangzhu.child.utils.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoetryDetailFragment extends Fragment implements OnItemClickListener{
    /**
     * Work id as a string. It is parsed to an integer for the cloud queries and passed unchanged
     * to the local DAO.
     */
    private String workId;
    /**
     * Index of this page in the host's pager, compared against the host's originalPosition to
     * decide whether this page reports to the host.
     */
    private int position;
    private View view;
    /**
     * Loaded work, null until one of the loading paths succeeds. Click and tab handlers check it
     * before use.
     */
    public Works workItem;
    /**
     * Set from the checkLikeWork cloud reply in loadCollection. It stays false until that reply
     * arrives.
     */
    public Boolean isLiked = false;
    private CustomListView categoryIten;
    private TextView categoryTitle;
    private ListView quoteList;
    private TextView quoteTitle;
    private TextView audiotitle;
    private ListView audioList;
    private SelectableTextHelper mSelectableTextHelper;
    private SelectableTextHelper mSelectableTextHelper2;
    /**
     * Categories for this work, read in showData. onItemClick indexes it by the clicked position,
     * so its order must match what the category adapter shows.
     */
    private List<CollectionWorks> collectionKindses;
    private TextView workContent;
    public LinearLayout worksShotPng;
    /**
     * Last count stored by getNoteWritingCount. It keeps its previous value when the count query
     * fails.
     */
    public int noteCount = 0;
    private LinearLayout rightALine;
    /**
     * Shows the text of the currently selected tab. Only the tab listener and changeTxtSize touch
     * its text and size.
     */
    private TextView pocon;
    private TabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no arguments, workId stays null, and the local loading branch then stops at its
        // empty-id check.
        Bundle bundle=getArguments();
        if(bundle!=null){
            workId=bundle.getString("workId");
            position = bundle.getInt("position");
        }
        view = inflater.inflate(R.layout.fragment_poetry_detail, container, false);
        initView();
        return view;
    }
    private void initView() {
        worksShotPng=view.findViewById(R.id.woks_shot_layout);
        categoryTitle=view.findViewById(R.id.category_title);
        categoryIten=view.findViewById(R.id.category_item);
        // Spacing between category chips, in both directions.
        categoryIten.setDividerHeight(20);
        categoryIten.setDividerWidth(20);
        quoteTitle=view.findViewById(R.id.quote_title);
        quoteList=view.findViewById(R.id.quote_list);
        rightALine=view.findViewById(R.id.right_line);
        audiotitle=view.findViewById(R.id.audio_title);
        audioList=view.findViewById(R.id.audio_list);
        // initTab must come before changeTxtSize, because changeTxtSize sets the size on pocon,
        // which initTab looks up.
        initTab();
        changeTxtSize(-1);
        // The casts require the host to be a PoetryVpActivity. Only hosts opened from an author or
        // collection screen try the cloud first, and then only when the network is up.
        if(((PoetryVpActivity)getActivity()).fromAuthor||((PoetryVpActivity)getActivity()).fromCollect){
            if(NetworkInfoManager.isNetworkAvailable(getActivity())){
                getWorks();
            }else{
                if(TextUtils.isEmpty(workId)){
                    return;
                }
                if(getActivity()==null){
                    return;
                }
                CollectionKindListDao dao=new CollectionKindListDao(getActivity());
                workItem=dao.getWorksById(workId);
                showData();
                // Passes true only for the page the pager first opened on, and only before any
                // scroll. For example, if the host opened at index 3 and pre-built pages 2 and 4,
                // only page 3 pushes its like state and note count to the host's shared toolbar.
                if (getActivity() != null && !((PoetryVpActivity) getActivity()).isScrolled && position == ((PoetryVpActivity) getActivity()).originalPosition) {
                    loadCollection(true);
                    getNoteWritingCount(true);
                }else{
                    loadCollection(false);
                    getNoteWritingCount(false);
                }
            }
        }else{
            if(TextUtils.isEmpty(workId)){
                return;
            }
            if(getActivity()==null){
                return;
            }
            CollectionKindListDao dao=new CollectionKindListDao(getActivity());
            workItem=dao.getWorksById(workId);
            showData();
            if (getActivity() != null && !((PoetryVpActivity) getActivity()).isScrolled && position == ((PoetryVpActivity) getActivity()).originalPosition) {
                loadCollection(true);
                getNoteWritingCount(true);
            }else{
                loadCollection(false);
                getNoteWritingCount(false);
            }
        }
    }
    /**
     * Sets up the tab strip and pocon. Tabs themselves are added later by fillTheContent once a
     * work is loaded.
     */
    private void initTab() {
        pocon=view.findViewById(R.id.po_content);
        tabLayout=view.findViewById(R.id.title_tab);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_theme_clolr));
        tabLayout.setSelectedTabIndicatorHeight(Utils.dip2px(getActivity(),1));
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_gray),getResources().getColor(R.color.app_theme_clolr));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Clears any selection handles on the tab text before its text is replaced, so no
                // selection is left over from the previous tab's text.
                if(mSelectableTextHelper2!=null){
                    mSelectableTextHelper2.hideSelectView();
                    mSelectableTextHelper2.resetSelectionInfo();
                }
                if(workItem==null){
                    return;
                }
                // Matches on the tab label, so these literals must stay identical to the titles
                // passed to fillTheContent in showData.
                String title=(String)tab.getText();
                if(title.equals("序")){
                    pocon.setText(workItem.getIntro());
                }else if(title.equals("评析")){
                    pocon.setText(workItem.getAppreciation());
                }else if(title.equals("注释")){
                    pocon.setText(workItem.getAnnotation());
                }else if(title.equals("译文")){
                    pocon.setText(workItem.getTranslation());
                }else if(title.equals("赏析")){
                    pocon.setText(workItem.getMasterComment());
                }else if(title.equals("辑评")){
                    pocon.setText(workItem.getForeword());
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }
    /**
     * Fetches the first Works whose numeric workId matches. On an error or no match, nothing is
     * shown and no like or count request is made.
     */
    private void getWorks() {
        AVQuery<Works> query=AVQuery.getQuery(Works.class);
        query.whereEqualTo("workId",Integer.parseInt(workId));
        query.getFirstInBackground(new GetCallback<Works>() {
            @Override
            public void done(Works object, AVException e) {
                // Success runs the same display and reporting steps as the local path in initView.
                if(object!=null&&e==null){
                    workItem=object;
                    showData();
                    if (getActivity() != null && !((PoetryVpActivity) getActivity()).isScrolled && position == ((PoetryVpActivity) getActivity()).originalPosition) {
                        loadCollection(true);
                        getNoteWritingCount(true);
                    }else{
                        loadCollection(false);
                        getNoteWritingCount(false);
                    }
                }
            }
        });
    }
    /**
     * A flag of -1 reads the stored size level. Any other flag is saved first and then applied.
     * Level 0 gives 14, 1 gives 15 and 2 gives 16; any other level keeps 14. Only the tab text is
     * resized, not the poem body.
     */
    public void changeTxtSize(int flag) {
        if (flag == -1) {
            flag = SharedParametersService.getIntValue(getActivity(), SharedParametersService.POETRY_TEXT_SIZE);
        } else {
            SharedParametersService.saveIntValue(getActivity(), SharedParametersService.POETRY_TEXT_SIZE, flag);
        }
        int s=14;
        switch (flag){
            case 0:
                s=14;
                break;
            case 1:
                s=15;
                break;
            case 2:
                s=16;
                break;
       }
        pocon.setTextSize(s);
    }
    /**
     * Returns early when nothing is loaded or the fragment is detached. It is reached from
     * initView or from the getWorks callback.
     */
    public void showData() {
        if(workItem==null){
            return;
        }
        if(getActivity()==null){
            return;
        }
        CollectionKindListDao dao=new CollectionKindListDao(getActivity());
        TextView title=(TextView)view.findViewById(R.id.work_title);
        TextView  dynasty=(TextView)view.findViewById(R.id.dynasty);
        TextView author=(TextView)view.findViewById(R.id.author);
        // Opens the author screen using the object id of the work's author pointer, not the
        // displayed author name.
        author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(workItem==null) {return;}
                Intent intent= new Intent(getActivity(),PoetryAuthorAct.class);
                intent.putExtra("authorId",workItem.getAVObject("author").getObjectId());
                startActivity(intent);
            }
        });
        workContent=(TextView)view.findViewById(R.id.work_content);
        // Categories and quotes are keyed by the work's local id, not by workId.
        collectionKindses = dao.getCollectionWorksCatagory(workItem.getLocalWorkId());
        dynasty.setTag(workItem);
        author.setTag(workItem);
        title.setText(workItem.getTitle());
        dynasty.setText("["+workItem.getDynasty()+"]");
        author.setText(workItem.getAuthor());
        String content=workItem.getContent();
        workContent.setText(content);
        // Adds a tab only for each non-empty text, in this fixed order. A work with only a
        // translation and an appreciation gets two tabs: 评析 then 译文.
        fillTheContent("序",workItem.getIntro());
        fillTheContent("评析",workItem.getAppreciation());
        fillTheContent("注释",workItem.getAnnotation());
        fillTheContent("译文",workItem.getTranslation());
        fillTheContent("赏析",workItem.getMasterComment());
        fillTheContent("辑评",workItem.getForeword());
        // Hides only the category title when the list is empty, and registers this fragment as the
        // chip click handler.
        filCategoryItem(collectionKindses);
        List<Review> quoteses = dao.getCollectionWorksQuotes(workItem.getLocalWorkId());
        fillQuoteListContent(quoteses);
        fillAudioList();
        // For "indent", a LeadingMarginSpan of 60 pixels on the first line and 0 on the rest is
        // applied to the whole text, indenting the first line of each paragraph. It replaces the
        // plain text set above. For "center", the body is centred instead. Any other layout keeps
        // the view's default placement.
        if (workItem != null && "indent".equals(workItem.getLayout())) {
            SpannableStringBuilder spannableString = new SpannableStringBuilder(content);
            LeadingMarginSpan.Standard leadingMarginSpan = new LeadingMarginSpan.Standard(60, 0);
            spannableString.setSpan(leadingMarginSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            workContent.setText(spannableString);
        } else if (workItem!= null && "center".equals(workItem.getLayout())) {
            workContent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }
        // Runs last because it needs workContent, which is assigned earlier in this method.
        initSelected();
    }

    /**
     * Adds a tab titled with the given label when its content is non-empty. Labels are reused as
     * keys by the tab listener.
     */
    private void fillTheContent(String title,String content){
        if(!TextUtils.isEmpty(content)){
            TabLayout.Tab tab2=tabLayout.newTab();
            tabLayout.addTab(tab2.setText(title));
        }
    }

    /**
     * Null and empty lists both hide the title. The long-click handler returns false, so long
     * presses are not consumed.
     */
    private void filCategoryItem(List<CollectionWorks> list){
        if(list==null||list.isEmpty()){
            categoryTitle.setVisibility(View.GONE);
        } else {
            if(getActivity()==null) {return; }
            CollectionWorkCatagoryAdapter adapter = new CollectionWorkCatagoryAdapter(getActivity(),list);
            categoryIten.setAdapter(adapter);
            categoryIten.setOnItemClickListener(this);
            categoryIten.setOnItemLongClickListener(new OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                    return false;
                }
            });
        }
    }

    /**
     * The click listener is attached even for empty lists. Each row's Review object is passed
     * whole to the quote screen under that screen's simple class name.
     */
    private void fillQuoteListContent(List<Review> list){
        quoteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Review item = (Review) adapterView.getAdapter().getItem(i);
                Intent it = new Intent(getActivity(), QuotesAct.class);
                it.putExtra(QuotesAct.class.getSimpleName(), item);
                startActivity(it);
            }
        });
        // An empty list hides only the title, leaving the list view without an adapter.
        if(list==null||list.isEmpty()){
            quoteTitle.setVisibility(View.GONE);
        } else {
            if(getActivity()==null) {return; }
            CollectionWorkQuotesAdapter adapter = new CollectionWorkQuotesAdapter(getActivity(),list);
            quoteList.setAdapter(adapter);
        }
    }

    /**
     * The right-hand line opens the comment-kinds screen and tells it the request came from the
     * detail screen. It stays hidden unless the cloud returns at least one audio post.
     */
    private void fillAudioList(){
        rightALine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(getActivity(), CommentKindsActivity.class);
                it.putExtra("from", PoetryDetailAct.class.getSimpleName());
                it.putExtra(Works.class.getSimpleName(), workItem);
                startActivity(it);
            }
        });
        Map<String, Object> params = new HashMap<>();
        // The cloud function is keyed by the work's object id, unlike the count query, which uses
        // the numeric workId.
        params.put("workId", workItem.getObjectId());
        AVCloud.rpcFunctionInBackground("getSelectedAudios", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                if (e == null && object != null) {
                    List<LikePost> likeposts = (List<LikePost>) object;
                    if(likeposts.size()>0){
                        for (LikePost item : likeposts) {
                            // Quote and title are blanked on every returned post before the
                            // adapter gets the list.
                            item.setQuote("");
                            item.setTitle("");
                        }
                        rightALine.setVisibility(View.VISIBLE);
                        PostAdapter postAdapter = new PostAdapter(getActivity(), likeposts, false, false, false,false);
                        audioList.setAdapter(postAdapter);
                    }
                }
            }
        });
    }

    /**
     * Builds one selection helper for the body and one for the tab text, with the same colours and
     * a 20 dp handle. The two listeners behave the same.
     */
    private void initSelected() {
        if (workContent == null) {
            return;
        }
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
        mSelectableTextHelper2.setSelectListener(new OnSelectListener() {
            @Override
            public void onTextSelected(CharSequence selectedText) {
            }

            @Override
            public void onExcerptClicked(final CharSequence content) {
                // Without a logged-in user, the excerpt is not saved and the login screen opens
                // instead.
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    if (content != null && workItem != null) {
                        // Stores the selection as an "OriginalWork" object owned by the current
                        // user, with an empty title and the work's author name. It is saved in the
                        // background.
                        AVObject post = new AVObject("OriginalWork");
                        post.put("user", AVUser.getCurrentUser());
                        post.put("title", "");
                        post.put("content", content);
                        post.put("author", workItem.getAuthor());
                        post.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                // The save may finish after the fragment has detached, in which
                                // case nothing is started.
                                if (getActivity() == null) {
                                    return;
                                }
                                if (e == null) {
                                    Review quotes = new Review();
                                    quotes.setAuthor(workItem.getAuthor());
                                    // The quote screen receives a locally built Review, with the
                                    // saved card's id as quoteId.
                                    quotes.setQuote((String) content);
                                    Intent it = new Intent(getActivity(), QuotesAct.class);
                                    it.putExtra(QuotesAct.class.getSimpleName(), quotes);
                                    it.putExtra("quoteId", post.getObjectId());
                                    startActivity(it);
                                } else {
                                    // On a failed save, only a hint dialog is shown and the
                                    // selection is not retried.
                                    DialogFactory.hintDialog(getActivity(), "摘录失败，请重试");
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onSearch(CharSequence content) {
                // A single selected character opens a dictionary lookup page. Longer text opens a
                // general web search. The text is appended to the query string as it is.
                if(content==null){return;}
                Uri uri;
                if(content.length()==1){
                    uri = Uri.parse("http://hanyu.baidu.com/zici/s?wd="+content);
                }else{
                    uri = Uri.parse("http://www.baidu.com/s?wd="+content);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        // Same excerpt and search handling as the tab-text helper, applied to the poem body.
        mSelectableTextHelper.setSelectListener(new OnSelectListener() {
            @Override
            public void onTextSelected(CharSequence selectedText) {
            }

            @Override
            public void onExcerptClicked(final CharSequence content) {
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    if (content != null && workItem != null) {
                        AVObject post = new AVObject("OriginalWork");
                        post.put("user", AVUser.getCurrentUser());
                        post.put("title", "");
                        post.put("content", content);
                        post.put("author", workItem.getAuthor());
                        post.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (getActivity() == null) {
                                    return;
                                }
                                if (e == null) {
                                    Review quotes = new Review();
                                    quotes.setAuthor(workItem.getAuthor());
                                    quotes.setQuote((String) content);
                                    Intent it = new Intent(getActivity(), QuotesAct.class);
                                    it.putExtra(QuotesAct.class.getSimpleName(), quotes);
                                    it.putExtra("quoteId", post.getObjectId());
                                    startActivity(it);
                                } else {
                                    DialogFactory.hintDialog(getActivity(), "摘录失败，请重试");
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onSearch(CharSequence content) {
                if(content==null){return;}
                Uri uri;
                if(content.length()==1){
                     uri = Uri.parse("http://hanyu.baidu.com/zici/s?wd="+content);
                }else{
                     uri = Uri.parse("http://www.baidu.com/s?wd="+content);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position indexes collectionKindses directly. The DAO expands that entry into
        // a full Collections object for the category list screen.
        CollectionWorks collectionWorks = collectionKindses.get(position);
        CollectionKindListDao dao = new CollectionKindListDao(getActivity());
        Collections collections = dao.getCollections(collectionWorks);
        Intent intent = new Intent(getActivity(), CatagoryListAct.class);
        intent.putExtra(Collections.class.getSimpleName(), collections);
        startActivity(intent);
    }

    /**
     * Needs both a logged-in user and a loaded work, and does nothing otherwise. The checkLikeWork
     * reply is a map whose "liked" Boolean becomes isLiked. The host is told only when isShow is
     * true and the fragment is still attached.
     */
    public void loadCollection(final Boolean isShow) {
        if (AVUser.getCurrentUser() == null || workItem == null) {
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", AVUser.getCurrentUser().getObjectId());
        params.put("workId", workItem.getObjectId());
        AVCloud.callFunctionInBackground("checkLikeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null && o != null) {
                    Map<String, Object> result = (Map<String, Object>) o;
                    Boolean liked = (Boolean) result.get("liked");
                    isLiked = liked;
                    if (getActivity() != null && isShow)
                        ((PoetryVpActivity) getActivity()).loadCollection(isLiked);
                }
            }
        });
    }
    /**
     * Counts LikePost rows that match all three conditions together: the numeric workId, hide
     * equal to false, and isWorkAccessory equal to true. If five visible accessory posts exist for
     * this work, noteCount becomes 5, and the host displays 5 only when isShow is true.
     */
    private void getNoteWritingCount(final boolean isShow) {
        AVQuery<LikePost> postQuery1 = AVQuery.getQuery(LikePost.class);
        postQuery1.whereEqualTo("workId", Integer.valueOf(workId));
        AVQuery<LikePost> postQuery2 = AVQuery.getQuery(LikePost.class);
        postQuery2.whereEqualTo("hide", false);
        AVQuery<LikePost> postQuery3 = AVQuery.getQuery(LikePost.class);
        postQuery3.whereEqualTo("isWorkAccessory", true);
        AVQuery<LikePost> mainQuery = AVQuery.and(Arrays.asList(postQuery1, postQuery2, postQuery3));
        mainQuery.countInBackground(new CountCallback() {
            @Override
            public void done(int i, AVException e) {
                // A failed count leaves noteCount at its previous value and does not update the
                // host.
                if (e != null) {
                    return;
                }
                noteCount = i;
                if (getActivity() != null && isShow)
                    ((PoetryVpActivity) getActivity()).showCount(noteCount);
            }
        });
    }

}
