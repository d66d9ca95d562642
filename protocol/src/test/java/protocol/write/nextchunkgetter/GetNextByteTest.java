/*
 * Walks dataManager's chunks after init. Program memory comes first, in chunks from 0x600, with an
 * all-erased chunk marked noData. EEPROM follows, where each chunk carries only every other image
 * byte. Then getData returns null.
 */
package protocol.write.nextchunkgetter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import BrisaRio.AppContext.AppContext;
import BrisaRio.gui.Gui;

import org.junit.Test;

public class GetNextByteTest {

    @Test
    public void handsOutProgramChunksThenEveryOtherEepromByteThenNull() throws Exception {
        Gui.start();
        GetNextByte image = AppContext.dataManager;
        image.programMemory = Gui.blank();
        image.programMemory[0x640] = 0x12;
        image.eepromMemory = new byte[0x200];
        for (int i = 0; i < image.eepromMemory.length; i++) {
            image.eepromMemory[i] = (byte) i;
        }
        image.init();

        // 0x600 to 0x63F is all FF 3F, so that chunk has noData. The single byte changed at 0x640
        // makes the next chunk carry data.
        dataChunk chunk = image.getData();
        assertEquals(0x600, chunk.address);
        assertTrue(chunk.noData);
        chunk = image.getData();
        assertEquals(0x640, chunk.address);
        assertFalse(chunk.noData);
        assertEquals(0x12, chunk.data[0]);

        // This skips the remaining program chunks until the first chunk at or above eepromOffset.
        while (chunk.address < image.eepromOffset) {
            chunk = image.getData();
        }
        assertEquals(0x1E000, chunk.address);
        // eepromMemory[i] = i, and only even indexes are taken, so chunk byte i is 2i. 64 chunk
        // bytes cover 128 image bytes, which gives 0x200 / 128 = 4 EEPROM chunks, 128 apart, and
        // then null.
        for (int i = 0; i < 64; i++) {
            assertEquals((byte) (2 * i), chunk.data[i]);
        }
        for (int i = 1; i < 4; i++) {
            assertEquals(0x1E000 + 128 * i, image.getData().address);
        }
        assertNull(image.getData());
    }
}
