/*
 * Lets the user move content channels between a subscribed and an unsubscribed list, each in its
 * own RecyclerView backed by a ChannelSubscAdapter. On start both lists are read from the cache
 * when they form a consistent pair; otherwise they are built from the fixed arrays with all nine
 * channels subscribed. Toggling moves a ChannelModel across lists, dragging reorders only the
 * subscribed list, and both set Constant.hasDayChannel. Both lists are written back to the cache
 * on every pause.
 */
package com.daltetec.xichuangzhu.child.poetry;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.adapter.ChannelSubscAdapter;
import com.daltetec.xichuangzhu.child.me.MyBaseActivity;
import com.daltetec.xichuangzhu.child.model.ChannelModel;
import com.daltetec.xichuangzhu.child.utils.CacheUtils;
import com.daltetec.xichuangzhu.child.utils.Constant;
import com.daltetec.xichuangzhu.child.utils.DividerDecoration;
import com.daltetec.xichuangzhu.child.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChannelSubscActivity extends MyBaseActivity {
    private List<ChannelModel> chanlist = new ArrayList<ChannelModel>();
    private List<ChannelModel> unchanlist = new ArrayList<ChannelModel>();
    /**
     * Parallel arrays: index i of channels, descs and chanid describes one channel, so they must
     * stay the same length; chanid.length is also the total the cache is checked against.
     */
    private String[] channels = new String[]{"日赏", "笔记", "写字", "语音", "绘画", "配图", "原创", "音乐", "市集"};
    private String[] descs = new String[]{"每日一赏", "读诗感受", "诗词抄录", "诗歌朗读", "诗情画意", "诗词配图", "原创作品", "古风音乐", "西窗市集"};
    private String[] chanid = new String[]{"56ebd926f3609a00545a5a73", "56f5f82a75c4cd4ccfc39ba3", "56ebd9b4816dfa0052dc3618",
            "56ebd9e57db2a20052ff4c96", "56ebdd3f731956005d0d557f", "56ebd7ebda2f60004c8218d2",
            "56ebdbaf731956005c24be9a", "58e728258d6d81006174b7f1", "58ca1ff5570c3500588e9d70"};
    /**
     * Default unsubscribed channels use the same parallel layout; all three are empty, so by
     * default nothing starts unsubscribed.
     */
    private String[] unchannels = new String[]{};

    private String[] undescs = new String[]{};

    private String[] unChanid = new String[]{};
    private ChannelSubscAdapter subadapter;
    private ChannelSubscAdapter unSubadapter;
    private RecyclerView recyclerViewsub;
    private RecyclerView recyclerViewunsub;
    private View chan_div1, chan_div;

    private TextView chan_untxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_subsc);
        chan_untxt = (TextView) findViewById(R.id.chan_untxt);
        chan_div1 = findViewById(R.id.chan_div1);
        chan_div = findViewById(R.id.chan_div);
        recyclerViewsub = (RecyclerView) findViewById(R.id.channel_recyl);
        recyclerViewunsub = (RecyclerView) findViewById(R.id.channel_unsubsc);
        recyclerViewsub.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewunsub.setLayoutManager(new LinearLayoutManager(this));
        subadapter = new ChannelSubscAdapter(this, chanlist);
        unSubadapter = new ChannelSubscAdapter(this, unchanlist);
        recyclerViewsub.addItemDecoration(new DividerDecoration(this, Utils.dip2px(this, 10), 1));
        recyclerViewunsub.addItemDecoration(new DividerDecoration(this, Utils.dip2px(this, 10), 1));
        recyclerViewsub.setAdapter(subadapter);
        recyclerViewunsub.setAdapter(unSubadapter);
        // The callback is a field initialized at construction, so it already exists here; only the
        // drag handler drives it.
        helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerViewsub);
        initChannel();
        initListener();

    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initChannel() {
        // These keys must match the ones written in onPause.
        List<ChannelModel> subscList = (List<ChannelModel>) CacheUtils.readObject(this, "CHANNEL_SUBSC");
        List<ChannelModel> unsubscList = (List<ChannelModel>) CacheUtils.readObject(this, "CHSNNEL_UNSUBSC");
        // The cache is used only if the subscribed list is non-empty and the two sizes add up to
        // chanid.length; 7 plus 2 is accepted, while a changed channel count or an empty
        // subscribed list falls back to the defaults.
        if (subscList != null && subscList.size() > 0 && unsubscList != null && unsubscList.size() + subscList.size() == chanid.length) {
            chanlist.addAll(subscList);
            unchanlist.addAll(unsubscList);
            subadapter.notifyDataSetChanged();
            unSubadapter.notifyDataSetChanged();
            // The unsubscribed section's label and dividers are hidden while it has no entries.
            if (unsubscList == null || unsubscList.size() == 0) {
                chan_untxt.setVisibility(View.GONE);
                chan_div1.setVisibility(View.GONE);
                chan_div.setVisibility(View.GONE);
            }
            return;
        }
        // Builds every default channel as subscribed, using the same index into all three arrays.
        for (int i = 0; i < channels.length; i++) {
            ChannelModel chanlModel = new ChannelModel(channels[i], descs[i], true, chanid[i]);
            chanlist.add(chanlModel);
            subadapter.notifyDataSetChanged();
        }
        if (unchannels.length != 0) {
            for (int j = 0; j < unchannels.length; j++) {
                ChannelModel model = new ChannelModel(unchannels[j], undescs[j], false, unChanid[j]);
                unchanlist.add(model);
                unSubadapter.notifyDataSetChanged();
            }
        } else {
            chan_untxt.setVisibility(View.GONE);
            chan_div1.setVisibility(View.GONE);
            chan_div.setVisibility(View.GONE);
        }
    }

    private void initListener() {
        subadapter.setListener(new ChannelSubscAdapter.ToggleListener() {
            @Override
            public void toggle(int position) {
                // The bounds check ignores positions that no longer exist in the list.
                if (position >= 0 && position <= chanlist.size() - 1) {
                    currModel = chanlist.get(position);
                    currModel.setSubscribed(false);
                    chanlist.remove(position);
                    // The removal is animated in the subscribed list, while the unsubscribed list
                    // is refreshed as a whole.
                    subadapter.notifyItemRemoved(position);
                    unchanlist.add(currModel);
                    unSubadapter.notifyDataSetChanged();
                    // The unsubscribed section is shown again as soon as it gets its first entry.
                    if (chan_untxt.getVisibility() == View.GONE) {
                        chan_untxt.setVisibility(View.VISIBLE);
                        chan_div1.setVisibility(View.VISIBLE);
                        chan_div.setVisibility(View.VISIBLE);
                    }
                    Constant.hasDayChannel = true;
                }
            }

            @Override
            public void drag(ChannelSubscAdapter.ChannelSubsViewHolder holder) {
                // Long-press dragging is turned off, so dragging only starts when the adapter
                // reports a touch on a row's handle.
                helper.startDrag(holder);
                Constant.hasDayChannel = true;
            }
        });
        unSubadapter.setListener(new ChannelSubscAdapter.ToggleListener() {
            @Override
            public void toggle(int position) {
                if (position >= 0 && position <= unchanlist.size() - 1) {
                    currModel = unchanlist.get(position);
                    currModel.setSubscribed(true);
                    unchanlist.remove(position);
                    unSubadapter.notifyItemRemoved(position);
                    chanlist.add(currModel);
                    subadapter.notifyDataSetChanged();
                    // The section hides again once its last channel is subscribed back.
                    if (unchanlist.size() == 0) {
                        chan_untxt.setVisibility(View.GONE);
                        chan_div1.setVisibility(View.GONE);
                        chan_div.setVisibility(View.GONE);
                    }
                    Constant.hasDayChannel = true;
                }
            }

            @Override
            public void drag(ChannelSubscAdapter.ChannelSubsViewHolder holder) {

            }
        });
    }

    /**
     * Allows vertical dragging only and no swiping, and is attached to the subscribed list alone.
     */
    ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
            /*交换数据源中的数据*/
            Collections.swap(chanlist, viewHolder.getAdapterPosition(), viewHolder1.getAdapterPosition());
            // The swap only changed chanlist, not the holders, so both positions read here are the
            // same pair that was swapped.
            subadapter.notifyItemMoved(viewHolder.getAdapterPosition(), viewHolder1.getAdapterPosition());
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }
    };
    /**
     * Set in onCreate and used by the drag handler.
     */
    private ItemTouchHelper helper;
    /**
     * Holds the channel being moved during a single toggle.
     */
    private ChannelModel currModel;


    @Override
    protected void onPause() {
        // Saving on every pause keeps the order and subscriptions even if the activity never
        // returns.
        super.onPause();
        CacheUtils.saveObject(this, "CHANNEL_SUBSC", chanlist);
        CacheUtils.saveObject(this, "CHSNNEL_UNSUBSC", unchanlist);
    }
}
