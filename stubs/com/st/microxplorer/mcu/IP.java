// Stand-in of the host program's IP instance.
package com.st.microxplorer.mcu;

import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;

import java.util.Map;
import java.util.TreeMap;

public class IP {

    private final String name;
    private final Map<String, String> values = new TreeMap<>();

    public IP(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getParameterValue(String name, String context) {
        return values.get(name);
    }

    public void setParameterValue(String name, String value) {
        values.put(name, value);
    }

    public Map<String, String> getCurrentParameterValues() {
        return values;
    }

    public Parameter getParameter(String name) {
        return new Parameter(this, name);
    }
}
