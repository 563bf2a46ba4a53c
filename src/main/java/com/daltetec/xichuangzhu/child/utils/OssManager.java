/*
 * Holds one process-wide client for object storage and uploads local image or audio files to a
 * fixed bucket in the background. init() must run before any upload, because it builds the client
 * that upload() and uploadAudio() use. Each request is signed by a cloud function and carries a
 * server callback. The reply body from that callback is parsed for a url field. Results reach the
 * caller only through the single listener set with setOssListener. The listener and the task field
 * are shared by all uploads, so each new call or new listener replaces the previous one.
 */
package com.daltetec.xichuangzhu.child.utils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.child.XichuangzhuApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class OssManager {

    /**
     * Null until init() runs; built once and then reused for every upload.
     */
    private OSS oss;

    private OssManager(){}

    /**
     * Holder class: the JVM creates the instance only when getInstance() first touches this class,
     * and class initialisation makes that happen once even across threads.
     */
    private static class OssInstance{
        private static final OssManager instance = new OssManager();
    }

    public static OssManager getInstance(){
        return OssInstance.instance;
    }

    /**
     * Calling this more than once is harmless because the client is built only while it is null;
     * it returns the singleton so calls can chain, as in getInstance().init().upload(path).
     */
    public  OssManager init(){
        if (oss==null) {
            // content is signed by the cloud function
            OSSCustomSignerCredentialProvider credentialProvider = new OSSCustomSignerCredentialProvider() {
                @Override
                public String signContent(String content) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("content", content);
                    // If the cloud call throws, this initial value is returned unchanged.
                    String aliSign = "";
                    try {
                        // Uses the blocking cloud call, so the signature is ready before
                        // signContent returns to the storage SDK.
                        aliSign = (String) AVCloud.callFunction("getAliOSSSignature", params);
                    } catch (AVException e) {
                        e.printStackTrace();
                    }
                    return aliSign;
                }
            };
            // The endpoint can be overridden through a system property and otherwise uses the
            // built-in default.
            oss = new OSSClient(XichuangzhuApplication.getInstance(), System.getProperty("oss.endpoint", "http://oss-accelerate.aliyuncs.com"), credentialProvider);
        }
        return OssInstance.instance;
    }

    /**
     * Refers only to the most recent upload, since each upload call overwrites it.
     */
    OSSAsyncTask task;
    public void upload(String path) {
        // A random UUID key with a .jpg suffix keeps repeated uploads of the same local path from
        // overwriting one another in the bucket.
        PutObjectRequest put = new PutObjectRequest("xcz-static", UUID.randomUUID() + ".jpg", path);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });
        // After storing the object, the storage service posts this body, with its placeholders
        // filled in, to the callback address; whatever that endpoint answers comes back in
        // getServerCallbackReturnBody.
        put.setCallbackParam(new HashMap<String, String>() {
            {
                put("callbackUrl", "http://uploads.example/alioss/putCallback");
                put("callbackBody", "bucket=${bucket}&object=${object}&etag=${etag}&size=${size}&mimeType=${mimeType}" +
                        "&imageInfo.height=${imageInfo.height}&imageInfo.width=${imageInfo.width}&imageInfo.format=${imageInfo.format}");
            }
        });
        ObjectMetadata objectMetadata = new ObjectMetadata();
        // A device tag is always attached; the user id is added only when someone is logged in.
        Map<String, String> user = new HashMap<>();
        user.put("x-oss-meta-device", "android");
        if (AVUser.getCurrentUser()!=null) {
            user.put("x-oss-meta-user-id", AVUser.getCurrentUser().getObjectId());
        }
        objectMetadata.setUserMetadata(user);
        put.setMetadata(objectMetadata);
        // Returns at once; success or failure arrives later through the callback below.
        task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {

                // If the callback reply is not JSON or has no url field, upFail fires instead.
                String url = "";
                try {
                    JSONObject jo = new JSONObject(result.getServerCallbackReturnBody());
                    url = jo.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener!=null) {
                        listener.upFail();
                    }
                    return;
                }
                // The listener is read when the result arrives, so one set after the upload began
                // still receives it, and a null listener means the result is dropped.
                if (listener!=null) {
                    listener.upSucess(url);
                }
            }
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (listener!=null) {
                    listener.upFail();
                }
            }
        });
    }

    /**
     * Works like upload() except that the key ends in .mp3; it sends the same callback body, image
     * fields included.
     */
    public void uploadAudio(String path) {
        PutObjectRequest put = new PutObjectRequest("xcz-static", UUID.randomUUID() + ".mp3", path);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });
        put.setCallbackParam(new HashMap<String, String>() {
            {
                put("callbackUrl", "http://uploads.example/alioss/putCallback");
                put("callbackBody", "bucket=${bucket}&object=${object}&etag=${etag}&size=${size}&mimeType=${mimeType}" +
                        "&imageInfo.height=${imageInfo.height}&imageInfo.width=${imageInfo.width}&imageInfo.format=${imageInfo.format}");
            }
        });
        ObjectMetadata objectMetadata = new ObjectMetadata();
        Map<String, String> user = new HashMap<>();
        user.put("x-oss-meta-device", "android");
        if (AVUser.getCurrentUser()!=null) {
            user.put("x-oss-meta-user-id", AVUser.getCurrentUser().getObjectId());
        }
        objectMetadata.setUserMetadata(user);
        put.setMetadata(objectMetadata);
        task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {

                String url = "";
                try {
                    JSONObject jo = new JSONObject(result.getServerCallbackReturnBody());
                    url = jo.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener!=null) {
                        listener.upFail();
                    }
                    return;
                }
                if (listener!=null) {
                    listener.upSucess(url);
                }
            }
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (listener!=null) {
                    listener.upFail();
                }
            }
        });
    }

    /**
     * Only one listener is kept for the whole singleton, so overlapping uploads from different
     * screens all report to whichever listener was set last.
     */
    public void setOssListener(final OssUpListener listener) {
        this.listener = listener;
    }
    private OssUpListener listener;

    public interface OssUpListener{
        void upSucess(String url);
        void upFail();
    }
}
