// Stand-in of the host program's IP parameter.
package com.st.microxplorer.plugins.ipmanager.generictreatment.model;

import com.st.microxplorer.mcu.IP;

public class Parameter {

    private final IP ip;
    private final String name;

    public Parameter(IP ip, String name) {
        this.ip = ip;
        this.name = name;
    }

    public String getCurrentValue() {
        return ip.getParameterValue(name, null);
    }
}
