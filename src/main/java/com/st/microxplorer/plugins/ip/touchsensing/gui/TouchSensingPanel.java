/*
 * Shows one label per channel down the left side and the parameter view in the centre, reading
 * both from the shared manager; rebuild refreshes the two together.
 */
package com.st.microxplorer.plugins.ip.touchsensing.gui;

import com.st.microxplorer.plugins.ip.touchsensing.TouchSensing;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class TouchSensingPanel extends JPanel {

    private final TouchSensingManager touchSensingManager;
    private final TouchSensingParametersView touchSensingParametersView;
    private final JPanel channelsPanel = new JPanel();

    public TouchSensingPanel(TouchSensing touchSensing, TouchSensingManager touchSensingManager, TouchSensingParametersView touchSensingParametersView) {
        super(new BorderLayout());
        this.touchSensingManager = touchSensingManager;
        this.touchSensingParametersView = touchSensingParametersView;
        channelsPanel.setLayout(new BoxLayout(channelsPanel, BoxLayout.Y_AXIS));
        add(channelsPanel, BorderLayout.WEST);
        add(touchSensingParametersView, BorderLayout.CENTER);
        update();
    }

    // a label per channel, coloured as used by a sensor or unused
    public void update() {
        // Recomputes the unused list first, because the one the manager holds may be null or may
        // predate the latest change.
        touchSensingManager.channelsUnused();
        channelsPanel.removeAll();
        for (String channel : touchSensingManager.getChannelsList()) {
            JLabel label = new JLabel(channel);
            // The label is named after its channel so it can be found by name.
            label.setName(channel);
            label.setOpaque(true);
            // Grey marks a channel that no sensor holds; green marks a channel that a sensor uses.
            label.setBackground(touchSensingManager.getChannelsUnused().contains(channel) ? Color.LIGHT_GRAY : Color.GREEN);
            channelsPanel.add(label);
        }
    }

    public void rebuild() {
        touchSensingParametersView.rebuild();
        update();
        // update alone replaces the labels without a new layout. revalidate and repaint make the
        // replaced components appear.
        revalidate();
        repaint();
    }
}
