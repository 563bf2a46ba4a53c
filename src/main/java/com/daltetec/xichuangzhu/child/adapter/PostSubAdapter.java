/*
 * Lists PostCollection and PoetryList objects in one card layout. Each holder finds its views
 * once. bindData picks a branch by the element's runtime type and fills the cover, owner avatar,
 * name, owner username and a count whose suffix depends on the type. It then wires a tap that
 * opens the matching activity with the object as an extra.
 */
package com.daltetec.xichuangzhu.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.model.PoetryList;
import com.daltetec.xichuangzhu.child.model.PostCollection;
import com.daltetec.xichuangzhu.child.poetry.PoetryListActivity;
import com.daltetec.xichuangzhu.child.poetry.PostSubjectActivity;
import com.daltetec.xichuangzhu.child.utils.ImageUtils;

import java.util.List;

public class PostSubAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<AVObject> collections;

    public PostSubAdapter(Context context, List<AVObject> collections) {
        this.context=context;
        this.collections=collections;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false applies the parent's layout params to
        // the card root and leaves attaching it to the RecyclerView.
        return new TopicHolder(LayoutInflater.from(context).inflate(R.layout.post_sub_item,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TopicHolder)holder).bindData(position);
    }

    @Override
    public int getItemCount() {
        return collections==null?0:collections.size();
    }

    class TopicHolder extends RecyclerView.ViewHolder{

        private ImageView psIv;
        private View root;
        private ImageView userIv;
        private TextView psName;
        private TextView userName;
        private TextView count;
        public TopicHolder(View itemView) {
            super(itemView);
            psIv = (ImageView) itemView.findViewById(R.id.ps_cover);
            userIv = (ImageView) itemView.findViewById(R.id.ps_usiv);
            psName = (TextView) itemView.findViewById(R.id.ps_name);
            userName = (TextView) itemView.findViewById(R.id.ps_usname);
            count = (TextView) itemView.findViewById(R.id.ps_count);
            root=itemView;
        }
        public void bindData(int position){
            // Only PostCollection and PoetryList elements fill the row; any other AVObject subtype
            // leaves the holder's views and click listener as they were last set.
            final  AVObject model = collections.get(position);
            if(model instanceof PostCollection){
                final PostCollection postCollection= (PostCollection) model;
                ImageUtils.loadImage(postCollection.getCover(200),psIv);
                ImageUtils.loadImage(postCollection.getUserCover(100),userIv);
                psName.setText(postCollection.getName());
                // The owner comes from the "user" field of the object, and its username is shown
                // under the cover.
                userName.setText(postCollection.getAVUser("user").getUsername());
                // The count is followed by 创作 for a PostCollection and by 首 for a PoetryList, e.g.
                // 12 becomes "12 创作".
                count.setText(postCollection.getPostsCount()+" 创作");
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context,PostSubjectActivity.class).putExtra("postCollection",postCollection));
                    }
                });

            }else if(model instanceof PoetryList){
                final PoetryList poetryList= (PoetryList) model;
                ImageUtils.loadImage(poetryList.getCoverimg(),psIv);
                ImageUtils.loadImage(poetryList.getUserCover(100),userIv);
                psName.setText(poetryList.getName());
                userName.setText(poetryList.getAVUser("user").getUsername());
                count.setText(poetryList.getWorkCount()+" 首");
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    // isMe is true only when someone is signed in and their object id equals the
                    // list owner's; with no current user it stays false, and the list screen
                    // receives the flag as the "isMe" extra.
                    AVUser user= poetryList.getUser();
                    boolean isMe=false;
                    AVUser currentUser=AVUser.getCurrentUser();
                    if(currentUser!=null&&currentUser.getObjectId().equals(user.getObjectId())){
                        isMe=true;
                    }
                        // model and poetryList are the same object, so the extra carries the
                        // tapped poem list.
                        context.startActivity(new Intent(context,PoetryListActivity.class).putExtra("poetryList", (PoetryList) model).putExtra("isMe",isMe));
                    }
                });
            }
        }
    }
}
