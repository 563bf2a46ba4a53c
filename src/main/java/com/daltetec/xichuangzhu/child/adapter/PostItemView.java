/*
 * Binds one LikePost to the views of a post list item and wires up every tap on it, talking to the
 * AVOSCloud SDK for likes, collections, deletion and reports. A caller builds an instance, calls
 * initView on the inflated item so the child views are looked up, then calls fillListViewItem to
 * show the data, and then setLikeCountOnClickListener and setAudioPlarImageOnClickListener to
 * attach handlers. The likes-count view's tag records the liked state that the like handler reads.
 * The post's collected flag, refreshed in the background during filling, decides the first menu
 * entry. Results go back to the host through OnPostClickListener, DoLikeListener and
 * CollectListener, and the host context must be an XCZBaseFragmentActivity for sharing and the
 * menu.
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
 * Not a View itself but a holder of view references and bound callbacks, so each instance is tied
 * to whichever item view was last passed to initView.
 */
public class PostItemView {

    private ImageView imgMenu;
    private ImageView imgAvator;
    private TextView authorName;
    private LinearLayout myChatLayout,myLikeLayout;
    private ImageView myLikeButton;
    private TextView poetryTitle,poetryContent;
    private TextView quote;
    private TextView title;
    private TextView dateTime;
    private TextView chatsCount,likesCount;
    /**
     * Receives the Works stored as the poetry block's tag when that block is tapped; may be null,
     * in which case taps are ignored.
     */
    private OnPostClickListener listener;
    private Context context;
    private LinearLayout poetryLayout,postItemLayout;
    private ImageView imgShare;//分享
    private LinearLayout commentLayout;
    private TextView jing;
    private RelativeLayout audioCtrlLayout;
    private ProgressBar audioPlayProgress;
    private ImageView audioPlayImage;
    private TextView audioTimeText;
    private PostImageView oneImg;
    private RecyclerView recyImgs;// 多张图片
    private View rootView,underLine;
    private ShareContentView shareContent;
    /**
     * Replaced with a fresh adapter each time initImgs shows a multi-image grid.
     */
    private RecyleGridImgAdapter adapter;
    /**
     * When non-null, tapping the item opens the swipeable detail screen with the ids of every post
     * in this list; the click handler casts each element to LikePost, so the list must hold only
     * LikePost objects.
     */
    private List<Object> likePosts;
    /**
     * Created and added only the first time initPostItemView runs for this instance, so repeated
     * setup does not stack extra spacing on the grid.
     */
    private SpaceItemDecoration decoration;
    /**
     * Only the value "comment" has an effect: it lifts the line limits on the quote and title.
     */
    private String from;

    private JCVideoPlayerStandard myVideoView;

    /**
     * Read by fillListViewItem, so it must be set before filling for the badge choice to take
     * effect.
     */
    public void setJing(boolean showJing) {
        this.showJing = showJing;
    }

    private boolean showJing;

    /**
     * Used where the item sits in a list of posts; from stays null, so line limits keep their
     * layout values.
     */
    public PostItemView(Context context, OnPostClickListener listener, List<Object> posts){
        this.context = context;
        this.listener = listener;
        this.likePosts = posts;

    }

    /**
     * Used where item taps should open the single-post screen; likePosts stays null.
     */
    public PostItemView(Context context, OnPostClickListener listener, String from){
        this.context = context;
        this.listener = listener;
        this.from = from;
    }

    /**
     * Must run before any fill or listener method, since those dereference the fields assigned
     * here.
     */
    public void initView(View view){
        this.rootView = view;
        initPostItemView(view);
        poetryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnPostClickListener(view);
            }
        });
    }


    /**
     * The tag is a Works only when fillListViewItem showed the poetry block; when the block is
     * hidden it cannot be tapped.
     */
    private void OnPostClickListener(View v){
        if(listener!=null)listener.onClick((Works) v.getTag());
    }

    private void initPostItemView(View rootView){
        imgMenu=(ImageView)rootView.findViewById(R.id.img_menu);
        imgAvator=(ImageView)rootView.findViewById(R.id.img_avatar);
        authorName =(TextView)rootView.findViewById(R.id.author_name);
        postItemLayout=(LinearLayout)rootView.findViewById(R.id.post_item_layout);
        quote =(TextView)rootView.findViewById(R.id.quote);
        title=(TextView)rootView.findViewById(R.id.title);
        poetryLayout=(LinearLayout)rootView.findViewById(R.id.layout_poetry);
        poetryTitle=(TextView)rootView.findViewById(R.id.poetry_title);
        poetryContent=(TextView)rootView.findViewById(R.id.poetry_content);
        dateTime=(TextView)rootView.findViewById(R.id.date_time);
        myChatLayout=(LinearLayout) rootView.findViewById(R.id.my_chat);
        chatsCount=(TextView) rootView.findViewById(R.id.comments_count);
        myLikeLayout=(LinearLayout)rootView.findViewById(R.id.my_like);
        myLikeButton=(ImageView)rootView.findViewById(R.id.heart_outline);
        likesCount=(TextView)rootView.findViewById(R.id.likes_count);
        imgShare=(ImageView)rootView.findViewById(R.id.pt_share);
        jing=(TextView)rootView.findViewById(R.id.post_jing);
        audioCtrlLayout = (RelativeLayout)rootView.findViewById(R.id.audio_ctrl_layout);
        audioPlayProgress = (ProgressBar) rootView.findViewById(R.id.play_progress);
        audioPlayImage = (ImageView) rootView.findViewById(R.id.sound_image);
        audioTimeText = (TextView) rootView.findViewById(R.id.time_text);
        commentLayout = (LinearLayout) rootView.findViewById(R.id.layout_quote);
        underLine =rootView.findViewById(R.id.post_item_line);
        shareContent = (ShareContentView) rootView.findViewById(R.id.share_content);
        oneImg = (PostImageView) rootView.findViewById(R.id.one_img);
        recyImgs = (RecyclerView)rootView.findViewById(R.id.post_imgs);

        // Three columns for multiple images; auto-measure plus disabled nested scrolling let the
        // grid size itself to its content inside the scrolling list instead of scrolling on its
        // own.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        gridLayoutManager.setSmoothScrollbarEnabled(true);
        gridLayoutManager.setAutoMeasureEnabled(true);
        recyImgs.setLayoutManager(gridLayoutManager);
        recyImgs.setHasFixedSize(true);
        recyImgs.setNestedScrollingEnabled(false);

        if (decoration == null) {
            decoration = new SpaceItemDecoration(20);
            recyImgs.addItemDecoration(decoration);
        }

        myVideoView = (JCVideoPlayerStandard) rootView.findViewById(R.id.my_video);

    }

    //显示分割线
    public void showLine(){
        // Only makes the divider visible; nothing in this class hides it again.
        underLine.setVisibility(View.VISIBLE);
    }

    /**
     * Fills every view from the post. showPoetry controls the quoted work block, and showChannal
     * appends the channel name to the author. Images and video are set up first, and the method
     * ends with a background query that later updates the post's collected flag.
     */
    public void fillListViewItem(final LikePost post,boolean showPoetry,boolean showChannal){
        initImgs(post);
        initVideo(post);
        dateTime.setText(DateTimeFormat.convertDataTime(post.getCreatedAt()));

        ImageUtils.loadImage(post.getAvatarUrl(imgAvator.getWidth()), imgAvator);
        imgAvator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserHomePage(post);
            }
        });
        authorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUserHomePage(post);
            }
        });

        if(TextUtils.isEmpty(post.getTitle())){
            title.setVisibility(View.GONE);
        }else{
            title.setVisibility(View.VISIBLE);
            title.setText(post.getTitle());
        }

        // In comment mode the quote and title show in full instead of being cut at the layout's
        // max lines.
        if(from != null && from.equals("comment")){
            quote.setMaxLines(Integer.MAX_VALUE);
            title.setMaxLines(Integer.MAX_VALUE);
        }

        quote.setText(post.getQuote());
        if(TextUtils.isEmpty(post.getQuote())){
            quote.setVisibility(View.GONE);
        }else {
            quote.setVisibility(View.VISIBLE);
            // Audio, writing and music posts get 20 px of bottom padding under the quote; other
            // posts get none, which also resets padding left over from a previous bind.
            if(post.isAudioPost() || post.isWritingPost() || post.isMusicPost()){
                quote.setPadding(0,quote.getPaddingTop(),0,20);
            }else {
                quote.setPadding(0,quote.getPaddingTop(),0,0);
            }
        }

        // With showJing, stickedInChannel wins over selected, so a post that is both shows only
        // the first label; without it only the global sticked flag is checked. Each flag is
        // unboxed from the post's fields.
        if(showJing){
            if((boolean)post.get("stickedInChannel")){
                jing.setVisibility(View.VISIBLE);
                jing.setText("顶");
            }else if((boolean)post.get("selected")){
                jing.setVisibility(View.VISIBLE);
                jing.setText("精");
            }else {
                jing.setVisibility(View.GONE);
            }
        }else {
            if((boolean)post.get("sticked")){
                jing.setVisibility(View.VISIBLE);
                jing.setText("顶");
            }else {
                jing.setVisibility(View.GONE);
            }
        }

        // Day-reward posts get no menu. The share icon is always hidden here even though
        // setLikeCountOnClickListener gives it a handler.
        imgMenu.setVisibility(post.isDayRewarPost()? View.GONE:View.VISIBLE);
        imgShare.setVisibility(View.GONE);
        //原文
        Works works = post.getWorks();
        // The Works is stored as the layout's tag so the click listener set in initView can hand
        // it to the OnPostClickListener.
        if(!showPoetry){
            poetryLayout.setVisibility(View.GONE);
        }else if (works!=null){
            poetryLayout.setVisibility(View.VISIBLE);
            poetryTitle.setText(works.getTitle());
            poetryContent.setText(works.getContent());
            poetryLayout.setTag(works);
        }else{
            poetryLayout.setVisibility(View.GONE);
        }
        //评论
        chatsCount.setText(String.valueOf(post.getCommentsCount()));
        likesCount.setText(String.valueOf(post.getLikesCount()));
        // The tag holds the post when liked and null when not; the like handler reads only this
        // tag, not post.isLiked(), to choose between like and unlike.
        if(post.isLiked()){
            myLikeButton.setImageResource(R.drawable.heart_on);
            likesCount.setTag(post);
        }else{
            myLikeButton.setImageResource(R.drawable.heart_off);
            likesCount.setTag(null);
        }
        //音频
        if(TextUtils.isEmpty(post.getAudioUrl())){
            audioCtrlLayout.setVisibility(View.GONE);
            commentLayout.setPadding(0,0,0,0);
        }else {
            commentLayout.setPadding(0,0,0,10);
            audioCtrlLayout.setVisibility(View.VISIBLE);
            // Duration in seconds is split into minutes and seconds. For example 75 gives 1 and
            // 15, shown as 1'15"; 45 gives only 45" because the minute part is left off when it is
            // zero.
            int minute = (int) post.getDuration() / 60;
            int second = (int) post.getDuration() % 60;
            String time = String.valueOf(second)+"\"";
            if(minute != 0){
                time = String.valueOf(minute)+"'"+time;
            }
            audioTimeText.setText(time);
        }
        // Market posts cannot be commented on, so the comment button is hidden for them.
        if(post.isMarketPost()){
            myChatLayout.setVisibility(View.GONE);
        }else {
            myChatLayout.setVisibility(View.VISIBLE);
        }
        //显示频道
        if (!showChannal) {
            authorName.setText(post.getAuthorName());
        } else {
            authorName.setText(post.getAuthorName() + "  ·  " + post.getChannelName());
        }

        // Counts CollectPost rows linking the current user to this post; any count above zero
        // marks it collected. On error the previous flag stays. popupWindow reads this flag, so a
        // menu opened before the reply arrives uses the old value.
        AVQuery<AVObject> query = AVQuery.getQuery("CollectPost");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.whereEqualTo("post", post);
        query.countInBackground(new CountCallback() {
            @Override
            public void done(int i, AVException e) {
                if (e == null) {
                    post.setCollected(i > 0);
                }
            }
        });
    }

    /**
     * Shows the player only when the post has a video URL. The height is scaled to the video's
     * aspect ratio at a width of screen width minus Utils.dip2px(context, 30).
     */
    private void initVideo(LikePost post){
        if(!TextUtils.isEmpty(post.getVideoUrl())){
            myVideoView.setVisibility(View.VISIBLE);
            int width = Utils.getScreenWidth(context) - Utils.dip2px(context, 30);
            // Multiplying before dividing keeps integer precision. For example, with 990 px
            // available for a 1280x720 video, the height is 720*990/1280 = 556.
            myVideoView.getLayoutParams().height = post.getVideoHeight() * width/ post.getVideoWidth();
            myVideoView.setUp(post.getVideoUrl(), 0,"");
            ImageUtils.loadImage(post.getVideoCover(),myVideoView.thumbImageView);
        }else {
            myVideoView.setVisibility(View.GONE);
        }
    }

    /**
     * @param clickable : true 时点击item可进入详情；false 时不能跳转到详情页
     */
    public void setLikeCountOnClickListener(final LikePost post, final boolean clickable, final int p) {

        // Attaches handlers for the menu, share, like and comment buttons and, when clickable is
        // true, for the item body; p is the post's index, passed on to the pager screen.
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow(post);
            }
        });

        // Sharing requires login and casts the context to XCZBaseFragmentActivity, setting the
        // share fields on that activity before asking it to show its share popup.
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AVUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                final XCZBaseFragmentActivity mainAct = (XCZBaseFragmentActivity) context;

                // Video posts take priority and return early, sharing the video URL with type 6
                // and the author-based title when the post has none.
                if(!TextUtils.isEmpty(post.getVideoUrl())){
                    mainAct.targetUrl = post.getVideoUrl();
                    mainAct.userImg = post.getAvatarUrl(200);
                    mainAct.shType = 6;
                    mainAct.title = TextUtils.isEmpty(post.getTitle())?post.getAuthorName()+"发布了视频":post.getTitle();
                    mainAct.content = post.getQuote();
                    mainAct.showSharePopupWindow();
                    return;
                }

                // Audio and music posts share a web page built from the post id with type 1; title
                // and content are filled only when the post has a work attached.
                if(post.isAudioPost()){
                    mainAct.targetUrl = "http://www.verse-share.example/h5/work_audio/" + post.getObjectId();
                    mainAct.userImg = post.getAvatarUrl(200);
                    mainAct.shType = 1;
                    if(post.getWorks() != null){
                        mainAct.title = post.getAuthorName() + "刚给《" + post.getWorks().getTitle() + "》录了音，快来听啊";
                        mainAct.content = post.getWorks().getContent();
                    }
                    mainAct.showSharePopupWindow();

                }else if(post.isMusicPost()){
                    mainAct.targetUrl = "http://www.verse-share.example/h5/work_audio/" + post.getObjectId();
                    mainAct.userImg = post.getAvatarUrl(200);
                    mainAct.shType = 1;
                    if(post.getWorks() != null){
                        mainAct.title = post.getAuthorName() + "发表了音乐，快来听啊";
                        mainAct.content = post.getWorks().getContent();
                    }
                    mainAct.showSharePopupWindow();
                }else {
                    // Other posts are shared as an image of ShareContentView. A loading dialog
                    // stays up until the view reports that it has loaded, then the rendered view
                    // is handed over as the screenshot with type 4.
                    final LoadingDialog loadingDialog = new LoadingDialog(context);
                    loadingDialog.show();
                    // The completion listener is registered before setData so it is already in
                    // place whenever loading finishes.
                    shareContent.setOnComplete(new ShareContentView.LoadCompleteListener() {
                        @Override
                        public void loadComplete() {
                            loadingDialog.dismiss();
                            mainAct.screenShotView = shareContent.getShareView();
                            mainAct.isAdd = 2;
                            mainAct.shType = 4;

                            // Posting to the view's queue shows the popup after loadComplete
                            // returns rather than inside that callback.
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
            public void onClick(View v) {
                // The count is read from the label at tap time and the callback writes count plus
                // or minus one, so a label showing 7 becomes 8 after a successful like.
                final int count = Integer.valueOf(likesCount.getText().toString());
                if (AVUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                if(post==null)return;
                // A null tag means the post is not liked yet, so this tap likes it; otherwise it
                // unlikes it.
                if (likesCount.getTag()==null) {
                    //喜欢
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("userId", AVUser.getCurrentUser().getObjectId());
                    param.put("postId", post.getObjectId());
                    // Calls the likePost cloud function with the user and post ids. The view, the
                    // local likesCount field and the tag change only when the returned map has
                    // succeeded set to true; an error or null result leaves everything as it was.
                    AVCloud.callFunctionInBackground("likePost", param, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object o, AVException e) {
                            if (e != null || o == null) return;
                            Map<String, Object> res = (Map<String, Object>) o;
                            if ((boolean) res.get("succeeded")) {
                                likesCount.setText(String.valueOf(count+1));//直接加1
                                post.increment("likesCount");
                                myLikeButton.setImageResource(R.drawable.heart_on);
                                post.setLiked(true);
                                likedAnim(myLikeButton);
                                likesCount.setTag(post);
                                if (doLikeListener != null)
                                    doLikeListener.doLike();
                            }
                        }
                    });
                }else{
                    //取消
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("userId", AVUser.getCurrentUser().getObjectId());
                    param.put("postId", post.getObjectId());
                    // Mirrors the like branch through the unlikePost cloud function, lowering the
                    // label, the local counter and the tag state only on a reported success.
                    AVCloud.callFunctionInBackground("unlikePost", param, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object o, AVException e) {
                            if (e != null || o == null) return;
                            Map<String, Object> res = (Map<String, Object>) o;
                            if ((boolean) res.get("succeeded")) {
                                likesCount.setText(String.valueOf(count - 1));
                                myLikeButton.setImageResource(R.drawable.heart_off);
                                post.setLiked(false);
                                post.increment("likesCount", -1);
                                likesCount.setTag(null);
                                if (doLikeListener != null)
                                    doLikeListener.doLike();
                            }
                        }
                    });
                }
            }
        });

        // Commenting requires login; the post travels to AddCommentActivity as an extra keyed by
        // the LikePost class's simple name.
        myChatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AVUser.getCurrentUser() == null){
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }

                Intent intent = new Intent(context, AddCommentActivity.class);
                intent.putExtra(LikePost.class.getSimpleName(), post);
                context.startActivity(intent);
            }
        });

        // When not clickable, the method returns before the item-body handler is attached, so only
        // the buttons above respond.
        if (!clickable) {
            return;
        }
        postItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Market posts open their store URL instead of any detail screen.
                if(post.isMarketPost()){
                    Utils.gotoMarket(context, post.getMarketUrl());
                    return;
                }

                // Without a post list the single-post comment screen opens; with one, the pager
                // screen gets every post id plus p so it can start at the tapped post.
                if (likePosts == null) {
                    Intent intent = new Intent(context, CommentListAct.class);
                    intent.putExtra(LikePost.class.getSimpleName(), post);
                    intent.putExtra("title", "返回");
                    context.startActivity(intent);
                } else {
                    ArrayList<String> idList = new ArrayList<>();
                    for (LikePost likePost : (List<LikePost>)(List<?>)likePosts) {
                        idList.add(likePost.getObjectId());
                    }
                    Intent intent = new Intent(context, CommentListVpAct.class);
                    intent.putExtra("post", post);
                    intent.putStringArrayListExtra("idList", idList);
                    intent.putExtra("position", p);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Opens the author's home page and passes flag true when the viewer is the author. When nobody
     * is logged in, the author id is compared with an empty string.
     */
    private void openUserHomePage(LikePost post) {

        AVUser avuser = AVUser.getCurrentUser();
        String myobjectId = "";
        if(avuser != null){
            myobjectId = avuser.getObjectId();
        }
        String userId = post.getAVUser("user").getObjectId();

        Intent i = new Intent(context, MyHomePageActivity.class);
        i.putExtra("back", "返回");
        i.putExtra("user", post.getAVUser("user"));
        i.putExtra("flag", myobjectId.equals(userId));
        context.startActivity(i);
    }

    /**
     * 音频贴
     */
    public void setAudioPlarImageOnClickListener(final LikePost post){
        // The tap goes to the audio progress bar. MainActivity is tested first, so it gets
        // showAudio even if it is also an XCZBaseFragmentActivity; other hosts get no action.
        audioPlayProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(post == null) return;
                if(context instanceof MainActivity){
                    ((MainActivity)context).showAudio(post);
                }
                else if(context instanceof  XCZBaseFragmentActivity){
                    ((XCZBaseFragmentActivity) context).showFloatAudio(post);
                }
            }
        });

    }

    /**
     * Builds the long-press style menu. Position 0 is collect or uncollect, position 1 is delete
     * for the viewer's own post or report for others, and position 2 is edit, present only for the
     * viewer's own note or original posts. The switch below depends on this order.
     */
    private void popupWindow(final LikePost post){
        final XCZBaseFragmentActivity mainAct = (XCZBaseFragmentActivity) context;
        List<String> items = new ArrayList<>();
        // The uncollect label appears only when the post is marked collected and a user is logged
        // in.
        if (post.getCollected() && AVUser.getCurrentUser() != null) {
            items.add("取消收藏");
        } else {
            items.add("收藏");
        }

        AVUser currentUser = AVUser.getCurrentUser();
        // With no logged-in user the id is empty, and the post's own user object must be present
        // or the next line fails.
        final String userId = currentUser != null ? currentUser.getObjectId() : "";
        final boolean isme = userId.equals(post.getAVUser("user").getObjectId());

        if (isme) {
            items.add("删除");
            if(post.isNotePost() || post.isOriginalPost()){
                items.add("编辑");
            }
        } else {
            items.add("举报");
        }

        final MenuDialog.Builder builder = new MenuDialog.Builder(mainAct);

        builder.showItem(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0://收藏
                        if (AVUser.getCurrentUser() == null) {
                            context.startActivity(new Intent(context, LoginActivity.class));
                            return;
                        }
                        // Uncollecting deletes every CollectPost row matching this user and post,
                        // so duplicate rows are removed together.
                        if (post.getCollected()) {
                            AVQuery<AVObject> query = AVQuery.getQuery("CollectPost");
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
                                        if (collectListener != null)
                                            collectListener.cancle();
                                    }
                                }
                            });
                        } else {
                            // Collecting saves a new CollectPost row and marks the post collected
                            // only after the save succeeds.
                            AVObject collectPost = new AVObject("CollectPost");
                            collectPost.put("user", AVUser.getCurrentUser());
                            collectPost.put("post", post);
                            collectPost.saveInBackground(new SaveCallback() {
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

                    case 1://删除或举报
                        // Deleting removes the post on the server, and on success tells the host
                        // through collectListener.delete so it can drop the item.
                        if (isme) {
                            post.deleteInBackground(new DeleteCallback() {
                                @Override
                                public void done(AVException e) {
                                    if (e == null) {
                                        mainAct.showToastInfo("删除成功！");
                                        if (collectListener != null)
                                            collectListener.delete();
                                    } else {
                                        mainAct.showToastInfo("删除失败！");
                                    }
                                }
                            });
                        } else {
                            // The reporting user is attached only when logged in, so an anonymous
                            // report records just the post.
                            AVObject complaint = new AVObject("ReportPost");
                            if (AVUser.getCurrentUser() != null) {
                                complaint.put("user", AVUser.getCurrentUser());
                            }
                            complaint.put("post", post);
                            complaint.saveInBackground(new SaveCallback() {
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
                    // The two checks are independent and each starts its editor for result with
                    // REQ_CODE_ORI_UPDATE, leaving the host activity to handle the returned
                    // update.
                    case 2://编辑
                        if (post.isNotePost()) {
                            Intent intent = new Intent(context, WriteNoteActivity.class);
                            intent.putExtra("Works",post.getWorks());
                            intent.putExtra("post",post);
                            ((XCZBaseFragmentActivity) context).startActivityForResult(intent,Constant.REQ_CODE_ORI_UPDATE);
                        }
                        if (post.isOriginalPost()) {
                            Intent intent = new Intent(context, OriginalActivity.class);
                            intent.putExtra("post", post);
                            ((XCZBaseFragmentActivity)context).startActivityForResult(intent, Constant.REQ_CODE_ORI_UPDATE);
                        }
                        break;
                    default:
                        break;
                }
                // Reached after every branch except the login redirect in case 0, which returns
                // first.
                builder.dismiss();
            }
        });
    }

    /**********************以下为回调*****************************/

    DoLikeListener doLikeListener;//喜欢回调

    /**
     * Called after a like or unlike that the server reports as successful, after the view has been
     * updated.
     */
    public interface DoLikeListener{
        void doLike();
    }

    public void setDoLikeListener(DoLikeListener doLikeListener){
        this.doLikeListener = doLikeListener;
    }

    /**
     * cancle is called after a successful uncollect and delete after a successful post deletion;
     * update is not called from this class.
     */
    CollectListener collectListener;

    public void setCollectListener(CollectListener collectListener){
        this.collectListener = collectListener;
    }

    public interface CollectListener{
        void cancle();//取消收藏回调
        void delete();
        void update();
    }

    /**
     * Receives the work quoted in a post when its poetry block is tapped.
     */
    public interface OnPostClickListener{
        void onClick(Works works);
    }

    /**********************以上为回调*****************************/

    private void initImgs(final LikePost post) {
        // Declared final so the single-image click handler can reuse it; that handler clears it
        // before adding the one URL.
        final List<String> imgsList = new ArrayList<>();//存储图片地址

        // The images list takes priority. A null list with no single image URL hides both image
        // views.
        List<?> avimgs = (List<?>) post.get("images");
        if(avimgs == null && TextUtils.isEmpty(post.getImageUrl())){
            recyImgs.setVisibility(View.GONE);
            oneImg.setVisibility(View.GONE);
            return;
        }
        // Zero or one entry in images falls back to the post's single image URL rather than
        // reading the list element.
        if (avimgs ==null || avimgs.size() == 0 || avimgs.size() ==1) {
            final String url = post.getImageUrl();
            if (TextUtils.isEmpty(url)) {
                recyImgs.setVisibility(View.GONE);
                oneImg.setVisibility(View.GONE);
                return;
            }
            // A URL ending in "gif" switches PostImageView into its GIF display mode; the flag is
            // reset for non-GIF URLs because views are reused.
            if (url.endsWith("gif")) {
                oneImg.setGifShow(true);
            } else {
                oneImg.setGifShow(false);
            }
            recyImgs.setVisibility(View.GONE);
            oneImg.setVisibility(View.VISIBLE);

            oneImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(post.isMarketPost()){
                        Utils.gotoMarket(context, post.getMarketUrl());
                        return;
                    }

                    // Clearing first makes the viewer receive exactly one URL at position 0,
                    // however many times the image is tapped.
                    imgsList.clear();
                    Intent intent = new Intent(context, BigImageActivity.class);
                    imgsList.add(url);
                    intent.putStringArrayListExtra("urls", (ArrayList<String>)imgsList);
                    intent.putExtra("position", 0);
                    context.startActivity(intent);
                }
            });

            // Clearing the drawable stops a reused view from showing the previous post's image
            // while the new one loads.
            oneImg.setImageDrawable(null);
            ImageUtils.loadImage(url, oneImg, Utils.getScreenWidth(context), Utils.getScreenWidth(context));
         } else {
            // Only AVFile entries with a non-empty URL are kept, so the grid can hold fewer cells
            // than the images list has entries.
            for (Object image : avimgs) {
                if (image instanceof AVFile) {
                    String imgUrl = ((AVFile) image).getUrl();
                    if (!TextUtils.isEmpty(imgUrl))
                        imgsList.add(imgUrl);
                }
            }

            recyImgs.setVisibility(View.VISIBLE);
            oneImg.setVisibility(View.GONE);
            // With four images an empty entry is inserted at index 2, turning [a,b,c,d] into
            // [a,b,"",c,d]. In three columns this lays out as a b blank, then c d, giving a
            // two-by-two arrangement.
            if (imgsList.size() == 4) {
                imgsList.add(2, "");
            }
            adapter = new RecyleGridImgAdapter(imgsList, context);
            recyImgs.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        }

    }

    /**
     * Gives the heart a quick vertical pop, scaling it from 1.2 back to normal over 200 ms after a
     * successful like.
     */
    private void likedAnim(View view) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1f);
        oa.setDuration(200);
        oa.start();
    }
}
