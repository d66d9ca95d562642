/*
 * Stand-in for the MPLAB Comm library (not served by any registry): one tool (port) of a
 * provider. Each call returns 0 when it is taken; the pipe calls complete later, on another
 * thread, through the completion interface.
 */
package com.microchip.mplab.comm;

public interface MPLABCommTool {

    public int Connect();

    public int Disconnect();

    public int WritePipe(int handle, int port, int length, byte[] data, MPLABCommCompletionInterface completion, int timeoutMS);

    public int ReadPipe(int handle, int port, int length, byte[] data, MPLABCommCompletionInterface completion, int timeoutMS);
}
