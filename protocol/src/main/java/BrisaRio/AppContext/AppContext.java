/*
 * Holds the program's shared state as static fields: debug and device flags, worker and lock
 * handles, protocol flag counters, serial port indices, the outer and inner communication states,
 * and the hex data source. The background workers read and write these fields directly. commState
 * and the two port indices are private, so they can only be reached through the accessors below.
 */
package BrisaRio.AppContext;

import BrisaRio.gui.TextFieldEditor;
import BrisaRio.state.CommState;

import com.microchip.intelhex.HexAddressRange;

import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingWorker;
import javax.swing.Timer;

import protocol.state.InnerCommState;
import protocol.write.nextchunkgetter.GetNextByte;

public class AppContext {
	//Debug flags
		public static boolean debugEnable = true;
		public static boolean pic18Device = false;
		public static boolean pic18DeviceWhenCaptured = false;
	//Threads    
	    public static SwingWorker<Void, Void> thread1;
	    public static SwingWorker<Void, Void> thread2;
	//Reentrant lock shared between threads
    	public static ReentrantLock lock = new ReentrantLock();
	    
	//Semaphore
		public static Semaphore communicationLock;    
	//breakWhile	
		public static int breakWhile = 0;
		
	//Timer
	    public static Timer timer1 = new Timer(10, null);
	//Create obj of type swing editor
		public static TextFieldEditor swingEditorObj = null;
	//lockTool    
	    public static ReentrantLock lockTool = new ReentrantLock();
	
	//Flags 
		public static int retryFlag = 0;
		public static int resetFlag = 0;
		public static int checksumFlag = 0;
		public static int writeHexFileFlag = 0;
		public static int byteCount = 0;
		public static int fileDelay = 0;
		public static final int STX = 85;
		public static int command_READ = 0;    
		public static int STX_READ = 0;
		public static int successBit = 0;
	//Connection Variables
		private static int indexSelectedByUser = 0;
		/**
		 * This is a copy of indexSelectedByUser taken when a connection starts. The disconnect
		 * calls use this copy, so they close the port that was opened even if the user's selection
		 * changes later.
		 */
		private static int indexWhenConnected = 0;
	//Connection Variables	
		public static String connectedPortName;
		public static byte[] data;
	    /**
	     * Starts as IDLE. The workers treat IDLE at any checkpoint as the signal to end their run.
	     */
	    private static CommState commState = CommState.IDLE;
	//State of Communication Protocol
	    public static InnerCommState innerCommState = InnerCommState.INIT;
	//GetNextByte
	    public static GetNextByte dataManager = new GetNextByte();
	    
	public static HexAddressRange[] rangeList;
	//Operations
	    //Setter-Getter
		public static HexAddressRange[] getRangeList(){
			return rangeList;
		}
		//Setter-Getter
		public static void setRangeList(HexAddressRange[] rangeListArg){
			rangeList = rangeListArg;
		}
		
		//Setter-Getter
		public static CommState getCommState() {
			return commState;
		}
		//Setter-Getter
		public static void setCommState(CommState tempCommState) {
			commState = tempCommState;
		}
		//Setter-Getter
		public static void setIndexSlectedByUser(int tempIndexSelectedByUser){
			indexSelectedByUser = tempIndexSelectedByUser;
		}
		//Setter-Getter
		public static int getIndexSlectedByUser(){
			return indexSelectedByUser;
		}
		//Setter-Getter
		public static void setIndexWhenConnected(int tempIndexWhenConnected){
			indexWhenConnected  = tempIndexWhenConnected;
		}
		//Setter-Getter
		public static int getIndexWhenConnected(){
			return indexWhenConnected;
		}
}
