package intelhex.classes;

import BrisaRio.AppContext.AppContext;

import com.microchip.intelhex.HexAddressRange;
import com.microchip.intelhex.HexAddressRangeList;
import com.microchip.intelhex.HexException;
import com.microchip.intelhex.HexFile;

import java.io.File;
import java.io.IOException;

import protocol.write.nextchunkgetter.MemoryRecordTypes;

import intelhex.interfaces.FileIO;

/**
 * This class is used for parsing .HEX file
 * It parses .HEX file and puts data in corresponding Memory Regions
 * Program Memory / EEPROM / Configuration Words
 */
public class IntelHex implements FileIO {

    /**
     * Reset at the start of each getFileData call so the target buffer is refilled with erased
     * values once, before the first range is copied into it; later ranges in the same call add to
     * that buffer.
     */
    public boolean deviceErase = false;

    /**
     * Each call replaces the range list held in AppContext, so a later call for another file hides
     * this file's ranges.
     */
    @Override
    public void getRangeAddressList(String fileName) {
        File fp = new File(fileName);   // file object
        try {
            // The list is handed over through AppContext, not returned. On an IO or HEX error a
            // message is printed and the list is left empty, so no range of an earlier file is used.
            AppContext.setRangeList(new HexAddressRange[0]);
            AppContext.setRangeList(HexAddressRangeList.getList(fp));
        } catch (IOException ex) {
            System.out.println("IO Exception trigerred. No File Found");
        } catch (HexException ex) {
            System.out.println("HEX Exception trigerred. Not a HEX File");
        }
    }

    /**
     * Copies the file's data into the one region named by memoryType. A region that no range
     * matches keeps the buffer it held before, because its buffer is only replaced when a matching
     * range is found.
     */
    @Override
    public void getFileData(String fileName, MemoryRecordTypes memoryType) {
        // Putting appropriate data into program memory,eeprom/configuration words
        deviceErase = false;
        // getData reads from this File once for each range below.
        File fp = new File(fileName);
        // Needed for its side effect: the next line reads back the list this call stored in
        // AppContext.
        getRangeAddressList(fileName);
        // The list is read back after the call, so an unreadable file gives an empty list and the
        // loop below copies nothing.
        HexAddressRange[] tempRangeList = AppContext.getRangeList();
        byte[] tempBuffer;

        // Ranges are taken in list order. Where two ranges cover the same address, the bytes of
        // the later range remain.
        for (int i = 0; i < tempRangeList.length; i++) {
            // If getData below throws, the range is skipped and nothing of it is copied.
            try {
                // get data in the given range from file
                tempBuffer = HexFile.getData(fp, (int) tempRangeList[i].getStartingAddress(), (int) tempRangeList[i].getRange());
            } catch (IOException ex) {
                System.out.println("IO Exception trigerred !!");
                continue;
            } catch (HexException ex) {
                System.out.println("HEX Exception trigerred !!");
                continue;
            }

            // Only the three cases below copy anything; any other memory type leaves every region
            // as it was.
            switch (memoryType) {
                case PROGRAM_MEMORY:
                    // With a size of 0 the start-address test below cannot pass for a non-negative
                    // address, so programMemory stays null.
                    if (AppContext.dataManager.programMemorySize == 0) {  // No memory left to store Program Memory
                        AppContext.swingEditorObj.print(1, "ProgramMemory Load Failed. Out of Memory");
                        AppContext.dataManager.programMemory = null;
                    }
                    // Only ranges starting inside program memory are taken; ranges for EEPROM or
                    // configuration words start beyond it and are skipped here.
                    if ((int) tempRangeList[i].getStartingAddress() < AppContext.dataManager.programMemorySize) {

//                        Device Erase to Clear old Data of Existing Buffer
                        if (!deviceErase) {
                            // Fresh buffer, so nothing from an earlier load survives. Unwritten
                            // addresses keep the erased value: 0xFF, or the pair FF 3F per two
                            // bytes when pic18DeviceWhenCaptured is false.
                            AppContext.dataManager.programMemory = new byte[AppContext.dataManager.programMemorySize];
                            for (int k = 0; k < AppContext.dataManager.programMemorySize; k++) {
                                AppContext.dataManager.programMemory[k] = (byte) 0xFF;
                                if (AppContext.pic18DeviceWhenCaptured == false) {
                                    if (k % 2 != 0) {   // Non-PIC18 devices: odd bytes are erased to 0x3F
                                        AppContext.dataManager.programMemory[k] = (byte) 0x3F;
                                    }
                                }
                            }
                            deviceErase = true;
                        }

                        for (int j = 0; j < tempBuffer.length; j++) {
                            // A range that starts inside but runs past the end discards the whole
                            // buffer, not only the overflowing tail.
                            if (((int) tempRangeList[i].getStartingAddress() + j) >= AppContext.dataManager.programMemorySize) {
                                AppContext.swingEditorObj.print(1, "ProgramMemory Load Failed. Out of Memory");
                                AppContext.dataManager.programMemory = null;
                                break;
                            } else {
                                // Program memory is indexed by the HEX address itself, with no
                                // offset, unlike the other two regions.
                                AppContext.dataManager.programMemory[(int) tempRangeList[i].getStartingAddress() + j] = tempBuffer[j];
                            }
                        }
                    }
                    break;
                case CONFIGURATION_WORDS:
                    // With a size of 0, a matching range still allocates an empty buffer. Its
                    // first byte then fails the bound test below, so the buffer ends up null.
                    if (AppContext.dataManager.configMemorySize == 0) {
                        AppContext.swingEditorObj.print(1, "ConfigWords Load Failed. Out of Memory");
                        AppContext.dataManager.configurationWords = null;
                    }

                    // Configuration ranges are those starting at or above configBitsOffset, and below
                    // eepromOffset where EEPROM lies above; the buffer index is the address minus
                    // configBitsOffset.
                    if (((int) tempRangeList[i].getStartingAddress() >= AppContext.dataManager.configBitsOffset)
                            && (((int) tempRangeList[i].getStartingAddress() < AppContext.dataManager.eepromOffset)
                            || (AppContext.dataManager.eepromOffset < AppContext.dataManager.configBitsOffset))) {
                        //device erase
                        if (!deviceErase) {
                            // deviceErase is shared by all regions, but one call fills only one
                            // region, so the first matching range always allocates here.
                            AppContext.dataManager.configurationWords = new byte[AppContext.dataManager.configMemorySize];
                            for (int k = 0; k < AppContext.dataManager.configMemorySize; k++) {
                                // Configuration words erase to 0xFF on every device, without the
                                // 3F pattern used for program memory.
                                AppContext.dataManager.configurationWords[k] = (byte) 0xFF;
                            }
                            deviceErase = true;
                        }

                        for (int j = 0; j < tempBuffer.length; j++) {
                            // E.g. with configBitsOffset 0x300000 and a range at 0x300004, j = 2
                            // goes to index 6; an index reaching configMemorySize drops the buffer.
                            if (((int) tempRangeList[i].getStartingAddress() + j - AppContext.dataManager.configBitsOffset) >= AppContext.dataManager.configMemorySize) {
                                AppContext.swingEditorObj.print(1, "ConfigWords Load Failed. Out of Memory1");
                                AppContext.dataManager.configurationWords = null;
                                break;
                            } else {
                                AppContext.dataManager.configurationWords[(int) tempRangeList[i].getStartingAddress() + j - AppContext.dataManager.configBitsOffset] = tempBuffer[j];
                            }
                        }
                    }
                    break;
                case EEPROM_MEMORY:

                    // As with configuration words, a size of 0 leaves a null buffer once a
                    // matching range reaches the bound test.
                    if (AppContext.dataManager.eepromMemorySize == 0) {
                        AppContext.swingEditorObj.print(1, "fdfdfEEPROMMemory Load Failed. Out of Memory");
                        AppContext.dataManager.eepromMemory = null;
                    }
                    // Checking for appropriate condition of EEPROM Memory availability or not
                    // (below configBitsOffset only where the configuration words lie above EEPROM)

                    if (((int) tempRangeList[i].getStartingAddress() >= AppContext.dataManager.eepromOffset)
                            && (((int) tempRangeList[i].getStartingAddress() < AppContext.dataManager.configBitsOffset)
                            || (AppContext.dataManager.configBitsOffset < AppContext.dataManager.eepromOffset))) {

                        if (!deviceErase) {
                            // EEPROM erases to 0xFF on every device.
                            AppContext.dataManager.eepromMemory = new byte[AppContext.dataManager.eepromMemorySize];
                            for (int k = 0; k < AppContext.dataManager.eepromMemorySize; k++) {
                                AppContext.dataManager.eepromMemory[k] = (byte) 0xFF;
                            }
                            deviceErase = true;
                        }

                        for (int j = 0; j < tempBuffer.length; j++) {
                            // This prints the range start once for every byte copied, so a large
                            // range produces long console output.
                            System.out.println(String.format("%02X", tempRangeList[i].getStartingAddress()));

                            // E.g. with eepromOffset 0xF00000 and a range at 0xF00010, j = 3 maps
                            // to index 0x13.
                            if (((int) tempRangeList[i].getStartingAddress() + j - AppContext.dataManager.eepromOffset) >= AppContext.dataManager.eepromMemorySize) {
                                AppContext.swingEditorObj.print(1, "EEPROMMemory Load Failed. Out of Memory");
                                AppContext.dataManager.eepromMemory = null;
                                break;
                            } else {
                                // Copying data from temp buffer to corresponding EEPROM Memory Buffer
                                AppContext.dataManager.eepromMemory[(int) tempRangeList[i].getStartingAddress() + j - AppContext.dataManager.eepromOffset]
                                        = tempBuffer[j];
                            }
                        }
                    }
                    break;

            }
        }

    }
}
