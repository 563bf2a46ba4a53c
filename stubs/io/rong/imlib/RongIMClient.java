// Stand-in for io.rong.imlib.RongIMClient (a chat service, not rebuilt): keeps the receive and connection
// listeners and the discussions it was given, and connects with a token.
package io.rong.imlib;

import android.text.TextUtils;

import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;

import java.util.HashMap;
import java.util.Map;

public class RongIMClient {
    private static final RongIMClient instance = new RongIMClient();
    private OnReceiveMessageListener receiveListener;
    private ConnectionStatusListener statusListener;
    private final Map<String, Discussion> discussions = new HashMap<>();

    public static RongIMClient getInstance() {
        return instance;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        instance.receiveListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        instance.statusListener = listener;
    }

    /** A token is "userId" or "userId:rest" (as the replaced token service issues it); an empty one is refused. */
    public static void connect(String token, ConnectCallback callback) {
        if (TextUtils.isEmpty(token)) {
            callback.onError(ErrorCode.RC_CONN_TOKEN_INCORRECT);
            return;
        }
        // Unlike the real client, which connects to the service and reports the user id it
        // returns, this stub connects nowhere and calls back at once with the part of the token
        // before the first colon.
        if (instance.statusListener != null) instance.statusListener.onChanged(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        callback.onSuccess(token.split(":")[0]);
    }

    public void putDiscussion(Discussion discussion) {
        discussions.put(discussion.getId(), discussion);
    }

    public void getDiscussion(String id, ResultCallback<Discussion> callback) {
        // Only discussions handed to putDiscussion are found here, while the real client asks the
        // service.
        Discussion discussion = discussions.get(id);
        if (discussion != null) callback.onSuccess(discussion);
        else callback.onError(ErrorCode.NOT_IN_DISCUSSION);
    }

    public enum ErrorCode {
        RC_CONN_TOKEN_INCORRECT, NOT_IN_DISCUSSION
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    /** Implementers see ConnectionStatusListener.ConnectionStatus through the inherited StatusNames. */
    public interface ConnectionStatusListener extends StatusNames {
        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            CONNECTED("Connect Success."), CONNECTING("Connecting"), DISCONNECTED("Disconnected");
            private final String message;

            ConnectionStatus(String message) {
                this.message = message;
            }

            public String getMessage() {
                return message;
            }
        }
    }

    public interface StatusNames {
        interface ConnectionStatusListener extends RongIMClient.ConnectionStatusListener {
        }
    }
}
