/*
 * Shows one poetry list, passed in as the "poetryList" extra, as a paged RecyclerView. Row 0 is
 * the list itself as a header and the later rows are its works, read from ListWork rows in
 * descending showOrder. workList feeds the adapter, and pworkList holds the ListWork object for
 * each index, so swipe-delete, drag and order() can act on one position in both. When isMe is true
 * the owner gets a menu to edit, add works, reorder and toggle secrecy, plus swipe and drag
 * through ItemTouchHelper; otherwise the collect icon likes or unlikes the list through cloud
 * functions.
 */
package com.daltetec.xichuangzhu.child.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.adapter.PListAdapter;
import com.daltetec.xichuangzhu.child.model.PoetryList;
import com.daltetec.xichuangzhu.child.poetry.model.Works;
import com.daltetec.xichuangzhu.child.utils.L;
import com.daltetec.xichuangzhu.child.utils.LoadingDialog;
import com.daltetec.xichuangzhu.child.utils.SwipeRefreshLayout;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;
import com.daltetec.xichuangzhu.child.widget.MenuDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own click listener and as both the pull-to-refresh and the load-more listener of
 * the custom SwipeRefreshLayout.
 */
public class PoetryListActivity extends XCZBaseFragmentActivity implements View.OnClickListener
        , SwipeRefreshLayout.OnLoadListener, android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private PoetryList poetryList;
    private TextView plFinsh,empty,plTitle;
    private ImageView imgCollect,imageMore;
    /**
     * Read from the intent with a default of false before initView(), which unboxes it in several
     * places.
     */
    private Boolean isMe;
    /**
     * Adapter data: index 0 holds the PoetryList header and each later index holds a Works.
     */
    private List<Object> workList = new ArrayList<>();
    /**
     * Index-aligned with workList: index 0 holds the same PoetryList, and each later index holds
     * the ListWork object whose work sits at that index of workList.
     */
    private List<AVObject> pworkList = new ArrayList<>();
    /**
     * Page size; pageIndex is 1-based, so the query skips (pageIndex - 1) * pageCount rows, e.g.
     * page 3 skips 60.
     */
    private int pageCount = 30;
    private int pageIndex = 1;
    private PListAdapter adapter;
    private LoadingDialog dialog;
    /**
     * Set by checkColl() and changed only after a like or unlike call succeeds; it chooses which
     * of those calls the collect icon makes.
     */
    private boolean liked;
    /**
     * Attached to the RecyclerView only when isMe is true.
     */
    ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // The header at position 0 gets no movement flags, so it can't be dragged or swiped
            // and stays at index 0, where getPlList() and order() expect it.
            if (viewHolder.getAdapterPosition() == 0) {
                return makeMovementFlags(0, 0);
            } else {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                        ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Both lists are swapped with the same positions so they stay aligned; the new order
            // reaches the server only when order() runs from the finish button.
            Collections.swap(workList, viewHolder.getAdapterPosition(), target.getAdapterPosition());
            Collections.swap(pworkList, viewHolder.getAdapterPosition(), target.getAdapterPosition());
            adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The position is read before the lists shrink, and delete() calls
            // pworkList.get(position) at once to start its background delete, so it has to run
            // before the removals below.
            int position = viewHolder.getAdapterPosition();
            delete(position);
            workList.remove(position);
            pworkList.remove(position);
            adapter.notifyItemRemoved(position);
        }
    };
    private ItemTouchHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_list);
        poetryList = getIntent().getParcelableExtra("poetryList");
        isMe = getIntent().getBooleanExtra("isMe", false);
        // Without a list extra only the bare layout is shown: no views are bound and nothing is
        // loaded.
        if (poetryList == null) {
            return;
        }
        initView();
    }

    private void initView() {
        dialog=new LoadingDialog(this);
        empty = (TextView) findViewById(R.id.empty);
        plTitle = (TextView) findViewById(R.id.pl_title);
        plTitle.setText("");
        plFinsh = (TextView) findViewById(R.id.pl_finish);
        imageMore = (ImageView) findViewById(R.id.img_more);
        imageMore.setOnClickListener(this);
        plFinsh.setOnClickListener(this);
        imgCollect = (ImageView) findViewById(R.id.imag_collect);
        // The collect icon is shown only on other users' lists; its click listener is added later
        // in checkColl(), and only after the like state has been read.
        if (!isMe)
            imgCollect.setVisibility(View.VISIBLE);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();

        recyclerView = (RecyclerView) findViewById(R.id.pl_recyl);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PListAdapter(this, workList, isMe);
        recyclerView.setAdapter(adapter);
        // Long-press drag is disabled in the callback, so for the owner a drag starts only when
        // the adapter reports one through ToggleListener.
        if (isMe) {
            helper = new ItemTouchHelper(callback);
            helper.attachToRecyclerView(recyclerView);
            adapter.setListener(new PListAdapter.ToggleListener() {
                @Override
                public void drag(PListAdapter.ViewHolder viewHoder) {
                    helper.startDrag(viewHoder);
                }
            });
        }else {
            imageMore.setVisibility(View.GONE);
        }
        checkColl();
        // Starts the first page load, which also resets pageIndex to 1.
        onRefresh();

    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imag_collect:
                // Picks unlike or like from the last known state in liked.
                if (liked) {
                    delCollect();
                } else {
                    collect();
                }
                break;
            case R.id.img_more:
                // Item positions map to the switch cases below; a non-owner gets one item at
                // position 0, and case 0 acts only when isMe is true.
                List<String> list = new ArrayList<>();
                if (isMe) {
                    list.add("编辑诗单");
                    list.add("添加作品");
                    list.add("调整顺序");
                    list.add(poetryList.getSecret() ? "公开诗单" : "隐藏诗单");
                } else {
                    list.add("收藏");
                }
                final MenuDialog.Builder builder = new MenuDialog.Builder(this);
                builder. showItem(list, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                if (isMe) {
                                    startActivityForResult(new Intent(PoetryListActivity.this
                                            , EditPoetryListActivity.class).putExtra("poetryList", poetryList), 12);
                                }
                                break;
                            case 1:
                                // Opens the search screen with type "writework" under request code
                                // 11; the chosen work comes back through onActivityResult(), which
                                // passes it to add().
                                startActivityForResult(new Intent(PoetryListActivity.this
                                        , SearchActivity.class).putExtra("type", "writework"), 11);
                                break;
                            case 2:
                                // Enters reorder mode: the finish button replaces the more icon
                                // and the adapter shows its buttons via showButn(true).
                                plFinsh.setVisibility(View.VISIBLE);
                                imageMore.setVisibility(View.GONE);
                                adapter.showButn(true);
                                break;
                            case 3:
                                // Flips the secret flag on the local object before saving; the
                                // header is redrawn only when the save succeeds.
                                poetryList.put("secret", !poetryList.getSecret());
                                poetryList.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        if (e == null) {
                                            adapter.notifyhead(poetryList);
                                        }
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                        // The menu closes after any item, including ones that do nothing.
                        builder.dismiss();
                    }
                });

                break;
            case R.id.pl_finish:
                // Leaves reorder mode and then saves the on-screen order through order().
                plFinsh.setVisibility(View.GONE);
                imageMore.setVisibility(View.VISIBLE);
                adapter.showButn(false);
                order();
                break;

        }
    }

    @Override
    public void onLoad() {
        // The page number goes up before the fetch; getPlList() steps it back if the fetch fails,
        // so a retry asks for the same page.
        pageIndex++;
        getPlList();
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        getPlList();
    }

    private void getPlList() {
        // Page 1 uses the pull spinner and later pages the loading dialog; the callback dismisses
        // the dialog in every case.
        if (pageIndex == 1) {
            swipeRefreshLayout.setRefreshing(true);
        } else {
            dialog.show();
        }
        AVQuery<AVObject> plWorkQuery = AVQuery.getQuery("ListWork");
        plWorkQuery.limit(pageCount);
        plWorkQuery.skip((pageIndex - 1) * pageCount);
        // Matches ListWork rows by their list pointer; include("work") fetches each linked work
        // with its row, so it can be cast to Works below.
        plWorkQuery.whereEqualTo("list", poetryList);
        plWorkQuery.addDescendingOrder("showOrder");
        plWorkQuery.include("work");
        plWorkQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                dialog.dismiss();
                if (e == null && list != null && list.size() > 0) {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if (pageIndex == 1) {
                        // A refresh empties both lists and puts the header at index 0 of each, so
                        // data rows start at index 1.
                        pworkList.clear();
                        workList.clear();
                        workList.add(0, poetryList);
                        pworkList.add(0, poetryList);
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        swipeRefreshLayout.setLoading(false, false);
                    }
                    // Only ListWork rows with a non-null work are added, to both lists, so that an
                    // index names the same row in each.
                    for (AVObject object : list) {
                        if (object.get("work") != null) {
                            workList.add((Works) object.get("work"));
                            pworkList.add(object);
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // On an error, page 1 only stops the spinner and keeps the shown rows; a later
                    // page also rolls pageIndex back by one.
                    if (e != null) {
                        if (pageIndex == 1) {
                            swipeRefreshLayout.setRefreshing(false);
                        } else {
                            pageIndex--;
                            swipeRefreshLayout.setLoading(false, false);
                        }
                        return;
                    }
                    // An empty first page switches to the empty view. An empty later page ends
                    // loading, with the second argument set to true.
                    if (pageIndex == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        empty.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    } else {
                        swipeRefreshLayout.setLoading(false, true);
                    }
                }
            }
        });
    }

    private void delete(int position) {
        L.i("po==" + position);
        // The delete is started from the ListWork object at the swiped position; on success the
        // header's work count drops by one and the header is redrawn.
        pworkList.get(position).deleteInBackground(new DeleteCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    ToastUtils.shortShowToast("删除成功");
                    poetryList.setWorkCount(poetryList.getWorkCount() - 1);
                    adapter.notifyhead(poetryList);
                }
            }
        });
    }

    /**
     * Row 0, the header, is skipped. The last row gets the lowest showOrder that the loaded rows
     * held, and each row above it one more, so the rows of pages not loaded yet stay below them.
     * For example, with a header and 3 works (size 4) whose lowest showOrder was 5, i=1 gets 7,
     * i=2 gets 6 and i=3 gets 5, so the descending query returns the on-screen order.
     */
    private void order() {
        // Starts at Integer.MAX_VALUE so the first row's showOrder replaces it; with only the
        // header in the list neither loop runs and no showOrder changes.
        int lowest = Integer.MAX_VALUE;
        for (int i = 1; i < pworkList.size(); i++) {
            lowest = Math.min(lowest, pworkList.get(i).getInt("showOrder"));
        }
        for (int i = 1; i < pworkList.size(); i++) {
            pworkList.get(i).put("showOrder", lowest + pworkList.size() - (i + 1));
        }
        dialog.show();
        // The whole pworkList is saved, including the PoetryList at index 0, and the dialog closes
        // whatever the outcome.
        AVObject.saveAllInBackground(pworkList, new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 11 is the search screen returning a work to add, and code 12 is the edit screen
        // returning the changed list; a null intent, as on a cancel, is ignored.
        if (requestCode == 11 && data != null) {
            Works works = data.getParcelableExtra("work");
            if (works != null) {
                add(works);
            }
        } else if (requestCode == 12 && data != null) {
            // The returned list replaces the field and the header is redrawn from it; the lists
            // keep their old index-0 object until the next refresh.
            poetryList = data.getParcelableExtra("poetryList");
            adapter.notifyhead(poetryList);
        }
    }

    private void add(final Works works) {
        // Calls the addWorkToList cloud function with the list and work ids and reads a
        // "succeeded" flag from the returned map. On success the local work count goes up and page
        // 1 is reloaded, so the new row shows in server order.
        Map<String, Object> params = new HashMap<>();
        params.put("listId", poetryList.getObjectId());
        params.put("workId", works.getObjectId());
        AVCloud.callFunctionInBackground("addWorkToList", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                if (e == null && object != null) {
                    Map<String, Object> map = (Map<String, Object>) object;
                    if ((Boolean) map.get("succeeded")) {
                        ToastUtils.shortShowToast("加入诗单成功");
                        poetryList.setWorkCount(poetryList.getWorkCount() + 1);
                        onRefresh();
                    } else {
                        ToastUtils.shortShowToast("加入诗单失败");
                    }
                } else {
                    ToastUtils.shortShowToast("加入诗单失败");
                }
            }
        });
    }

    /**
     * Saves a new name on the list, and the title changes only once the save succeeds.
     */
    private void changePName(final String name) {
        poetryList.put("name", name);
        poetryList.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    ToastUtils.shortShowToast("修改成功");
                    plTitle.setText(name);
                } else {
                    ToastUtils.shortShowToast("修改失败");
                }
            }
        });
    }

    /**
     * Calls unlikeList and clears liked only when the returned map says "succeeded"; if that flag
     * is false the icon goes back to the liked image, and a failed call changes nothing.
     */
    private void delCollect() {
        Map<String, Object> params = new HashMap<>();
        params.put("listId", poetryList.getObjectId());
        AVCloud.callFunctionInBackground("unlikeList", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                if (e == null && object != null) {
                    HashMap<String, Object> map = (HashMap<String, Object>) object;
                    if ((Boolean) map.get("succeeded")) {
                        liked = false;
                        ToastUtils.shortShowToast("取消成功");
                        imgCollect.setImageResource(R.drawable.collection_off);
                    } else {
                        ToastUtils.shortShowToast("取消失败");
                        imgCollect.setImageResource(R.drawable.collection_on);
                    }
                }
            }
        });
    }

    /**
     * Mirror of delCollect() using likeList: liked is set only on success, and the unliked image
     * is shown again if the flag is false.
     */
    private void collect() {
        Map<String, Object> params = new HashMap<>();
        params.put("listId", poetryList.getObjectId());
        AVCloud.callFunctionInBackground("likeList", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                if (e == null && object != null) {
                    HashMap<String, Object> map = (HashMap<String, Object>) object;
                    if ((Boolean) map.get("succeeded")) {
                        liked = true;
                        ToastUtils.shortShowToast("收藏成功");
                        imgCollect.setImageResource(R.drawable.collection_on);
                    } else {
                        ToastUtils.shortShowToast("收藏失败");
                        imgCollect.setImageResource(R.drawable.collection_off);
                    }
                }
            }
        });
    }

    /**
     * Reads the current like state from checkLikeList's "liked" entry and sets the matching icon.
     * The click listener is attached only here, so if this call fails the icon never responds.
     */
    private void checkColl() {
        Map<String, Object> params = new HashMap<>();
        params.put("listId", poetryList.getObjectId());
        AVCloud.callFunctionInBackground("checkLikeList", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                if (e == null && object != null) {
                    imgCollect.setOnClickListener(PoetryListActivity.this);
                    HashMap<String, Object> map = (HashMap<String, Object>) object;
                    liked = (Boolean) map.get("liked");
                    if (liked) {
                        imgCollect.setImageResource(R.drawable.collection_on);
                    } else {
                        imgCollect.setImageResource(R.drawable.collection_off);
                    }
                }
            }
        });
    }

}
