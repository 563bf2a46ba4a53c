/*
 * Shows the quotes the signed-in user liked: it fetches LikeQuote rows from the backend, turns
 * their quoteId values into full Review records through the local ReViewDao and lists them in
 * QuoteAdapter. onRefresh rebuilds both quotes and the id-to-row map that un-liking needs, so a
 * delete works on rows from the latest refresh. The delete icons follow the static
 * CollectReviewActivity.deleteButton tag, which the host switches before calling updata() to
 * rebind.
 */
package com.daltetec.xichuangzhu.child.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.daltetec.xichuangzhu.child.dao.ReViewDao;
import com.daltetec.xichuangzhu.child.model.Review;
import com.daltetec.xichuangzhu.child.poetry.CollectReviewActivity;
import com.daltetec.xichuangzhu.child.poetry.QuotesAct;
import com.daltetec.xichuangzhu.child.utils.SwipeRefreshLayout;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Quotes the current user liked: LikeQuote rows (user, quoteId) read as local Review rows. While
 * CollectReviewActivity's delete button is in edit mode (tag 1) each row can be un-liked.
 */
public class LikeQuoteFragment extends Fragment implements android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
    /**
     * Kept across onCreateView calls so the view is inflated and the first load runs once per
     * fragment instance.
     */
    private View rootView;
    private TextView empty;
    private SwipeRefreshLayout swipeRefreshLayout;
    private QuoteAdapter adapter;
    private List<Review> quotes = new ArrayList<>();
    // local quote id -> its LikeQuote row, used for deletion
    private Map<Integer, AVObject> likeObjs = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_like_works, container, false);
            empty = (TextView) rootView.findViewById(R.id.empty);
            empty.setText("你还没有收藏摘录");
            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
            swipeRefreshLayout.setOnRefreshListener(this);
            swipeRefreshLayout.setColors();
            ListView listView = (ListView) rootView.findViewById(R.id.list_view_work);
            adapter = new QuoteAdapter();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    startActivity(new Intent(getActivity(), QuotesAct.class)
                            .putExtra(QuotesAct.class.getSimpleName(), quotes.get(position)));
                }
            });
            // The first load runs as part of building the view.
            onRefresh();
        }
        return rootView;
    }

    @Override
    public void onRefresh() {
        // Shown here so the first load, started from code rather than by a swipe, also shows the
        // spinner.
        swipeRefreshLayout.setRefreshing(true);
        AVQuery<AVObject> query = new AVQuery<>("LikeQuote");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.orderByDescending("createdAt");
        // At most 1000 liked quotes are read, newest first.
        query.limit(1000);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                swipeRefreshLayout.setRefreshing(false);
                // The spinner stops before the checks so a failed reply never leaves it running; a
                // reply after the fragment left its activity is dropped, since the DAO needs a
                // Context.
                if (e != null || list == null || getActivity() == null) return;
                List<Integer> ids = new ArrayList<>();
                likeObjs.clear();
                for (AVObject o : list) {
                    // Duplicate quoteId values keep one map entry, the last row read, which is the
                    // oldest because rows come newest first.
                    ids.add(o.getInt("quoteId"));
                    likeObjs.put(o.getInt("quoteId"), o);
                }
                List<Review> reviews = new ReViewDao(getActivity()).getLikeQuotes(ids);
                quotes.clear();
                // Quotes the DAO does not return are not shown; a null result leaves the list
                // empty.
                if (reviews != null) quotes.addAll(reviews);
                // An empty result hides the list and shows the empty text instead.
                empty.setVisibility(quotes.isEmpty() ? View.VISIBLE : View.GONE);
                swipeRefreshLayout.setVisibility(quotes.isEmpty() ? View.GONE : View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Rebinds the rows so the delete icons follow the delete button's current tag.
     */
    public void updata() {
        adapter.notifyDataSetChanged();
    }

    class QuoteAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return quotes.size();
        }

        @Override
        public Object getItem(int i) {
            return quotes.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_like_work_item, parent, false);
            }
            final Review review = quotes.get(position);
            ((TextView) view.findViewById(R.id.tv_title)).setText(review.getQuote());
            ((TextView) view.findViewById(R.id.tv_desc)).setText("");
            ((TextView) view.findViewById(R.id.author_and_title)).setText(review.getAuthor() + "《" + review.getWork() + "》");
            ImageView delBtn = (ImageView) view.findViewById(R.id.del_btn);
            // Icons show only while the host's deleteButton tag is 1; the tag is read on each
            // bind, so the host calls updata() after changing it.
            delBtn.setVisibility(CollectReviewActivity.deleteButton.getTag() == Integer.valueOf(1) ? View.VISIBLE : View.GONE);
            delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The LikeQuote row is found by the quote's local id through likeObjs, so it
                    // has to come from the same refresh as review.
                    likeObjs.get(review.getId()).deleteInBackground(new DeleteCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                // Removed by object rather than position, so the right quote goes
                                // even if the list changed during the call; likeObjs keeps its
                                // entry until the next refresh.
                                quotes.remove(review);
                                notifyDataSetChanged();
                                ToastUtils.shortShowToast("删除成功");
                            } else {
                                ToastUtils.shortShowToast("删除失败，请重试");
                            }
                        }
                    });
                }
            });
            return view;
        }
    }
}
