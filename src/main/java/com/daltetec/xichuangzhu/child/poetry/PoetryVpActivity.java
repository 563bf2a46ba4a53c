/*
 * Shows a swipeable series of poem detail pages built from a list of work ids passed in the
 * launching intent, with a title bar for a menu, a bottom poem-list panel, notes and posts. The
 * ViewPager adapter builds one PoetryDetailFragment per id and keeps a map from position to the
 * fragment currently attached. The page-change listener and the click handler read that map to
 * find the current fragment and its Works object. The current work then feeds the options menu,
 * the poem-list panel, list creation and every activity launched from here. The panel exists only
 * when a user is logged in when the activity is created.
 */
package com.daltetec.xichuangzhu.child.poetry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.SharedParametersService;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.fragment.PoetryDetailFragment;
import com.daltetec.xichuangzhu.child.fragment.PoetryListFragment;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.poetry.model.Works;
import com.daltetec.xichuangzhu.child.utils.L;
import com.daltetec.xichuangzhu.child.utils.ScreenshotUtil;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;
import com.daltetec.xichuangzhu.child.widget.MenuDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 诗词viewpager详情页
 */
public class PoetryVpActivity extends XCZBaseFragmentActivity implements View.OnClickListener {

    private ImageView imgMenu, collect, noteWriting;
    private TextView noteWritingCount, backTitle;
    private ViewPager vp;
    private ArrayList<String> workIdList;
    /**
     * Work shown on the current page, taken from the current fragment on page selection or lazily
     * in onClick; null until one of those finds a fragment.
     */
    private Works works;
    private VAdapter adapter;
    /**
     * Fragment for the current page as last looked up in the adapter's position map; may be null
     * before the first swipe or click.
     */
    private PoetryDetailFragment currentFr;
    /**
     * Set to true on the first page selection and never reset here.
     */
    public Boolean isScrolled = false;
    /**
     * Copied from the intent position in onCreate and not updated when paging.
     */
    public int originalPosition = 0;//原始传入点击的position
    /**
     * Intent flags read once in onCreate; both default to false.
     */
    public Boolean fromCollect = false;
    public boolean fromAuthor = false;
    /**
     * The poem-list panel fields and poFragment are assigned only in initPoetryList, so they stay
     * null when no user was logged in at creation.
     */
    private RelativeLayout plrel; //下部Layout
    private LinearLayout plline;//弹出列表
    private LinearLayout addPost;//添加写作录音
    private PoetryListFragment poFragment;
    /**
     * Starts at the intent position and is then kept in step by onPageSelected; onClick uses it to
     * find the current fragment.
     */
    private int frposition;//viewpager中的当前位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_vp);
        fromCollect = getIntent().getBooleanExtra("fromCollect", false);
        fromAuthor = getIntent().getBooleanExtra("fromAuthor", false);
        // The intent extra "workList" must hold an ArrayList of work ids; each position in the
        // pager shows one id.
        workIdList = (ArrayList<String>) getIntent().getSerializableExtra("workList");
        frposition = getIntent().getIntExtra("position", 0);
        originalPosition = frposition;
        // Without an id list nothing is initialised, so the layout stays without listeners and the
        // pager stays without an adapter.
        if (workIdList == null) return;
        // Title views are bound before the pager, because onPageSelected writes to the collect
        // icon and the note count.
        initTitleView();
        initVp();
        initPoetryList();
    }

    /**
     * 返回按钮，关闭当前页面
     *
     * @param view
     */
    public void onComeBackForFinish(View view) {
        finish();
    }


    /**
     * Binds the title-bar views and routes the menu, collect, note and add-post views to this
     * activity's onClick.
     */
    private void initTitleView() {
        backTitle = (TextView) findViewById(R.id.back_text);
        imgMenu = (ImageView) findViewById(R.id.img_menu);
        collect = (ImageView) findViewById(R.id.collect);
        noteWriting = (ImageView) findViewById(R.id.note_writing);
        noteWritingCount = (TextView) findViewById(R.id.note_writing_count);
        addPost = (LinearLayout) findViewById(R.id.add_post);
        imgMenu.setOnClickListener(this);
        collect.setOnClickListener(this);
        noteWriting.setOnClickListener(this);
        addPost.setOnClickListener(this);
    }

    /**
     * Attaches the adapter and moves to the intent position before the listener is added, so
     * onPageSelected does not fire for the starting page; onClick covers that case lazily.
     */
    private void initVp() {
        vp = (ViewPager) findViewById(R.id.poetry_vp);
        adapter = new VAdapter(getSupportFragmentManager());
        vp.setAdapter(adapter);
        vp.setCurrentItem(frposition);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                isScrolled = true;
                frposition = position;
                // The map only holds instantiated pages, so the lookup can return null while the
                // selected page is still being created; the null check then leaves the previous
                // work and icon in place.
                currentFr = (PoetryDetailFragment) adapter.getCurrentFragmennt(position);
                if (currentFr != null) {
                    works = currentFr.workItem;
                    // Mirrors the fragment's liked flag on the collect icon and its note count in
                    // the badge.
                    if (currentFr.isLiked) {
                        collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_on));
                    } else {
                        collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
                    }
                    showCount(currentFr.noteCount);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onClick(View v) {

        // Covers the first page, which never triggers onPageSelected, by looking up the fragment
        // at frposition and reading its work.
        if (currentFr == null || works == null) {
            currentFr = (PoetryDetailFragment) adapter.getCurrentFragmennt(frposition);
            if (currentFr != null)
                works = currentFr.workItem;
        }
        // Every button needs the current work, so clicks are ignored until a fragment with a
        // loaded work is found.
        if (works == null || currentFr == null) return;
        switch (v.getId()) {

            case R.id.img_menu:
                showMenu();
                break;
            case R.id.collect:

                // The collect button does not toggle a like here. It points the poem-list fragment
                // at this work's object id and slides the panel in; both steps are skipped when
                // the panel was never built because no user was logged in.
                if (poFragment != null) {
                    poFragment.setData(works.getObjectId());
                }
                if (plrel != null) {
                    plrel.setVisibility(View.VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(PoetryVpActivity.this, R.anim.window_in);
                    plline.startAnimation(anim);
                }
                break;
            case R.id.note_writing:
                Intent intent = new Intent(this, CommentKindsActivity.class);
                // Passes PoetryDetailAct's simple name as the "from" extra and the work under the
                // key "Works".
                intent.putExtra("from", PoetryDetailAct.class.getSimpleName());
                intent.putExtra(Works.class.getSimpleName(), works);
                startActivity(intent);
                break;
            case R.id.add_post:
                // The first click installs a new listener on addPost that replaces this activity
                // as its click handler, then clicks it again so the menu opens at once; later
                // clicks go straight to that listener.
                initAddPost();
                addPost.performClick();
                break;
        }
    }

    /**
     * 让当前页重新加载收藏状态
     */
    public void loadCollection() {
        // Asks the current fragment to reload its liked state; does nothing before a current
        // fragment is known.
        if (currentFr == null) return;
        currentFr.loadCollection(true);
    }

    /**
     * 按是否已收藏切换收藏图标
     *
     * @param like
     */
    public void loadCollection(Boolean like) {
        // Sets the icon from the given flag; guarded because the title views are unbound when
        // onCreate returned early.
        if (collect == null) return;
        if (like) {
            collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_on));
        } else {
            collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
        }
    }

    /**
     * Shows the count as plain decimal text, e.g. 12 becomes "12".
     */
    public void showCount(int count) {
        if (noteWritingCount == null) return;
        noteWritingCount.setText(count + "");
    }


    /**
     * Pager adapter over workIdList that also records which fragment instance is attached at each
     * position.
     */
    private class VAdapter extends FragmentPagerAdapter {

        /**
         * Position to attached fragment; entries are added in instantiateItem and removed in
         * destroyItem, so it holds only the pages the pager currently keeps alive.
         */
        private Map<Integer, Fragment> fragments = new HashMap<>();

        public VAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns a copy of the live fragments in no defined order; used to push font-size changes
         * to every attached page.
         */
        public List<Fragment> getFragments() {
            return new ArrayList<>(fragments.values());
        }

        public Fragment getCurrentFragmennt(int position) {
            return fragments.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            L.i("getItem--ssssssssssss" + position);
            // Each page gets a fresh fragment whose arguments carry the work id and its position.
            PoetryDetailFragment fragment = new PoetryDetailFragment();
            Bundle args = new Bundle();
            args.putString("workId", workIdList.get(position));
            args.putInt("position", position);
            fragment.setArguments(args);
            return fragment;
        }


        @Override
        public int getCount() {

            // A null list gives zero pages.
            return workIdList == null ? 0 : workIdList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            L.i("instantiateItem--ssssssssss" + position);
            // FragmentPagerAdapter may hand back an existing fragment from the FragmentManager
            // instead of calling getItem, so the returned instance, not the one getItem made, is
            // stored.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            L.i("destroyItem--ssssssssss" + position);
            // Removed before the superclass detaches it, so lookups never return a page the pager
            // has dropped.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }
    }

    /**
     * showMenu is only reached from onClick after works has been checked, so the author entry is
     * always present and the six entries line up with cases 0 to 5 below.
     */
    private void showMenu() {
        List<String> items = new ArrayList<>();
        items.add("分享");
        items.add("保存为图片");
        items.add("勘误");
        items.add("百科");
        if (works != null)
            items.add("「" + works.getAuthor() + "」");
        items.add("字体大小");
        final MenuDialog.Builder builder = new MenuDialog.Builder(this);
        builder.showItem(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int which, long id) {
                switch (which) {
                    case 0:
                        // Sharing and saving an image both require a logged-in user; otherwise the
                        // login screen opens and the menu stays open.
                        if (AVUser.getCurrentUser() == null) {
                            startActivity(new Intent(PoetryVpActivity.this, LoginActivity.class));
                            return;
                        }
                        // Shares the current fragment's screenshot view through the share popup.
                        screenShotView = currentFr.worksShotPng;
                        shType = 4;
                        isAdd = 1;
                        showSharePopupWindow();
                        break;
                    case 1:
                        if (AVUser.getCurrentUser() == null) {
                            startActivity(new Intent(PoetryVpActivity.this, LoginActivity.class));
                            return;
                        }
                        // Saves the same screenshot view that sharing uses.
                        ScreenshotUtil.saveBitmapView(PoetryVpActivity.this, currentFr.worksShotPng, 1);
                        break;
                    case 2:
                        if (works == null) return;
                        Intent intent = new Intent(PoetryVpActivity.this, WorkErrataListActivity.class);
                        // Errata are looked up by the local work id, while list creation and the
                        // poem-list panel use the object id.
                        intent.putExtra("workId", works.getLocalWorkId());
                        startActivity(intent);
                        break;
                    case 3:
                        if (works == null) return;
                        Intent bkintent = new Intent(PoetryVpActivity.this, BaiKeAct.class);
                        bkintent.putExtra("url", works.getBaidu_wiki());
                        bkintent.putExtra("title", "百科");
                        startActivity(bkintent);
                        break;
                    case 4:// 查看作者
                        if (works == null) return;
                        Intent aintent = new Intent(PoetryVpActivity.this, PoetryAuthorAct.class);
                        // Reads the author pointer from the work and opens the author page by its
                        // object id.
                        aintent.putExtra("authorId", works.getAVObject("author").getObjectId());
                        startActivity(aintent);
                        break;
                    case 5://修改字体大小
                        // The stored size index preselects one of the three choices: 0 small, 1
                        // medium, 2 large.
                        int checkedWhich = SharedParametersService.getIntValue(PoetryVpActivity.this, SharedParametersService.POETRY_TEXT_SIZE);
                        new AlertDialog.Builder(PoetryVpActivity.this).setSingleChoiceItems(new String[]{"小", "中", "大"}, checkedWhich, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the pages currently held in the adapter's map are updated
                                // with the chosen index.
                                List<Fragment> fragments = adapter.getFragments();
                                for (Fragment fragment : fragments) {
                                    ((PoetryDetailFragment) fragment).changeTxtSize(which);
                                }
                                dialog.dismiss();
                            }
                        }).show();
                        break;
                }
                // Closes the menu after a handled choice; the early returns above leave it open.
                builder.dismiss();
            }
        });
    }

    /**
     * 弹出诗单列表
     */
    private void initPoetryList() {
        // The panel and its fragment are built only for a logged-in user, because the list
        // fragment needs that user in its arguments.
        if (AVUser.getCurrentUser() == null) return;
        plrel = (RelativeLayout) findViewById(R.id.po_list_Rel);
        plline = (LinearLayout) findViewById(R.id.po_list_Line);
        TextView createPo = (TextView) findViewById(R.id.po_create);
        poFragment = new PoetryListFragment();
        Bundle po = new Bundle();
        po.putParcelable("user", AVUser.getCurrentUser());
        poFragment.setArguments(po);
        // The commit allows state loss, so it does not throw if the activity state has already
        // been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.po_list_fragment, poFragment,"").commitAllowingStateLoss();

        createPo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the panel at once, without the slide-out animation, before showing the
                // new-list dialog.
                plrel.setVisibility(View.GONE);
                final View view = View.inflate(PoetryVpActivity.this, R.layout.ability, null);
                final EditText editText = (EditText) view.findViewById(R.id.et_poe);
                final ToggleButton toggleButton = (ToggleButton) view.findViewById(R.id.po_togg);
                new android.support.v7.app.AlertDialog.Builder(PoetryVpActivity.this)
                        .setTitle("新建诗单")
                        .setView(view)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The trimmed name must be non-empty; list creation uses the
                                // trimmed name and the toggle as the list's secret flag.
                                if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                                    createList(editText.getText().toString().trim(), toggleButton.isChecked());
                                    dialog.dismiss();
                                } else {
                                    ToastUtils.shortShowToast("请输入诗单名");
                                }
                            }
                        }).show();
            }
        });
        // Tapping the panel's own area closes it with the slide-out animation.
        plrel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePlist();
            }
        });
    }

    /**
     * Plays the slide-out on the inner list and hides the outer panel only when the animation
     * ends, so the animation stays visible.
     */
    public void hidePlist() {
        Animation anim = AnimationUtils.loadAnimation(PoetryVpActivity.this, R.anim.window_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                plrel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        plline.startAnimation(anim);
    }

    /**
     * Calls the cloud function "createListWithWork" to create a named list that already contains
     * the current work; it does nothing if no work is known yet.
     */
    private void createList(String name, boolean secret) {
        if (works == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AVUser.getCurrentUser().getObjectId());
        params.put("workId", works.getObjectId());
        params.put("name", name);
        params.put("secret", secret);
        AVCloud.callFunctionInBackground("createListWithWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                // A reply with no error is treated as a map whose "succeeded" value is a Boolean;
                // any other outcome shows the failure toast.
                if (e == null && object != null) {
                    Map<String, Object> map = (Map<String, Object>) object;
                    if ((Boolean) map.get("succeeded")) {
                        ToastUtils.shortShowToast("加入新诗单成功");
                        // After a successful call the panel's list is reloaded so the new list
                        // appears.
                        poFragment.getPoeList();
                    } else {
                        ToastUtils.shortShowToast("加入新诗单失败");
                    }
                } else {
                    ToastUtils.shortShowToast("加入新诗单失败");
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the panel is visible, Back closes it instead of finishing the activity; otherwise
        // Back behaves normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && plrel != null && plrel.getVisibility() == View.VISIBLE) {
            hidePlist();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Replaces addPost's click handler with a three-item menu: voice, writing and drawing.
     */
    private void initAddPost() {
        addPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> items = Arrays.asList(new String[]{"语音", "写字", "绘画",});
                final MenuDialog.Builder builder = new MenuDialog.Builder(PoetryVpActivity.this);
                builder.showItem(items, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int which, long id) {
                        // Every entry needs a logged-in user; otherwise the login screen opens.
                        if (AVUser.getCurrentUser() == null) {
                            startActivity(new Intent(PoetryVpActivity.this, LoginActivity.class));
                            return;
                        }
                        switch (which) {
                            case 0://语音

                                openRecordActivity();
                                break;

                            case 1://写字

                                // Writing and drawing both open the upload screen and differ only
                                // in the fixed channel id passed with it.
                                openUploadWritingActivity("56ebd9b4816dfa0052dc3618");
                                break;

                            case 2://绘画

                                openUploadWritingActivity("56ebdd3f731956005d0d557f");
                                break;

                        }
                        builder.dismiss();
                    }
                });
            }
        });

    }

    /**
     * Opens the note editor with the current work under the key "Works".
     */
    private void openWriteNoteActivity() {
        Intent intent = new Intent(this, WriteNoteActivity.class);
        intent.putExtra(Works.class.getSimpleName(), works);
        startActivity(intent);
    }

    /**
     * The work goes under the key "work", unlike the "Works" key used by the note and recording
     * screens.
     */
    private void openUploadWritingActivity(String channel) {
        Intent intent = new Intent(this, UploadWritingActivity.class);
        intent.putExtra("work", works);
        intent.putExtra("channel", channel);
        startActivity(intent);
    }

    /**
     * Opens audio recording for the current work under the key "Works".
     */
    private void openRecordActivity() {
        Intent intent = new Intent(this, RecordAudioActivity.class);
        intent.putExtra(Works.class.getSimpleName(), works);
        startActivity(intent);
    }

}
