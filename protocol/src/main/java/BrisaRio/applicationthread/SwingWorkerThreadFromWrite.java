/*
 * Runs the programming sequence from the erase step onward on a background SwingWorker: erase
 * flash, write the hex data, compare the checksum, reset the device when resetFlag is 1, then
 * close the port. It never connects and skips the version read. It relies on AppContext's
 * indexWhenConnected having been set by an earlier connection, because every disconnect here uses
 * that index. After each step it blocks in synchronize until this worker is notified, then
 * testState stops the run if commState has become IDLE.
 */
package BrisaRio.applicationthread;

import BrisaRio.AppContext.AppContext;
import BrisaRio.state.CommState;

import javax.swing.SwingWorker;

import protocol.interfaces.ProtocolInterface;
import protocol.protocolclasses.CommandChecksumProtocol;
import protocol.protocolclasses.CommandEraseFlashProtocol;
import protocol.protocolclasses.CommandResetProtocol;
import protocol.protocolclasses.CommandWriteHexFileProtocol;
import protocol.write.nextchunkgetter.state.memoryState;

import serialport.classes.SerialPort;

public class SwingWorkerThreadFromWrite extends SwingWorker {
	// Holds this worker's monitor for the whole run, so a step's notify waits until wait() has begun
	public synchronized Void doInBackground() {
		ProtocolInterface protocol1;
		int tRes=0;
		//DO ERASE FLASH
		protocol1 = new CommandEraseFlashProtocol();
		AppContext.swingEditorObj.print(1, "Erasing Device ...");
		protocol1.sendReceiveDataProtocol();
		// This wait releases the monitor held by the synchronized doInBackground, so the thread
		// that notifies can enter. The monitor is taken back before the run continues.
		synchronize();
		// If the state is IDLE after the erase, the method returns without reaching any disconnect
		// call in this method.
		if (testState()==-1){return null;}
			
		//DO WRITE HEX FILES
		AppContext.swingEditorObj.print(3, "Status: Programming...");
		protocol1 = new CommandWriteHexFileProtocol();
		// If mem is not NONE, pending data is written at once. If neither memory image exists, a
		// file is requested. Otherwise an image exists but nothing remains, so the run stops and
		// disconnects.
		if (AppContext.dataManager.mem != memoryState.NONE){
			AppContext.swingEditorObj.print(1, "Writing HEX File ...");
			protocol1.sendReceiveDataProtocol();
		}
		else if ((AppContext.dataManager.programMemory == null) && (AppContext.dataManager.eepromMemory == null)) {
			AppContext.swingEditorObj.print(3, "Status: Please Select A File");
			AppContext.swingEditorObj.print(1, "HEX File Not Selected");
			AppContext.swingEditorObj.dispplayFileChooser();
			// The run waits for a notify after the file chooser opens, and only then checks what
			// was loaded.
			synchronize();
			// Both programMemory and eepromMemory must be non-null to go on writing. If either is
			// null, the run disconnects and reports failure.
			if ((AppContext.dataManager.programMemory == null) || (AppContext.dataManager.eepromMemory == null)) {
				AppContext.swingEditorObj.print(1, "HEX File Not Loaded");
				AppContext.swingEditorObj.print(3, "Status: Programming Failed");
				// CONNECT is set before the disconnect attempt, so a failed disconnect leaves the
				// state at CONNECT. The failure message reports it as unchanged.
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
			// Same disconnect sequence: the state only becomes IDLE when disconnectSerialPort
			// returns 0.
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
			AppContext.swingEditorObj.print(5, "HEX File Already Written / Nothing To Write");
			return null;
		}
		// Both write branches join here and wait for the notify after the write.
		synchronize();
		if (testState()==-1){return null;}
		
		//DO CHECKSUM CALCULATION AND COMPARISON
		protocol1 = new CommandChecksumProtocol();
		AppContext.swingEditorObj.print(1, "Calculating And Comparing Checksum ...");
		protocol1.sendReceiveDataProtocol();
		synchronize();
		if (testState()==-1){return null;}
		// resetFlag is read from AppContext after the checksum wait. A value of 1 triggers a
		// reset; anything else logs that the reset is refused, and the run then disconnects.
		if(AppContext.resetFlag == 1) {
			//DO RESET Application
			protocol1 = new CommandResetProtocol();
			AppContext.swingEditorObj.print(1, "Resetting Device ...");
			protocol1.sendReceiveDataProtocol();
			// No state check follows this wait, so the disconnect runs whatever the state is after
			// the reset.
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
        return null;
	}
	/**
	 * Needs a notify on this worker, which waits for wait to start since doInBackground holds the
	 * monitor. An interrupt resumes the run as if notified.
	 */
	void synchronize(){
		 synchronized(this) {  // Wait on this worker's monitor until notified.
	            try { wait(); }
	            catch (InterruptedException e) { }
	         }
	}
	int testState(){
		// Returns -1 only for IDLE and 0 for every other state. A -1 makes doInBackground return
		// at once.
		if(AppContext.getCommState() == CommState.IDLE) {
			return -1;
		}
		else {
		return 0;
		}
	}
}
