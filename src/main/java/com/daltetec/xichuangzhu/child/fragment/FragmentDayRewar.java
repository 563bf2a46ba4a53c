/*
 * Shows a two-page ViewPager, with a SelectChannelFragment at index 0 and a FragmentChannel at
 * index 1, kept in step with a two-button RadioGroup. Checking a button moves the pager, and
 * swiping the pager checks the matching button. The add button opens a six-item menu that, for a
 * logged-in user, launches the note, upload, recording or original-work screens. The subscribe
 * button opens the subscription screen for whichever page is showing, and onActivityResult then
 * refreshes that page from the cache. initVp runs after vp is found because it sets the adapter on
 * it.
 */
package com.daltetec.xichuangzhu.child.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.me.OriginalActivity;
import com.daltetec.xichuangzhu.child.poetry.ChannelSubscActivity;
import com.daltetec.xichuangzhu.child.poetry.RecordAudioActivity;
import com.daltetec.xichuangzhu.child.poetry.SelectChannelActivity;
import com.daltetec.xichuangzhu.child.poetry.UploadWritingActivity;
import com.daltetec.xichuangzhu.child.poetry.WriteNoteActivity;
import com.daltetec.xichuangzhu.child.utils.CacheUtils;
import com.daltetec.xichuangzhu.child.utils.Constant;
import com.daltetec.xichuangzhu.child.utils.L;
import com.daltetec.xichuangzhu.child.widget.MenuDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 每日分类
 */
public class FragmentDayRewar extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private ViewPager vp;
    /**
     * Backing list for MyAdapter, filled by initVp. Index 0 is the selection page and index 1 is
     * the channel page.
     */
    private ArrayList<Fragment> fragmentList;
    private MyAdapter adapter;
    private RadioGroup radio;
    private RelativeLayout add, subsc;

    /**
     * These are the same instances held in fragmentList. onActivityResult uses them to push
     * refreshed subscription lists into the visible pages.
     */
    private FragmentChannel fragmentChannel;
    private SelectChannelFragment selectChannelFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.i("oncre---");
        View view = inflater.inflate(R.layout.fragment_day_rewar, container, false);
        vp = (ViewPager) view.findViewById(R.id.fragment_day_vp);
        radio = (RadioGroup) view.findViewById(R.id.radio_group);
        radio.setOnCheckedChangeListener(this);
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 0 maps to R.id.selected and any other page to R.id.channel. The check fires
                // onCheckedChanged, which selects this same page again.
                radio.check(position == 0 ? R.id.selected : R.id.channel);
            }
        });

        add = (RelativeLayout) view.findViewById(R.id.day_img_add);
        subsc = (RelativeLayout) view.findViewById(R.id.day_img_subsc);
        add.setOnClickListener(this);
        subsc.setOnClickListener(this);

        initVp();
        return view;
    }

    /**
     * Builds fresh child fragments first, then replaces them with any of the same types already
     * held by the child FragmentManager, for example after re-creation. FragmentPagerAdapter shows
     * the fragments it finds there instead of calling getItem, so without this swap
     * onActivityResult would update instances that are never displayed.
     */
    private void initVp() {
        adapter = new MyAdapter(getChildFragmentManager());
        fragmentList = new ArrayList<>();
        selectChannelFragment = new SelectChannelFragment();
        fragmentChannel = new FragmentChannel();
        List<Fragment> restored = getChildFragmentManager().getFragments();
        // getFragments can return null when the child manager holds no fragments, and then the
        // fresh instances are kept.
        if (restored != null) {
            for (Fragment f : restored) {
                if (f instanceof SelectChannelFragment) {
                    selectChannelFragment = (SelectChannelFragment) f;
                } else if (f instanceof FragmentChannel) {
                    fragmentChannel = (FragmentChannel) f;
                }
            }
        }
        // This order fixes the page indexes used by onCheckedChanged, onPageSelected and onClick.
        fragmentList.add(selectChannelFragment);//精选
        fragmentList.add(fragmentChannel);
        vp.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.day_img_add:
                initPopWindow();
                break;
            case R.id.day_img_subsc:
                // Request code 11 means the selection page and 12 means the channel page.
                // onActivityResult relies on these codes to choose the cache key and the fragment
                // to refresh.
                if (vp.getCurrentItem() == 0) {
                    startActivityForResult(new Intent(getActivity(), SelectChannelActivity.class), 11);
                } else {
                    startActivityForResult(new Intent(getActivity(), ChannelSubscActivity.class), 12);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are ignored. A refresh happens only when the static flag in Constant
        // is set and the cached list is non-null and non-empty; otherwise the page is left
        // unchanged.
        if (requestCode == 11) {
            if (Constant.hasSelectChannel) {
                List list = (List) CacheUtils.readObject(getActivity(), "SELECT_CHANNEL_SUBSC");
                if (list != null && list.size() != 0) {
                    selectChannelFragment.changeData(list);
                }
            }
        } else if (requestCode == 12) {
            if (Constant.hasDayChannel) {
                List list = (List) CacheUtils.readObject(getActivity(), "CHANNEL_SUBSC");
                if (list != null && list.size() != 0) {
                    fragmentChannel.changeData(list);
                }
            }

        }
    }

    private void initPopWindow() {
        final XCZBaseFragmentActivity mainAct = (XCZBaseFragmentActivity) getActivity();
        // Menu positions 0 to 5 follow this order. The click handler sends 0 to notes, 2 to
        // recording, 5 to OriginalActivity, and 1, 3 and 4 to the upload screen.
        List<String> list = Arrays.asList("笔记", "写字", "语音", "绘画", "配图", "原创");
        final MenuDialog.Builder builder = new MenuDialog.Builder(mainAct);
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no logged-in user the login screen opens and the handler returns before
                // builder.dismiss(), so the menu stays on screen.
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                switch (position) {
                    case 0://笔记
                        openWriteNoteActivity();
                        break;
                    case 5:
                        Intent intent = new Intent(getActivity(), OriginalActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        openRecordActivity();
                        break;
                    default://写字 绘画 配图
                        openUploadWritingActivity(position);
                        break;
                }
                builder.dismiss();
            }
        };
        builder.showItem(list, itemClickListener);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        switch (checkedId) {
            case R.id.selected:
                vp.setCurrentItem(0);
                break;
            case R.id.channel:
                vp.setCurrentItem(1);
                break;
        }
    }

    /**
     * 写笔记
     */
    private void openWriteNoteActivity() {
        startActivity(new Intent(getActivity(), WriteNoteActivity.class));
    }

    /**
     * 打开上传写字or绘画界面
     */
    private void openUploadWritingActivity(int position) {
        Intent intent = new Intent(getActivity(), UploadWritingActivity.class);
        // Positions 4, 3 and 1 each select a fixed channel id string; any other position gets an
        // empty string. For example, position 3 sends the second id. From initPopWindow only 1, 3
        // and 4 arrive here.
        String channel = position == 4 ? "56ebd7ebda2f60004c8218d2" : position == 3 ? "56ebdd3f731956005d0d557f" : position == 1 ? "56ebd9b4816dfa0052dc3618" : "";
        intent.putExtra("channel", channel);
        startActivity(intent);
    }

    /**
     * 打开录音通道
     */
    private void openRecordActivity() {
        startActivity(new Intent(getActivity(), RecordAudioActivity.class));
    }

    /**
     * getCount is fixed at 2, so fragmentList must hold exactly two fragments before vp.setAdapter
     * runs.
     */
    private class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
