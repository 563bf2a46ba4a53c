// Part of the LeanCloud replacement: the backend's cloud functions for launch, accounts, sign-in data, chat and OSS
// signing, works, authors, 诗单 (List / ListWork) and likes of them, banners and the store, computed over the in-process
// store (registered from AVCloud), with the hooks that keep List.worksCount and _User.listsCount/publicListsCount.
// Rows that no client writes are read as a test or a run puts them: LaunchImage (kind, image, post, postCollection,
// url; newest), AndroidVersion (versionCode; newest), BannerImage, Store (newest), Product, List.selected,
// Post.selected (audio channel), CollectionWork (collectionId, workId: a local collection's works).
package com.avos.avoscloud;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static com.avos.avoscloud.CloudPostsQuiz.*;

final class CloudAccountWorks {
    /** The backend's OSS key pair (the loopback object server of stubs/localserver doesn't check signatures). */
    private static final String OSS_KEY_ID = "xcz-local", OSS_KEY_SECRET = "xcz-local-secret";
    private static final String AUDIO_CHANNEL = "56ebd9e57db2a20052ff4c96";

    static void register() {
        Map<String, AVCloud.CloudFunction> f = AVCloud.FUNCTIONS;
        f.put("getLaunchImageForChild", p -> {
            AVObject o = latest("LaunchImage");
            if (o == null) return null;
            HashMap<String, Object> m = map("kind", o.getInt("kind"));
            m.put("imageUrl", o.getAVFile("image") == null ? null : o.getAVFile("image").getUrl());
            m.put("postId", id(o.get("post")));
            m.put("postCollectionId", id(o.get("postCollection")));
            m.put("url", o.getString("url"));
            return m;
        });
        f.put("getAndroidVersion", p -> {
            AVObject o = latest("AndroidVersion");
            return o == null ? null : o.getInt("versionCode");
        });
        f.put("getUserAuthDataByQQAccessToken", p -> {
            for (Map<String, Object> r : Backend.table("_User").values()) {
                Map<String, Object> qq = auth(r, "qq");
                if (qq != null && qq.get("access_token") != null && qq.get("access_token").equals(p.get("accessToken"))) {
                    HashMap<String, Object> m = map("unionId", r.get("qqUnionId"));
                    m.put("access_token", qq.get("access_token"));
                    m.put("expires_in", qq.get("expires_at"));
                    m.put("openid", qq.get("uid"));
                    return m;
                }
            }
            return null;
        });
        f.put("getUserAuthDataByWechatUnionId_v2", p -> {
            Map<String, Object> r = AVUser.row("wechatUnionId", p.get("unionId")), wx = r == null ? null : auth(r, "weixin");
            if (wx == null) return null;
            HashMap<String, Object> m = map("access_token", wx.get("access_token"));
            m.put("expires_in", wx.get("expires_at"));
            m.put("openid", wx.get("uid"));
            return m;
        });
        f.put("getNonRepetitiveUsername", p -> {
            Object name = p.get("username");
            for (int i = 1; AVUser.row("username", name) != null; i++) name = p.get("username") + String.valueOf(i);
            return name;
        });
        f.put("closeAccount", p -> {
            me().delete();
            AVUser.logOut();
            return ok(true);
        });
        f.put("getUserRelationData", p -> {
            AVObject u = ptr("_User", p.get("userId")), t = ptr("_User", p.get("targetUserId"));
            HashMap<String, Object> m = map("blocked", rows("BlockUser", "user", u, "targetUser", t).count() > 0);
            m.put("blockedBy", rows("BlockUser", "user", t, "targetUser", u).count() > 0);
            m.put("followed", rows("_Followee", "user", u, "followee", t).count() > 0);
            m.put("followedBy", rows("_Followee", "user", t, "followee", u).count() > 0);
            return m;
        });
        // The token here is only the user's objectId, a colon and a new id, whereas real RongCloud
        // tokens are issued by RongCloud's own server API.
        f.put("getRongCloudToken", p -> load("_User", p.get("userId")).getObjectId() + ":" + Backend.newId());
        f.put("getUserInfoForRongCloud", p -> {
            AVObject u = load("_User", p.get("userId"));
            HashMap<String, Object> m = map("username", u.getString("username"));
            m.put("avatarUrl", u.getAVFile("avatar") == null ? "" : u.getAVFile("avatar").getUrl());
            return m;
        });
        f.put("getAliOSSSignature", p -> {
            try {
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(new SecretKeySpec(OSS_KEY_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
                byte[] sig = mac.doFinal(String.valueOf(p.get("content")).getBytes(StandardCharsets.UTF_8));
                return "OSS " + OSS_KEY_ID + ":" + Base64.encodeToString(sig, Base64.NO_WRAP);
            } catch (GeneralSecurityException e) {
                throw new AVException(1, e.getMessage());
            }
        });

        f.put("searchWorks", p -> {
            String tr = "1".equals(p.get("tr")) ? "Tr" : "";
            List<AVQuery<AVObject>> any = new ArrayList<>();
            for (String k : new String[]{"title", "authorName", "content"})
                any.add(q("Work").whereContains(k + tr, String.valueOf(p.get("q"))));
            return AVQuery.or(any).include("author").find();
        });
        f.put("getAuthorsByDynasty", p -> page(AVQuery.or(Arrays.asList(q("Author").whereEqualTo("dynasty", p.get("dynasty")),
                q("Author").whereEqualTo("dynastyTr", p.get("dynasty")))).orderByDescending("worksCount"), p).find());
        f.put("checkLikeWork", p -> liked("LikeWork", "work", ptr("Work", p.get("workId"))));
        f.put("checkLikeAuthor", p -> liked("LikeAuthor", "author", ptr("Author", p.get("authorId"))));
        f.put("likeAuthor", p -> ok(mark("LikeAuthor", "author", ptr("Author", p.get("authorId")))));
        f.put("unlikeAuthor", p -> unmark("LikeAuthor", "author", ptr("Author", p.get("authorId"))));
        f.put("checkLikeList", p -> liked("LikeList", "list", ptr("List", p.get("listId"))));
        f.put("likeList", p -> ok(mark("LikeList", "list", ptr("List", p.get("listId")))));
        f.put("unlikeList", p -> unmark("LikeList", "list", ptr("List", p.get("listId"))));
        f.put("createListWithWork", p -> {
            AVObject list = new AVObject("List");
            list.put("name", p.get("name"));
            list.put("user", me());
            list.put("secret", p.get("secret"));
            list.put("worksCount", 0);
            list.put("showOrder", next(q("List").whereEqualTo("user", me())));
            list.save();
            return ok(addWork(list, p.get("workId")));
        });
        f.put("addWorkToList", p -> {
            AVObject list = load("List", p.get("listId"));
            return ok(me().getObjectId().equals(id(list.get("user"))) && addWork(list, p.get("workId")));
        });
        f.put("getSelectedLists", p -> page(q("List").whereEqualTo("selected", true).include("user").orderByDescending("createdAt"), p).find());
        f.put("getWorkLists", p -> page(q("List").whereContainedIn("objectId", column(q("ListWork").whereEqualTo("work", ptr("Work", p.get("workId"))), "list"))
                .whereEqualTo("secret", false).include("user").orderByDescending("createdAt"), p).find());
        f.put("getSelectedAudios", p -> posts().whereEqualTo("work", ptr("Work", p.get("workId")))
                .whereEqualTo("channel", ptr("Channel", AUDIO_CHANNEL)).whereEqualTo("selected", true).find());
        f.put("getCollectionPosts", p -> page(posts().whereContainedIn("workId",
                column(q("CollectionWork").whereEqualTo("collectionId", p.get("collectionId")), "workId")), p).find());

        f.put("getAndroidBannerImages", p -> banners().find());
        f.put("getBannerImagesForChild", p -> banners().whereContainedIn("kind", Arrays.asList(1, 2, 3, 4)).find());
        f.put("getGugongStoreInfo", p -> latest("Store"));
        f.put("getGugongProducts", p -> page(q("Product"), p).find());

        AVCloud.Hook lists = o -> {
            AVObject u = o.getAVObject("user");
            recount(u, "listsCount", q("List").whereEqualTo("user", u));
            recount(u, "publicListsCount", q("List").whereEqualTo("user", u).whereEqualTo("secret", false));
        };
        AVCloud.Hook works = o -> recount(o.getAVObject("list"), "worksCount", q("ListWork").whereEqualTo("list", o.getAVObject("list")));
        AVCloud.AFTER_SAVE.put("List", lists);
        AVCloud.AFTER_DELETE.put("List", lists);
        AVCloud.AFTER_SAVE.put("ListWork", works);
        AVCloud.AFTER_DELETE.put("ListWork", works);
    }

    // ---- shared steps (with CloudPostsQuiz's me, q, ptr, load, page, ok) ----

    private static HashMap<String, Object> map(String key, Object value) {
        HashMap<String, Object> m = new HashMap<>();
        m.put(key, value);
        return m;
    }

    private static String id(Object pointer) {
        return pointer instanceof AVObject ? ((AVObject) pointer).getObjectId() : null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> auth(Map<String, Object> userRow, String platform) {
        Map<String, Object> all = (Map<String, Object>) userRow.get("authData");
        return all == null ? null : (Map<String, Object>) all.get(platform);
    }

    /** The newest row of a class that only the service's operators fill, or null. */
    private static AVObject latest(String cls) throws AVException {
        List<AVObject> l = q(cls).orderByDescending("createdAt").limit(1).find();
        return l.isEmpty() ? null : l.get(0);
    }

    private static AVQuery<AVObject> rows(String cls, String k1, Object v1, String k2, Object v2) {
        return q(cls).whereEqualTo(k1, v1).whereEqualTo(k2, v2);
    }

    /** The current user's rows of cls (user, key) for the target. */
    private static AVQuery<AVObject> mine(String cls, String key, AVObject target) throws AVException {
        return rows(cls, "user", me(), key, target);
    }

    private static HashMap<String, Object> liked(String cls, String key, AVObject target) throws AVException {
        return map("liked", mine(cls, key, target).count() > 0);
    }

    private static HashMap<String, Object> unmark(String cls, String key, AVObject target) throws AVException {
        mine(cls, key, target).deleteAll();
        return ok(true);
    }

    /** Keeps one row of cls (user, key, showOrder) of the current user for the target, on top of the user's others. */
    private static boolean mark(String cls, String key, AVObject target) throws AVException {
        if (mine(cls, key, target).count() > 0) return true;
        AVObject row = new AVObject(cls);
        row.put("user", me());
        row.put(key, target);
        row.put("showOrder", next(q(cls).whereEqualTo("user", me())));
        row.save();
        return true;
    }

    /** A showOrder above every row of the query (lists show showOrder descending). */
    private static int next(AVQuery<AVObject> rows) throws AVException {
        List<AVObject> top = rows.orderByDescending("showOrder").limit(1).find();
        return top.isEmpty() ? 0 : top.get(0).getInt("showOrder") + 1;
    }

    /** Puts the work on top of the list once; a work in one's list is one's collected (liked) work. */
    private static boolean addWork(AVObject list, Object workId) throws AVException {
        AVObject work = ptr("Work", workId);
        if (rows("ListWork", "list", list, "work", work).count() > 0) return false;
        AVObject row = new AVObject("ListWork");
        row.put("list", list);
        row.put("work", work);
        row.put("showOrder", next(q("ListWork").whereEqualTo("list", list)));
        row.save();
        return mark("LikeWork", "work", work);
    }

    /** One field of each row of the query (pointers as objectIds), up to the service's 1000. */
    private static List<Object> column(AVQuery<AVObject> rows, String key) throws AVException {
        List<Object> l = new ArrayList<>();
        for (AVObject o : rows.limit(1000).find()) l.add(o.get(key) instanceof AVObject ? id(o.get(key)) : o.get(key));
        return l;
    }

    private static AVQuery<AVObject> posts() {
        return q("Post").whereEqualTo("hide", false).include("user").include("work").include("channel").orderByDescending("createdAt");
    }

    private static AVQuery<AVObject> banners() {
        return q("BannerImage").include("post.user").include("post.work").include("post.channel").include("postCollection.user")
                .include("topic").include("quiz");
    }

    /** Sets a counter of a stored row to the number of rows of the query (none when the row is gone). */
    private static void recount(AVObject o, String key, AVQuery<AVObject> rows) throws AVException {
        if (o == null || Backend.row(o.getClassName(), o.getObjectId()) == null) return;
        AVObject row = AVObject.createWithoutData(o.getClassName(), o.getObjectId());
        row.put(key, rows.count());
        row.save();
    }
}
