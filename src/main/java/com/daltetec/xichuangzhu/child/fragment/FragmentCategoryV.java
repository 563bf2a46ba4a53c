/*
 * Shows collection kinds in a four-column grid through `CollectionKindsAdapterV`, each kind a
 * full-width heading followed by its collections. `loadData` runs inside `onCreateView` and fills
 * the flat list that both the adapter and the span lookup read. `updata` uses reflection to empty
 * the RecyclerView's internal view cache and its recycled view pool. After that, views that are
 * not attached are created anew instead of being reused.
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
import com.daltetec.xichuangzhu.child.adapter.CollectionKindsAdapterV;
import com.daltetec.xichuangzhu.child.dao.CollectionKindsDao;
import com.daltetec.xichuangzhu.child.model.CollectionKinds;
import com.daltetec.xichuangzhu.child.model.Collections;
import com.daltetec.xichuangzhu.child.model.MyModel;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 分类
 * A simple {@link Fragment} subclass.
 */
public class FragmentCategoryV extends Fragment {
    private RecyclerView kindsList;
    /**
     * Flat list: a `MyModel` heading for each kind, followed by that kind's `Collections`.
     */
    private List<Object> collections = new ArrayList<Object>();

    public FragmentCategoryV() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fragment_category_v, container, false);
        kindsList = (RecyclerView) view.findViewById(R.id.cata_rev);
        // Four columns; headings return the full span of 4 in the lookup below.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
        kindsList.setLayoutManager(manager);
        loadData();
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (collections != null && position < collections.size()) {
                    // Headings span the full row, and each collection fills one of the four cells.
                    if (collections.get(position) instanceof MyModel) {
                        return 4;
                    }
                }
                return 1;
            }
        });

        return view;
    }

    private void loadData() {
        CollectionKindsDao dao = new CollectionKindsDao(getActivity());
        List<CollectionKinds> collectioinKinds = dao.getCollectioinKinds();
        // Here the null check comes before the clear, so a null result from the DAO keeps the
        // previous entries and attaches no adapter.
        if (collectioinKinds == null) return;
        if (collections == null) collections = new ArrayList<>();
        collections.clear();
        for (int i = 0; i < collectioinKinds.size(); i++) {
            CollectionKinds kind = collectioinKinds.get(i);
            collections.add(new MyModel(kind.getId(), kind.getName()));
            // One DAO query per kind; its collections follow directly after the kind's heading.
            List<Collections> cs = dao.getCollectioins(kind);
            collections.addAll(cs);
        }
        CollectionKindsAdapterV adapter = new CollectionKindsAdapterV(getActivity(), collections);
        kindsList.setAdapter(adapter);
    }

    /**
     * Must be called after `onCreateView` has set `kindsList`. It relies on the support library's
     * private field `mRecycler` and its `clear` method. If either lookup fails, the exception is
     * printed and the pool clear after it is skipped too.
     */
    public void updata() {
        try {
            Field field = RecyclerView.class.getDeclaredField("mRecycler");
            field.setAccessible(true);
            // Looks up `Recycler.clear()` by name, with no parameters, so it can be invoked on
            // this RecyclerView's own recycler.
            Method m = Class.forName(RecyclerView.Recycler.class.getName()).getDeclaredMethod(
                    "clear", new Class[0]);
            m.setAccessible(true);
            m.invoke(field.get(kindsList), new Object[0]);
            // The shared recycled pool is cleared as well, so neither cache can hand back old view
            // holders.
            kindsList.getRecycledViewPool().clear();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
