/*
 * Handles a push broadcast that carries a JSON payload and routes it by the payload's kind field.
 * A daily-work push becomes a system notification that opens the splash screen with the post id.
 * Post and topic-reply pushes are relayed as an in-app broadcast with code 1. Broadcasts with
 * another action, with no extras or with an unknown kind are ignored, and malformed JSON is only
 * logged.
 */
package com.daltetec.xichuangzhu.child.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.SplashActivity;
import com.daltetec.xichuangzhu.child.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCustomReceiver extends BroadcastReceiver {
    private static final String TAG = "MyCustomReceiver";
    private static final String custom_taction = "com.daltetec.com.xichuangzhu";
    private final String DAILY_WORK = "DAILY_WORK";
    private final String SHOW_POST = "SHOW_POST";
    private  final String SHOW_TOPIC="COMMENT_TOPIC_REPLY";
    @Override
    public void onReceive(Context context, Intent intent) {
        L.e("MyCustomReceiver:消息------");
        try {
            if (custom_taction.equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) return;
                String json = bundle.getString("com.avos.avoscloud.Data");
                JSONObject jsonObject= new JSONObject(json);
                // optString gives an empty string for a missing key, so a payload without kind
                // matches none of the branches below and nothing happens.
                String kind=jsonObject.optString("kind");
                String post=jsonObject.optString("post");
                String alert =jsonObject.optString("alert");

                L.i("post--" + post);
                if (DAILY_WORK.equals(kind)) {
                    showNotifiCation(context,post,"一日一赏",alert);
                }else if (SHOW_POST.equals(kind)){
                    sendBroadCast(context);
                }else if( SHOW_TOPIC.equals(kind)){
                    sendBroadCast(context);
                }

            }
        } catch (JSONException e) {
            L.e("MyCustomReceiverJSONException: " + e.getMessage());
        }
    }
    private void sendBroadCast(Context context) {
        context.sendBroadcast(new Intent("com.main.receiver").putExtra("code",1));
    }
    private void showNotifiCation(Context context,String postId,String title,String content){
        NotificationManager notificationManager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent=new Intent(context, SplashActivity.class);
        intent.putExtra("postId",postId);
        // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a later push
        // overwrites the postId extra of an earlier notification still on screen.
        PendingIntent pendingIntent=PendingIntent.getActivity(context,12,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder=new NotificationCompat.Builder(context);
        builder.setContentTitle(title).setSmallIcon(R.drawable.xcz_logo_large)
                .setContentText(content).setTicker(title)
                .setContentIntent(pendingIntent).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true);
        // The fixed notification id makes each new daily push replace the previous notification
        // instead of stacking, and auto-cancel removes it once tapped.
        notificationManager.notify(100,builder.build());
    }

}
