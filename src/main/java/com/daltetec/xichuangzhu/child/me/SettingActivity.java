/*
 * Main settings screen showing the account rows (only when logged in), the current script and
 * font-style labels from application settings, and the image disk cache size. View clicks go
 * through clickView, which chooses by view id between sub-screens, the logout dialog and cache
 * clearing. The font and script screens send a logged-out user to LoginActivity instead.
 * initLoginCfg runs in onCreate and again in onResume, so the labels pick up changes made in those
 * sub-screens when the user returns.
 */
package com.daltetec.xichuangzhu.child.me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.XichuangzhuApplication;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.utils.DialogFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.youzan.androidsdk.YouzanSDK;

import java.io.File;
import java.text.DecimalFormat;

public class SettingActivity extends XCZBaseFragmentActivity {
	private LinearLayout loginSettingLayout;
	private LinearLayout logoutLayout;
	private SeekBar lightSkBar;
	private TextView accTv;
	private TextView fontType;
	private TextView fontStyle;
	private TextView cacheSizeTxt;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_setting);
		initToolbar();
		initViews();
	}

	public void onComeBackForFinish(View v) {
		finish();
	}

	private void initToolbar() {
		((TextView) findViewById(R.id.title_text)).setText(getString(R.string.setting));
		((TextView) findViewById(R.id.back_text)).setText("我");
	}

	private void initViews() {
		loginSettingLayout = (LinearLayout) findViewById(R.id.settings_layout);
		logoutLayout = (LinearLayout) findViewById(R.id.logout_layout);
		accTv = (TextView) findViewById(R.id.acc_rtv);
		fontType = (TextView) findViewById(R.id.tv_font_type);
		fontStyle = (TextView) findViewById(R.id.tv_font_style);
		// Must run after the layouts and the fontType and fontStyle views are looked up above,
		// because it writes to all of them.
		initLoginCfg();
		cacheSizeTxt = (TextView) findViewById(R.id.tv_cache_size);
		// The size is computed only here, not in onResume. It is shown in megabytes with two
		// decimals, so 3.456 is displayed as "3.46M".
		double sizeStr = getDirSize(ImageLoader.getInstance().getDiskCache().getDirectory());
		DecimalFormat df=new DecimalFormat("0.00");
		cacheSizeTxt.setText(df.format(sizeStr)+"M");
	}

	/**
	 * Sums sizes in megabytes by dividing each file's bytes by 1024 * 1024 and recursing into
	 * subdirectories. A 524288-byte file adds 0.5, and a path that is not a directory returns its
	 * own size.
	 */
	private double getDirSize(File dir) {
		if (!dir.isDirectory()) {
			return (double) dir.length() / (1024 * 1024);
		}
		double dirSize = 0;
		File[] files = dir.listFiles();
		for (File file : files) {
			if (file.isFile()) {
				dirSize += (double) file.length() / (1024 * 1024);
			} else if (file.isDirectory()) {
				dirSize += getDirSize(file); // 递归调用继续统计
			}
		}
		return dirSize;

	}

	@Override
	protected void onResume() {
		super.onResume();
		initLoginCfg();
	}

	private void initLoginCfg() {
		if (AVUser.getCurrentUser() == null) {
			loginSettingLayout.setVisibility(View.GONE);
			logoutLayout.setVisibility(View.GONE);
		} else {
			loginSettingLayout.setVisibility(View.VISIBLE);
			logoutLayout.setVisibility(View.VISIBLE);
		}
		// Only the string "1" selects R.string.chines. Any other value, including null, selects
		// R.string.tw, and the constant-first equals never throws on null.
		String fans= XichuangzhuApplication.getInstance().getFanjian();
        if("1".equals(fans)){
			fontType.setText(getString(R.string.chines));
        }else{
			fontType.setText(getString(R.string.tw));
        }
		// Styles 0, 1 and 2 map to their own labels, and any other value falls through to the last
		// label.
		int style = XichuangzhuApplication.getInstance().getFontStyle();
		if(style==0){
			fontStyle.setText(getString(R.string.wenyuegutifangsong));
		}else if(style==1){
			fontStyle.setText(getString(R.string.huawenfangsong));
		}else if(style==2){
			fontStyle.setText(getString(R.string.yanti));
		}else{
			fontStyle.setText(getString(R.string.songfengxingshu));
		}
	}

	public void clickView(View v) {
    	switch (v.getId()) {
		case R.id.my_msg_btn:
			Intent intent = new Intent(SettingActivity.this, PushMsgActivity.class);
			startActivity(intent);
			break;
			case R.id.my_font_btn:
				// The font and script screens both require a logged-in user. Without one,
				// LoginActivity opens and the method returns before the settings screen is
				// started.
				if (AVUser.getCurrentUser() == null) {
					intent = new Intent(SettingActivity.this, LoginActivity.class);
					startActivity(intent);
					return;
				}
				intent = new Intent(SettingActivity.this, SwitchFontStyleActivity.class);
				startActivity(intent);
				break;
			case R.id.my_switch_btn:
				if (AVUser.getCurrentUser() == null) {
					intent = new Intent(SettingActivity.this, LoginActivity.class);
					startActivity(intent);
					return;
				}
				intent = new Intent(SettingActivity.this, SwitchFontTypeActivity.class);
				startActivity(intent);
				break;
		case R.id.my_logout_btn:
			userLogout();
			break;
		case R.id.my_info_btn:
			intent = new Intent(SettingActivity.this, ChangePhonePwdActivity.class);
			startActivity(intent);
			break;
			case R.id.my_clear_btn:
				clearAllCachedResults();
				break;
			default:
			break;
		}
    }

	private void clearAllCachedResults() {
		// The caches are cleared inside a Runnable posted 2000 ms later on this thread's Handler.
		// The loading dialog is dismissed at the end of that Runnable.
		final Dialog loadingDialog = DialogFactory.createLoadingDialog(SettingActivity.this, "正在清除缓存");
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				AVQuery.clearAllCachedResults();
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiskCache();
				// Sets a fixed "0.0M" instead of measuring the directory again with getDirSize.
				cacheSizeTxt.setText( "0.0M");
				showToastInfo(getString(R.string.cache_already_clear));
				loadingDialog.dismiss();
			}
		}, 2000);
	}

	/**
	 * After the user confirms, both the cloud user and the YouzanSDK session are logged out before
	 * LoginActivity starts and this screen finishes. Cancelling only dismisses the dialog.
	 */
	private void userLogout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
		builder.setMessage(getString(R.string.login_out_sure)).setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						AVUser.logOut();
						YouzanSDK.userLogout(SettingActivity.this);
						Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

}
