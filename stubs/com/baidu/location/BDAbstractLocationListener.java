package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK listener: receives each fix the (stand-in) client delivers.
 */
public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
