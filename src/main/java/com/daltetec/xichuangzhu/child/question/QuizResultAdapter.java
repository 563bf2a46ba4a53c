/*
 * Feeds a RecyclerView with one header row, followed by one row per entry in the shared result
 * list. The header describes the quiz and the signed-in user's own result, and each row shows one
 * participant's name, avatar, score, time, title and rank. The result list is the same instance
 * that RankListActivity fills page by page, and the activity calls notifyDataSetChanged after each
 * change. Tapping the own-result area opens the result detail, and tapping a row opens that
 * participant's home page.
 */
package com.daltetec.xichuangzhu.child.question;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.me.MyHomePageActivity;
import com.daltetec.xichuangzhu.child.utils.ImageUtils;
import com.daltetec.xichuangzhu.child.widget.FontTextView;

import java.util.List;

public class QuizResultAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<QuizResult> quizResults;
    /**
     * May be null when the user has no result yet, and the header then hides its own-result area.
     */
    private QuizResult myResult;
    private Quiz quiz;

    /**
     * The list is kept by reference, not copied, so items the caller adds show up after it
     * notifies the adapter.
     */
    public QuizResultAdapter(Context context, List<QuizResult> quizResults, QuizResult myResult, Quiz quiz) {
        this.context = context;
        this.quizResults = quizResults;
        this.myResult = myResult;
        this.quiz = quiz;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns the position, so only position 0 gets the header layout and
        // every other position gets the item layout.
        if (viewType == 0) {
            return new QHeadVh(LayoutInflater.from(context).inflate(R.layout.qu_head, parent, false));

        } else {
            return new QItemVh(LayoutInflater.from(context).inflate(R.layout.qu_item, parent, false));

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions from 1 up map to list index position - 1, because the header takes slot 0.
        if (position == 0) {
            ((QHeadVh) holder).initData();
        } else {
            ((QItemVh) holder).initData(position);
        }
    }

    @Override
    public int getItemCount() {
        // Adds one for the header, so an empty result list still shows the header.
        return quizResults.size() + 1;
    }


    private class QHeadVh extends RecyclerView.ViewHolder {

        private FontTextView quIco;
        private TextView qdesc;
        private TextView name;
        private TextView title;
        private TextView info;
        private ImageView iv;
        private View quMy;
        private View qu_vd;
        private TextView rank;
        private TextView descInfo;
        private ImageView cover;

        public QHeadVh(View itemView) {
            super(itemView);
            quIco = (FontTextView) itemView.findViewById(R.id.qu_ico);
            qdesc = (TextView) itemView.findViewById(R.id.qu_des);
            name = (TextView) itemView.findViewById(R.id.qu_name);
            title = (TextView) itemView.findViewById(R.id.qu_title);
            info = (TextView) itemView.findViewById(R.id.qu_userinfo);
            iv = (ImageView) itemView.findViewById(R.id.qu_iv);
            quMy = itemView.findViewById(R.id.qu_my);
            qu_vd = itemView.findViewById(R.id.qu_vd);
            rank = (TextView) itemView.findViewById(R.id.qu_rank);
            descInfo = (TextView) itemView.findViewById(R.id.qu_desc);
            cover = (ImageView) itemView.findViewById(R.id.qu_cover);
        }

        /**
         * Fills the header from the quiz, the current user and myResult, and re-attaches its click
         * listeners on each bind.
         */
        public void initData() {
            quIco.setText(quiz.getTitle());
            quIco.setTypeface();
            ImageUtils.loadImage(quiz.getCover(), cover);
            // Example: 10 questions and 250 users give "10 道题， 250 人参与".
            qdesc.setText(quiz.getQuCount() + " 道题， " + quiz.getUserCount() + " 人参与");
            descInfo.setText(quiz.getDesc());
            descInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (descInfo.getLayout() != null) {
                        // Expands the description only when it currently lays out as exactly 3
                        // lines, and otherwise clamps it back to 3. Before the first layout
                        // getLayout() is null and a tap does nothing.
                        if (descInfo.getLayout().getLineCount() == 3) {

                            descInfo.setMaxLines(Integer.MAX_VALUE);
                        } else {
                            descInfo.setMaxLines(3);
                        }
                    }
                }
            });
            if (AVUser.getCurrentUser() != null) {
                name.setText(AVUser.getCurrentUser().getUsername());
                // Appends an image-resize query that uses the avatar view's current pixel width.
                String imgSize = "?imageView2/2/w/" + String.valueOf(iv.getWidth());
                try {
                    // An exception here, such as a user without an avatar file, is swallowed and
                    // no image is loaded.
                    ImageUtils.loadImage(AVUser.getCurrentUser().getAVFile("avatar").getUrl()+imgSize, iv);
                } catch (Exception e) {

                }
            }
            if (myResult == null) {
                quMy.setVisibility(View.GONE);
                qu_vd.setVisibility(View.GONE);

            } else {
                // A result without a finish time is shown as an invalid attempt: gray title and no
                // rank.
                if (myResult.getFinish()==null){
                    info.setText("答题无效");
                    title.setText("考生");
                    title.setTextColor(context.getResources().getColor(R.color.color_8b));
                    rank.setText("暂无");
                }else {
                    info.setText("答对 " + myResult.getCorrectCount() + " 道     用时 " + getDuration(myResult.getDuration()));
                    rank.setText("" + myResult.getRank());

                    String text = myResult.getTitle();
                    title.setText(text);
                    // Only the three top titles get the theme color, and every other title is
                    // gray.
                    if ("状元".equals(text) || "榜眼".equals(text) || "探花".equals(text)) {
                        title.setTextColor(context.getResources().getColor(R.color.app_theme_clolr));
                    } else {
                        title.setTextColor(context.getResources().getColor(R.color.color_8b));
                    }
                }


            }
            quMy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail only for a finished own result. With no result, or an
                    // unfinished one, the tap is ignored.
                    if (myResult != null && myResult.getFinish() != null) {
                        context.startActivity(new Intent(context, MyResultActivity.class)
                                .putExtra("quizResult", myResult)
                                .putExtra("quiz", quiz)
                        );
                    }
                }
            });
        }
    }

    private class QItemVh extends RecyclerView.ViewHolder {

        private TextView name;
        private TextView title;
        private TextView info;
        private ImageView iv;
        private TextView rank;

        public QItemVh(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.qu_name);
            title = (TextView) itemView.findViewById(R.id.qu_title);
            info = (TextView) itemView.findViewById(R.id.qu_userinfo);
            iv = (ImageView) itemView.findViewById(R.id.qu_iv);
            rank = (TextView) itemView.findViewById(R.id.qu_rank);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Subtracts one for the header, the same as in initData.
                    QuizResult quizResult = quizResults.get(getAdapterPosition() - 1);
                    AVUser currentUser = AVUser.getCurrentUser();
                    // A signed-out user gets an empty id, which never equals a stored user's id,
                    // so "flag" is false.
                    String cId = currentUser != null ? currentUser.getObjectId() : "";
                    String uId = quizResult.getUser().getObjectId();
                    Intent intent = new Intent(context, MyHomePageActivity.class);
                    intent.putExtra("back", "返回");
                    intent.putExtra("user", quizResult.getUser());
                    // "flag" is true only when the tapped row belongs to the signed-in user.
                    intent.putExtra("flag", cId.equals(uId));
                    context.startActivity(intent);
                }
            });
        }

        public void initData(int position) {
            // The position arrives already offset by the header, so position 1 reads index 0.
            QuizResult result = quizResults.get(position - 1);
            AVUser user = result.getUser();
            if (user != null) {
                name.setText(result.getUser().getUsername());
                String imgSize = "?imageView2/2/w/" + String.valueOf(iv.getWidth());
                try {
                    ImageUtils.loadImage(user.getAVFile("avatar").getUrl()+imgSize, iv);
                } catch (Exception e) {
                    // If no avatar URL can be read, null is passed so ImageUtils decides what the
                    // view shows.
                    ImageUtils.loadImage(null, iv);
                }
            }
            info.setText("答对 " + result.getCorrectCount() + " 道     用时 " + getDuration(result.getDuration()));

            // A missing title becomes an empty string so the equals checks below cannot throw.
            String text=result.getTitle()==null?"":result.getTitle();
            title.setText(text);

            if (text.equals("状元") || text.equals("榜眼") || text.equals("探花")) {
                title.setTextColor(context.getResources().getColor(R.color.app_theme_clolr));
            } else {
                title.setTextColor(context.getResources().getColor(R.color.color_8b));
            }
            // The shown rank is the row's position in the list, for example 1 for the first entry,
            // and not the stored rank.
            rank.setText(""+position);
        }
    }

    /**
     * Formats seconds as minutes and seconds. For example, 125 gives "2 分 5 秒", 45 gives "45 秒",
     * 120 gives "2 分 ", and 0 gives "0 分 " because the zero remainder is checked first.
     */
    private String getDuration(int duration) {
        int rem = duration % 60;
        if (rem == 0) {
            return duration / 60 + " 分 ";
        } else if (duration <= 60) {
            return duration + " 秒";
        } else {
            return duration / 60 + " 分 " + rem + " 秒";
        }
    }

    /**
     * Every position gets its own type, and onCreateViewHolder only tells 0 apart from the rest.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
