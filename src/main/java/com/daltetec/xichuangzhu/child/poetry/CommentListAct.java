/*
 * Shows one post with its header, like list and a paged list of comments, and lets the user
 * comment, reply, copy, report, delete, upvote, share or turn the post into a quote card. The post
 * comes from the starting intent, or is fetched by id when the intent carries none. After that,
 * initViews builds the list and adapter, initListeners wires the adapter, and getLikeUsers fills
 * the header. initListeners must follow initViews, because the adapter it uses is created there.
 * Every comment page load ends by checking whether the current user liked the post, which redraws
 * the header.
 */
package com.daltetec.xichuangzhu.child.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.daltetec.xichuangzhu.child.adapter.PostItemView;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.me.AddQuoteActivity;
import com.daltetec.xichuangzhu.child.model.Review;
import com.daltetec.xichuangzhu.child.poetry.adapter.CommentListAdapter;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;
import com.daltetec.xichuangzhu.child.poetry.model.PostComment;
import com.daltetec.xichuangzhu.child.poetry.model.Works;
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

public class CommentListAct extends XCZBaseFragmentActivity implements
		PostItemView.OnPostClickListener, SwipeRefreshLayout.OnLoadListener,
		android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Holds PostComment objects only; the adapter reads it directly, and the item click handler
	 * casts each entry back to PostComment.
	 */
	private List<Object> commentList = new ArrayList<>();
	private ListView commentListView;
	private TextView empty;
	private LikePost post;
	private LoadingDialog dialog;
	private SwipeRefreshLayout swipeRefreshLayout;
	private CommentListAdapter commentListAdapter;
	private RelativeLayout comm_write_line;
	private CommListHeaderView headerView;
	private ShareContentView shareContent;
	/**
	 * Page currently loaded, starting at 1; it sets the skip offset used by loadPosts together
	 * with pageCount.
	 */
	private int page = 1;
	private int pageCount = 15;
	private ImageButton share;
	private ImageView create_quote;

	/**
	 * The toolbar is set up before post is known, so its click handlers check post for null
	 * themselves.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);
		initToolbar();
		post = getIntent().getParcelableExtra(LikePost.class.getSimpleName());
		// When no post was passed, the screen stays without list or header until the fetch by id
		// succeeds.
		if (post == null) {
			getWorkById();
		} else {
			// initViews must come before initListeners, since commentListAdapter is only created
			// inside initViews.
			initViews();
			initListeners();
			getLikeUsers();
		}
	}

	/**
	 * Opens the detail screen for a work tapped in a post item, tagging the intent with this
	 * screen's name as its origin.
	 */
	@Override
	public void onClick(Works work) {
		if (work == null)
			return;
		Intent intent = new Intent(this, PoetryDetailAct.class);
		intent.putExtra("from", CommentListAct.class.getSimpleName());
		intent.putExtra(Works.class.getSimpleName(), work);
		startActivity(intent);
	}

	/**
	 * Closes the screen; it takes a View so it fits the click-handler shape.
	 */
	public void onComeBackForFinish(View view) {
		finish();
	}

	private void initToolbar() {
		TextView backText = (TextView) findViewById(R.id.back_text);
		String text = getIntent().getStringExtra("title");
		// Falls back to a default back label when the caller passed no title.
		backText.setText(TextUtils.isEmpty(text) ? "返回" : text);
		create_quote = (ImageView) findViewById(R.id.button_two);
		create_quote.setImageResource(R.drawable.create_quote);
		create_quote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both toolbar actions send a signed-out user to login instead of acting.
				if (AVUser.getCurrentUser() == null) {
					startActivity(new Intent(CommentListAct.this,
							LoginActivity.class));
					return;
				}
				if (post == null) {
					return;
				}
				// Saves a new OriginalWork from the post, with empty strings for any missing
				// title, quote or author, and only on success opens the quote card screen with the
				// saved object's id.
				final AVObject avObject = new AVObject("OriginalWork");
				avObject.put("user", AVUser.getCurrentUser());
				avObject.put("title",
						TextUtils.isEmpty(post.getTitle()) ? "" : post.getTitle());
				avObject.put("content", TextUtils.isEmpty(post.getQuote()) ? ""
						: post.getQuote());
				avObject.put("author",
						TextUtils.isEmpty(post.getAuthorName()) ? "" : post
								.getAuthorName());

				avObject.saveInBackground(new SaveCallback() {
					@Override
					public void done(AVException e) {
						if (e == null) {
							Review review = new Review();
							review.setTitle(avObject.getString("title"));
							review.setQuote(avObject.getString("content"));
							review.setAuthor(avObject.getString("author"));
							Intent intent = new Intent(CommentListAct.this,
									QuotesAct.class);
							intent.putExtra(QuotesAct.class.getSimpleName(),
									review);
							intent.putExtra("from",
									AddQuoteActivity.class.getSimpleName());
							intent.putExtra("quoteId", avObject.getObjectId());
							startActivity(intent);
						} else {
							ToastUtils.shortShowToast("生成卡片失败");
						}
					}
				});

			}
		});

		share = (ImageButton) findViewById(R.id.button_one);
		share.setImageResource(R.drawable.share_btn2);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AVUser.getCurrentUser() == null) {
					startActivity(new Intent(CommentListAct.this,
							LoginActivity.class));
					return;
				}
				if (post == null) {
					return;
				}
				// Picks the share kind in order: video URL first, then audio, then music, else a
				// rendered screenshot of the post.
				if (!TextUtils.isEmpty(post.getVideoUrl())) {
					targetUrl = post.getVideoUrl();
					userImg = post.getAvatarUrl(200);
					shType = 6;
					title = TextUtils.isEmpty(post.getTitle())?post.getAuthorName()+"发布了视频":post.getTitle();
					content = post.getQuote();
					showSharePopupWindow();
				} else if (post.isAudioPost()) {
					targetUrl = "http://www.poem-site.example/h5/work_audio/"
							+ post.getObjectId();
					userImg = post.getAvatarUrl(200);
					// If the post has no work, title, content and shType are not set here and keep
					// whatever values they held before, while the popup is still shown.
					if (post.getWorks() != null) {
						title = post.getAuthorName() + "刚给《"
								+ post.getWorks().getTitle() + "》录了音，快来听啊";
						content = post.getWorks().getContent();
						shType = 1;
					}
					showSharePopupWindow();

				} else if (post.isMusicPost()){
					targetUrl = "http://www.poem-site.example/h5/work_audio/"
							+ post.getObjectId();
					userImg = post.getAvatarUrl(200);
					if (post.getWorks() != null) {
						title = post.getAuthorName() + "发表了音乐，快来听啊";
						content = post.getWorks().getContent();
						shType = 1;
					}
					showSharePopupWindow();
				} else {
					// The screenshot path needs the share view from initViews; before that view
					// exists the click does nothing.
					if (shareContent == null) {
						return;
					}
					final LoadingDialog dialog = new LoadingDialog(CommentListAct.this);
					dialog.show();
					// The listener is registered before setData is called, and the popup is posted
					// to the view's queue so it opens after the current UI work finishes.
					shareContent.setOnComplete(new ShareContentView.LoadCompleteListener() {
						@Override
						public void loadComplete() {
							dialog.dismiss();
							screenShotView = shareContent.getShareView();
							isAdd = 2;
							shType = 4;
							shareContent.post(new Runnable() {
								@Override
								public void run() {
									showSharePopupWindow();
								}
							});

						}
					});
					shareContent.setData(post);
				}
			}
		});
	}

	/**
	 * 通过id获取帖子
	 */
	private void getWorkById() {
		// The query includes user, channel, work and images so those related objects come back
		// with the post in one request.
		String postId = getIntent().getStringExtra("postId");
		AVQuery<LikePost> query = new AVQuery<LikePost>("Post");
		query.whereEqualTo("objectId", postId);
		query.include("user");
		query.include("channel");
		query.include("work");
		query.include("images");
		query.getFirstInBackground(new GetCallback<LikePost>() {
			@Override
			public void done(LikePost likePost, AVException arg1) {
				// An error or a missing post leaves the screen unbuilt, with no message shown.
				if (likePost != null) {
					post = likePost;
					initViews();
					initListeners();
					getLikeUsers();
				}
			}
		});
	}

	private void initViews() {
		// The share button is hidden here, and the quote card button is shown only for original
		// posts.
		share.setVisibility(View.GONE);
		create_quote
				.setVisibility(post.isOriginalPost() ? View.VISIBLE : View.GONE);
		comm_write_line = (RelativeLayout) findViewById(R.id.comm_write_line);
		comm_write_line.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AVUser.getCurrentUser() == null) {
					startActivity(new Intent(CommentListAct.this,
							LoginActivity.class));
				} else {
					Intent intent = new Intent(CommentListAct.this,
							AddCommentActivity.class);
					intent.putExtra(LikePost.class.getSimpleName(), post);
					// The result comes back through onActivityResult under REQ_CODE_POST_COMMENT,
					// which triggers a reload.
					startActivityForResult(intent, Constant.REQ_CODE_POST_COMMENT);
				}
			}
		});
		shareContent = (ShareContentView) findViewById(R.id.comm_share);
		commentListView = (ListView) findViewById(R.id.comment_list);
		headerView = new CommListHeaderView(this);
		headerView.initPostData(post);
		// The header takes list position 0, so every comment row sits one position later than its
		// index in commentList.
		commentListView.addHeaderView(headerView);

		// Footer text view used as the empty-state block; loadPosts shows it only when the first
		// page returns nothing.
		empty = new TextView(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		empty.setGravity(Gravity.CENTER);
		empty.setPadding(0, 100, 0, 100);
		empty.setLayoutParams(params);
		empty.setText("");
		commentListView.addFooterView(empty);

		dialog = new LoadingDialog(this);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
		swipeRefreshLayout.setOnLoadListener(this);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColors();
		commentListAdapter = new CommentListAdapter(this, commentList);
		commentListView.setAdapter(commentListAdapter);

		loadPostComment();
	}

	/**
	 * Builds the menu in a fixed order, so the switch below maps index 0 to reply, 1 to copy, 2 to
	 * report and 3 to delete.
	 */
	private void showMenu(final PostComment postCmt, final int position) {
		if (postCmt == null) {
			return;
		}
		List<String> items = new ArrayList<String>();
		items.add("回复");
		items.add("复制");
		items.add("举报");
		// Delete is added only when the signed-in user wrote the comment; for anyone else the menu
		// has three items and index 3 never occurs.
		if (AVUser.getCurrentUser() != null
				&& postCmt.getUSER() != null
				&& postCmt
						.getUSER()
						.getObjectId()
						.equals(AVUser.getCurrentUser()
								.getObjectId())) {
			items.add("删除");
		}

		final MenuDialog.Builder builder = new MenuDialog.Builder(CommentListAct.this);
		builder.showItem(items, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				switch (arg2) {
				case 0:
					Intent intent = new Intent(CommentListAct.this,
							AddCommentActivity.class);
					intent.putExtra(LikePost.class.getSimpleName(), post);
					intent.putExtra(PostComment.class.getSimpleName(), postCmt);
					startActivityForResult(intent, Constant.REQ_CODE_REPLY_COMMENT);
					break;
				case 1:
					CommonUtils.copyToClipboard(CommentListAct.this,
							postCmt.getCONTENT());
					showToastInfo("复制成功");
					break;
				case 2:
					// The report stores the comment's text, plus the reporting user when one is
					// signed in.
					AVObject report = new AVObject("ReportPostComment");
					if (AVUser.getCurrentUser() != null) {
						report.put("user", AVUser.getCurrentUser());
					}
					report.put("comment", postCmt.getCONTENT());
					report.saveInBackground(new SaveCallback() {
						@Override
						public void done(AVException e) {
							if (e == null) {
								showToastInfo("举报成功");
							} else {
								showToastInfo("举报失败，请重试");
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
								// The list may have changed while the delete was in flight, so the
								// row is looked up again.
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
				default:
					break;
				}
				// The dialog is dismissed right after the choice, without waiting for any
				// background save or delete to finish.
				builder.dismiss();
			}
		});
	}

	private void initListeners() {
		commentListAdapter
				.setOnCommentEventListener(new CommentListAdapter.OnCommentEventListener() {

					@Override
					public void onMenu(final PostComment postCmt, final int position) {
						showMenu(postCmt, position);
					}

					@Override
					public void onTop(final PostComment postComment) {

						if (AVUser.getCurrentUser() == null) {
							startActivity(new Intent(CommentListAct.this,
									LoginActivity.class));
							return;
						}
						if (postComment == null)
							return;

						// Looks up an existing UpvotePostComment for this user and comment; a hit
						// means the comment is already upvoted.
						AVObject avuser = AVObject.createWithoutData(
								"_User", AVUser.getCurrentUser()
										.getObjectId());
						AVQuery<AVObject> query = new AVQuery<AVObject>(
								"UpvotePostComment");
						query.whereEqualTo("user", avuser);
						query.whereEqualTo("comment",
								AVObject.createWithoutData("PostComment",
										postComment.getObjectId()));
						query.findInBackground(new FindCallback<AVObject>() {
							@Override
							public void done(List<AVObject> avObjects,
									AVException e) {
								if (e != null) {
									return;
								}
								if (avObjects != null && !avObjects.isEmpty()) {
									// Removes the existing upvote, and only after the server
									// confirms does it lower the local count by one and clear the
									// top flag.
									avObjects.get(0).deleteInBackground(
											new DeleteCallback() {
												@Override
												public void done(AVException arg0) {
													if (arg0 != null) {
														return;
													}
													postComment.setUpvotescount(postComment.getUPVOTESCOUNT() - 1);
													postComment.setTop(false);
													commentListAdapter.notifyDataSetChanged();
												}
											});
								} else {
									// No upvote found, so one is created, and the count rises by
									// one only after a successful save.
									AVObject upvote = new AVObject(
											"UpvotePostComment");
									upvote.put("user",
											AVUser.getCurrentUser());
									upvote.put("comment", postComment);
									upvote.saveInBackground(new SaveCallback() {
										@Override
										public void done(AVException e) {
											if (e == null) {
												postComment.setUpvotescount(postComment.getUPVOTESCOUNT() + 1);
												postComment.setTop(true);
												commentListAdapter.notifyDataSetChanged();
											}
										}
									});
								}
							}
						});

					}
				});
		commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions are shifted by the header. With 15 comments, positions 1 to 15 map to
				// indexes 0 to 14, while position 0 (header) and 16 (empty footer) are ignored.
				if (arg2 > 0 && arg2 <= commentList.size()) {
					final PostComment comment = (PostComment) commentList
							.get(arg2 - 1);
					// the list header occupies position 0
					showMenu(comment, arg2 - 1);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Because && binds tighter than ||, REQ_CODE_ORI_UPDATE reloads whatever the result code,
		// while the post and reply codes reload only on RESULT_OK.
		if (requestCode == Constant.REQ_CODE_ORI_UPDATE || (requestCode == Constant.REQ_CODE_POST_COMMENT || requestCode == Constant.REQ_CODE_REPLY_COMMENT)
				&& resultCode == RESULT_OK) {
			if (data != null) {
				// A returned post replaces the current one so the reload queries against the
				// updated object.
				LikePost postln = data.getParcelableExtra("post");
				if (postln != null) {
					post = postln;
				}
			}
			onRefresh();
		}
	}

	/**
	 * Resets to the first page; loadPosts clears the list only once the new page arrives, so old
	 * rows stay visible meanwhile.
	 */
	private void loadPostComment() {
		page = 1;
		loadPosts(page, pageCount);
	}

	/**
	 * Moves the page counter forward before loading, even when the previous page came back empty.
	 */
	private void loadPostCommentMore() {
		page += 1;
		loadPosts(page, pageCount);
	}

	public void loadPosts(int page, int pageCount) {
		// The first page uses the pull-to-refresh spinner and later pages use the loading dialog.
		if (page == 1) {
			swipeRefreshLayout.setRefreshing(true);
		} else {
			dialog.show();
		}
		final int loadedpage = page;
		AVQuery<PostComment> query = AVQuery.getQuery(PostComment.class);
		// Tries the network first and falls back to cached results when the network fails.
		query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
		query.limit(pageCount);
		// Skip is (page - 1) * pageCount, so page 3 with 15 per page skips 30 and returns rows 31
		// to 45, newest first.
		query.skip((page - 1) * pageCount);
		query.whereEqualTo("post", post);
		query.whereEqualTo("hide", false);
		query.include("user");
		query.include("targetUser");
		query.orderByDescending("createdAt");// 加载最新数据
		query.findInBackground(new FindCallback<PostComment>() {
			@Override
			public void done(final List<PostComment> comments,
					com.avos.avoscloud.AVException e) {
				// The dialog is dismissed on every result, including first-page loads where it was
				// never shown.
				dialog.dismiss();
				if (loadedpage == 1) {
					// 第一页先清空旧数据
					swipeRefreshLayout.setRefreshing(false);
					commentList.clear();
				}

				// A failed query gives null comments and follows the same path as an empty page.
				if (comments != null && !comments.isEmpty()) {
					empty.setVisibility(View.GONE);
					if (AVUser.getCurrentUser() != null) {
						// Each returned comment gets its own upvote lookup for the signed-in user,
						// so a page of 15 issues 15 extra queries, each redrawing the list when it
						// marks a comment as upvoted.
						for (final PostComment comment : comments) {
							AVObject user = AVObject.createWithoutData(
									"_User", AVUser.getCurrentUser()
											.getObjectId());
							AVObject postComment = AVObject.createWithoutData("PostComment",comment.getObjectId());
                            AVQuery<AVObject> query = new AVQuery<AVObject>("UpvotePostComment");
                            query.whereEqualTo("user",user);
                            query.whereEqualTo("comment",postComment);
                            query.findInBackground(new FindCallback<AVObject>() {
                                @Override
                                public void done(List<AVObject> list, AVException e) {
                                    if(list !=null && !list.isEmpty()){
										comment.setTop(true);
										commentListAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
						}
					}
					// true is passed as the second argument only when a later page returns
					// nothing.
					swipeRefreshLayout.setLoading(false, false);
					commentList.addAll(comments);
					commentListAdapter.notifyDataSetChanged();
				} else {
					commentListAdapter.notifyDataSetChanged();
					// An empty first page shows the empty footer, while an empty later page only
					// stops the load-more state.
					if (loadedpage == 1) {
						swipeRefreshLayout.setRefreshing(false);
						empty.setVisibility(View.VISIBLE);
					} else {
						swipeRefreshLayout.setLoading(false, true);
					}
				}
				// Runs after every page load, whether it succeeded or not, so the header's like
				// state is refreshed each time.
				isLike();
			}
		});
	}

	public void onClose(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLoad() {
		loadPostCommentMore();
	}

	@Override
	public void onRefresh() {
		loadPostComment();
	}

	/**
	 * A LikePost record for this user and post marks the post as liked and keeps the record on the
	 * post before the header is redrawn; with no record the existing like state is left unchanged.
	 */
	private void isLike() {
		if (AVUser.getCurrentUser() == null) {
			return;
		}
		AVQuery<AVObject> query = AVQuery.getQuery("LikePost");
		query.whereEqualTo("user", AVUser.getCurrentUser());
		query.whereEqualTo("post", post);
		query.getFirstInBackground(new GetCallback() {
			@Override
			public void done(AVObject object, AVException arg1) {
				if (object != null) {
					post.setLiked(true);
					post.setLikeRecord(object);	// 设置点赞记录
					if (headerView != null) {
						headerView.initPostData(post);
					}
				}
			}
		});
	}

	/**
	 * Calls the getPostLikers cloud function for the first 12 likers, with every parameter sent as
	 * a string.
	 */
	private void getLikeUsers() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "1");
		params.put("perPage", "12");
		params.put("postId", post.getObjectId());
		AVCloud.rpcFunctionInBackground("getPostLikers", params,
				new FunctionCallback<List<AVUser>>() {
					@Override
					public void done(List<AVUser> users, AVException e) {
						// The header is filled only on success with at least one liker; otherwise
						// it is left as it was.
						if (e == null && users != null && users.size() > 0) {
							headerView.initLikeUserData(users);
						}
					}
				});
	}

}
