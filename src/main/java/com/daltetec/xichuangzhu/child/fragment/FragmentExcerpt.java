/*
 * Shows quotes in a FlyBackground view and lets the user favourite the top quote, add a quote,
 * share it, save it as an image, change the font, or pick which quotes appear. A filter type read
 * from the Key_All_Selected preference decides which ids initExData passes to
 * FlyBackground.loadData. Returning from the category screen with request 13 re-reads that
 * preference and reloads. Favourite state lives in imagConnection's tag: null means not liked,
 * otherwise the tag holds the LikeQuote AVObject for the current user and quote. loadCollection
 * sets both that tag and the icon. Font changes offer a download for any missing font file and
 * then save and apply the style through the application object.
 */
package com.daltetec.xichuangzhu.child.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.SharedParametersService;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.XichuangzhuApplication;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.me.AddQuoteActivity;
import com.daltetec.xichuangzhu.child.model.ChannelModel;
import com.daltetec.xichuangzhu.child.model.Review;
import com.daltetec.xichuangzhu.child.poetry.ExcerptCategoryActivity;
import com.daltetec.xichuangzhu.child.utils.CacheUtils;
import com.daltetec.xichuangzhu.child.utils.FileUtils;
import com.daltetec.xichuangzhu.child.utils.ScreenshotUtil;
import com.daltetec.xichuangzhu.child.utils.TextFontDownloader;
import com.daltetec.xichuangzhu.child.widget.FlyBackground;
import com.daltetec.xichuangzhu.child.widget.MenuDialog;

import java.util.ArrayList;
import java.util.List;

public class FragmentExcerpt extends Fragment implements View.OnClickListener, FlyBackground.OnLoadColection{

    /**
     * The tag holds the current user's LikeQuote record for the top quote, or null when none is
     * known. onClick reads the tag to decide between creating and deleting a record.
     */
    private ImageView imagConnection = null;
    private TextView excep_author;
    private RelativeLayout excep_authorRel;
    private FlyBackground flybg_layout = null;
    private LinearLayout flyLine;
    /**
     * 0 shows all quotes, 1 shows subscribed authors, and any other value shows subscribed themes.
     */
    private int checkType;
    private ImageView imgAddQuote;
    private ImageView imageMore;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_review, container, false);
        // Read before initExData, which branches on it.
        checkType = SharedParametersService.getIntValue(getActivity(), "Key_All_Selected");
        initViews(v);
        initExData();
        return v;
    }

    private void initViews(View v) {
        excep_author= (TextView) v.findViewById(R.id.excep_author);
        excep_authorRel= (RelativeLayout) v.findViewById(R.id.excep_authorRel);
        excep_authorRel.setOnClickListener(this);
        //添加背景页面
        flybg_layout = (FlyBackground) LayoutInflater.from(getActivity()).inflate(
                R.layout.frag_review_body, null);

        imagConnection = (ImageView) v.findViewById(R.id.imag_connection);
        // Starts as not-liked. The tag and icon are corrected when a loadCollection query returns.
        imagConnection.setTag(null);
        imagConnection.setOnClickListener(this);

        imgAddQuote= (ImageView) v.findViewById(R.id.img_add_quote);
        imgAddQuote.setOnClickListener(this);

        imageMore = (ImageView) v.findViewById(R.id.img_more);
        imageMore.setOnClickListener(this);

        // flybg_layout was inflated without a parent and is attached here so it fills fr_flyLine
        // in both directions.
        flyLine= (LinearLayout) v.findViewById(R.id.fr_flyLine);
        LinearLayout.LayoutParams LayoutParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        flyLine.addView(flybg_layout, LayoutParams);

        // Registers this fragment as the OnLoadColection listener; its loadCollection refreshes
        // the favourite icon for a given Review.
        flybg_layout.setOnLoadColection(this);
    }

    @Override
    public void onClick(View v) {
        final XCZBaseFragmentActivity mainAct = (XCZBaseFragmentActivity) getActivity();
        switch (v.getId()) {
            case R.id.imag_connection://收藏
                if(AVUser.getCurrentUser()==null){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                // Toggle: a null tag means no like is known, so a new LikeQuote holding the user
                // and quoteId is saved. Otherwise the tagged record is deleted.
                final AVObject likeAvObject= (AVObject) imagConnection.getTag();
                if(likeAvObject==null){
                    AVObject ao = new AVObject("LikeQuote");
                    ao.put("user", AVUser.getCurrentUser());
                    // When FlyBackground has no top review, the record is saved without a quoteId.
                    if(flybg_layout.getTopReview()!=null)
                        ao.put("quoteId", flybg_layout.getTopReview().getId());
                    ao.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if(e==null){
                                // After a successful save, a Review carrying only the id goes to
                                // loadCollection. Its query then tags the saved record and turns
                                // the icon on.
                                Review review = new Review();
                                if(flybg_layout.getTopReview()!=null)
                                    review.setId(flybg_layout.getTopReview().getId());
                                loadCollection(review);
                            }

                        }
                    });
                }else{
                    likeAvObject.deleteInBackground(new DeleteCallback() {
                        @Override
                        public void done(AVException e) {
                            if(e==null) {
                                imagConnection.setTag(null);
                                // isAdded guards getResources, which throws when the fragment is
                                // detached by the time the callback runs. The tag is cleared
                                // either way.
                                if(isAdded())
                                    imagConnection.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
                            }
                        }
                    });
                }
                break;
            case R.id.img_add_quote://添加
                Intent intent = new Intent(getActivity(), AddQuoteActivity.class);
                intent.putExtra("from", FragmentExcerpt.class.getSimpleName());
                startActivity(intent);
                break;
            case R.id.img_more://更多
                // Positions: 0 shares, 1 changes the font, and 2, the R.string.baocunweitupian
                // item, saves flybg_layout through ScreenshotUtil.
                List<String> list = new ArrayList<>();
                list.add("分享");
                list.add("切换字体");
                list.add(getString(R.string.baocunweitupian));
                final MenuDialog.Builder builder = new MenuDialog.Builder(getActivity());
                AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (AVUser.getCurrentUser() == null) {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            return;
                        }
                        switch (position) {
                            case 0:
                                // The host activity performs the share. Its screenShotView, shType
                                // and isAdd fields are set before showSharePopupWindow reads them.
                                mainAct.screenShotView = flybg_layout;
                                mainAct.shType = 4;
                                mainAct.isAdd = 0;
                                mainAct.showSharePopupWindow();
                                break;
                            case 1:
                                changeFont();
                                break;
                            case 2:
                                ScreenshotUtil.saveBitmapView(getContext(), flybg_layout, 0);
                                break;
                        }
                        builder.dismiss();
                    }
                };
                builder.showItem(list, itemClickListener);
                break;
            case R.id.excep_authorRel://选择
                startActivityForResult(new Intent(getActivity(), ExcerptCategoryActivity.class),13);
                break;
            default:
                break;
        }
    }

    /**
     * 切换字体
     */
    private void changeFont(){
        // Indexes 0 to 3 are the font styles stored by the application. Styles 1 to 3 need a font
        // file, and their labels get a download note when that file is absent. checkItem
        // pre-selects the saved style.
        String[] items = {getResources().getString(R.string.wenyuegutifangsong), getResources().getString(R.string.huawenfangsong),
                getResources().getString(R.string.yanti), getResources().getString(R.string.songfengxingshu)};
        int checkItem = XichuangzhuApplication.getInstance().getFontStyle();
        if (!FileUtils.isFileExist(TextFontDownloader.HuaWen))
            items[1] = getResources().getString(R.string.huawenfangsong) + "（需下载）";
        if (!FileUtils.isFileExist(TextFontDownloader.YanTi))
            items[2] = getResources().getString(R.string.yanti) + "（需下载）";
        if (!FileUtils.isFileExist(TextFontDownloader.FengSongXS))
            items[3] = getResources().getString(R.string.songfengxingshu) + "（需下载）";
        new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(items, checkItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkFont(which);
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * For 1 to 3 with the file missing, control passes to the download prompt and the method
     * returns without changing the style. Otherwise, for 0 or a present file, it saves the style,
     * rebuilds the typeface and notifies listeners, in that order. For example, 2 with the yanti
     * file absent shows a 9M prompt.
     */
    private void checkFont(int which) {
        switch (which) {
            case 1:
                if (!FileUtils.isFileExist(TextFontDownloader.HuaWen)) {
                    checkFont(TextFontDownloader.HuaWen, "http://cdn.example/STFangsong.ttf", 11, 1);
                    return;
                }
                break;
            case 2:
                if (!FileUtils.isFileExist(TextFontDownloader.YanTi)) {
                    checkFont(TextFontDownloader.YanTi, "http://cdn.example/yanti.ttf", 9, 2);
                    return;
                }
                break;
            case 3:
                if (!FileUtils.isFileExist(TextFontDownloader.FengSongXS)) {
                    checkFont(TextFontDownloader.FengSongXS, "http://cdn.example/ZIKUTANGSFXST.ttf", 9, 3);
                    return;
                }
                break;
        }
        XichuangzhuApplication.getInstance().saveFontStyle(which);
        XichuangzhuApplication.getInstance().initTextType();
        XichuangzhuApplication.getInstance().textTypefaceChangeNotify();
    }

    /**
     * size appears only in the message text, in megabytes. Cancelling does nothing. On confirm the
     * download starts and a completion listener is set; on completion the style type is saved and
     * applied in the same three steps as checkFont(int).
     */
    private void checkFont(final String downPath, final String loadUrl, int size, final int type) {
        new AlertDialog.Builder(getActivity())
                .setMessage("资源包" + size + "M，确认下载吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TextFontDownloader.getInstance().loadFont(downPath, loadUrl, getActivity());
                        TextFontDownloader.getInstance().setComplete(new TextFontDownloader.DownLoadCompleteLisention() {
                            @Override
                            public void complete() {
                                XichuangzhuApplication.getInstance().saveFontStyle(type);
                                XichuangzhuApplication.getInstance().initTextType();
                                XichuangzhuApplication.getInstance().textTypefaceChangeNotify();
                            }
                        });
                    }
                }).show();
    }

    @Override
    public void loadCollection(Review contentForm) {
        if(AVUser.getCurrentUser()==null){
            return ;
        }
        AVQuery<AVObject> query = new AVQuery<>("LikeQuote");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        try {
            query.whereEqualTo("quoteId", contentForm.getId());
        }catch (Exception e){
        }
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // The first match becomes the tag and the icon turns on. A null list, which can
                // come with an error, is handled like an empty one and clears the tag and turns
                // the icon off, but only while attached.
                if(list!=null&&!list.isEmpty()){
                    imagConnection.setTag(list.get(0));
                    if(isAdded())
                        imagConnection.setImageDrawable(getResources().getDrawable(R.drawable.collection_on));
                }else {
                    if(isAdded()) {
                        imagConnection.setTag(null);
                        imagConnection.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked. Any return from ExcerptCategoryActivity re-reads the
        // filter type and reloads.
        if(requestCode==13){
            checkType = SharedParametersService.getIntValue(getActivity(), "Key_All_Selected");
            initExData();
        }
    }

    /**
     * 刷新此fragment数据
     */
    private void initExData() {
        // Mode 0 passes null ids with type 0. Modes 1 and 2 read the cached list under
        // QUOTE_AUTHOR_SUBSC or QUOTE_THEME_SUBSC and keep only subscribed entries. An absent,
        // empty or fully unsubscribed list returns early, leaving the label and the shown quotes
        // as they were.
        if (checkType == 0) {
            excep_author.setText("全部");
            flybg_layout.loadData(null, 0);
        } else {
            if (checkType == 1) {
                List<ChannelModel> mAuthorList = (List<ChannelModel>) CacheUtils.readObject(getActivity(), "QUOTE_AUTHOR_SUBSC");
                if (mAuthorList == null || mAuthorList.size() <= 0)
                    return;
                List<String> authorNames = new ArrayList<>();
                List<String> author_ids = new ArrayList<>();
                for (ChannelModel cm : mAuthorList) {
                    if (cm.isSubscribed()) {
                        authorNames.add(cm.getName());
                        author_ids.add(cm.getId());
                    }
                }
                if (authorNames.size() == 0)
                    return;
                // One name is shown as is; several show the first name with 等 appended. For
                // example, subscribed authors A and B produce "A等".
                if (authorNames.size() == 1)
                    excep_author.setText(authorNames.get(0));
                else
                    excep_author.setText(authorNames.get(0) + "等");
                // Ids are passed in the same order as the names, with type 1 for authors.
                flybg_layout.loadData(author_ids, 1);
            } else {
                List<ChannelModel> mThemeList = (List<ChannelModel>) CacheUtils.readObject(getActivity(), "QUOTE_THEME_SUBSC");
                if (mThemeList == null || mThemeList.size() <= 0)
                    return;
                List<String> themeNames = new ArrayList<>();
                List<String> theme_ids = new ArrayList<>();
                for (ChannelModel cm : mThemeList) {
                    if (cm.isSubscribed()) {
                        themeNames.add(cm.getName());
                        theme_ids.add(cm.getId());
                    }
                }
                if (themeNames.size() == 0)
                    return;
                if (themeNames.size() == 1)
                    excep_author.setText(themeNames.get(0));
                else
                    excep_author.setText(themeNames.get(0) + "等");
                // Type 2 is used for themes, which covers every checkType other than 0 and 1.
                flybg_layout.loadData(theme_ids, 2);
            }
        }
    }
}
