/*
 * Runs a combined search screen where each change to the search box starts fresh lookups for the
 * new text. The results fill three sections: authors, works and users. Each section shows at most
 * four rows, plus a "more" row when more came back. Authors always come from the local database
 * through LoadWorksTask. Works come from the local database when no network is available, and
 * otherwise from the searchWorks cloud function. Users come from an AVQuery on username. The field
 * key holds the latest text, and the network callbacks drop replies whose request text no longer
 * equals it. An empty box shows the search history instead.
 */
package com.daltetec.xichuangzhu.child.poetry;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XichuangzhuApplication;
import com.daltetec.xichuangzhu.child.adapter.MyAttentionAdapter;
import com.daltetec.xichuangzhu.child.dao.LibraryDao;
import com.daltetec.xichuangzhu.child.dao.WorksDao;
import com.daltetec.xichuangzhu.child.me.MyBaseActivity;
import com.daltetec.xichuangzhu.child.me.MyHomePageActivity;
import com.daltetec.xichuangzhu.child.me.SearchUserActivity;
import com.daltetec.xichuangzhu.child.model.Authors;
import com.daltetec.xichuangzhu.child.poetry.adapter.WorksAdapter;
import com.daltetec.xichuangzhu.child.poetry.model.LocalWorks;
import com.daltetec.xichuangzhu.child.poetry.model.Works;
import com.daltetec.xichuangzhu.child.utils.L;
import com.daltetec.xichuangzhu.child.utils.NetworkInfoManager;
import com.daltetec.xichuangzhu.child.utils.SoftkeyboardUtils;
import com.daltetec.xichuangzhu.child.widget.AutoClearEditText;
import com.daltetec.xichuangzhu.child.widget.SearchHistoryView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import taobe.tec.jcc.JChineseConvertor;

public class SearchAllActivity extends MyBaseActivity{

    /**
     * Set to true in startLoadWorksTask and back to false at the end of onPostExecute.
     */
    private boolean isLoading;

    private SearchHistoryView searchHistoryView;

    private ListView authLv;    //作者列表


    private LinearLayout authLine;


    private AutoClearEditText searchEditText;  //搜索输入框

    /**
     * Holds the latest text of the search box, updated on every change. It is null until the first
     * edit, passed to the "more" screens and to the adapters' setKey, and compared in the network
     * callbacks to discard outdated replies.
     */
    private String key;

    private WorksAdapter worksAdapter;
    /**
     * Author rows also use WorksAdapter, because LoadWorksTask turns each author into a Works
     * object before display.
     */
    private WorksAdapter authAdapter;

    private List<Works> workList = new ArrayList<>();
    /**
     * Row i here was built from authorsList entry i, and the author item click depends on that
     * alignment.
     */
    private List<Works> authworkList = new ArrayList<>();

    private LinearLayout workLine;
    private LinearLayout userLine;
    private RelativeLayout workRel;
    private RelativeLayout authRel;
    private RelativeLayout userRel;

    private ListView userLv;        //用户列表
    private MyAttentionAdapter userAdapter;
    private List<AVUser> userList = new ArrayList<>();
    private ListView workLv; //诗词列表
    /**
     * Raw authors from the last local author search; only replaced together with authworkList in
     * onPostExecute.
     */
    private List<Authors> authorsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_all);
        initView();
    }



    /**
     * Its single View parameter matches the signature of a layout onClick handler; it simply
     * closes the screen.
     */
    public void onComeBackForFinish(View v) {
        finish();
    }


    //----------------------------------- Init ------------------------------------------------------

    private void initView() {
        searchHistoryView = (SearchHistoryView) findViewById(R.id.search_history);
        searchEditText = (AutoClearEditText) findViewById(R.id.search_edit_text);
        searchEditText.requestFocus();
        authLv = (ListView) findViewById(R.id.search_list_author);
        workLv = (ListView) findViewById(R.id.search_list_work);
        userLv = (ListView) findViewById(R.id.search_list_user);
        authLine = (LinearLayout) findViewById(R.id.author_search);
        workLine = (LinearLayout) findViewById(R.id.works_search);
        userLine = (LinearLayout) findViewById(R.id.user_search);

        authRel = (RelativeLayout) findViewById(R.id.author_more);
        workRel = (RelativeLayout) findViewById(R.id.work_more);
        userRel = (RelativeLayout) findViewById(R.id.user_more);

        // The adapters keep these list objects, so later searches clear and refill the same lists
        // instead of assigning new ones.
        worksAdapter = new WorksAdapter(this, workList);
        authAdapter = new WorksAdapter(this, authworkList);
        userAdapter = new MyAttentionAdapter(this, userList,false);

        authLv.setAdapter(authAdapter);
        workLv.setAdapter(worksAdapter);
        userLv.setAdapter(userAdapter);

        setSearchEditTextChangedListener();
        setOnClickListener();
    }

    //设置历史记录、“更多”及列表的点击事件
    private void setOnClickListener() {
        // Writing the tapped word into the box fires onTextChanged, which runs the full search;
        // setSelection then puts the cursor after the word.
        searchHistoryView.setOnClickHistory(new SearchHistoryView.ClickHistoryListener() {

            @Override
            public void clickHistory(String word) {
                if (word == null) {return;}
                searchEditText.setText(word);
                searchEditText.setSelection(word.length());
            }
        });

        authRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each "more" row opens the full search screen with the current key; the type
                // extra tells it which kind of result to list.
                Intent intent = new Intent(SearchAllActivity.this,SearchActivity.class);
                intent.putExtra("type","author");
                intent.putExtra("search",key);
                startActivity(intent);
            }
        });

        workRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SearchAllActivity.this,SearchActivity.class);
                intent.putExtra("type","work");
                intent.putExtra("search",key);
                startActivity(intent);
            }
        });

        userRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SearchAllActivity.this,SearchUserActivity.class);
                intent.putExtra("search",key);
                startActivity(intent);
            }
        });


        //作者列表点击 进入作者详情
        authLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchAllActivity.this,PoetryAuthorAct.class);
                // Looks up the author by position in authorsList, which lines up with the
                // displayed rows because both come from the same query in the same order.
                intent.putExtra("authorId",authorsList.get(position).getObjectId());
                startActivity(intent);
            }
        });

        //诗词列表点击 进入详情
        workLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole Works item from the adapter is passed under its class simple name as
                // the extra key.
                Works works = ((Works) parent.getItemAtPosition(position));
                Intent intent = new Intent(SearchAllActivity.this, PoetryDetailAct.class);
                intent.putExtra("from", SearchActivity.class.getSimpleName());
                intent.putExtra(Works.class.getSimpleName(), works);
                startActivity(intent);
            }
        });

        //用户详情页
        userLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AVUser user = AVUser.getCurrentUser();
                String myId = "";
                if (user != null) {
                    myId = user.getObjectId();
                }
                String touserId = userList.get(position).getObjectId();
                Intent intent = new Intent(SearchAllActivity.this, MyHomePageActivity.class);
                intent.putExtra("back", "返回");
                intent.putExtra("user", (Parcelable) userList.get(position));
                // flag is true when the tapped user's objectId equals the signed-in user's
                // objectId.
                intent.putExtra("flag", myId.equals(touserId));
                startActivity(intent);
            }
        });
    }

    //设置搜索关键字输入框
    private void setSearchEditTextChangedListener() {
        //自动弹出键盘
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus opens the keyboard; losing focus does nothing.
                if (hasFocus == false) {
                    return;
                }
                SoftkeyboardUtils.showSoftWareInput(searchEditText);
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // key is updated before any search starts. For example, typing "李" then "李白" sets
                // key to "李白", so a late reply for "李" fails the equality check in the callbacks
                // and is dropped.
                key = s.toString();
                if (TextUtils.isEmpty(key)) {
                    // With an empty box no search is started; the history list is shown and
                    // refreshed instead.
                    searchHistoryView.setVisibility(View.VISIBLE);
                    searchHistoryView.updataHistory();
                } else {
                    searchHistoryView.setVisibility(View.GONE);
                    //本地查询作者
                    new LoadWorksTask("author").startLoadWorksTask(key);
                    // Connectivity decides where works come from: the local database when offline,
                    // the cloud function when online.
                    if (!NetworkInfoManager.isNetworkAvailable(SearchAllActivity.this)) {
                        //查询本地
                        new LoadWorksTask("work").startLoadWorksTask(key);
                    } else {//查询网络
                        searchWorks(key);
                    }
                    // Users are queried over the network without the connectivity check used for
                    // works.
                    searchUser(key);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    //------------------------------ Network --------------------------

    //根据关键字查诗词
    private void searchWorks(final String key) {
        // Blank text sends no request.
        if (TextUtils.isEmpty(key)) { return; }
        String sKey = key;
        // tr tells the cloud function which script the query is in. If the app's fanjian setting
        // is "1", the key is converted traditional→simplified and tr stays "0"; otherwise it is
        // converted simplified→traditional and tr becomes "1". If the converter throws
        // IOException, the raw key is sent with tr "0".
        String tr = "0";
        try {
            String fanjian = XichuangzhuApplication.getInstance().getFanjian();
            if (fanjian.equals("1")) sKey = JChineseConvertor.getInstance().t2s(key);
            else {
                sKey = JChineseConvertor.getInstance().s2t(key);
                tr = "1";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("q", sKey);
        params.put("tr", tr);
        AVCloud.rpcFunctionInBackground("searchWorks", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                // Replies for a key that is no longer current are ignored.
                if (!key.equals(SearchAllActivity.this.key)) { return; }
                if (e == null && object != null) {
                    // The reply object is cast straight to List<Works>; an empty list hides the
                    // section just like an error does.
                    List<Works> mlist1 = (List<Works>) object;
                    if (mlist1 != null && mlist1.size() > 0) {
                        //数据
                        workLine.setVisibility(View.VISIBLE);
                        workList.clear();
                        // For example, seven results show rows 0–3 and make the "more" row
                        // visible, while four results show all four and hide it.
                        if(mlist1.size()>4){
                            workRel.setVisibility(View.VISIBLE);
                            workList.addAll(mlist1.subList(0, 4));
                        }else {
                            workRel.setVisibility(View.GONE);
                            workList.addAll(mlist1);
                        }
                        // After the stale check above, the activity's key equals the key this
                        // request was made for.
                        worksAdapter.setKey(SearchAllActivity.this.key);
                        worksAdapter.notifyDataSetChanged();
                        //更新列表

                    } else {
                        workLine.setVisibility(View.GONE);
                    }
                } else {
                    workLine.setVisibility(View.GONE);
                    // On failure the works section is hidden, and the message is logged when an
                    // exception is present.
                    L.e("searchWorks" + (e != null ? e.getMessage() : ""));
                }
            }
        });
    }

    //根据关键字查用户
    private void searchUser(String name) {
        AVQuery<AVUser> query = AVQuery.getQuery(AVUser.class);
        // Asking for five users is enough to tell whether more than four exist; in that case the
        // first four are shown along with the "more" row.
        query.whereContains("username", name);
        query.limit(5);
        query.findInBackground(new FindCallback<AVUser>() {
            @Override
            public void done(List<AVUser> avObjects, AVException avException) {
                // Replies for a key that is no longer current are ignored.
                if (!name.equals(SearchAllActivity.this.key)) { return; }
                if (avObjects != null && avObjects.size() > 0) {
                    userLine.setVisibility(View.VISIBLE);
                    userList.clear();
                    if(avObjects.size()>4){
                        userRel.setVisibility(View.VISIBLE);
                        userList.addAll(avObjects.subList(0,4));
                    }else {
                        userRel.setVisibility(View.GONE);
                        userList.addAll(avObjects);
                    }
                    userAdapter.notifyDataSetChanged();

                }else {
                    userLine.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // key is null on the first resume, so nothing is stored then. When the user returns from a
        // screen opened here, the current search text is added to the history.
        if (!TextUtils.isEmpty(key))
            searchHistoryView.addToHistory(key);
    }

    //--------------------------------- AsyncTask ---------------------------------------------------

    class LoadWorksTask extends AsyncTask<String, Integer, List<Works>> {

        /**
         * search is the text passed to execute. authors is filled on the background thread and
         * read later in onPostExecute on the UI thread.
         */
        private String search;
        private WorksDao worksDao;
        private LibraryDao libraryDao;
        private String type;
        private List<Authors> authors;

        /**
         * "author" selects the author lookup; any other type falls through to the works lookup.
         */
        public LoadWorksTask(String type) {
            this.type = type;
        }

        /**
         * Creates both DAOs on the calling thread, then execute runs doInBackground off the UI
         * thread and onPostExecute back on it; call it only once per instance.
         */
        public void startLoadWorksTask(String key) {
            isLoading = true;

            worksDao = new WorksDao(SearchAllActivity.this);
            libraryDao = new LibraryDao(SearchAllActivity.this);
            execute(key);
        }

        @Override
        protected List<Works> doInBackground(String... params) {
            search = params[0];
            List<Works> list0 = new ArrayList<Works>();
            if("author".equals(type)){
                // Fetches at most five authors, starting at offset 0. authorsList is replaced
                // on the UI thread in onPostExecute, since the item click handler reads it.
                authors = libraryDao.getAuthorsOrderByDynastyLimit(search,0,5);
                // A null author list yields an empty result, which hides the author section in
                // onPostExecute.
                if (authors == null) {
                    return list0;
                }
                // Each author costs one extra quote lookup. The author becomes a display row with
                // the name as title, the quote (or empty text) as content, the dynasty in the
                // author field, and the author's objectId as the remote id.
                for (Authors author : authors) {
                    author.setQuotes(libraryDao.getQuotesByAuthor(author));
                    LocalWorks lworks = new LocalWorks();
                    lworks.setTitle(author.getName());
                    if(author.getQuotes()!=null){
                        lworks.setContent(author.getQuotes().getQuote());
                    }else {
                        lworks.setContent("");
                    }
                    lworks.setAuthor(author.getDynasty());
                    lworks.setAuthor_remote_id(author.getObjectId());
                    list0.add(lworks.toWorks());
                }
            }else {
                // As with authors, five rows are requested so that more than four can trigger the
                // "more" row.
                list0 = worksDao.getWorks(search,0,5);
            }
            return list0;
        }

        @Override
        protected void onPostExecute(List<Works> result) {
            // A null or empty result hides only the section matching this task's type.
            if (result != null && result.size() > 0) {
                if("author".equals(type)){
                    authLine.setVisibility(View.VISIBLE);
                    // Replaced with the same list the rows were built from, so item positions
                    // still match authorsList.
                    authorsList = authors;
                    authworkList.clear();
                    if(result.size()>4){
                        authRel.setVisibility(View.VISIBLE);
                        authworkList.addAll(result.subList(0, 4));
                    }else {
                        authRel.setVisibility(View.GONE);
                        authworkList.addAll(result);
                    }
                    // This uses the activity's current key, which may already differ from search
                    // if the text changed while the task ran.
                    authAdapter.setKey(key);
                    authAdapter.notifyDataSetChanged();
                }else {
                    workLine.setVisibility(View.VISIBLE);
                    workList.clear();
                    if(result.size()>4){
                        workRel.setVisibility(View.VISIBLE);
                        workList.addAll(result.subList(0, 4));
                    }else {
                        workRel.setVisibility(View.GONE);
                        workList.addAll(result);
                    }
                    //更新列表
                    worksAdapter.setKey(key);
                    worksAdapter.notifyDataSetChanged();
                }
            } else {
                //无数据
                if("author".equals(type)){
                    authLine.setVisibility(View.GONE);
                }else {
                    workLine.setVisibility(View.GONE);
                }
            }

            isLoading = false;
        }

    }
}
