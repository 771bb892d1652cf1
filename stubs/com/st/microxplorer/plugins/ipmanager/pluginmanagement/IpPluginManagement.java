// Stand-in of the host program's plug-in registry.
package com.st.microxplorer.plugins.ipmanager.pluginmanagement;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;

import java.util.HashMap;
import java.util.Map;

public class IpPluginManagement {

    private static Class<?> view;
    private static String viewMatch;
    private static final Map<IP, IPUIPlugin> plugins = new HashMap<>();

    public static void registerViewForDebug(Class<?> pluginClass, String ipMatch) {
        view = pluginClass;
        viewMatch = ipMatch;
    }

    // made on the first call; null when no plug-in matches
    public static IPUIPlugin getPlugin(IP ip, Mcu mcu) {
        if (!plugins.containsKey(ip) && ip.getName().matches(viewMatch)) {
            try {
                plugins.put(ip, (IPUIPlugin) view.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            plugins.get(ip).ip = ip;
            plugins.get(ip).mcu = mcu;
        }
        return plugins.get(ip);
    }
}
