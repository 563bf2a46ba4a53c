// Stand-in for io.rong.imkit.RongContext (a chat service, not rebuilt): the kit's context; the stand-in kit is
// never initialised with one, so getInstance() has none.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

public class RongContext extends ContextWrapper {
    private static RongContext instance;

    private RongContext(Context base) {
        super(base);
    }

    public static RongContext getInstance() {
        return instance;
    }
}
