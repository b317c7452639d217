/*
 * Holds shared constants for the location code: a service name, integer codes whose value matches
 * their name, a 12000 millisecond timeout, a 5120 buffer size and a directory under external
 * storage. As interface fields they are all implicitly public, static and final. The interface
 * itself is package-private, so only this package sees them directly.
 */
package com.baidu.location;

import android.os.Environment;

interface LocationConstants {
    static final String serviceName = "baidu_location_service";
    static final int code41 = 41;
    static final int code42 = 42;
    static final int code43 = 43;
    static final int code52 = 52;
    static final int code51 = 51;
    static final int code53 = 53;
    static final int code54 = 54;
    static final int code55 = 55;
    static final int code56 = 56;
    static final int code57 = 57;
    static final int code62 = 62;
    static final int code61 = 61;
    static final int code91 = 91;
    static final int code92 = 92;
    static final int code63 = 63;
    static final int code64 = 64;
    static final int code65 = 65;
    static final int code71 = 71;
    static final int code81 = 81;
    /**
     * Twelve seconds, written in milliseconds.
     */
    static final int timeoutMillis = 12000;
    static final int code110 = 110;
    static final int code111 = 111;
    static final int code206 = 206;
    static final int code205 = 205;
    static final int code201 = 201;
    static final int code202 = 202;
    static final int code203 = 203;
    static final int code204 = 204;
    static final int code3 = 3;
    static final int code207 = 207;
    static final int code208 = 208;
    static final int code209 = 209;
    static final int code13 = 13;
    static final int code15 = 15;
    static final int code14 = 14;
    static final int code301 = 301;
    static final int code101 = 101;
    static final int code21 = 21;
    static final int code22 = 22;
    static final int code23 = 23;
    static final int code24 = 24;
    static final int code25 = 25;
    static final int code26 = 26;
    static final int code27 = 27;
    static final int code28 = 28;
    static final int code31 = 31;
    static final int code1 = 1;
    /**
     * Same value as code1, so a comparison cannot tell which of the two names was used.
     */
    static final int altCode1 = 1;
    static final int code2 = 2;
    static final int code4 = 4;
    static final int code0 = 0;
    static final int code11 = 11;
    static final int code12 = 12;

    static final int bufferSize = 5120;

    /**
     * Computed once, when the interface is initialized, from the external storage root at that
     * moment; a later change of root is not picked up.
     */
    static final String tempDataDir = Environment
        .getExternalStorageDirectory().getPath() + "/baidu/tempdata";
}
