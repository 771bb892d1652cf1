// Stand-in of the host program's pin: one signal at most.
package com.st.microxplorer.mcu;

public class Pin {

    private Signal signal = null;
    private Mode mode = null;

    public String getMappedSignal() {
        return signal == null ? "" : signal.getName();
    }

    public void setMappedSignal(Signal signal) {
        this.signal = signal;
    }

    public Mode getMappedMode() {
        return mode;
    }

    public void setMappedMode(Mode mode) {
        this.mode = mode;
    }

    public boolean isFree() {
        return signal == null;
    }

    public boolean isSingleMapped() {
        return true;
    }
}
