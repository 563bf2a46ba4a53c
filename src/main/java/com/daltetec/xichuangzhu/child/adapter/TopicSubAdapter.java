/*
 * Shows a mixed list of cloud objects in a RecyclerView, with every row built from one layout and
 * filled according to whether the object is a TopicModel or a Quiz. A topic row opens a detail or
 * game screen chosen by its kind. A quiz row first calls a cloud function for the user's own
 * result, then opens the rank list with the quiz and, when one arrives, that result. The context
 * passed in is used both to inflate rows and to start every activity.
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

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.model.TopicModel;
import com.daltetec.xichuangzhu.child.poetry.TopicDetailActivity;
import com.daltetec.xichuangzhu.child.poetry.TopicGameDetActivity;
import com.daltetec.xichuangzhu.child.question.Quiz;
import com.daltetec.xichuangzhu.child.question.QuizResult;
import com.daltetec.xichuangzhu.child.question.RankListActivity;
import com.daltetec.xichuangzhu.child.utils.DateTimeFormat;
import com.daltetec.xichuangzhu.child.utils.ImageUtils;
import com.daltetec.xichuangzhu.child.utils.L;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicSubAdapter extends RecyclerView.Adapter {

    private final  int HEAD = 0;
    private final  int ITEM = 1;
    private Context context;
    private List<AVObject> topicModels;

    public TopicSubAdapter(Context context, List<AVObject> topicModels) {
        this.context = context;
        this.topicModels = topicModels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType is not overridden, so every position gets the default type and each row
        // becomes a TopicHolder inflated from topic_item.
        return  new TopicHolder(LayoutInflater.from(context).inflate(R.layout.topic_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TopicHolder)holder).bindData(position);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound and get() is never called on it.
        return null == topicModels ?0:topicModels.size();
    }

    class TopHeadHolder extends RecyclerView.ViewHolder{

        public TopHeadHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 获取我的答题结果
     */
    private void getMyQuestionRes(final Quiz quiz) {
        // The quiz's object id is the only parameter sent to the cloud function.
        Map<String,String> params = new HashMap<>();
        params.put("quizId",quiz.getObjectId());
        AVCloud.rpcFunctionInBackground("getMyQuizResult", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                L.i("obj--"+obj);
                // A Map or null response is treated as having no stored result, so the rank list
                // opens with the quiz alone; the exception argument is not read here.
                if(obj instanceof Map || obj == null){

                    context.startActivity(new Intent(context,RankListActivity.class)
                            .putExtra("quiz",quiz));
                }else {
                    // Any other non-null response is cast to QuizResult and passed along with the
                    // quiz.
                    QuizResult quizResult = (QuizResult)obj;


                    context.startActivity(new Intent(context,RankListActivity.class)
                            .putExtra("quiz",quiz)
                            .putExtra("quizResult",quizResult));
                }

            }
        });
    }

    class TopicHolder extends RecyclerView.ViewHolder{

        private ImageView topic_icon,cover;
        private TextView type;
        private TextView name;
        private TextView time;
        private TextView count;
        private LinearLayout root;

        /**
         * Views are looked up once per holder and reused each time the holder is rebound to
         * another position.
         */
        public TopicHolder(View itemView) {
            super(itemView);
            type = itemView.findViewById(R.id.topic_type);
            name = itemView.findViewById(R.id.topic_name);
            time = itemView.findViewById(R.id.topic_time);
            cover = itemView.findViewById(R.id.topic_img);
            topic_icon = itemView.findViewById(R.id.topic_icon);
            count = itemView.findViewById(R.id.topic_count);
            root = itemView.findViewById(R.id.topic_item_root);
        }

        public void bindData(int po){

            AVObject object = topicModels.get(po);
            if(object instanceof TopicModel){
                final TopicModel topicModel = (TopicModel) object;
                String typeStr= "";
                // Kinds 2 and 3 share the same label, and a kind outside 0 to 3 leaves the label
                // empty; for example, kind 3 shows the game label and opens the game screen on
                // click.
                switch (topicModel.getKind()){
                    case 0:typeStr="话题";break;
                    case 1:typeStr="征集";break;
                    case 2:typeStr="游戏";break;
                    case 3:typeStr="游戏";break;
                }
                type.setText(typeStr);
                topic_icon.setVisibility(View.VISIBLE);
                name.setText(topicModel.getTitle());
                time.setText(DateTimeFormat.dateFormat(topicModel.getCreatedAt()));
                // Concatenating with an empty string turns the numeric count into text, so 12
                // becomes "12"; passing the int directly to setText would be read as a resource
                // id.
                count.setText(""+topicModel.getItemCounts());
                ImageUtils.loadImage(topicModel.getCover(),cover);
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Kinds 0 and 1 open the topic detail screen, and 2 and 3 open the game
                        // detail screen; for any other kind the click does nothing.
                        if(topicModel.getKind() == 0||topicModel.getKind() == 1){
                            context.startActivity(new Intent(context,TopicDetailActivity.class)
                            .putExtra("topic",topicModel));
                        }else if(topicModel.getKind() == 2||topicModel.getKind() == 3){
                            context.startActivity(new Intent(context,TopicGameDetActivity.class)
                                    .putExtra("topic",topicModel));

                        }
                    }
                });

            }else if(object instanceof Quiz){
                final Quiz quiz = (Quiz)object;
                type.setText("答题");
                name.setText(quiz.getTitle());
                // For quizzes the time field shows the participant count with a suffix instead of
                // a date.
                time.setText(quiz.getUserCount()+"人参与");
                // The icon is hidden and the count cleared because a recycled holder may still
                // show values from a topic row bound earlier.
                topic_icon.setVisibility(View.GONE);
                count.setText("");
                ImageUtils.loadImage(quiz.getCover(),cover);
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Navigation waits for the cloud call to return, so the rank list opens
                        // only from inside its callback.
                        getMyQuestionRes(quiz);

                    }
                });

            }
        }

    }


}
