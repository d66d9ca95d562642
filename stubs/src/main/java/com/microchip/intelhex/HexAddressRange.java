/*
 * Stand-in for the Intel HEX reader library (not served by any registry): a run of consecutive
 * addresses that a file's data records fill.
 */
package com.microchip.intelhex;

public class HexAddressRange {

    private final long startingAddress;
    private final long range;

    HexAddressRange(long startingAddress, long range) {
        this.startingAddress = startingAddress;
        this.range = range;
    }

    public long getStartingAddress() {
        return startingAddress;
    }

    // Length in bytes
    public long getRange() {
        return range;
    }
}
