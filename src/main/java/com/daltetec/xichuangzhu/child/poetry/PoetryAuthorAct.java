/*
 * Shows one author's details in a list header, with the author's works listed below and a
 * favourite toggle. With a network connection, onCreate fetches the author by the intent's
 * "authorId", then loads works one page at a time as the user scrolls to the bottom, and checks
 * favourite status. Offline, it reads the author and all their works from LibraryDao. collect and
 * unCollect call cloud functions and then call loadCollect, which sets `liked` and the icon;
 * onClick reads `liked` to choose between adding and removing. Tapping a work opens the viewer
 * with the ids of all loaded works.
 */
package com.daltetec.xichuangzhu.child.poetry;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GetCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.dao.LibraryDao;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.model.Authors;
import com.daltetec.xichuangzhu.child.poetry.adapter.PoetryAuthorAdapter;
import com.daltetec.xichuangzhu.child.poetry.model.Works;
import com.daltetec.xichuangzhu.child.utils.LoadingDialog;
import com.daltetec.xichuangzhu.child.utils.NetworkInfoManager;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;
import com.daltetec.xichuangzhu.child.widget.MenuDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoetryAuthorAct  extends XCZBaseFragmentActivity  implements AdapterView.OnItemClickListener ,View.OnClickListener{

    private Authors authors;
    private View headerView;
    private LibraryDao dao;
    /**
     * The adapter displays this list; server pages and the local list are appended to it.
     */
    private List<Works> worksList = new ArrayList<>();
    private TextView tv_works_num;
    /**
     * Used as the server object id when online and as the LibraryDao lookup key when offline.
     */
    private String authorId;
    private PoetryAuthorAdapter mAdapter;
    private LoadingDialog dialog;
    private ListView stickyList;
    private RelativeLayout au_quote;
    private ImageButton img_menu;
    /**
     * Last status reported by checkLikeAuthor; it stays false until that call returns, so a tap
     * before then tries to add the favourite.
     */
    private boolean liked;
    private ImageView collect;

    private int pageCount = 20;
    private int pageIndex = 1;
    /**
     * Set while a works page is in flight so that scroll events do not start a second request.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_author);
        dialog = new LoadingDialog(this);
        img_menu = (ImageButton) findViewById(R.id.img_menu);
        collect = (ImageView) findViewById(R.id.collect);
        collect.setOnClickListener(this);
        au_quote = (RelativeLayout) findViewById(R.id.au_quote);
        au_quote.setOnClickListener(this);
        stickyList = (ListView) findViewById(R.id.list);
        stickyList.setOnItemClickListener(this);
        // Added as a list header before setAdapter, so list positions are shifted by one.
        headerView = getLayoutInflater().inflate(R.layout.activity_author_header,null);
        authorId=getIntent().getStringExtra("authorId");
        stickyList.addHeaderView(headerView);
        mAdapter = new PoetryAuthorAdapter(this,worksList);
        stickyList.setAdapter(mAdapter);
        // The scroll pager exists only on the online path; offline loads every work at once.
        if (NetworkInfoManager.isNetworkAvailable(this)) {
            getAuthor();

            stickyList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override

                public void onScrollStateChanged(AbsListView view, int scrollState) {

                    //判断滚动到底部

                    if (scrollState == 0 && !isLoading) {

                        // The next page loads only when scrolling has stopped on the last row and
                        // at least pageCount works are loaded. With 20 loaded, page 2 is requested
                        // and skips 20.
                        if (stickyList.getLastVisiblePosition() ==

                                (stickyList.getCount() - 1) && worksList.size() > (pageCount -1) ) {

                            // Incremented before the request; getWorks moves it back only when the
                            // query reports an error.
                            pageIndex++;

                            getWorks();

                        }

                    }

                }



                @Override

                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }

            });

        }else{

            dao = new LibraryDao(this);
            authors = dao.getAuthorsByid(authorId);
            // An unknown author leaves the screen empty.
            if(authors==null){
                return;
            }
            showData();
            getLocalWorks();
            loadCollect();
        }
    }

    /**
     * On success the dialog stays up, because getWorks shows it again and dismisses it when the
     * works arrive.
     */
    private void getAuthor(){
        dialog.show();
        AVQuery<Authors> aAVQuery=AVQuery.getQuery(Authors.class);
        aAVQuery.getInBackground(authorId, new GetCallback<Authors>() {
            @Override
            public void done(Authors a, AVException e) {
                if(e==null&&a!=null){
                    authors = a;
                    showData();
                    getWorks();
                    loadCollect();
                }else{
                    dialog.dismiss();
                }

            }
        });
    }

    private void getWorks(){
        isLoading = true;
        dialog.show();
        AVQuery<Works> aAVQuery=AVQuery.getQuery(Works.class);
        aAVQuery.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        // Filters by the author object, so `authors` must already be set.
        aAVQuery.whereEqualTo("author", authors);
        aAVQuery.limit(pageCount);
        // Page 3 skips (3-1)*20 = 40 works and fetches the next 20.
        aAVQuery.skip((pageIndex - 1) * pageCount);
        // Most viewed works first.
        aAVQuery.addDescendingOrder("viewsCount");
        aAVQuery.findInBackground(new FindCallback<Works>() {
            @Override
            public void done(List<Works> aWorksList, AVException e) {
                // Either an error or an empty page shows the "no more works" toast.
                if(e==null && aWorksList != null && aWorksList.size()>0){
                    worksList.addAll(aWorksList);
                    mAdapter.notifyDataSetChanged();
                }else{
                    ToastUtils.shortShowToast("暂无更多作品");
                    // After an empty page without an error, pageIndex stays advanced.
                    if(e!=null && pageIndex>1)
                    pageIndex--;
                }
                if(dialog !=null)
                dialog.dismiss();
                isLoading = false;

            }
        });
    }

    /**
     * Reads every work of the author on a background thread, then appends them on the UI thread.
     */
    private void getLocalWorks(){
        dialog.show();
        AsyncTask<Object,Integer,List<Works>> asyncTask=new AsyncTask<Object, Integer, List<Works>>() {
            @Override
            protected List<Works> doInBackground(Object... params) {
                return dao.getWorksByAuthorId(authorId);
            }

            @Override
            protected void onPostExecute(List<Works> aWorksList) {
                dialog.dismiss();
                if(aWorksList==null){
                    return;
                }
                worksList.addAll(aWorksList);
                // Replaces the count that showData set from getWorksCount with the number of works
                // loaded locally.
                tv_works_num.setText("作品 / "+worksList.size());
                mAdapter.notifyDataSetChanged();
            }
        };
        asyncTask.execute();

    }

    /**
     * Must run before getLocalWorks, because it assigns tv_works_num, which getLocalWorks updates.
     */
    private void showData(){
        TextView title_tv=(TextView)headerView.findViewById(R.id.author_and_title);
        TextView tv_dynasty=(TextView)headerView.findViewById(R.id.tv_dynasty);
        TextView tv_intro=(TextView)headerView.findViewById(R.id.tv_intro);
        tv_works_num = (TextView)headerView.findViewById(R.id.tv_works_num);

        title_tv.setText(authors.getName());
        tv_dynasty.setText("["+authors.getDynasty()+"] "+authors.getBirth_year()+"~"+authors.getDeath_year());
        tv_intro.setText(authors.getIntro());
        tv_works_num.setText("作品 / "+authors.getWorksCount());
        // The author is stored on the menu button so openMenu can read it back from the view's
        // tag.
        img_menu.setTag(authors);
    }

    public void openMenu(View view){
        // The menu has a single entry; position 0 opens the author's wiki link.
        final Authors authors= (Authors) view.getTag();
        List<String> menuList=new ArrayList<>();
        menuList.add("百科");

        final MenuDialog.Builder builder = new MenuDialog.Builder(this);
        builder.showItem(menuList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position){
                    case 0:
                        if(authors != null)
                        openBaike(authors.getBaidu_wiki());
                        break;
                    default:
                        break;
                }
                builder.dismiss();
            }
        });
    }


    public void onComeBackForFinish(View view){
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Passes the ids of all loaded works as strings, together with the tapped index, so the
        // viewer can page through them.
        ArrayList<String> workList=new ArrayList<>();
        for (Works works:worksList){
            workList.add(works.getLocalWorkId()+"");
        }
        Intent in = new Intent(this,PoetryVpActivity.class);
        in.putExtra("workList",workList);
        in.putExtra("position",position-1);//因为有了header去了一个
        in.putExtra("fromAuthor",true);
        startActivity(in);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.collect:
                // Chooses between removing and adding based on the last status loadCollect
                // reported.
                if(liked){
                    unCollect();
                }else{
                    collect();
                }
                break;
            case R.id.au_quote:
                if(null != authors)
                startActivity(new Intent(this,AuthorQuoteActivity.class).putExtra("authorId",authors.getLocalAuthorId()+""));
                break;
        }
    }

    /**
     * Asks "checkLikeAuthor" for the current status and sets the icon. Any failure shows the off
     * icon but leaves `liked` unchanged.
     */
    private void loadCollect(){
        if(AVUser.getCurrentUser()==null)
            return;
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", AVUser.getCurrentUser().getObjectId());
        params.put("authorId", authors.getObjectId());

        AVCloud.callFunctionInBackground("checkLikeAuthor", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                if(e==null && object!=null){
                    Map<String, Object> result = (Map<String, Object>)object;
                    // The result must hold a Boolean under "liked" for this unboxing to succeed.
                    liked=(Boolean)result.get("liked");
                    if(liked){
                        collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_on));
                    }else{
                        collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
                    }
                }else{
                    collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
                }
            }
        });
    }

    /**
     * Opens login without a signed-in user; does nothing until the author is loaded.
     */
    private void collect(){
        if(AVUser.getCurrentUser()==null){
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        if(authors==null)
            return;

        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", AVUser.getCurrentUser().getObjectId());
        map.put("authorId", authors.getObjectId());
        AVCloud.callFunctionInBackground("likeAuthor", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                if(e==null && object!=null){
                    Map result = (Map)object;
                    boolean flag=(Boolean) result.get("succeeded");

                    // Every outcome re-queries the status rather than flipping `liked` locally, so
                    // the icon follows what the server reports.
                    if(flag){
                        ToastUtils.shortShowToast("收藏成功");
                        loadCollect();
                    }else{
                        ToastUtils.shortShowToast("收藏失败");
                        loadCollect();
                    }
                }else{
                    ToastUtils.shortShowToast("收藏失败");
                    loadCollect();
                }
            }
        });
    }

    /**
     * Requires a signed-in user.
     */
    private void unCollect(){

        // Same request shape as collect, sent to "unlikeAuthor".
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", AVUser.getCurrentUser().getObjectId());
        map.put("authorId", authors.getObjectId());
        AVCloud.callFunctionInBackground("unlikeAuthor", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                if(e==null && object!=null){
                    Map result = (Map)object;
                    boolean flag=(Boolean) result.get("succeeded");

                    // As in collect, each outcome calls loadCollect to refresh `liked` and the
                    // icon.
                    if(flag){
                        ToastUtils.shortShowToast("取消收藏成功");
                        loadCollect();
                    }else{
                        ToastUtils.shortShowToast("取消收藏失败");
                        loadCollect();
                    }
                }else{
                    ToastUtils.shortShowToast("取消收藏失败");
                    loadCollect();
                }
            }
        });
    }

}
