/*
 * Stand-in for the MPLAB Comm serial provider and for the device on its one port, which these
 * machines don't have: a PIC16F1 running the serial bootloader, with 0x8000 bytes of flash and
 * 256 bytes of EEPROM. It carries out each request on its own memory and answers as the
 * bootloader does; the memory is kept across connections.
 */
package com.microchip.mplab.comm;

import com.microchip.mplab.logger.MPLABLogger;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BootloaderDevice implements MPLABCommProviderInterface, MPLABCommTool {

    static final int TOOL_KEY = 1;
    static final int FLASH_SIZE = 0x8000;
    static final int EEPROM_SIZE = 256;
    static final int ROW_SIZE = 64;
    // Word addresses of the EEPROM and of the configuration words (user ID first)
    static final int EEPROM_ADDRESS = 0xF000;
    static final int CONFIG_ADDRESS = 0x8000;
    static final int VERSION = 1;
    static final int DEVICE_ID = 0x3020;
    // Time on the serial line before a call completes
    static final int TRANSFER_MS = 1;

    private final byte[] flash = new byte[FLASH_SIZE];
    private final byte[] eeprom = new byte[EEPROM_SIZE];
    private final byte[] config = new byte[32];
    private boolean open = false;
    private byte[] reply = null;
    private final Timer line = new Timer("MPLABComm stand-in", true);

    public BootloaderDevice() {
        erase(flash, 0, FLASH_SIZE);
        erase(config, 0, config.length);
        Arrays.fill(eeprom, (byte) 0xFF);
    }

    @Override
    public Map<Integer, String> GetCurrentToolList(String type, String vendor, String product, String serial) {
        return Collections.singletonMap(TOOL_KEY, "PIC16F1 bootloader stand-in on COM1:");
    }

    @Override
    public Map<String, Integer> GetProviderLoadResults() {
        return Collections.singletonMap("MPLABComm stand-in", 0);
    }

    @Override
    public MPLABCommTool GetTool(int toolKey) {
        return (toolKey == TOOL_KEY) ? this : null;
    }

    @Override
    public void ReleaseTool(int toolKey, MPLABCommTool tool) {
    }

    @Override
    public synchronized int Connect() {
        if (open) {
            return refuse("Connect: port already open");
        }
        open = true;
        return 0;
    }

    @Override
    public synchronized int Disconnect() {
        if (!open) {
            return refuse("Disconnect: port not open");
        }
        open = false;
        reply = null;
        return 0;
    }

    @Override
    public synchronized int WritePipe(final int handle, final int port, final int length, byte[] data,
            final MPLABCommCompletionInterface completion, int timeoutMS) {
        if (!open) {
            return refuse("WritePipe: port not open");
        }
        final byte[] request = Arrays.copyOf(data, length);
        line.schedule(new TimerTask() {
            public void run() {
                answer(request);
                completion.WriteComplete(handle, port, 0, 0, length);
            }
        }, TRANSFER_MS);
        return 0;
    }

    @Override
    public synchronized int ReadPipe(final int handle, final int port, int length, byte[] data,
            final MPLABCommCompletionInterface completion, int timeoutMS) {
        if (!open) {
            return refuse("ReadPipe: port not open");
        }
        if (reply == null) {
            return refuse("ReadPipe: no reply pending");
        }
        final int count = Math.min(length, reply.length);
        System.arraycopy(reply, 0, data, 0, count);
        reply = null;
        line.schedule(new TimerTask() {
            public void run() {
                completion.ReadComplete(handle, port, 0, 0, count);
            }
        }, TRANSFER_MS);
        return 0;
    }

    // A refused call returns non-zero and completes nothing
    private static int refuse(String call) {
        if (MPLABCommException.logEnabled) {
            MPLABLogger.mplog.info("MPLABComm stand-in refused " + call);
        }
        return -1;
    }

    // Carries out one request and leaves its reply pending: the request echoed, then the result
    private synchronized void answer(byte[] request) {
        int length = (request[2] & 0xFF) | (request[3] & 0xFF) << 8;
        int address = (request[6] & 0xFF) | (request[7] & 0xFF) << 8 | (request[8] & 0xFF) << 16 | (request[9] & 0xFF) << 24;
        boolean done = false;
        switch (request[1]) {
            case 0: // read version
                reply = Arrays.copyOf(request, 26);
                put(reply, 10, VERSION);
                put(reply, 12, ROW_SIZE + 10);
                put(reply, 16, DEVICE_ID);
                reply[20] = ROW_SIZE / 2;
                reply[21] = ROW_SIZE / 2;
                // User ID: the low bytes of the four user ID words
                for (int i = 0; i < 4; i++) {
                    reply[22 + i] = config[2 * i];
                }
                return;
            case 2: // write flash
                done = store(request, length, flash, 2 * address);
                break;
            case 3: // erase rows of 32 words
                done = fits(2 * address, length * ROW_SIZE, FLASH_SIZE);
                if (done) {
                    erase(flash, 2 * address, length * ROW_SIZE);
                }
                break;
            case 5: // write EEPROM
                done = store(request, length, eeprom, address - EEPROM_ADDRESS);
                break;
            case 7: // write configuration words
                done = store(request, length, config, 2 * (address - CONFIG_ADDRESS));
                break;
            case 8: // checksum: sum of the little-endian flash words
                if (fits(2 * address, length, FLASH_SIZE)) {
                    int sum = 0;
                    for (int i = 2 * address; i + 1 < 2 * address + length; i += 2) {
                        sum += (flash[i] & 0xFF) | (flash[i + 1] & 0xFF) << 8;
                    }
                    reply = Arrays.copyOf(request, 12);
                    put(reply, 10, sum);
                    return;
                }
                break;
            case 9: // reset: no reply
                reply = null;
                return;
            default:
                break;
        }
        reply = Arrays.copyOf(request, 11);
        reply[10] = (byte) (done ? 1 : 0);
    }

    private static boolean fits(int start, int length, int size) {
        return start >= 0 && length >= 0 && start + length <= size;
    }

    // Copies the request's payload into memory; false when it does not fit there
    private static boolean store(byte[] request, int length, byte[] memory, int start) {
        if (!fits(start, length, memory.length) || request.length < 10 + length) {
            return false;
        }
        System.arraycopy(request, 10, memory, start, length);
        return true;
    }

    // Erased words read FF 3F
    private static void erase(byte[] memory, int start, int length) {
        for (int i = start; i < start + length; i++) {
            memory[i] = (byte) ((i % 2 == 0) ? 0xFF : 0x3F);
        }
    }

    // Low byte first
    private static void put(byte[] buffer, int index, int value) {
        buffer[index] = (byte) value;
        buffer[index + 1] = (byte) (value >> 8);
    }
}
