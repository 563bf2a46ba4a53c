/*
 * Backs a RecyclerView of channel entries, where each element is an AVObject carrying a "channel"
 * object, a "postsCount" value and a "user". Each row shows the channel name and post count.
 * Tapping a row starts MyChannelPostActivity with the channel and user as extras. update replaces
 * the contents of the held list and redraws every row.
 */
package com.daltetec.xichuangzhu.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.me.MyChannelPostActivity;

import java.util.ArrayList;
import java.util.List;

public class MyChannelAdapter extends RecyclerView.Adapter {

    private Context context;
	/**
	 * Every element is cast to AVObject in bindData, so other element types throw when bound.
	 */
	private List<Object> likePosts;

    public MyChannelAdapter(Context context, List<Object> likePosts) {
        this.context = context;
        this.likePosts = likePosts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false keeps the RecyclerView's layout
        // params on the row without attaching it twice.
        return new MyChannelAdapter.MyChanViewHolder(LayoutInflater.from(context).inflate(R.layout.user_page_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MyChanViewHolder)holder).bindData(position);
    }

    @Override
    public int getItemCount() {
        return  likePosts == null ? 0 :likePosts.size();
    }

    /**
     * Clears and refills the list instance passed to the constructor, so any other holder of that
     * list sees the new contents too.
     */
    public void update(List<Object> lis){
        if(likePosts != null){
            likePosts.clear();
            likePosts.addAll(lis);
        }
        else{
            // A null list is replaced by a new one, so later updates keep filling that instance.
            likePosts = new ArrayList<>();
            likePosts.addAll(lis);
        }
        notifyDataSetChanged();
    }

	
	@Override
	public long getItemId(int position) {
		return position;
	}

	private class MyChanViewHolder extends RecyclerView.ViewHolder{
        TextView channelName,channelcount;
        RelativeLayout mych_root;
        public MyChanViewHolder(View itemView) {
            super(itemView);
            channelName = (TextView) itemView.findViewById(R.id.user_channel_name);
            channelcount = (TextView) itemView.findViewById(R.id.user_channel_count);
            mych_root = (RelativeLayout) itemView.findViewById(R.id.mych_root);
        }

        public void bindData(int position){
            final AVObject object = (AVObject) likePosts.get(position);
            // An entry with no "channel" shows an empty name, and a null channel is still sent as
            // the extra on click.
            final AVObject channel = (AVObject)object.get("channel");
            if(channel != null){
                channelName.setText(channel.get("name")+"");
            } else {
                channelName.setText("");
            }
            // String concatenation turns whatever "postsCount" holds, for example the number 12,
            // into the text "12".
            channelcount.setText(object.get("postsCount")+"");
            mych_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, MyChannelPostActivity.class);
                    intent.putExtra("channel",channel);
                    // get returns Object, so "user" is cast to Parcelable for the extra. A value
                    // of another type throws ClassCastException when the row is clicked.
                    intent.putExtra("user",(Parcelable)object.get("user"));
                    context.startActivity(intent);
                }
            });
        }
    }
}
