/*
 * Sends reset command 9 and registers ActionListenerReset on timer1 to handle the steps after it.
 */
package protocol.protocolclasses;

import BrisaRio.AppContext.AppContext;

import com.microchip.mplab.comm.MPLABCommCompletionInterface;

import java.awt.event.ActionListener;

import packetprocessor.PacketProcessor;

import protocol.interfaces.ProtocolInterface;
import protocol.timeractionlisteners.ActionListenerReset;

import serialport.completionhandler.ReadWriteCompletionHandler;

public class CommandResetProtocol implements ProtocolInterface {

	public void sendReceiveDataProtocol() {
		MPLABCommCompletionInterface completionHandler;
		int address_union = 0;
		int length = 0;
		
		// Text field 0 and expected length 0, where the other commands pass field 1 and their
		// reply size.
		completionHandler = new ReadWriteCompletionHandler(0, 0);

	PacketProcessor.sendBeforePacket((byte) 9, 
								length, address_union, null, completionHandler);
	AppContext.timer1.setDelay(10);
	AppContext.timer1.setInitialDelay(10);
	// The first existing listener is swapped out, so the previous command's state machine stops
	// reacting to ticks.
	ActionListener[] tempActionListener = AppContext.timer1.getActionListeners();
	if(tempActionListener.length>0)
		AppContext.timer1.removeActionListener(tempActionListener[0]);
	ActionListener actionEv = new ActionListenerReset();
	AppContext.timer1.addActionListener(actionEv);
	AppContext.timer1.start();

	}

}
