// Stand-in of the host program's start: loads a project file, enables the plug-ins of the IPs whose own
// mode is set, shows their panels and runs the commands typed on standard input on the Swing thread.
package com.st.microxplorer.maingui;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mcu.Signal;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IpPluginManagement;

import java.awt.Container;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class STM32CubeMX {

    private static Properties project = new Properties();

    public static void main(String[] args) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
            SwingUtilities.invokeAndWait(() -> load(args[0]));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String typed = line.trim();
                try {
                    SwingUtilities.invokeAndWait(() -> command(typed));
                } catch (InvocationTargetException e) {
                    System.out.println("error: " + e.getCause());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void load(String file) {
        project = new Properties();
        try (Reader reader = new FileReader(file)) {
            project.load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Mcu mcu = new Mcu();
        MxSystem.open(mcu);
        MxSystem.getMxSystem().addPropertyChangeListener("EventMcuChangeMode", event -> {
            if (event.getNewValue() instanceof List) {
                System.out.println(event.getOldValue() + ": " + event.getNewValue());
            }
        });
        for (String key : pinout(mcu)) {
            String[] ipName = key.split("\\.", 2);
            String value = project.getProperty(key);
            if (ipName[1].equals("Mode")) {
                mcu.getIpModes().add(new Mode(value, ipName[0] + "," + value));
            } else {
                mcu.getIP(ipName[0]).setParameterValue(ipName[1], value);
            }
        }
        MxSystem.setLoadingIOC(true);
        for (Mode mode : mcu.getIpModes()) {
            enable(mcu, mode.getInternalName().split(",")[0]);
        }
        MxSystem.setLoadingIOC(false);
    }

    public static void command(String line) {
        Mcu mcu = MxSystem.getMxMcu();
        String[] words = line.split("\\s+", 4);
        switch (words[0]) {
            case "pin":
                Pin pin = mcu.getPin(words[1]);
                Signal signal = new Signal(words[2].equals("-") ? pin.getMappedSignal() : words[2]);
                pin.setMappedSignal(words[2].equals("-") ? null : signal);
                pin.setMappedMode(null);
                fire("EventMcuChangePin", signal.getName().split("_")[0], signal);
                break;
            case "mode":
                if (words.length == 3 && words[2].equals("off")) {
                    mcu.getMappedPins().stream().filter(p -> p.getMappedSignal().startsWith(words[1] + "_")).forEach(p -> p.setMappedMode(null));
                    fire("EventMcuChangeMode", words[1], "don't care");
                } else {
                    mode(mcu, words[1], words[2], words[3].equals("on"));
                }
                fire("EventMcuUpdateIPParameters", words[1], null);
                break;
            case "set":
                mcu.getIP(words[1]).setParameterValue(words[2], words[3]);
                fire("EventMcuSetIPParameter", words[1], words[3]);
                break;
            case "restore":
                mcu.getMappedPins().forEach(p -> p.setMappedSignal(null));
                pinout(mcu);
                mcu.getListOfIP().forEach(ip -> fire("EventMcuRestorePinOut", ip.getName(), null));
                break;
            case "get":
                System.out.println(mcu.getIP(words[1]).getCurrentParameterValues());
                break;
            default:
                System.out.println("commands: see the README");
        }
    }

    // maps the project file's pins; returns its other keys
    private static Set<String> pinout(Mcu mcu) {
        Set<String> others = new TreeSet<>();
        for (String key : new TreeSet<>(project.stringPropertyNames())) {
            String pinName = key.split("\\.")[0];
            String signal = project.getProperty(pinName + ".Signal");
            String mode = project.getProperty(pinName + ".Mode");
            if (signal == null) {
                others.add(key);
            } else if (key.endsWith(".Signal")) {
                mcu.getPin(pinName).setMappedSignal(new Signal(signal));
                mcu.getPin(pinName).setMappedMode(mode == null ? null : new Mode(mode.split("-")[0], mode));
                mcu.getIP(signal.split("_")[0]);
            }
        }
        return others;
    }

    // a pin mode (G1_IO4-Channel on the pin holding TSC_G1_IO4) or else the IP's own mode
    private static void mode(Mcu mcu, String ipName, String modeName, boolean on) {
        String channel = modeName.split("-")[0];
        Pin pin = mcu.getMappedPins().stream().filter(p -> p.getMappedSignal().equals(ipName + "_" + channel)).findFirst().orElse(null);
        Mode mode = pin != null ? new Mode(channel, modeName) : new Mode(modeName, ipName + "," + modeName);
        mode.setSet(on);
        if (pin != null) {
            pin.setMappedMode(on ? mode : null);
        } else {
            mcu.getIpModes().removeIf(set -> set.getInternalName().equals(mode.getInternalName()));
            mcu.getIpModes().add(mode);
        }
        fire("EventMcuChangeMode", pin != null ? ipName : mode.getInternalName(), mode);
        if (on && pin == null) {
            enable(mcu, ipName);
        }
    }

    // as at load: enabled, its state drawn and its panel shown
    private static void enable(Mcu mcu, String ipName) {
        IPUIPlugin plugin = IpPluginManagement.getPlugin(mcu.getIP(ipName), mcu);
        JFrame frame = MicroXplorer.getMainFrame();
        if (plugin == null) {
            return;
        }
        plugin.onEnable();
        plugin.setConfigurationState();
        plugin.updateDiagram();
        if (frame != null) {
            frame.setContentPane((Container) plugin.getUI());
            frame.setSize(640, 400);
            frame.setVisible(true);
        }
    }

    private static void fire(String event, Object oldValue, Object newValue) {
        MxSystem.getMxSystem().firePropertyChange(event, oldValue, newValue);
    }
}
