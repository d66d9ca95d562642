/*
 * Stand-in for the MPLAB Comm library (not served by any registry): a provider of tools, found
 * through org.openide.util.Lookup.
 */
package com.microchip.mplab.comm;

import java.util.Map;

public interface MPLABCommProviderInterface {

    // Tool key to tool description, for the tools of the given vendor
    public Map<Integer, String> GetCurrentToolList(String type, String vendor, String product, String serial);

    // Provider name to its load result; negative on failure
    public Map<String, Integer> GetProviderLoadResults();

    public MPLABCommTool GetTool(int toolKey);

    public void ReleaseTool(int toolKey, MPLABCommTool tool);
}
