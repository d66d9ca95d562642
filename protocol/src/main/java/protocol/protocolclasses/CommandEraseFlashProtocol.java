/*
 * Starts a flash erase without sending anything here: timer1 ticks into ActionListenerEraseFlash,
 * whose state machine fetches each erase chunk and sends it.
 */
package protocol.protocolclasses;

import BrisaRio.AppContext.AppContext;

import java.awt.event.ActionListener;

import protocol.interfaces.ProtocolInterface;
import protocol.timeractionlisteners.ActionListenerEraseFlash;

public class CommandEraseFlashProtocol implements ProtocolInterface {

	public void sendReceiveDataProtocol() {
		    AppContext.timer1.setDelay(10);
			AppContext.timer1.setInitialDelay(10);
			ActionListener[] tempActionListener = AppContext.timer1.getActionListeners();
			if(tempActionListener.length>0)
				AppContext.timer1.removeActionListener(tempActionListener[0]);
			// 11 is the expected reply length, and 1 is the text field that shows each reply's hex
			// dump.
			ActionListener actionEv = new ActionListenerEraseFlash(11, 
					1);
			AppContext.timer1.addActionListener(actionEv);
			AppContext.timer1.start();

	}

}
