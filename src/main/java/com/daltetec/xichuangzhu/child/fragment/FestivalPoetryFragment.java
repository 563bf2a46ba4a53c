/*
 * Lists the works that the local DAO holds for collection "6" below an image header, and opens the
 * poetry detail screen for a tapped work. initView adds the header before setting the adapter.
 * loadData then fills the backing list from the DAO and notifies the adapter.
 */
package com.daltetec.xichuangzhu.child.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.poetry.PoetryDetailAct;
import com.daltetec.xichuangzhu.child.poetry.adapter.CollectionWorkAdapter;
import com.daltetec.xichuangzhu.child.poetry.dao.CollectionKindListDao;
import com.daltetec.xichuangzhu.child.poetry.model.CollectionWorks;
import com.daltetec.xichuangzhu.child.poetry.model.Works;
import com.daltetec.xichuangzhu.child.utils.L;
import com.daltetec.xichuangzhu.child.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Function:  节假日诗词
 */

public class FestivalPoetryFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ListView lvList;
    /**
     * Passed to the adapter when it is created and filled in place afterwards by loadData.
     */
    private List<Object>  collectionKindses = new ArrayList<>();
    private CollectionWorkAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_festival_poetry, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        lvList = (ListView) view.findViewById(R.id.fes_post_lv);
        // The header goes in before setAdapter, which older Android versions require, and it
        // shifts every item position by one.
        addHeader();
        adapter = new CollectionWorkAdapter(getActivity(), collectionKindses);
        lvList.setAdapter(adapter);
        lvList.setOnItemClickListener(this);
        loadData();

    }

    private void loadData() {
        CollectionKindListDao collectionKindListDao = new CollectionKindListDao(getActivity());
        List<CollectionWorks> collectionKindsList = collectionKindListDao.getCollectioinWorks("6");
        // A null DAO result leaves the list empty, so only the header shows.
        if(collectionKindsList!=null){
           collectionKindses.addAll(collectionKindsList);
        }

        L.i("ps---"+collectionKindses.size());
        adapter.notifyDataSetChanged();
    }

    private void addHeader() {
        ImageView imageView = new ImageView(getActivity());
        // The header is 160dp tall, converted to pixels for the current screen density.
        imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(getActivity(), 160)));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.drawable.post_love);
        lvList.addHeaderView(imageView);


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the image header, which opens nothing.
        if (position == 0){
            return;
        }
        // With a header, parent.getAdapter() is the ListView's header-wrapping adapter, so
        // getItem(position) already allows for the header: position 1 gives the first work. The
        // cast requires each item to be a CollectionWorks.
        CollectionWorks selectWorks = (CollectionWorks) parent.getAdapter().getItem(position);
        Intent postDetail = new Intent(getActivity(), PoetryDetailAct.class);
        // The work is passed under the Works class's simple name as the extra key.
        postDetail.putExtra(Works.class.getSimpleName(), selectWorks);
        startActivity(postDetail);

    }
}
