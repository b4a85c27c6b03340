/*
 * Holds one process-wide int, starting at zero, that any code can change.
 */
package cn.com.velnotor.bsintegpay.util;

public class Counter {
	
	public static int count = 0;

}
