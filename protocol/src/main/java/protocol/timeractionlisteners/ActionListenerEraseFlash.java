/*
 * Erases program memory in chunks, one timer1 tick per step, switching on
 * AppContext.innerCommState while holding AppContext.lock. INIT takes the first chunk from
 * GetNextEraseChunk, and WRITE sends it as command 3. DATA_READY shows the reply in hex and, if
 * the reply is good, takes the next chunk until none is left. A bad reply resends the same chunk,
 * and the third failure in a row disconnects the port. Both outcomes stop timer1 and wake thread1.
 */
package protocol.timeractionlisteners;

import BrisaRio.AppContext.AppContext;
import BrisaRio.state.CommState;

import com.microchip.mplab.comm.MPLABCommCompletionInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import packetprocessor.PacketProcessor;

import protocol.erase.nextchunkgetter.EraseChunk;
import protocol.erase.nextchunkgetter.GetNextEraseChunk;
import protocol.state.InnerCommState;

import serialport.classes.SerialPort;
import serialport.completionhandler.ReadWriteCompletionHandler;

public class ActionListenerEraseFlash implements  ActionListener {

	private int expectedLength;
	  private int textFieldNumber;
	  /**
	   * Created with the listener, so it reads cursorStart and programMemorySize as they stand at
	   * that moment; both must be set before this listener is built.
	   */
	  private GetNextEraseChunk getNewChunk = new GetNextEraseChunk ();
	  /**
	   * The chunk being erased; it stays set through a retry, so WRITE resends the same address.
	   */
	  EraseChunk addressReturned = null;
	  
	  public ActionListenerEraseFlash (int expectedLength, int textFieldNumber)
	  {
		  this.expectedLength = expectedLength;
		  this.textFieldNumber = textFieldNumber;
      }

	  public void actionPerformed(ActionEvent evt) {
		   MPLABCommCompletionInterface writeCompletionHandler = null;
	       int address_union = 0;
	       int length = 0;
		   AppContext.lock.lock();
			   try
				{
					switch(AppContext.innerCommState)
					{
					case READ:
						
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
					case INIT:
						// The first call to getChuncks never returns null, so WRITE has a chunk
						// after INIT.
						addressReturned = getNewChunk.getChuncks();
						AppContext.innerCommState = InnerCommState.WRITE;
						break;
					case WRITE:
							
				                // The chunk length is (programMemorySize - cursorStart) / 64 / 4:
				                // 32768 and 2048 give 120, so chunks start at 2048, 9728, 17408
				                // and 25088.
				                length = addressReturned.length;
							 
				                address_union = addressReturned.address;
								writeCompletionHandler = new ReadWriteCompletionHandler(3, 11);
								
								// Command 3 puts 55 AA in the top two length bytes, and the
								// address is halved unless the device is PIC18.
								int byte_count_write = PacketProcessor.sendBeforePacket((byte) 3, 
											length, address_union, null, writeCompletionHandler);
								if(byte_count_write == -109)		//this situation is not being used now
								{
									AppContext.timer1.stop();
								}
								break;

					case DATA_READY: //a response has been received
										
						//Hex dump of the response
						StringBuilder sb = new StringBuilder();
						for (byte b : AppContext.data) {
						    sb.append(String.format("%02X", b));
						}
						String data_string = sb.toString();
						// The whole reply buffer, read-result byte included, is shown in hex in
						// the listener's text field.
						AppContext.swingEditorObj.print(textFieldNumber, data_string);
						
						// A reply counts as good only with enough bytes, a leading STX and an echo
						// of command 3.
						if (AppContext.byteCount >= expectedLength && AppContext.STX_READ == AppContext.STX && AppContext.command_READ == 3) {
						addressReturned = getNewChunk.getChuncks();
						AppContext.innerCommState = InnerCommState.WRITE;
						// No chunk is left once the next address reaches the end of program
						// memory, so the erase is done.
						if (addressReturned == null) {
							AppContext.innerCommState = InnerCommState.INIT;
							AppContext.retryFlag = 0;
					    	AppContext.timer1.stop();
					    	AppContext.swingEditorObj.print(1, "Erase Part Complete");
					    	if(AppContext.thread1 != null){
							synchronized(AppContext.thread1)
							{
								AppContext.thread1.notify();			//Make the thread run again
							}
					    	}
						}
						
		                
						/*
						 * We are reaching here which means one command was done now we can submit the next command by keeping the 
						 * count of all the next address. 
						 */
					} else {
						// A bad reply leaves addressReturned unchanged, so the next tick resends
						// the same chunk; the third failure gives up.
						AppContext.retryFlag++;
						AppContext.innerCommState = InnerCommState.WRITE;
						if(AppContext.retryFlag == 3)
						{
							
							AppContext.timer1.stop();
							AppContext.retryFlag = 0;
							// On 0 the port is closed and the progress bar reset; otherwise the
							// GUI reports the disconnect as failed.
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
							
							// The outer state ends IDLE and the inner state ends READ, whatever
							// the disconnect returned.
							AppContext.setCommState(CommState.IDLE);
							AppContext.innerCommState = InnerCommState.READ;
				    		AppContext.swingEditorObj.print(1, "Communication to device failed. Please try again\nEvent: TIMEOUT/CONNECTION PIPE BROKEN. STATE: " + AppContext.getCommState());
				    		AppContext.swingEditorObj.print(4, "Erase Flash Failed");
				    		// notify needs thread1's monitor held, hence the synchronized block.
				    		if(AppContext.thread1 != null){
							synchronized(AppContext.thread1)
							{
								AppContext.thread1.notify();			//Make the thread run again
							}
				    		}
							}
					}
					
					break;
				}
			}
		finally
				{ AppContext.lock.unlock(); }
	}
}
