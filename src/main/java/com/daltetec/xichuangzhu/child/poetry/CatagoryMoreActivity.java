/*
 * Lists the collections of one kind, named by the kindId and kindName extras, in a four-column
 * grid. The collections come from CollectionKindsDao; any with id "111", "82" or "76" are dropped,
 * and the rest are sorted by numeric id before being handed to CollectionAdapter.
 */
package com.daltetec.xichuangzhu.child.poetry;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.adapter.CollectionAdapter;
import com.daltetec.xichuangzhu.child.dao.CollectionKindsDao;
import com.daltetec.xichuangzhu.child.model.Collections;

import java.util.Comparator;
import java.util.List;

public class CatagoryMoreActivity extends XCZBaseFragmentActivity {
    private String kindId, kindName;
    private RecyclerView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catagory_more);
        kindId = getIntent().getStringExtra("kindId");
        kindName = getIntent().getStringExtra("kindName");
        // With a missing or empty kindId the layout shows with neither title text nor grid.
        if (TextUtils.isEmpty(kindId)) {
            return;
        }
        ((TextView) (findViewById(R.id.back_text))).setText("分类");
        ((TextView) (findViewById(R.id.title_text))).setText(kindName);
        gridView = (RecyclerView) findViewById(R.id.cata_rev);
        GridLayoutManager glm = new GridLayoutManager(this, 4);
        gridView.setLayoutManager(glm);
        CollectionKindsDao mCollectionDao = new CollectionKindsDao(this);
        List<Collections> datas = mCollectionDao.getCollectioins(kindId);
        if (datas == null) {
            return;
        }
        // Each variable holds the last match for its id; when an id is absent the variable stays
        // null and removing it leaves the list unchanged.
        Collections offcollection = null;
        Collections offcollection2 = null;
        Collections offcollection3 = null;
        for (Collections data : datas) {
            if ("111".equals(data.getId())) {
                offcollection2 = data;
            } else if ("82".equals(data.getId())) {
                offcollection = data;
            } else if ("76".equals(data.getId())) {
                offcollection3 = data;
            }
        }
        datas.remove(offcollection);
        datas.remove(offcollection2);
        datas.remove(offcollection3);
        // Sorts in place, so the adapter receives the same list object.
        java.util.Collections.sort(datas, new SortByIdIndex());
        CollectionAdapter adapter = new CollectionAdapter(this, datas);
        gridView.setAdapter(adapter);

    }

    /*sort by numeric id*/
    class SortByIdIndex implements Comparator<Collections> {
        /**
         * Parses both ids as integers, so "9" sorts before "10" where string order would reverse
         * them; an id that is not a number throws NumberFormatException.
         */
        public int compare(Collections o1, Collections o2) {
            return Integer.valueOf(o1.getId()).compareTo(Integer.valueOf(o2.getId()));
        }
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

}
