// Replacement of LeanCloud's Android SDK (com.avos.avoscloud) over an in-process store: AVQuery, evaluated against
// the store's rows of one class. Pointers compare by class name and objectId; a where on an array field matches an
// element. Cache settings are accepted and have no effect (the store is local).
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

public class AVQuery<T extends AVObject> {
    /**
     * Only NETWORK_ELSE_CACHE is declared here, unlike the SDK's CachePolicy, which also offers
     * values such as CACHE_ONLY and NETWORK_ONLY.
     */
    public enum CachePolicy { NETWORK_ELSE_CACHE }

    final String className;
    final List<Predicate<Map<String, Object>>> where = new ArrayList<>();
    final Set<String> includes = new HashSet<>();
    Comparator<Map<String, Object>> order;
    int limit = 100, skip;

    public AVQuery(String className) {
        this.className = className;
    }

    public static <T extends AVObject> AVQuery<T> getQuery(String className) {
        return new AVQuery<>(className);
    }

    public static <T extends AVObject> AVQuery<T> getQuery(Class<T> c) {
        return new AVQuery<>(AVObject.name(c));
    }

    public static <T extends AVObject> AVQuery<T> and(List<AVQuery<T>> queries) {
        AVQuery<T> q = new AVQuery<>(queries.get(0).className);
        for (AVQuery<T> s : queries) q.where.add(s::matches);
        return q;
    }

    public static <T extends AVObject> AVQuery<T> or(List<AVQuery<T>> queries) {
        AVQuery<T> q = new AVQuery<>(queries.get(0).className);
        q.where.add(r -> queries.stream().anyMatch(s -> s.matches(r)));
        return q;
    }

    public static void clearAllCachedResults() {
    }

    public AVQuery<T> setCachePolicy(CachePolicy policy) {
        return this;
    }

    public AVQuery<T> setMaxCacheAge(long maxAgeInMilliseconds) {
        return this;
    }

    static Object key(Object v) {
        try {
            return AVObject.encode(v, false);
        } catch (AVException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean eq(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        return Objects.equals(a, b) || a instanceof List && ((List<?>) a).stream().anyMatch(x -> eq(x, b));
    }

    /** Order of values: null first, then numbers, dates, booleans and strings each among themselves. */
    @SuppressWarnings("unchecked")
    static int cmp(Object a, Object b) {
        if (a == null || b == null) return a == b ? 0 : a == null ? -1 : 1;
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Comparable && a.getClass() == b.getClass()) return ((Comparable<Object>) a).compareTo(b);
        return 0;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        Object v = key(value);
        where.add(r -> eq(r.get(key), v));
        return this;
    }

    public AVQuery<T> whereGreaterThan(String key, Object value) {
        Object v = key(value);
        where.add(r -> r.get(key) != null && v != null && cmp(r.get(key), v) > 0);
        return this;
    }

    public AVQuery<T> whereContainedIn(String key, Collection<?> values) {
        List<Object> vs = new ArrayList<>();
        for (Object o : values) vs.add(key(o));
        where.add(r -> vs.stream().anyMatch(v -> eq(r.get(key), v)));
        return this;
    }

    public AVQuery<T> whereContains(String key, String substring) {
        where.add(r -> r.get(key) instanceof String && ((String) r.get(key)).contains(substring));
        return this;
    }

    public AVQuery<T> include(String key) {
        includes.add(key);
        return this;
    }

    /**
     * Any value is kept as given, so a limit of Integer.MAX_VALUE returns every matching row,
     * unlike the LeanCloud service, which caps one query at 1000 results.
     */
    public AVQuery<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public AVQuery<T> setLimit(int limit) {
        return limit(limit);
    }

    public AVQuery<T> skip(int skip) {
        this.skip = skip;
        return this;
    }

    public AVQuery<T> orderByAscending(String key) {
        order = null;
        return addAscendingOrder(key);
    }

    public AVQuery<T> orderByDescending(String key) {
        order = null;
        return addDescendingOrder(key);
    }

    public AVQuery<T> addAscendingOrder(String key) {
        Comparator<Map<String, Object>> c = (a, b) -> cmp(a.get(key), b.get(key));
        order = order == null ? c : order.thenComparing(c);
        return this;
    }

    public AVQuery<T> addDescendingOrder(String key) {
        Comparator<Map<String, Object>> c = (a, b) -> cmp(b.get(key), a.get(key));
        order = order == null ? c : order.thenComparing(c);
        return this;
    }

    boolean matches(Map<String, Object> row) {
        for (Predicate<Map<String, Object>> p : where) if (!p.test(row)) return false;
        return true;
    }

    List<Map<String, Object>> rows() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : Backend.table(className).values()) if (matches(r)) out.add(r);
        return out;
    }

    // ---- synchronous forms (used by the cloud functions) ----

    @SuppressWarnings("unchecked")
    public List<T> find() throws AVException {
        List<Map<String, Object>> rows = rows();
        if (order != null) rows.sort(order);
        Set<String> inc = new HashSet<>();
        for (String i : includes)
            for (int p = i.indexOf('.'); ; p = i.indexOf('.', p + 1)) {
                inc.add(p < 0 ? i : i.substring(0, p));
                if (p < 0) break;
            }
        List<T> out = new ArrayList<>();
        for (Map<String, Object> r : rows.subList(Math.min(skip, rows.size()), Math.min(skip + limit, rows.size()))) {
            T o = (T) AVObject.instance(className);
            o.load(r, "", inc);
            out.add(o);
        }
        return out;
    }

    public T getFirst() throws AVException {
        int l = limit;
        List<T> found = limit(1).find();
        limit = l;
        if (found.isEmpty()) throw new AVException(101, "Object not found.");
        return found.get(0);
    }

    public T get(String objectId) throws AVException {
        return whereEqualTo("objectId", objectId).getFirst();
    }

    public int count() {
        return rows().size();
    }

    public void deleteAll() throws AVException {
        for (Map<String, Object> r : rows()) {
            AVObject o = AVObject.instance(className);
            o.load(r, "", Collections.<String>emptySet());
            o.delete();
        }
    }

    // ---- background forms ----

    public void findInBackground(FindCallback<T> cb) {
        AVObject.bg(this::find, cb::done);
    }

    public void getFirstInBackground(GetCallback<T> cb) {
        AVObject.bg(this::getFirst, cb::done);
    }

    public void getInBackground(String objectId, GetCallback<T> cb) {
        AVObject.bg(() -> get(objectId), cb::done);
    }

    public void countInBackground(CountCallback cb) {
        AVObject.bg(this::count, (n, e) -> cb.done(n == null ? 0 : n, e));
    }

    public void deleteAllInBackground(DeleteCallback cb) {
        AVObject.bg(() -> {
            deleteAll();
            return null;
        }, (r, e) -> cb.done(e));
    }
}
