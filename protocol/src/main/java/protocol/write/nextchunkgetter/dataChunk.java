package protocol.write.nextchunkgetter;

/**
 * One block to write; address already includes eepromOffset or configBitsOffset.
 */
public class dataChunk {
      public int address;
      public int length;
      public byte[] data;
      public boolean noData; //determines if this chunk to be sent or not

}
