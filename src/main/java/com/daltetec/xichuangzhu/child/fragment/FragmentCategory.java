/*
 * Shows collection kinds in a four-column grid. Each kind is a full-width heading followed by its
 * collections, one per cell. `loadData` runs inside `onCreateView`. It synchronously reads every
 * kind and its collections from `CollectionKindsDao` into a flat list, which goes to
 * `CollectionKindsAdapter`. The span lookup reads that same list, so headings take a whole row.
 */
package com.daltetec.xichuangzhu.child.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.adapter.CollectionKindsAdapter;
import com.daltetec.xichuangzhu.child.dao.CollectionKindsDao;
import com.daltetec.xichuangzhu.child.model.CollectionKinds;
import com.daltetec.xichuangzhu.child.model.Collections;
import com.daltetec.xichuangzhu.child.model.MyModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 分类
 * A simple {@link Fragment} subclass.
 */
public class FragmentCategory extends Fragment {
    private RecyclerView kindsList;
    /**
     * Flat list: a `MyModel` heading for each kind, followed by that kind's `Collections`.
     */
    private List<Object> collections = new ArrayList<Object>();
    public FragmentCategory() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        kindsList = (RecyclerView) view.findViewById(R.id.cata_rev);
        // The column count 4 must match the span of 4 returned for headings below.
        GridLayoutManager manager = new GridLayoutManager(getActivity(),4);
        kindsList.setLayoutManager(manager);
        loadData();
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A heading spans all 4 columns and each collection takes 1. For example, a kind
                // with 6 collections gives a heading row, then rows of 4 and 2 cells.
                if (collections!=null && position<collections.size()){
                    if (collections.get(position) instanceof MyModel){
                        return 4;
                    }
                }
                return 1;
            }
        });

        return view;
    }

    private void loadData() {
        // Clearing first prevents duplicates when the fragment's view is recreated and this field
        // keeps its old entries.
        collections.clear();
        CollectionKindsDao dao = new CollectionKindsDao(getActivity());
        List<CollectionKinds> collectioinKinds = dao.getCollectioinKinds();
        // With no kinds, no adapter is attached and the grid stays empty.
        if (collectioinKinds==null)return;
        for (int i=0;i<collectioinKinds.size();i++){
            CollectionKinds kind = collectioinKinds.get(i);
            collections.add(new MyModel(kind.getId(),kind.getName()));
            // Makes one DAO query per kind; its collections are appended right after the kind's
            // heading.
            List<Collections> cs = dao.getCollectioins(kind);
            collections.addAll(cs);
        }
        CollectionKindsAdapter adapter = new CollectionKindsAdapter(getActivity(), collections);
        kindsList.setAdapter(adapter);

    }
    /**
     * Orders `Collections` by ascending id, comparing the `getId()` values as Integers.
     * Non-`Collections` arguments fail the cast.
     */
    class SortByIdIndex implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            Collections p1 = (Collections) lhs;
            Collections p2 = (Collections) rhs;
            return Integer.valueOf(p1.getId()).compareTo(Integer.valueOf(p2.getId()));
        }
    }
}
