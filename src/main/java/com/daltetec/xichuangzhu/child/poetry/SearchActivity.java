/*
 * Lists works, or authors shown as work rows, that match a search key, and reacts to a tap
 * according to the "type" extra. With "writework" it returns the work to the caller with result
 * code 11, with "author" it opens the author page, and otherwise it opens the work's detail.
 * Author searches and offline work searches read pages from the local database through
 * LoadWorksTask. Online work searches call the "searchWorks" cloud function once and are not
 * paged. workList is the adapter's backing list, and in author mode listAuthors must stay aligned
 * with it by position.
 */
package com.daltetec.xichuangzhu.child.poetry;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XichuangzhuApplication;
import com.daltetec.xichuangzhu.child.dao.LibraryDao;
import com.daltetec.xichuangzhu.child.dao.WorksDao;
import com.daltetec.xichuangzhu.child.me.MyBaseActivity;
import com.daltetec.xichuangzhu.child.model.Authors;
import com.daltetec.xichuangzhu.child.poetry.adapter.WorksAdapter;
import com.daltetec.xichuangzhu.child.poetry.model.LocalWorks;
import com.daltetec.xichuangzhu.child.poetry.model.Works;
import com.daltetec.xichuangzhu.child.utils.L;
import com.daltetec.xichuangzhu.child.utils.NetworkInfoManager;
import com.daltetec.xichuangzhu.child.utils.SoftkeyboardUtils;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;
import com.daltetec.xichuangzhu.child.widget.AutoClearEditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import taobe.tec.jcc.JChineseConvertor;

public class SearchActivity extends MyBaseActivity {

    private AutoClearEditText searchEditText;
    private TextView searchTitle;

    private ListView listView;
    private WorksAdapter worksAdapter;
    /**
     * The adapter holds this list instance. It is cleared and filled in place and then notified,
     * never replaced.
     */
    private List<Works> workList = new ArrayList<>();
    /**
     * In author mode, listAuthors.get(i) is the author shown at list position i. The click handler
     * depends on that.
     */
    List<Authors> listAuthors = new ArrayList<>();

    /**
     * pageIndex counts from 1, and the query offset is (pageIndex - 1) * pageItem. Example:
     * pageIndex 3 with pageItem 20 reads rows 40 to 59. Typing sets pageItem to 30.
     */
    private int pageIndex = 1;
    private int pageItem = 20;
    /**
     * While a local load runs, this flag stops the scroll listener from starting another page.
     */
    private boolean isLoading = false;

    private String type;
    private String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        this.type = getIntent().getStringExtra("type");
        this.key = getIntent().getStringExtra("search");
        initView();
        // Author searches always use the local database. Work searches use the cloud only when a
        // network is available.
        if ("author".equals(type)) {
            new LoadWorksTask().startLoadWorksTask(key);
        } else if (!NetworkInfoManager.isNetworkAvailable(this)) {
            new LoadWorksTask().startLoadWorksTask(key);
        } else {
            searchWorks(key);
        }
        setSearchEditTextChangedListener();
    }

    /**
     * An AsyncTask instance runs only once, so every load or page creates a new LoadWorksTask.
     * pageIndex and pageItem are read from the activity when doInBackground runs.
     */
    class LoadWorksTask extends AsyncTask<String, Integer, List<Works>> {
        private WorksDao worksDao;
        private LibraryDao libraryDao;
        private String search;
        private List<Authors> pageAuthors;

        public LoadWorksTask() {
        }

        public void startLoadWorksTask(String search) {
            // isLoading is set on the main thread before execute, and onPostExecute clears it even
            // when the result is null.
            isLoading = true;
            worksDao = new WorksDao(SearchActivity.this);
            libraryDao = new LibraryDao(SearchActivity.this);
            this.execute(search);
        }

        @Override
        protected List<Works> doInBackground(String... params) {

            search = params[0];
            List<Works> list = new ArrayList<>();
            if ("author".equals(type)) {
                // Each author becomes a Works row: its name goes in the title, its quote (or "")
                // in the content, and its dynasty in the author field.
                pageAuthors = libraryDao.getAuthorsOrderByDynastyLimit(search, (pageIndex - 1) * pageItem, pageItem);
                for (Authors authors : pageAuthors) {
                    authors.setQuotes(libraryDao.getQuotesByAuthor(authors));
                    LocalWorks works = new LocalWorks();
                    works.setTitle(authors.getName());
                    if (authors.getQuotes() != null)
                        works.setContent(authors.getQuotes().getQuote());
                    else
                        works.setContent("");
                    works.setAuthor(authors.getDynasty());
                    works.setAuthor_remote_id(authors.getObjectId());
                    list.add(works.toWorks());
                }
            } else {
                list = worksDao.getWorks(search, (pageIndex - 1) * pageItem, pageItem);
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<Works> works1) {
            if (null != workList && null != works1) {
                L.i("worksize-----" + works1.size());
                if (pageAuthors != null) {
                    // keep authors of earlier pages so list positions still match
                    if (pageIndex == 1) {
                        listAuthors = pageAuthors;
                    } else {
                        // The merged list is built as a new list, so the earlier page's list
                        // object is left unchanged.
                        List<Authors> allAuthors = new ArrayList<>(listAuthors);
                        allAuthors.addAll(pageAuthors);
                        listAuthors = allAuthors;
                    }
                }
                // Page 1 replaces the shown rows; later pages append to them.
                if (pageIndex == 1) {
                    workList.clear();
                    workList.addAll(works1);
                    worksAdapter.notifyDataSetChanged();
                } else {
                    workList.addAll(works1);
                }
                worksAdapter.setKey(key);
                worksAdapter.notifyDataSetChanged();
            }
            isLoading = false;
        }
    }

    public void onComeBackForFinish(View view) {
        SearchActivity.this.finish();
    }

    private void initView() {
        searchEditText = (AutoClearEditText) findViewById(R.id.search_edit_text);
        searchTitle = findViewById(R.id.search_title);
        if ("author".equals(type)) {
            searchEditText.setHint("搜索文学家");
            searchTitle.setText("文学家");
        } else {
            searchEditText.setHint("搜索作品");
            searchTitle.setText("作品");
        }
        if (!TextUtils.isEmpty(key)) {
            searchEditText.setText(key);
            searchEditText.setSelection(key.length());
        }
        searchEditText.requestFocus();
        listView = (ListView) findViewById(R.id.search_list_view);
        worksAdapter = new WorksAdapter(this, workList);
        listView.setAdapter(worksAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Result code 11, with the work under "work", is what RecordAudioActivity reads.
                if ("writework".equals(type)) {
                    Intent intent = new Intent();
                    intent.putExtra("work", (Works) parent.getItemAtPosition(position));
                    SearchActivity.this.setResult(11, intent);
                    SearchActivity.this.finish();
                } else if ("author".equals(type)) {
                    // Any exception here, such as a position outside listAuthors, is swallowed,
                    // and the tap does nothing.
                    try {
                        Intent authorIntent = new Intent(SearchActivity.this, PoetryAuthorAct.class);
                        authorIntent.putExtra("authorId", listAuthors.get(position).getObjectId());
                        startActivity(authorIntent);
                    } catch (Exception e) {
                    }
                } else {
                    Works works = (Works) parent.getItemAtPosition(position);
                    Intent detailIntent = new Intent(SearchActivity.this, PoetryDetailAct.class);
                    detailIntent.putExtra("from", SearchActivity.class.getSimpleName());
                    detailIntent.putExtra(Works.class.getSimpleName(), works);
                    startActivity(detailIntent);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The keyboard is closed on every change of scroll state.
                SoftkeyboardUtils.closeSoftWareInput(SearchActivity.this);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading) {
                    // With a network available, no further pages load, and that includes author
                    // mode.
                    if (NetworkInfoManager.isNetworkAvailable(SearchActivity.this)) {
                        return;
                    }
                    // Reaching the last row loads the next page with the current key.
                    if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
                        pageIndex++;
                        new LoadWorksTask().startLoadWorksTask(key);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void setSearchEditTextChangedListener() {

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    SoftkeyboardUtils.showSoftWareInput(searchEditText);
                } else
                    return;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit restarts at page 1 with 30 rows per page and runs a new search.
                key = s.toString();
                pageIndex = 1;
                pageItem = 30;
                if ("author".equals(type)) {
                    new LoadWorksTask().startLoadWorksTask(key);
                } else if (!NetworkInfoManager.isNetworkAvailable(SearchActivity.this)) {
                    new LoadWorksTask().startLoadWorksTask(key);
                } else {
                    searchWorks(key);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * An empty key returns at once and leaves the current list shown. typedKey keeps the text as
     * typed, before conversion, so the callback can compare it with the current key.
     */
    private void searchWorks(String key) {
        if (TextUtils.isEmpty(key))
            return;
        final String typedKey = key;
        String isTraditional = "0";
        try {// 简繁转换
            // When getFanjian() is "1", the key is converted to simplified Chinese and "tr" is
            // "0". Otherwise it is converted to traditional and "tr" is "1". If conversion throws,
            // the key is sent unchanged with "tr" "0".
            if (XichuangzhuApplication.getInstance().getFanjian().equals("1")) {
                key = JChineseConvertor.getInstance().t2s(key);
                isTraditional = "0";
            } else {
                key = JChineseConvertor.getInstance().s2t(key);
                isTraditional = "1";
            }
        } catch (IOException e) {

            e.printStackTrace();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("q", key);
        params.put("tr", isTraditional);
        AVCloud.rpcFunctionInBackground("searchWorks", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                // A reply for an older key is dropped, so a slow response cannot overwrite newer
                // results.
                if (!typedKey.equals(SearchActivity.this.key))
                    return;
                if (e == null && null != o) {
                    // The cloud result is cast straight to a list of Works.
                    List<Works> temp = (List<Works>) o;
                    if (temp != null && temp.size() > 0) {
                        workList.clear();
                        workList.addAll(temp);
                        worksAdapter.setKey(SearchActivity.this.key);
                        worksAdapter.notifyDataSetChanged();
                    } else {
                        // An empty or failed result keeps the previous rows and only shows a
                        // toast.
                        ToastUtils.shortShowToast("未搜索到相关作品");
                    }
                } else {
                    ToastUtils.shortShowToast("未搜索到相关作品");
                }
            }
        });

    }
}
