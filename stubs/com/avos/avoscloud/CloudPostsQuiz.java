// Part of the LeanCloud replacement: the backend's cloud functions and save hooks for posts, post collections,
// topics and their replies, and quizzes, computed over the in-process store (registered from AVCloud).
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CloudPostsQuiz {
    private static final String[] TITLES = {"状元", "榜眼", "探花", "进士"};

    static void register() {
        Map<String, AVCloud.CloudFunction> f = AVCloud.FUNCTIONS;
        f.put("likePost", p -> like("LikePost", "post", "Post", p.get("postId"), 1, 4));
        f.put("unlikePost", p -> like("LikePost", "post", "Post", p.get("postId"), -1, 0));
        f.put("likeTopicReply", p -> like("LikeTopicReply", "topicReply", "TopicReply", p.get("topicReplyId"), 1, 10));
        f.put("unlikeTopicReply", p -> like("LikeTopicReply", "topicReply", "TopicReply", p.get("topicReplyId"), -1, 0));
        f.put("getPostLikers", p -> likers("LikePost", "post", "Post", p.get("postId"), p));
        f.put("getTopicReplyLikers", p -> likers("LikeTopicReply", "topicReply", "TopicReply", p.get("topicReplyId"), p));
        f.put("reportTopicReply", p -> {
            AVObject r = new AVObject("ReportTopicReply");
            r.put("user", me());
            r.put("topicReply", load("TopicReply", p.get("topicReplyId")));
            r.save();
            return ok(true);
        });
        f.put("createPost", p -> {
            AVObject work = load("Work", p.get("workId")), post = new AVObject("Post");
            post.put("channel", AVObject.createWithoutData("Channel", String.valueOf(p.get("channelId"))));
            post.put("work", work);
            post.put("workId", work.getInt("workId"));
            post.put("text", p.get("text"));
            post.put("audio", AVFile.from(String.valueOf(p.get("audioId")), Backend.row("_File", String.valueOf(p.get("audioId")))));
            post.put("duration", p.get("duration"));
            post.put("user", me());
            post.put("didCopyToChild", true);
            post.put("hide", false);
            post.save();
            return post;
        });
        f.put("addPostToPostCollection", p -> addPost("PostCollectionItem", "collection", load("PostCollection", p.get("postCollectionId")), p, "postsCount"));
        f.put("addPostToTopic", p -> addPost("TopicPost", "topic", load("Topic", p.get("topicId")), p, "itemsCount"));
        f.put("getSelectedPostCollections", p -> page(q("PostCollection").include("user").orderByDescending("createdAt"), p).find());
        // kind 1, the app's 话题 list (row "活动"), holds the 话题 (kind 0) and the 征集 (kind 1)
        f.put("getTopicsByKind", p -> page(q("Topic").whereContainedIn("kind", num(p.get("kind")) == 1 ? Arrays.asList(0, 1)
                : Arrays.asList(p.get("kind"))).orderByDescending("createdAt"), p).find());
        f.put("getTopicReplyComments", p -> page(q("TopicReplyComment").whereEqualTo("topicReply", ptr("TopicReply", p.get("topicReplyId")))
                .include("user").include("targetUser").orderByAscending("createdAt"), p).find());
        AVCloud.CloudFunction latest = p -> liked(replies(p).orderByDescending("createdAt").find());
        AVCloud.CloudFunction hot = p -> liked(replies(p).orderByDescending("likesCount").addDescendingOrder("createdAt").find());
        AVCloud.CloudFunction byUser = p -> liked(replies(p).whereEqualTo("user", ptr("_User", p.get("userId"))).orderByDescending("createdAt").find());
        AVCloud.CloudFunction myRank = p -> myRank(ranks(p.get("topicId")));
        AVCloud.CloudFunction rankPage = p -> {
            List<AVObject> all = ranks(p.get("topicId"));
            int n = per(p), from = Math.min(all.size(), (num(p.get("page")) - 1) * n);
            return new ArrayList<>(all.subList(from, Math.min(all.size(), from + n)));
        };
        for (String game : new String[]{"", "Jielong"}) {
            f.put("get" + game + "LatestTopicReplies", latest);
            f.put("get" + game + "HotTopicReplies", hot);
        }
        for (String game : new String[]{"Jielong", "Feihua"}) {
            f.put("getUser" + game + "s", byUser);
            f.put("getMy" + game + "ReplyRanks", myRank);
            f.put("get" + game + "ReplyRanks", rankPage);
        }

        f.put("getQuizs", p -> {
            List<AVObject> quizs = page(q("Quiz").orderByDescending("createdAt"), p).find();
            for (AVObject quiz : quizs) {
                AVObject r = myResult(quiz.getObjectId());
                quiz.put("isQuized", r != null);
                quiz.put("result", r);
            }
            return quizs;
        });
        f.put("getMyQuizResult", p -> myResult(p.get("quizId")));
        f.put("getQuizResults", p -> page(finished(ptr("Quiz", p.get("quizId"))).include("user"), p).find());
        f.put("getQuizQuestions", p -> q("QuizQuestion").whereEqualTo("quiz", ptr("Quiz", p.get("quizId"))).orderByAscending("createdAt").find());
        f.put("getMyQuizQuestionResults", p -> q("QuizQuestionResult").whereEqualTo("quiz", ptr("Quiz", p.get("quizId")))
                .whereEqualTo("user", me()).include("question").orderByAscending("createdAt").find());
        f.put("startQuiz", p -> {
            AVObject quiz = load("Quiz", p.get("quizId"));
            HashMap<String, Object> m = new HashMap<>();
            m.put("started", myResult(quiz.getObjectId()) != null);
            if (!(Boolean) m.get("started")) {
                AVObject r = new AVObject("QuizResult");
                r.put("quiz", quiz);
                r.put("user", me());
                r.put("startedAt", new Date());
                r.save();
                count(quiz, "usersCount", 1);
            }
            return m;
        });
        f.put("answerQuizQuestion", p -> answer(p, String.valueOf(p.getOrDefault("answer", ""))));
        f.put("skipQuizQuestion", p -> answer(p, null));

        AVCloud.AFTER_SAVE.put("PostComment", commented("post", 3, 2));
        AVCloud.AFTER_DELETE.put("PostComment", c -> count(c.getAVObject("post"), "commentsCount", -1));
        AVCloud.AFTER_SAVE.put("UpvotePostComment", u -> count(u.getAVObject("comment"), "upvotesCount", 1));
        AVCloud.AFTER_DELETE.put("UpvotePostComment", u -> count(u.getAVObject("comment"), "upvotesCount", -1));
        AVCloud.AFTER_SAVE.put("TopicReplyComment", commented("topicReply", 9, 9));
        AVCloud.AFTER_SAVE.put("TopicReply", r -> count(r.getAVObject("topic"), "itemsCount", 1));
        AVCloud.AFTER_SAVE.put("_Follower", r -> notify(r.getAVObject("user"), r.getAVObject("follower"), 6, null, null, null));
        AVCloud.AFTER_SAVE.put("Post", post -> {
            AVObject row = AVObject.createWithoutData("Post", post.getObjectId());
            row.put("isWorkAccessory", post.get("workId") != null || post.get("work") != null);
            // a post saved with the local workId only (notes, writings) is linked to its Work, which the screens read
            if (post.get("work") == null && post.get("workId") != null)
                for (AVObject w : q("Work").whereEqualTo("workId", post.get("workId")).limit(1).find()) row.put("work", w);
            row.save();
            posted(post, 1);
            for (AVObject follower : q("_Follower").whereEqualTo("user", post.get("user")).limit(Integer.MAX_VALUE).find()) {
                AVObject feed = new AVObject("Feed");
                feed.put("user", follower.get("follower"));
                feed.put("post", post);
                feed.put("associatedObjectCreatedAt", post.getCreatedAt());
                feed.save();
            }
        });
        AVCloud.AFTER_DELETE.put("Post", post -> {
            posted(post, -1);
            q("Feed").whereEqualTo("post", post).deleteAll();
        });
    }

    // ---- shared steps ----

    static AVUser me() throws AVException {
        if (AVUser.getCurrentUser() == null) throw new AVException(206, "The user cannot be altered by a client without the session.");
        return AVUser.getCurrentUser();
    }

    static AVQuery<AVObject> q(String cls) {
        return new AVQuery<>(cls);
    }

    static AVObject ptr(String cls, Object id) {
        return AVObject.createWithoutData(cls, String.valueOf(id));
    }

    /** The stored object (101 when there is none). */
    static AVObject load(String cls, Object id) throws AVException {
        return q(cls).get(String.valueOf(id));
    }

    static int num(Object v) {
        return v == null ? 1 : Integer.parseInt(String.valueOf(v));
    }

    /** Page size: perPage (Integer or String) or 15, the page size of the callers that send none. */
    static int per(Map<String, Object> p) {
        return p.containsKey("perPage") ? num(p.get("perPage")) : 15;
    }

    static AVQuery<AVObject> page(AVQuery<AVObject> query, Map<String, Object> p) {
        return query.limit(per(p)).skip((num(p.get("page")) - 1) * per(p));
    }

    static HashMap<String, Object> ok(boolean succeeded) {
        HashMap<String, Object> m = new HashMap<>();
        m.put("succeeded", succeeded);
        return m;
    }

    /** Adds n to a counter of a stored row (none when the row is gone). */
    static void count(AVObject o, String key, int n) throws AVException {
        if (o == null || Backend.row(o.getClassName(), o.getObjectId()) == null) return;
        AVObject row = AVObject.createWithoutData(o.getClassName(), o.getObjectId());
        row.increment(key, n);
        row.save();
    }

    static void notify(AVObject to, AVObject from, int kind, String key, AVObject about, String content) throws AVException {
        if (to == null || from == null || to.getObjectId().equals(from.getObjectId())) return;
        AVObject n = new AVObject("UserNotification");
        n.put("user", to);
        n.put("sender", from);
        n.put("kind", kind);
        if (key != null) n.put(key, about);
        n.put("content", content);
        n.save();
    }

    /** Like (n = 1) or unlike (n = -1) of the current user: succeeded only when it changed something. */
    static Map<String, Object> like(String cls, String key, String target, Object id, int n, int kind) throws AVException {
        AVUser me = me();
        AVObject t = load(target, id);
        AVQuery<AVObject> mine = q(cls).whereEqualTo("user", me).whereEqualTo(key, t);
        if ((n > 0) != (mine.count() == 0)) return ok(false);
        if (n > 0) {
            AVObject l = new AVObject(cls);
            l.put("user", me);
            l.put(key, t);
            l.save();
            notify(t.getAVObject("user"), me, kind, key, t, null);
        } else mine.deleteAll();
        count(t, "likesCount", n);
        count(t.getAVObject("user"), "receivedLikesCount", n);
        // a post's TopicPost rows carry its likesCount for the topic's hot tab
        for (AVObject tp : q("TopicPost").whereEqualTo("post", t).find()) count(tp, "likesCount", n);
        return ok(true);
    }

    static List<AVUser> likers(String cls, String key, String target, Object id, Map<String, Object> p) throws AVException {
        List<AVUser> users = new ArrayList<>();
        for (AVObject l : page(q(cls).whereEqualTo(key, ptr(target, id)).include("user").orderByDescending("createdAt"), p).find())
            users.add(l.getAVUser("user"));
        return users;
    }

    static Map<String, Object> addPost(String cls, String key, AVObject parent, Map<String, Object> p, String countKey) throws AVException {
        me();
        AVObject post = load("Post", p.get("postId"));
        if (q(cls).whereEqualTo(key, parent).whereEqualTo("post", post).count() > 0) return ok(false);
        AVObject item = new AVObject(cls);
        item.put(key, parent);
        item.put("post", post);
        item.save();
        count(parent, countKey, 1);
        return ok(true);
    }

    static AVQuery<AVObject> replies(Map<String, Object> p) {
        return page(q("TopicReply").whereEqualTo("topic", ptr("Topic", p.get("topicId"))).include("user").include("work").include("topic"), p);
    }

    /** Marks each reply with whether the current user likes it ("liked", which TopicReply.isLiked reads). */
    static List<AVObject> liked(List<AVObject> replies) {
        for (AVObject r : replies) r.put("liked", AVUser.getCurrentUser() != null
                && q("LikeTopicReply").whereEqualTo("user", AVUser.getCurrentUser()).whereEqualTo("topicReply", r).count() > 0);
        return replies;
    }

    /** Every user with replies in the topic, most replies first: rows (user, repliesCount, rank). */
    static List<AVObject> ranks(Object topicId) throws AVException {
        Map<String, AVObject> byUser = new LinkedHashMap<>();
        for (AVObject r : q("TopicReply").whereEqualTo("topic", ptr("Topic", topicId)).include("user").limit(Integer.MAX_VALUE).find()) {
            AVObject row = byUser.computeIfAbsent(r.getAVUser("user").getObjectId(), k -> new AVObject("TopicReplyRank"));
            row.put("user", r.getAVUser("user"));
            row.put("repliesCount", row.getInt("repliesCount") + 1);
        }
        List<AVObject> rows = new ArrayList<>(byUser.values());
        rows.sort((a, b) -> b.getInt("repliesCount") - a.getInt("repliesCount"));
        for (int i = 0; i < rows.size(); i++) rows.get(i).put("rank", i + 1);
        return rows;
    }

    /** The current user's rank row (rank 0 without replies), null when logged out. */
    static AVObject myRank(List<AVObject> rows) {
        AVUser me = AVUser.getCurrentUser();
        if (me == null) return null;
        for (AVObject r : rows) if (r.getAVUser("user").getObjectId().equals(me.getObjectId())) return r;
        AVObject none = new AVObject("TopicReplyRank");
        none.put("user", me);
        return none;
    }

    static AVCloud.Hook commented(String key, int toAuthor, int toTarget) {
        return c -> {
            AVObject on = load(c.getAVObject(key).getClassName(), c.getAVObject(key).getObjectId());
            AVObject target = c.getAVObject("targetUser");
            count(on, "commentsCount", 1);
            notify(target != null ? target : on.getAVObject("user"), c.getAVObject("user"), target != null ? toTarget : toAuthor,
                    key, on, c.getString("content"));
        };
    }

    /** A post made (n = 1) or removed (n = -1): its author's and the author's channel post counts. */
    static void posted(AVObject post, int n) throws AVException {
        count(post.getAVObject("user"), "postsCount", n);
        if (post.get("channel") == null) return;
        AVQuery<AVObject> s = q("UserChannelStatistic").whereEqualTo("user", post.get("user")).whereEqualTo("channel", post.get("channel"));
        AVObject stat = s.count() > 0 ? s.getFirst() : new AVObject("UserChannelStatistic");
        stat.put("user", post.get("user"));
        stat.put("channel", post.get("channel"));
        stat.increment("postsCount", n);
        stat.save();
    }

    static AVObject myResult(Object quizId) throws AVException {
        if (AVUser.getCurrentUser() == null) return null;
        List<AVObject> r = q("QuizResult").whereEqualTo("quiz", ptr("Quiz", quizId)).whereEqualTo("user", AVUser.getCurrentUser()).find();
        return r.isEmpty() ? null : r.get(0);
    }

    /** Finished results of a quiz in rank order: most correct answers, then the shortest time. */
    static AVQuery<AVObject> finished(AVObject quiz) {
        return q("QuizResult").whereEqualTo("quiz", quiz).whereGreaterThan("finishedAt", new Date(0))
                .orderByDescending("correctsCount").addAscendingOrder("duration");
    }

    /** Answers (answer null: skips) a question of the quiz the current user started; the last one finishes it. */
    static Map<String, Object> answer(Map<String, Object> p, String answer) throws AVException {
        AVUser me = me();
        AVObject question = load("QuizQuestion", p.get("questionId")), quiz = question.getAVObject("quiz");
        AVObject result = q("QuizResult").whereEqualTo("quiz", quiz).whereEqualTo("user", me).getFirst();
        AVQuery<AVObject> answered = q("QuizQuestionResult").whereEqualTo("quiz", quiz).whereEqualTo("user", me);
        if (q("QuizQuestionResult").whereEqualTo("question", question).whereEqualTo("user", me).count() > 0)
            throw new AVException(137, "The question is already answered.");
        int state = answer == null ? 0 : answer.equals(question.getString("answer")) ? 1 : 2;
        AVObject r = new AVObject("QuizQuestionResult");
        r.put("quiz", quiz);
        r.put("question", question);
        r.put("user", me);
        r.put("answer", answer);
        r.put("state", state);
        r.save();
        result.increment(new String[]{"skipsCount", "correctsCount", "incorrectsCount"}[state]);
        // the app plays the questions of kinds below 4
        long total = q("QuizQuestion").whereEqualTo("quiz", quiz).limit(Integer.MAX_VALUE).find().stream().filter(x -> x.getInt("kind") < 4).count();
        boolean last = answered.count() >= total;
        if (last) {
            Date end = new Date();
            result.put("finishedAt", end);
            result.put("duration", (int) ((end.getTime() - result.getDate("startedAt").getTime()) / 1000));
            result.put("correctness", result.getInt("correctsCount") / (double) total);
        }
        result.save();
        if (last) {
            List<AVObject> ranked = finished(quiz).limit(Integer.MAX_VALUE).find();
            for (int i = 0; i < ranked.size(); i++) {
                ranked.get(i).put("rank", i + 1);
                ranked.get(i).put("title", TITLES[Math.min(i, 3)]);
                ranked.get(i).save();
            }
        }
        return ok(true);
    }
}
