// Replacement of LeanCloud's Android SDK (com.avos.avoscloud) over an in-process store: AVFile. A file is a "_File"
// row (name, url). Local bytes are uploaded to the loopback object server of stubs/ (localserver), whose URL the
// app's image and audio code opens; new AVFile(name, url, meta) only refers to an existing URL.
package com.avos.avoscloud;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import localserver.LocalObjectServer;

public class AVFile implements Parcelable {
    String name, url, objectId;
    byte[] bytes;

    /**
     * metaData is ignored in this stub, whereas LeanCloud's AVFile keeps it as the file's
     * metadata.
     */
    public AVFile(String name, String url, Map<String, Object> metaData) {
        this.name = name;
        this.url = url;
    }

    public static AVFile withAbsoluteLocalPath(String name, String path) throws FileNotFoundException {
        if (!new File(path).isFile()) throw new FileNotFoundException(path);
        AVFile f = new AVFile(name, null, null);
        try {
            f.bytes = Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            throw new FileNotFoundException(path);
        }
        return f;
    }

    static AVFile from(String objectId, Map<String, Object> row) {
        AVFile f = row == null ? new AVFile(null, null, null) : new AVFile((String) row.get("name"), (String) row.get("url"), null);
        f.objectId = objectId;
        return f;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getObjectId() {
        return objectId;
    }

    public void save() throws AVException {
        // Only files made by withAbsoluteLocalPath carry bytes; a file built from a URL saves its
        // row with that URL unchanged.
        if (bytes != null) url = LocalObjectServer.get().put("files/" + Backend.newId() + "/" + name, bytes);
        AVObject row = new AVObject("_File");
        row.put("name", name);
        row.put("url", url);
        row.save();
        objectId = row.objectId;
    }

    public void saveInBackground(final SaveCallback cb) {
        AVObject.bg(() -> {
            save();
            return null;
        }, (r, e) -> cb.done(e));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeString(name);
        p.writeString(url);
        p.writeString(objectId);
    }

    public static final Creator<AVFile> CREATOR = new Creator<AVFile>() {
        @Override
        public AVFile createFromParcel(Parcel p) {
            AVFile f = new AVFile(p.readString(), p.readString(), null);
            f.objectId = p.readString();
            return f;
        }

        @Override
        public AVFile[] newArray(int size) {
            return new AVFile[size];
        }
    };
}
