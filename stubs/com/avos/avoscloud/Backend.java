// Replacement of LeanCloud's Android SDK (com.avos.avoscloud) over an in-process store: the store itself, standing
// in for the LeanCloud service. One table of rows per class; a row maps field names to plain values (String, Number,
// Boolean, Date, List, Map) or Ptr references to other rows ("_File" rows hold the files). Column defaults are the
// service's schema defaults that the app's queries and unboxing rely on.
package com.avos.avoscloud;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

final class Backend {
    static final class Ptr {
        final String cls, id;

        Ptr(String cls, String id) {
            this.cls = cls;
            this.id = id;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Ptr && cls.equals(((Ptr) o).cls) && Objects.equals(id, ((Ptr) o).id);
        }

        @Override
        public int hashCode() {
            return Objects.hash(cls, id);
        }
    }

    static final Map<String, Map<String, Object>> DEFAULTS = new HashMap<>();
    static Map<String, Map<String, Map<String, Object>>> tables = new HashMap<>();
    private static long last;

    static {
        defaults("_User", "bindQQ", false, "bindWechat", false, "bindWeibo", false);
        defaults("Post", "hide", false, "selected", false, "sticked", false, "stickedInChannel", false);
        defaults("PostComment", "hide", false);
        defaults("PostCollectionItem", "hide", false);
        defaults("TopicPost", "hide", false);
        defaults("RecommendWork", "processing", true);
        defaults("WorkErrata", "processing", true);
    }

    static void defaults(String cls, Object... kv) {
        Map<String, Object> m = DEFAULTS.computeIfAbsent(cls, k -> new HashMap<>());
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
    }

    static void reset() {
        tables = new HashMap<>();
    }

    static Map<String, Map<String, Object>> table(String cls) {
        return tables.computeIfAbsent(cls, k -> new LinkedHashMap<>());
    }

    static Map<String, Object> row(String cls, String id) {
        return id == null ? null : table(cls).get(id);
    }

    /** A new row holding the class's defaults, under the given id (seed data) or a new one. */
    static Map<String, Object> insert(String cls, String id) {
        Map<String, Object> r = new HashMap<>(DEFAULTS.getOrDefault(cls, Collections.emptyMap()));
        if (id == null) id = newId();
        Date d = now();
        r.put("objectId", id);
        r.put("createdAt", d);
        r.put("updatedAt", d);
        table(cls).put(id, r);
        return r;
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    /** Strictly increasing times, so that createdAt orders rows the way they were made. */
    static synchronized Date now() {
        last = Math.max(System.currentTimeMillis(), last + 1);
        return new Date(last);
    }
}
