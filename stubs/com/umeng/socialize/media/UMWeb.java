// Stand-in for com.umeng.socialize.media.UMWeb (outside sharing service): a shared web link.
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
    final String url;

    public UMWeb(String url) {
        this.url = url;
    }
}
