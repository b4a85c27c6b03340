package cn.com.velnotor.bsintegpay.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Keeps one Toast for the whole process, built at the first call with the application context,
 * so it holds no activity.
 */
public class ToastUtil {
	protected static Toast toast;
	private static long lastShowTime;
	private static long currentTime;
	private static String lastMessage;

	public static void show(Context context, String message) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
			toast.show();
			lastShowTime = System.currentTimeMillis();
		} else {
			currentTime = System.currentTimeMillis();
			// On the second call lastMessage is still unset, so a repeat of the first message
			// takes the other branch.
			if (message.equals(lastMessage)) {
				if (currentTime - lastShowTime > 0) {
					toast.show();
				}
			} else {
				lastMessage = message;
				// A new message reuses the same Toast with new text.
				toast.setText(message);
				toast.show();
			}
		}
		lastShowTime = currentTime;
	}
}
