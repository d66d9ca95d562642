package protocol.erase.nextchunkgetter;

import BrisaRio.AppContext.AppContext;

/**
 * Helper class to return the next
 * chunk used to erase the page.
 *
 */
public class GetNextEraseChunk {
	/**
	 * These values are read once, when the object is created, so they reflect the data manager at
	 * that moment.
	 */
	int startAddress = AppContext.dataManager.cursorStart;
	int address = 0;
	int programMemSize = AppContext.dataManager.programMemorySize;
	boolean firstTime = true;
	int eraseRowSize = 64;
	int length = 0;
	
	public GetNextEraseChunk () {
		calculateLengthOfRows();
	}
	
	/**
	 * E.g. size 32768 and start 2048: (30720 / 64) / 4 = 120.
	 */
	private void calculateLengthOfRows () {	
			length = (programMemSize - startAddress) / eraseRowSize / 4;
	}
	
	/**
	 * With the numbers above, chunks start at 2048, 9728, 17408 and 25088 (step 120 * 64 = 7680).
	 * The next step reaches 32768 and returns null, as does any step past it. The first call never
	 * returns null.
	 */
	public EraseChunk getChuncks() {
		if (firstTime) {
			address += startAddress;
			firstTime = false;
			return (new EraseChunk(length, address));
		}
		else {
			address = address + length * eraseRowSize;
			if (address >= programMemSize)
				return (null);
			else 
				return (new EraseChunk(length, address));
		}
	}
}
