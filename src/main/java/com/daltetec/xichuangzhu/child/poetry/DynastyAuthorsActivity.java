/*
 * Lists the authors of one dynasty, loaded page by page from the getAuthorsByDynasty cloud
 * function. Pull-to-refresh resets to page 1 and replaces the list, and load-more moves to the
 * next page and appends to it. Each author is given a quote looked up in the local LibraryDao
 * before it is added. Tapping a row opens PoetryAuthorAct for that author.
 */
package com.daltetec.xichuangzhu.child.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.dao.LibraryDao;
import com.daltetec.xichuangzhu.child.model.Authors;
import com.daltetec.xichuangzhu.child.model.Review;
import com.daltetec.xichuangzhu.child.utils.LoadingDialog;
import com.daltetec.xichuangzhu.child.utils.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynastyAuthorsActivity extends XCZBaseFragmentActivity implements SwipeRefreshLayout.OnLoadListener,
        android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {

    private String dynasty;
    private List<Authors> authorList = new ArrayList<>();
    private LibraryDao libraryDao;
    private LoadingDialog dialog;
    private RecyclerView recyclerView;
    private com.daltetec.xichuangzhu.child.utils.SwipeRefreshLayout swipeRefreshLayout;
    private LetterAdapter letterAdapter;
    /**
     * One-based page number, sent to the server as a string.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynasty_authors);
        dynasty = getIntent().getStringExtra("dynasty");
        libraryDao = new LibraryDao(this);
        ((TextView) findViewById(R.id.back_text)).setText("返回");
        ((TextView) findViewById(R.id.title_text)).setText(dynasty);
        dialog = new LoadingDialog(this);
        swipeRefreshLayout = (com.daltetec.xichuangzhu.child.utils.SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();
        recyclerView = (RecyclerView) findViewById(R.id.au_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        letterAdapter = new LetterAdapter();
        recyclerView.setAdapter(letterAdapter);
        onRefresh();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void getDatas() {
        // Page 1 shows the pull-to-refresh spinner; later pages show the loading dialog instead.
        if (page == 1) {
            swipeRefreshLayout.setRefreshing(true);
        } else {
            dialog.show();
        }
        Map<String, String> params = new HashMap<>();
        params.put("dynasty", dynasty);
        params.put("page", "" + page);
        AVCloud.rpcFunctionInBackground("getAuthorsByDynasty", params, new FunctionCallback<List<Authors>>() {
            @Override
            public void done(List<Authors> authorses, AVException e) {
                // Dismissed after every outcome, including page 1 where it was never shown.
                if (dialog != null) {
                    dialog.dismiss();
                }
                boolean hasData = authorses != null && authorses.size() != 0;
                if (hasData) {
                    if (page == 1) {
                        // The old list is cleared only once a non-empty first page arrives, so a
                        // failed refresh keeps the current rows.
                        authorList.clear();
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        swipeRefreshLayout.setLoading(false, false);
                    }
                    for (Authors authors : authorses) {
                        // Each author's quote comes from the local database, not from the server
                        // response.
                        authors.setQuotes(libraryDao.getQuotesByAuthor(authors));
                        authorList.add(authors);
                    }
                    letterAdapter.notifyDataSetChanged();
                } else {
                    // An empty or failed first page only stops the spinner and leaves the list as
                    // it was.
                    if (page == 1) {
                        swipeRefreshLayout.setRefreshing(false);

                    } else if (e != null) {
                        // A failed load-more moves page back so the next onLoad asks for the same
                        // page again: page 3 fails, page becomes 2, next onLoad requests 3.
                        page--;
                        swipeRefreshLayout.setLoading(false, false);
                    } else {
                        // An empty page with no error keeps the advanced page number and passes
                        // true as setLoading's second argument, unlike the error case.
                        swipeRefreshLayout.setLoading(false, true);
                    }
                }
            }
        });
    }

    @Override
    public void onLoad() {
        page++;
        getDatas();
    }

    @Override
    public void onRefresh() {
        // A refresh always starts over at page 1, whatever page load-more has reached.
        page = 1;
        getDatas();
    }

    class LetterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_view_item, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((MyViewHolder) holder).bindData(position);
        }

        @Override
        public int getItemCount() {
            return authorList.size();
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView authorName;
        public TextView authorRemark;

        public MyViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            authorName = (TextView) view.findViewById(R.id.author_name);
            authorRemark = (TextView) view.findViewById(R.id.author_remark);
        }

        public void bindData(int position) {
            Authors author = authorList.get(position);
            authorName.setText(author.getName());
            Review quotes = author.getQuotes();
            if (quotes != null) {
                authorRemark.setText(quotes.getQuote());
            } else {
                authorRemark.setText("");
            }
        }

        @Override
        public void onClick(View view) {
            // Uses the holder's current adapter position so the click opens the author now shown
            // in that row.
            Authors author = authorList.get(getAdapterPosition());
            Intent intent = new Intent(DynastyAuthorsActivity.this, PoetryAuthorAct.class);
            intent.putExtra("authorId", author.getObjectId());
            startActivity(intent);
        }
    }
}
