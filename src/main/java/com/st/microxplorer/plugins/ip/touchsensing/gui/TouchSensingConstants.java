/*
 * Supplies the fixed names that the touch-sensing manager and view share: the IP and enabling mode
 * names, the paired sensor count and IO-prefix arrays, and the table of editable parameters with
 * their tabs, defaults and choice lists. Each array getter returns the stored array itself, so a
 * caller writing into it changes it for every other user.
 */
package com.st.microxplorer.plugins.ip.touchsensing.gui;

public class TouchSensingConstants {

    private static final String TOUCHSENSING = "TOUCHSENSING";
    private static final String TOUCH_SENSING_ENABLED = "TS";

    // sensor types: touchkeys, linear/rotary sensors
    private static final String[] SENSORSTYPENBRREFPARAM = {"TSLPRM_TOTAL_TKEYS", "TSLPRM_TOTAL_LNRTS"};
    /**
     * Index i pairs with the count array above: TSLPRM_TOTAL_TKEYS at 2 means the parameters
     * TKEY_IO1 and TKEY_IO2.
     */
    private static final String[] SENSORTYPEIOREFPARAM = {"TKEY_IO", "LNRT_IO"};

    // parameters shown by the view: {tab, name, default value, choices ("" when free)}
    private static final String[][] PARAMETERS = {
        {"Sensors selection", "TSLPRM_TOTAL_TKEYS", "1", ""},
        {"Sensors selection", "TSLPRM_TOTAL_LNRTS", "0", ""},
        {"Acquisition", "TOUCHSENSING_MODE", "software", "software,hardware"},
        {"Acquisition", "TSLPRM_ACQ_MAX", "8191", ""},
        {"Acquisition", "TSLPRM_IODEF", "TSC_IODEF_OUT_PP_LOW", ""},
    };

    public static String getTouchsensing() {
        return TOUCHSENSING;
    }

    public static String getTouchSensingEnabled() {
        return TOUCH_SENSING_ENABLED;
    }

    public static String[] getSensorstypenbrrefparam() {
        return SENSORSTYPENBRREFPARAM;
    }

    public static int getSensorstypenbrrefparamsize() {
        return SENSORSTYPENBRREFPARAM.length;
    }

    public static String[] getSensortypeiorefparam() {
        return SENSORTYPEIOREFPARAM;
    }

    public static String[][] getParameters() {
        return PARAMETERS;
    }
}
