/*
 * Loads Gui.image() one region at a time through IntelHex and checks where its bytes land in
 * AppContext.dataManager. Program bytes go to their own addresses over erased words, EEPROM data
 * is indexed from eepromOffset, and there are no configuration words for the PIC16F1 layout. It
 * then checks that a non-HEX file or a range past program memory leaves that region null. Last,
 * with a PIC18 EEPROM offset, both EEPROM and configuration words load.
 */
package intelhex.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import BrisaRio.AppContext.AppContext;
import BrisaRio.gui.BrisaRio_2;
import BrisaRio.gui.Gui;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import protocol.write.nextchunkgetter.MemoryRecordTypes;

public class IntelHexTest {

    @Test
    public void mapsEachRegionAndDropsDataPastTheEnd() throws Exception {
        BrisaRio_2 window = Gui.start();
        String file = Gui.image().getPath();
        IntelHex hexFile = new IntelHex();
        hexFile.getFileData(file, MemoryRecordTypes.PROGRAM_MEMORY);
        hexFile.getFileData(file, MemoryRecordTypes.EEPROM_MEMORY);
        hexFile.getFileData(file, MemoryRecordTypes.CONFIGURATION_WORDS);

        byte[] program = AppContext.dataManager.programMemory;
        // Addresses the file leaves out read as the erased word FF 3F. Bytes 0x5FE and 0x5FF lie
        // before the data, and 0x641 lies just past the 64 bytes from 0x600 to 0x63F.
        assertEquals((byte) 0xFF, program[0x5FE]);
        assertEquals(0x3F, program[0x5FF]);
        assertEquals(0, program[0x600]);
        assertEquals(63, program[0x63F]);
        assertEquals(0x3F, program[0x641]);
        byte[] eeprom = AppContext.dataManager.eepromMemory;
        // Gui.image stores 0xA0 + i/2 at each even index i, so index 14 holds 0xA7. Index 16 is
        // past the 16 file bytes and reads 0xFF.
        assertEquals((byte) 0xA0, eeprom[0]);
        assertEquals((byte) 0xA7, eeprom[14]);
        assertEquals((byte) 0xFF, eeprom[16]);
        // PIC16F1 configuration words lie below the PIC18 configuration area
        assertNull(AppContext.dataManager.configurationWords);

        // A file that is not a HEX file loads nothing, whatever file came before
        AppContext.dataManager.eepromMemory = null;
        File notHex = File.createTempFile("notes", ".txt");
        Files.write(notHex.toPath(), "not a HEX file\n".getBytes());
        hexFile.getFileData(notHex.getPath(), MemoryRecordTypes.EEPROM_MEMORY);
        assertNull(AppContext.dataManager.eepromMemory);

        // A range that starts in program memory and runs past its end
        hexFile.getFileData(Gui.hexFile(Gui.records(0x7FF0, new byte[32])).getPath(), MemoryRecordTypes.PROGRAM_MEMORY);
        // 0x7FF0 + 32 = 0x8010 runs 16 bytes past 0x8000. The whole program region ends null
        // rather than cut short, and the failure goes to the log.
        assertNull(AppContext.dataManager.programMemory);
        Gui.waitFor(window, "ProgramMemory Load Failed. Out of Memory");

        // The PIC18 layout, with EEPROM above the configuration words
        AppContext.dataManager.eepromOffset = 0xF00000;
        // 0x300000 is configBitsOffset, so 0x34 lands at configurationWords[1] and index 2, absent
        // from the file, reads 0xFF. 0xF00000 now equals eepromOffset, so 0x56 lands at
        // eepromMemory[0].
        file = Gui.hexFile(Gui.records(0x300000, new byte[] {0x12, 0x34}) + Gui.records(0xF00000, new byte[] {0x56})).getPath();
        hexFile.getFileData(file, MemoryRecordTypes.EEPROM_MEMORY);
        hexFile.getFileData(file, MemoryRecordTypes.CONFIGURATION_WORDS);
        assertEquals(0x56, AppContext.dataManager.eepromMemory[0]);
        assertEquals(0x34, AppContext.dataManager.configurationWords[1]);
        assertEquals((byte) 0xFF, AppContext.dataManager.configurationWords[2]);
    }
}
