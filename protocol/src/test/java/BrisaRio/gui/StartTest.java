/*
 * Checks that the port combo box holds exactly one entry, the description of the only port that
 * SerialPort.getPortListInit returns here.
 */
package BrisaRio.gui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void mainWindowListsTheStandInPort() throws Exception {
        BrisaRio_2 window = Gui.start();
        assertEquals(1, window.portList.getItemCount());
        assertEquals("PIC16F1 bootloader stand-in on COM1:", window.portList.getItemAt(0));
    }
}
