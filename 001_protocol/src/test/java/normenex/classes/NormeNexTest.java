package normenex.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import BrisaRio.AppContext.AppContext;
import BrisaRio.gui.BrisaRio_2;
import BrisaRio.gui.Gui;

import org.junit.Test;

import protocol.write.nextchunkgetter.MemoryRecordTypes;

public class NormeNexTest {

    @Test
    public void mapsEachRegionAndDropsDataPastTheEnd() throws Exception {
        BrisaRio_2 window = Gui.start();
        String file = Gui.image().getPath();
        NormeNex hexFile = new NormeNex();
        hexFile.getFileData(file, MemoryRecordTypes.PROGRAM_MEMORY);
        hexFile.getFileData(file, MemoryRecordTypes.EEPROM_MEMORY);
        hexFile.getFileData(file, MemoryRecordTypes.CONFIGURATION_WORDS);

        byte[] program = AppContext.dataManager.programMemory;
        assertEquals((byte) 0xFF, program[0x5FE]);
        assertEquals(0x3F, program[0x5FF]);
        assertEquals(0, program[0x600]);
        assertEquals(63, program[0x63F]);
        assertEquals(0x3F, program[0x641]);
        byte[] eeprom = AppContext.dataManager.eepromMemory;
        assertEquals((byte) 0xA0, eeprom[0]);
        assertEquals((byte) 0xA7, eeprom[14]);
        assertEquals((byte) 0xFF, eeprom[16]);
        // PIC16F1 configuration words lie below the PIC18 configuration area
        assertNull(AppContext.dataManager.configurationWords);

        // A range that starts in program memory and runs past its end
        hexFile.getFileData(Gui.hexFile(Gui.records(0x7FF0, new byte[32])).getPath(), MemoryRecordTypes.PROGRAM_MEMORY);
        assertNull(AppContext.dataManager.programMemory);
        Gui.waitFor(window, "ProgramMemory Load Failed. Out of Memory");
    }
}
