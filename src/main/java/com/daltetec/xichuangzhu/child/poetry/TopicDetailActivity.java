/*
 * Shows a topic's header and two tabs of its posts, newest and most liked. Each tab is a
 * MyPostRecycleView that gets its query from getLikePostQuery, with the tab position as the sort
 * type. The activity has one SwipeRefreshLayout, which forwards refresh and load-more to the view
 * of the current tab and is enabled only while the app bar is fully expanded. The write button
 * opens an editor chosen from the topic's channel or from a menu. Each editor returns through
 * REQURST_COD, and a post id left in Constant.staticPostID is then attached to the topic through
 * addPostToTopic, after which the newest tab reloads.
 */
package com.daltetec.xichuangzhu.child.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.me.OriginalActivity;
import com.daltetec.xichuangzhu.child.model.TopicModel;
import com.daltetec.xichuangzhu.child.utils.Constant;
import com.daltetec.xichuangzhu.child.utils.DateTimeFormat;
import com.daltetec.xichuangzhu.child.utils.ImageUtils;
import com.daltetec.xichuangzhu.child.utils.MyPostRecycleView;
import com.daltetec.xichuangzhu.child.utils.SwipeRefreshLayout;
import com.daltetec.xichuangzhu.child.utils.Utils;
import com.daltetec.xichuangzhu.child.widget.MenuDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicDetailActivity extends XCZBaseFragmentActivity implements View.OnClickListener, SwipeRefreshLayout.OnLoadListener, android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {

	
	/**
	 * Request code shared by every editor launch; onActivityResult acts on nothing else.
	 */
	private final int REQURST_COD=19;
	
	private TabLayout tabLayout;
	private TopicModel topicModel;
	private ViewPager viewPager;
	private MyAdapter adapter;

	private SwipeRefreshLayout swipeRefreshLayout;

	private TextView titleTxt;
	private AppBarLayout appBarLayout;

	private RelativeLayout writeTopic;
	
	/**
	 * One entry per page the pager instantiates, in creation order; onPageSelected, onLoad and
	 * onRefresh index it by pager position.
	 */
	private List<MyPostRecycleView> recycleViews=new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_topic_detail);

		// Cleared on entry so that only a post id set by an editor opened from this screen
		// triggers addPostToTopic.
		Constant.staticPostID="";
		
		topicModel=getIntent().getParcelableExtra("topic");
		
		writeTopic=(RelativeLayout) findViewById(R.id.writing_topic);
		
		writeTopic.setOnClickListener(this);
		
		initHeader();

		initVp();
	}

	public void onComeBackForFinish(View v) {

		finish();
	}

	private void initHeader(){
		
		TextView typeTxt=(TextView) findViewById(R.id.topic_type);
		TextView nameTxt=(TextView) findViewById(R.id.topic_name);
		TextView timeTxt=(TextView) findViewById(R.id.topic_time);
		ImageView topicImg=(ImageView) findViewById(R.id.topic_img);
		TextView topicCount=(TextView) findViewById(R.id.topic_count);
		TextView descTxt=(TextView) findViewById(R.id.topic_desc);

		String type="";
		// Kinds 0 to 2 pick a label; any other kind leaves the type text empty.
		switch (topicModel.getKind()){

			case 0:
				type="话题";
				break;
			case 1:
				type="征集";
				break;
			case 2:
				type="游戏";
				break;
			default:
				break;
		}

		typeTxt.setText(type);
		nameTxt.setText(topicModel.getTitle());
		descTxt.setText(topicModel.getDesc());
		descTxt.setVisibility(View.VISIBLE);
		timeTxt.setText(DateTimeFormat.dateFormat(topicModel.getCreatedAt()));

		// Concatenating with an empty string turns the count into text; passing an int to setText
		// would be read as a string resource id.
		topicCount.setText(""+topicModel.getItemCounts());
		ImageUtils.loadImage(topicModel.getCover(),topicImg);
	}


	private void initVp(){

		swipeRefreshLayout=(SwipeRefreshLayout) findViewById(R.id.swipe);
		swipeRefreshLayout.setOnLoadListener(this);

		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColors();
		
		titleTxt=(TextView) findViewById(R.id.title_text);
		titleTxt.setText(topicModel.getTitle());

		viewPager=(ViewPager) findViewById(R.id.topic_vp);
		tabLayout=(TabLayout) findViewById(R.id.topic_tab);
		appBarLayout = (AppBarLayout) findViewById(R.id.topic_appbar);
		appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

				// i is 0 when the bar is fully expanded and -total when fully collapsed, so the
				// title fades in as the header scrolls away. For example, with total 300 and i
				// -150, the alpha is 0.5.
				int total=appBarLayout.getTotalScrollRange();

				float alph=Math.abs(i)/(float)total;

			    titleTxt.setAlpha(alph);

				// Pull-to-refresh is allowed only at offset 0, so dragging down while the header
				// is partly collapsed scrolls the bar instead of starting a refresh.
				if(i==0) swipeRefreshLayout.setEnabled(true);
				else swipeRefreshLayout.setEnabled(false);
			}
		});

		tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_theme_clolr));
		tabLayout.setSelectedTabIndicatorHeight(Utils.dip2px(this, 1));
		tabLayout.setTabTextColors(getResources().getColor(R.color.color_gray),
				getResources().getColor(R.color.app_theme_clolr));

		adapter=new MyAdapter();
		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

				// The newly selected page gets attachrec, just as page 0 does when it is created.
				recycleViews.get(position).attachrec();

			}
		});
	}
	
	
	
	@Override
	public void onLoad() {
        
		// The shared layout's load-more and refresh are passed on to the post view of the visible
		// tab.
		recycleViews.get(viewPager.getCurrentItem()).onLoad();
	}

	@Override
	public void onRefresh() {

		recycleViews.get(viewPager.getCurrentItem()).onRefresh();
		
	}

	/**
	 * page is one-based: skip is (page - 1) * pageSize, so page 3 with size 20 skips 40 rows.
	 * Posts with hide set to true are excluded. sortType 0 orders by creation time, newest first;
	 * any other value orders by likesCount and keeps only posts with more than 10 likes.
	 * NETWORK_ELSE_CACHE tries the network first and falls back to the cache, and the include
	 * calls fetch the nested post user, images and work in the same response.
	 */
	public AVQuery<AVObject> getLikePostQuery(int page,int pageSize,int sortType){
		

		AVQuery<AVObject> query = AVQuery.getQuery("TopicPost");
		query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
		
		query.limit(pageSize);
		query.skip((page - 1) * pageSize);
		query.whereEqualTo("topic", topicModel);
		query.whereEqualTo("hide", false);

		if(sortType==0) query.orderByDescending("createdAt");

		else{
			 query.orderByDescending("likesCount");
			 query.whereGreaterThan("likesCount", 10);
		}

		query.include("post.user");
		query.include("post.images");
		query.include("post.work");
		
		return query;
	}

	
	
	private class MyAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			// Two fixed tabs, and each position also serves as the sortType passed to
			// getLikePostQuery.
			return 2;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			
			// Every page is built against the activity's single swipeRefreshLayout.
			MyPostRecycleView postView=new MyPostRecycleView(TopicDetailActivity.this, true,false,false,swipeRefreshLayout);
			recycleViews.add(postView);
			postView.setGetAvqueryListener(new MyPostRecycleView.PostQUeryListener() {
				
				@Override
				public AVQuery getAvQuery(int page,int pagesize) {
					
					// position is captured as final, so tab 0 always queries by creation time and
					// tab 1 by likes.
					return getLikePostQuery(page, pagesize, position);
				}
			});
			
			// Only the first page is attached at creation; the second is attached when
			// onPageSelected fires for it.
			if(position==0) postView.attachrec();
			
			// Each page fetches its first page of posts as soon as it is instantiated.
			postView.initData(1);
			
			View view=postView.getView();
			
			container.addView(view);
			
			return view;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed whenever the adapter is
			// notified.
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			
			return position==0?"最新":"最热";
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}

	}
	
	

	@Override
	public void onClick(View arg0) {
		
		if(arg0.getId()==R.id.writing_topic){
			
			String channel=topicModel.getChannel();
			
			// Without a channel the user picks from six entries. Positions 1, 3 and 4 open the
			// upload editor, each with its own fixed channel id; 0, 2 and 5 open the note,
			// recording and original editors.
			if(TextUtils.isEmpty(channel)){
				
				List<String> mList= Arrays.asList("笔记","写字","语音","绘画","配图","原创");
				
				final MenuDialog.Builder builder = new MenuDialog.Builder(this);
				
				builder.showItem(mList, new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						
						// Login is checked after a choice is made; on redirect the dialog is left
						// open because dismiss is skipped.
						if(AVUser.getCurrentUser()==null){ 
		         			  
		  						startActivity(new Intent(TopicDetailActivity.this,LoginActivity.class));
		  						return;
		  				}
						
						switch (position) {
						
						case 0:
							
							openWriteNoteActivity();
							break;
						case 1:
							
							openUploadWritingActivity("56ebd9b4816dfa0052dc3618");
							break;
							
						case 2:
							
							openRecordActivity();
							break;
							
                        case 3:
							
							openUploadWritingActivity("56ebdd3f731956005d0d557f");
							break;	
							
                        case 4:
							
							openUploadWritingActivity("56ebd7ebda2f60004c8218d2");
							break;	
							
                        case 5:
										
							openOriginalAcitvity();
											
							break;	
						}
						builder.dismiss();
					}
				});
				
			}else{ 
				
				
				// With a channel set, three specific ids go to the recording, original and note
				// editors, and any other id opens the upload editor with that channel.
				if("56ebd9e57db2a20052ff4c96".equals(channel)){
					
					openRecordActivity();
					
				}else if("56ebdbaf731956005c24be9a".equals(channel)){
					
					openOriginalAcitvity();
					
				}else if("56f5f82a75c4cd4ccfc39ba3".equals(channel)){
					
					openWriteNoteActivity();
					
				}else{
					
					openUploadWritingActivity(channel);
				}
			}
		}
		
	}
	
	
	@Override
	protected void onActivityResult(int request, int res, Intent data) {
		super.onActivityResult(request, res, data);
		
		// The result code is not checked; whether a post was made is judged only by
		// Constant.staticPostID being non-empty.
		if (request == REQURST_COD) {

			if (!TextUtils.isEmpty(Constant.staticPostID)){
				
				addPostToTopic();
				
			}
		}
		
	}
	
	private void addPostToTopic(){
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("postId", Constant.staticPostID);
		
		params.put("topicId", topicModel.getObjectId());
		
		AVCloud.callFunctionInBackground("addPostToTopic",params , new FunctionCallback<Object>() {

			@Override
			public void done(Object arg0, AVException arg1) {
				
				// The id is cleared before the error is checked, so a failed add is not retried
				// when a later editor returns.
				Constant.staticPostID="";
				
				if(arg1==null){
				 
					// A successful add reloads the first page of the newest tab, where the new
					// post is expected to appear first.
					recycleViews.get(0).initData(1);
				}else{

					Toast.makeText(TopicDetailActivity.this, "添加到话题失败", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
	

	private void openWriteNoteActivity(){
		
		startActivityForResult(new Intent(TopicDetailActivity.this,WriteNoteActivity.class), REQURST_COD);
		
	}
	
	/**
	 * The channel id travels as the "channel" extra, and the result comes back under REQURST_COD
	 * like the other editors.
	 */
	private void openUploadWritingActivity(String channelId){
		
		Intent noteIntent = new Intent(TopicDetailActivity.this,UploadWritingActivity.class);
						
		noteIntent.putExtra("channel", channelId);
						
		startActivityForResult(noteIntent, REQURST_COD);
	}
	
	private void openRecordActivity(){
		
		Intent noteIntent = new Intent(TopicDetailActivity.this,RecordAudioActivity.class);
		
		startActivityForResult(noteIntent, REQURST_COD);
		
	} 
	
	private void openOriginalAcitvity(){
		
		Intent noteIntent = new Intent(TopicDetailActivity.this,OriginalActivity.class);
		
		startActivityForResult(noteIntent, REQURST_COD);
		
	}
	
}
