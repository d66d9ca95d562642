/*
 * Stand-in for the Intel HEX reader library (not served by any registry): lists the address
 * ranges of a file.
 */
package com.microchip.intelhex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HexAddressRangeList {

    // The runs of consecutive addresses that the file's data records fill, in ascending order
    public static HexAddressRange[] getList(File file) throws IOException, HexException {
        List<HexAddressRange> ranges = new ArrayList<>();
        long start = -1;
        long next = -1;
        for (long address : HexFile.read(file).keySet()) {
            if (address != next) {
                if (start >= 0) {
                    ranges.add(new HexAddressRange(start, next - start));
                }
                start = address;
            }
            next = address + 1;
        }
        if (start >= 0) {
            ranges.add(new HexAddressRange(start, next - start));
        }
        return ranges.toArray(new HexAddressRange[0]);
    }
}
