/*
 * Lets the user choose and order the subscribed channels. Two RecyclerViews show the subscribed
 * list (chanlist) and the unsubscribed list (unchanlist); toggling a row moves its ChannelModel to
 * the end of the other list. Both lists are restored from cache when the cached sizes add up to
 * the built-in channel count; otherwise they are rebuilt from the parallel arrays, with only "全部"
 * subscribed. The subscribed list can be reordered by dragging, started from the adapter's drag
 * callback, and its first row stays fixed. Both lists are saved again in onPause.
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

public class SelectChannelActivity extends MyBaseActivity {


    private TextView chan_untxt;
    /**
     * The unsubscribed header and these dividers are hidden while unchanlist is empty and shown
     * again when a channel is unsubscribed.
     */
    private View chan_div1,chan_div;
    private RecyclerView recyclerViewsub,recyclerViewunsub;
    private List<ChannelModel> chanlist = new ArrayList<>();
    private List<ChannelModel> unchanlist = new ArrayList<>();


    /**
     * Parallel arrays: index i in each array describes the same default-subscribed channel.
     */
    private String[] channels = {"全部"};
    private String[] descs = {""};
    private String[] chanid = {""};


    /**
     * Parallel arrays of the eight default-unsubscribed channels. All three must have the same
     * length, because initChannel indexes them by the same i.
     */
    private String[] unchannels={"笔记","写字","语音","绘画","配图","原创","音乐","市集"};
    private String[] undescs={"读诗感受","诗词抄录","诗歌朗读","诗情画意","诗词配图","原创作品","古风音乐","西窗市集"};
    private String[] unChanid={"56f5f82a75c4cd4ccfc39ba3","56ebd9b4816dfa0052dc3618","56ebd9e57db2a20052ff4c96","56ebdd3f731956005d0d557f"
                                ,"56ebd7ebda2f60004c8218d2","56ebdbaf731956005c24be9a","58e728258d6d81006174b7f1","58ca1ff5570c3500588e9d70"};


    private ChannelSubscAdapter subadapter;
    private ChannelSubscAdapter unSubadapter;
    private ItemTouchHelper helper;
    /**
     * The model being moved by the latest toggle.
     */
    private ChannelModel currModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_channel);
        chan_untxt = (TextView) findViewById(R.id.chan_untxt);
        chan_div1 = findViewById(R.id.chan_div1);
        chan_div= findViewById(R.id.chan_div);
        recyclerViewsub= (RecyclerView)findViewById(R.id.channel_recyl);
        recyclerViewunsub= (RecyclerView)findViewById(R.id.channel_unsubsc);
        recyclerViewsub.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewunsub.setLayoutManager(new LinearLayoutManager(this));
        subadapter = new ChannelSubscAdapter(this,chanlist);
        unSubadapter =new ChannelSubscAdapter(this,unchanlist);
        // Both lists get the same divider, with 10dp converted to pixels.
        recyclerViewsub.addItemDecoration(new DividerDecoration(this,Utils.dip2px(this,10f),
                1));
        recyclerViewunsub.addItemDecoration(new DividerDecoration(this,Utils.dip2px(this,10f),
                1));
        recyclerViewsub.setAdapter(subadapter);
        recyclerViewunsub.setAdapter(unSubadapter);
        // Dragging is attached only to the subscribed list.
        helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerViewsub);
        initChannel();
        initListener();
    }
    public void onComeBackForFinish(View view){
        finish();
    }

    private void initChannel() {
        // These cache keys must match the ones used in onPause exactly, or the saved lists are
        // never found.
        List<ChannelModel> listsub = (List<ChannelModel> )CacheUtils.readObject(this,"SELECT_CHANNEL_SUBSC");
        List<ChannelModel> listunsub = (List<ChannelModel> )CacheUtils.readObject(this,"SELECT_CHSNNEL_UNSUBSC");
        //判断是否保存了频道
        if(listsub!=null &&listsub.size()>0&&listunsub!=null
                &&(listunsub.size()+listsub.size())==(unChanid.length+1)){
            // The cache is used only when the subscribed list is non-empty and the two sizes sum
            // to unChanid.length+1 (8+1=9). If a channel is added to the arrays, the total becomes
            // 10, a cached total of 9 no longer matches, and the defaults are rebuilt.
            chanlist.addAll(listsub);
            unchanlist.addAll(listunsub);
            subadapter.notifyDataSetChanged();
            unSubadapter.notifyDataSetChanged();
            // A cached but empty unsubscribed list hides its header and dividers.
            if(listunsub==null||listunsub.size()==0){
                chan_untxt.setVisibility(View.GONE);
                chan_div1.setVisibility(View.GONE);
                chan_div.setVisibility(View.GONE);
            }
        }else {
            //初始化订阅列表
            for (int i = 0 ; i<channels.length; i++) {
                // Built-in subscribed channels are created with subscribed set to true.
                ChannelModel model = new ChannelModel(channels[i],descs[i],true,chanid[i]);
                chanlist.add(model);
                subadapter.notifyDataSetChanged();
            }
            //初始化非订阅列表
            if(unchannels.length==0) {
                chan_untxt.setVisibility(View.GONE);
                return;
            }
            for(int i = 0 ; i< unchannels.length;i++){
                // Built-in unsubscribed channels are created with subscribed set to false.
                ChannelModel model = new ChannelModel(unchannels[i],undescs[i],false,unChanid[i]);
                unchanlist.add(model);
                unSubadapter.notifyDataSetChanged();
            }
        }
    }



    /**
     * 已定阅渠道移动效果
     */
    ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Allows vertical drags only; zero swipe flags turn swiping off.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                              RecyclerView.ViewHolder target) {
            // Position 0 never moves and nothing can be dropped onto it.
            if(viewHolder.getAdapterPosition()==0||target.getAdapterPosition()==0){
                return false;
            }
            // The model list and the adapter are updated together so the rows and data keep the
            // same order.
            Collections.swap(chanlist,viewHolder.getAdapterPosition(),target.getAdapterPosition());
            subadapter.notifyItemMoved(viewHolder.getAdapterPosition(),target.getAdapterPosition());
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Long-press dragging is off, so a drag starts only when the adapter calls drag and
            // helper.startDrag runs.
            return false;
        }
    };


    private void initListener() {

        subadapter.setListener(new ChannelSubscAdapter.ToggleListener() {
            @Override
            public void toggle(int pos) {
                // Ignores positions outside the list.
                if(pos<0||pos>chanlist.size()-1) {
                    return;
                }
                currModel = chanlist.get(pos);
                // The model is marked unsubscribed before it moves to the end of unchanlist.
                currModel.setSubscribed(false);
                chanlist.remove(pos);
                subadapter.notifyItemRemoved(pos);
                unchanlist.add(currModel);
                unSubadapter.notifyDataSetChanged();

                // The unsubscribed header and dividers reappear once that list has an entry again.
                if(chan_untxt.getVisibility()==View.GONE){
                    chan_untxt.setVisibility(View.VISIBLE);
                    chan_div1.setVisibility(View.VISIBLE);
                    chan_div.setVisibility(View.VISIBLE);
                }
                // Records that the channel setup changed.
                Constant.hasSelectChannel=true;
            }
            @Override
            public void drag(ChannelSubscAdapter.ChannelSubsViewHolder viewHolder) {
                helper.startDrag(viewHolder);
                Constant.hasSelectChannel=true;

            }
        });

        unSubadapter.setListener(new ChannelSubscAdapter.ToggleListener() {
            @Override
            public void toggle(int pos) {
                // Ignores positions outside the list.
                if(pos<0||pos>unchanlist.size()-1) {
                    return;
                }
                currModel = unchanlist.get(pos);
                currModel.setSubscribed(true);
                unchanlist.remove(pos);
                unSubadapter.notifyItemRemoved(pos);
                chanlist.add(currModel);
                subadapter.notifyDataSetChanged();

                // The last channel leaving the unsubscribed list hides its header and dividers.
                if(unchanlist.size()==0){
                    chan_untxt.setVisibility(View.GONE);
                    chan_div1.setVisibility(View.GONE);
                    chan_div.setVisibility(View.GONE);
                }
                Constant.hasSelectChannel=true;

            }

            @Override
            public void drag(ChannelSubscAdapter.ChannelSubsViewHolder viewHolder) {

            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Saves both lists on every pause, so order and subscriptions survive until the next
        // visit.
        CacheUtils.saveObject(this,"SELECT_CHANNEL_SUBSC",chanlist);
        CacheUtils.saveObject(this,"SELECT_CHSNNEL_UNSUBSC",unchanlist);
    }
}
