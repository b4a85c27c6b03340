/*
 * Chooses where a tapped push message leads. If MainActivity is on ActivityStack, it opens the
 * message page in H5ContentActivity directly. Otherwise it relaunches the app with the id in a
 * "messageId" extra so startup can route to it. Every path ends in one startActivity call, logged
 * before and after.
 */
package com.wellavan.dhcloud.module.push.navigation;

import android.content.Context;
import android.content.Intent;

import app.support.util.CommonUtil;

import com.wellavan.dhcloud.app.ActivityStack;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.login.SplashActivity;
import com.wellavan.dhcloud.module.main.MainActivity;

import java.util.Date;

import zk.push.util.PushLogger;

public class PushNavigator {

	public static void jumpToPushDetail(Context context, String id)
	{
		Intent intent = null;
		// True only while ActivityStack tracks a MainActivity, meaning the main screen is still
		// alive.
		boolean isRuning = ActivityStack.getInstance().hasActivity(
				MainActivity.class);
		
		PushLogger.write("jumptoPushDetail msgid:" + id + " isruning:" + isRuning);
		
		if (isRuning) {
			intent = new Intent(context, H5ContentActivity.class);
			intent.putExtra("url", CommonUtil.getServerUrl() + "/vue/message/messageDetail?isFromApp=1&id=" + id + ""
									+ new Date().getTime());
			// NEW_TASK lets this start from a non-activity context, such as the finishing
			// OpenNewsActivity or a receiver.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		else {
			// getLaunchIntentForPackage may return null, which is why the else branch below builds
			// an intent by hand.
			intent = context.getPackageManager().getLaunchIntentForPackage(
					context.getPackageName());
			if (intent != null) {
				intent.putExtra("messageId", id);
				// CLEAR_TOP removes activities above the launch target if it already exists in the
				// task.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else {
				// Fallback builds a launcher-style intent aimed explicitly at SplashActivity,
				// carrying the same "messageId" extra.
				intent = new Intent("android.intent.action.MAIN");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.putExtra("messageId", id);
				intent.setClass(context.getApplicationContext(),
						SplashActivity.class);
			}

		}
		context.startActivity(intent);
		PushLogger.write("jumptoPushDetail end");

	}
}
