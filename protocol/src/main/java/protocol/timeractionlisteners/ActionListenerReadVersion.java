/*
 * Drives one step of a device-information read each time a timer fires, using the shared state in
 * AppContext under AppContext.lock. WRITE sends a request packet. READ asks for expectedLength
 * reply bytes through a completion handler built with textFieldNumber. DATA_READY checks the reply
 * and either sends the request again or, once it has failed three times, disconnects and goes
 * idle. A valid reply is decoded into a status line, and both the success and the final-failure
 * paths stop timer1, reset innerCommState to INIT and wake any thread waiting on
 * AppContext.thread1.
 */
package protocol.timeractionlisteners;

import BrisaRio.AppContext.AppContext;
import BrisaRio.state.CommState;

import com.microchip.mplab.comm.MPLABCommCompletionInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import packetprocessor.PacketProcessor;

import protocol.state.InnerCommState;

import serialport.classes.SerialPort;
import serialport.completionhandler.ReadWriteCompletionHandler;

public class ActionListenerReadVersion implements ActionListener {

    /**
     * Minimum reply size: it is passed to the read request and compared with AppContext.byteCount
     * in DATA_READY.
     */
    private int expectedLength;
    /**
     * Passed to ReadWriteCompletionHandler with each read request.
     */
    private int textFieldNumber;

    public ActionListenerReadVersion(int length, int textFieldNumber) {
        this.expectedLength = length;
        this.textFieldNumber = textFieldNumber;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        MPLABCommCompletionInterface writeCompletionHandler = null;
        int address = 0x0;
        byte[] writeData = null;
        int length = 0x0;

        // The lock is held for the whole tick so the state read by the switch and the updates
        // below do not interleave with other holders of AppContext.lock; the finally block
        // releases it on every path.
        AppContext.lock.lock();
        try {
            switch (AppContext.innerCommState) {
                case WRITE:
                    byte command = 0;
                    writeCompletionHandler = new ReadWriteCompletionHandler(1, 26);
                    // The request is command 0 with zero length, zero address and null data. Only
                    // a return of -109 is acted on, by stopping the timer, and the state stays
                    // WRITE here.
                    int byte_count_write = PacketProcessor.sendBeforePacket(command, length, address, writeData, writeCompletionHandler);
                    if (byte_count_write == -109) {
                        AppContext.timer1.stop();
                    }
                    break;

                case READ:
                    MPLABCommCompletionInterface completionHandler = new ReadWriteCompletionHandler(this.textFieldNumber, this.expectedLength);
                    PacketProcessor.readBeforePacket(this.expectedLength, completionHandler);
                    if ((AppContext.data[AppContext.data.length - 1] & 0xFF) < 0) {
                        AppContext.innerCommState = InnerCommState.READ;
                        break;
                    } else if ((AppContext.data[AppContext.data.length - 1] & 0xFF) == -109) {
                        AppContext.timer1.stop();
                        break;
                    }
                    break;

                case DATA_READY:
                    // A reply is accepted only if at least expectedLength bytes arrived, its start
                    // byte equals AppContext.STX and it echoes command 0; anything else counts as
                    // a failed attempt.
                    if ((AppContext.byteCount < this.expectedLength) || (AppContext.STX_READ != AppContext.STX) || (AppContext.command_READ != 0)) {
                        AppContext.retryFlag++;
                        AppContext.innerCommState = InnerCommState.WRITE;

                        // On the third failure the listener gives up. For example, bad replies on
                        // three ticks raise retryFlag to 1, 2 and 3: the first two send again
                        // through WRITE, and this one clears the counter, disconnects the
                        // connected port and returns both state machines to IDLE/INIT.
                        if (AppContext.retryFlag == 3) {
                            AppContext.timer1.stop();
                            AppContext.retryFlag = 0;
                            int tRes = SerialPort.disconnectSerialPort(AppContext.getIndexWhenConnected());
                            if (tRes == 0) {
                                //Disconnection Successful
                                AppContext.swingEditorObj.disp(0);
                                AppContext.setCommState(CommState.IDLE);
                                AppContext.swingEditorObj.print(1, "Device Disconnected\nEvent: DISCONNECT. STATE: " + AppContext.getCommState());
                                AppContext.swingEditorObj.print(2, "Status: Disconnected to port (" + AppContext.connectedPortName + "). Target Device not Connected");
                                AppContext.setCommState(CommState.IDLE);
                            } else {
                                //Disconnection Failed
                                AppContext.swingEditorObj.print(1, "Device Disconnection Failed\nEvent: DISCONNECT. STATE: " + AppContext.getCommState() + " .STATE NOT CHANGED. PRESENT STATE = PREVIOUS STATE");
                                AppContext.swingEditorObj.print(2, "Status: Connected to port (" + AppContext.connectedPortName + "). Target Device not Connected");
                            }
                            //Turn to Idle Mode
                            AppContext.setCommState(CommState.IDLE);
                            AppContext.innerCommState = InnerCommState.INIT;
                            AppContext.swingEditorObj.print(1, "Communication to device failed. Please disconnect and try again\nEvent: TIMEOUT/CONNECTION PIPE BROKEN. STATE: " + AppContext.getCommState());
                            AppContext.swingEditorObj.print(4, "Read Version / Connection to the target device Failed");
                            // The null check avoids synchronizing on a missing thread; notify
                            // needs the monitor held.
                            if (null != AppContext.thread1) {
                                synchronized (AppContext.thread1) {
                                    AppContext.thread1.notify();
                                }
                            }
                        }
                    } else {
                        StringBuilder sb = new StringBuilder();
                        for (byte b : AppContext.data) {
                            sb.append(String.format("%02X", b));
                        }
                        sb.toString();

                        // Fields are read at fixed offsets. BLD_VER, FL_ER and FL_WR print as
                        // signed decimal bytes. Device ID puts data[17] high and data[16] low, so
                        // 0x12 and 0x34 give 0x1234; the & 0xFF keeps a byte such as 0x9A from
                        // sign-extending. User ID joins data[22..25] with data[22] lowest, so
                        // bytes 01 02 03 04 give 0x04030201.
                        AppContext.swingEditorObj.print(2, "Status: Connected (" + AppContext.connectedPortName + ")" + "        BLD_VER: " + AppContext.data[10] + "          Device ID: " + String.format("0x%02X", ((AppContext.data[17] << 8)&0xFFFF) | (AppContext.data[16] & 0xFF))
                                + "           FL_ER: " + AppContext.data[20] + "           FL_WR: " + AppContext.data[21] + "           User ID: " + String.format("0x%04X", ((AppContext.data[25] << 24)&0xFFFFFFFF) | ((AppContext.data[24] << 16)&0xFFFFFF) | ((AppContext.data[23] << 8)&0xFFFF) | (AppContext.data[22]&0xFF)));
                        // On success the state machine and the retry counter are reset and the
                        // timer is stopped, so no further ticks repeat this sequence.
                        AppContext.innerCommState = InnerCommState.INIT;
                        AppContext.retryFlag = 0;
                        AppContext.timer1.stop();
                        AppContext.swingEditorObj.print(1, "Version Read Complete");
                        if (null != AppContext.thread1) {
                            synchronized (AppContext.thread1) {
                                AppContext.thread1.notify();
                            }
                        }
                    }
                // DATA_READY ends here by falling through; INIT and any other state are ignored.
                default:
                    break;
            }
        } finally {
            // must unlock access...
            AppContext.lock.unlock();
        }
    }
}
