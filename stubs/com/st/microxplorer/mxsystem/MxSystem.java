// Stand-in of the host program's event hub: the MCU is the source of every event.
package com.st.microxplorer.mxsystem;

import com.st.microxplorer.mcu.Mcu;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class MxSystem {

    private static MxSystem mxSystem = new MxSystem();
    private static Mcu mxMcu;
    private static boolean loadingIOC;

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    public static MxSystem getMxSystem() {
        return mxSystem;
    }

    public static Mcu getMxMcu() {
        return mxMcu;
    }

    public static boolean isloadingIOC() {
        return loadingIOC;
    }

    public static void setLoadingIOC(boolean loading) {
        loadingIOC = loading;
    }

    // a new project: no listener is left
    public static void open(Mcu mcu) {
        mxSystem = new MxSystem();
        mxMcu = mcu;
    }

    public void addPropertyChangeListener(String event, PropertyChangeListener listener) {
        support.addPropertyChangeListener(event, listener);
    }

    public void removePropertyChangeListener(String event, PropertyChangeListener listener) {
        support.removePropertyChangeListener(event, listener);
    }

    public void firePropertyChange(String event, Object oldValue, Object newValue) {
        support.firePropertyChange(new PropertyChangeEvent(mxMcu, event, oldValue, newValue));
    }
}
