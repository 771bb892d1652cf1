// Stand-in of the host program's IP plug-in base class.
package com.st.microxplorer.plugins.ipmanager.pluginmanagement;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;

import java.awt.Component;
import java.io.Serializable;

@SuppressWarnings("serial")
public abstract class IPUIPlugin implements Serializable {

    protected IP ip;
    protected Mcu mcu;
    protected String mState;

    public abstract Component getUI();

    public abstract void onEnable();

    public abstract void setConfigurationState();

    public void onDisable() {
    }

    // stands for redrawing the pinout
    public void updateDiagram() {
        System.out.println(mcu.getCurrentPinoutDescription());
        System.out.println(ip.getName() + ": " + mState);
    }

    public String getState() {
        return mState;
    }
}
