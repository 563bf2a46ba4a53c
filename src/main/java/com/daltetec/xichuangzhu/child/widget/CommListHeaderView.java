/*
 * Shows a single post at the top of its comment list, followed by a row of small avatars of users
 * who liked it. The post card is drawn and wired by a PostItemView. After a like through that
 * card, the first page of likers is fetched from the "getPostLikers" cloud function and the avatar
 * row is rebuilt. Deleting the post through the card closes the hosting CommentListAct.
 */
package com.daltetec.xichuangzhu.child.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.adapter.PostItemView;
import com.daltetec.xichuangzhu.child.poetry.CommentListAct;
import com.daltetec.xichuangzhu.child.poetry.LikeUserListActivity;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;
import com.daltetec.xichuangzhu.child.utils.ImageUtils;
import com.daltetec.xichuangzhu.child.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommListHeaderView extends LinearLayout {
    private Context context;
    private View postView;
    private PostItemView postItem;
    private TextView comm_sl;
    private LikePost post;
    private FlowLayout flLayout;
    private LinearLayout likeLine;

    public CommListHeaderView(Context context) {
        super(context);
        this.context = context;
        // The constructor builds the views, so initPostData can be called right after
        // construction.
        initView();
    }

    private void initView() {
        inflate(context, R.layout.comm_list_header, this);
        postView = findViewById(R.id.post_item);
        flLayout = (FlowLayout) findViewById(R.id.like_user);
        likeLine = (LinearLayout) findViewById(R.id.like_line);
        comm_sl = (TextView) findViewById(R.id.comm_sl);
        // The context is cast to PostItemView.OnPostClickListener, so the hosting screen must
        // implement that interface.
        postItem = new PostItemView(context, (PostItemView.OnPostClickListener) context, "comment");
    }


    public void initPostData(LikePost post) {
        // A null post leaves the header unfilled and keeps any earlier post.
        if (post == null)
            return;
        this.post = post;
        postItem.initView(postView);
        postItem.setJing(true);
        postItem.fillListViewItem(post, true, false);
        postItem.setLikeCountOnClickListener(post, false, 0);
        postItem.setAudioPlarImageOnClickListener(post);
        postItem.setCollectListener(new PostItemView.CollectListener() {
            @Override
            public void delete() {
                if (context instanceof CommentListAct)
                    ((CommentListAct) context).finish();
            }

            @Override
            public void cancle() {

            }

            @Override
            public void update() {
            }
        });
        postItem.setDoLikeListener(new PostItemView.DoLikeListener() {

            @Override
            public void doLike() {
                // Only the first 12 likers are requested. Page and page size are sent as strings.
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("page", "1");
                params.put("perPage", "12");
                params.put("postId", post.getObjectId());
                AVCloud.rpcFunctionInBackground("getPostLikers", params,
                        new FunctionCallback<List<AVUser>>() {
                            @Override
                            public void done(List<AVUser> likeList, AVException avException) {
                                // On an error or a null list the existing avatar row is left
                                // unchanged.
                                if (avException == null && likeList != null) {
                                    initLikeUserData(likeList);
                                }
                            }
                        });
            }
        });
    }

    public void initLikeUserData(List<AVUser> likeList) {
        // With no likers the whole row is hidden, so a post that loses its last like shows no
        // empty row.
        if (likeList == null || likeList.size() == 0) {
            likeLine.setVisibility(GONE);
            return;
        }
        likeLine.setVisibility(VISIBLE);
        // Old avatars are cleared before new ones are added, so repeated likes do not pile up
        // duplicates.
        flLayout.removeAllViews();
        likeLine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, LikeUserListActivity.class).putExtra("post", post));
            }
        });
        for (int i = 0; i < likeList.size(); i++) {
            XCRoundRectImageView image = new XCRoundRectImageView(context);
            // Each avatar is a 25 dp square, converted to pixels for this screen.
            image.setLayoutParams(new ViewGroup.LayoutParams(Utils.dip2px(context, 25), Utils.dip2px(context, 25)));
            // If an avatar fails to load, the empty image view is still added, which keeps one
            // slot per liker.
            try {
                ImageUtils.loadImage(likeList.get(i).getAVFile("avatar").getUrl() + "?imageView2/2/w/100", image);
            } catch (Exception e) {
            }
            flLayout.addView(image);
        }
    }
}
