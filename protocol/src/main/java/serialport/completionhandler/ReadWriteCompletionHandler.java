package serialport.completionhandler;

import BrisaRio.AppContext.AppContext;

import com.microchip.mplab.comm.MPLABCommCompletionInterface;

import packetprocessor.PacketProcessor;

import protocol.state.InnerCommState;

/**
 * The MPLABCommCompletionInterface implementation
 * to serve read/write completion callbacks
 * @see com.microchip.mplab.comm.MPLABCommCompletionInterface
 */
public class ReadWriteCompletionHandler implements MPLABCommCompletionInterface
{
    /**
     * Kept from construction but never read by the callbacks below; only the byteCount argument
     * reaches AppContext.
     */
    private int textFieldNumber;
    private int length;
    
    public ReadWriteCompletionHandler(int textFieldNumber, int length)
    {
        this.textFieldNumber = textFieldNumber;
        this.length = length;
    }
    
    /**
     * Read operation completion callback implementation
     * @see com.microchip.mplab.comm.MPLABCommCompletionInterface
     */
    public int ReadComplete(int handle, int port, int offset, int flags, int byteCount)
    {
        /**
         * You should obtain lock to modify the shared resource
         */
        AppContext.lock.lock();
        // Validation runs before byteCount is published, both under the lock, so other threads
        // never see the new count without the validated packet.
        try
        {
            // Let's validate the read bytes
            PacketProcessor.validatePacket();
            // update global byteCount
            AppContext.byteCount = byteCount;
        }
        finally 
        {
        	// The lock is released before the semaphore, so a waiter woken by release() can take
        	// the lock at once; release() still runs if validation throws.
        	AppContext.lock.unlock();
            // Release the semaphore
            if(null != AppContext.communicationLock)
            {
                // Without this release, a thread waiting on communicationLock for the read would
                // stay blocked.
                AppContext.communicationLock.release();
            }
        }
        return 0;
    }

    /**
     * Write operation completion callback implementation
     * @see com.microchip.mplab.comm.MPLABCommCompletionInterface
     */
    public int WriteComplete(int handle, int port, int offset, int flags, int byteCount)
    {
        /**
         * You should obtain lock to modify the shared resource
         */
        AppContext.lock.lock();
        try
        {
            // The packet is written, lets update the system status now
            AppContext.innerCommState = InnerCommState.READ;
        }
        finally 
        {
        	// The state change to READ is visible before the waiting thread is released to start
        	// the next read.
        	AppContext.lock.unlock();
            // Release the semaphore
            if(null != AppContext.communicationLock)
            {
                AppContext.communicationLock.release();
            }
        }
        return 0;
    }

    /**
     * Operation complete completion callback handler
     * @see com.microchip.mplab.comm.MPLABCommCompletionInterface
     */
    public int OperationComplete(int handle, int port, int offset, int flags, int status, int result)
    {
        // Always returns 0 and ignores status and result.
        return 0;
    }
    
}
