/*
 * Builds a pull-to-refresh screen that stacks a navigation view and several TopicItemView
 * sections, each chosen by an integer argument. A refresh tears down and rebuilds the same set of
 * sections in a different order, and the spinner is dismissed on a fixed timer rather than when
 * content finishes.
 */
package com.daltetec.xichuangzhu.child.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.widget.FindNavigationView;
import com.daltetec.xichuangzhu.child.widget.TopicItemView;

public class TopicFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        com.daltetec.xichuangzhu.child.utils.SwipeRefreshLayout.OnLoadListener {
    private com.daltetec.xichuangzhu.child.utils.SwipeRefreshLayout swipeRefreshLayout;
    private View view;
    private LinearLayout topicFrame;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_topic, container, false);
        initView();
        return view;
    }

    private void initView() {
        swipeRefreshLayout = (com.daltetec.xichuangzhu.child.utils.SwipeRefreshLayout) view.findViewById(R.id.swipef);
        // Registers this fragment for both pull-down refresh and the library's load callback. Both
        // listeners must be set before the user can pull.
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();
        topicFrame = (LinearLayout) view.findViewById(R.id.topic_con);
        // In this first build the navigation view comes first, and the section with argument 1
        // comes last.
        topicFrame.addView(new FindNavigationView(getActivity()));
        topicFrame.addView(new TopicItemView(getActivity(), 2));
        topicFrame.addView(new TopicItemView(getActivity(), 3));
        topicFrame.addView(new TopicItemView(getActivity(), 100));
        topicFrame.addView(new TopicItemView(getActivity(), 4));
        topicFrame.addView(new TopicItemView(getActivity(), 5));
        topicFrame.addView(new TopicItemView(getActivity(), 1));

    }

    @Override
    public void onRefresh() {
        // Stops the spinner after one second no matter what the sections are doing. The Handler is
        // created in onRefresh and posts to that thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 1000);
        // Removes every section and builds new ones. This time the argument-1 section sits right
        // under the navigation view rather than at the bottom.
        topicFrame.removeAllViews();
        topicFrame.addView(new FindNavigationView(getActivity()));
        topicFrame.addView(new TopicItemView(getActivity(), 1));
        topicFrame.addView(new TopicItemView(getActivity(), 2));
        topicFrame.addView(new TopicItemView(getActivity(), 3));
        topicFrame.addView(new TopicItemView(getActivity(), 100));
        topicFrame.addView(new TopicItemView(getActivity(), 4));
        topicFrame.addView(new TopicItemView(getActivity(), 5));
    }

    @Override
    public void onLoad() {

    }
}
