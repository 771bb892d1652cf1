// Stand-in of the host program's main window, none when headless.
package com.st.microxplorer.maingui;

import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;

public class MicroXplorer {

    private static JFrame mainFrame;

    public static JFrame getMainFrame() {
        if (mainFrame == null && !GraphicsEnvironment.isHeadless()) {
            mainFrame = new JFrame("MCU configurator (stand-in)");
            mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        }
        return mainFrame;
    }
}
