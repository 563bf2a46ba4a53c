/*
 * Shows textbook collection kinds grouped by school level in a four-column grid. loadData builds
 * one flat list on a background task: for each level, a MyModel header followed by the Collections
 * the DAO returns for that level's fixed kind ids. The span lookup makes each header fill a whole
 * row while each collection takes one cell. The adapter is created only after the list is
 * complete.
 */
package com.daltetec.xichuangzhu.child.poetry;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.adapter.CollectionKindsAdapter;
import com.daltetec.xichuangzhu.child.dao.CollectionKindsDao;
import com.daltetec.xichuangzhu.child.model.Collections;
import com.daltetec.xichuangzhu.child.model.MyModel;
import com.daltetec.xichuangzhu.child.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class CatagoryBooksActivity extends XCZBaseFragmentActivity {

    private RecyclerView recyclerView;
    /**
     * A mixed list of MyModel headers and Collections items in display order. Both the adapter and
     * the span lookup index into it.
     */
    private List<Object> collections = new ArrayList<>();
    private LoadingDialog loadingDialog;
    /**
     * Fixed kind ids for each level, in the order they are requested. The trailing numbers give
     * each array's length.
     */
    private final Integer[] childkindIds = {139, 142, 130};//3
    private final Integer[] primarykindIds = {114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125};//12
    private final Integer[] middlekindIds = {126, 127, 128, 129, 131, 132};//6
    private final Integer[] highkindIds = {133, 134, 135, 136, 137, 138};//6

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catagory_books);
        loadingDialog = new LoadingDialog(this);
        recyclerView = (RecyclerView) findViewById(R.id.cata_rev);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(layoutManager);
        // Headers span all 4 columns, so each level starts on a new row. For example, the 3
        // preschool items fill three cells of one row; the next header cannot fit in the one cell
        // left, so it wraps to the next row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Positions outside the list fall back to a single cell.
                if (collections != null && i < collections.size()) {
                    if (collections.get(i) instanceof MyModel) {
                        return 4;
                    }
                }
                return 1;
            }
        });
        loadData();
    }

    public void onComeBackForFinish(View view) {
        this.finish();
    }

    private void loadData() {
        loadingDialog.show();
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                CollectionKindsDao collectionsDao = new CollectionKindsDao(CatagoryBooksActivity.this);
                // The list is filled on the worker thread before any adapter exists, so no view
                // reads it while it changes. The order of the header and addAll calls fixes the
                // order on screen.
                collections.add(new MyModel("", "幼儿"));
                List<Collections> childCollection = collectionsDao.getCollectionsByIds(childkindIds);
                collections.addAll(childCollection);

                collections.add(new MyModel("", "小学"));
                List<Collections> primaryCollection = collectionsDao.getCollectionsByIds(primarykindIds);
                collections.addAll(primaryCollection);

                collections.add(new MyModel("", "初中"));
                List<Collections> middleCollection = collectionsDao.getCollectionsByIds(middlekindIds);
                collections.addAll(middleCollection);

                collections.add(new MyModel("", "高中"));
                List<Collections> highCollection = collectionsDao.getCollectionsByIds(highkindIds);
                collections.addAll(highCollection);
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loadingDialog.dismiss();
                // Runs on the main thread after all four levels are loaded. The list is never
                // cleared, and loadData runs only once, from onCreate, so no entries are
                // duplicated.
                CollectionKindsAdapter mAdapter = new CollectionKindsAdapter(CatagoryBooksActivity.this, collections);
                recyclerView.setAdapter(mAdapter);
            }
        }.execute();
    }
}
