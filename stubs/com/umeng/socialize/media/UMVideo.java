// Stand-in for com.umeng.socialize.media.UMVideo (outside sharing service): a shared video link.
package com.umeng.socialize.media;

public class UMVideo extends BaseMediaObject {
    final String url;

    public UMVideo(String url) {
        this.url = url;
    }
}
