/*
 * Flags a click as fast within 500 ms of the last accepted click: for clicks at 0, 300 and 600 ms,
 * only 300 is flagged.
 */
package cn.com.velnotor.bsintegpay.util;

public class ClickUtil {

	private static long lastClickTime;
	
	public static boolean isFastClick() {
		long time = System.currentTimeMillis();
		if ( time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
