// Replacement of LeanCloud's Android SDK (com.avos.avoscloud) over an in-process store: AVCloud, calling the cloud
// functions by name from the FUNCTIONS registry (they run in-process against the store, as the current user), and
// the AFTER_SAVE / AFTER_DELETE hooks that the store runs per class. Both are filled in the static block below.
package com.avos.avoscloud;

import java.util.HashMap;
import java.util.Map;

public class AVCloud {
    public interface CloudFunction {
        /** call results are plain Maps (HashMap)/Lists/Strings/Booleans/Numbers; rpc results AVObjects or Lists of them. */
        Object call(Map<String, Object> params) throws AVException;
    }

    public interface Hook {
        void run(AVObject object) throws AVException;
    }

    public static final Map<String, CloudFunction> FUNCTIONS = new HashMap<>();
    /** By class name: run after an object is created / deleted. */
    public static final Map<String, Hook> AFTER_SAVE = new HashMap<>(), AFTER_DELETE = new HashMap<>();

    static {
        CloudPostsQuiz.register();
        CloudAccountWorks.register();
    }

    @SuppressWarnings("unchecked")
    static Object run(String name, Map<String, ?> params) throws AVException {
        CloudFunction f = FUNCTIONS.get(name);
        if (f == null) throw new AVException(1, "LeanEngine not found function named '" + name + "' for app.");
        return f.call(params == null ? new HashMap<String, Object>() : new HashMap<String, Object>(params));
    }

    @SuppressWarnings("unchecked")
    public static <T> T callFunction(String name, Map<String, ?> params) throws AVException {
        return (T) run(name, params);
    }

    @SuppressWarnings("unchecked")
    public static <T> void callFunctionInBackground(final String name, final Map<String, ?> params, final FunctionCallback<T> cb) {
        AVObject.bg(() -> (T) run(name, params), cb::done);
    }

    @SuppressWarnings("unchecked")
    public static <T> void rpcFunctionInBackground(final String name, final Map<String, ?> params, final FunctionCallback<T> cb) {
        AVObject.bg(() -> (T) run(name, params), cb::done);
    }
}
