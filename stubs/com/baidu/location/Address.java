package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK address of a fix: the full address text.
 */
public class Address {

    /**
     * Only the full address text is kept here; the SDK's Address also carries separate country,
     * province, city, district and street fields.
     */
    public final String address;

    Address(String address) {
        this.address = address;
    }
}
