/*
 * Starts the checksum check by sending command 8 over the program range from cursorStart. It then
 * hands the reply and any retries to ActionListenerChecksum, which runs on timer1.
 */
package protocol.protocolclasses;

import BrisaRio.AppContext.AppContext;

import com.microchip.mplab.comm.MPLABCommCompletionInterface;

import java.awt.event.ActionListener;

import packetprocessor.PacketProcessor;

import protocol.interfaces.ProtocolInterface;
import protocol.timeractionlisteners.ActionListenerChecksum;

import serialport.completionhandler.ReadWriteCompletionHandler;

public class CommandChecksumProtocol  implements ProtocolInterface{
	public void sendReceiveDataProtocol() {
		MPLABCommCompletionInterface completionHandler;
		int address_union = 0; 
		int length = 0;
		
		// The length covers program memory from cursorStart up to its last two bytes;
		// ActionListenerChecksum resends the same values on a retry.
		length = (AppContext.dataManager.programMemorySize 
				- AppContext.dataManager.cursorStart - 2);

				address_union = (AppContext.dataManager.cursorStart);
		completionHandler = new ReadWriteCompletionHandler(1, 12);

			PacketProcessor.sendBeforePacket((byte) 8, 
										length, address_union, null, completionHandler);
		AppContext.checksumFlag = 1;
		AppContext.timer1.setDelay(10);
		AppContext.timer1.setInitialDelay(10);
		// Only the first registered listener is removed before the checksum listener is added, so
		// the earlier command's state machine stops reacting to ticks.
		ActionListener[] tempActionListener = AppContext.timer1.getActionListeners();
		if(tempActionListener.length>0)
			AppContext.timer1.removeActionListener(tempActionListener[0]);
		ActionListener actionEv = new ActionListenerChecksum(12, 1);
		AppContext.timer1.addActionListener(actionEv);
		AppContext.timer1.start();
	}
}
