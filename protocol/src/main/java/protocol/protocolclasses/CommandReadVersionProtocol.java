/*
 * Asks the device for its version with command 0, then lets ActionListenerReadVersion, polled by
 * timer1, collect the 26-byte reply.
 */
package protocol.protocolclasses;

import BrisaRio.AppContext.AppContext;

import com.microchip.mplab.comm.MPLABCommCompletionInterface;

import java.awt.event.ActionListener;

import packetprocessor.PacketProcessor;

import protocol.interfaces.ProtocolInterface;
import protocol.timeractionlisteners.ActionListenerReadVersion;

import serialport.completionhandler.ReadWriteCompletionHandler;

public class CommandReadVersionProtocol implements ProtocolInterface {

	public void sendReceiveDataProtocol() {
		  MPLABCommCompletionInterface completionHandler;
		  int address_union = 0; 
		  int length = 0;
		 
		 completionHandler = new ReadWriteCompletionHandler(1, 26);
		 
		 // Zero length and zero address leave both fields empty, so the frame is STX, the command
		 // byte 0 and eight zero bytes.
		 PacketProcessor.sendBeforePacket((byte) 0, length, address_union, 
				 null, completionHandler);
		 // This protocol polls with a delay of 1 rather than the 10 the other commands use.
		 AppContext.timer1.setDelay(1);
		 AppContext.timer1.setInitialDelay(1);
		 ActionListener[] tempActionListener = AppContext.timer1.getActionListeners();
		 if(tempActionListener.length>0)
			 AppContext.timer1.removeActionListener(tempActionListener[0]);
		 ActionListener actionEv = new ActionListenerReadVersion(26, 
				 																	1);
		 AppContext.timer1.addActionListener(actionEv);
		 AppContext.timer1.start();

	}

}
