/*
 * Declares loading a HEX file's address ranges and one memory region's data.
 */
package intelhex.interfaces;

import protocol.write.nextchunkgetter.MemoryRecordTypes;

public interface FileIO {

    public void getRangeAddressList(String fileName);

    public void getFileData(String fileName, MemoryRecordTypes memoryType);
}
