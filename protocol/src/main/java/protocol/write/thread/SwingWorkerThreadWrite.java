/*
 * Programs the device chunk by chunk on a background thread, driven by AppContext.innerCommState.
 * INIT takes the first chunk from AppContext.dataManager. WRITE sends the chunk with a command
 * chosen by its address. READ requests the reply, and DATA_READY checks it, then either fetches
 * the next chunk or keeps the current one and falls through to WRITE to send it again. After each
 * send or read request the loop blocks on the AppContext.communicationLock semaphore and then
 * re-reads the state; the loop itself only moves INIT to WRITE. The run ends when breakWhile is
 * set by a null chunk, a -109 return or a third bad reply, and the shared state is then reset for
 * the next run.
 */
package protocol.write.thread;

import BrisaRio.AppContext.AppContext;
import BrisaRio.state.CommState;

import com.microchip.mplab.comm.MPLABCommCompletionInterface;

import java.awt.EventQueue;

import javax.swing.SwingWorker;

import packetprocessor.PacketProcessor;

import protocol.state.InnerCommState;
import protocol.write.nextchunkgetter.dataChunk;
import protocol.write.nextchunkgetter.state.memoryState;

import serialport.classes.SerialPort;
import serialport.completionhandler.ReadWriteCompletionHandler;

public class SwingWorkerThreadWrite extends SwingWorker {

    /**
     * Reply length requested in READ and required in DATA_READY.
     */
    private int expectedLength;
    /**
     * Passed to the read completion handler and used as the target of the debug hex dump.
     */
    private int textFieldNumber;
    /**
     * A case that has issued a request sets this, so the iteration ends by blocking on
     * communicationLock; it is cleared at the top of every pass.
     */
    private boolean mustWait = false;

    public SwingWorkerThreadWrite(int length, int textFieldNumber) {
        this.expectedLength = length;
        this.textFieldNumber = textFieldNumber;
    }

    @Override
    public Void doInBackground() {
        MPLABCommCompletionInterface writeCompletionHandler = null;

        dataChunk tmpData = null;
        // breakWhile is reset to 0 after the loop so that a later run can start.
        while (AppContext.breakWhile == 0) {
            mustWait = false;
            int byte_count_write = 0;
            switch (AppContext.innerCommState) {
                case INIT:
                    // INIT does not wait, so the next pass sends this chunk from WRITE.
                    tmpData = AppContext.dataManager.getData();
                    AppContext.innerCommState = InnerCommState.WRITE;
                    break;

                case READ:
                    MPLABCommCompletionInterface completionHandler = new ReadWriteCompletionHandler(this.textFieldNumber, this.expectedLength);
                    byte_count_write = PacketProcessor.readBeforePacket(this.expectedLength, completionHandler);
                    // A nonzero result other than -109 means the read request was not taken;
                    // retry until it returns 0 or -109.
                    while (byte_count_write != 0 && byte_count_write != -109) {
                        byte_count_write = PacketProcessor.readBeforePacket(this.expectedLength, completionHandler);
                    }
                    // A -109 return aborts the run: one permit is released, the loop is ended and
                    // the status shows failure.
                    if (byte_count_write == -109) {
                        AppContext.communicationLock.release();
                        AppContext.breakWhile = 1;
                        AppContext.setCommState(CommState.IDLE);
                        AppContext.swingEditorObj.print(3, "Status: Programming Failed");
                        break;
                    }
                    if (AppContext.debugEnable) {
                        System.out.println("READ");
                    }
                    mustWait = true;
                    break;

                case DATA_READY:
                    if (AppContext.debugEnable) {
                        StringBuilder sb = new StringBuilder();
                        for (byte b : AppContext.data) {
                            sb.append(String.format("%02X", b));
                        }
                        String trimmedString = sb.toString();
                        AppContext.swingEditorObj.print(textFieldNumber, trimmedString);
                    }
                    // A reply is good only with at least expectedLength bytes, the expected start
                    // byte, an echo of one of the three write commands (2, 5 or 7) and successBit
                    // 1.
                    if ((AppContext.byteCount < this.expectedLength) || (AppContext.STX_READ != AppContext.STX) || (AppContext.command_READ != 2 && AppContext.command_READ != 5 && AppContext.command_READ != 7) || (AppContext.successBit != 1)) {

                        //try 3 times if data is not received
                        AppContext.retryFlag++;

                        // retryFlag is cleared only after the loop, so three bad replies anywhere
                        // in the run end it; for example, failures on the 5th and 9th chunks leave
                        // it at 2, and one more fails the write. Below three, the current chunk is
                        // sent again through the fall-through.
                        if (AppContext.retryFlag == 3) {
                            AppContext.setCommState(CommState.IDLE);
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
                            AppContext.swingEditorObj.print(1, "Communication to device failed. Please disconnect and try again\nEvent: TIMEOUT/CONNECTION PIPE BROKEN. STATE: " + AppContext.getCommState());
                            AppContext.swingEditorObj.disp(0);
                            if (AppContext.debugEnable) {
                                System.out.println("Done");
                            }
                            AppContext.breakWhile = 1;
                            AppContext.swingEditorObj.print(3, "Status: Programming Failed");
                            AppContext.swingEditorObj.print(4, "Programming Failed");
                            break;
                        }
                    } else {
                        // After a good reply the next chunk is fetched, and WRITE below sends it;
                        // null means the walk is over.
                        tmpData = AppContext.dataManager.getData();
                    }
                    // falls through: resend the current chunk or send the next one

                case WRITE:
                    // A null chunk means getData() has nothing left, which ends the run as a
                    // success.
                    if (tmpData != null) {
                        byte command = 0;
                        writeCompletionHandler = new ReadWriteCompletionHandler(1, 11);

                         // The command is chosen by address, with the EEPROM test first: 0x05 at
                         // or above eepromOffset, 0x02 below programMemorySize, 0x07 strictly
                         // between them. For example, with programMemorySize 1600 and eepromOffset
                         // 4096, address 1536 gives 0x02, 2000 gives 0x07 and 4100 gives 0x05.
                         if (tmpData.address >= AppContext.dataManager.eepromOffset) {
                            command = 0x05;
                            byte_count_write = PacketProcessor.sendBeforePacket(command, tmpData.length, tmpData.address, tmpData.data, writeCompletionHandler);
                        } //Operating on Flash Memory Data
                        else if (tmpData.address < AppContext.dataManager.programMemorySize) {
                            command = 0x02;
                           byte_count_write = PacketProcessor.sendBeforePacket(command, tmpData.length, tmpData.address, tmpData.data, writeCompletionHandler);
                        } //Operating on Configuration Word Data
                        else if (tmpData.address > AppContext.dataManager.programMemorySize && tmpData.address < AppContext.dataManager.eepromOffset) {
                            command = 0x07;
                            byte_count_write = PacketProcessor.sendBeforePacket(command, tmpData.length, tmpData.address, tmpData.data, writeCompletionHandler);
                        }
                        // A nonzero result other than -109 means the request was not taken; send
                        // the same chunk again until it returns 0 or -109.
                        while (byte_count_write != 0 && byte_count_write != -109) {
                            if (tmpData.address >= AppContext.dataManager.eepromOffset) {
                                command = 0x05;
                            byte_count_write = PacketProcessor.sendBeforePacket(command, tmpData.length, tmpData.address, tmpData.data, writeCompletionHandler);
                            } //Operating on Flash Memory Data
                            else if (tmpData.address < AppContext.dataManager.programMemorySize) {
                                command = 0x02;
                           byte_count_write = PacketProcessor.sendBeforePacket(command, tmpData.length, tmpData.address, tmpData.data, writeCompletionHandler);
                            } //Operating on Configuration Word Data
                            else if (tmpData.address > AppContext.dataManager.programMemorySize && tmpData.address < AppContext.dataManager.eepromOffset) {
                                command = 0x07;
                                byte_count_write = PacketProcessor.sendBeforePacket(command, tmpData.length, tmpData.address, tmpData.data, writeCompletionHandler);
                            }
                            if (AppContext.debugEnable) {
                                System.out.println("Try to write");
                            }
                        }
                        // A -109 return from the send aborts the run in the same way as in READ.
                        if (byte_count_write == -109) {
                            AppContext.communicationLock.release();
                            AppContext.breakWhile = 1;
                            AppContext.setCommState(CommState.IDLE);
                            AppContext.swingEditorObj.print(3, "Status: Programming Failed");
                            break;
                        }
                        // The loop blocks until communicationLock is released for this request.
                        mustWait = true;
                    } else {
                        AppContext.breakWhile = 1;
                        AppContext.swingEditorObj.print(1, "Hex File Written Successfully");
                        // status update runs on the event dispatch thread
                        EventQueue.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                AppContext.swingEditorObj.print(3, "Status: Device Programmed");
                            }
                        });
                        if (AppContext.debugEnable) {
                            System.out.println("HANG DONE");
                        }
                    }
                    break;
                // Any other state only logs, and the loop passes again without waiting.
                default:
                    if (AppContext.debugEnable) {
                        System.out.println("Big problem !!");
                    }
                    break;
            }
            if (mustWait) {
                if (AppContext.debugEnable) {
                    System.out.println("I am waiting!");
                }
                try {
                    // An interrupt just ends the wait, and the loop re-reads innerCommState.
                    AppContext.communicationLock.acquire();
                } catch (InterruptedException ex) {
                }
                if (AppContext.debugEnable) {
                    System.out.println("I got released!");
                }
            }
        }
        // Cleanup runs on every exit: it clears the shared flags, sets the state to INIT, puts the
        // data manager back at program memory from cursorStart and resets the progress display.
        AppContext.breakWhile = 0;
        AppContext.writeHexFileFlag = 0;
        AppContext.retryFlag = 0;
        AppContext.checksumFlag = 0;
        AppContext.innerCommState = InnerCommState.INIT;
        AppContext.dataManager.mem = memoryState.PROGRAM_MEMORY;
        AppContext.dataManager.rewind();
        AppContext.swingEditorObj.disp(0);
        // With the semaphore dropped, a new one must be assigned to communicationLock before the
        // next run calls acquire or release.
        AppContext.communicationLock = null;
        // Wakes a thread waiting on the thread1 monitor; notify needs the monitor held.
        if (null != AppContext.thread1) {
            synchronized (AppContext.thread1) {
                AppContext.thread1.notify();
            }
        }
        return null;
    }
}
