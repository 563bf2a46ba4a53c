/*
 * Lets the user choose which famous quotes to follow, using one of three mutually exclusive modes:
 * all quotes, selected authors, or selected themes. Two RecyclerViews show a fixed set of eight
 * authors and eight themes, each backed by a list of ChannelModel whose subscribed flag drives the
 * check mark. The mode and both lists are saved on every pause and restored on the next create.
 * When the saved mode is not "all" but either saved list is missing or empty, the screen falls
 * back to the defaults. Checking an item in one list switches the mode to that list and clears the
 * other list; tapping the "all" row clears both lists.
 */
package com.daltetec.xichuangzhu.child.poetry;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.SharedParametersService;
import com.daltetec.xichuangzhu.child.me.MyBaseActivity;
import com.daltetec.xichuangzhu.child.model.ChannelModel;
import com.daltetec.xichuangzhu.child.utils.CacheUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 名句
 */
public class ExcerptCategoryActivity extends MyBaseActivity implements View.OnClickListener{
    private RelativeLayout relAll;
    private TextView txtAll;
    private RelativeLayout close;
    private TextView finish;
    private RecyclerView auRecycle;
    private RecyclerView themeRecycle;
    private ExAdapter auAdapter;
    private ExAdapter thAdapter;
    /**
     * These are parallel arrays: index i of the ids belongs to index i of the names, and the loops
     * index the names by the ids' length, so each pair must keep the same length.
     */
    private String[] auIds = {"10001", "10041", "10035", "10003", "10075", "10005", "10009", "10020"};
    private String[] auNames = {"苏轼", "李白", "杜甫", "辛弃疾", "王维", "白居易", "李商隐", "纳兰性德"};
    private String[] thIds = {"6", "14", "23", "38", "39", "43", "15", "44"};
    private String[] thNames = {"爱情", "禅", "战争", "离别", "孤独", "壮志", "思乡", "田园"};
    private ArrayList<ChannelModel> auList = new ArrayList<>();
    private ArrayList<ChannelModel> thList = new ArrayList<>();
    /**
     * The "all" row shows its check mark when this is 0 and is blank otherwise; setChecked is the
     * only place that switches the mode after initData.
     */
    private int checkType = 0;//0全部，1作者，2主题

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excerpt_category);
        checkType = SharedParametersService.getIntValue(this, "Key_All_Selected");
        initView();
    }


    private void initView() {
        relAll = (RelativeLayout) findViewById(R.id.ca_all);
        txtAll = (TextView) findViewById(R.id.ca_all_check);
        close = (RelativeLayout) findViewById(R.id.close_rel);
        finish = (TextView) findViewById(R.id.finish);
        relAll.setOnClickListener(this);
        close.setOnClickListener(this);
        finish.setOnClickListener(this);
        auRecycle = (RecyclerView) findViewById(R.id.ca_authorRecycle);
        themeRecycle = (RecyclerView) findViewById(R.id.ca_themeRecycle);
        // Each RecyclerView gets its own LinearLayoutManager because a layout manager can be
        // attached to only one RecyclerView at a time.
        LinearLayoutManager laym=new LinearLayoutManager(this);
        laym.setSmoothScrollbarEnabled(true);
        laym.setAutoMeasureEnabled(true);
        auRecycle.setLayoutManager(laym);
        auRecycle.setHasFixedSize(true);
        auRecycle.setNestedScrollingEnabled(false);
        LinearLayoutManager lay=new LinearLayoutManager(this);
        lay.setSmoothScrollbarEnabled(true);
        lay.setAutoMeasureEnabled(true);
        themeRecycle.setLayoutManager(lay);
        themeRecycle.setHasFixedSize(true);
        themeRecycle.setNestedScrollingEnabled(false);
        // The adapters keep references to auList and thList themselves, so entries added later in
        // initData show up after notifyDataSetChanged, and the item click handler can tell the
        // lists apart with ==.
        auAdapter = new ExAdapter(auList);
        auRecycle.setAdapter(auAdapter);
        thAdapter = new ExAdapter(thList);
        themeRecycle.setAdapter(thAdapter);
        initData();
    }

    private void initData() {
        if (checkType == 0) {
            txtAll.setText("√");
            for (int i=0;i<auIds.length;i++) {
                ChannelModel model = new ChannelModel(auIds[i], auNames[i], false);
                auList.add(model);
            }
            for (int i=0;i<thIds.length;i++) {
                ChannelModel model = new ChannelModel(thIds[i], thNames[i], false);
                thList.add(model);
            }
        } else {
            List<ChannelModel> cacheList1 = (List<ChannelModel>) CacheUtils.readObject(this, "QUOTE_AUTHOR_SUBSC");
            List<ChannelModel> cacheList2 = (List<ChannelModel>) CacheUtils.readObject(this, "QUOTE_THEME_SUBSC");
            // Both cached lists are needed. If either one is null or empty, the mode is reset to 0
            // and both lists are rebuilt from the defaults, so a valid author cache is also
            // dropped.
            if (cacheList1 == null || cacheList1.size() == 0 || cacheList2 == null || cacheList2.size() == 0) {
                //读取失败还是加默认值吧
                checkType = 0;
                txtAll.setText("√");
                for (int i=0;i<auIds.length;i++) {
                    ChannelModel model = new ChannelModel(auIds[i], auNames[i], false);
                    auList.add(model);
                }
                for (int i=0;i<thIds.length;i++) {
                    ChannelModel model = new ChannelModel(thIds[i], thNames[i], false);
                    thList.add(model);
                }
            } else {
                // A cached list can hold only unsubscribed items, for example the theme list saved
                // in author mode, and it still loads because only null or empty triggers the
                // fallback.
                txtAll.setText("");
                auList.addAll(cacheList1);
                thList.addAll(cacheList2);
            }
        }
        auAdapter.notifyDataSetChanged();
        thAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close_rel:
                finish();
                break;
            case R.id.ca_all:
                // The row acts only when it is not already checked, so tapping "all" while it is
                // active changes nothing and the mode cannot be switched off from here.
                if (TextUtils.isEmpty(txtAll.getText())) {
                    setChecked(0);
                }
                break;
            case R.id.finish:
                finish();
                break;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Saved on every pause, even when the user leaves through close or finish, so the restored
        // state is always the state at the last pause.
        SharedParametersService.saveIntValue(this, "Key_All_Selected", checkType);
        CacheUtils.saveObject(this, "QUOTE_AUTHOR_SUBSC", auList);
        CacheUtils.saveObject(this, "QUOTE_THEME_SUBSC", thList);
    }

    private class ExAdapter extends RecyclerView.Adapter {
        private List<ChannelModel> list;

        public ExAdapter(List<ChannelModel> list) {
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CViewHolder(LayoutInflater.from(ExcerptCategoryActivity.this).inflate(
                    R.layout.ec_item, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((CViewHolder) holder).bindData(position);
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        class CViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            private TextView name;
            private TextView check;
            private ChannelModel exModel;
            public CViewHolder(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.ec_name);
                check = (TextView) itemView.findViewById(R.id.ec_check);
                itemView.setOnClickListener(this);
            }

            public void bindData(int position) {
                exModel = list.get(position);
                name.setText(exModel.getName());
                if (exModel.isSubscribed()) {
                    check.setText("√");
                } else {
                    check.setText("");
                }
            }

            @Override
            public void onClick(View v) {
                // Unchecking works only while another item in the same list stays subscribed. For
                // example, with just Li Bai checked, tapping Li Bai finds no other subscribed
                // author, so it stays checked and each active list always keeps at least one item.
                if (exModel.isSubscribed()) {
                    for (ChannelModel model : list) {
                        if (model.isSubscribed() && model != exModel) {
                            check.setText("");
                            exModel.setSubscribed(!exModel.isSubscribed());
                            return;
                        }
                    }
                } else {
                    check.setText("√");
                    exModel.setSubscribed(!exModel.isSubscribed());
                    // Example: in mode 0, checking Li Bai sets the mode to 1 through
                    // setChecked(1), which clears every theme and blanks the "all" mark. Checking
                    // a theme afterwards switches to mode 2 and clears the authors in the same
                    // way.
                    if (list == auList && checkType != 1) {
                        setChecked(1);
                    }
                    if (list == thList && checkType != 2) {
                        setChecked(2);
                    }
                }
            }
        }
    }

    /**
     * Only mode 0 clears both lists and shows the "all" mark; modes 1 and 2 clear only the other
     * list and leave the current list's checked item in place.
     */
    private void setChecked(int type) {
        checkType = type;
        switch (checkType) {
            case 0://全部
                txtAll.setText("√");
                for (ChannelModel model : auList) {
                    model.setSubscribed(false);
                }
                auAdapter.notifyDataSetChanged();
                for (ChannelModel model : thList) {
                    model.setSubscribed(false);
                }
                thAdapter.notifyDataSetChanged();
                break;
            case 1://作者
                for (ChannelModel model : thList) {
                    model.setSubscribed(false);
                }
                thAdapter.notifyDataSetChanged();
                txtAll.setText("");
                break;
            case 2:
                for (ChannelModel model : auList) {
                    model.setSubscribed(false);
                }
                auAdapter.notifyDataSetChanged();
                txtAll.setText("");
                break;
        }
    }

}
