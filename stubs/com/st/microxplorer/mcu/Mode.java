// Stand-in of the host program's mode: a pin's (G1_IO2, G1_IO2-Channel) or an IP's own (TS, TOUCHSENSING,TS).
package com.st.microxplorer.mcu;

public class Mode {

    private final String name;
    private final String internalName;
    private boolean set = true;

    public Mode(String name, String internalName) {
        this.name = name;
        this.internalName = internalName;
    }

    public String getName() {
        return name;
    }

    public String getInternalName() {
        return internalName;
    }

    public boolean isSet() {
        return set;
    }

    public void setSet(boolean set) {
        this.set = set;
    }
}
