package BrisaRio.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import BrisaRio.AppContext.AppContext;
import BrisaRio.state.CommState;

import javax.swing.JOptionPane;

import org.junit.Test;

import protocol.protocolclasses.CommandChecksumProtocol;

import serialport.classes.SerialPort;

public class FailureTest {

    @Test
    public void refusedConnectGivesConnectionFailed() throws Exception {
        // The main window and AppContext are static and shared, so the port opened here stays open
        // for any later test in the same JVM.
        BrisaRio_2 window = Gui.start();
        // The port is open already, so the program's connect is refused
        SerialPort.connectToSerialPort(0);
        Gui.clickProgram(window);
        Gui.waitFor(window, "Connection Failed");
        // A refused connect must leave the state at IDLE, not CONNECT.
        assertEquals(CommState.IDLE, AppContext.getCommState());
    }

    @Test
    public void threeBadRepliesDisconnectAndFallBackToIdle() throws Exception {
        BrisaRio_2 window = Gui.start();
        SerialPort.connectToSerialPort(0);
        AppContext.setCommState(CommState.CONNECT);
        // A checksum over more flash than the device has is answered without one, three times
        AppContext.dataManager.programMemorySize = 0x10000;
        new CommandChecksumProtocol().sendReceiveDataProtocol();
        // The failure dialog is read while it is still showing, before the log is waited on.
        assertEquals("Checksum Read from target device Failed", Gui.dialog(JOptionPane.class).getMessage());
        String log = Gui.waitFor(window, "Communication to device failed");
        assertTrue(log.contains("Device Disconnected"));
        assertEquals(CommState.IDLE, AppContext.getCommState());
        // The port was closed
        assertEquals(0, SerialPort.connectToSerialPort(0));
    }
}
