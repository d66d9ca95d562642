/*
 * Checks that cancelling the HEX chooser during a run from IDLE fails the run. The test expects an
 * error dialog, the missing-file and disconnect log lines, the failed status line, and the state
 * back at IDLE.
 */
package BrisaRio.gui;

import static org.junit.Assert.assertEquals;

import BrisaRio.AppContext.AppContext;
import BrisaRio.state.CommState;

import javax.swing.JOptionPane;

import org.junit.Test;

public class LoadCancelTest {

    @Test
    public void cancelledChooserEndsTheRunAndDisconnects() throws Exception {
        BrisaRio_2 window = Gui.start();
        Gui.clickProgram(window);
        // The cancel goes through dispplayFileChooser's finally block, so the waiting worker is
        // still woken and can end the run.
        Gui.choose(null);
        assertEquals("Programming Failed", Gui.dialog(JOptionPane.class).getMessage());
        Gui.waitFor(window, "HEX File Not Loaded");
        Gui.waitFor(window, "Device Disconnected");
        assertEquals("Status: Programming Failed", window.programmingStatus.getText());
        assertEquals(CommState.IDLE, AppContext.getCommState());
    }
}
