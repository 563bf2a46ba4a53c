/*
 * Reuses PoetryListFragment's screen for lists the signed-in user collected. It loads LikeList
 * rows with their list and that list's owner, shows the lists, but keeps the LikeList rows in
 * orderRows, so order() renumbers the collection rows rather than the lists. Un-collecting calls
 * the unlikeList cloud function, and both loading and un-collecting send the new count to the
 * hosting MyCollectionActivity.
 */
package com.daltetec.xichuangzhu.child.fragment;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.child.me.MyCollectionActivity;
import com.daltetec.xichuangzhu.child.model.PoetryList;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Other users' 诗单 that the current user collected (LikeList rows: user, list). Delete in manage
 * mode un-collects through the cloud function unlikeList; order() saves showOrder on the LikeList
 * rows. The count goes to MyCollectionActivity's "收藏" label.
 */
public class PoetryListOtherFragment extends PoetryListFragment {

    @Override
    public void getPoeList() {
        AVQuery<AVObject> query = new AVQuery<>("LikeList");
        // The user argument plays no part here; this always reads the signed-in user's collection.
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.include("list");
        // list.user is included so each shown list carries its owner without another query.
        query.include("list.user");
        query.orderByDescending("showOrder");
        // Ties in showOrder put the newest collection first, unlike the base class's oldest-first.
        query.addDescendingOrder("createdAt");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null && list != null) {
                    lists.clear();
                    orderRows.clear();
                    for (AVObject o : list) {
                        // LikeList rows whose list is missing are skipped in both parallel lists,
                        // so the count and the indexes cover only lists that can be shown.
                        if (o.getAVObject("list") != null) {
                            lists.add((PoetryList) o.getAVObject("list"));
                            orderRows.add(o);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // The host is cast to MyCollectionActivity, so this fragment must live in that
                    // screen; a fragment with no activity skips the count.
                    if (getActivity() != null) {
                        ((MyCollectionActivity) getActivity()).setCount(lists.size());
                    }
                }
            }
        });
    }

    @Override
    public void del(final int position) {
        final PoetryList poetryList = lists.get(position);
        Map<String, Object> params = new HashMap<>();
        params.put("listId", poetryList.getObjectId());
        AVCloud.callFunctionInBackground("unlikeList", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                if (e == null && object != null && (Boolean) ((Map<String, Object>) object).get("succeeded")) {
                    // Looked up again, as in the base class, because the row may have moved or
                    // gone during the call.
                    int index = lists.indexOf(poetryList);
                    if (index >= 0) {
                        removeRow(index);
                    }
                    if (getActivity() != null) {
                        ((MyCollectionActivity) getActivity()).setCount(lists.size());
                    }
                    ToastUtils.shortShowToast("取消成功");
                } else {
                    ToastUtils.shortShowToast("取消失败");
                }
            }
        });
    }
}
