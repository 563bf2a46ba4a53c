// Replacement of LeanCloud's Android SDK (com.avos.avoscloud) over an in-process store: AVObject, a row of a class.
// Saving writes the changed fields (and increments) into the store; a saved AVObject/AVFile value is kept as a
// pointer, read back as a pointer object unless the query includes it. Parcelable keeps class name, id, dates and
// all fields, and recreates the registered subclass. Background calls post their callback to the main thread.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AVObject implements Parcelable {
    static final Map<String, Class<? extends AVObject>> SUBCLASSES = new HashMap<>();
    static final List<String> HIDDEN = Arrays.asList("objectId", "createdAt", "updatedAt", "password", "authData");

    static {
        SUBCLASSES.put("_User", AVUser.class);
    }

    String className, objectId;
    Date createdAt, updatedAt;
    final Map<String, Object> data = new HashMap<>();
    final Set<String> dirty = new HashSet<>();
    final Map<String, Number> incs = new HashMap<>();

    public AVObject() {
        className = name(getClass());
    }

    public AVObject(String className) {
        this.className = className;
    }

    public static void registerSubclass(Class<? extends AVObject> c) {
        SUBCLASSES.put(name(c), c);
    }

    static String name(Class<?> c) {
        AVClassName a = c.getAnnotation(AVClassName.class);
        return a != null ? a.value() : c.getSimpleName();
    }

    /** An empty instance of the subclass registered for className. */
    static AVObject instance(String className) {
        Class<? extends AVObject> c = SUBCLASSES.get(className);
        if (c == null) return new AVObject(className);
        try {
            AVObject o = c.newInstance();
            o.className = className;
            return o;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static AVObject createWithoutData(String className, String objectId) {
        AVObject o = instance(className);
        o.objectId = objectId;
        return o;
    }

    @SuppressWarnings("unchecked")
    public static <T extends AVObject> T createWithoutData(Class<T> c, String objectId) throws AVException {
        return (T) createWithoutData(name(c), objectId);
    }

    public String getClassName() {
        return className;
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void put(String key, Object value) {
        data.put(key, value);
        dirty.add(key);
        incs.remove(key);
    }

    public void increment(String key) {
        increment(key, 1);
    }

    public void increment(String key, Number amount) {
        data.put(key, add(data.get(key), amount));
        if (!dirty.contains(key)) incs.put(key, add(incs.get(key), amount));
    }

    static Number add(Object a, Number b) {
        Number x = a instanceof Number ? (Number) a : 0;
        if (x instanceof Double || x instanceof Float || b instanceof Double || b instanceof Float)
            return x.doubleValue() + b.doubleValue();
        return (int) (x.longValue() + b.longValue());
    }

    public Object get(String key) {
        return data.get(key);
    }

    public String getString(String key) {
        Object v = data.get(key);
        return v instanceof String ? (String) v : null;
    }

    public int getInt(String key) {
        Object v = data.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public long getLong(String key) {
        Object v = data.get(key);
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    public double getDouble(String key) {
        Object v = data.get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(data.get(key));
    }

    public Date getDate(String key) {
        return (Date) data.get(key);
    }

    public List getList(String key) {
        return (List) data.get(key);
    }

    public AVFile getAVFile(String key) {
        return (AVFile) data.get(key);
    }

    @SuppressWarnings("unchecked")
    public <T extends AVObject> T getAVObject(String key) {
        return (T) data.get(key);
    }

    public AVUser getAVUser(String key) {
        return (AVUser) data.get(key);
    }

    // ---- store access ----

    /** A field value as the store keeps it; with save, unsaved objects and files are saved first. */
    static Object encode(Object v, boolean save) throws AVException {
        if (v instanceof AVObject) {
            AVObject o = (AVObject) v;
            if (save && o.objectId == null) o.save();
            return new Backend.Ptr(o.className, o.objectId);
        }
        if (v instanceof AVFile) {
            AVFile f = (AVFile) v;
            if (save && f.objectId == null) f.save();
            return new Backend.Ptr("_File", f.objectId);
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object x : (List<?>) v) l.add(encode(x, save));
            return l;
        }
        if (v instanceof Map) {
            Map<String, Object> m = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put((String) e.getKey(), encode(e.getValue(), save));
            return m;
        }
        return v;
    }

    /** A stored value as an object field; pointers whose path is in inc are filled from their row. */
    static Object decode(Object v, String path, Set<String> inc) {
        if (v instanceof Backend.Ptr) {
            Backend.Ptr p = (Backend.Ptr) v;
            Map<String, Object> row = Backend.row(p.cls, p.id);
            if (p.cls.equals("_File")) return AVFile.from(p.id, row);
            AVObject o = createWithoutData(p.cls, p.id);
            if (row != null && inc.contains(path)) o.load(row, path + ".", inc);
            return o;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object x : (List<?>) v) l.add(decode(x, path, inc));
            return l;
        }
        if (v instanceof Map) {
            Map<String, Object> m = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
                m.put((String) e.getKey(), decode(e.getValue(), path + "." + e.getKey(), inc));
            return m;
        }
        return v;
    }

    void load(Map<String, Object> row, String prefix, Set<String> inc) {
        objectId = (String) row.get("objectId");
        createdAt = (Date) row.get("createdAt");
        updatedAt = (Date) row.get("updatedAt");
        for (Map.Entry<String, Object> e : row.entrySet())
            if (!HIDDEN.contains(e.getKey())) data.put(e.getKey(), decode(e.getValue(), prefix + e.getKey(), inc));
    }

    public void save() throws AVException {
        Map<String, Object> f = new HashMap<>();
        for (String k : dirty) f.put(k, encode(data.get(k), true));
        Map<String, Object> row = Backend.row(className, objectId);
        boolean created = row == null;
        if (created) row = Backend.insert(className, objectId);
        for (Map.Entry<String, Object> e : f.entrySet())
            if (e.getValue() == null) row.remove(e.getKey());
            else row.put(e.getKey(), e.getValue());
        for (Map.Entry<String, Number> e : incs.entrySet()) {
            row.put(e.getKey(), add(row.get(e.getKey()), e.getValue()));
            data.put(e.getKey(), row.get(e.getKey()));
        }
        if (!created) row.put("updatedAt", Backend.now());
        objectId = (String) row.get("objectId");
        createdAt = (Date) row.get("createdAt");
        updatedAt = (Date) row.get("updatedAt");
        dirty.clear();
        incs.clear();
        for (Map.Entry<String, Object> e : row.entrySet())
            if (!data.containsKey(e.getKey()) && !HIDDEN.contains(e.getKey()))
                data.put(e.getKey(), decode(e.getValue(), "", Collections.<String>emptySet()));
        AVCloud.Hook h = AVCloud.AFTER_SAVE.get(className);
        if (created && h != null) h.run(this);
    }

    public void delete() throws AVException {
        if (Backend.table(className).remove(objectId) == null) return;
        AVCloud.Hook h = AVCloud.AFTER_DELETE.get(className);
        if (h != null) h.run(this);
    }

    /** Reloads every field from the store. */
    public void refresh() throws AVException {
        Map<String, Object> row = Backend.row(className, objectId);
        if (row == null) throw new AVException(101, "Object not found.");
        data.clear();
        dirty.clear();
        incs.clear();
        load(row, "", Collections.<String>emptySet());
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    public void saveInBackground(final SaveCallback cb) {
        bg(() -> {
            save();
            return null;
        }, (r, e) -> {
            if (cb != null) cb.done(e);
        });
    }

    public void deleteInBackground() {
        deleteInBackground(null);
    }

    public void deleteInBackground(final DeleteCallback cb) {
        bg(() -> {
            delete();
            return null;
        }, (r, e) -> {
            if (cb != null) cb.done(e);
        });
    }

    public void refreshInBackground(final RefreshCallback<AVObject> cb) {
        bg(() -> {
            refresh();
            return this;
        }, cb::done);
    }

    public static void saveAllInBackground(final List<? extends AVObject> objects, final SaveCallback cb) {
        bg(() -> {
            for (AVObject o : objects) o.save();
            return null;
        }, (r, e) -> cb.done(e));
    }

    // ---- main-thread callbacks ----

    interface Work<T> {
        T run() throws AVException;
    }

    interface Done<T> {
        void done(T result, AVException e);
    }

    /** Runs the work on the main thread after the current call returns, then hands its result on. */
    static <T> void bg(final Work<T> work, final Done<T> done) {
        // The work itself also runs on the main thread, after the current call returns, so a slow
        // step blocks the UI; the SDK instead runs the request on a background thread and posts
        // only the callback to the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            T r = null;
            AVException x = null;
            try {
                r = work.run();
            } catch (AVException e) {
                x = e;
            }
            done.done(r, x);
        });
    }

    // ---- Parcelable ----

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeString(className);
        p.writeString(objectId);
        p.writeValue(createdAt);
        p.writeValue(updatedAt);
        p.writeMap(data);
    }

    public static final Creator<AVObject> CREATOR = new Creator<AVObject>() {
        @Override
        public AVObject createFromParcel(Parcel p) {
            ClassLoader l = AVObject.class.getClassLoader();
            AVObject o = createWithoutData(p.readString(), p.readString());
            o.createdAt = (Date) p.readValue(l);
            o.updatedAt = (Date) p.readValue(l);
            p.readMap(o.data, l);
            return o;
        }

        @Override
        public AVObject[] newArray(int size) {
            return new AVObject[size];
        }
    };
}
