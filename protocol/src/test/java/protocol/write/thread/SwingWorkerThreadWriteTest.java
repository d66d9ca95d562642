/*
 * Runs the write protocol over an open port with a blank program image and a zero-filled
 * 0x200-byte EEPROM image. It waits for the worker in thread2, then checks the logged replies.
 */
package protocol.write.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import BrisaRio.AppContext.AppContext;
import BrisaRio.gui.BrisaRio_2;
import BrisaRio.gui.Gui;

import org.junit.Test;

import protocol.protocolclasses.CommandWriteHexFileProtocol;

import serialport.classes.SerialPort;

public class SwingWorkerThreadWriteTest {

    @Test
    public void writesFlashWithCommand2AndEepromWithCommand5() throws Exception {
        BrisaRio_2 window = Gui.start();
        assertEquals(0, SerialPort.connectToSerialPort(0));
        AppContext.dataManager.programMemory = Gui.blank();
        AppContext.dataManager.eepromMemory = new byte[0x200];
        // init goes after both arrays are set, so getData walks this image from its first chunk.
        AppContext.dataManager.init();
        new CommandWriteHexFileProtocol().sendReceiveDataProtocol();
        // Blocks until the write worker ends, so every reply has been logged before the checks.
        AppContext.thread2.get();
        // Each reply (logged in hex while debugEnable is set) echoes command, length, 55 AA and
        // word address, then status 1
        String log = Gui.waitFor(window, "Hex File Written Successfully");
        // Here command 2 has length 40 00, low byte first, which is 64, and word address 00 03,
        // which is 0x0300 = 0x600 / 2.
        assertTrue(log.contains("5502400055AA000300000100"));
        // Command 5 writes EEPROM at word address 00 F0, which is 0xF000 = 0x1E000 / 2.
        assertTrue(log.contains("5505400055AA00F000000100"));
        assertFalse(log.contains("5507"));
    }
}
