/*
 * Stand-in for the Intel HEX reader library (not served by any registry): reads the data of an
 * Intel HEX file (records 00 data, 01 end of file, 02 extended segment address, 04 extended
 * linear address; each record's checksum is checked).
 */
package com.microchip.intelhex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.TreeMap;

public class HexFile {

    // The length bytes the file holds from address start; bytes it does not hold read as 0xFF
    public static byte[] getData(File file, int start, int length) throws IOException, HexException {
        TreeMap<Long, Byte> memory = read(file);
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            Byte b = memory.get((long) start + i);
            data[i] = (b == null) ? (byte) 0xFF : b;
        }
        return data;
    }

    // Every data byte of the file by its address
    static TreeMap<Long, Byte> read(File file) throws IOException, HexException {
        TreeMap<Long, Byte> memory = new TreeMap<>();
        long base = 0;
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                if (!line.matches(":([0-9A-Fa-f]{2}){5,}")) {
                    throw new HexException("Not an Intel HEX record: " + line);
                }
                byte[] record = new byte[line.length() / 2];
                int sum = 0;
                for (int i = 0; i < record.length; i++) {
                    record[i] = (byte) Integer.parseInt(line.substring(1 + 2 * i, 3 + 2 * i), 16);
                    sum += record[i];
                }
                int count = record[0] & 0xFF;
                if (record.length != count + 5 || (sum & 0xFF) != 0) {
                    throw new HexException("Bad record length or checksum: " + line);
                }
                int offset = (record[1] & 0xFF) << 8 | (record[2] & 0xFF);
                long upper = (count == 2) ? ((record[4] & 0xFF) << 8 | (record[5] & 0xFF)) : 0;
                switch (record[3]) {
                    case 0:
                        for (int i = 0; i < count; i++) {
                            memory.put(base + offset + i, record[4 + i]);
                        }
                        break;
                    case 1:
                        return memory;
                    case 2:
                        base = upper << 4;
                        break;
                    case 4:
                        base = upper << 16;
                        break;
                    default: // start address records carry no data
                        break;
                }
            }
        } finally {
            reader.close();
        }
        return memory;
    }
}
