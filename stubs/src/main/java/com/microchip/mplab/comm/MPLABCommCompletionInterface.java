/*
 * Stand-in for the MPLAB Comm library (not served by any registry): the completion callbacks of
 * MPLABCommTool.WritePipe and ReadPipe.
 */
package com.microchip.mplab.comm;

public interface MPLABCommCompletionInterface {

    public int ReadComplete(int handle, int port, int offset, int flags, int byteCount);

    public int WriteComplete(int handle, int port, int offset, int flags, int byteCount);

    public int OperationComplete(int handle, int port, int offset, int flags, int status, int result);
}
