package packetprocessor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import BrisaRio.AppContext.AppContext;

import java.util.Arrays;
import java.util.concurrent.Semaphore;

import org.junit.Test;

import serialport.classes.SerialPort;
import serialport.completionhandler.ReadWriteCompletionHandler;

public class PacketProcessorTest {

    // The first 10 bytes of the device's reply: the request as it was framed
    private static byte[] frameSent(int command, int length, int address, int replyLength) throws InterruptedException {
        // Each acquire waits for one release by the handler, so send and read each finish before
        // the next step.
        AppContext.communicationLock = new Semaphore(0);
        ReadWriteCompletionHandler handler = new ReadWriteCompletionHandler(1, replyLength);
        assertEquals(0, PacketProcessor.sendBeforePacket((byte) command, length, address, null, handler));
        AppContext.communicationLock.acquire();
        assertEquals(0, PacketProcessor.readBeforePacket(replyLength, handler));
        AppContext.communicationLock.acquire();
        return Arrays.copyOf(AppContext.data, 10);
    }

    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    @Test
    public void framesLengthMarkerAndWordAddress() throws Exception {
        // This fills serialToolMap, which connectToSerialPort reads.
        SerialPort.getPortListInit();
        assertEquals(0, SerialPort.connectToSerialPort(0));
        // Erase: length low byte first, then 55 AA; the byte address is halved
        assertArrayEquals(bytes(0x55, 3, 0x2C, 0x01, 0x55, 0xAA, 0x00, 0x08, 0, 0), frameSent(3, 300, 0x1000, 11));
        // Checksum: no 55 AA
        assertArrayEquals(bytes(0x55, 8, 0x2C, 0x01, 0, 0, 0x00, 0x08, 0, 0), frameSent(8, 300, 0x1000, 12));
        // A PIC18 image keeps the address as it is
        AppContext.pic18DeviceWhenCaptured = true;
        // Unhalved, 0x1000 goes out as 00 10.
        assertArrayEquals(bytes(0x55, 8, 2, 0, 0, 0, 0x00, 0x10, 0, 0), frameSent(8, 2, 0x1000, 12));
        // A payload of another size than length is not sent
        assertEquals(1, PacketProcessor.sendBeforePacket((byte) 2, 4, 0x600, new byte[2], null));
    }
}
