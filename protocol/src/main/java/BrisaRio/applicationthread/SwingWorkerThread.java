/*
 * Runs the full programming sequence on a background SwingWorker: open the port the user selected,
 * read the version, erase flash, write the hex data, compare the checksum, reset the device if
 * resetFlag is 1, then close the port. Each step starts with sendReceiveDataProtocol. The worker
 * then blocks in synchronize until another thread notifies this worker object. After that,
 * testState ends the run early if the shared commState has become IDLE. Progress goes to
 * AppContext.swingEditorObj through print calls, and all shared state lives in AppContext.
 */
package BrisaRio.applicationthread;

import BrisaRio.AppContext.AppContext;
import BrisaRio.state.CommState;

import javax.swing.SwingWorker;

import protocol.interfaces.ProtocolInterface;
import protocol.protocolclasses.CommandChecksumProtocol;
import protocol.protocolclasses.CommandEraseFlashProtocol;
import protocol.protocolclasses.CommandReadVersionProtocol;
import protocol.protocolclasses.CommandResetProtocol;
import protocol.protocolclasses.CommandWriteHexFileProtocol;
import protocol.write.nextchunkgetter.state.memoryState;

import serialport.classes.SerialPort;

public class SwingWorkerThread extends SwingWorker {
	// Holds this worker's monitor for the whole run, so a step's notify waits until wait() has begun
	public synchronized Void doInBackground() {
		int tRes=0;
		//DO CONNECT
			//Open Port
				AppContext.setIndexWhenConnected(AppContext.getIndexSlectedByUser());
				tRes = SerialPort.connectToSerialPort(AppContext.getIndexWhenConnected());
				// A return value of 0 is the only one that starts the sequence. Any other value
				// falls to the final else branch, which sets IDLE and only logs.
				if (tRes == 0) {
					AppContext.setCommState(CommState.CONNECT);
					AppContext.swingEditorObj.print(1, "Connection Successful\nEvent: CONNECT. STATE: " + AppContext.getCommState());				
				//DO READ VERSION
				ProtocolInterface protocol1 = new CommandReadVersionProtocol();
				AppContext.swingEditorObj.print(1, "Reading Version ...");
				protocol1.sendReceiveDataProtocol();
				// wait releases this worker's monitor, including the hold taken by the
				// synchronized doInBackground, and takes it back before returning. This is what
				// lets the notifying thread get in.
				synchronize();
				// If the state is IDLE here, the method returns at once and skips the disconnect
				// block at the end, so it does not close the port on this path.
				if (testState()==-1){return null;}
				
				//DO ERASE FLASH
				protocol1 = new CommandEraseFlashProtocol();
				AppContext.swingEditorObj.print(1, "Erasing Device ...");
				protocol1.sendReceiveDataProtocol();
				synchronize();
				if (testState()==-1){return null;}
					
				//DO WRITE HEX FILES
				protocol1 = new CommandWriteHexFileProtocol();
				// There are three cases. If mem is not NONE, data is still pending and is written
				// at once. If no memory image exists at all, the user is asked for a file.
				// Otherwise an image exists but mem is NONE, so the run reports nothing to write
				// and disconnects.
				if (AppContext.dataManager.mem != memoryState.NONE){
					AppContext.swingEditorObj.print(3, "Status: Programming...");
					AppContext.swingEditorObj.print(1, "Writing HEX File ...");
					protocol1.sendReceiveDataProtocol();
				}
				else if ((AppContext.dataManager.programMemory == null) && (AppContext.dataManager.eepromMemory == null)) {
					AppContext.swingEditorObj.print(3, "Status: Please Select A File");
					AppContext.swingEditorObj.print(1, "HEX File Not Selected");
					AppContext.swingEditorObj.dispplayFileChooser();
					// The run waits for a notify after the chooser opens, and only then checks
					// what was loaded.
					synchronize();
					// Writing continues only if programMemory and eepromMemory are both non-null.
					// If either is still null, the run disconnects and reports failure.
					if ((AppContext.dataManager.programMemory == null) || (AppContext.dataManager.eepromMemory == null)) {
						AppContext.swingEditorObj.print(1, "HEX File Not Loaded");
						AppContext.swingEditorObj.print(3, "Status: Programming Failed");
						// CONNECT is set before disconnecting, so a failed disconnect leaves the
						// state at CONNECT. The failure message then reports that state as
						// unchanged.
						AppContext.setCommState(CommState.CONNECT);
						tRes = SerialPort.disconnectSerialPort(AppContext.getIndexWhenConnected());
						if (tRes == 0) {
							AppContext.swingEditorObj.disp(0);
							AppContext.setCommState(CommState.IDLE);
							AppContext.swingEditorObj.print(1, "Device Disconnected\nEvent: DISCONNECT. STATE: " + AppContext.getCommState());
							AppContext.swingEditorObj.print(2, "Status: Disconnected to port ("+AppContext.connectedPortName+"). Target Device not Connected");
							AppContext.setCommState(CommState.IDLE);
						}
						else {
							AppContext.swingEditorObj.print(1, "Device Disconnection Failed\nEvent: DISCONNECT. STATE: " + AppContext.getCommState() + " .STATE NOT CHANGED. PRESENT STATE = PREVIOUS STATE");
							AppContext.swingEditorObj.print(2, "Status: Connected to port ("+AppContext.connectedPortName+"). Target Device not Connected");
						}
						AppContext.swingEditorObj.print(4, "Programming Failed");
						return null;
					} 
					else {
						AppContext.swingEditorObj.print(3, "Status: Programming...");
						AppContext.swingEditorObj.print(1, "Writing HEX File ...");
						protocol1.sendReceiveDataProtocol();
					}
				}
				else {
					AppContext.swingEditorObj.print(1, "HEX File Already Written / Nothing To Write");
					AppContext.swingEditorObj.print(3, "Status: Not Programmed");
					AppContext.setCommState(CommState.CONNECT);
					// Same disconnect sequence as the failure path: CONNECT first, then IDLE only
					// if disconnectSerialPort returns 0.
					tRes = SerialPort.disconnectSerialPort(AppContext.getIndexWhenConnected());
					if (tRes == 0) {
						AppContext.swingEditorObj.disp(0);
						AppContext.setCommState(CommState.IDLE);
						AppContext.swingEditorObj.print(1, "Device Disconnected\nEvent: DISCONNECT. STATE: " + AppContext.getCommState());
						AppContext.swingEditorObj.print(2, "Status: Disconnected to port ("+AppContext.connectedPortName+"). Target Device not Connected");
						AppContext.setCommState(CommState.IDLE);
					}
					else {
						AppContext.swingEditorObj.print(1, "Device Disconnection Failed\nEvent: DISCONNECT. STATE: " + AppContext.getCommState() + " .STATE NOT CHANGED. PRESENT STATE = PREVIOUS STATE");
						AppContext.swingEditorObj.print(2, "Status: Connected to port ("+AppContext.connectedPortName+"). Target Device not Connected");
					}
					AppContext.swingEditorObj.print(5, "HEX File Already Written / Nothing To Write");
					return null;
				}
				// Both write branches join here. The run waits for the notify that follows the
				// write before checking the state.
				synchronize();
				if (testState()==-1){return null;}
					
				//DO CHECKSUM CALCULATION AND COMPARISON
				protocol1 = new CommandChecksumProtocol();
				AppContext.swingEditorObj.print(1, "Calculating And Comparing Checksum ...");
				protocol1.sendReceiveDataProtocol();
				synchronize();
				if (testState()==-1){return null;}
				// resetFlag is read from AppContext after the checksum step. Only the value 1
				// leads to a reset; any other value skips it, and the run still disconnects.
				if(AppContext.resetFlag == 1) {
					//DO RESET Application
					protocol1 = new CommandResetProtocol();
					AppContext.swingEditorObj.print(1, "Resetting Device ...");
					protocol1.sendReceiveDataProtocol();
					// No testState check follows this wait, so the disconnect below runs whatever
					// the state is after the reset.
					synchronize();
				}
				else {
					AppContext.swingEditorObj.print(1, "Cannot RESET Device. Checksum Not Verified / Does Not Match");
					AppContext.swingEditorObj.print(4, "Cannot RESET Device. Checksum Not Verified / Does Not Match");
				}
					
				//DO DISCONNECT
					//Close Serial Port
					AppContext.setCommState(CommState.CONNECT);
					tRes = SerialPort.disconnectSerialPort(AppContext.getIndexWhenConnected());
					if (tRes == 0) {
						AppContext.swingEditorObj.disp(0);
						AppContext.setCommState(CommState.IDLE);
						AppContext.swingEditorObj.print(1, "Device Disconnected\nEvent: DISCONNECT. STATE: " + AppContext.getCommState());
						AppContext.swingEditorObj.print(2, "Status: Disconnected to port ("+AppContext.connectedPortName+"). Target Device not Connected");
						AppContext.setCommState(CommState.IDLE);
					}
					else {
						AppContext.swingEditorObj.print(1, "Device Disconnection Failed\nEvent: DISCONNECT. STATE: " + AppContext.getCommState() + " .STATE NOT CHANGED. PRESENT STATE = PREVIOUS STATE");
						AppContext.swingEditorObj.print(2, "Status: Connected to port ("+AppContext.connectedPortName+"). Target Device not Connected");
					}
					AppContext.swingEditorObj.print(1, "Program Thread Ends\nEvent: PROGRAM THREAD END. STATE: " + AppContext.getCommState() );
					AppContext.swingEditorObj.disp(0);
				}
			else {
				// Connection failed. The state is set to IDLE, and no protocol step or disconnect
				// runs.
				AppContext.setCommState(CommState.IDLE);
				AppContext.swingEditorObj.print(1, "Connection Failed\nEvent: CONNECT. STATE: " + AppContext.getCommState() + " .STATE NOT CHANGED. PRESENT STATE = PREVIOUS STATE");
			}
        return null;
	}
	/**
	 * The notifier must call notify on this same worker object; since doInBackground holds its
	 * monitor, that notify waits until wait has begun.
	 */
	void synchronize(){
		 synchronized(this) {  // Wait on this worker's monitor until notified.
	            // An interrupt is caught and ignored. It ends the wait the same way a notify does,
	            // and the caller goes on to its testState check.
	            try { wait(); }
	            catch (InterruptedException e) { }
	         }
	}
	/**
	 * Returns -1 when the shared commState is IDLE and 0 for any other state. Callers treat -1 as
	 * the signal to return from doInBackground at once.
	 */
	int testState(){
		if(AppContext.getCommState() == CommState.IDLE) {
			return -1;
		}
		else {
		return 0;
		}
	}
}
