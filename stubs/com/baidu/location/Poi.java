package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK point of interest near a fix (filled from the system
 * geocoder's feature name by the stand-in client).
 */
public class Poi {

    private final String name;

    Poi(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
