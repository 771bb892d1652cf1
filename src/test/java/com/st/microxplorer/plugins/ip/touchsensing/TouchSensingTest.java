/*
 * Drives the touch-sensing plug-in end to end. Each test loads a sample project through the host's
 * start code, looks up the TOUCHSENSING IP and its plug-in, and records the new value of every
 * EventMcuChangeMode and EventMcuSetIPParameter event in fired. The tests then change combo boxes
 * found by name, or run the host's text commands. They check IP values, the channel items of the
 * TKEY_IO1 box, the label colours, the fired values and the plug-in state.
 */
package com.st.microxplorer.plugins.ip.touchsensing;

import static com.st.microxplorer.maingui.STM32CubeMX.command;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IpPluginManagement;

import java.awt.Component;
import java.awt.Container;
import java.awt.HeadlessException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TouchSensingTest {

    private static final String SAMPLE = "stubs/sample-project.properties";

    private final List<Object> fired = new ArrayList<>();
    private TouchSensing plugin;
    private IP touchSensing;
    private Container ui;

    @BeforeEach
    void load() {
        // Registered before the load, which enables plug-ins as it reads the project.
        IpPluginManagement.registerViewForDebug(TouchSensing.class, "TOUCHSENSING.*");
        STM32CubeMX.load(SAMPLE);
        touchSensing = MxSystem.getMxMcu().getIP("TOUCHSENSING");
        plugin = (TouchSensing) IpPluginManagement.getPlugin(touchSensing, MxSystem.getMxMcu());
        for (String event : new String[] {"EventMcuChangeMode", "EventMcuSetIPParameter"}) {
            // The listeners are added after the load, so events fired while loading are not
            // recorded.
            MxSystem.getMxSystem().addPropertyChangeListener(event, change -> fired.add(change.getNewValue()));
        }
        ui = (Container) plugin.getUI();
    }

    private static Component find(Component component, String name) {
        // Depth-first: the component itself wins, then the first match among its children in
        // order. Every component is cast to Container, which holds for any JComponent.
        Component found = name.equals(component.getName()) ? component : null;
        for (Component child : ((Container) component).getComponents()) {
            found = found != null ? found : find(child, name);
        }
        return found;
    }

    private JComboBox<?> editor(String name) {
        return (JComboBox<?>) find(ui, name);
    }

    // shown again
    private List<Object> channels() {
        ui = (Container) plugin.getUI();
        // The TKEY_IO1 box's items are the channel list as it stood when the UI was taken, plus
        // the box's value if that value is not a channel.
        return IntStream.range(0, editor("TKEY_IO1").getItemCount()).<Object>mapToObj(editor("TKEY_IO1")::getItemAt).toList();
    }

    private Object colour(String channel) {
        return find(ui, channel).getBackground();
    }

    private String value(String name) {
        return touchSensing.getParameterValue(name, null);
    }

    @Test
    void startLoadsTheProjectAndRunsCommands() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        System.setIn(new ByteArrayInputStream("get TOUCHSENSING\n".getBytes()));
        TouchSensing.main(new String[] {SAMPLE});
        System.setOut(out);
        // Expects a pin:signal pair, then the plug-in state, then the get command's map. The map
        // starts with TKEY_IO1 because the stub IP keeps its values sorted by key.
        assertTrue(printed.toString().contains("PB7:TSC_G1_IO4\nTOUCHSENSING: OK\n{TKEY_IO1=G2_IO2"));
    }

    @Test
    void enablingKeepsTheSensorIosAndShowsTheChannelsSortedAndColoured() {
        assertEquals(List.of("G1_IO2", "G1_IO3", "G2_IO2", "G2_IO3"), channels());
        // The project's sensor IOs are kept as loaded rather than reassigned.
        assertEquals(List.of("G2_IO2", "G1_IO3"), List.of(value("TKEY_IO1"), value("TKEY_IO2")));
        // Both channels are held by a touchkey, so they share a colour; G1_IO2 is free and
        // coloured differently.
        assertEquals(colour("G1_IO3"), colour("G2_IO2"));
        assertNotEquals(colour("G1_IO2"), colour("G1_IO3"));
        // Two touchkeys and no linear sensors give 2 objects.
        assertEquals("2", editor("TSLPRM_TOTAL_OBJECTS").getSelectedItem());
    }

    @Test
    void editingSensorCountsAddsAndDropsSensorIosAndFiresOnlyOnChange() {
        editor("TSLPRM_TOTAL_LNRTS").setSelectedItem("1");
        // G1_IO2 is the first channel that no touchkey holds.
        assertEquals("G1_IO2", value("LNRT_IO1"));
        editor("TSLPRM_TOTAL_TKEYS").setSelectedItem("3");
        // The third touchkey takes G2_IO3, the only channel left, which now shows as used.
        assertEquals("G2_IO3", editor("TKEY_IO3").getSelectedItem());
        assertEquals(colour("G1_IO3"), colour("G2_IO3"));
        ((JTextField) editor("TSLPRM_TOTAL_TKEYS").getEditor().getEditorComponent()).postActionEvent(); // Enter, unchanged
        editor("TSLPRM_TOTAL_TKEYS").setSelectedItem("1");
        // Three changes fire, carrying 1, 3 and 1; the Enter on the unchanged 3 fires nothing.
        assertEquals(List.of("1", "3", "1"), fired);
        // Dropping to one touchkey removes TKEY_IO2 from the IP rather than blanking it.
        assertNull(value("TKEY_IO2"));
        editor("TSLPRM_TOTAL_TKEYS").setSelectedItem("none");
        // A count that is not a number counts as 0, and IO1 is blanked instead of removed.
        assertEquals("", value("TKEY_IO1"));
    }

    @Test
    void hardwareAcquisitionSendsTheHwSwList() {
        editor("TOUCHSENSING_MODE").setSelectedItem("hardware");
        // G1_IO3 and G2_IO2 carry sensors, so they are hardware, and the two free channels are
        // software.
        assertTrue(fired.contains(List.of("G1_IO2:software", "G1_IO3:hardware", "G2_IO2:hardware", "G2_IO3:software")));
    }

    @Test
    void tscValuesAreCopiedAndShown() {
        command("set TSC MaxCountValue 4095");
        command("set TSC IODefaultMode TSC_IODEF_IN_FLOAT");
        assertEquals("TSC_IODEF_IN_FLOAT", value("TSLPRM_IODEF"));
        // The new TSC count also appears in the ACQ_MAX box.
        assertEquals("4095", editor("TSLPRM_ACQ_MAX").getSelectedItem());
    }

    @Test
    void channelsFollowPinsAndModes() {
        command("pin PA1 -");
        // With PA1 unmapped, TKEY_IO1 moves to G1_IO2, the first free channel.
        assertEquals("G1_IO2", value("TKEY_IO1"));
        command("pin PC0 TSC_G10_IO1");
        command("mode TSC G10_IO1-Channel on");
        command("mode TSC G1_IO4-Channel on");
        command("mode TSC G1_IO3-Channel off");
        // Turning G1_IO3 off takes TKEY_IO2's channel away, so TKEY_IO2 moves to G1_IO4, the first
        // free channel in sorted order.
        assertEquals("G1_IO4", value("TKEY_IO2"));
        // G10_IO1 sorts after G2_IO3 because groups compare as numbers.
        assertEquals(List.of("G1_IO2", "G1_IO4", "G2_IO3", "G10_IO1"), channels());
    }

    @Test
    void restoreRebuildsTheChannelsAndTscOffDisables() {
        command("pin PA1 -");
        command("restore");
        // restore maps the project's pins again, which brings back all four channels.
        assertEquals(4, channels().size());
        command("mode TSC off");
        command("restore");
        assertEquals("NOT_USED", plugin.getState());
    }

    @Test
    void touchSensingModeOffRestoresTheDefaultsAndOnShowsTheWarningDialog() {
        command("mode TOUCHSENSING TS off");
        command("set TSC MaxCountValue 4095");
        // With TS off, the counts are back at their defaults, and the later TSC change does not
        // reach TSLPRM_ACQ_MAX.
        assertEquals(List.of("1", "8191"), List.of(value("TSLPRM_TOTAL_TKEYS"), value("TSLPRM_ACQ_MAX")));
        // The reset leaves TKEY_IO1 absent even though the touchkey count is back at 1.
        assertNull(value("TKEY_IO1"));
        // headless, the dialog cannot show
        assertThrows(HeadlessException.class, () -> command("mode TOUCHSENSING TS on"));
    }

    @Test
    void stateIsErrorWithMoreObjectsThanChannelsOrNone() {
        // Starts with the loaded project's state, then adds one state per touchkey count.
        List<String> states = new ArrayList<>(List.of(plugin.getState()));
        for (String tkeys : List.of("5", "4", "0")) {
            editor("TSLPRM_TOTAL_TKEYS").setSelectedItem(tkeys);
            states.add(plugin.getState());
        }
        // Five objects exceed the four channels and give Error, four fit and give OK, and zero
        // objects also give Error.
        assertEquals(List.of("OK", "Error", "OK", "Error"), states);
    }
}
