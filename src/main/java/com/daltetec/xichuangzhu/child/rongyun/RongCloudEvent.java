/*
 * Connects one object to the RongCloud IM kit as its provider of user, group and location data,
 * and as its listener for sending, receiving, connection status and clicks in chats and the chat
 * list. It also replaces the kit's DefaultExtensionModule with MyCustomExtension. init builds the
 * single instance under a class lock, and the constructor registers every listener, so getInstance
 * returns null until init has run. User names and portraits come from an AVCloud cloud function
 * called in the background; a placeholder returned at once is pushed into the kit's cache when the
 * call succeeds. Most other callbacks only log and return false.
 */
package com.daltetec.xichuangzhu.child.rongyun;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GetCallback;
import com.daltetec.xichuangzhu.child.me.MyHomePageActivity;
import com.daltetec.xichuangzhu.child.rongyun.plugin.MyCustomExtension;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;
import com.nostra13.universalimageloader.utils.L;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.DiscussionNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.PublicServiceMultiRichContentMessage;
import io.rong.message.PublicServiceRichContentMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RongCloudEvent implements RongIMClient.OnReceiveMessageListener,
        RongIM.OnSendMessageListener,
        RongIM.UserInfoProvider,
        RongIM.GroupInfoProvider,
        RongIM.ConversationBehaviorListener,
        RongIMClient.ConnectionStatusListener,
        RongIM.ConversationListBehaviorListener,
        Handler.Callback,
        RongIM.GroupUserInfoProvider, RongIM.LocationProvider {

    /**
     * RongCloudEvent 单例
     */
    private static RongCloudEvent mRongCloudInstance;
    /**
     * Log tag for most messages here; onSend and onSent also log under a fixed tag of their own.
     */
    private static final String TAG = RongCloudEvent.class.getSimpleName();

    /**
     * The double null check means only the first call builds the instance and registers listeners.
     * Later calls, with any context, change nothing.
     */
    public static void init(Context context) {
        if (mRongCloudInstance == null) {
            synchronized (RongCloudEvent.class) {
                if (mRongCloudInstance == null) {
                    mRongCloudInstance = new RongCloudEvent(context);
                }
            }
        }
    }

    /**
     * @param context 上下文（未使用）
     */
    private RongCloudEvent(Context context) {
        initDefaultListener();
    }

    /**
     * 单利模式获取RongCloudEvent的唯一实例。
     *
     * @return RongCloudEvent单例
     */
    public static RongCloudEvent getInstance() {
        return mRongCloudInstance;
    }

    private void initDefaultListener() {

        // The second argument asks the kit to cache the UserInfo this provider returns, so
        // getUserInfo is not called for every message.
        RongIM.setUserInfoProvider(this, true);
        RongIM.setGroupInfoProvider(this, true);
        /**
         * 设置会话界面操作的监听器。
         */
        RongIM.setConversationBehaviorListener(this);
        RongIM.setConversationListBehaviorListener(this);
        RongIM.getInstance().setSendMessageListener(this); // 设置消息发送监听器。
        RongIM.setLocationProvider(this); //设置地理位置提供者

        // Makes outgoing messages carry the sender's user info, so receivers can show a name
        // before their own provider lookup finishes.
        RongIM.getInstance().setMessageAttachedUserInfo(true); //设置消息体内携带用户信息。
        setOtherListener();
    }

    /**
     * 设置消息接收和连接状态的监听器，并用自定义扩展模块替换默认扩展模块。
     */
    public void setOtherListener() {
        RongIM.getInstance();
        RongIM.setOnReceiveMessageListener(this);
        RongIM.getInstance();
        RongIM.setConnectionStatusListener(this);
        // Takes the first DefaultExtensionModule in the registered list and replaces it. If the
        // list is null or holds no such module, nothing is removed and MyCustomExtension is not
        // registered.
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule defaultModule = null;
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            if (defaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                RongExtensionManager.getInstance().registerExtensionModule(new MyCustomExtension());
            }
        }
    }

    /**
     * Casts the launcher icon to BitmapDrawable, so a launcher icon of any other drawable type
     * makes this throw ClassCastException.
     */
    private Bitmap getAppIcon() {
        BitmapDrawable bitmapDrawable = (BitmapDrawable) RongContext.getInstance().getApplicationInfo().loadIcon(RongContext.getInstance().getPackageManager());
        return bitmapDrawable.getBitmap();
    }

    /**
     * Returning false lets the kit handle link clicks in its default way.
     */
    @Override
    public boolean onMessageLinkClick(Context context, String s) {
        return false;
    }

    /**
     * Portrait taps and long presses in the chat list are not consumed, so the kit's default
     * handling runs.
     */
    @Override
    public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String s) {
        return false;
    }

    @Override
    public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String s) {
        return false;
    }

    /**
     * Empty body: locationCallback is never invoked, so no location is ever delivered.
     */
    @Override
    public void onStartLocation(Context context, LocationCallback locationCallback) {
    }


    /**
     * 收到消息的处理。
     *
     * @param message 收到的消息实体。
     * @param left    剩余未拉取消息数目。
     * @return 收到消息是否处理完成，true 表示自己处理铃声和后台通知等，false 走融云默认处理方式。
     */
    @Override
    public boolean onReceived(Message message, int left) {

        // The branches are tested in order and the first matching content type wins. Only
        // discussion notifications trigger work beyond logging.
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof TextMessage) {//文本消息
            TextMessage textMessage = (TextMessage) messageContent;
            L.d(TAG, "onReceived-TextMessage:" + textMessage.getContent());
        } else if (messageContent instanceof ImageMessage) {//图片消息
            ImageMessage imageMessage = (ImageMessage) messageContent;
            L.d(TAG, "onReceived-ImageMessage:" + imageMessage.getRemoteUri());
        } else if (messageContent instanceof VoiceMessage) {//语音消息
            VoiceMessage voiceMessage = (VoiceMessage) messageContent;
            L.d(TAG, "onReceived-voiceMessage:" + voiceMessage.getUri().toString());
        } else if (messageContent instanceof RichContentMessage) {//图文消息
            RichContentMessage richContentMessage = (RichContentMessage) messageContent;
            L.d(TAG, "onReceived-RichContentMessage:" + richContentMessage.getContent());
        } else if (messageContent instanceof InformationNotificationMessage) {//小灰条消息
            InformationNotificationMessage informationNotificationMessage = (InformationNotificationMessage) messageContent;
            L.e(TAG, "onReceived-informationNotificationMessage:" + informationNotificationMessage.getMessage());
        } else if (messageContent instanceof DiscussionNotificationMessage) {
            DiscussionNotificationMessage discussionNotificationMessage = (DiscussionNotificationMessage) messageContent;
            L.d(TAG, "onReceived-discussionNotificationMessage:getExtra;" + discussionNotificationMessage.getOperator());
            // A discussion notification can change the discussion's name or members, so the
            // discussion is fetched again by its target id to refresh the kit's cache.
            setDiscussionName(message.getTargetId());
        } else {//自定义消息
            L.d(TAG, "onReceived-其他消息，自己来判断处理");
        }
        // Always false, so the kit keeps its default ringtone and background notification for
        // every received message.
        return false;
    }

    /**
     * Does nothing if the kit or its client is not available. onError is empty, so a failed fetch
     * leaves the cached discussion as it was.
     */
    private void setDiscussionName(String targId) {
        if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null)
            RongIM.getInstance().getRongIMClient().getDiscussion(targId, new RongIMClient.ResultCallback<Discussion>() {
                @Override
                public void onSuccess(Discussion discussion) {
                    RongIM.getInstance().refreshDiscussionCache(discussion);
                    L.i(TAG, "------discussion.getName---" + discussion.getName());
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
    }

    /**
     * 当消息发送时
     *
     * @param message 消息实体。
     * @return 消息。
     */
    @Override
    public Message onSend(Message message) {

        // The same message is returned unchanged, so sending goes ahead with no rewriting; only
        // text content is logged.
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof TextMessage) {//文本消息
            TextMessage textMessage = (TextMessage) messageContent;
            L.e("lihua", "--onSend:" + textMessage.getContent() + ", extra=" + message.getExtra());
        }
        return message;

    }

    /**
     * 当消息发送完成后的处理。
     *
     * @param message       消息实体。
     * @param errorCode     错误码
     * @return 始终为 false。
     */
    @Override
    public boolean onSent(Message message, RongIM.SentMessageErrorCode errorCode) {

        L.e("lihua", "onSent:" + message.getObjectName() + ", extra=" + message.getExtra());
        boolean deliverToReceiver = false;

        // Of the failure codes checked, only REJECTED_BY_BLACKLIST gives the user feedback, a
        // short toast. Other failures and unlisted codes pass silently.
        if (message.getSentStatus() == Message.SentStatus.FAILED) {

            if (errorCode == RongIM.SentMessageErrorCode.NOT_IN_CHATROOM) {
                //不在聊天室

            } else if (errorCode == RongIM.SentMessageErrorCode.NOT_IN_DISCUSSION) {
                //不在讨论组
            } else if (errorCode == RongIM.SentMessageErrorCode.NOT_IN_GROUP) {
                //不在群组

            } else if (errorCode == RongIM.SentMessageErrorCode.REJECTED_BY_BLACKLIST) {
                //你在他的黑名单中
                ToastUtils.shortShowToast("你在对方的黑名单中");
            }

        }

        MessageContent messageContent = message.getContent();
        if (messageContent instanceof TextMessage) {//文本消息
            TextMessage textMessage = (TextMessage) messageContent;
            L.e(TAG, "onSent-TextMessage:" + textMessage.getContent());
        } else if (messageContent instanceof ImageMessage) {//图片消息
            ImageMessage imageMessage = (ImageMessage) messageContent;
            L.d(TAG, "onSent-ImageMessage:" + imageMessage.getRemoteUri());
        } else if (messageContent instanceof VoiceMessage) {//语音消息
            VoiceMessage voiceMessage = (VoiceMessage) messageContent;
            L.d(TAG, "onSent-voiceMessage:" + voiceMessage.getUri().toString());
        } else if (messageContent instanceof RichContentMessage) {//图文消息
            RichContentMessage richContentMessage = (RichContentMessage) messageContent;
            L.d(TAG, "onSent-RichContentMessage:" + richContentMessage.getContent());
        } else {//自定义消息
            L.d(TAG, "onSent-其他消息，自己来判断处理");
        }
        // Always false, whatever the send status or error code.
        return deliverToReceiver;
    }

    /**
     * <p/>
     * 获取用户信息。
     *
     * @param userId     用户 Id。
     * @return 用户信息，先返回默认名称，云函数返回后刷新用户信息缓存。
     */
    @Override
    public UserInfo getUserInfo(String userId) {
        L.i("obj----" + userId + "--");

        // A null or empty id yields null and no cloud call. Any other id gets a placeholder with
        // the generic name "用户" and no portrait. For example, "42" becomes UserInfo("42", "用户",
        // null).
        UserInfo userInfo = TextUtils.isEmpty(userId) ? null : new UserInfo(userId, "用户",
                null);
        final UserInfo info = userInfo;

        if (userInfo != null) {
            Map<String, String> dicParameters = new HashMap<>();
            dicParameters.put("userId", userId);
            // Sends {"userId": id} to the cloud function. The reply is read as a HashMap with
            // "username" and "avatarUrl". On success the same UserInfo object that was returned
            // earlier is updated and then passed to refreshUserInfoCache, which lets the UI show
            // the real name and avatar. On error the placeholder stays.
            AVCloud.callFunctionInBackground("getUserInfoForRongCloud", dicParameters, new FunctionCallback() {
                @Override
                public void done(Object obj, AVException e) {
                    L.i("obj----" + obj + "--" + e);
                    if (e == null) {
                        HashMap map = (HashMap) obj;
                        String username = (String) map.get("username");
                        String url = (String) map.get("avatarUrl");

                        info.setName(username);
                        info.setPortraitUri(Uri.parse(url));
                        RongIM.getInstance().refreshUserInfoCache(info);
                    }
                }
            });
        }

        // Returned before the background call finishes, so the first display of an unknown user
        // shows the placeholder.
        return userInfo;
    }

    /**
     * 获取群组信息。
     *
     * @param s 群组 ID。
     * @return 群组信息，（注：由开发者提供群组信息）
     */
    @Override
    public Group getGroupInfo(String s) {
        // No group data is supplied for any group id.
        return null;
    }

    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {
        // A null user means the tap is ignored. Otherwise the IM user id is used as an AVUser
        // objectId to fetch the full user record.
        if (user != null) {
            final String postUserId = user.getUserId();
            AVQuery<AVUser> query = AVQuery.getQuery(AVUser.class);
            query.getInBackground(postUserId, new GetCallback<AVUser>() {
                @Override
                public void done(AVUser object, AVException e) {
                    if (e == null && object != null) {
                        // Stays empty when no one is logged in, so the "flag" comparison below is
                        // false.
                        String userId = "";
                        AVUser user = AVUser.getCurrentUser();
                        if (user != null) {
                            userId = user.getObjectId();
                        }
                        Intent intent = new Intent(context, MyHomePageActivity.class);
                        intent.putExtra("back", "返回");
                        intent.putExtra("user", object);
                        // True when the tapped portrait belongs to the logged-in user. For
                        // example, current id "abc" and tapped id "abc" give true; tapped id "xyz"
                        // gives false.
                        intent.putExtra("flag", userId.equals(postUserId));
                        // The activity opens only when the fetch succeeds and returns a user. A
                        // failed or empty lookup does nothing.
                        context.startActivity(intent);

                    }
                }
            });
        }

        // Returns false at once, before the background query completes, so the kit's default
        // portrait handling still runs.
        return false;
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        L.e(TAG, "----onUserPortraitLongClick");
        // True consumes the long press, so the kit's default action does not run.
        return true;
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        L.e(TAG, "----onMessageClick");
        // Every branch only logs or does nothing, and the method always returns false, so message
        // taps keep the kit's default behavior.
        if (message.getContent() instanceof LocationMessage) {
            //地理位置消息不做处理
        } else if (message.getContent() instanceof RichContentMessage) {
            RichContentMessage mRichContentMessage = (RichContentMessage) message.getContent();
            L.d("Begavior", "extra:" + mRichContentMessage.getExtra());

            L.e(TAG, "----RichContentMessage-------");

        } else if (message.getContent() instanceof ImageMessage) {
            //图片消息不做处理
        } else if (message.getContent() instanceof PublicServiceMultiRichContentMessage) {

            L.e(TAG, "----PublicServiceMultiRichContentMessage-------");
        } else if (message.getContent() instanceof PublicServiceRichContentMessage) {
            L.e(TAG, "----PublicServiceRichContentMessage-------");
        }

        L.d("Begavior", message.getObjectName() + ":" + message.getMessageId());
        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        L.e(TAG, "----onMessageLongClick");
        return false;
    }

    @Override
    public void onChanged(ConnectionStatusListener.ConnectionStatus status) {

        L.d(TAG, "onChanged:" + status);

        // Status values are compared by their message strings; the DISCONNECTED branch is empty.
        if (status.getMessage().equals(ConnectionStatusListener.ConnectionStatus.DISCONNECTED.getMessage())) {
        }
    }

    @Override
    public boolean onConversationClick(Context context, View view, UIConversation conversation) {
        // Only a conversation whose latest content is a ContactNotificationMessage is consumed
        // (true). Taps on all other conversations fall through to the kit's default handling.
        MessageContent messageContent = conversation.getMessageContent();
        L.e(TAG, "--------onConversationClick-------");
        if (messageContent instanceof TextMessage) {//文本消息
            TextMessage textMessage = (TextMessage) messageContent;
            textMessage.getExtra();
        } else if (messageContent instanceof ContactNotificationMessage) {
            L.e(TAG, "---onConversationClick--ContactNotificationMessage-");
            return true;
        }
        return false;
    }

    @Override
    public boolean onConversationLongClick(Context context, View view, UIConversation conversation) {
        return false;
    }

    @Override
    public boolean handleMessage(android.os.Message message) {
        // Returning false lets the Handler run its own handleMessage for every message.
        return false;
    }

    @Override
    public GroupUserInfo getGroupUserInfo(String groupId, String userId) {
        // No per-group member info is supplied, so the kit falls back to its ordinary user info.
        return null;
    }

}
