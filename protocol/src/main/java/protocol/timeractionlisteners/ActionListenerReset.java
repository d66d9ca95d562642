/*
 * Completes a device reset on a timer tick. When innerCommState is READ, it stops timer1, returns
 * the state to INIT, clears resetFlag, reports success in text area 1 and wakes any thread waiting
 * on AppContext.thread1. Other states are left untouched.
 */
package protocol.timeractionlisteners;

import BrisaRio.AppContext.AppContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import protocol.state.InnerCommState;

public class ActionListenerReset implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent evt) {
        // This is the same lock the other timer listeners take, so the state check and the reset
        // are not interleaved with them.
        AppContext.lock.lock();
        try {
            switch (AppContext.innerCommState) {
                case READ:
                    AppContext.timer1.stop();
                    AppContext.innerCommState = InnerCommState.INIT;
                    AppContext.swingEditorObj.print(1, "Device RESET Successfully");
                    AppContext.resetFlag = 0;
                    if (null != AppContext.thread1) {
                        synchronized (AppContext.thread1) {
                            AppContext.thread1.notify();
                        }
                        break;
                    }
                    break;
                default:
                    break;
            }
        } finally {
            // must unlock access...
            AppContext.lock.unlock();
        }
    }
}
