/*
 * Builds a tabbed form of combo boxes from three sources: the constants table, the two derived
 * counts and one box per sensor IO. It also turns a user's choice into an IP change. Each box
 * reads its value from the IP when it is built and does not follow later IP changes, so rebuild is
 * what refreshes the form. A change stores the old and new value, the parameter and the tab in the
 * manager. It then writes the IP and fires EventMcuSetIPParameter, with the IP name as the old
 * value and the choice as the new value.
 */
package com.st.microxplorer.plugins.ip.touchsensing.gui;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mxsystem.MxSystem;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

@SuppressWarnings("serial")
public class TouchSensingParametersView extends JPanel {

    private final TouchSensingManager touchSensingManager;
    private final JTabbedPane tabs = new JTabbedPane();

    public TouchSensingParametersView(TouchSensingManager touchSensingManager) {
        super(new BorderLayout());
        this.touchSensingManager = touchSensingManager;
        add(tabs);
        rebuild();
    }

    // the tabs again from the IP's values, the selected tab kept
    public void rebuild() {
        // Every rebuild produces the same three tabs (Sensors selection, Acquisition, Sensors), so
        // the saved index stays valid; it is -1 only before the first build.
        int selected = tabs.getSelectedIndex();
        tabs.removeAll();
        for (String[] parameter : TouchSensingConstants.getParameters()) {
            // An empty choice column gives a free, editable value; software,hardware splits into
            // two fixed choices.
            addEditor(parameter[0], parameter[1], parameter[3].isEmpty() ? List.of() : List.of(parameter[3].split(",")), true);
        }
        for (String name : new String[] {"TSLPRM_TOTAL_OBJECTS", "TSC_ACTIVE_CHANNELS"}) {
            // Called for its side effect of writing the current counts into the IP before the box
            // reads them; the returned Parameter is dropped.
            touchSensingManager.getParam(touchSensingManager.getIp().getParameter(name));
            addEditor("Sensors", name, List.of(), false);
        }
        for (String name : touchSensingManager.sensorIoParameters()) {
            // The choices are the manager's current channel list, so a sensor IO is picked among
            // the channels as they stand at this rebuild.
            addEditor("Sensors", name, touchSensingManager.getChannelsList(), true);
        }
        if (selected >= 0) {
            tabs.setSelectedIndex(selected);
        }
    }

    // a combo named after its parameter, editable when there are no choices
    private void addEditor(String tab, String name, List<String> choices, boolean enabled) {
        if (tabs.indexOfTab(tab) < 0) {
            // The grid sits at NORTH so its rows stay at the top instead of stretching. Component
            // 0 of the page is always this grid, which the cast below relies on.
            JPanel page = new JPanel(new BorderLayout());
            page.add(new JPanel(new GridLayout(0, 2, 8, 4)), BorderLayout.NORTH);
            tabs.addTab(tab, page);
        }
        JPanel panel = (JPanel) ((JPanel) tabs.getComponentAt(tabs.indexOfTab(tab))).getComponent(0);
        String value = touchSensingManager.getIp().getParameterValue(name, null);
        JComboBox<String> editor = new JComboBox<>(choices.toArray(new String[0]));
        // A value outside the choices, such as a channel that has since left, is added so the box
        // can still show it.
        if (!choices.isEmpty() && !choices.contains(value)) {
            editor.addItem(value);
        }
        editor.setName(name);
        editor.setEditable(choices.isEmpty());
        editor.setEnabled(enabled);
        editor.setSelectedItem(value);
        // The listener is attached after setSelectedItem, so building the box fires no change.
        editor.addActionListener(e -> parameterChanged(tab, name, String.valueOf(editor.getSelectedItem())));
        panel.add(new JLabel(name));
        panel.add(editor);
    }

    // a user's change: the manager's old and next values, then the IP and the plug-in
    private void parameterChanged(String tab, String name, String value) {
        IP ip = touchSensingManager.getIp();
        String current = ip.getParameterValue(name, null);
        // A choice equal to the IP value is skipped, so pressing Enter on an unchanged value fires
        // nothing.
        if (value.equals(current)) {
            return;
        }
        // The old value comes from the manager's stored values when they hold this parameter, else
        // from the IP.
        touchSensingManager.setOldValueString(touchSensingManager.getOldParameterValue().getOrDefault(name, current));
        touchSensingManager.setNextValueString(value);
        touchSensingManager.setUpdatedItem(name);
        touchSensingManager.setTabName(tab);
        // The manager fields are set before the IP write and the event, so whatever handles the
        // event finds them already in place.
        ip.setParameterValue(name, value);
        MxSystem.getMxSystem().firePropertyChange("EventMcuSetIPParameter", ip.getName(), value);
    }
}
