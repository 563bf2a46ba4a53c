package com.daltetec.xichuangzhu.child.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Downloads the optional fonts into the app's files folder. The paths are where
 * XichuangzhuApplication.initTextType loads each font style from.
 */
public class TextFontDownloader {
    public static final String HuaWen = FileUtils.getXczDbPath() + "STFangsong.ttf";
    public static final String YanTi = FileUtils.getXczDbPath() + "yanti.ttf";
    public static final String FengSongXS = FileUtils.getXczDbPath() + "ZIKUTANGSFXST.ttf";

    private static TextFontDownloader instance;
    private DownLoadCompleteLisention complete;

    public static synchronized TextFontDownloader getInstance() {
        if (instance == null) {
            instance = new TextFontDownloader();
        }
        return instance;
    }

    /**
     * Downloads url to path on a worker thread. The listener that setComplete holds when the file
     * is saved is called on the main thread; a failure only shows a toast.
     */
    public void loadFont(final String path, final String url, final Context context) {
        Toast.makeText(context, "字体下载中…", Toast.LENGTH_SHORT).show();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = FileUtils.download(url, path);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ok) {
                            Toast.makeText(context, "字体下载失败，请检查网络后再试", Toast.LENGTH_SHORT).show();
                        } else if (complete != null) {
                            complete.complete();
                        }
                    }
                });
            }
        }).start();
    }

    public void setComplete(DownLoadCompleteLisention complete) {
        this.complete = complete;
    }

    public interface DownLoadCompleteLisention {
        void complete();
    }
}
