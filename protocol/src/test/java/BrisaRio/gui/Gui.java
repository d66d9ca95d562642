package BrisaRio.gui;

import BrisaRio.AppContext.AppContext;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.Timer;

/*
 * Test helper: starts the main window as the program does, works its button and dialogs, and
 * makes the HEX files the tests load.
 */
public class Gui {

    // The main window, started by main() unless it is up already
    public static BrisaRio_2 start() throws InterruptedException {
        // The check runs 1500 times, 20 ms apart, which gives 30 s. main is called only on the
        // first pass, so polling never opens a second window.
        for (int i = 0; i < 1500; i++) {
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof BrisaRio_2 && frame.isShowing()) {
                    return (BrisaRio_2) frame;
                }
            }
            if (i == 0) {
                BrisaRio_2.main(null);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the main window did not open");
    }

    // Waits until the log shows text, and returns the log
    public static String waitFor(BrisaRio_2 window, String text) throws InterruptedException {
        // This has the same 30 s limit as start, and the whole log is returned for further checks.
        for (int i = 0; i < 1500; i++) {
            if (window.logArea.getText().contains(text)) {
                return window.logArea.getText();
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no \"" + text + "\" in the log:\n" + window.logArea.getText());
    }

    public static void clickProgram(final BrisaRio_2 window) {
        // The click runs on the event thread. This method returns at once without waiting for the
        // click.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                window.programButton.doClick();
            }
        });
    }

    // Each protocol step started by the program thread ends before that thread waits for its end
    public static void lateWorker() {
        // The listener is null and the delay is 10 ms. The 200 ms sleep holds up whoever calls
        // start, not the timer. The interrupt is swallowed.
        AppContext.timer1 = new Timer(10, null) {
            @Override
            public void start() {
                super.start();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
            }
        };
    }

    // The content of a dialog that the program shows: its file chooser or a message
    public static <T> T dialog(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    // Only the first child of the content pane is checked, and an empty pane
                    // throws.
                    Component content = ((JDialog) window).getContentPane().getComponent(0);
                    if (type.isInstance(content)) {
                        return type.cast(content);
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no dialog with a " + type.getSimpleName());
    }

    // Answers the file chooser with file, or cancels it when file is null
    public static void choose(final File file) throws InterruptedException {
        // The method waits until the chooser is showing, then answers it on the event thread.
        final JFileChooser chooser = dialog(JFileChooser.class);
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                if (file == null) {
                    chooser.cancelSelection();
                } else {
                    chooser.setSelectedFile(file);
                    chooser.approveSelection();
                }
            }
        });
    }

    // Program memory of 0x8000 bytes with every word erased (FF 3F)
    public static byte[] blank() {
        byte[] memory = new byte[0x8000];
        for (int i = 0; i < memory.length; i++) {
            // Even bytes are FF and odd bytes 3F, so each little-endian word reads 0x3FFF. 0x8000
            // bytes make 16384 words.
            memory[i] = (byte) ((i % 2 == 0) ? 0xFF : 0x3F);
        }
        return memory;
    }

    // A PIC16F1 image: bytes 0..63 from 0x600, configuration words at 0x1000E, EEPROM bytes A0..A7
    // (one a word) at 0x1E000
    public static File image() throws IOException {
        byte[] program = new byte[64];
        byte[] eeprom = new byte[16];
        for (int i = 0; i < program.length; i++) {
            program[i] = (byte) i;
        }
        // Only even indices are set, from 0xA0 + i/2, so index 14 holds A7 and odd bytes stay 0.
        for (int i = 0; i < eeprom.length; i += 2) {
            eeprom[i] = (byte) (0xA0 + i / 2);
        }
        return hexFile(records(0x600, program) + records(0x1000E, new byte[] {(byte) 0xE4, 0x3F}) + records(0x1E000, eeprom));
    }

    public static File hexFile(String records) throws IOException {
        File file = File.createTempFile("image", ".hex");
        FileWriter writer = new FileWriter(file);
        // ":00000001FF" is the Intel HEX end-of-file record.
        writer.write(records + ":00000001FF\n");
        writer.close();
        return file;
    }

    // Data records of 16 bytes from address, after its extended linear address record
    public static String records(int address, byte[] data) {
        // Only one type-4 record is written, holding the upper 16 bits; for example, 0x1E000 gives
        // 00 01. The data must not cross a 64 KiB boundary.
        StringBuilder hex = new StringBuilder(record(0, 4, new byte[] {(byte) (address >> 24), (byte) (address >> 16)}));
        for (int i = 0; i < data.length; i += 16) {
            hex.append(record(address + i, 0, Arrays.copyOfRange(data, i, Math.min(i + 16, data.length))));
        }
        return hex.toString();
    }

    private static String record(int address, int type, byte[] data) {
        // The checksum is the two's complement of the low byte of all fields. For the end record,
        // the sum is 1, so it gives FF.
        int sum = data.length + (address >> 8 & 0xFF) + (address & 0xFF) + type;
        // Only the low 16 bits of the address go in the record; the type-4 record carries the
        // rest.
        StringBuilder line = new StringBuilder(String.format(":%02X%04X%02X", data.length, address & 0xFFFF, type));
        for (byte b : data) {
            line.append(String.format("%02X", b));
            sum += b & 0xFF;
        }
        return line.append(String.format("%02X\n", -sum & 0xFF)).toString();
    }
}
