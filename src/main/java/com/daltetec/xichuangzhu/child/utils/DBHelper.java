/*
 * Copies a bundled SQLite database from a raw resource into the database directory and opens it
 * read-only for ORMLite DAOs. getInstance keeps one shared instance. Passing true for isNewVersion
 * drops that instance, and the new constructor then deletes the existing file and copies the
 * resource again. The static isNewVersion flag is written by getInstance before the constructor
 * reads it, so a direct call to the public constructor uses whatever the last getInstance call
 * set. getDao builds DAOs over the connection source that the constructor opened.
 */
package com.daltetec.xichuangzhu.child.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.daltetec.xichuangzhu.child.R;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBHelper {
    public final static String DB_DIR = FileUtils.getDatabasePath();
    public final static String DB_NAME = "xcz_150.db";
    private static DBHelper dbHelper;
    /**
     * Read by the constructor to decide whether an existing file is replaced; only getInstance
     * sets it.
     */
    private static boolean isNewVersion;

    /**
     * The Boolean argument is unboxed when it is assigned, so null throws NullPointerException.
     * With false an existing instance is returned unchanged; with true a fresh one always replaces
     * it.
     */
    public static DBHelper getInstance(Context context, Boolean isNewVersion) {
        DBHelper.isNewVersion = isNewVersion;
        if (isNewVersion) {
            dbHelper = null;
        }
        if (dbHelper == null) {
            dbHelper = new DBHelper(context);
        }
        return dbHelper;
    }

    private AndroidConnectionSource connectionSource;

    public AndroidConnectionSource getConnectionSource() {
        return connectionSource;
    }

    public void setConnectionSource(AndroidConnectionSource connectionSource) {
        this.connectionSource = connectionSource;
    }

    /**
     * Any failure while creating the directory, copying or opening is logged and swallowed, which
     * leaves connectionSource null; getDao then returns null.
     */
    public DBHelper(Context context) {
        File dir = new File(DB_DIR);
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, DB_NAME);
            if (!file.exists()) {
                L.e("dbhelper==not exist----");
                loadFile(context, file, R.raw.xcz_150);
            } else {
                if (isNewVersion) {
                    L.i("dbhelper==new----");
                    SQLiteDatabase.deleteDatabase(file);
                    loadFile(context, file, R.raw.xcz_150);
                }
            }
            openDb(file);
        } catch (Exception e) {
            e.printStackTrace();
            L.e("dbhelper==err----" + e.getMessage());
        }
    }

    /**
     * In read-only mode SQLite rejects writes issued through DAOs built on this source.
     */
    private void openDb(File dbfile) throws Exception {
        SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(
                dbfile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        connectionSource = new AndroidConnectionSource(sqLiteDatabase);
    }


    private void copyDB(Context context) {
        File file = new File(DB_DIR + DB_NAME);
        file.delete();
        AssetsFileUtils.copyFileFromAssets(context, DB_NAME, (DB_DIR + DB_NAME), new AssetsFileUtils.OnCopyFileListener() {
            @Override
            public void onCoping() {

            }

            @Override
            public void onCoped() {

            }
        });

    }


    /**
     * Streams the raw resource in 1 KB chunks and overwrites the target file. The loop stops when
     * read returns -1 at the end of the stream. A failed copy deletes the partial file.
     */
    private static void loadFile(Context context, File file, int resId)
            throws IOException {
        int readBytes;
        byte[] buffer = new byte[1024];
        FileOutputStream outStream = null;
        InputStream inputStream;
        inputStream = context.getResources().openRawResource(resId);
        try {
            outStream = new FileOutputStream(file);
            while ((readBytes = inputStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, readBytes);
            }
        } catch (IOException e) {
            file.delete();
            throw e;
        } finally {
            // The nested finally closes the input stream even if closing the output stream throws.
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } finally {
                inputStream.close();
            }
        }
    }


    /**
     * Returns null rather than throwing when the constructor failed to open the database, so
     * callers must check the result.
     */
    public <D extends Dao<T, Integer>, T> D getDao(Class<T> clazz) throws Exception {
        D dao = null;
        if (connectionSource != null) {
            dao = DaoManager.createDao(connectionSource, clazz);
        }
        return dao;
    }

    /**
     * Clears the shared instance so the next getInstance call builds a new one and reruns the file
     * check.
     */
    public static void destroy() {
        DBHelper.dbHelper = null;
    }


}
