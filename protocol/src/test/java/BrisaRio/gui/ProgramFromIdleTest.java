/*
 * Programs Gui.image() from IDLE through the window and checks that the log shows each stage from
 * connect through version read, erase, write, checksum and reset to disconnect. It then runs again
 * with the image already loaded, after Gui.lateWorker delays every timer start.
 */
package BrisaRio.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import BrisaRio.AppContext.AppContext;
import BrisaRio.state.CommState;

import org.junit.Test;

public class ProgramFromIdleTest {

    @Test
    public void programsTheChosenHexFileAndDisconnects() throws Exception {
        BrisaRio_2 window = Gui.start();
        Gui.clickProgram(window);
        Gui.choose(Gui.image());
        String log = Gui.waitFor(window, "Program Thread Ends");
        assertTrue(log.contains("Event: CONNECT. STATE: CONNECT"));
        assertTrue(log.contains("Version Read Complete"));
        assertTrue(log.contains("Erase Part Complete"));
        assertTrue(log.contains("Hex File Written Successfully"));
        assertTrue(log.contains("Checksum Passed. RESET Enabled"));
        assertTrue(log.contains("Device RESET Successfully"));
        assertTrue(log.contains("Device Disconnected"));
        assertEquals(CommState.IDLE, AppContext.getCommState());

        // Again with the image loaded, each step ending before the program thread waits for it
        AppContext.thread1.get();
        window.logArea.setText("");
        // No chooser is answered in this run, so it relies on the image loaded by the first run
        // staying in dataManager.
        Gui.lateWorker();
        Gui.clickProgram(window);
        log = Gui.waitFor(window, "Program Thread Ends");
        assertTrue(log.contains("Device RESET Successfully"));
    }
}
