/*
 * Regions GetNextByte walks in order; NONE marks the walk finished.
 */
package protocol.write.nextchunkgetter.state;

public enum memoryState
   {
     PROGRAM_MEMORY,
     EEPROM_MEMORY ,
     CONFIG_WORDS  ,
     DONE,
      NONE
   }
