/*
 * Opens port 0 and sets CONNECT by hand, so the Program button starts SwingWorkerThreadFromWrite
 * instead of the run from IDLE. Checks that no version is read, yet the run still passes the
 * checksum, resets, disconnects and returns to IDLE. It then repeats with the loaded image and
 * Gui.lateWorker.
 */
package BrisaRio.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import BrisaRio.AppContext.AppContext;
import BrisaRio.state.CommState;

import org.junit.Test;

import serialport.classes.SerialPort;

public class ProgramFromWriteTest {

    @Test
    public void programsThroughThePortLeftOpen() throws Exception {
        BrisaRio_2 window = Gui.start();
        // connectToSerialPort returns 0 when the port opens. The state is set separately because
        // the button reads only getCommState to pick the worker.
        assertEquals(0, SerialPort.connectToSerialPort(0));
        AppContext.setCommState(CommState.CONNECT);
        Gui.clickProgram(window);
        Gui.choose(Gui.image());
        String log = Gui.waitFor(window, "Program Thread Ends");
        // The run from the write step skips the connect stage, so no version read appears.
        assertFalse(log.contains("Reading Version"));
        assertTrue(log.contains("Checksum Passed. RESET Enabled"));
        assertTrue(log.contains("Device RESET Successfully"));
        assertTrue(log.contains("Device Disconnected"));
        assertEquals(CommState.IDLE, AppContext.getCommState());

        // Again with the image loaded, each step ending before the program thread waits for it
        AppContext.thread1.get();
        window.logArea.setText("");
        // The first run ended disconnected and in IDLE, so the port is reopened and CONNECT set
        // again to get the same worker.
        assertEquals(0, SerialPort.connectToSerialPort(0));
        AppContext.setCommState(CommState.CONNECT);
        Gui.lateWorker();
        Gui.clickProgram(window);
        log = Gui.waitFor(window, "Program Thread Ends");
        assertTrue(log.contains("Device RESET Successfully"));
    }
}
