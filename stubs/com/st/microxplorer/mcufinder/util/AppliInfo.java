// Stand-in of the host program's application info.
package com.st.microxplorer.mcufinder.util;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class AppliInfo {

    public static Icon getApplicationIcon() {
        return new ImageIcon(new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB));
    }
}
