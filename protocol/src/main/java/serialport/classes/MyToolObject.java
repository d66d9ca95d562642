/*
 * Pairs an MPLABComm tool key with that tool's description text.
 */
package serialport.classes;

public class MyToolObject {

    public int cToolKey;
    public String cToolDescription;
    
    public MyToolObject(int key, String desc) {
        cToolKey = key;
        cToolDescription = desc.substring(0);
    }
}
