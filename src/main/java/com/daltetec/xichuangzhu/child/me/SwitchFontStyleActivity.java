/*
 * Lets the user choose among four font styles in a single-choice list, where the row index is the
 * style value the application saves. The three arrays below share that index, and entry 0 needs no
 * file, so its path and URL are null. A style whose font file is present is saved and applied at
 * once. A missing one first asks to download; the checked row goes back to the saved style until
 * the download's completion callback applies the new one.
 */
package com.daltetec.xichuangzhu.child.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.XichuangzhuApplication;
import com.daltetec.xichuangzhu.child.utils.FileUtils;
import com.daltetec.xichuangzhu.child.utils.TextFontDownloader;

/**
 * Picks the font style 0-3, as the excerpt tab's font menu does: style 0 is bundled, 1-3 are
 * downloaded first and applied when the download completes.
 */
public class SwitchFontStyleActivity extends XCZBaseFragmentActivity {
    /**
     * Local font file for each style; index 0 is never looked up because style 0 skips the file
     * check.
     */
    private static final String[] PATHS = {null, TextFontDownloader.HuaWen, TextFontDownloader.YanTi, TextFontDownloader.FengSongXS};
    private static final String[] URLS = {null, "http://cdn.example/STFangsong.ttf", "http://cdn.example/yanti.ttf", "http://cdn.example/ZIKUTANGSFXST.ttf"};
    /**
     * Download size for each style, shown in the confirm message before the "M" suffix.
     */
    private static final int[] SIZES = {0, 11, 9, 9};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_font_style);
        String[] items = {getString(R.string.wenyuegutifangsong), getString(R.string.huawenfangsong),
                getString(R.string.yanti), getString(R.string.songfengxingshu)};
        // Starts at 1 because style 0 has no file; a row whose file is absent gets the "需下载"
        // suffix appended to its label.
        for (int i = 1; i < items.length; i++) {
            if (!FileUtils.isFileExist(PATHS[i])) items[i] += "（需下载）";
        }
        ListView listView = (ListView) findViewById(R.id.font_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, items));
        // The saved style doubles as the row position, so the item order must match the style
        // values.
        listView.setItemChecked(XichuangzhuApplication.getInstance().getFontStyle(), true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                // The which > 0 test keeps PATHS[0], which is null, from reaching the file check.
                if (which > 0 && !FileUtils.isFileExist(PATHS[which])) {
                    download(which);
                } else {
                    apply(which);
                }
            }
        });
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    /**
     * Confirm dialog for a download. Cancel, back-out and confirm all restore the check to the
     * saved style, because the list has already moved it to the tapped row.
     */
    private void download(final int which) {
        new AlertDialog.Builder(this)
                .setMessage("资源包" + SIZES[which] + "M，确认下载吗？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        restoreChecked();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        restoreChecked();
                    }
                })
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // Confirming alone does not change the style, so the old row stays checked
                        // until the download completes.
                        restoreChecked();
                        TextFontDownloader.getInstance().loadFont(PATHS[which], URLS[which], SwitchFontStyleActivity.this);
                        TextFontDownloader.getInstance().setComplete(new TextFontDownloader.DownLoadCompleteLisention() {
                            @Override
                            public void complete() {
                                // apply saves the new style first, so the restoreChecked that
                                // follows checks the newly chosen row.
                                apply(which);
                                restoreChecked();
                            }
                        });
                    }
                }).show();
    }

    private void restoreChecked() {
        ListView listView = (ListView) findViewById(R.id.font_list);
        listView.setItemChecked(XichuangzhuApplication.getInstance().getFontStyle(), true);
    }

    /**
     * Saves the chosen style, then calls initTextType and textTypefaceChangeNotify on the
     * application, in that order.
     */
    private void apply(int which) {
        XichuangzhuApplication.getInstance().saveFontStyle(which);
        XichuangzhuApplication.getInstance().initTextType();
        XichuangzhuApplication.getInstance().textTypefaceChangeNotify();
    }
}
