/*
 * Backs a ListView of users, one row per AVUser, each showing an avatar, the user name, a second
 * text line and a follow-state label. getView inflates a new row on every call and binds it from
 * the user at that position. Tapping the label follows the user when its "isFollowee" flag is
 * false. Otherwise it asks for confirmation and then unfollows. A successful call flips that flag
 * on the user object held in the list and calls notifyDataSetChanged, so the redraw picks up the
 * new label.
 */
package com.daltetec.xichuangzhu.child.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FollowCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.utils.ImageUtils;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;
import com.daltetec.xichuangzhu.child.widget.XCRoundRectImageView;

import java.util.List;

public class MyAttentionAdapter extends BaseAdapter {
	
	private Context context;
	private List<AVUser> list;
	/**
	 * When false, rows hide the follow label and show the user's "desc" text. When true, rows show
	 * post and follower counts plus a follow-state label.
	 */
	private boolean hasState;


	/**
	 * @param hasState 是否显示关注状态
	 */
	public MyAttentionAdapter(Context context, List<AVUser> list,boolean hasState) {
		this.context = context;
		this.list = list;
		this.hasState=hasState;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of throwing.
		return list==null ? 0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AVUser user=list.get(position);
		ViewHolder holder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(R.layout.attention_item, null);

		holder.avatar = (XCRoundRectImageView) view.findViewById(R.id.user_avatar);
		holder.name = (TextView) view.findViewById(R.id.user_name);
		holder.sign = (TextView) view.findViewById(R.id.user_profile);
		holder.checkState = (TextView) view.findViewById(R.id.attention_status);

		view.setTag(holder);

		// Builds a query suffix from the avatar view's current width, so a width of 120 gives
		// "?imageView2/2/w/120" appended to the file URL.
		String paramStr = "?imageView2/2/w/" + String.valueOf(holder.avatar.getWidth());
		// Any exception while getting the avatar file, its URL or loading the image is swallowed,
		// and the image view stays as inflated.
		try {
			String avatarUrl = user.getAVFile("avatar").getUrl()+paramStr;
			ImageUtils.loadImage(avatarUrl, holder.avatar);
		}catch (Exception e){

		}

		holder.name.setText(user.getUsername());
		// Default second line, so 3 posts and 10 followers give "3 创作     10 关注". It is
		// overwritten with "desc" just below when hasState is false.
		holder.sign.setText(user.getInt("postsCount")+" 创作" +"     " + user.getInt("followersCount")+" 关注");

		// The branch order matters: both flags true shows mutual follow, then "isFollowee" false
		// shows the follow prompt, and any other case shows already followed.
		if(!hasState){
			holder.checkState.setVisibility(View.GONE);
			holder.sign.setText(user.getString("desc"));

		}else if(user.getBoolean("isFollowee") && user.getBoolean("isFollower")){
			holder.checkState.setText(" ⇄ 互相关注");
		}else if(!user.getBoolean("isFollowee")){
			holder.checkState.setText(" + 关注");
		}else{
			holder.checkState.setText(" √ 已关注");
		}

		// The handler reads "isFollowee" when the label is clicked, not when the row is bound.
		holder.checkState.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!user.getBoolean("isFollowee")) {
					AVUser.getCurrentUser().followInBackground(user.getObjectId(), new FollowCallback() {

						@Override
						public void done(AVObject object, AVException e) {
							if (e == null) {
								// The flag is changed on the object held in the list, so
								// notifyDataSetChanged redraws the row with the new label. On
								// error nothing is changed or shown.
								user.put("isFollowee", true);
								ToastUtils.shortShowToast("关注成功");
								notifyDataSetChanged();
							}
						}
					});
				}else {

					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("确定取消关注吗？");
					builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// The dialog closes before the unfollow request starts. The result
							// only arrives later in the callback.
							dialogInterface.dismiss();
							AVUser.getCurrentUser().unfollowInBackground(user.getObjectId(), new FollowCallback() {

								@Override
								public void done(AVObject object, AVException e) {
									if (e == null) {
										ToastUtils.shortShowToast("取消关注成功");
										user.put("isFollowee", false);
										notifyDataSetChanged();
									}
								}
							});
						}
					}).setNegativeButton("不取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					}).show();
				}

			}
		});

		return view;
	}

	/**
	 * Holds the row's views. It is stored as the row's tag.
	 */
	class ViewHolder {
		XCRoundRectImageView avatar;
		TextView name;
		TextView sign;
		TextView checkState;
	}
}
