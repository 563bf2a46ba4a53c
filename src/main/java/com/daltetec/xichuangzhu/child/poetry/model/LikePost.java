/*
 * AVObject subclass registered under class name "Post" that wraps a community post with typed
 * getters over its stored fields: text, title, the work pointer, counts, media files, user and
 * channel. A post's kind is found by comparing the objectId of its channel pointer with the fixed
 * channel-id constants. getChannel returns "" when there is no channel, so every isXxxPost check
 * is then false. Getters for media files, the user and the channel return "" when the related
 * object is absent. liked, likeRecord and isCollected are plain Java fields kept only in memory,
 * set and read by callers; they are never stored through put.
 */
package com.daltetec.xichuangzhu.child.poetry.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("Post")
public class LikePost extends AVObject {
    /**
     * Channel object ids that getChannel results are compared with; each isXxxPost method uses
     * exactly one of them.
     */
    public static final String NOTE_CHANNEL = "56f5f82a75c4cd4ccfc39ba3";
    public static final String MUSIC_CHANNEL = "58e728258d6d81006174b7f1";
    public static final String DAYREWAR_CHANNEL = "56ebd926f3609a00545a5a73";
    public static final String AUDIO_CHANNEL = "56ebd9e57db2a20052ff4c96";
    public static final String WRITING_CHANNEL = "56ebd9b4816dfa0052dc3618";
    public static final String DRAW_CHANNEL = "56ebdd3f731956005d0d557f";
    public static final String PICTURE_CHANNEL = "56ebd7ebda2f60004c8218d2";
    public static final String ORIGINAL_CHANNEL = "56ebdbaf731956005c24be9a";
    public static final String MARKET_CHANNEL = "58ca1ff5570c3500588e9d70";
    /**
     * Like state in memory only. likeRecord keeps the related like object, and none of these three
     * fields is written to the post's data.
     */
    private boolean liked;
    private AVObject likeRecord;
    private boolean isCollected = false;

    public int getLikesCount() {
        return getInt("likesCount");
    }

    public int getCommentsCount() {
        return getInt("commentsCount");
    }

    /**
     * The "text" field is exposed under the name quote, and setQuote writes back to it.
     */
    public String getQuote() {
        return getString("text");
    }

    public void setQuote(String quote) {
        put("text", quote);
    }

    public String getTitle() {
        return getString("title");
    }

    public void setTitle(String title) {
        put("title", title);
    }

    /**
     * The work pointer is cast to Works, so it must have been loaded as that subclass or the cast
     * throws.
     */
    public Works getWorks() {
        return (Works) getAVObject("work");
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public AVObject getLikeRecord() {
        return likeRecord;
    }

    public void setLikeRecord(AVObject likeRecord) {
        this.likeRecord = likeRecord;
    }

    /**
     * Appends the query "?imageView2/2/w/<width>" to the file URL; a width of 300 gives url +
     * "?imageView2/2/w/300". Returns "" when no image is attached.
     */
    public String getImageUrl(int width) {
        if (this.getAVFile("image") == null) {
            return "";
        }
        return this.getAVFile("image").getUrl() + "?imageView2/2/w/" + String.valueOf(width);
    }

    public String getImageUrl() {
        if (this.getAVFile("image") == null) {
            return "";
        }
        return this.getAVFile("image").getUrl();
    }

    /**
     * Uses String.equals on getChannel's result, which is never null, so a missing channel gives
     * false instead of throwing.
     */
    public boolean isDayRewarPost() {
        return getChannel().equals(DAYREWAR_CHANNEL);
    }

    public boolean isNotePost() {
        return getChannel().equals(NOTE_CHANNEL);
    }

    public boolean isWritingPost() {
        return getChannel().equals(WRITING_CHANNEL);
    }

    public boolean isAudioPost() {
        return getChannel().equals(AUDIO_CHANNEL);
    }

    public boolean isDrawPost() {
        return getChannel().equals(DRAW_CHANNEL);
    }

    public boolean isPicturePost() {
        return getChannel().equals(PICTURE_CHANNEL);
    }

    public boolean isOriginalPost() {
        return getChannel().equals(ORIGINAL_CHANNEL);
    }

    public boolean isMusicPost() {
        return getChannel().equals(MUSIC_CHANNEL);
    }

    public boolean isMarketPost() {
        return getChannel().equals(MARKET_CHANNEL);
    }

    /**
     * Returns the objectId of the channel pointer, which is the value the constants above are
     * compared with.
     */
    public String getChannel() {
        if (getAVObject("channel") == null) {
            return "";
        } else {
            return this.getAVObject("channel").getObjectId();
        }
    }

    /**
     * The duration is read as an int, so the returned float never has a fractional part.
     */
    public float getDuration() {
        int dur = (int) getInt("duration");
        return (float) dur;
    }

    public String getAudioUrl() {
        if (this.getAVFile("audio") == null) {
            return "";
        }
        return this.getAVFile("audio").getUrl();
    }

    /**
     * A user without an avatar makes getAVFile return null, and the getUrl call then throws. The
     * catch leaves avatarUrl as "", the same result as having no user.
     */
    public String getAvatarUrl(int width) {
        if (getAVUser("user") == null) {
            return "";
        }
        String avatarUrl = "";
        try {
            avatarUrl = getAVUser("user").getAVFile("avatar").getUrl() + "?imageView2/2/w/" + String.valueOf(width);
        } catch (Exception e) {
        }
        return avatarUrl;
    }

    /**
     * Returns the username of the linked user, or "" when the post has no user.
     */
    public String getAuthorName() {
        if (getAVUser("user") == null) {
            return "";
        }
        return this.getAVUser("user").getString("username");
    }

    /**
     * Reads the name field of the channel object, which must be loaded for the value to be
     * present.
     */
    public String getChannelName() {
        if (getAVObject("channel") == null) {
            return "";
        }
        return this.getAVObject("channel").getString("name");
    }

    /**
     * Read directly from "productUrl" with no fallback, unlike the file URL getters that return
     * "".
     */
    public String getMarketUrl() {
        return this.getString("productUrl");
    }

    public void setCollected(boolean collected) {
        isCollected = collected;
    }

    public boolean getCollected() {
        return isCollected;
    }

    //video
    public String getVideoUrl() {
        if (this.getAVFile("video") == null) {
            return "";
        }
        return this.getAVFile("video").getUrl();
    }

    /**
     * The dimensions are read straight from the videoWidth and videoHeight fields.
     */
    public int getVideoWidth() {
        return getInt("videoWidth");
    }

    public int getVideoHeight() {
        return getInt("videoHeight");
    }

    /**
     * Returns the cover image URL, or "" when no cover file is attached.
     */
    public String getVideoCover() {
        if (this.getAVFile("videoCover") == null) {
            return "";
        }
        return this.getAVFile("videoCover").getUrl();
    }

    @Override
    public String toString() {
        // Prints only the three in-memory fields, not the stored post data.
        return "LikePost{" +
                ", liked=" + liked +
                ", likeRecord=" + likeRecord +
                ", isCollected=" + isCollected +
                '}';
    }
}
