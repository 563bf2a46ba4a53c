// Replacement of com.jude.library.imageprovider.OnImageSelectListener: told when an image was chosen, then
// given its local file, or told of a failure.
package com.jude.library.imageprovider;

import android.net.Uri;

public interface OnImageSelectListener {
    void onImageSelect();

    void onImageLoaded(Uri uri);

    void onError();
}
