/*
 * Shows a topic's reply leaderboard in a RecyclerView, with the current user's own rank as the
 * first row. getMyRank calls one cloud function chosen by the topic kind (2 or 3), clears the
 * list, and puts the result, or null on failure, at index 0. loadDataFromSer then appends pages of
 * other users from a second cloud function. initData and onRefresh restart from page 1 through
 * getMyRank, while onLoad moves to the next page. RankAdapter binds index 0 with a header holder
 * and every later index with a row holder, and both read the shared datas list.
 */
package com.daltetec.xichuangzhu.child.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.model.TopicModel;
import com.daltetec.xichuangzhu.child.poetry.GameHistoryActivity;
import com.daltetec.xichuangzhu.child.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyGameRankView extends BaseRecyView {
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadingDialog dialog;
    private View view;
    private TopicModel topicModel;
    private Context context;
    private RecyclerView recycleView;
    private RankAdapter rankAdapter;
    private TextView empty;
    /**
     * The 1-based page of the leaderboard request. Page 1 also selects the pull-down spinner
     * instead of the loading dialog.
     */
    private int pageIndex = 1;
    private final int pageCount = 20;
    /**
     * Once getMyRank has answered, index 0 holds the user's own entry, which may be null.
     * Leaderboard rows follow from index 1, so a row's index equals its displayed rank.
     */
    private List<AVObject> datas = new ArrayList<>();

    /**
     * The caller supplies the SwipeRefreshLayout, and this view drives its refreshing and loading
     * states from loadDataFromSer. Tapping the empty view reruns onRefresh.
     */
    public MyGameRankView(Context context, TopicModel topicModel, SwipeRefreshLayout swipeRefreshLayout) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.game_recycle_view, null);
        this.topicModel = topicModel;
        recycleView = (RecyclerView) view.findViewById(R.id.topic_rec_view);
        recycleView.setLayoutManager(new LinearLayoutManager(context));
        rankAdapter = new RankAdapter();
        recycleView.setAdapter(rankAdapter);
        this.swipeRefreshLayout = swipeRefreshLayout;
        dialog = new LoadingDialog(context);
        empty = (TextView) view.findViewById(R.id.empty);
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRefresh();
            }
        });

    }

    public View getView() {
        return view;
    }

    /**
     * Skipped when the caller passed no SwipeRefreshLayout.
     */
    @Override
    public void attachrec() {
        if (swipeRefreshLayout != null && recycleView != null) {
            swipeRefreshLayout.attachRecycleView(recycleView);
        }

    }

    /**
     * Resets to page 1 and goes through getMyRank, which clears the list first; the constructor
     * itself fetches nothing.
     */
    public void initData() {
        pageIndex = 1;
        getMyRank();
    }

    /**
     * The user's own rank is requested first, and the leaderboard page is requested only from this
     * callback, so the header row exists before any rows are appended.
     */
    private void getMyRank() {
        Map<String, Object> params = new HashMap<>();
        params.put("topicId", topicModel.getObjectId());
        String api = "";
        // Kind 2 and kind 3 topics use separate cloud functions; the same kind check picks the
        // paged-list function in loadDataFromSer.
        if (topicModel.getKind() == 2) {
            api = "getMyJielongReplyRanks";
        } else if (topicModel.getKind() == 3) {
            api = "getMyFeihuaReplyRanks";
        }
        AVCloud.rpcFunctionInBackground(api, params, new FunctionCallback<AVObject>() {
            @Override
            public void done(AVObject object, AVException avException) {
                // Clearing here rather than in onRefresh keeps the old rows on screen until the
                // new header arrives. A failed or empty answer stores null, so index 0 still
                // belongs to the header, which then shows the guest state.
                datas.clear();
                if (avException == null && object != null) {
                    datas.add(object);
                } else {
                    datas.add(null);
                }
                rankAdapter.notifyDataSetChanged();
                loadDataFromSer();

            }
        });

    }


    @Override
    public void onLoad() {
        pageIndex++;
        loadDataFromSer();

    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        getMyRank();

    }

    /**
     * 拉取服务器数据填充
     */
    private void loadDataFromSer() {
        // Caps the leaderboard at 5 pages of pageCount (20), which is 100 entries.
        if (pageIndex > 5) {
            return;
        }
        // Page 1 shows the pull-to-refresh spinner and later pages show the loading dialog; the
        // callback dismisses the dialog in both cases.
        if (pageIndex == 1) {
            swipeRefreshLayout.setRefreshing(true);
        } else {
            dialog.show();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("page", pageIndex);
        params.put("perPage", pageCount);
        params.put("topicId", topicModel.getObjectId());
        String api = "";
        if (topicModel.getKind() == 2) {
            api = "getJielongReplyRanks";
        } else if (topicModel.getKind() == 3) {
            api = "getFeihuaReplyRanks";
        }
        AVCloud.rpcFunctionInBackground(api, params, new FunctionCallback<List<AVObject>>() {
            @Override
            public void done(List<AVObject> objects, AVException avException) {
                dialog.dismiss();
                // Rows are only appended, never replaced. On an empty or failed page 1 the list is
                // hidden and the empty view is shown, and tapping it refreshes. On later pages the
                // second setLoading argument is true only after an empty reply; a failed page is
                // stepped back so the next load asks for it again.
                if (avException == null && objects != null && objects.size() > 0) {
                    recycleView.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if (pageIndex == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        swipeRefreshLayout.setLoading(false, false);
                    }
                    // Rows go after the header, so at 20 per page, page 2 fills indexes 21 to 40.
                    datas.addAll(objects);
                    rankAdapter.notifyDataSetChanged();
                } else {
                    if (pageIndex == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        recycleView.setVisibility(View.GONE);
                        empty.setVisibility(View.VISIBLE);
                    } else if (avException != null) {
                        pageIndex--;
                        swipeRefreshLayout.setLoading(false, false);
                    } else {
                        swipeRefreshLayout.setLoading(false, true);
                    }
                }
            }
        });
    }

    /**
     * Adapter over datas; it keeps no state of its own.
     */
    class RankAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only position 0 produces type 0 (see getItemViewType), so that slot gets the header
            // layout.
            if (viewType == 0) {
                return new RankHeadwHolder(LayoutInflater.from(context).inflate(R.layout.rank_head, parent, false));
            } else {
                return new RankViewHolder(LayoutInflater.from(context).inflate(R.layout.rank_item, parent, false));
            }


        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The casts follow the view types above: position 0 always gets a header holder.
            if (position == 0) {
                ((RankHeadwHolder) holder).initData(position);
            } else {
                ((RankViewHolder) holder).initData(position);
            }
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        /**
         * Returning the position gives every position its own view type, so a holder is only
         * reused for the same position, and header and row holders never mix.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        class RankViewHolder extends RecyclerView.ViewHolder {
            XCRoundRectImageView avatar;
            TextView name;
            TextView rank;
            TextView num;
            ImageView vip;
            private View convertView;

            public RankViewHolder(View convertView) {
                super(convertView);
                this.avatar = (XCRoundRectImageView) convertView.findViewById(R.id.rank_avatar);
                this.name = (TextView) convertView.findViewById(R.id.rank_name);
                this.rank = (TextView) convertView.findViewById(R.id.rank_num);
                this.num = (TextView) convertView.findViewById(R.id.content_num);
                this.vip = (ImageView) convertView.findViewById(R.id.rank_vip);
                this.convertView = convertView;
            }

            public void initData(int position) {
                final AVObject av = datas.get(position);
                L.i("av--" + position + av);
                AVUser avUser = av.getAVUser("user");
                // The view's current pixel width is appended to the avatar URL as a query suffix;
                // before layout, getWidth returns 0. A missing user or avatar file throws into the
                // catch, which loads with a null URL instead.
                String key = "?imageView2/2/w/" + String.valueOf(avatar.getWidth());
                String url = "";
                try {
                    url = avUser.getAVFile("avatar").getUrl() + key;
                    ImageUtils.loadImage(url, avatar);
                } catch (Exception e) {
                    ImageUtils.loadImage(null, avatar);
                }
                name.setText(avUser.getUsername());
                // The position doubles as the rank because the header sits at index 0.
                rank.setText(position + "");
                num.setText(av.getInt("repliesCount") + "");
                // Ranks 1 to 5 get the theme colour at 20 sp, and all other ranks get the grey
                // colour at 16 sp.
                if (position < 6) {
                    num.setTextColor(context.getResources().getColor(R.color.app_theme_clolr));
                    num.setTextSize(20);
                } else {
                    num.setTextColor(context.getResources().getColor(R.color.color_8b));
                    num.setTextSize(16);
                }
                // A fresh listener is set on every bind and captures this row's object for
                // GameHistoryActivity.
                this.convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        context.startActivity(new Intent(context, GameHistoryActivity.class).putExtra("topicModel", topicModel).putExtra("rankObject", av));
                    }
                });

            }
        }

        class RankHeadwHolder extends RecyclerView.ViewHolder {
            XCRoundRectImageView avatar;
            TextView name;
            TextView rank;
            TextView num;
            ImageView vip;
            private View convertView;

            /**
             * Captured from the layout at creation so that a header showing no rank can return to
             * its inflated colour and size.
             */
            private ColorStateList defaultNumColors;
            private float defaultNumSize;

            public RankHeadwHolder(View convertView) {
                super(convertView);
                this.avatar = (XCRoundRectImageView) convertView.findViewById(R.id.rank_avatar);
                this.name = (TextView) convertView.findViewById(R.id.rank_name);
                this.rank = (TextView) convertView.findViewById(R.id.rank_num);
                this.num = (TextView) convertView.findViewById(R.id.content_num);
                this.vip = (ImageView) convertView.findViewById(R.id.rank_vip);
                this.convertView = convertView;
                this.defaultNumColors = num.getTextColors();
                this.defaultNumSize = num.getTextSize();
            }

            /**
             * A null entry means getMyRank failed or returned nothing; the header then shows a
             * guest placeholder with a zero count.
             */
            public void initData(int position) {
                final AVObject av = datas.get(position);
                if (av == null) {
                    ImageUtils.loadImage(null, avatar);
                    name.setText("游客");
                    rank.setText("暂无排名");
                    num.setText("0");
                    num.setTextColor(defaultNumColors);
                    // getTextSize reports pixels, so the stored size is restored with
                    // COMPLEX_UNIT_PX; a plain setTextSize would read it as sp.
                    num.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultNumSize);
                    this.convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens login only when no user is signed in; when a signed-in user
                            // taps a null header, nothing happens.
                            if (AVUser.getCurrentUser() == null) {
                                context.startActivity(new Intent(context, LoginActivity.class));
                            }

                        }
                    });
                } else {
                    AVUser avUser = av.getAVUser("user");
                    String key = "?imageView2/2/w/" + String.valueOf(avatar.getWidth());
                    String url = "";
                    try {
                        url = avUser.getAVFile("avatar").getUrl() + key;
                        ImageUtils.loadImage(url, avatar);
                    } catch (Exception e) {
                        ImageUtils.loadImage(null, avatar);
                    }
                    name.setText(avUser.getUsername());
                    num.setText(av.getInt("repliesCount") + "");
                    int rankNum = av.getInt("rank");
                    // A rank of 0 is shown as no ranking and keeps the default number styling;
                    // ranks 1 to 5 are highlighted like the top list rows.
                    if (rankNum == 0) {
                        rank.setText("暂无排名");
                        num.setTextColor(defaultNumColors);
                        num.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultNumSize);
                    } else {
                        rank.setText("排名" + rankNum);
                        if (rankNum < 6) {
                            num.setTextColor(context.getResources().getColor(R.color.app_theme_clolr));
                            num.setTextSize(20);
                        } else {
                            num.setTextColor(context.getResources().getColor(R.color.color_8b));
                            num.setTextSize(16);
                        }
                    }
                    // Same destination as a list row, passing the user's own rank object.
                    this.convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, GameHistoryActivity.class).putExtra("topicModel", topicModel).putExtra("rankObject", av));
                        }
                    });
                }
            }

        }
    }
}
