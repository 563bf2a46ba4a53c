/*
 * Shows one post with its likers and a paged list of its comments, and handles actions on each
 * comment. The post comes as a parcelable argument or, when only an id is given, from a Post
 * query. Once the post is known, the header is filled, the current user's like is checked, the
 * first comment page loads, listeners are attached and likers are fetched. The page field is
 * shared with the swipe layout: refresh resets it to 1 and replaces the list, and load-more
 * increments it and appends. Tapping a comment opens a menu to reply, copy, report or, for its
 * author, delete, while the adapter's upvote callback toggles an UpvotePostComment record.
 */
package com.daltetec.xichuangzhu.child.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.poetry.AddCommentActivity;
import com.daltetec.xichuangzhu.child.poetry.adapter.CommentListAdapter;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;
import com.daltetec.xichuangzhu.child.poetry.model.PostComment;
import com.daltetec.xichuangzhu.child.utils.CommonUtils;
import com.daltetec.xichuangzhu.child.utils.Constant;
import com.daltetec.xichuangzhu.child.utils.LoadingDialog;
import com.daltetec.xichuangzhu.child.utils.SwipeRefreshLayout;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;
import com.daltetec.xichuangzhu.child.widget.CommListHeaderView;
import com.daltetec.xichuangzhu.child.widget.MenuDialog;
import com.daltetec.xichuangzhu.child.widget.ShareContentView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentFragment extends Fragment implements SwipeRefreshLayout.OnLoadListener,
        android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
    private View view;
    private String postId;
    /**
     * Stays null until the argument or getPostById supplies it, and every query below filters on
     * it.
     */
    public LikePost post;
    public ShareContentView shareContent;
    private TextView empty;
    private LoadingDialog dialog;
    private CommentListAdapter commentListAdapter;
    /**
     * Holds PostComment objects in display order; because of the header view, list position p
     * shows element p - 1.
     */
    private List<Object> commentList = new ArrayList<>();
    private CommListHeaderView headerView;
    private ListView commentListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * 1-based page of comments last requested; onRefresh and onLoad change it before each load.
     */
    private int page = 1;
    private int pageCount = 15;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_comment, container, false);
        if (getArguments() != null) {
            postId = getArguments().getString("postId");
            post = getArguments().getParcelable("post");
        }
        // Arguments must be read first, since initView decides from post whether to fetch it by
        // id.
        initView();
        return view;
    }

    private void initView() {
        shareContent = (ShareContentView) view.findViewById(R.id.comm_share);
        commentListView = (ListView) view.findViewById(R.id.comment_list);
        headerView = new CommListHeaderView(getActivity());
        // On older Android versions header and footer views must be added before setAdapter, which
        // is why they come first here.
        commentListView.addHeaderView(headerView);
        empty = new TextView(getActivity());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        empty.setGravity(Gravity.CENTER);
        empty.setPadding(0, 100, 0, 100);
        empty.setLayoutParams(params);
        empty.setText("");
        // A blank padded footer that leaves fixed space below the last comment.
        commentListView.addFooterView(empty);
        dialog = new LoadingDialog(getActivity());
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();
        commentListAdapter = new CommentListAdapter(getActivity(), commentList);
        commentListView.setAdapter(commentListAdapter);
        // Without a parcelable post, every later step waits for getPostById; with one, the same
        // steps run at once.
        if (post == null) {
            getPostById();
        } else {
            headerView.initPostData(post);
            isLike();
            onRefresh();
            initListeners();
            getLikeUsers();
        }
    }

    private void getPostById() {
        // Looks up the post by objectId and includes its user, channel, work and images, so the
        // header has what it shows.
        AVQuery<LikePost> query = new AVQuery<>("Post");
        query.whereEqualTo("objectId", postId);
        query.include("user");
        query.include("channel");
        query.include("work");
        query.include("images");
        query.getFirstInBackground(new GetCallback<LikePost>() {
            @Override
            public void done(LikePost likePost, AVException e) {
                // If no post matches or the query fails, nothing else runs: the list stays empty
                // and no listeners are attached.
                if (likePost != null) {
                    post = likePost;
                    headerView.initPostData(post);
                    isLike();
                    onRefresh();
                    initListeners();
                    getLikeUsers();
                }
            }
        });
    }

    private void initListeners() {
        commentListAdapter.setOnCommentEventListener(new CommentListAdapter.OnCommentEventListener() {
            @Override
            public void onMenu(final PostComment postCmt, final int position) {
                showMenu(postCmt, position);
            }

            @Override
            public void onTop(final PostComment postCmt) {
                // Signed-out users are sent to login instead of voting.
                if (AVUser.getCurrentUser() == null) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (postCmt == null) {
                        return;
                    }
                    // Pointers are built from object ids so the query matches stored
                    // UpvotePostComment records.
                    final AVObject user = AVObject.createWithoutData("_User", AVUser.getCurrentUser().getObjectId());
                    AVQuery<AVObject> query = new AVQuery<>("UpvotePostComment");
                    query.whereEqualTo("user", user);
                    query.whereEqualTo("comment", AVObject.createWithoutData("PostComment", postCmt.getObjectId()));
                    query.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> list, AVException e) {
                            // On a query error nothing changes, neither on the server nor locally.
                            if (e != null) {
                                return;
                            }
                            // An existing record means the user has already upvoted, so deleting
                            // it undoes the vote; otherwise a new record adds one. The local count
                            // and top flag change only after the server call succeeds.
                            if (list != null && !list.isEmpty()) {
                                AVObject obj = list.get(0);
                                obj.deleteInBackground(new DeleteCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        if (e == null) {
                                            postCmt.setUpvotescount(postCmt.getUPVOTESCOUNT() - 1);
                                            postCmt.setTop(false);
                                            commentListAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            } else {
                                AVObject obj = new AVObject("UpvotePostComment");
                                obj.put("user", AVUser.getCurrentUser());
                                obj.put("comment", postCmt);
                                obj.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        if (e == null) {
                                            postCmt.setUpvotescount(postCmt.getUPVOTESCOUNT() + 1);
                                            postCmt.setTop(true);
                                            commentListAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        }
                    });


                }

            }
        });
        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header and positions past the comments hit the footer, so only
                // 1..size map to comments; for example, position 3 is commentList index 2.
                if (position > 0 && position <= commentList.size()) {
                    PostComment org = (PostComment) commentList.get(position - 1);
                    showMenu(org, position - 1);
                }
            }
        });
    }

    private void showMenu(final PostComment postCmt, final int position) {
        if (postCmt == null) {
            return;
        }
        // The cast requires the host activity to be an XCZBaseFragmentActivity.
        final XCZBaseFragmentActivity activity = (XCZBaseFragmentActivity) getActivity();

        List<String> items = new ArrayList<>();
        items.add("回复");
        items.add("复制");
        items.add("举报");
        // Delete is offered only when the signed-in user wrote the comment; being appended last,
        // it gets index 3, which matches case 3 below.
        if (AVUser.getCurrentUser() != null && postCmt.getUSER() != null &&
                postCmt.getUSER().getObjectId().equals(AVUser.getCurrentUser().getObjectId())) {
            items.add("删除");
        }
        final MenuDialog.Builder builder = new MenuDialog.Builder(activity);
        builder.showItem(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemP, long id) {

                // itemP is the index into items, so the cases must follow the order the items were
                // added.
                switch (itemP) {
                    case 0:
                        Intent intent = new Intent(activity, AddCommentActivity.class);
                        intent.putExtra(LikePost.class.getSimpleName(), post);
                        intent.putExtra(PostComment.class.getSimpleName(), postCmt);
                        // The reply result goes to the host activity's onActivityResult under
                        // REQ_CODE_REPLY_COMMENT.
                        activity.startActivityForResult(intent, Constant.REQ_CODE_REPLY_COMMENT);
                        break;
                    case 1:
                        CommonUtils.copyToClipboard(activity, postCmt.getCONTENT());
                        activity.showToastInfo("复制成功");

                        break;
                    case 2:
                        // A report saves the comment's text and, only when someone is signed in,
                        // the reporting user, so it also works while signed out.
                        AVObject object = new AVObject("ReportPostComment");
                        if (AVUser.getCurrentUser() != null) {
                            object.put("user", AVUser.getCurrentUser());
                        }
                        object.put("comment", postCmt.getCONTENT());
                        object.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    activity.showToastInfo("举报成功");
                                } else {
                                    activity.showToastInfo("举报失败，请重试");
                                }
                            }
                        });
                        break;
                    case 3:
                        postCmt.deleteInBackground(new DeleteCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    ToastUtils.shortShowToast("删除成功");
                                    // The row is looked up again, since the list may have
                                    // changed while the delete was pending.
                                    int index = commentList.indexOf(postCmt);
                                    if (index >= 0) {
                                        commentList.remove(index);
                                    }
                                    commentListAdapter.notifyDataSetChanged();
                                } else {
                                    ToastUtils.shortShowToast("删除失败");
                                }
                            }
                        });
                        break;
                }
                // The dialog closes at once and does not wait for the background report or delete
                // to finish.
                builder.dismiss();
            }
        });
    }

    @Override
    public void onLoad() {
        // The page is advanced before loading, so the next onLoad asks for the following page
        // whatever this one returns.
        page++;
        loadPosts(page, pageCount);
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadPosts(page, pageCount);
    }

    /**
     * The page parameter shadows the field, and the callback reads this parameter. Page 1 shows
     * the swipe spinner, while later pages show the loading dialog instead.
     */
    private void loadPosts(int page, int pageCount) {
        if (page == 1) {
            swipeRefreshLayout.setRefreshing(true);
        } else {
            dialog.show();
        }
        AVQuery<PostComment> query = AVQuery.getQuery(PostComment.class);
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(pageCount);
        // With pageCount 15, page 3 skips 30 comments and returns at most 15 more.
        query.skip((page - 1) * pageCount);
        query.whereEqualTo("post", post);
        // Only comments not marked hidden are loaded, newest first, with their user and target
        // user fetched along.
        query.whereEqualTo("hide", false);
        query.include("user");
        query.include("targetUser");
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<PostComment>() {
            @Override
            public void done(final List<PostComment> postCommentList, AVException avException) {
                headerView.requestLayout();// 及时刷新一次，更新列表
                dialog.dismiss();
                // On page 1 the old rows are cleared only when the response arrives, so they stay
                // visible during the refresh.
                if (page == 1) {
                    swipeRefreshLayout.setRefreshing(false);
                    commentList.clear();
                }

                // An empty or failed result leaves the list as it is, or empty after page 1. On
                // later pages setLoading gets true as its second argument, where a page with
                // results passes false.
                if (postCommentList == null || postCommentList.isEmpty()) {
                    commentListAdapter.notifyDataSetChanged();
                    if (page == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        swipeRefreshLayout.setLoading(false, true);
                    }
                    return;
                } else {
                    // For a signed-in user, one upvote query per comment runs in the background.
                    // Each match marks its comment as top and redraws, which can happen after the
                    // rows below have been added.
                    if (AVUser.getCurrentUser() != null) {
                        for (final PostComment postCommentItem : postCommentList) {
                            AVObject user = AVObject.createWithoutData("_User", AVUser.getCurrentUser().getObjectId());
                            AVObject commment = AVObject.createWithoutData("PostComment", postCommentItem.getObjectId());
                            AVQuery<AVObject> query = new AVQuery<>("UpvotePostComment");
                            query.whereEqualTo("user", user);
                            query.whereEqualTo("comment", commment);
                            query.findInBackground(new FindCallback<AVObject>() {
                                @Override
                                public void done(List<AVObject> list, AVException e) {
                                    if (list != null && !list.isEmpty()) {
                                        postCommentItem.setTop(true);
                                        commentListAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    }
                    swipeRefreshLayout.setLoading(false, false);
                    // Appending keeps earlier pages, so page 2 rows follow the 15 rows of page 1.
                    commentList.addAll(postCommentList);
                    commentListAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * Looks for the signed-in user's LikePost record for this post; when found, the post is marked
     * liked, keeps the record and the header is redrawn. A failed lookup leaves the post
     * unchanged.
     */
    private void isLike() {
        if (AVUser.getCurrentUser() == null) {
            return;
        }
        AVQuery query = AVQuery.getQuery("LikePost");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.whereEqualTo("post", post);
        query.getFirstInBackground(new GetCallback() {
            @Override
            public void done(AVObject object, AVException e) {
                if (object != null) {
                    post.setLiked(true);
                    post.setLikeRecord(object);
                    if (headerView != null) {
                        headerView.initPostData(post);
                    }

                }
            }
        });
    }


    private void getLikeUsers() {
        Map<String, String> map = new HashMap<>();
        // The cloud function gets its paging as strings: page 1 with 12 likers per page.
        map.put("page", "1");
        map.put("perPage", "12");
        map.put("postId", post.getObjectId());
        AVCloud.rpcFunctionInBackground("getPostLikers", map, new FunctionCallback<List<AVUser>>() {
            @Override
            public void done(List<AVUser> avUsers, AVException e) {
                // The header is updated only with a non-empty list, so a post with no likers keeps
                // the header's current state.
                if (e == null && avUsers != null && avUsers.size() > 0) {
                    headerView.initLikeUserData(avUsers);

                }
            }
        });
    }


}
