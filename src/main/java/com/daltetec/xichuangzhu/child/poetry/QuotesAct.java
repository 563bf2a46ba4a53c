/*
 * Shows one quote (a review) as a column of clause views, with its author above, and lets the user
 * edit, collect, share or save it, switch simplified and traditional script, and change the font.
 * onCreate reads the Review and other extras from the Intent, then showReview builds quot and
 * author from it, converting them with s2t when the type flag is not "1". initData then splits
 * quot into clauses and refills the layout. The collect button's tag holds the user's LikeQuote
 * object and is kept in step with the server by loadCollection. Font changes are saved on the
 * application and take effect through initData, either at once or after a font download finishes.
 */
package com.daltetec.xichuangzhu.child.poetry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.XichuangzhuApplication;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.me.AddQuoteActivity;
import com.daltetec.xichuangzhu.child.model.Review;
import com.daltetec.xichuangzhu.child.utils.FileUtils;
import com.daltetec.xichuangzhu.child.utils.ScreenUtils;
import com.daltetec.xichuangzhu.child.utils.ScreenshotUtil;
import com.daltetec.xichuangzhu.child.utils.TextFontDownloader;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;
import com.daltetec.xichuangzhu.child.utils.Utils;
import com.daltetec.xichuangzhu.child.widget.FontTextView;
import com.daltetec.xichuangzhu.child.widget.MenuDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import taobe.tec.jcc.JChineseConvertor;

public class QuotesAct extends XCZBaseFragmentActivity implements View.OnClickListener {

	/**
	 * Container that initData clears and refills with one inflated item view per clause.
	 */
	private LinearLayout linearLayout;
	private LinearLayout quote_lineTop;
	private LinearLayout quot_line_in;
	private LinearLayout quot_line;
	private HorizontalScrollView quot_scrl;
	private FragmentManager mFragMgr;
	/**
	 * type is "1" when text is shown unconverted; any other value means quot and author were
	 * converted with s2t. quot holds the title joined to the quote text.
	 */
	private String from, type, title, author, quot;
	private int workId;
	private ImageView imageMore;
	private FontTextView tvTopAuthor;
	private ImageButton edit, collect, q_share;
	/**
	 * Review passed in the Intent and replaced by the one returned from AddQuoteActivity; every
	 * text rebuild starts from it.
	 */
	private Review review;
	/**
	 * Only forwarded to AddQuoteActivity with the edit request.
	 */
	private String quoteId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quotes);
		// Script setting from the application; the menu toggle flips it locally without writing it
		// back.
		type = XichuangzhuApplication.getInstance().getFanjian();
		from = getIntent().getStringExtra("from");
		quoteId = getIntent().getStringExtra("quoteId");
		workId = getIntent().getIntExtra("workId", 0);
		review = (Review) getIntent().getSerializableExtra(QuotesAct.class.getSimpleName());
		linearLayout = (LinearLayout) findViewById(R.id.ll_middleLayout);
		quote_lineTop = (LinearLayout) findViewById(R.id.quote_lineTop);
		quot_line_in = (LinearLayout) findViewById(R.id.quot_line_in);
		quot_line = (LinearLayout) findViewById(R.id.quot_line);
		quot_scrl = (HorizontalScrollView) findViewById(R.id.quot_scrl);
		imageMore = (ImageView) findViewById(R.id.img_more);
		tvTopAuthor = (FontTextView) findViewById(R.id.tv_top_author);
		edit = (ImageButton) findViewById(R.id.button_edit);
		collect = (ImageButton) findViewById(R.id.button_collect);
		q_share = (ImageButton) findViewById(R.id.q_share);
		collect.setOnClickListener(this);
		edit.setOnClickListener(this);
		imageMore.setOnClickListener(this);
		q_share.setOnClickListener(this);
        // Without a review the listeners are set but no text is shown, no collection state is
        // loaded, and reLayout and the detail link are skipped.
        if (review == null) {
            return;
        }
        // A review with no id can only be edited, not collected. One with an id shows the collect
        // button, which is enabled and marked once loadCollection's query returns.
        if (review.getId() == null){
            edit.setVisibility(View.VISIBLE);
            collect.setVisibility(View.GONE);
        } else {
            edit.setVisibility(View.GONE);
            collect.setVisibility(View.VISIBLE);
            loadCollection(review.getId());
        }

        showReview();
		reLayout();
	    gointoPoetryDet();
	}

	/**
	 * Called after quot and author are set. A null quot still updates the author line but leaves
	 * the previous clause views in place.
	 */
	private void initData() {
		tvTopAuthor.setText(author);
		tvTopAuthor.setTypeface();
		if (quot==null){
			return;
		}

		// Removes all whitespace, so line breaks in the quote do not become part of a clause.
		quot = Pattern.compile("\\s*|\t|\r|\n").matcher(quot).replaceAll("");
		linearLayout.removeAllViews();
		// Splits on both full-width and ASCII punctuation. For "A，B。" this gives {"A","B"},
		// because split drops the trailing empty string after the final mark.
		String[] clauses = quot.split("[，。：；？！、,;:]");
		// Walks the clauses from last to first, so the final clause becomes the first child of
		// linearLayout.
		for (int i = clauses.length - 1; i >= 0; i--) {
			View view = LayoutInflater.from(this).inflate(R.layout.frag_review_body_item, null);
			FontTextView textView = (FontTextView) view.findViewById(R.id.tv_content);
			textView.setTypeface();
			textView.setText(clauses[i]);
			linearLayout.addView(view);
		}
	}

	/**
	 * Fixes the clause container's height to the screen height less 230dp. For example, with a
	 * 1920px screen and 180dp and 50dp converting to 540px and 150px, the height is 1230px.
	 */
	private void reLayout() {
		//线性布局的relayout
		ViewGroup.LayoutParams linearParams = linearLayout.getLayoutParams();
		linearParams.height = ScreenUtils.getScreenHeight(this) - ScreenUtils.dip2px(this, 180)
		 - ScreenUtils.dip2px(this, 50);
		linearLayout.setLayoutParams(linearParams);

		// Keeps the scrollable quote area at least the screen width less 60dp, even when there are
		// only a few clauses.
		quot_line_in.setMinimumWidth(ScreenUtils.getScreenWidth(this) - ScreenUtils.dip2px(this, 60));
	}
	
	private void gointoPoetryDet() {
		// A workId of 0, the Intent default, means no poem is linked, so tapping the quote does
		// nothing.
		if (workId != 0) {
			quot_line_in.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(QuotesAct.this, PoetryDetailAct.class);
					intent.putExtra("workId", workId);
					// Sends the raw quote text without the title and without script conversion.
					intent.putExtra("review", review.getQuote());
					startActivity(intent);
				}
			});
		}
	}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_edit:
                // Request code 101. The edited review comes back through onActivityResult with
                // result code 102.
                startActivityForResult(new Intent(this, AddQuoteActivity.class).putExtra("review", review).putExtra("quoteId", quoteId), 101);
                break;
            case R.id.button_collect:
                // A non-null tag is the LikeQuote record already saved for this user, so the click
                // removes it. A null tag means the quote is not collected yet.
                AVObject tag = (AVObject) collect.getTag();
                if (tag == null) {
                    if (AVUser.getCurrentUser() == null) {
                        startActivity(new Intent(this, LoginActivity.class));
                        break;
                    }
                    AVObject avObject = new AVObject("LikeQuote");
                    avObject.put("user", AVUser.getCurrentUser());
                    avObject.put("quoteId", review.getId());
                    avObject.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                ToastUtils.shortShowToast("收藏成功");
                                // Reloads rather than setting the tag directly, so the tag holds
                                // the saved server object that a later delete will remove.
                                loadCollection(review.getId());
                            }
                        }
                    });
                } else {
                    tag.deleteInBackground(new DeleteCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                ToastUtils.shortShowToast("取消收藏");
                                collect.setTag(null);
                                collect.setImageResource(R.drawable.collection_off);
                            }
                        }
                    });
                }
                break;
            case R.id.q_share:// 分享
                // Captures the whole scrolling line when it is wider than the screen, otherwise
                // the top section, which also includes the author.
                if (quot_line.getWidth() > Utils.getScreenWidth(this)) {
                    screenShotView = quot_line;
                }else {
                    screenShotView = quote_lineTop;
                }
                // These share settings are read by showSharePopupWindow.
                shType = 4;
                isAdd = 0;
                showSharePopupWindow();
                break;
            case R.id.img_more://弹出选择菜单
                List<String> functions = new ArrayList<>();
                functions.add("切换字体");
                // The second menu label names the script the toggle will switch to, based on the
                // current type.
                if ("1".equals(type)) {
                    functions.add("繁体切换");
                } else {
                    functions.add("简体切换");
                }
                functions.add(getString(R.string.baocunweitupian));
                MenuDialog.Builder builder = new MenuDialog.Builder(this);
                builder.showItem(functions, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0://切换字体
                                changeFont();
                                break;
                            case 1://繁体切换
                                // Each toggle rebuilds quot and author from the review rather than
                                // from the current text. Converting from "1" therefore applies
                                // s2t, and converting back simply uses the original strings again.
                                if ("1".equals(type)) {
                                    if (review == null){
                                        return;
                                    }
                                    title = review.getTitle();
                                    if (TextUtils.isEmpty(title)){
                                        quot = review.getQuote();
                                    } else {
                                        quot = title + "，" + review.getQuote();
                                    }

                                    author = review.getAuthor();
                                    try {
                                        if (!TextUtils.isEmpty(quot)) {
                                            quot = JChineseConvertor.getInstance().s2t(quot);
                                        }
                                        if (!TextUtils.isEmpty(author)) {
                                            author = JChineseConvertor.getInstance().s2t(author);
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // The text is redrawn before type is flipped, so the next menu
                                    // open offers the opposite conversion.
                                    initData();
                                    type = "2";
                                } else {
                                    if (review == null){
                                        return;
                                    }

                                    title = review.getTitle();
                                    if (TextUtils.isEmpty(title)){
                                        quot = review.getQuote();
                                    } else {
                                        quot = title + "，" + review.getQuote();
                                    }
                                    author = review.getAuthor();
                                    initData();
                                    type = "1";
                                }
                                break;
                            case 2://保存为图片
                                // Saves the full quote line as an image, not the top section that
                                // sharing may use.
                                ScreenshotUtil.saveBitmapView(QuotesAct.this, quot_line,0);
                                break;
                        }
                        builder.dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * The parameter is the review id, not the quoteId field. With no logged-in user it returns
     * early, so the button keeps its current icon and tag.
     */
    private void loadCollection(int quoteId) {
        if (AVUser.getCurrentUser() == null) {
            return;
        }
        AVQuery<AVObject> query = new AVQuery<>("LikeQuote");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.whereEqualTo("quoteId", quoteId);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // A failed query leaves the state unknown, so the button is disabled.
                if (e != null) {
                    collect.setEnabled(false);
                    return;
                }
                if (list == null || list.isEmpty()) {
                    collect.setTag(null);
                    collect.setImageResource(R.drawable.collection_off);
                } else {
                    // If several matching records exist, only the first is kept and would be
                    // deleted on the next click.
                    collect.setTag(list.get(0));
                    collect.setImageResource(R.drawable.collection_on);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 102 with data counts. requestCode is not checked, and the new text is
        // shown as in onCreate, converted with s2t when type is not "1".
        if (resultCode == 102 && data != null) {
            review = (Review) data.getSerializableExtra("review");
            if (review == null){
                return;
            }
            showReview();
        }

    }

    /**
     * Joining the title with "，" makes initData treat the title as its own clause. For example,
     * title T and quote "A。" give "T，A。", which produces the clauses T and A.
     */
    private void showReview() {
        title = review.getTitle();
        if (TextUtils.isEmpty(title)){
            quot = review.getQuote();
        } else {
            quot = title + "，" + review.getQuote();
        }
        author = review.getAuthor();
        if (!"1".equals(type)) {
            try {
                if (!TextUtils.isEmpty(quot)) {
                    quot = JChineseConvertor.getInstance().s2t(quot);
                }
                if (!TextUtils.isEmpty(author)) {
                    author = JChineseConvertor.getInstance().s2t(author);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // initData runs whether or not the conversion failed. On an IOException, quot and author
        // are left unconverted.
        initData();
    }

    private void changeFont() {
		// The array index matches the font style number stored on the application, so oldType
		// preselects the current font. Index 0 never gets a download suffix.
		final String [] items = {getResources().getString(R.string.wenyuegutifangsong),getResources().getString(R.string.huawenfangsong)
				,getResources().getString(R.string.yanti),getResources().getString(R.string.songfengxingshu)};
		final int oldType;
		oldType=XichuangzhuApplication.getInstance().getFontStyle();
		// These three checks are independent, so every font file that is missing gets the "needs
		// download" label.
		if(!FileUtils.isFileExist(TextFontDownloader.HuaWen)) {
			items[1]=getResources().getString(R.string.huawenfangsong)+"（需下载）";
		}  if(!FileUtils.isFileExist(TextFontDownloader.YanTi)) {
			items[2]=getResources().getString(R.string.yanti)+"（需下载）";
		}  if(!FileUtils.isFileExist(TextFontDownloader.FengSongXS)) {
			items[3]=getResources().getString(R.string.songfengxingshu)+"（需下载）";
		}
		new AlertDialog.Builder(this)
				.setSingleChoiceItems(items, oldType, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
							checkFont(i);
							dialogInterface.dismiss();
					}
				}).show();
	}

	/**
	 * 判断字体是否存在
	 */
	private void checkFont(int  i){
		// Style 0 has no case and is applied at once. For styles 1 to 3, a missing file leads to
		// the download prompt and a return, so the saved style is not changed until the download
		// completes.
		switch (i) {
			case 1:
				if(!FileUtils.isFileExist(TextFontDownloader.HuaWen)){
					checkFont(TextFontDownloader.HuaWen,"https://fonts.example/STFangsong.ttf",11,1);
					return;
				}
				break;
			case 2:
				if(!FileUtils.isFileExist(TextFontDownloader.YanTi)){
					checkFont(TextFontDownloader.YanTi,"https://fonts.example/yanti.ttf",9,2);
					return;
				}
				break;
			case 3:
				if(!FileUtils.isFileExist(TextFontDownloader.FengSongXS)){
					checkFont(TextFontDownloader.FengSongXS,"https://fonts.example/ZIKUTANGSFXST.ttf",9,3);
					return;
				}
				break;
		}
		// Saves the style, reloads the typefaces, and notifies listeners before rebuilding the
		// clause views. This lets the new views pick up the new typeface.
		XichuangzhuApplication.getInstance().saveFontStyle(i);
		XichuangzhuApplication.getInstance().initTextType();
		XichuangzhuApplication.getInstance().textTypefaceChangeNotify();
		initData();
	}
	/**
	 * pack is the download size in megabytes shown in the prompt, and style is the index to apply
	 * once the download finishes. Choosing cancel changes nothing.
	 */
	private void checkFont(final String downPath, final String loadUrl, int pack, final int style){
		new AlertDialog.Builder(this)
				.setMessage("资源包"+pack+"M，确认下载吗？")
				.setNegativeButton("取消", null)
				.setPositiveButton("确认",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						TextFontDownloader.getInstance().loadFont(downPath,loadUrl,QuotesAct.this);
						// On completion it repeats the same save, reload, notify and redraw steps
						// as checkFont(int) for the chosen style.
						TextFontDownloader.getInstance().setComplete(new TextFontDownloader.DownLoadCompleteLisention() {
							@Override
							public void complete() {
								XichuangzhuApplication.getInstance().saveFontStyle(style);
								XichuangzhuApplication.getInstance().initTextType();
								XichuangzhuApplication.getInstance().textTypefaceChangeNotify();
								initData();
							}
						});
					}
				}).show();
	}
}
