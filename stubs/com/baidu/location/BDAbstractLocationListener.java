// Stand-in for Baidu's com.baidu.location.BDAbstractLocationListener (no registry serves the Baidu location SDK):
// receives the fixes a LocationClient reports.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
