/*
 * Copies bundled asset files, or whole asset directory trees, to the file system. copyFile walks
 * the asset tree recursively, creates child directories as needed and hands each leaf to
 * copyFileFromAssets. That method skips targets that already exist and deletes a partial target
 * after an IOException. compareFileSize opens an asset and a file and compares the byte counts
 * their streams report as available.
 */
package com.daltetec.xichuangzhu.child.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsFileUtils {

    public static int BUFFER_SIZE = 4098;

    public static void copyFile(Context context, String assetPath,
                                String filePath) throws IOException {

        String fileNames[] = context.getAssets().list(assetPath);//获取assets目录下的所有文件及目录名

        // AssetManager.list returns no names for a plain file, so an empty result makes assetPath
        // be copied as a single file.
        if (fileNames.length == 0) {//如果是文件

            copyFileFromAssets(context, assetPath, filePath);

        } else {//如果是目录

            for (int i = 0; i < fileNames.length; i++) {

                String[] list = context.getAssets().list(assetPath + "/" + fileNames[i]);

                if (list.length == 0) {
                    copyFile(context, assetPath + "/" + fileNames[i],
                            filePath + File.separator + fileNames[i]);
                } else {

                    // Only child directories are created here; the directory at filePath itself
                    // has to exist before its contents are written into it.
                    if (!FileUtils.isFileExist(filePath + File.separator + fileNames[i])) {

                        FileUtils.createSDDir(filePath + File.separator + fileNames[i]);

                    }

                    copyFile(context, assetPath + "/" + fileNames[i], filePath + File.separator + fileNames[i]);

                }


            }

        }

    }

    /**
     * Listener variant: onCoping fires after each buffer write, and onCoped runs in the finally
     * block. It therefore fires after success and after a caught IOException, but not when the
     * early return for an existing target is taken.
     */
    public static void copyFileFromAssets(Context context,
                                          String assetsFilePath, String newFilePath, OnCopyFileListener f) {
        File file = new File(newFilePath);
        if (file.exists()) {// 如果文件已存在，则不再复制
            return;
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getAssets().open(assetsFilePath);
            os = new FileOutputStream(newFilePath);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
                if (f != null) {
                    f.onCoping();
                }
            }

        } catch (IOException e) {
            // Removing the partly written file matters because the existence check above would
            // otherwise skip it on every later call.
            e.printStackTrace();
            file.delete();
        } finally {
            if (f != null) {
                f.onCoped();
            }
            if (is != null) {
                FileUtils.closeStream(is);
            }
            if (os != null) {
                FileUtils.closeStream(os);
            }
        }
    }

    public static void copyFileFromAssets(Context context,
                                          String assetsFilePath, String newFilePath) {

        File file = new File(newFilePath);
        if (file.exists()) {// 如果文件已存在，则不再复制
            return;
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getAssets().open(assetsFilePath);
            os = new FileOutputStream(newFilePath);
            FileUtils.copy(is, os);
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        } finally {
            if (is != null) {
                FileUtils.closeStream(is);
            }
            if (os != null) {
                FileUtils.closeStream(os);
            }
        }

    }

    /**
     * Returns true only when both streams open and report equal available() counts; any
     * IOException is printed and yields false.
     */
    public static boolean compareFileSize(Context context,
                                          String assetsFilePath, String filePath) {
        InputStream assetIs = null;
        InputStream fileIs = null;
        try {
            assetIs = context.getAssets().open(assetsFilePath);
            fileIs = new FileInputStream(filePath);
            int asize = assetIs.available();
            int fsize = fileIs.available();
            if (asize == fsize) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (assetIs != null) {
                FileUtils.closeStream(assetIs);
            }
            if (fileIs != null) {
                FileUtils.closeStream(fileIs);
            }
        }
        return false;
    }

    public interface OnCopyFileListener {
        void onCoping();

        void onCoped();
    }
}
