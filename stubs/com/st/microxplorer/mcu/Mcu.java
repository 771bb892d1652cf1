// Stand-in of the host program's MCU.
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class Mcu {

    private final Map<String, Pin> pins = new LinkedHashMap<>();
    private final Map<String, IP> ips = new LinkedHashMap<>();
    private final List<Mode> ipModes = new ArrayList<>();

    public Pin getPin(String name) {
        return pins.computeIfAbsent(name, n -> new Pin());
    }

    public List<Pin> getMappedPins() {
        return pins.values().stream().filter(pin -> !pin.isFree()).toList();
    }

    public IP getIP(String name) {
        return ips.computeIfAbsent(name, IP::new);
    }

    public List<IP> getListOfIP() {
        return new ArrayList<>(ips.values());
    }

    public List<Mode> getIpModes() {
        return ipModes;
    }

    public List<Mode> getlistModesCurrentlySet() {
        List<Mode> modes = new ArrayList<>();
        for (Pin pin : getMappedPins()) {
            modes.add(pin.getMappedMode());
        }
        modes.addAll(ipModes);
        modes.removeIf(mode -> mode == null || !mode.isSet());
        return modes;
    }

    public boolean isModeCurrentlySet(String name) {
        return getlistModesCurrentlySet().stream().anyMatch(mode -> mode.getName().equals(name));
    }

    public String getCurrentPinoutDescription() {
        return pins.keySet().stream().filter(name -> !pins.get(name).isFree()).map(name -> name + ":" + pins.get(name).getMappedSignal())
                .collect(Collectors.joining(","));
    }
}
