/*
 * Lists the user's liked works, or liked authors when the "type" argument is nonzero, loading them
 * page by page from the LikeWork or LikeAuthor cloud tables. onCreate reads the type and user
 * arguments, and initViews builds the list once and loads page 1. After that the swipe layout
 * calls onRefresh to go back to page 1 and onLoad to fetch the next page, and both route to
 * loadWorks or loadAuthors by type. Each result fills the shared works list, which the adapter
 * reads directly, and worksObjs, from which a row's delete button finds the like record to remove
 * on the server. Deletions raise deletedCount so that later page offsets move back by that many
 * rows.
 */
package com.daltetec.xichuangzhu.child.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.dao.LibraryDao;
import com.daltetec.xichuangzhu.child.fragment.FragmentLibrary;
import com.daltetec.xichuangzhu.child.model.Authors;
import com.daltetec.xichuangzhu.child.model.Review;
import com.daltetec.xichuangzhu.child.poetry.CollectReviewActivity;
import com.daltetec.xichuangzhu.child.poetry.PoetryAuthorAct;
import com.daltetec.xichuangzhu.child.poetry.PoetryDetailAct;
import com.daltetec.xichuangzhu.child.poetry.PoetryVpActivity;
import com.daltetec.xichuangzhu.child.poetry.model.LocalWorks;
import com.daltetec.xichuangzhu.child.poetry.model.Works;
import com.daltetec.xichuangzhu.child.utils.LoadingDialog;
import com.daltetec.xichuangzhu.child.utils.SwipeRefreshLayout;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LikeWorksFragment extends Fragment implements SwipeRefreshLayout.OnLoadListener, android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {

    /**
     * Kept across onCreateView calls, so the layout is inflated and initViews runs only the first
     * time; later calls return the same view.
     */
    private View rootView = null;


    private ListView worksListView;// 收藏作品列表
    private WorksAdapter worksAdapter;// 收藏作品适配器
    private TextView empty;  //默认数据为空提示框
    /**
     * The adapter holds this exact list instance, and the loaders clear and append to it in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<Works> works = new ArrayList<>();
    /**
     * Taken from a static field of CollectReviewActivity; getView reads its tag on every bind to
     * decide whether row delete icons show.
     */
    private TextView deleteButton;
    /**
     * Pages are 1-based. Page n skips (n - 1) * pageSize records, less the rows deleted since the
     * last refresh.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Subtracted from each page's skip so removed rows don't make the next page jump past records;
     * for example, with pageSize 20 and 3 deletions, page 2 skips 17 instead of 20.
     */
    private int deletedCount = 0;
    /**
     * 0 loads liked works; any other value loads liked authors.
     */
    private int type = 0;
    private LoadingDialog dialog;

    private SwipeRefreshLayout swipeRefreshLayout;
    private AVUser avUser;
    // local id of the work/author -> the like record, used for deletion
    private Map<Integer, AVObject> worksObjs = new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            type = getArguments().getInt("type");
            avUser = getArguments().getParcelable("user");
        }
        // Falls back to the signed-in user when there are no arguments or they carry no "user".
        if(avUser == null){
            avUser = AVUser.getCurrentUser();
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_like_works,container,false);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        dialog = new LoadingDialog(getActivity());
        deleteButton = CollectReviewActivity.deleteButton;

        empty = (TextView) rootView.findViewById(R.id.empty);
        empty.setText("你还没有收藏作品");
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();
        worksListView = (ListView) rootView.findViewById(R.id.list_view_work);
        worksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // For works, the pager gets the ids of every loaded work as strings, plus the
                // tapped position, so it can swipe through the whole list.
                if (type == 0) {
                    ArrayList<String> workList = new ArrayList<>();
                    for (Works w : works) {
                        workList.add(w.getLocalWorkId() + "");
                    }
                    try {
                        Intent intent = new Intent(getActivity(), PoetryVpActivity.class);
                        intent.putExtra("workList", workList);
                        intent.putExtra("position", position);
                        intent.putExtra("fromCollect", true);
                        startActivity(intent);
                    } catch (Exception e) {
                        Works works = (Works) parent
                                .getItemAtPosition(position);
                        Intent intent = new Intent(getActivity(), PoetryDetailAct.class);
                        intent.putExtra("from", FragmentLibrary.class.getSimpleName());
                        intent.putExtra(Works.class.getSimpleName(), works);
                        startActivity(intent);
                    }
                } else {
                    // For authors, the author screen is opened with the object id of the row's
                    // "author" object.
                    Works works = (Works) parent.getItemAtPosition(position);
                    Intent intent = new Intent(getActivity(), PoetryAuthorAct.class);
                    AVObject obj = works.getAVObject("author");
                    intent.putExtra("authorId", obj.getObjectId());
                    startActivity(intent);
                }
            }
        });
        worksAdapter = new WorksAdapter(works);
        worksListView.setAdapter(worksAdapter);

        if (type == 0) {
            loadWorks(pageIndex, pageSize);
        } else {
            loadAuthors(pageIndex, pageSize);
        }
    }

    private void loadWorks(final int pageIndex, int pageSize) {
        // Page 1 uses the pull-to-refresh spinner, and later pages use the loading dialog; the
        // callback dismisses the dialog in either case.
        if (pageIndex == 1) {
            swipeRefreshLayout.setRefreshing(true);
        }else{
            dialog.show();
        }
        AVQuery<AVObject> query = AVQuery.getQuery("LikeWork");
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(pageSize);
        // With 1-based pages, page 3 of size 20 with no deletions skips 40 records.
        query.skip((pageIndex - 1) * pageSize - deletedCount);
        query.whereEqualTo("user", avUser);
        query.orderByDescending("createdAt");
        // Embeds the liked work in each record so it can be cast to Works directly, without a
        // second fetch.
        query.include("work");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                dialog.dismiss();
                if (e != null) {
                    showLoadFailure();
                    return;
                }
                if (list != null && !list.isEmpty()) {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    // The page this request asked for decides whether the list is replaced or
                    // appended to.
                    if (pageIndex == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        works.clear();
                        worksObjs.clear();
                    } else {
                        swipeRefreshLayout.setLoading(false, false);
                    }
                    for (AVObject o : list) {
                        // Records whose work is missing are skipped, so a page can add fewer than
                        // pageSize rows.
                        if (o.getAVObject("work") != null) {
                            works.add((Works) o.getAVObject("work"));
                            // Keyed by the work's "workId"; the delete button later looks the
                            // record up by the row's local work id.
                            worksObjs.put(o.getAVObject("work").getInt("workId"), o);
                        }
                    }
                    worksAdapter.notifyDataSetChanged();
                } else if (pageIndex == 1) {
                    swipeRefreshLayout.setRefreshing(false);
                    empty.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                }  else {
                    // Unlike the false passed when rows arrive, the second flag is true here,
                    // after an empty later page.
                    swipeRefreshLayout.setLoading(false, true);
                }

            }
        });
    }

    private void loadAuthors(final int pageIndex, int pageSize) {
        // Local database access, used only to find a quote to show under each author.
        final LibraryDao libraryDao = new LibraryDao(getActivity());
        if (pageIndex == 1) {
            swipeRefreshLayout.setRefreshing(true);
        }else{
            dialog.show();
        }
        AVQuery<AVObject> query = AVQuery.getQuery("LikeAuthor");
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(pageSize);
        query.skip((pageIndex - 1) * pageSize - deletedCount);
        query.whereEqualTo("user", avUser);
        // Authors are ordered by their "showOrder" field, highest first, rather than by when they
        // were liked.
        query.orderByDescending("showOrder");
        query.include("author");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                dialog.dismiss();
                if (e != null) {
                    showLoadFailure();
                    return;
                }
                if (list != null && !list.isEmpty()) {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if (pageIndex == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        works.clear();
                        worksObjs.clear();
                    } else {
                        swipeRefreshLayout.setLoading(false, false);
                    }
                    for (AVObject o : list) {
                        Authors au = (Authors) o.getAVObject("author");
                        if (au == null)
                            continue;
                        // The record is keyed by local author id, the same id set as the row's
                        // local work id further down, so the delete button finds this record.
                        worksObjs.put(au.getLocalAuthorId(), o);
                        // The quote may be null; the row's content then stays unset and getView
                        // shows an empty description.
                        Review q = libraryDao.getQuotesByAuthor(au);
                        if (au != null) {
                            // show the author as a list item: name as title, a quote as content
                            LocalWorks localWorks = new LocalWorks();
                            localWorks.setAuthor_remote_id(au.getObjectId());
                            localWorks.setTitle(au.getName());
                            localWorks.setDynasty(au.getDynasty());
                            if (q != null)
                                localWorks.setContent(q.getQuote());
                            // With an empty author, the row's byline reads just "[dynasty] ".
                            localWorks.setAuthor("");

                            Works target = localWorks.toWorks();
                            target.setLocalWorkId(au.getLocalAuthorId());
                            works.add(target);
                        }

                    }
                    worksAdapter.notifyDataSetChanged();
                } else if (pageIndex == 1) {
                    swipeRefreshLayout.setRefreshing(false);
                    empty.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                }  else {
                    swipeRefreshLayout.setLoading(false, true);
                }

            }
        });
    }


    /**
     * Uses the field pageIndex; when a later page fails, it steps back by one so the next onLoad
     * asks for the same page again.
     */
    private void showLoadFailure() {
        if (pageIndex == 1) {
            swipeRefreshLayout.setRefreshing(false);
        } else {
            pageIndex--;
            swipeRefreshLayout.setLoading(false, false);
        }
        ToastUtils.shortShowToast("加载失败，请重试");
    }

    /**
     * Renders the fragment's works list by reference, so any change made by the loaders shows up
     * on notifyDataSetChanged.
     */
    class WorksAdapter extends BaseAdapter {

        private List<Works> data;

        public WorksAdapter(List<Works> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as its id; no stable id comes from the data.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            WorksViewHolder viewHolder = null;
            // A recycled row reuses its holder from the tag, and only a new row inflates the
            // layout and finds its views.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_like_work_item, parent, false);
                viewHolder = new WorksViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (WorksViewHolder) view.getTag();
            }

            final Works works = data.get(position);
            viewHolder.worksTitle.setText(works.getTitle());
            if (TextUtils.isEmpty(works.getContent())) {
                viewHolder.worksDesc.setText("");
            } else {
                viewHolder.worksDesc.setText(works.getContent());
            }
            viewHolder.worksAuthor.setText("[" + works.getDynasty() + "] " + works.getAuthor());
            // tag 1 on the shared delete button means edit mode is on
            if (deleteButton.getTag() == Integer.valueOf(1)) {
                viewHolder.delBtn.setVisibility(View.VISIBLE);
            } else {
                viewHolder.delBtn.setVisibility(View.GONE);
            }
            // Set again on each bind so that a recycled view deletes the work it now shows, not
            // the one it showed before.
            viewHolder.delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the like record stored under this row's local id on the server, then
                    // updates the list only in the callback.
                    worksObjs.get(works.getLocalWorkId()).deleteInBackground(new DeleteCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                try {
                                    // deletedCount only grows if the row was still in the list,
                                    // for example not already cleared by a refresh, which keeps
                                    // the skip offset matching the server.
                                    if (data.remove(works)) {
                                        deletedCount++;
                                    }
                                    notifyDataSetChanged();
                                } catch (Exception ignored) {
                                }

                                ToastUtils.shortShowToast("删除成功");
                            } else
                                ToastUtils.shortShowToast("删除失败，请重试");
                        }
                    });
                }
            });
            return view;
        }

        class WorksViewHolder {
            TextView worksTitle;
            TextView worksDesc;
            TextView worksAuthor;
            ImageView delBtn;

            public WorksViewHolder(View view) {
                worksTitle = view.findViewById(R.id.tv_title);
                worksDesc = view.findViewById(R.id.tv_desc);
                worksAuthor = view.findViewById(R.id.author_and_title);
                delBtn = view.findViewById(R.id.del_btn);
            }
        }
    }

    @Override
    public void onLoad() {
        // The page is advanced before loading, and showLoadFailure undoes it if the request fails.
        pageIndex++;
        if (type == 0) {
            loadWorks(pageIndex, pageSize);
        } else {
            loadAuthors(pageIndex, pageSize);
        }
    }

    @Override
    public void onRefresh() {
        // A refresh restarts offsets from zero, so earlier deletions no longer need to be
        // subtracted.
        pageIndex = 1;
        deletedCount = 0;
        if (type == 0) {
            loadWorks(pageIndex, pageSize);
        } else {
            loadAuthors(pageIndex, pageSize);
        }
    }

    /**
     * Re-renders the current rows without reloading, so a change to the delete button's tag
     * reaches every row.
     */
    public void updata() {
        worksAdapter.notifyDataSetChanged();
    }
}
