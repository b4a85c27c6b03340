/*
 * fail ignores its code and always throws a NullPointerException, because it throws null.
 */
package com.wellavan.dhcloud.module.main.util;

public class FunctionStub {
    public void fail(int code) {
        throw null;
    }

}
