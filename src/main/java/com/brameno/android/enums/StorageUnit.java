/*
 * Binary storage units holding their size in bytes; from KB up, each unit is 1024 times the one
 * before.
 */
package com.brameno.android.enums;

public enum StorageUnit {
    Bytes(0l),
    KB(1024l),
    MB(KB.bytes * 1024),
    GB(MB.bytes * 1024),
    TB(GB.bytes * 1024),
    PB(TB.bytes * 1024),
    XB(PB.bytes * 1024),
    ;

    public final long bytes;

    private StorageUnit(long bytes) {
        this.bytes = bytes;
    }
    /**
     * Integer division truncates: 3,000,000,000 bytes over GB's 1,073,741,824 gives 2.
     */
    public static long toGigabytes(long number) {
        return number / GB.bytes;
    }
}
