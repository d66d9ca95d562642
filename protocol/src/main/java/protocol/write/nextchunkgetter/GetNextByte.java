/*
 * Walks a captured memory image in fixed-size blocks, handing out dataChunk records from program
 * memory, then EEPROM, then configuration words when pic18DeviceWhenCaptured is set, with cursor
 * tracking the position and mem the region. Callers fill the arrays, sizes and offsets, call
 * init(), then call getData() until it returns null. Each chunk carries its target address (EEPROM
 * and config addresses are shifted by eepromOffset and configBitsOffset) and a noData flag that
 * marks all-blank content. Progress goes to swingEditorObj.disp.
 */
package protocol.write.nextchunkgetter;

import BrisaRio.AppContext.AppContext;

import protocol.write.nextchunkgetter.state.memoryState;

public class GetNextByte {

    /**
     * rewind() returns to this program-memory index, so lower indexes are never served; the EEPROM
     * and config regions start at 0 instead.
     */
    public int cursorStart = 1536;
    public int cursor = 0;
    public memoryState mem = memoryState.NONE;
    /**
     * init() sets this to false; when it is true, getData() skips chunks whose noData is set.
     */
    boolean skipBlanks;
    public int programMemorySize;
    public int eepromMemorySize;
    public int configMemorySize;
    public int eepromOffset;
    public int configBitsOffset;

    public byte eepromMemory[] = null;

    public byte programMemory[] = null;

    public byte configurationWords[] = null;

    /**
     * Block size in bytes for program and EEPROM chunks; config chunks use 14.
     */
    private final int dataBlockDivisor = 64;

    public void rewind() {
        cursor = cursorStart;
    }

    /**
     * The walk starts in PROGRAM_MEMORY only when both programMemory and eepromMemory are set;
     * otherwise mem is NONE and the first getData() returns null.
     */
    public void init() {

        if ((programMemory != null) && (eepromMemory != null)) {
            mem = memoryState.PROGRAM_MEMORY;
        } else {
            mem = memoryState.NONE;
        }
        rewind();

        skipBlanks = false;
    }

    public dataChunk getData() {
        dataChunk result = getNextChunk(); //fetch first chunk

        // Keeps fetching while chunks are blank, so if every remaining chunk is blank the result
        // ends up null.
        if (skipBlanks & result != null) {
            do {
                if (!result.noData) {
                    break;
                }
                result = getNextChunk();
            } while (result != null);
        }
        return result;
    }

    private dataChunk getNextChunk() {
        dataChunk result = new dataChunk();

        result.noData = true;

        switch (mem) {
            case PROGRAM_MEMORY:

                result.address = cursor;
                // length stays 64 even when the region ends mid-block, and unread bytes keep the
                // 0xFF fill. For example, with programMemorySize 1570 and cursor 1536, only 34
                // bytes are copied and 30 stay 0xFF.
                result.length = dataBlockDivisor;
                result.data = new byte[result.length];

                for (int i = 0; i < result.length; i++) {
                    result.data[i] = (byte) 0xFF; //fill result with default 0xFF data-bytes
                }

                for (int i = 0; i < result.length; i++) {
                    byte mask = 0;
                    // The blank value depends on the index. Without pic18DeviceWhenCaptured, even
                    // bytes are blank at 0xFF and odd bytes at 0x3F, so the pair FF 3F leaves
                    // noData set; with the flag, only 0xFF is blank.
                    if (!AppContext.pic18DeviceWhenCaptured) {
                        mask = ((cursor % 2) == 0) ? (byte) 0xFF : (byte) 0x3F;
                    } else {
                        mask = (byte) 0xFF;
                    }

                    result.data[i] = programMemory[cursor];
                    cursor++;

                    if ((result.data[i] ^ mask) != 0) {
                        result.noData = false; // chunk holds non-blank data
                    }
                    if (cursor >= programMemorySize) {
                        break;
                    }
                }

                // When the region is finished, the next call starts EEPROM at index 0, and the
                // disp call below is skipped because cursor is then 0.
                if (cursor >= programMemorySize) {
                    //adjust memory mode to EEPROM
                    cursor = 0;
                    mem = memoryState.EEPROM_MEMORY;
                }
                if (cursor != 0) {
                    AppContext.swingEditorObj.disp(cursor);
                }
                break;

            case EEPROM_MEMORY:
                // The address is fixed from cursor before the loop advances it.
                result.address = cursor + eepromOffset;
                result.length = dataBlockDivisor;

                result.data = new byte[result.length];
                for (int i = 0; i < result.length; i++) {
                    result.data[i] = eepromMemory[cursor];
                    if (AppContext.debugEnable) {
                        System.out.println(String.format("The temp dataXXXXXXX address :" + "%02X ", eepromMemory[cursor]));
                    }
                    // Without the flag only every second EEPROM byte is taken, so a 64-byte chunk
                    // spans 128 indexes; entries left after an early break stay 0.
                    if (!AppContext.pic18DeviceWhenCaptured) {
                        cursor++;
                        cursor++;
                    } else {
                        cursor++;
                    }
                    // ~ on the sign-extended byte is 0 only for 0xFF, so any other value marks the
                    // chunk as holding data.
                    if ((~result.data[i]) != 0) {
                        result.noData = false;
                    }
                    if (cursor >= eepromMemorySize) {
                        break;
                    }
                }
                if (cursor >= eepromMemorySize) {
                    if (AppContext.debugEnable) {
                        System.out.println("I am in eeprom");
                    }
                    cursor = 0;
                    // Configuration words follow EEPROM only with the flag; otherwise the walk
                    // ends here.
                    if (!AppContext.pic18DeviceWhenCaptured) {
                        mem = memoryState.NONE;
                    } else {
                        mem = memoryState.CONFIG_WORDS;
                    }
                }
                // Progress is offset by programMemorySize so it continues on from the
                // program-memory count.
                AppContext.swingEditorObj.disp(cursor + programMemorySize);
                break;

            case CONFIG_WORDS:
                result.address = cursor + configBitsOffset;
                result.length = 14;

                result.data = new byte[result.length];
                for (int i = 0; i < result.length; i++) {
                    result.data[i] = configurationWords[cursor];
                    cursor++;
                    if ((~result.data[i]) != 0) {
                        result.noData = false;
                    }
                    if (cursor >= configMemorySize) {
                        break;
                    }
                }
                if (cursor >= configMemorySize) {
                    if (AppContext.debugEnable) {
                        System.out.println("I am in configwords");
                    }
                    cursor = 0;
                    mem = memoryState.NONE;
                }
                AppContext.swingEditorObj.disp(cursor + configMemorySize);
                break;
            // null tells getData() callers the walk is over.
            case NONE:
                result = null;
                break;
            default:
                break;
        }

        if (result != null) {
            if (AppContext.debugEnable) {
                System.out.println("GetChunk: " + mem + " , " + cursor + " , " + result.noData);
            }
        } else {
            if (AppContext.debugEnable) {
                System.out.println("GetChunk: " + mem + " , " + cursor + " , " + "null");
            }
        }
        return result;
    }
}
