/*
 * Shows the signed-in user's poem lists in two fragments, with links to collected reviews and a
 * menu for list actions. initViews builds the header and attaches both list fragments. onClick
 * then drives three flows: opening CollectReviewActivity, creating a list through a dialog that
 * ends in createPoeList, and a management mode that is entered from the more menu and left through
 * pl_finish. Both fragments are kept in fields and must be attached before any menu action,
 * because the menu and finish handlers call upadataAdapter and order on each of them.
 */
package com.daltetec.xichuangzhu.child.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.fragment.PoetryListFragment;
import com.daltetec.xichuangzhu.child.fragment.PoetryListOtherFragment;
import com.daltetec.xichuangzhu.child.model.PoetryList;
import com.daltetec.xichuangzhu.child.poetry.CollectReviewActivity;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;
import com.daltetec.xichuangzhu.child.widget.MenuDialog;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionActivity extends XCZBaseFragmentActivity  implements View.OnClickListener{

    /**
     * Held so that the menu handlers, the finish button and createPoeList can reach the fragments
     * after they are attached or restored.
     */
    private PoetryListFragment poetryListFragment;
    private PoetryListOtherFragment poetryListOtherFragment;
    private TextView listCount,collectCount,plFinsh;
    private RelativeLayout collect_ex,collect_cha,collect_aut;
    private ImageView img_more;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        initViews();
    }

    /**
     * 返回键
     * @param view
     */
    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initViews() {
        TextView tv_coolect_back = (TextView) findViewById(R.id.back_text);
        tv_coolect_back.setText("我");
        listCount = (TextView) findViewById(R.id.list_count);
        // Needs a signed-in user, because getCurrentUser is dereferenced directly; the count comes
        // from that user's listsCount field.
        listCount.setText("诗单 /"+ AVUser.getCurrentUser().getInt("listsCount"));
        collectCount= (TextView) findViewById(R.id.other_list_count);
        plFinsh = (TextView) findViewById(R.id.pl_finish);
        collect_ex=(RelativeLayout) findViewById(R.id.collect_ex);
        collect_cha=(RelativeLayout) findViewById(R.id.collect_cha);
        collect_aut=(RelativeLayout) findViewById(R.id.collect_aut);
        img_more= (ImageView) findViewById(R.id.img_more);
        img_more.setOnClickListener(this);
        plFinsh.setOnClickListener(this);
        collect_ex.setOnClickListener(this);
        collect_cha.setOnClickListener(this);
        collect_aut.setOnClickListener(this);

        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the FragmentManager has already restored the fragment, so
        // it is looked up first and only created and added when absent; adding it every time would
        // stack a second copy in the container.
        poetryListFragment = (PoetryListFragment) fm.findFragmentById(R.id.po_list_fragment);
        if (poetryListFragment == null) {
        poetryListFragment=new PoetryListFragment();
        Bundle bundle=new Bundle();
        // The fragment gets the current user under the key "user", the same key MyHomePageActivity
        // uses when it builds its own list tab.
        bundle.putParcelable("user", AVUser.getCurrentUser());
        poetryListFragment.setArguments(bundle);
        fm.beginTransaction().add(R.id.po_list_fragment,poetryListFragment,"").commit();
        }
        poetryListOtherFragment = (PoetryListOtherFragment) fm.findFragmentById(R.id.po_list_other_fragment);
        if (poetryListOtherFragment == null) {
        poetryListOtherFragment =new PoetryListOtherFragment();
        fm = getSupportFragmentManager();
        fm.beginTransaction().add(R.id.po_list_other_fragment, poetryListOtherFragment, "").commit();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The three rows open the same review screen and differ only in the "type" extra
            // passed to it.
            case R.id.collect_ex:
                startActivity(new Intent(this,CollectReviewActivity.class).putExtra("type",0));
                break;
            case R.id.collect_cha:
                startActivity(new Intent(this,CollectReviewActivity.class).putExtra("type",1));
                break;
            case R.id.collect_aut:
                startActivity(new Intent(this,CollectReviewActivity.class).putExtra("type",3));
                break;
            case R.id.img_more:

                List<String> items=new ArrayList<>();
                items.add("新建诗单");
                items.add("管理诗单");
                final MenuDialog.Builder builder=new MenuDialog.Builder(this);

                builder.showItem(items, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Positions follow the order of items: 0 opens the new-list dialog, and 1
                        // enters management mode.
                        switch (i){
                            case 0:
                                final View dialogView = View.inflate(MyCollectionActivity.this, R.layout.ability, null);
                                final EditText editText = (EditText) dialogView.findViewById(R.id.et_poe);
                                final ToggleButton toggle= (ToggleButton) dialogView.findViewById(R.id.po_togg);
                                new AlertDialog.Builder(MyCollectionActivity.this).setTitle("新建诗单").setView(dialogView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The name is trimmed before both the emptiness check and
                                        // the save, so a name of only spaces gets a toast and no
                                        // list is created.
                                        if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                                            createPoeList(editText.getText().toString().trim(), toggle.isChecked());
                                            dialog.dismiss();
                                        } else {
                                            ToastUtils.shortShowToast("请输入诗单名");
                                        }
                                    }
                                }).show();

                                break;
                            case 1:
                                // Management mode switches both adapters to editing and swaps the
                                // more icon for the finish label until pl_finish is tapped.
                                poetryListFragment.upadataAdapter(true);
                                poetryListOtherFragment.upadataAdapter(true);
                                plFinsh.setVisibility(View.VISIBLE);
                                img_more.setVisibility(View.GONE);
                                break;
                        }
                        builder.dismiss();
                    }
                });
                break;
            case  R.id.pl_finish:
                // Undoes each step taken for menu index 1, then asks both fragments to order their
                // lists.
                plFinsh.setVisibility(View.GONE);
                img_more.setVisibility(View.VISIBLE);
                poetryListFragment.upadataAdapter(false);
                poetryListOtherFragment.upadataAdapter(false);
                order();
                break;
        }
    }
    //加一个新边诗单
    private void createPoeList(String name, boolean type) {
        // The list is saved with its name, the current user as owner and the toggle state as
        // secret. Only after a successful save is the same object handed to
        // poetryListFragment.updata; a failed save shows nothing.
        final PoetryList poetryList=new PoetryList();
        poetryList.put("name",name);
        poetryList.put("user", AVUser.getCurrentUser());
        poetryList.put("secret", type);
        poetryList.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    ToastUtils.shortShowToast("创建成功");
                    poetryListFragment.updata(poetryList);
                }
            }
        });
    }

    private void order() {
        poetryListFragment.order();
        poetryListOtherFragment.order();
    }

    public void setCount(int count ){
        // The label is shown only for a positive count, so 3 gives "收藏 /3"; zero or a negative
        // value hides it.
        if(count>0){
            collectCount.setVisibility(View.VISIBLE);
            collectCount.setText("收藏 /"+count);
        }else{
            collectCount.setVisibility(View.GONE);
        }

    }
}
