/*
 * Shared push constants: the success code 0 and a sentinel invalid value.
 */
package zk.push.dispatch;

public class PushConfig {
    public static int successCode = 0;
    public static int invalidValue = -100000001;
}
