package com.daltetec.xichuangzhu.child.utils;

import com.daltetec.xichuangzhu.child.XichuangzhuApplication;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * File helpers. The app keeps its files in its own storage: the bundled database in the
 * databases folder, and downloads, fonts and recordings in the files folder.
 */
public class FileUtils {

    /**
     * The app's databases folder, ending with a separator.
     */
    public static String getDatabasePath() {
        return XichuangzhuApplication.getInstance().getDatabasePath(DBHelper.DB_NAME).getParent() + File.separator;
    }

    /**
     * The app's files folder, ending with a separator.
     */
    public static String getXczDbPath() {
        return XichuangzhuApplication.getInstance().getFilesDir().getPath() + File.separator;
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    public static void createSDDir(String path) {
        new File(path).mkdirs();
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.flush();
    }

    public static void closeStream(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
        }
    }

    /**
     * Downloads url to path on a worker thread.
     */
    public static void fileDownload(final String url, final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, path);
            }
        }).start();
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    /**
     * Blocking HTTP download. The body goes to a temporary file that replaces path only when it
     * is complete, so path never holds a partial file. Returns whether it succeeded.
     */
    static boolean download(String url, String path) {
        File file = new File(path);
        File temp = new File(path + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            file.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(temp);
            copy(in, out);
            closeStream(out);
            out = null;
            return temp.renameTo(file);
        } catch (IOException e) {
            L.e("download--" + e.getMessage());
            temp.delete();
            return false;
        } finally {
            closeStream(in);
            closeStream(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
