/*
 * Finds serial tools through the first MPLABComm provider returned by the NetBeans Lookup, then
 * connects, writes, reads and disconnects them by their position in a list. getPortListInit has to
 * run first, because it sets the static provider and map that every other method reads. Each later
 * operation takes AppContext.lockTool, fetches the tool by key, acts on it and releases it again
 * before unlocking, so the tool is held only within one locked call. write and read do not take an
 * index: they use the one AppContext gives back for the connected port.
 */
package serialport.classes;

import BrisaRio.AppContext.AppContext;

import com.microchip.mplab.comm.MPLABCommCompletionInterface;
import com.microchip.mplab.comm.MPLABCommException;
import com.microchip.mplab.comm.MPLABCommProviderInterface;
import com.microchip.mplab.comm.MPLABCommTool;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.openide.util.Lookup;

import serialport.interfaces.CommInterface;

public class SerialPort implements CommInterface {

    /**
     * Keys are list positions 0, 1, 2 and so on, not tool keys; each MyToolObject holds its own
     * tool key.
     */
    private static Map<Integer, MyToolObject> serialToolMap;
    /**
     * Set once per getPortListInit call and shared by every later method.
     */
    private static MPLABCommProviderInterface pI = null;
    /**
     * Reassigned on each locked call and released before that call returns.
     */
    private static MPLABCommTool tool;
    
//  Function to get all the list of com ports connected to the system. 
    public static Map<Integer, MyToolObject> getPortListInit() {
        MPLABCommException.LogEnable(false);
//  Get a list of registered MPLABComm providers
        Lookup cServicesLookup = Lookup.getDefault();
        Lookup.Template<MPLABCommProviderInterface> cServicesTemplate = new Lookup.Template(MPLABCommProviderInterface.class);
        Lookup.Result<MPLABCommProviderInterface> cServicesResults = cServicesLookup.lookup(cServicesTemplate);

        Collection<? extends MPLABCommProviderInterface> cServices = cServicesResults.allInstances();
        // cServices collection is just for listing enumeration
        Iterator cServicesIterator = cServices.iterator();

        while (cServicesIterator.hasNext()) {

            pI = (MPLABCommProviderInterface) cServicesIterator.next();

            // break because we only wanted the first one returned.
            break;
        }

        Map<Integer, String> toolNameMap = pI.GetCurrentToolList(null, "Microchip", null, null);
        if (toolNameMap == null) {
            System.out.println("ERROR: GetCurrentToolList() failed (likely an invalid selection)");
            return null;
        }
        int rm = 0;
        Map<String, Integer> resultMap = pI.GetProviderLoadResults();
        Set<String> resProv = resultMap.keySet();

        if (AppContext.debugEnable) {
            System.out.println("****_Service_Provider_Load_Result_Map_Test_****************");
            System.out.println("Provider\t\tResult");
            System.out.println("--------\t\t------");
        }

        // rm ends up holding only the value of the last key visited, so the check below tests that
        // one result; with no entries it stays 0 and the check passes.
        for (String rs : resProv) {
            rm = resultMap.get(rs);
            if (AppContext.debugEnable) {
                System.out.println("\t\thtgjkhfjghjkgn" + rm);
            }
        }
        if (AppContext.debugEnable) {
            System.out.println("***********************************************************");
        }
        // A negative load result returns null, the same as a failed tool list, so callers cannot
        // tell the two cases apart.
        if (rm < 0) {
            return null;
        }
        if (AppContext.debugEnable) {
            System.out.println("**** Device List ******************************************");
        }

        if (!toolNameMap.isEmpty()) {
            serialToolMap = new HashMap<>();

            Set<Integer> keySet = toolNameMap.keySet();
            int index = 0;

            // Only descriptions containing "COM" are kept, and they are renumbered without gaps:
            // tool keys 5 (COM3), 9 (no COM) and 12 (COM4) give entries 0→5 and 1→12.
            for (int k : keySet) {
                String desc = toolNameMap.get(k);
                if (desc.contains("COM")) {
                    MyToolObject sto = new MyToolObject(k, desc);
                    serialToolMap.put(index, sto);
                    index++;
                }
            }

            if (AppContext.debugEnable) {
                System.out.println("Done");
            }

            // If no description contains "COM", an empty map is returned rather than null.
            return serialToolMap;
        } else {

            // Here serialToolMap keeps whatever an earlier call stored.
            if (AppContext.debugEnable) {
                System.out.println("List is empty");
                System.out.println("Done");
            }
        }
        return null;
    }
    
    /**
     * Returns the result of tool.Connect, and only 0 is reported as a connect result. The lock is
     * released in finally, even when a missing entry or a bad substring throws.
     */
    public static int connectToSerialPort(int index) {
        
        AppContext.lockTool.lock();
        try {
            // The port name runs from the first "COM" up to the last ':', so "Serial COM4: x"
            // gives "COM4"; if there is no ':' after "COM", substring throws.
            int firstIndex = serialToolMap.get(index).cToolDescription.indexOf("COM");
            int lastIndex = serialToolMap.get(index).cToolDescription.lastIndexOf(':');
            AppContext.connectedPortName = serialToolMap.get(index).cToolDescription.substring(firstIndex, lastIndex);
            

            int toolKey = serialToolMap.get(index).cToolKey;
            tool = pI.GetTool(toolKey);
            
            if (AppContext.debugEnable) {
                System.out.println("#### SERIAL DEVICE ###################################");
                System.out.println("[Index=" + index + "]");
            }

            int tRes = tool.Connect();
            if (tRes == 0) {
                if (AppContext.debugEnable) {
                    System.out.println("Connect result=" + tRes);
                }
            }

            // The tool is released right after connecting; write, read and disconnect each fetch
            // it again by key.
            pI.ReleaseTool(toolKey, tool);
            return tRes;

        } finally {
            AppContext.lockTool.unlock();
        }
    }
    /**
     * Sends the whole of dat through WritePipe and returns the count it reports; completionHandler
     * and timeoutMS are passed on unchanged.
     */
    @Override
    public int write(byte dat[], MPLABCommCompletionInterface completionHandler, int timeoutMS) {
        int byte_count=0;
        AppContext.lockTool.lock();
        try {
        int toolKey = serialToolMap.get(AppContext.getIndexWhenConnected()).cToolKey;
        tool = pI.GetTool(toolKey);
        byte_count = tool.WritePipe(0, 0, dat.length, dat,completionHandler,timeoutMS);
        pI.ReleaseTool(toolKey, tool);
        } finally {
        AppContext.lockTool.unlock();
        }
        return byte_count;
    }

    /**
     * Fills dat through ReadPipe, passing dat.length - 1 as the length, one less than write
     * passes, and returns the reported count.
     */
    @Override
    public int read(byte dat[], MPLABCommCompletionInterface completionHandler, int timeoutMS) {
        int byte_count = 0;
        AppContext.lockTool.lock();
        try {
        int toolKey = serialToolMap.get(AppContext.getIndexWhenConnected()).cToolKey;
        tool = pI.GetTool(toolKey);
        byte_count = tool.ReadPipe(6,6, dat.length -1, dat,completionHandler,timeoutMS);
        
        pI.ReleaseTool(toolKey, tool);  
            
        } finally {
        AppContext.lockTool.unlock();
        }
    return byte_count;
    }
//  Disconnects the serial port at the given index.  
    public static int disconnectSerialPort(int index) {
        AppContext.lockTool.lock();
        try{
        int toolKey = serialToolMap.get(index).cToolKey;
        tool = pI.GetTool(toolKey);
        int tRes = tool.Disconnect();
        pI.ReleaseTool(toolKey, tool);
        byte checkHex = (byte) Integer.parseInt("AF", 16);
        if (AppContext.debugEnable) {
            System.out.println(String.format("The Hex number is: 0x%1$02X", checkHex));
        }
        return tRes;
        } finally {
        AppContext.lockTool.unlock();
        }
       
    }

}
