/*
 * Names three memory record kinds: program, EEPROM, configuration words.
 */
package protocol.write.nextchunkgetter;

public enum MemoryRecordTypes {
   PROGRAM_MEMORY,
   EEPROM_MEMORY,
   CONFIGURATION_WORDS

}
