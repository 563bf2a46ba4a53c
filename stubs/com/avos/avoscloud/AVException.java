// Replacement of LeanCloud's Android SDK (com.avos.avoscloud) over an in-process store: an error of the service; its message is the
// service's JSON {"code":N,"error":"..."}, which callers parse.
package com.avos.avoscloud;

import org.json.JSONObject;

public class AVException extends Exception {
    public AVException(int code, String error) {
        super("{\"code\":" + code + ",\"error\":" + JSONObject.quote(error) + "}");
    }
}
