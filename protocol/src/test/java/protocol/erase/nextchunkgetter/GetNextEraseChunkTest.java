/*
 * Checks that GetNextEraseChunk splits the 64-byte rows from 0x600 to the end of program memory
 * into chunks of equal row count, then returns null.
 */
package protocol.erase.nextchunkgetter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import BrisaRio.AppContext.AppContext;

import org.junit.Test;

public class GetNextEraseChunkTest {

    @Test
    public void erasesFromCursorStartToTheEndInFourChunks() {
        AppContext.dataManager.programMemorySize = 0x8000;
        GetNextEraseChunk chunks = new GetNextEraseChunk();
        for (int i = 0; i < 4; i++) {
            EraseChunk chunk = chunks.getChuncks();
            // (0x8000 - 0x600) / 64 = 488 rows, which is 4 chunks of 122 rows, each starting 122 *
            // 64 bytes after the last.
            assertEquals(122, chunk.length);
            assertEquals(0x600 + i * 122 * 64, chunk.address);
        }
        assertNull(chunks.getChuncks());

        // Two rows fewer: 121 rows a chunk, and the fifth chunk holds the last two
        AppContext.dataManager.programMemorySize = 0x8000 - 2 * 64;
        chunks = new GetNextEraseChunk();
        for (int i = 0; i < 5; i++) {
            assertEquals(0x600 + i * 121 * 64, chunks.getChuncks().address);
        }
        assertNull(chunks.getChuncks());
    }
}
