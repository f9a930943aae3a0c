/*
 * Posts one status-bar notification with the app name as its title and msg as its text. Tapping it
 * brings the app's launcher activity forward and clears the notification.
 */
package com.qualevel.gamesdk.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.qualevel.gamesdk.util.ResourceMan;

public class NotifactionUtil {
	/**
     * 弹出Notification
     */
    public static void generateNotification(Context context, String msg) {
        /**消息推送显示*/
        int icon = ResourceMan.getDrawableId("ic_launcher");// 通知图标  
        CharSequence tickerText = msg;// 状态栏显示的通知文本提示  
        long when = System.currentTimeMillis();// 通知产生的时间，会在通知信息里显示,一般是系统获取到的时间  

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, tickerText, when);// 通过类Notification管理状态栏通知  
        
        // The title is looked up at run time from the host package's app_name string.
        int nameID = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
        notification.extras.putString(Notification.EXTRA_TITLE, context.getString(nameID));
        notification.extras.putString(Notification.EXTRA_TEXT, msg);
        String packageName = context.getPackageName();
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // SINGLE_TOP stops a new copy of the launch activity from being stacked when that activity
        // is already on top.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        notification.contentIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);
        
        notification.flags |= Notification.FLAG_AUTO_CANCEL; // FLAG_AUTO_CANCEL标志设置的通知，当单击了状态栏的通知图标后或用户调用了cancel()方法时被清除 

        // The fixed id 0 makes each call replace the previous notification instead of adding
        // another one.
        notificationManager.notify(0, notification); // 把Notification传递给NotificationManager对象  
        /**消息推送显示*/
    }
}
