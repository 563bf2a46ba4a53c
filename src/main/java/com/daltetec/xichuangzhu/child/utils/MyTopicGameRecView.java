/*
 * Shows one topic's replies as a vertical list inside its own inflated layout and pages them in
 * from a cloud function. The constructor builds the list and adapter; the caller adds getView() to
 * its screen, calls attachrec() so the shared swipe layout drives this list, then initData(type)
 * for the first load. Pull-to-refresh and load-more both land in onRefresh() and onLoad(), which
 * only move pageIndex before the shared loadDataFromSer() runs. The server call is chosen from the
 * topic's kind and the stored type. The reply callback reads pageIndex again to decide whether to
 * replace or append rows.
 */
package com.daltetec.xichuangzhu.child.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.adapter.TopicGameAdapter;
import com.daltetec.xichuangzhu.child.model.TopicModel;
import com.daltetec.xichuangzhu.child.model.TopicReply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTopicGameRecView extends BaseRecyView {
    private RecyclerView topicRecycleView;
    private Context context;
    private View view;
    private TopicGameAdapter topAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page 1 means replace the list and use the pull-to-refresh spinner; any higher page appends
     * and uses the loading dialog instead.
     */
    private int pageIndex = 1;
    private final int pageCount = 15;
    /**
     * The adapter keeps this same list, so rows are changed in place and announced with
     * notifyDataSetChanged; replacing the reference would leave the adapter showing stale rows.
     */
    private List<TopicReply> datas;
    private TextView empty;
    private LoadingDialog dialog;
    private TopicModel topicModel;
    /**
     * 0 selects the latest-replies function; any other value selects the hot-replies one.
     */
    private int type;

    public MyTopicGameRecView(Context context, TopicModel topicModel, SwipeRefreshLayout swipeRefreshLayout) {
        datas = new ArrayList<>();
        this.context = context;
        // Inflated with no parent, so layout params come only from the container the caller adds
        // the view to.
        view = LayoutInflater.from(context).inflate(R.layout.topic_recycle_view, null);
        this.topicModel = topicModel;
        topicRecycleView = (RecyclerView) view.findViewById(R.id.topic_rec_view);
        this.swipeRefreshLayout = swipeRefreshLayout;
        dialog = new LoadingDialog(context);
        empty = (TextView)view.findViewById(R.id.empty);
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty placeholder retries from page 1.
                onRefresh();
            }
        });
        topAdapter = new TopicGameAdapter(context, datas);
        topicRecycleView.setLayoutManager(new LinearLayoutManager(context));
        topicRecycleView.addItemDecoration(new DividerDecoration(context, 0,1));
        topicRecycleView.setAdapter(topAdapter);
    }

    public View getView() {
        return view;
    }

    @Override
    public void attachrec() {
        if (swipeRefreshLayout!=null&&topicRecycleView!=null) {
            swipeRefreshLayout.attachRecycleView(topicRecycleView);
        }
    }

    public void initData(int type) {
        // Stored before loading because loadDataFromSer reads it to pick the function.
        this.type = type;
        pageIndex = 1;
        loadDataFromSer();
    }
    @Override
    public void onLoad() {
        // The page number stays raised if this page comes back empty, and is stepped back if it fails.
        pageIndex++;
        loadDataFromSer();
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadDataFromSer();
    }

    /**
     * Shows the spinner or dialog for the current page, asks the server for that page, then fills
     * the list or shows the empty view when the reply arrives.
     */
    private void loadDataFromSer(){
        if (pageIndex == 1) {
            swipeRefreshLayout.setRefreshing(true);
        } else {
            dialog.show();
        }
        Map<String,Object> params = new HashMap<>();
        params.put("page",pageIndex);
        params.put("topicId",topicModel.getObjectId());
        String func ;
        // Kind 3 uses one pair of functions and every other kind uses the Jielong pair; for
        // example, kind 3 with type 0 calls getLatestTopicReplies, and kind 1 with type 1 calls
        // getJielongHotTopicReplies.
        if (topicModel.getKind() == 3) {
            func = type == 0?"getLatestTopicReplies":"getHotTopicReplies";
        } else {
            func = type == 0?"getJielongLatestTopicReplies":"getJielongHotTopicReplies";
        }
        AVCloud.rpcFunctionInBackground(func, params, new FunctionCallback<List<TopicReply>>() {
            @Override
            public void done(List<TopicReply> avObjects, AVException e) {
                // Dismissed on every reply, including page 1 replies, where it was never shown.
                dialog.dismiss();
                if (e==null&&avObjects!=null&&avObjects.size()>0) {
                    topicRecycleView.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if (pageIndex == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Cleared only for page 1, so a refresh replaces the old rows and a later
                        // page adds to them.
                        datas.clear();
                    } else {
                        // The second argument is false here and true on the empty or failed path
                        // below, so the swipe layout is told whether this page brought rows.
                        swipeRefreshLayout.setLoading(false,false);
                    }
                    datas.addAll(avObjects);
                    topAdapter.notifyDataSetChanged();
                } else {
                    // An empty or failed first page hides the list and shows the tappable
                    // placeholder, so the user can retry.
                    if (pageIndex == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        topicRecycleView.setVisibility(View.GONE);
                        empty.setVisibility(View.VISIBLE);
                    } else {
                        swipeRefreshLayout.setLoading(false,true);
                        if (e != null) {
                            pageIndex--;
                        }
                    }
                }
            }
        });

    }

    private boolean checkExist(AVObject reviewObject){
        boolean b = false;
        for (TopicReply t:datas){
            if (t.getObjectId().equals(reviewObject.getObjectId())){
                b = true;
                break;
            }
        }
        return b;
    }
    public void unSub() {

    }
}
