/*
 * Shows festival poetry on two pages of a ViewPager, a FestivalPoetryFragment and a
 * FestivalContentFragment, and switches between them with a radio group. Each radio button maps to
 * a fixed page index. The adapter serves the fragments from a list that is built before the
 * adapter is attached.
 */
package com.daltetec.xichuangzhu.child.poetry;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.fragment.FestivalContentFragment;
import com.daltetec.xichuangzhu.child.fragment.FestivalPoetryFragment;

import java.util.ArrayList;

public class FestivalPoetryActivity extends XCZBaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup radio;
    private ViewPager vp;
    private ArrayList<Fragment> fragmentList;
    private MyAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_festival_poetry);
        initView();
    }

    private void initView() {
        vp = (ViewPager) findViewById(R.id.sel_vp);
        radio = (RadioGroup) findViewById(R.id.radio_group);
        radio.setOnCheckedChangeListener(this);
        adapter = new MyAdapter(getSupportFragmentManager());
        // The list is filled before setAdapter; getItem reads it only when the pager asks for a
        // page, so building the adapter first is harmless.
        fragmentList = new ArrayList<>();
        fragmentList.add(new FestivalPoetryFragment());
        fragmentList.add(new FestivalContentFragment());
        vp.setAdapter(adapter);
    }

    public void onComeBackForFinish(View view) {
        this.finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The radio button fpost selects page 0 and fcreate selects page 1, matching the order the
        // fragments were added to fragmentList.
        switch (checkedId) {
            case R.id.fpost:
                vp.setCurrentItem(0);
                break;
            case R.id.fcreate:
                vp.setCurrentItem(1);

                break;

        }
    }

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
            // Fixed at 2, which must stay equal to the number of fragments added in initView, or
            // getItem would read past the end of the list.
            return 2;
        }

    }
}
