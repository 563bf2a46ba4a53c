package com.daltetec.xichuangzhu.child.fragment;

import android.support.v4.app.Fragment;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;

/**
 * Base of the post list fragments. Each one builds its MyPostListView / MyPostRecycleView and
 * pages it through getLikePostQuery; page starts at 1.
 */
public abstract class PostBaseFragment extends Fragment {

    public abstract AVQuery<AVObject> getLikePostQuery(int page, int pageSize);
}
