package serialport.interfaces;

import com.microchip.mplab.comm.MPLABCommCompletionInterface;

/**
 * An interface to be implemented by all communication interfaces
 * to communicate with the hardware module
 */
public interface CommInterface
{
    /**
     * Both calls take a completion callback, so the result arrives through it rather than from the
     * returned int alone.
     */
    public int write(byte[] buffer, MPLABCommCompletionInterface commCompletionInterface, int byteCount);
    public int read(byte[] buffer, MPLABCommCompletionInterface commCompletionInterface, int byteCount);
}
