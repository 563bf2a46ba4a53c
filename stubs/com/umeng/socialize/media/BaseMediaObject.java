// Stand-in for the media base of com.umeng.socialize.media (outside sharing service): title, description, thumb.
package com.umeng.socialize.media;

public abstract class BaseMediaObject {
    String title, description;
    UMImage thumb;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
