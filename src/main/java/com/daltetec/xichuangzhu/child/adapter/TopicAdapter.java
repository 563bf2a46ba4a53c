/*
 * Shows topics as rows with a kind label, title, formatted creation date, item count and cover
 * image. The kind number chooses both the label in bindData and the screen a tap opens, so a new
 * kind needs handling in both places.
 */
package com.daltetec.xichuangzhu.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.model.TopicModel;
import com.daltetec.xichuangzhu.child.poetry.TopicDetailActivity;
import com.daltetec.xichuangzhu.child.poetry.TopicGameDetActivity;
import com.daltetec.xichuangzhu.child.utils.DateTimeFormat;
import com.daltetec.xichuangzhu.child.utils.ImageUtils;

import java.util.List;

public class TopicAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * The caller's list is kept by reference; getItemCount reports zero when it is null.
     */
    private List<TopicModel> topicModels;

    public TopicAdapter(Context context, List<TopicModel> topicModels) {
        this.context=context;
        this.topicModels=topicModels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TopicHolder(LayoutInflater.from(context).inflate(R.layout.topic_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TopicHolder)holder).bindData(position);
    }

    @Override
    public int getItemCount() {
        return topicModels==null?0:topicModels.size();
    }

    class TopicHolder extends RecyclerView.ViewHolder{
        private TextView type;
        private TextView name;
        private TextView time;
        private ImageView cover;
        private TextView count;
        private LinearLayout root;

        public TopicHolder(View itemView) {
            super(itemView);
            type = (TextView) itemView.findViewById(R.id.topic_type);
            name = (TextView) itemView.findViewById(R.id.topic_name);
            time = (TextView) itemView.findViewById(R.id.topic_time);
            cover = (ImageView) itemView.findViewById(R.id.topic_img);
            count = (TextView) itemView.findViewById(R.id.topic_count);
            root = (LinearLayout) itemView.findViewById(R.id.topic_item_root);
        }

        public void bindData(int position){
            final TopicModel topicModel=topicModels.get(position);
            // Kind 0 is labelled 话题 and kind 1 征集, while kinds 2 and 3 share 游戏; any other value
            // leaves the label blank.
            String type_name="";
            switch(topicModel.getKind()){
                case 0:
                    type_name="话题";break;
                case 1:
                    type_name="征集";break;
                case 2:
                case 3:
                    type_name="游戏";break;
            }
            type.setText(type_name);
            name.setText(topicModel.getTitle());
            time.setText(DateTimeFormat.dateFormat(topicModel.getCreatedAt()));
            // Prefixing an empty string turns the count into text, so setText shows the digits
            // instead of reading a number as a string resource id.
            count.setText(""+topicModel.getItemCounts());
            ImageUtils.loadImage(topicModel.getCover(),cover);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Kinds 0 and 1 open TopicDetailActivity and kind 2 opens
                    // TopicGameDetActivity, each with the model as the "topic" extra; kind 3,
                    // though labelled as a game, and any other kind start nothing on tap.
                    if(topicModel.getKind()==0||topicModel.getKind()==1)
                        context.startActivity(new Intent(context, TopicDetailActivity.class).putExtra("topic",topicModel));
                        else if(topicModel.getKind()==2){
                    context.startActivity(new Intent(context, TopicGameDetActivity.class).putExtra("topic",topicModel));
                    }
                }
            });
        }
    }
}
