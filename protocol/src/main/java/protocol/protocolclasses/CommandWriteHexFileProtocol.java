/*
 * Starts writing the hex file on a SwingWorker background thread instead of through timer1 ticks.
 */
package protocol.protocolclasses;

import BrisaRio.AppContext.AppContext;

import java.util.concurrent.Semaphore;

import protocol.interfaces.ProtocolInterface;
import protocol.write.thread.SwingWorkerThreadWrite;

public class CommandWriteHexFileProtocol implements ProtocolInterface {

	public void sendReceiveDataProtocol() {
		 // A fresh zero-permit semaphore, so the first acquire on it waits until something
		 // releases it.
		 AppContext.communicationLock = new Semaphore(0);
		 
		 AppContext.writeHexFileFlag = 1;
		/* The write runs in a SwingWorker thread */
          AppContext.thread2 = new SwingWorkerThreadWrite(11, 
        		  1);

          AppContext.thread2.execute();

	}

}
