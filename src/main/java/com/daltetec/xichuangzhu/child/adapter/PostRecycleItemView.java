/*
 * Binds one feed post to a recycled row, shows its content and media, and wires the row's actions
 * to cloud calls and other screens. The constructor stores the context, root view, post-click
 * callback and optional list of sibling posts. initView must run before anything else, because it
 * looks up every child view and sets up the image grid that fillListViewItem and the listener
 * setters use. fillListViewItem fills text, badges, media, counters and liked state, and starts a
 * background count that sets the post's collected flag. setLikeCountOnClickListener wires the
 * menu, share, like, comment and open-detail taps, and reports results through CollectListener and
 * DoLikeListener. The tag on likesCount and the post's collected flag carry state from binding to
 * the later clicks.
 */
package com.daltetec.xichuangzhu.child.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.child.MainActivity;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.me.MyHomePageActivity;
import com.daltetec.xichuangzhu.child.me.OriginalActivity;
import com.daltetec.xichuangzhu.child.poetry.AddCommentActivity;
import com.daltetec.xichuangzhu.child.poetry.BigImageActivity;
import com.daltetec.xichuangzhu.child.poetry.CommentListAct;
import com.daltetec.xichuangzhu.child.poetry.CommentListVpAct;
import com.daltetec.xichuangzhu.child.poetry.WriteNoteActivity;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;
import com.daltetec.xichuangzhu.child.poetry.model.Works;
import com.daltetec.xichuangzhu.child.utils.Constant;
import com.daltetec.xichuangzhu.child.utils.DateTimeFormat;
import com.daltetec.xichuangzhu.child.utils.ImageUtils;
import com.daltetec.xichuangzhu.child.utils.LoadingDialog;
import com.daltetec.xichuangzhu.child.utils.SpaceItemDecoration;
import com.daltetec.xichuangzhu.child.utils.Utils;
import com.daltetec.xichuangzhu.child.widget.MenuDialog;
import com.daltetec.xichuangzhu.child.widget.PostImageView;
import com.daltetec.xichuangzhu.child.widget.ShareContentView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A view holder whose methods are called in order: initView once, then fillListViewItem and the
 * listener setters on each bind. Views from a previous post stay on screen unless each bind resets
 * them.
 */
public class PostRecycleItemView extends RecyclerView.ViewHolder{
    private TextView title;
    private TextView authorName;
    private OnPostClickListener listener;
    /**
     * Chooses which post flags drive the badge in fillListViewItem: channel-level sticky and
     * selected flags when true, the global sticky flag when false. It must be set before
     * fillListViewItem to take effect for that bind.
     */
    public void setJing(boolean bo){
        showJing = bo;
    }
    private boolean showJing;
    /**
     * The share and menu handlers cast this to XCZBaseFragmentActivity, so it must be that
     * activity whenever those taps can happen.
     */
    private Context context;
    private ShareContentView shareContent;
    private View rootView;
    /**
     * When non-null, tapping the row opens a pager over these posts instead of a single detail
     * screen. Each element is read as a LikePost there.
     */
    private List<Object> likePosts;
    public PostRecycleItemView(Context context, View rootView, OnPostClickListener listener, List<Object> likePosts) {
        super(rootView);
        this.listener = listener;
        this.context = context;
        this.rootView = rootView;
        this.likePosts = likePosts;
    }
    private ImageView imgMenu;
    private TextView jing;
    private RelativeLayout audioCtrlLayout;
    /**
     * Stores the caller tag before binding; the value "comment" makes fillListViewItem lift the
     * line limits on title and quote. It must run before fillListViewItem, which reads every view
     * found here.
     */
    public void initView(String from){
        this.from = from;
        initPostItemView(rootView);
        // Clicks on the poetry block pass on the Works that fillListViewItem stored as this
        // layout's tag.
        poetryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PostRecycleItemView.this.OnPostClickListener(view);
            }
        });
    }

    private RecyleGridImgAdapter adapter;
    /**
     * Kept across calls so that running initPostItemView again adds no second decoration; each
     * added decoration would add another 20-unit gap between images.
     */
    private SpaceItemDecoration decoration;
    private void initPostItemView(View view) {
        imgMenu = view.findViewById(R.id.img_menu);
        imgAvator = view.findViewById(R.id.img_avatar);
        authorName = view.findViewById(R.id.author_name);
        postItemLayout = view.findViewById(R.id.post_item_layout);
        quote = view.findViewById(R.id.quote);
        title = view.findViewById(R.id.title);
        poetryLayout = view.findViewById(R.id.layout_poetry);
        poetryTitle = view.findViewById(R.id.poetry_title);
        poetryContent = view.findViewById(R.id.poetry_content);
        dateTime = view.findViewById(R.id.date_time);
        myChatLayout = view.findViewById(R.id.my_chat);
        chatsCount = view.findViewById(R.id.comments_count);
        myLikeLayout = view.findViewById(R.id.my_like);
        myLikeButton = view.findViewById(R.id.heart_outline);
        likesCount = view.findViewById(R.id.likes_count);
        imgShare = view.findViewById(R.id.pt_share);
        jing = view.findViewById(R.id.post_jing);
        audioCtrlLayout = view.findViewById(R.id.audio_ctrl_layout);
        audioPlayProgress = view.findViewById(R.id.play_progress);
        audioPlayImage = view.findViewById(R.id.sound_image);
        audioTimeText = view.findViewById(R.id.time_text);
        commentLayout = view.findViewById(R.id.layout_quote);
        underLine = view.findViewById(R.id.post_item_line);
        shareContent = view.findViewById(R.id.share_content);
        oneImg =  view.findViewById(R.id.one_img);

        recyImgs = view.findViewById(R.id.post_imgs);
        // Three columns. Posts with several images are shown here, and the four-image case relies
        // on this width for its padding slot.
        final GridLayoutManager manager = new GridLayoutManager(context,3);
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);
        recyImgs.setLayoutManager(manager);
        recyImgs.setHasFixedSize(true);
        // Disabled so the inner grid does not take scroll gestures from the outer list it sits in.
        recyImgs.setNestedScrollingEnabled(false);
        if(decoration == null){
            decoration =new SpaceItemDecoration(20);
            recyImgs.addItemDecoration(decoration);
        }

        myVideoView = view.findViewById(R.id.my_video);
    }
    public void showLine(){
        underLine.setVisibility(View.VISIBLE);
    }
    /**
     * isMydata decides whether the linked poem block may appear, and isChannel appends the channel
     * name to the author. Each field is set in both its shown and hidden branch because the holder
     * is reused for other posts.
     */
    public void fillListViewItem(final LikePost post, boolean isMydata, boolean isChannel) {
        initImgs(post);
        initVideo(post);
        dateTime.setText(DateTimeFormat.convertDataTime(post.getCreatedAt()));
        // The avatar view's current pixel width is passed so the requested image URL matches the
        // view's size.
        ImageUtils.loadImage(post.getAvatarUrl(imgAvator.getWidth()),imgAvator);
        imgAvator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUserHomePage(post);
            }
        });
        authorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUserHomePage(post);
            }
        });
        if (TextUtils.isEmpty(post.getTitle())) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(post.getTitle());
        }
        // Rows shown with the "comment" caller tag display the full title and quote; other rows
        // keep the limits from the layout.
        if(!TextUtils.isEmpty(from)&&from.equals("comment")){
           quote.setMaxLines(Integer.MAX_VALUE);
           title.setMaxLines(Integer.MAX_VALUE);
        }
        quote.setText(post.getQuote());
        if(TextUtils.isEmpty(post.getQuote())){
            quote.setVisibility(View.GONE);
        }else {
            quote.setVisibility(View.VISIBLE);
            // Audio, writing and music posts get 20 px of bottom padding under the quote, to
            // separate it from what follows. Other posts get none, which clears padding left by a
            // previous bind.
            if(post.isAudioPost()||post.isWritingPost()||post.isMusicPost()){
                quote.setPadding(0,quote.getPaddingTop(),0,20);
            }else {
                quote.setPadding(0,quote.getPaddingTop(),0,0);
            }
        }
        // Sticky takes precedence over selected: a post flagged both ways in a channel shows the
        // first label. Outside channel mode only the global sticky flag is read, and selected is
        // ignored.
        if(showJing){
            if((boolean)post.get("stickedInChannel")){
                jing.setVisibility(View.VISIBLE);
                jing.setText("顶");
            }else {
                if((boolean)post.get("selected")){
                    jing.setVisibility(View.VISIBLE);
                    jing.setText("精");
                }else {
                    jing.setVisibility(View.GONE);
                }
            }
        }else {
            if((boolean)post.get("sticked")){
                jing.setVisibility(View.VISIBLE);
                jing.setText("顶");
            }else {
                jing.setVisibility(View.GONE);
            }
        }
        // Daily reward posts get no overflow menu, so popupWindow cannot be reached for them.
        if(post.isDayRewarPost()){
            imgMenu.setVisibility(View.GONE);
        }else {imgMenu.setVisibility(View.VISIBLE);}

        imgShare.setVisibility(View.GONE);

        // The poem block only shows when the caller allows it and a Works is attached. The tag set
        // here is what OnPostClickListener reads.
        Works works = post.getWorks();
        if (!isMydata) {
            poetryLayout.setVisibility(View.GONE);
        } else {
            if (works != null) {
                poetryLayout.setVisibility(View.VISIBLE);
                poetryTitle.setText(works.getTitle());
                poetryContent.setText(works.getContent());
                poetryLayout.setTag(works);
            } else {
                poetryLayout.setVisibility(View.GONE);
            }
        }

        chatsCount.setText(String.valueOf(post.getCommentsCount()));
        likesCount.setText(String.valueOf(post.getLikesCount()));

        // The likesCount tag is the liked marker for the like handler: the post object means
        // liked, null means not liked. It is reset on every bind so a recycled row does not keep
        // the previous post's state.
        if (post.isLiked()) {
            myLikeButton.setImageResource(R.drawable.heart_on);
            likesCount.setTag(post);
        } else {
            myLikeButton.setImageResource(R.drawable.heart_off);
            likesCount.setTag(null);
        }


        if (TextUtils.isEmpty(post.getAudioUrl())) {
            audioCtrlLayout.setVisibility(View.GONE);
            commentLayout.setPadding(0,0,0,0);
        } else {
            commentLayout.setPadding(0,0,0,10);
            audioCtrlLayout.setVisibility(View.VISIBLE);
            // Duration in seconds becomes minutes and seconds without zero padding. For example,
            // 125 gives min 2 and sec 5, shown as 2'5"; 45 gives 45" with no minute part.
            int duration = (int) post.getDuration();
            int min = duration / 60;
            int sec = duration % 60;
            String second = String.valueOf(sec) + "\"";
            if (min != 0) {
                second = String.valueOf(min) + "'" + second;
            }
            audioTimeText.setText(second);
        }
        // Market posts hide the comment entry, so the comment click handler below is not reachable
        // for them.
        if(post.isMarketPost()){
            myChatLayout.setVisibility(View.GONE);
        }else {
            myChatLayout.setVisibility(View.VISIBLE);
        }
        if(!isChannel) {
            authorName.setText(post.getAuthorName());
        }else {
            authorName.setText(post.getAuthorName()+"  ·  "+post.getChannelName());
        }

        // Counts this user's CollectPost rows for this post in the background. A count above zero
        // marks the post collected, which popupWindow reads later to label and handle its first
        // item. On error the flag is left as it was, and the menu may open before this returns.
        AVQuery query= AVQuery.getQuery("CollectPost");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.whereEqualTo("post",post);
        query.countInBackground(new CountCallback() {
            @Override
            public void done(int i, AVException e) {
                if (e == null) {
                    post.setCollected(i>0);
                }
            }
        });
    }
    /** 列表展示诗文 */
    private LinearLayout poetryLayout;
    private TextView poetryTitle;
    private TextView poetryContent;

    //作者头像
    private ImageView imgAvator;

    private LinearLayout postItemLayout;

    //引言
    private TextView quote;

    private TextView dateTime;

    //我要评论
    private LinearLayout myChatLayout;
    private TextView chatsCount;

    //我要赞
    private ImageView myLikeButton;
    private TextView likesCount;
    private LinearLayout myLikeLayout;
    private ImageView imgShare;

    private ProgressBar audioPlayProgress;
    private ImageView audioPlayImage;
    private TextView audioTimeText;

    //分割线
    private View underLine;
    private JCVideoPlayerStandard myVideoView;

    /**
     * Shows the video player only when the post has a video URL, otherwise hides it for the
     * recycled row.
     */
    private void initVideo(LikePost post) {
        if (!TextUtils.isEmpty(post.getVideoUrl())) {
            myVideoView.setVisibility(View.VISIBLE);
            // Scales the player height so the video fills the screen width minus 30dp while
            // keeping its aspect ratio. Multiplying before the integer division keeps precision: a
            // 640x360 video on a 990 px content width gives 360*990/640 = 556 px.
            myVideoView.getLayoutParams().height = post.getVideoHeight() *(Utils.getScreenWidth(context)- Utils.dip2px(context,30))/ post.getVideoWidth();
            myVideoView.setUp(post.getVideoUrl(), 0, "");
            ImageUtils.loadImage(post.getVideoCover(), myVideoView.thumbImageView);
        } else {
            myVideoView.setVisibility(View.GONE);
        }
    }

    /**
     * Wires all tap handlers for one bound post. When click is false it stops before the row body
     * listener, so only the menu, share, like and comment areas respond. poi is passed unchanged
     * as the pager position.
     */
    public void setLikeCountOnClickListener(final LikePost post, final boolean click, final int poi) {
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow(post);
            }
        });
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing requires a signed-in user; otherwise the login screen opens and nothing
                // is shared.
                if (AVUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                // Sharing is chosen by post kind. Video, audio and music posts fill the activity's
                // share fields with a link and open the share popup at once. All other posts
                // render a share view first and share a screenshot of it.
                final XCZBaseFragmentActivity mainAct = (XCZBaseFragmentActivity)context;
                if(!TextUtils.isEmpty(post.getVideoUrl())){
                    mainAct.targetUrl=post.getVideoUrl();
                    mainAct.userImg = post.getAvatarUrl(200);
                    mainAct.shType = 6;
                    mainAct.title= TextUtils.isEmpty(post.getTitle())? post.getAuthorName()+"发布了视频":post.getTitle();
                    mainAct.content=post.getQuote();
                    mainAct.showSharePopupWindow();
                }else if(post.isAudioPost()){

                    mainAct.targetUrl="http://www.share.example/h5/work_audio/"+post.getObjectId();
                    mainAct.userImg = post.getAvatarUrl(200);
                    mainAct.shType = 1;
                    // The title and content are only replaced when a Works is attached; otherwise
                    // whatever the activity held from earlier is shared.
                    if(post.getWorks() != null){
                        mainAct.title=post.getAuthorName()+"刚给《"+post.getWorks().getTitle()+"》录了音，快来听啊";
                        mainAct.content=post.getWorks().getContent();
                    }
                    mainAct.showSharePopupWindow();
                } else if(post.isMusicPost()){
                    mainAct.targetUrl="http://www.share.example/h5/work_audio/"+post.getObjectId();
                    mainAct.userImg = post.getAvatarUrl(200);
                    mainAct.shType = 1;
                    if(post.getWorks() != null){
                        mainAct.title=post.getAuthorName()+"发表了音乐，快来听啊";
                        mainAct.content=post.getWorks().getContent();
                    }
                    mainAct.showSharePopupWindow();
                }else {
                    // A loading dialog covers the wait while shareContent renders the post. The
                    // listener is set before setData so a completion raised during setData is not
                    // missed.
                    final LoadingDialog dialog =new LoadingDialog(context);
                    dialog.show();
                    shareContent.setOnComplete(new ShareContentView.LoadCompleteListener() {
                        @Override
                        public void loadComplete() {
                            dialog.dismiss();
                            mainAct.screenShotView=shareContent.getShareView();
                            mainAct.isAdd = 2;
                            mainAct.shType = 4;
                            // Posting defers the popup to a later pass of the view's message
                            // queue, after the current completion callback returns.
                            shareContent.post(new Runnable() {
                                @Override
                                public void run() {
                                    mainAct.showSharePopupWindow();
                                }
                            });
                        }
                    });
                    shareContent.setData(post);
                }
            }
        });
        myLikeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // The shown count is read once at tap time and captured by both callbacks. After
                 // success the display moves by exactly one from that value, for example 7 becomes
                 // 8 on like or 6 on unlike.
                 int count = Integer.valueOf(likesCount.getText().toString());
                if (AVUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }

                if (post == null) {
                    return;
                }

                // A null tag means not yet liked, so the likePost cloud function is called with
                // the user and post ids. The reply is read as a Map whose boolean "succeeded"
                // entry gates every local change.
                if (likesCount.getTag() == null) {
                    Map<String,String> params =new HashMap<>();
                    params.put("userId",AVUser.getCurrentUser().getObjectId());
                    params.put("postId",post.getObjectId());
                    AVCloud.callFunctionInBackground("likePost", params, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object o, AVException e) {
                            if(e == null&&o != null){
                               boolean succ =  (boolean)((Map)o).get("succeeded");
                               if(succ) {
                                   likesCount.setText(String.valueOf(count + 1));
                                   // The local post object is updated too, so rebinding this post
                                   // later shows the new count and heart without another fetch.
                                   post.increment("likesCount");
                                   post.setLiked(true);
                                   myLikeButton.setImageResource(R.drawable.heart_on);
                                   likedAnim(myLikeButton);
                                   likesCount.setTag(post);
                                   if(doLikeListener != null){
                                       doLikeListener.doLike();
                                   }
                               }
                            }
                        }
                    });
                } else {
                    Map<String,String> params =new HashMap<>();
                    params.put("userId",AVUser.getCurrentUser().getObjectId());
                    params.put("postId",post.getObjectId());
                    // Mirror of the like path through the unlikePost cloud function. On success it
                    // clears the tag so the next tap likes again.
                    AVCloud.callFunctionInBackground("unlikePost",params, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object o, AVException e) {
                            if(e == null&&o != null) {
                                boolean succ = (boolean) ((Map) o).get("succeeded");
                                if (succ) {
                                    likesCount.setText(String.valueOf(count - 1));
                                    myLikeButton.setImageResource(R.drawable.heart_off);
                                    post.setLiked(false);
                                    post.increment("likesCount", -1);
                                    likesCount.setTag(null);
                                    if (doLikeListener != null) {
                                        doLikeListener.doLike();
                                    }
                                }
                            }
                        }
                    });

                }
            }
        });
        myChatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Commenting requires sign-in. The post travels to the comment screen as an extra
                // under its class's simple name.
                if (AVUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }

                Intent intent = new Intent(context, AddCommentActivity.class);
                intent.putExtra(LikePost.class.getSimpleName(), post);
                context.startActivity(intent);
            }
        });
        if (!click) return;

        postItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Market posts open the store link instead of a detail screen.
                if(post.isMarketPost()){
                    Utils.gotoMarket(context,post.getMarketUrl());
                }else {
                    // Without a sibling list a single detail screen opens. With one, every post id
                    // is collected so the detail pager can page through them. For example, three
                    // posts tapped with poi 1 send ids [id0, id1, id2] and position 1.
                    if(likePosts == null) {
                        Intent intent = new Intent(context, CommentListAct.class);
                        intent.putExtra(LikePost.class.getSimpleName(), post);
                        intent.putExtra("title", "返回");
                        context.startActivity(intent);
                    }else {
                        ArrayList<String> idList = new ArrayList<>();
                        for(LikePost p : (List<LikePost>)(Object)likePosts){
                            idList.add(p.getObjectId());
                        }
                        Intent i = new Intent(context, CommentListVpAct.class);
                        i.putExtra("post", post);
                        i.putStringArrayListExtra("idList", idList);
                        i.putExtra("position",poi);
                        context.startActivity(i);

                    }
                }
            }
        });

    }
    /**
     * Opens the post author's home page. The flag tells that page whether the author is the
     * signed-in user; with nobody signed in, an empty id is compared.
     */
    private void openUserHomePage(LikePost post) {
        AVUser currentUser =  AVUser.getCurrentUser();
        String currentCurrUserId = currentUser!=null?currentUser.getObjectId():"";
        String postUserId = post.getAVUser("user").getObjectId();
        Intent intent = new Intent(context, MyHomePageActivity.class);
        intent.putExtra("back", "返回");
        intent.putExtra("user", post.getAVUser("user"));
        intent.putExtra("flag",currentCurrUserId.equals(postUserId));
        context.startActivity(intent);
    }

    /**
     * Tapping the progress area starts playback of this post's audio through the hosting activity.
     * MainActivity is tested first and uses showAudio; other base activities use showFloatAudio;
     * any other context does nothing.
     */
    public void setAudioPlarImageOnClickListener(final LikePost likePost) {
        audioPlayProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (likePost == null) {
                    return;
                }

                if (context instanceof MainActivity) {
                    ((MainActivity) context).showAudio(likePost);
                } else if(context instanceof XCZBaseFragmentActivity){
                    ((XCZBaseFragmentActivity)context).showFloatAudio(likePost);
                }
            }
        });
    }
    //展开图片
    private RecyclerView recyImgs;
    private PostImageView oneImg;
    /**
     * Builds the overflow menu so each item's index matches a switch case: 0 collect or uncollect,
     * 1 delete for own posts or report for others, 2 edit, which is only added for own note or
     * original posts.
     */
    private void popupWindow(final LikePost post) {
        final XCZBaseFragmentActivity mainAct= (XCZBaseFragmentActivity)context;
        List<String> items = new ArrayList<>();
        // The uncollect label needs both the collected flag from the background count and a
        // signed-in user.
        if(post.getCollected()&&AVUser.getCurrentUser()!=null){
            items.add("取消收藏");
        }else {
            items.add("收藏");
        }
        AVUser currentUser =  AVUser.getCurrentUser();
        String currentCurrUserId = currentUser!=null?currentUser.getObjectId():"";
        String postUserId = post.getAVUser("user").getObjectId();
        // The same ownership test decides both which labels are added and which action index 1
        // runs.
        final boolean isme = currentCurrUserId.equals(postUserId);
        if(isme){
            items.add("删除");
            if(post.isNotePost()||post.isOriginalPost()){
                items.add("编辑");
            }
        }else {
            items.add("举报");
        }
        MenuDialog.Builder builder;
        (builder = new MenuDialog.Builder(mainAct)).
                showItem(items, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        switch (i) {
                            case 0:
                                // Collecting needs sign-in even though the item is shown to
                                // everyone.
                                if (AVUser.getCurrentUser() == null) {
                                    context.startActivity(new Intent(context, LoginActivity.class));
                                    return;
                                }
                                // deleteAllInBackground removes every CollectPost row for this
                                // user and post, so duplicate rows are cleared together. On
                                // success the flag is cleared and collectListener.cancle notifies
                                // the host.
                                if (post.getCollected()) {
                                    AVQuery query = AVQuery.getQuery("CollectPost");
                                    query.whereEqualTo("user", AVUser.getCurrentUser());
                                    query.whereEqualTo("post", post);
                                    query.deleteAllInBackground(new DeleteCallback() {
                                        @Override
                                        public void done(AVException e) {
                                            if (e != null) {
                                                mainAct.showToastInfo("取消收藏失败，请重试！");
                                            } else {
                                                post.setCollected(false);
                                                mainAct.showToastInfo("取消收藏成功！");
                                                if(collectListener != null){
                                                    collectListener.cancle();
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    // Creates one CollectPost row linking user and post, then sets
                                    // the flag on success so the next menu shows the uncollect
                                    // label.
                                    final AVObject item = new AVObject("CollectPost");
                                    item.put("user", AVUser.getCurrentUser());
                                    item.put("post", post);
                                    item.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(AVException e) {
                                            if (e != null) {
                                                mainAct.showToastInfo("收藏失败，请重试！");
                                            } else {
                                                post.setCollected(true);
                                                mainAct.showToastInfo("收藏成功！");
                                            }
                                        }
                                    });
                                }
                                break;
                            case 1:
                                if(isme) {
                                    // Deletes the post on the server. The host learns through
                                    // collectListener.delete so it can drop the row.
                                    post.deleteInBackground(new DeleteCallback() {
                                        @Override
                                        public void done(AVException e) {
                                            if(e == null) {
                                                mainAct.showToastInfo("删除成功！");
                                                if(collectListener != null){
                                                    collectListener.delete();
                                                }
                                            }else {
                                                mainAct.showToastInfo("删除失败！");
                                            }
                                        }
                                    });
                                }else {
                                    //举报功能
                                    final AVObject item = new AVObject("ReportPost");
                                    // A report is saved even when signed out, just without the
                                    // user field.
                                    if (AVUser.getCurrentUser() != null) {
                                        item.put("user", AVUser.getCurrentUser());
                                    }
                                    item.put("post", post);
                                    item.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(AVException e) {
                                            if (e == null) {
                                                mainAct.showToastInfo("举报成功！");
                                            } else {
                                                mainAct.showToastInfo("举报失败，请重试！");
                                            }
                                        }
                                    });
                                }
                                break;
                            case 2:
                                // Note posts open the note editor with their Works, and original
                                // posts open the original editor. Both use REQ_CODE_ORI_UPDATE, so
                                // the hosting activity's result handler sees the edit.
                                if(post.isNotePost()) {
                                    Intent intent = new Intent(context,
                                            WriteNoteActivity.class);
                                    intent.putExtra("Works", post.getWorks());
                                    intent.putExtra("post", post);
                                    ((XCZBaseFragmentActivity)context).startActivityForResult(intent, Constant.REQ_CODE_ORI_UPDATE);
                                }
                                if(post.isOriginalPost()){
                                    Intent intent = new Intent(context,
                                            OriginalActivity.class);
                                    intent.putExtra("post",post);
                                    ((XCZBaseFragmentActivity)context).startActivityForResult(intent, Constant.REQ_CODE_ORI_UPDATE);
                                }
                                break;
                        }
                        // The dialog closes right after any choice, while the background calls
                        // above may still be running; their toasts come later.
                        builder.dismiss();
                    }
                });
    }

    private String from;
    /**
     * Forwards a poem-block tap to the outer listener with the Works stored as the view's tag. It
     * does nothing when no listener was given.
     */
    private void OnPostClickListener(View view) {
        if (listener != null) {
            listener.onClick((Works) view.getTag());
        }
    }
    private LinearLayout commentLayout;
    public interface OnPostClickListener {
        void onClick(Works post);
    }
    /**
     * The host gets cancle after a successful uncollect and delete after a successful deletion.
     */
    CollectListener collectListener;
    public void setCollectListener(CollectListener collectListener){
        this.collectListener = collectListener;
    }
    public interface CollectListener{
        void update();
        void delete();
        void cancle();
    }
    /**
     * Called after each like or unlike that succeeds, after the local count and heart are updated.
     */
    DoLikeListener doLikeListener;
    public void setDoLikeListener(DoLikeListener doLikeListener){
        this.doLikeListener = doLikeListener;
    }
    public interface DoLikeListener{
        void doLike();
    }
    /**
     * Picks the image layout. Two or more entries in the images list use the grid; otherwise the
     * single imageUrl is shown full width, and a list of one entry is not used. With neither
     * source, both views are hidden.
     */
    private void initImgs(final LikePost post){
        List<String> imgsList = new ArrayList<>();
        final List<Object> imgs = (List)post.get("images");
        if(imgs != null||!TextUtils.isEmpty(post.getImageUrl())){
            if(imgs != null&&(imgs.size() != 0&&imgs.size() != 1)){
                // Only entries that are AVFile with a non-empty URL are kept, so the grid may hold
                // fewer images than the list.
                for(Object o:imgs){
                    if(o instanceof AVFile) {
                        String path =((AVFile) o).getUrl();
                        if(!TextUtils.isEmpty(path)) {
                            imgsList.add(path);
                        }
                    }
                }
                recyImgs.setVisibility(View.VISIBLE);
                oneImg.setVisibility(View.GONE);
                // four images are laid out as a 2x2 grid in the three-column layout
                if(imgsList.size() == 4){
                    // Inserts an empty slot at index 2, so [a, b, c, d] becomes [a, b, "", c, d]:
                    // a and b fill the first row, and c and d start the second.
                    imgsList.add(2,"");
                }
                adapter =new RecyleGridImgAdapter(imgsList,context);
                recyImgs.setAdapter(adapter);
                }else {
                final String url = post.getImageUrl();
                if(TextUtils.isEmpty(url)){
                    recyImgs.setVisibility(View.GONE);
                    oneImg.setVisibility(View.GONE);
                }else {
                  // A URL ending in gif switches the image view into its gif display mode.
                  if(url.endsWith("gif")){
                      oneImg.setGifShow(true);
                  }else{
                      oneImg.setGifShow(false);
                  }
                    recyImgs.setVisibility(View.GONE);
                    oneImg.setVisibility(View.VISIBLE);
                    oneImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(post.isMarketPost()){
                                Utils.gotoMarket(context,post.getMarketUrl());
                            }else {
                                // The list created above is cleared and reused to carry the one
                                // URL to the full-screen viewer. The ArrayList cast holds because
                                // it was created as an ArrayList.
                                imgsList.clear();
                                Intent intent = new Intent(context, BigImageActivity.class);

                                imgsList.add(url);
                                intent.putStringArrayListExtra("urls", (ArrayList<String>) imgsList);
                                intent.putExtra("position", 0);
                                context.startActivity(intent);
                            }
                        }
                    });
                    // Clears the previous drawable before the asynchronous load, so a recycled row
                    // does not briefly show another post's image; the load is sized to a
                    // screen-width square.
                    oneImg.setImageDrawable(null);
                    ImageUtils.loadImage(url,oneImg,Utils.getScreenWidth(context),Utils.getScreenWidth(context));
                }
            }
        }else {
            recyImgs.setVisibility(View.GONE);
            oneImg.setVisibility(View.GONE);
        }
    }


    /**
     * Played after a successful like: the heart stretches vertically to 1.2 and settles back to 1
     * over 200 ms, with no horizontal scaling.
     */
    private void likedAnim(View v) {
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", 1.2f, 1f);
        scaleY.setDuration(200);
        scaleY.start();
    }
}
