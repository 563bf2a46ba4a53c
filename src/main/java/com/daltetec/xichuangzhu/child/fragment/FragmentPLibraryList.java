/*
 * Lists works read from the local WorksDao in pages of 100, each page loaded on an AsyncTask
 * behind a loading dialog. Creating the view starts no load: the host calls loadData, and hasLoad
 * makes only the first call after the views exist start one. Scrolling to the last row and
 * stopping advances pageIndex and loads the next page, which is appended to workList, the list
 * that backs the adapter. Tapping a row opens a pager with the ids of every loaded work and the
 * tapped position.
 */
package com.daltetec.xichuangzhu.child.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.dao.WorksDao;
import com.daltetec.xichuangzhu.child.poetry.PoetryDetailAct;
import com.daltetec.xichuangzhu.child.poetry.PoetryVpActivity;
import com.daltetec.xichuangzhu.child.poetry.adapter.WorksAdapter;
import com.daltetec.xichuangzhu.child.poetry.model.Works;
import com.daltetec.xichuangzhu.child.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class FragmentPLibraryList extends Fragment {
    private View view;
    private ListView worksListView;
    private List<Works> workList = new ArrayList<>();
    private WorksAdapter worksAdapter;
    private LoadingDialog dialog;
    /**
     * 1-based page number; the DAO offset is (pageIndex - 1) * pageItem.
     */
    private int pageIndex = 1; // 首次启动第一页
    private int pageItem = 100;// 每页记录条数

    /**
     * True from the start of a load until onPostExecute, so scroll events during a load start no
     * second task.
     */
    private boolean isLoadIng = false;// 防止二次加载
    /**
     * Set on the first load and never cleared, so loadData starts at most one load per fragment
     * instance.
     */
    private boolean hasLoad = false;

    public FragmentPLibraryList() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_fragment_plibrary_list, container, false);
        dialog = new LoadingDialog(getActivity());
        initView();
        return view;
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // 作品列表
        worksListView = (ListView) view.findViewById(R.id.works_list_view);
        worksAdapter = new WorksAdapter(getActivity(), workList);
        worksListView.setAdapter(worksAdapter);

        // 为列表添加滚动监听
        worksListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A load only starts when scrolling has come to rest, not on every scroll frame.
                if (scrollState == SCROLL_STATE_IDLE && !isLoadIng) {
                    if (worksListView.getLastVisiblePosition() == worksListView.getCount() - 1) {
                        // 开始请求下一页数据
                        pageIndex++; // 跳转到下一页
                        new LoadWorksTask().startLoadWorksTask("");
                    }
                }
            }
        });

        // 点击列表项，则打开详情Activity
        worksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {

                    // Ids are collected in list order, so the position passed along indexes the
                    // same work in the pager as the row tapped here.
                    ArrayList<String> idList = new ArrayList<>();
                    for (Works work : workList) {
                        idList.add(work.getLocalWorkId() + "");
                    }
                    Intent intent = new Intent(getActivity(), PoetryVpActivity.class);
                    intent.putExtra("workList", idList);
                    intent.putExtra("position", position);
                    startActivity(intent);
                } catch (Exception e) {
                    // If building or starting the pager intent throws, the tapped work alone is
                    // opened in the detail screen.
                    Works selectedWork = (Works) adapterView.getItemAtPosition(position);
                    if (selectedWork == null) {
                        return;
                    }
                    //把要显示的选集对象传过去
                    Intent intent = new Intent(getActivity(), PoetryDetailAct.class);
                    intent.putExtra(Works.class.getSimpleName(), selectedWork);
                    startActivity(intent);

                }

            }
        });

    }

    /**
     * 加载作品列表
     */
    class LoadWorksTask extends AsyncTask<String, Integer, List<Works>> {
        private WorksDao worksDao;
        private String search;

        /**
         * The flags are set on the calling thread before execute, so a scroll or loadData call
         * arriving during the load is ignored.
         */
        public void startLoadWorksTask(String search) {
            hasLoad = true;
            isLoadIng = true;
            worksDao = new WorksDao(getActivity());
            execute(search);
        }

        @Override
        protected void onPreExecute() {
            dialog.show();
        }

        @Override
        protected List<Works> doInBackground(String... params) {
            search = params[0];
            // With pageIndex 3 and pageItem 100 this asks for 100 rows starting at offset 200.
            return worksDao.getWorks(search, (pageIndex - 1) * pageItem, pageItem);
        }

        @Override
        protected void onPostExecute(List<Works> works) {
            // A null result leaves the list unchanged, but the flag and dialog below are still
            // reset.
            if (works != null && workList != null) {
                // Page 1 replaces the list contents; later pages are appended after what is
                // already shown.
                if (pageIndex == 1) {
                    workList.clear();
                    workList.addAll(works);
                    worksAdapter.notifyDataSetChanged();
                } else {
                    workList.addAll(works);
                }
                worksAdapter.notifyDataSetChanged();
            }
            isLoadIng = false;
            dialog.dismiss();
        }
    }

    /**
     * Does nothing until onCreateView has created the adapter and list view, and nothing after the
     * first load has started.
     */
    public void loadData() {
        if (worksAdapter != null && worksListView != null && !hasLoad) {
            new LoadWorksTask().startLoadWorksTask("");
        }
    }
}
