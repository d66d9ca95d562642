/*
 * Runs the checksum exchange one timer1 tick at a time, switching on AppContext.innerCommState
 * while holding AppContext.lock. WRITE resends command 8 and READ reads a 12-byte reply. Once
 * validatePacket has set DATA_READY, the listener sums the local program memory as 16-bit
 * little-endian words and compares the low 16 bits with the device's checksum. A match enables
 * reset. A bad reply goes back to WRITE, and the third failure in a row disconnects the port. Both
 * outcomes stop timer1 and wake thread1.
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

public class ActionListenerChecksum implements  ActionListener {
	private int expectedLength;
	  private int textFieldNumber;

	public ActionListenerChecksum (int expectedLength, int textFieldNumber)
	{
		this.expectedLength = expectedLength;
		this.textFieldNumber = textFieldNumber;
	}
	public void actionPerformed(ActionEvent evt) {
		MPLABCommCompletionInterface writeCompletionHandler = null;
        int address_union = 0;
        int length = 0;
		// The lock is held for the whole tick and released in finally even if a step throws, so
		// the state reads and changes below happen under one hold.
		AppContext.lock.lock();
		try
		{
			switch(AppContext.innerCommState)
			{
			case INIT:
				break;
			case READ:
				// The text field and expected length come from the constructor: 1 and 12 from
				// CommandChecksumProtocol.
				MPLABCommCompletionInterface completionHandler = new ReadWriteCompletionHandler(textFieldNumber, expectedLength);
				PacketProcessor.readBeforePacket(expectedLength, completionHandler);
				if((AppContext.data[AppContext.data.length - 1] & 0xff) < 0)
				{
					AppContext.innerCommState = InnerCommState.READ;
				}
				else if((AppContext.data[AppContext.data.length - 1] & 0xff) == -109)		//this situation is not being used now
				{
					AppContext.timer1.stop();
				}
				break;
			case DATA_READY:			//a response has been received
				
			
		// A reply counts as good only if enough bytes arrived, it starts with STX and it echoes
		// command 8.
		if(AppContext.byteCount >= expectedLength && AppContext.STX_READ == AppContext.STX && AppContext.command_READ == 8)
		{
			/* If we reach here the read was good, so compare the checksum of the program memory
			 * with the one returned by the device. */
			int checksum_calc_value = 0;
			byte [] checksum_calc = new byte[2];
			int itr_loop = 0;
			int mask = 0x000000FF;
			byte [] checksum_validate_data = AppContext.dataManager.programMemory;
			// itr_loop equals k, so each pass reads bytes cursorStart + 2k and + 2k + 1 as one
			// little-endian word: 34 12 adds 0x1234.
			for (int k = 0; k < (AppContext.dataManager.programMemorySize 
					- AppContext.dataManager.cursorStart - 2)/2 ; k++)
			{
				/* checksum_validate_data is of type byte, so each byte is masked to avoid sign extension in the sum */
				
				checksum_calc_value = checksum_calc_value + (((checksum_validate_data[AppContext.dataManager.cursorStart + k + 1 + itr_loop] << 8) & 0x0000FF00) + (checksum_validate_data[AppContext.dataManager.cursorStart + k + itr_loop] & mask));
				itr_loop++;
			}
			// Only the low 16 bits of the int sum are kept, low byte first.
			checksum_calc[0] = (byte)(checksum_calc_value & 0x000000FF);
			checksum_calc[1] = (byte)(checksum_calc_value >> 8);
			
			if(AppContext.debugEnable)
			{
				System.out.println(String.format("The calculated and desired checksum value (lower byte) is: %02X",checksum_calc[0]));
				System.out.println(String.format("The calculated and desired checksum value (higher byte) is: %02X",checksum_calc[1]));
			}
			// The device's checksum is in the last two reply bytes before the read-result byte,
			// low byte first.
			if(AppContext.data[AppContext.data.length - 3] == checksum_calc[0] &&
					AppContext.data[AppContext.data.length - 2] == checksum_calc[1])
			{
				AppContext.swingEditorObj.print(1, "Checksum Passed. RESET Enabled");
				AppContext.resetFlag = 1;
			}
			else
			{
				AppContext.swingEditorObj.print(1, "Checksum Failed. RESET Disabled");
			}
			
			//Hex dump of the response (not displayed)
			StringBuilder sb = new StringBuilder();
			for (byte b : AppContext.data) {
			    sb.append(String.format("%02X", b));
			}
			sb.toString();
			// Back to INIT with the retry count cleared, so the next exchange starts fresh.
			AppContext.innerCommState = InnerCommState.INIT;
			AppContext.retryFlag = 0;
	    	AppContext.timer1.stop();
	    	// notify needs thread1's monitor held, hence the synchronized block.
	    	if(AppContext.thread1 != null){
			synchronized(AppContext.thread1)
			{
				AppContext.thread1.notify();			//Make the thread run again
			}
	    	}
		}
		else
		{
			// A bad reply sends the same request again on the next tick; retryFlag counts
			// consecutive failures, and the third one gives up.
			AppContext.retryFlag++;
			AppContext.innerCommState = InnerCommState.WRITE;
			if(AppContext.retryFlag == 3)
			{
				AppContext.timer1.stop();
				AppContext.retryFlag = 0;
				// A result of 0 means the port closed, so the progress bar is reset; any other
				// result is reported as a failed disconnect.
				int tRes = SerialPort.disconnectSerialPort(AppContext.getIndexWhenConnected());
				
				if(tRes == 0)
				{
					AppContext.swingEditorObj.disp(0);
					AppContext.setCommState(CommState.IDLE);
		    		AppContext.swingEditorObj.print(1, "Device Disconnected\nEvent: DISCONNECT. STATE: " + AppContext.getCommState());
		    		AppContext.swingEditorObj.print(2, "Status: " + "Disconnected to port (" + AppContext.connectedPortName + "). Target Device not Connected");
		    		AppContext.setCommState(CommState.IDLE);
				}
				else
				{
					AppContext.swingEditorObj.print(1, "Device Disconnection Failed\nEvent: DISCONNECT. STATE: " + AppContext.getCommState()+" .STATE NOT CHANGED. PRESENT STATE = PREVIOUS STATE");
		    		AppContext.swingEditorObj.print(2, "Status: " + "Connected to port (" + AppContext.connectedPortName + "). Target Device not Connected");
				}
				
				// Whatever the disconnect returned, the outer state ends IDLE and the inner state
				// ends READ.
				AppContext.setCommState(CommState.IDLE);
				AppContext.innerCommState = InnerCommState.READ;
	    		AppContext.swingEditorObj.print(1, "Communication to device failed. Please disconnect and try again\nEvent: TIMEOUT/CONNECTION PIPE BROKEN. STATE: " + AppContext.getCommState());
	    		
	    		AppContext.swingEditorObj.print(4, "Checksum Read from target device Failed");
				if(AppContext.thread1 != null){
				synchronized(AppContext.thread1)
				{
					AppContext.thread1.notify();			//Make the thread run again
				}
				}
			}
		}
				break;
			case WRITE:
				// Same length and address as CommandChecksumProtocol: 32768 bytes of memory from
				// 2048 gives length 30718 at address 2048, sent as 1024 unless the device is
				// PIC18.
				length = (AppContext.dataManager.programMemorySize 
						- AppContext.dataManager.cursorStart - 2);

						address_union = (AppContext.dataManager.cursorStart);
				writeCompletionHandler = new ReadWriteCompletionHandler(8, 12);
				
				int byte_count_write = PacketProcessor.sendBeforePacket((byte) 8, 
											length, address_union, null, writeCompletionHandler);
				if(byte_count_write == -109)		//this situation is not being used now
				{
					AppContext.timer1.stop();
				}
				break;
			}
		}
		finally
		{
			AppContext.lock.unlock();
		}

	}
}
