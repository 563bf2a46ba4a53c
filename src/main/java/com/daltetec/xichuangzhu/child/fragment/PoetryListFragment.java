/*
 * Loads one user's poem lists from the backend into the parallel lists lists and orderRows, shows
 * them in a RecyclerView through PoetryListAdapter and answers its click, del and drag callbacks.
 * A tap either opens the list or, once a work id is set, calls the cloud function addWorkToList
 * and then tells the hosting poem screen to hide its panel and reload its collection state. Drags
 * swap both parallel lists together, and order() writes descending showOrder values onto orderRows
 * and saves them in one batch. Subclasses reuse these fields, removeRow and order by filling
 * orderRows with other rows.
 */
package com.daltetec.xichuangzhu.child.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.adapter.PoetryListAdapter;
import com.daltetec.xichuangzhu.child.model.PoetryList;
import com.daltetec.xichuangzhu.child.poetry.PoetryDetailAct;
import com.daltetec.xichuangzhu.child.poetry.PoetryListActivity;
import com.daltetec.xichuangzhu.child.poetry.PoetryVpActivity;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The 诗单 (poem lists) of the user in the "user" argument; the secret ones only when that user is
 * the current one. A tap opens the list, or, once setData(workId) was called (the add-to-list
 * panel of PoetryDetailAct / PoetryVpActivity), adds that work to it. In manage mode rows can be
 * deleted and dragged; order() saves the new order as showOrder.
 */
public class PoetryListFragment extends Fragment implements PoetryListAdapter.OnclickListener {
    /**
     * Always changed in place rather than reassigned, and each change is followed by a notify call
     * on the adapter.
     */
    protected List<PoetryList> lists = new ArrayList<>();
    /**
     * The rows whose showOrder order() saves, parallel to lists.
     */
    protected List<AVObject> orderRows = new ArrayList<>();
    protected PoetryListAdapter adapter;
    /**
     * Started only through drag(), from the adapter's handle, since long-press dragging is
     * switched off in callback.
     */
    private ItemTouchHelper helper;
    private AVUser user;
    /**
     * Decides whether secret lists are queried and is handed to the adapter and to
     * PoetryListActivity.
     */
    private boolean isMe;
    /**
     * Null means a tap opens the list; any other value makes click() add this work to the tapped
     * list.
     */
    private String workId;

    ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Up and down drags only; the swipe flags are 0, so onSwiped never runs.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Both lists are swapped at the same two indexes so each PoetryList stays paired with
            // the row order() numbers; dragging row 0 onto row 1 swaps index 0 and 1 in each.
            Collections.swap(lists, viewHolder.getAdapterPosition(), target.getAdapterPosition());
            Collections.swap(orderRows, viewHolder.getAdapterPosition(), target.getAdapterPosition());
            adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Rebinds so each row's click and delete report its new position.
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a "user" argument, user stays null and isMe is false.
        if (getArguments() != null) {
            user = getArguments().getParcelable("user");
        }
        // Compared by object id because the parceled user and the current user need not be the
        // same instance.
        isMe = user != null && AVUser.getCurrentUser() != null
                && user.getObjectId().equals(AVUser.getCurrentUser().getObjectId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_poetry_list, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new PoetryListAdapter(getActivity(), lists, isMe);
        adapter.setClickLis(this);
        recyclerView.setAdapter(adapter);
        helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);
        // Loading starts only after the adapter exists, since the query callback notifies it.
        getPoeList();
        return recyclerView;
    }

    /**
     * The work that a tapped list gets.
     */
    public void setData(String workId) {
        this.workId = workId;
    }

    public void getPoeList() {
        AVQuery<PoetryList> query = AVQuery.getQuery(PoetryList.class);
        query.whereEqualTo("user", user);
        query.include("user");
        // Other users' secret lists are filtered out by the query; the owner gets all of them.
        if (!isMe) {
            query.whereEqualTo("secret", false);
        }
        // Higher showOrder first; ties go oldest first by createdAt.
        query.orderByDescending("showOrder");
        query.addAscendingOrder("createdAt");
        query.findInBackground(new FindCallback<PoetryList>() {
            @Override
            public void done(List<PoetryList> list, AVException e) {
                if (e == null && list != null) {
                    // Both parallel lists are refilled from the same result so their indexes line
                    // up; on an error or a null result the old rows stay.
                    lists.clear();
                    lists.addAll(list);
                    orderRows.clear();
                    orderRows.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * true shows the delete and drag handles.
     */
    public void upadataAdapter(boolean flag) {
        adapter.updata(flag);
    }

    /**
     * A list just saved by the host; it goes last, as its unset showOrder sorts.
     */
    public void updata(PoetryList poetryList) {
        lists.add(poetryList);
        orderRows.add(poetryList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Numbers the rows from the last (0) up, so the descending showOrder query gives this order.
     */
    public void order() {
        // With 3 rows, index 0 gets 2, index 1 gets 1 and index 2 gets 0, so the descending query
        // returns them in the order now on screen.
        for (int i = 0; i < orderRows.size(); i++) {
            orderRows.get(i).put("showOrder", orderRows.size() - (i + 1));
        }
        // One batch save; on failure the new values stay on the local objects and only a toast
        // reports it.
        AVObject.saveAllInBackground(orderRows, new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e != null) {
                    ToastUtils.shortShowToast("排序保存失败");
                }
            }
        });
    }

    @Override
    public void click(int position) {
        PoetryList poetryList = lists.get(position);
        // Without a work id the tap opens the list, passing it and isMe to PoetryListActivity.
        if (workId == null) {
            startActivity(new Intent(getActivity(), PoetryListActivity.class)
                    .putExtra("poetryList", poetryList).putExtra("isMe", isMe));
            return;
        }
        // The add panel is hidden at once, before the cloud call answers; other hosts have no
        // panel to hide.
        if (getActivity() instanceof PoetryDetailAct) {
            ((PoetryDetailAct) getActivity()).hidePlist();
        } else if (getActivity() instanceof PoetryVpActivity) {
            ((PoetryVpActivity) getActivity()).hidePlist();
        }
        addWork(poetryList);
    }

    private void addWork(final PoetryList poetryList) {
        Map<String, Object> params = new HashMap<>();
        params.put("listId", poetryList.getObjectId());
        params.put("workId", workId);
        AVCloud.callFunctionInBackground("addWorkToList", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                // Success needs no error, a reply, and a true succeeded entry in it; anything else
                // gets the failure toast.
                if (e == null && object != null && (Boolean) ((Map<String, Object>) object).get("succeeded")) {
                    ToastUtils.shortShowToast("加入诗单成功");
                    // The work count is raised locally instead of reloading the lists.
                    poetryList.setWorkCount(poetryList.getWorkCount() + 1);
                    adapter.notifyDataSetChanged();
                    // the work is now one of the user's: the poem screen shows it collected
                    if (getActivity() instanceof PoetryDetailAct) {
                        ((PoetryDetailAct) getActivity()).loadCollection();
                    } else if (getActivity() instanceof PoetryVpActivity) {
                        ((PoetryVpActivity) getActivity()).loadCollection();
                    }
                } else {
                    ToastUtils.shortShowToast("加入诗单失败");
                }
            }
        });
    }

    @Override
    public void del(final int position) {
        final PoetryList poetryList = lists.get(position);
        // The list is deleted on the backend first; the screen changes only after that succeeds.
        poetryList.deleteInBackground(new DeleteCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    // The index is looked up again because a drag or another delete may have moved
                    // or removed the row while the call ran; if it is gone, nothing is removed.
                    int index = lists.indexOf(poetryList);
                    if (index >= 0) {
                        removeRow(index);
                    }
                    ToastUtils.shortShowToast("删除成功");
                } else {
                    ToastUtils.shortShowToast("删除失败，请重试");
                }
            }
        });
    }

    /**
     * Removes the same index from both parallel lists so the pairing holds; the subclass's delete
     * uses it as well.
     */
    protected void removeRow(int position) {
        lists.remove(position);
        orderRows.remove(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void drag(PoetryListAdapter.ViewHolder viewHolder) {
        helper.startDrag(viewHolder);
    }
}
