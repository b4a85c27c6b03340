package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu Map SDK coordinate converter: turns a GPS (WGS84) or common (GCJ02)
 * point into Baidu's BD09 coordinates.
 */
public class CoordinateConverter {

    public enum CoordType {
        GPS,
        COMMON
    }

    private LatLng source;
    private CoordType from = CoordType.COMMON;

    public CoordinateConverter coord(LatLng source) {
        this.source = source;
        return this;
    }

    public CoordinateConverter from(CoordType from) {
        this.from = from;
        return this;
    }

    public LatLng convert() {
        if (source == null) {
            return null;
        }
        double[] p = {source.latitude, source.longitude};
        if (from == CoordType.GPS) {
            p = CoordMath.wgs84ToGcj02(p[0], p[1]);
        }
        p = CoordMath.gcj02ToBd09(p[0], p[1]);
        return new LatLng(p[0], p[1]);
    }
}
