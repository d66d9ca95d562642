/*
 * Sends the checksum command over an open port with a blank program image and checks that a match
 * logs a pass and sets resetFlag to 1. After one image byte changes, it checks that a mismatch
 * logs a failure and leaves the flag at 0.
 */
package protocol.timeractionlisteners;

import static org.junit.Assert.assertEquals;

import BrisaRio.AppContext.AppContext;
import BrisaRio.gui.BrisaRio_2;
import BrisaRio.gui.Gui;

import org.junit.Test;

import protocol.protocolclasses.CommandChecksumProtocol;

import serialport.classes.SerialPort;

public class ActionListenerChecksumTest {

    @Test
    public void matchEnablesResetAndMismatchDoesNot() throws Exception {
        BrisaRio_2 window = Gui.start();
        assertEquals(0, SerialPort.connectToSerialPort(0));
        // The device's flash is blank, and so is the image
        AppContext.dataManager.programMemory = Gui.blank();
        new CommandChecksumProtocol().sendReceiveDataProtocol();
        Gui.waitFor(window, "Checksum Passed. RESET Enabled");
        assertEquals(1, AppContext.resetFlag);

        // The last word the checksum covers differs
        AppContext.resetFlag = 0;
        AppContext.dataManager.programMemory[0x7FFC] = 0;
        new CommandChecksumProtocol().sendReceiveDataProtocol();
        Gui.waitFor(window, "Checksum Failed. RESET Disabled");
        assertEquals(0, AppContext.resetFlag);
    }
}
