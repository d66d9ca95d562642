/*
 * Stand-in for the Intel HEX reader library (not served by any registry): thrown for a file that
 * is not Intel HEX.
 */
package com.microchip.intelhex;

public class HexException extends Exception {

    public HexException(String message) {
        super(message);
    }
}
