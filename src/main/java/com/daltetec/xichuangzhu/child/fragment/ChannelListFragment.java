/*
 * Lists the channels in which the user shown by the hosting MyHomePageActivity has posted.
 * onCreateView takes that user from the activity, inflates the layout and passes it to initView.
 * initView connects a RecyclerView to a MyChannelAdapter that shares channelList, then starts a
 * background query. The query callback refills channelList and switches between the list and the
 * empty label.
 */
package com.daltetec.xichuangzhu.child.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.adapter.MyChannelAdapter;
import com.daltetec.xichuangzhu.child.me.MyHomePageActivity;

import java.util.ArrayList;
import java.util.List;

public class ChannelListFragment extends Fragment {
    private RecyclerView listView;
    private TextView empty;
    private MyChannelAdapter adapter;
    private AVUser user;
    /**
     * Shared with the adapter by reference, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<Object> channelList=new ArrayList<>();

    public ChannelListFragment() {
        // Required empty public constructor

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
         // The cast means this fragment must be attached to a MyHomePageActivity.
         user=((MyHomePageActivity) getActivity()).user;
        View view = inflater.inflate(R.layout.fragment_channel_list, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // With no user, no views are bound and no query runs, so the layout stays as inflated.
        if (user==null){return;}
        empty=(TextView)view.findViewById(R.id.empty);
        listView=(RecyclerView) view.findViewById(R.id.list_view);

        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter=new MyChannelAdapter(getActivity(), channelList);
        listView.setAdapter(adapter);
        getChannelQuery();

    }
    private final void getChannelQuery(){
        // Matches UserChannelStatistic rows for this user that have at least one post. It includes
        // the linked channel so the adapter has it at hand.
        AVQuery<AVObject> query=new AVQuery<>("UserChannelStatistic");
        query.whereEqualTo("user",user);
        query.whereGreaterThan("postsCount", 0);
        query.include("channel");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // A null or empty result hides the list and shows the empty label.
                if (channelList==null||list==null||list.size()<=0){
                    listView.setVisibility(View.GONE);
                    empty.setVisibility(View.VISIBLE);
                    return;
                }
                listView.setVisibility(View.VISIBLE);
                empty.setVisibility(View.GONE);
                channelList.clear();
                channelList.addAll(list);
                adapter.notifyDataSetChanged();
            }
        });

    }


}
