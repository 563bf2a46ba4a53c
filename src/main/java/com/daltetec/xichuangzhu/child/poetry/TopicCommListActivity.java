/*
 * Shows one topic reply followed by its comments in a pull-to-refresh, load-more list, fetched
 * page by page from the cloud function getTopicReplyComments. commentList is shared with
 * TopicCommAdapter. Its first element is the TopicReply itself, and the comment pages are appended
 * after it. onRefresh resets the page to 1 and onLoad advances it; both end in getComments, whose
 * callback rebuilds or extends the list. Replying to a comment and writing a new one both launch
 * AddCommentActivity with REQUEST_COD, and a RESULT_OK coming back reloads page 1.
 */
package com.daltetec.xichuangzhu.child.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.adapter.TopicCommAdapter;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.model.TopicReply;
import com.daltetec.xichuangzhu.child.model.TopicReplyComment;
import com.daltetec.xichuangzhu.child.utils.CommonUtils;
import com.daltetec.xichuangzhu.child.utils.DividerDecoration;
import com.daltetec.xichuangzhu.child.utils.LoadingDialog;
import com.daltetec.xichuangzhu.child.utils.SwipeRefreshLayout;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;
import com.daltetec.xichuangzhu.child.utils.Utils;
import com.daltetec.xichuangzhu.child.widget.MenuDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicCommListActivity extends XCZBaseFragmentActivity
		implements SwipeRefreshLayout.OnLoadListener,android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {
	
	
	/**
	 * Request code used by both launches of AddCommentActivity; onActivityResult refreshes only
	 * when this code returns with RESULT_OK.
	 */
	private final int REQUEST_COD=33;
	
	private TopicReply topicReply;
	
	private RecyclerView recyclerView;
	private SwipeRefreshLayout swipeRefreshLayout;
	
	private TopicCommAdapter adapter;
	
	/**
	 * Backing list handed to the adapter: index 0 holds the TopicReply and the rest are
	 * TopicReplyComment objects, so its element type is Object.
	 */
	private List<Object> commentList=new ArrayList<>();

	/**
	 * One-based page number sent to the cloud function; onRefresh sets it to 1, onLoad increments
	 * it, and a failed later page steps it back by one.
	 */
	private int page=1;

	private LoadingDialog loadingDialog;
	
	private RelativeLayout comm_wri_line,topicLine;
	private TextView topic_text;
	
	private String from;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_topic_comm_list);
		
		topicReply=getIntent().getParcelableExtra("topicReply");
		
		from=getIntent().getStringExtra("from");
		
		// With no reply in the intent there is no id to query, so setup stops here and the screen
		// gets no listeners, adapter or data.
		if(topicReply==null){
			
			return;
		}
		loadingDialog = new LoadingDialog(TopicCommListActivity.this);

		((TextView)findViewById(R.id.back_text)).setText("返回");

		initView();
	}

	private void initView() {

		topicLine=(RelativeLayout) findViewById(R.id.topic_layout);
		
		// The topic header row is made visible only when from equals "notify"; calling equals on
		// the literal also handles a null extra.
		if("notify".equals(from)) topicLine.setVisibility(View.VISIBLE);
		
		topicLine.setOnClickListener(this);
		
		topic_text=(TextView) findViewById(R.id.topic_text);

		topic_text.setText("话题："+topicReply.getTopic().getTitle());
		
		swipeRefreshLayout=(SwipeRefreshLayout) findViewById(R.id.swipe);
		swipeRefreshLayout.setOnLoadListener(this);

		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColors();

		recyclerView=(RecyclerView) findViewById(R.id.topic_rec);
		recyclerView.setLayoutManager(new LinearLayoutManager(TopicCommListActivity.this));
		recyclerView.addItemDecoration(new DividerDecoration(TopicCommListActivity.this,
                Utils.dip2px(TopicCommListActivity.this, 20), 1).setFirstNot(true));
		// The reply is added before the adapter is built so the first row shows it even before any
		// comments arrive.
		commentList.add(topicReply);
		
		adapter=new TopicCommAdapter(TopicCommListActivity.this, commentList);
		
		recyclerView.setAdapter(adapter);
		
		adapter.setOnCommentEventListener(new TopicCommAdapter.DoTopicCommentListener() {
			
			@Override
			public void showMenu(final TopicReplyComment topicReplyComment) {
				
                  final List<String> apps = new ArrayList<String>();
                  
                  apps.add("回复");
                  apps.add("复制");
                  
                  final MenuDialog.Builder builder = new MenuDialog.Builder(TopicCommListActivity.this);
                  
                  builder.showItem(apps, new AdapterView.OnItemClickListener() {
				
                	  @Override
                	  public void onItemClick(AdapterView<?> obj, View arg1, int potion, long arg3) {
                		  
                		  // The login check runs before either option, so copying also sends a
                		  // logged-out user to LoginActivity, and the dialog stays open because
                		  // dismiss is skipped.
                		  if(AVUser.getCurrentUser()==null){ 
                			  
  							startActivity(new Intent(TopicCommListActivity.this,LoginActivity.class));
  							
  							return;
  						}
                		  // potion is the tapped row, in the order of the apps list: 0 for reply,
                		  // 1 for copy.
                		  switch (potion) {
                		  
								case 0:
									
									Intent replyIntent = new Intent(TopicCommListActivity.this, AddCommentActivity.class);
									
					             	replyIntent.putExtra("topicReply", topicReply);
					             	
					             	// The comment is passed as well as the reply, unlike the write
					             	// bar below, which sends only topicReply.
					             	replyIntent.putExtra("topicReplyComment", topicReplyComment);
					             	
					            	startActivityForResult(replyIntent, REQUEST_COD);
					            	
									break;

								case 1:

									CommonUtils.copyToClipboard(TopicCommListActivity.this,topicReplyComment.getContent());

									ToastUtils.shortShowToast("复制成功");
									break;

								default:
									break;
								}

								builder.dismiss();
							}
                  });
				
				
			}
		});
		
		comm_wri_line=(RelativeLayout) findViewById(R.id.comm_write_line);
		
		comm_wri_line.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				if(AVUser.getCurrentUser()==null){ 
	      			  
						startActivity(new Intent(TopicCommListActivity.this,LoginActivity.class));
						
						return;
				}
				
				 startActivityForResult(new Intent(TopicCommListActivity.this, AddCommentActivity.class).
						 putExtra("topicReply", topicReply), REQUEST_COD);
				
			}
		});
		
		// Loads the first page as soon as the views are wired up.
		onRefresh();
	}
	
	public void onComeBackForFinish(View v) {

		finish();
	}

	@Override
	public void onLoad() {
		
		page++;
		getComments();
	}

	@Override
	public void onRefresh() {
		
		page=1;
		getComments();
	}
	
	private void getComments(){
		
		// Page 1 shows the pull-to-refresh spinner, while later pages show the loading dialog; the
		// callback dismisses the dialog in every case.
		if (page == 1) {
			swipeRefreshLayout.setRefreshing(true);
		} else {
			loadingDialog.show();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("topicReplyId",topicReply.getObjectId());
		AVCloud.rpcFunctionInBackground("getTopicReplyComments",
				params, new FunctionCallback<List<TopicReplyComment>>() {

					@Override
					public void done(List<TopicReplyComment> result,
							AVException e) {
						loadingDialog.dismiss();
						// Only a non-empty result with no error counts as data; an empty list is
						// handled in the else branch.
						if (e == null && result != null&& result.size() > 0) {
							
							// A successful page 1 replaces everything: the list is cleared and the
							// reply put back first. For example, after three pages, a refresh
							// leaves the reply plus page 1 only.
							if(page==1) {
								
								commentList.clear();
								commentList.add(topicReply);
								swipeRefreshLayout.setRefreshing(false);
							}else{ 
								
								swipeRefreshLayout.setLoading(false, false);
								
							}
							// Later pages are appended, and the whole adapter is notified because
							// rows are only ever added or rebuilt.
							commentList.addAll(result);
					        adapter.notifyDataSetChanged();

						} else{
							
							// On page 1 the current rows stay as they are. A failed later page
							// is stepped back so it can load again; an empty one ends loading
							// with setLoading(false, true).
							if(page==1){
								
								 swipeRefreshLayout.setRefreshing(false);
								
								
							}else if(e != null){
								
								page--;
								swipeRefreshLayout.setLoading(false, false);
							}else{ 
								
								swipeRefreshLayout.setLoading(false, true);
							}
						}
					}
				});
	}
	
	@Override
	protected void onActivityResult(int request, int res, Intent data) {
		super.onActivityResult(request, res, data);
		
		// A new comment or reply was posted, so page 1 is reloaded to show it.
		if(request==REQUEST_COD &&res==RESULT_OK){
			
			onRefresh();
		}
	}
	
	@Override //跳转游戏
	public void onClick(View arg0) {
		
		// Only the topic header row is registered with this listener; the write bar has its own.
		if(arg0.getId()==R.id.topic_layout){
			
			startActivity(new Intent(this,TopicGameDetActivity.class).putExtra("topic", topicReply.getTopic()));
		}
		
	}
	
}
