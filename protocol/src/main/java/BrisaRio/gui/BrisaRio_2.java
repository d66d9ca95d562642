/*
 * Builds the programming window: a combo box of serial ports whose chosen index goes to
 * AppContext, a Program button, a log, two status lines and a progress bar. Program starts one
 * SwingWorker, kept in AppContext.thread1, and picks it by the state: SwingWorkerThread from IDLE,
 * SwingWorkerThreadFromWrite when the port is still connected. The worker reaches the window
 * through the TextFieldEditor put into AppContext.swingEditorObj. It sends log and status text to
 * updateGUI by field number and progress counts to disp. dispplayFileChooser loads a HEX image
 * into AppContext.dataManager, then notifies the object in thread1.
 */
package BrisaRio.gui;

import BrisaRio.AppContext.AppContext;
import BrisaRio.applicationthread.SwingWorkerThread;
import BrisaRio.applicationthread.SwingWorkerThreadFromWrite;
import BrisaRio.state.CommState;

import intelhex.classes.IntelHex;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import protocol.write.nextchunkgetter.MemoryRecordTypes;

import serialport.classes.MyToolObject;
import serialport.classes.SerialPort;

/*
 * Main window: lists the serial ports, starts the program thread and shows its log, status lines
 * and progress.
 */
public class BrisaRio_2 extends JFrame {

    JComboBox<String> portList = new JComboBox<>();
    JButton programButton = new JButton("Program");
    JLabel connectionStatus = new JLabel("Status: Not Connected");
    JLabel programmingStatus = new JLabel("Status: Not Programmed");
    JProgressBar progressBar = new JProgressBar();
    JTextArea logArea = new JTextArea(20, 70);

    public BrisaRio_2() {
        super("BrisaRio");
        // This is registered before any worker can start, so every later updateGUI call reaches
        // this window.
        AppContext.swingEditorObj = new TextFieldEditor(this);

        // Memory layout of the PIC16F1 target, bootloader in the first 0x300 words
        AppContext.dataManager.programMemorySize = 0x8000;
        // Records at 0x1E000 in a HEX file land at eepromMemory[0], and the configuration region
        // is 14 bytes from 0x300000. A PIC16F1 image's configuration words at 0x1000E lie outside
        // that region, so configurationWords stays null.
        AppContext.dataManager.eepromOffset = 0x1E000;
        AppContext.dataManager.eepromMemorySize = 0x200;
        AppContext.dataManager.configBitsOffset = 0x300000;
        AppContext.dataManager.configMemorySize = 14;
        // The maximum is 0x8000 + 0x200 = 0x8200, so disp counts are expected to run over program
        // memory and EEPROM together.
        progressBar.setMaximum(AppContext.dataManager.programMemorySize + AppContext.dataManager.eepromMemorySize);

        Map<Integer, MyToolObject> ports = SerialPort.getPortListInit();
        if (ports != null) {
            // Keys 0 to size()-1 are read in turn, so combo index i is the entry under map key i,
            // which is the index stored by the listener below.
            for (int i = 0; i < ports.size(); i++) {
                portList.addItem(ports.get(i).cToolDescription);
            }
        }
        portList.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AppContext.setIndexSlectedByUser(portList.getSelectedIndex());
            }
        });

        programButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Nothing is started while the last run goes on
                if (AppContext.thread1 != null && !AppContext.thread1.isDone()) {
                    return;
                }
                // A port left open (state CONNECT) is programmed from the erase on
                if (AppContext.getCommState() == CommState.IDLE) {
                    AppContext.thread1 = new SwingWorkerThread();
                } else {
                    AppContext.thread1 = new SwingWorkerThreadFromWrite();
                }
                // thread1 is assigned before execute, so dispplayFileChooser, called during this
                // run, synchronizes on and notifies this run's worker.
                AppContext.thread1.execute();
            }
        });

        JPanel top = new JPanel(new BorderLayout());
        top.add(portList, BorderLayout.CENTER);
        top.add(programButton, BorderLayout.EAST);
        JPanel status = new JPanel(new GridLayout(3, 1));
        status.add(connectionStatus);
        status.add(programmingStatus);
        status.add(progressBar);
        logArea.setEditable(false);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(logArea), BorderLayout.CENTER);
        add(status, BorderLayout.SOUTH);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        pack();
    }

    // 1 log, 2 connection status, 3 programming status, 4 error dialog, 5 information dialog
    public void updateGUI(int textFieldNumber, String data_string) {
        // Numbers outside 1 to 5 fall to default and change nothing.
        switch (textFieldNumber) {
            case 1:
                // Each call adds one line, which the tests search with contains().
                logArea.append(data_string + "\n");
                break;
            case 2:
                connectionStatus.setText(data_string);
                break;
            case 3:
                programmingStatus.setText(data_string);
                break;
            case 4:
                JOptionPane.showMessageDialog(this, data_string, "Error", JOptionPane.ERROR_MESSAGE);
                break;
            case 5:
                JOptionPane.showMessageDialog(this, data_string, "Information", JOptionPane.INFORMATION_MESSAGE);
                break;
            default:
                break;
        }
    }

    public void disp(int count) {
        // JProgressBar keeps the value within 0 and the maximum set in the constructor.
        progressBar.setValue(count);
    }

    // Loads the chosen HEX file, then wakes the program thread waiting for it
    public void dispplayFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        try {
            if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                String fileName = fileChooser.getSelectedFile().getPath();
                // The device kind is fixed together with the image, because PacketProcessor uses
                // pic18DeviceWhenCaptured to decide whether a byte address is halved into a word
                // address.
                AppContext.pic18DeviceWhenCaptured = AppContext.pic18Device;
                IntelHex hexFile = new IntelHex();
                // The same file is read once per region, and each call fills its own dataManager
                // array: programMemory, eepromMemory or configurationWords.
                hexFile.getFileData(fileName, MemoryRecordTypes.PROGRAM_MEMORY);
                hexFile.getFileData(fileName, MemoryRecordTypes.EEPROM_MEMORY);
                hexFile.getFileData(fileName, MemoryRecordTypes.CONFIGURATION_WORDS);
                // init runs after all three loads, so the chunk walk that getData makes starts
                // over the new image.
                AppContext.dataManager.init();
            }
        } finally {
            // Notifying in finally also wakes the worker after a cancelled chooser or a failed
            // load. The notify must hold thread1's monitor, or it throws
            // IllegalMonitorStateException.
            synchronized (AppContext.thread1) {
                AppContext.thread1.notify();
            }
        }
    }

    public static void main(String[] args) {
        // The window is built and shown on the event dispatch thread, as Swing requires.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new BrisaRio_2().setVisible(true);
            }
        });
    }
}
