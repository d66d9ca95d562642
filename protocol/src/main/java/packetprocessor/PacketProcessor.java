/*
 * Builds the bootloader's command frames, sends them over the serial port and reads replies into
 * AppContext.data. sendBeforePacket fills the static length and address fields. pack then lays out
 * the frame as STX, the command, four length bytes, four address bytes and any payload.
 * readBeforePacket reads a reply with one extra byte for the read's result. validatePacket later
 * takes the start byte, command echo and status byte from that buffer and marks the exchange
 * DATA_READY. All frame state is static and rebuilt on each send.
 */
package packetprocessor;

import BrisaRio.AppContext.AppContext;

import com.microchip.mplab.comm.MPLABCommCompletionInterface;

import protocol.state.InnerCommState;

import serialport.classes.SerialPort;
import serialport.interfaces.CommInterface;

public class PacketProcessor {
	
	private static byte command;
	private static byte []  lengthProcess = new byte[4];
	private static byte []  addressProcess = new byte[4];
	private static byte []  dataPayloadProcess;
	
	private static int length;
	private static int address;
	private static int addressDivider;
	
	private static byte [] packed_data;
	
	
	/* Calculate the length of the packet to write */
	private static int CalLength() {
		// Ten header bytes (STX, command, four length, four address), plus the payload when there
		// is one; a 300-byte payload gives 310.
		if (dataPayloadProcess == null) {
		return 2 + lengthProcess.length + addressProcess.length;
		}
		else {
			return 2 + lengthProcess.length + addressProcess.length + dataPayloadProcess.length;
		}
	}
	

	
	private static byte [] pack(){
		packed_data = new byte[CalLength()];
		packed_data[0] = (byte) AppContext.STX;
		packed_data[1] = command;
		for (int i = 2; i < 6; i++) {
			packed_data[i] = lengthProcess[i - 2];
		
		}
		for (int i = 6; i < 10; i++) {
			packed_data[i] = addressProcess[i - 6];
		}
		if (dataPayloadProcess != null) {
		for (int i = 10 ; i < 10 + dataPayloadProcess.length; i++) {
			packed_data[i] = dataPayloadProcess[i - 10];
		}
		}
		 return packed_data;
		}
	
	public static int sendBeforePacket (byte commandArg, int lengthArg, int addressArg, 
			byte []  data_payloadArg,
			MPLABCommCompletionInterface completionHandler)
	{
		int byte_count;
		int i;
		if (data_payloadArg != null)
		{
			if (lengthArg != data_payloadArg.length)
			{
				System.out.println("Error. Number of bytes to be sent do not match the dataPayload length !!");
				return 1;
			}
		}
		
		// The static arrays still hold the previous frame's bytes, and the loops below may fill
		// only some of them, so they are zeroed first.
		for (i = 0; i < 4; i++) {
			lengthProcess[i] = 0;
		}
		
		for (i = 0; i < 4; i++) {
			addressProcess[i] = 0;
		}
		
		
		command = commandArg;
		length = lengthArg;
		address = addressArg;
		dataPayloadProcess = data_payloadArg;
		// Unless the captured device is PIC18, the address is halved before it is sent, so 2048
		// goes out as 1024.
		if (!AppContext.pic18DeviceWhenCaptured) {
			addressDivider = address / 2;
		}
		else {
			addressDivider = address;
		}
		// Only the low two bytes of the length are sent, little-endian, and the loop stops once
		// the length shifts to zero: 300 (0x012C) gives 2C 01 00 00.
		for (i = 0; i < 2 && length != 0; i++){
			lengthProcess[i] = (byte) length;
			length = length >> 8;
		}
		
		// Commands 2, 3 and 5 carry 55 AA in the upper two length bytes.
		if (command == 2 || command == 5 || command == 3) {
			lengthProcess[2] = 0x55;
			lengthProcess[3] = (byte) 0xAA;
		}
		
		// The condition tests the unshifted address, so all four bytes of addressDivider are
		// written little-endian whenever the address is nonzero, and none are written when it is
		// zero.
		for (i = 0; i < 4 && address != 0; i++){
			addressProcess[i] = (byte) addressDivider;
			addressDivider = addressDivider >> 8;
 		}
		
		byte[] packedData = pack();
		
		
		/*
		 * Create an instance of communcation 
		 * Interface 
		 */
		CommInterface serialWrite = new SerialPort();
		byte_count = serialWrite.write(packedData, completionHandler, 500);
		
		
		return byte_count;
	}
	
	
	public static int readBeforePacket (int length, MPLABCommCompletionInterface completionHandler)
	{
		byte []  data = new byte [length + 1];  //Extra byte holds the returned count
		
		/*
		 * Create an instance of communcation 
		 * Interface 
		 */
		CommInterface serialRead = new SerialPort();
		
		int byte_count = serialRead.read(data, completionHandler, 500);
		
		//Store the returned count in the last byte
		data[data.length-1] = (byte) byte_count;
		if (byte_count == 0)
			AppContext.data = data;		//Only when the read returned 0 is the data passed back to the caller
		
		return byte_count;
	} 

	public static void validatePacket()
	{
		AppContext.STX_READ = (AppContext.data[0] & 0xff);
		AppContext.command_READ = (AppContext.data[1] & 0xff);
		// The last buffer byte holds the read's result, so the device's final byte sits at length
		// - 2.
		AppContext.successBit = (AppContext.data[AppContext.data.length - 2] & 0xff);
		AppContext.innerCommState = InnerCommState.DATA_READY;
	}
}
