/*
 * Swing plugin for the touch-sensing middleware IP, linking MCU events to a shared
 * TouchSensingManager that keeps the channel list and the IO state. onEnable registers for five
 * MCU events and creates the manager. It then rebuilds the channel list from the mapped pins and
 * replays the stored sensor counts into the manager. propertyChange turns pin, mode and parameter
 * events into IO activation and sensor-count changes. It then recomputes the plugin state and
 * redraws the diagram. The manager is created lazily and is used directly by the event handlers,
 * so onEnable must run before events arrive, and onDisable undoes the registrations and clears the
 * manager's channels.
 */
package com.st.microxplorer.plugins.ip.touchsensing;

import com.st.components.swing.GuiUtils;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mcu.Signal;
import com.st.microxplorer.mcufinder.util.AppliInfo;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ip.touchsensing.gui.TouchSensingConstants;
import com.st.microxplorer.plugins.ip.touchsensing.gui.TouchSensingManager;
import com.st.microxplorer.plugins.ip.touchsensing.gui.TouchSensingPanel;
import com.st.microxplorer.plugins.ip.touchsensing.gui.TouchSensingParametersView;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IpPluginManagement;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("serial")
public class TouchSensing extends IPUIPlugin implements PropertyChangeListener {

    //define the debug logger
    static final Logger LOGGER = LogManager.getLogger(TouchSensing.class.getName());

    /**
     * Built once by getTouchSensingPanel and updated in place on later calls.
     */
    private TouchSensingPanel touchSensingPanel = null;
    /**
     * Shared by the panel, the parameters view and every event handler; it is created from the
     * inherited ip on first use.
     */
    private TouchSensingManager touchSensingManager  = null;
    /**
     * Wraps the manager; after its first construction each access saves parameters and rebuilds it
     * instead of replacing it.
     */
    private TouchSensingParametersView touchSensingParametersView = null;
    protected List<Parameter> parameters;
    private JPanel mainPanel = new JPanel();

    /**
     * Opened in the desktop browser when the user clicks the link label in the warning dialog
     * built by creatPanelGUI.
     */
    protected static final String wikiUrl = "https://wiki.st.com/stm32mcu/wiki/Introduction_to_touch_sensing_with_STM32";


    /*************************************************************
    /
    /    private TouchSensingParametersView getTouchSensingParametersView()
    /    Touch sensing parameters view, rebuilt when it already exists
    /
    /********************************************************* **/

    private TouchSensingParametersView getTouchSensingParametersView() {
        // The constructor receives the touchSensingManager field directly, so
        // getTouchSensingManager must already have created it (onEnable does).
        if(touchSensingParametersView==null) {
            touchSensingParametersView = new TouchSensingParametersView(touchSensingManager);
        } else {
            // Parameters are saved through the manager first, so the rebuild of the existing view
            // runs after that save.
            touchSensingManager.saveParameterToBeThenRestored();
            touchSensingParametersView.rebuild();
        }
        return touchSensingParametersView;
    }

    /*************************************************************
    /
    /    private TouchSensingManager getTouchSensingManager()
    /    Touch sensing manager, created on first use
    /
    /********************************************************* **/

    private TouchSensingManager getTouchSensingManager() {
        // Lazy creation from the inherited ip; later calls return the same instance, so onDisable
        // can clear it and onEnable refill it.
        if(touchSensingManager==null) {
            touchSensingManager = new TouchSensingManager(ip);
        }
        return touchSensingManager;
    }

    /*************************************************************
    /
    /  getTouchSensingPanel
    /  this view allow a user to select TouchSensing channel mode
    /
    /********************************************************* **/
    private TouchSensingPanel getTouchSensingPanel() {
        if(touchSensingPanel==null) {
            // Calling getTouchSensingParametersView here rebuilds the view if it already exists,
            // so the panel always gets the current view instance.
            touchSensingPanel = new TouchSensingPanel(this,getTouchSensingManager(),getTouchSensingParametersView());
        } else {
            // Existing panel is refreshed instead of rebuilt, keeping the same component embedded
            // in the IP interface.
            touchSensingPanel.update();
        }
        return touchSensingPanel;
    }


    /*************************************************************
    / InternalGUI
    /// @return The Swing GUI implemented by this plugin. It will
    /// be embedded into the IP interface and may contains swing
    /// pane and other similar widget. It return null if no
    /// specific GUI exist (for example only the IP parameter
    ///  GUI)
    /********************************************************* **/
    public Component getUI() {

        // On the first call this creates the parameters view, and the panel constructor's second
        // call then rebuilds it. On later calls the view is rebuilt here and the panel is only
        // updated.
        getTouchSensingParametersView();
        return  getTouchSensingPanel() ;
    }


    /**
     * Method called when the plugin should be disabled.       */

    @Override
    public void onDisable() {

        //Tell that from now, this plugin is not supposed to be usable anymore.
        MxSystem.getMxSystem().removePropertyChangeListener("EventMcuUpdateIPParameters", this);
        // Unregisters the same five event names registered in onEnable, so no callback reaches a
        // disabled plugin.
        MxSystem.getMxSystem().removePropertyChangeListener("EventMcuRestorePinOut", this);
        MxSystem.getMxSystem().removePropertyChangeListener("EventMcuChangeMode", this);
        MxSystem.getMxSystem().removePropertyChangeListener("EventMcuChangePin", this);
        MxSystem.getMxSystem().removePropertyChangeListener("EventMcuSetIPParameter", this);

        // Only touches the manager if it was ever created. The channel list is emptied so the next
        // onEnable rebuilds it from the pins without keeping old entries.
        if(touchSensingManager != null) {
            touchSensingManager.getChannelsList().clear();
            getTouchSensingManager().restoreDefault();
        }
        // Base-class disable runs last, after the listeners and the manager have been reset.
        super.onDisable();
    }

    /**
     * Method called when the plugin should enable it and be visible.       */
    public void onEnable() {

        //Tell that from now, this plugin become usable.
        MxSystem.getMxSystem().addPropertyChangeListener("EventMcuUpdateIPParameters", this);
        // Registration uses the same event names that propertyChange switches on and onDisable
        // removes.
        MxSystem.getMxSystem().addPropertyChangeListener("EventMcuRestorePinOut", this);
        MxSystem.getMxSystem().addPropertyChangeListener("EventMcuChangeMode", this);
        MxSystem.getMxSystem().addPropertyChangeListener("EventMcuChangePin", this);
        MxSystem.getMxSystem().addPropertyChangeListener("EventMcuSetIPParameter", this);

        //Get Touch sensing manager instance
        getTouchSensingManager();

        // The limitations warning is shown only when no IOC load is in progress, so loading a
        // saved configuration opens no modal dialog.
        if (!MxSystem.isloadingIOC()) {
            GuiUtils.showOptionDialog(MicroXplorer.getMainFrame(), creatPanelGUI(),
                    "TouchSensing Library Middleware",
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    AppliInfo.getApplicationIcon());
        }

        // Build Non Sorted Channels list
        for (Pin pin : MxSystem.getMxMcu().getMappedPins()) {
            // A pin counts as a channel when its mapped mode's internal name contains "-Channel".
            // The mode's display name is appended, and nothing here clears the list first.
            if ((pin.getMappedMode() != null) && (pin.getMappedMode().getInternalName().contains("-Channel"))) {
                this.touchSensingManager.getChannelsList().add(pin.getMappedMode().getName());
            }
        }

        // Sort For View List
        if (!this.touchSensingManager.getChannelsList().isEmpty()) {
            // Sorting runs before the free-channel computation; both are skipped when no pin is
            // mapped as a channel.
            this.touchSensingManager.channelsListSort(); // Sort for view
            this.touchSensingManager.channelsUnused(); // Calculate Free channels
        }

        // Make sure to update IO panel
        if ((!this.touchSensingManager.getChannelsList().isEmpty()) && (TouchSensingConstants.getSensorstypenbrrefparam() != null)) {
            // Walks the sensor-count parameters side by side with their IO reference parameters at
            // the same index. Each stored count is parsed with Integer.parseInt, which throws on a
            // non-numeric value.
            for (int i = 0; i < TouchSensingConstants.getSensorstypenbrrefparamsize(); i++) {
                // update background colors
                int j = Integer.parseInt(ip.getParameterValue(TouchSensingConstants.getSensorstypenbrrefparam()[i], null));

                // Example: a stored count of "3" calls increaseNbIO with 3 as both old and new
                // value plus the true flag, then refIoSensorUpdate. A count of "1" only updates
                // the reference colours, and "0" skips the sensor.
                if (j != 0) {
                    if(j >1) {
                        this.touchSensingManager.increaseNbIO(TouchSensingConstants.getSensorstypenbrrefparam()[i], TouchSensingConstants.getSensortypeiorefparam()[i], j, j, true);
                    }
                    this.touchSensingManager.refIoSensorUpdate(TouchSensingConstants.getSensorstypenbrrefparam()[i], TouchSensingConstants.getSensortypeiorefparam()[i]);
                }
            }
        }

        // Current IP parameter values are handed to the manager once the channel and IO state is
        // rebuilt.
        Map<String,String> currentParameterValuesMap = ip.getCurrentParameterValues();
        this.touchSensingManager.mapUpdates(currentParameterValuesMap);


    }

    /**
     * Callback method called when an event fired by the MCU is received by this plugin.
     * e.g. a pin has changed of functionality.       */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // A null old value leaves this empty, so it matches none of the old-value tests below and
        // the event has no effect.
        String eventOldValue ="";

        //extract the kind of event which has happened
        final String propertyName = evt.getPropertyName();

        // A missing old value is only logged at debug level.
        if(evt.getOldValue() == null)
        {
            LOGGER.debug("error");
        }
        else {
            eventOldValue = evt.getOldValue().toString();
        }

        // Dispatch is by event name; the old value carries the IP name that each case filters on.
        switch (propertyName) {

            case "EventMcuUpdateIPParameters":


                //if an event concerning the MCU/another IP has happened
                if (evt.getSource().equals(mcu)) {

                    // Reacts only to parameter updates from this plugin's own MCU for the
                    // touch-sensing IP, and disables the plugin once the enabled mode is no longer
                    // set.
                    if(eventOldValue.equals(TouchSensingConstants.getTouchsensing())) {
                        if (!mcu.isModeCurrentlySet(TouchSensingConstants.getTouchSensingEnabled())) {
                            onDisable();
                        }
                    }

                }
                break;

            case "EventMcuRestorePinOut":
                //A pin has changed mode ... update the MCU diagram
                if (  (eventOldValue.equals("TS")) || (eventOldValue.equals("TSC")) ) {
                    // After a pinout restore, the set of currently set modes is re-applied to the
                    // manager. An empty channel list disables the plugin, but the state and
                    // diagram are still refreshed.
                    final List<Mode> items  = ((Mcu) evt.getSource()).getlistModesCurrentlySet();
                    this.touchSensingManager.touchSensingUiOptionSpecificTreatment(items);
                    if (this.touchSensingManager.getChannelsList().isEmpty()) {
                        onDisable();
                    }
                    setConfigurationState();
                    updateDiagram();
                }
                break;

            case "EventMcuChangeMode":
                //A pin has changed mode ... update the MCU diagram
                if (  (eventOldValue.equals("TS")) || (eventOldValue.equals("TSC"))) {
                    String newValue = evt.getNewValue().toString();
                    if( newValue != "don't care" ) {
                            // The new value is treated as a Mode; only modes whose internal name
                            // contains "IO" switch an IO on or off, using the mode's set flag.
                            String io = ((Mode) evt.getNewValue()).getInternalName();
                            if (io.contains("IO")) {
                                Boolean iotest = ((Mode) evt.getNewValue()).isSet();
                                this.touchSensingManager.ioActivateDeActivate(io, iotest);
                            }
                    } else { // select/ un-select mode case
                        // Select or unselect of a whole mode: same re-evaluation as a pinout
                        // restore, disabling the plugin when no channel remains.
                        final List<Mode> items  = ((Mcu) evt.getSource()).getlistModesCurrentlySet();
                        this.touchSensingManager.touchSensingUiOptionSpecificTreatment(items);
                        if (this.touchSensingManager.getChannelsList().isEmpty()) {
                            onDisable();
                        }
                     }
                        // Runs after either branch, so every TS/TSC mode change recomputes the
                        // state and redraws.
                        setConfigurationState();
                        updateDiagram();
                } else if(eventOldValue.equals("TOUCHSENSING,TS") ){
                    onDisable();
                }

                break;

            case "EventMcuChangePin":
                String io;
                if ((eventOldValue.equals("TS")) || (eventOldValue.equals("TSC")) ) {
                    Boolean iotest = false;
                    // The new value is taken as a Signal; its name is searched for in the MCU's
                    // current pinout description.
                    io = ((Signal) evt.getNewValue()).getName();

                    // The description is split on commas. In each matching item the text before
                    // the first colon is used as the pin name, so "PA0:X" gives pin "PA0".
                    final List<String> items = Arrays.asList(((Mcu) evt.getSource()).getCurrentPinoutDescription().split(","));
                    for (final String item : items) {
                        if (item.contains(io)) {
                            List<String> pinIo = Arrays.asList(item.split(":"));
                            String pinName = pinIo.get(0);

                            final Pin pin = ((Mcu) evt.getSource()).getPin(pinName);
                            // Only the first item containing the signal name is checked. If no
                            // item contains it, iotest stays false and the IO is treated as
                            // active.
                            if (pin.getMappedSignal().isEmpty() || pin.isFree() || !pin.isSingleMapped()) {
                                iotest = true;   // Test case inactive signal
                            } else {
                                iotest = false;   // Test case Active signal
                            }
                            break;
                        }
                    }


                    if (io.contains("IO")) {
                        // Removes the old value plus an underscore from the signal name, e.g. old
                        // value "TSC" and signal "TSC_G1_IO1" give "G1_IO1".
                        io = io.replace(evt.getOldValue()+"_" , "");
                        this.touchSensingManager.ioActivateDeActivate(io, iotest);
                    }
                    setConfigurationState();
                    updateDiagram();
                }

                break;

            case "EventMcuSetIPParameter":


                // TSC peripheral settings are copied into the matching touch-sensing parameters,
                // so the acquisition limits follow the peripheral.
                if((eventOldValue.equals("TSC")) ) {
                    // Check for TSC Max Count value modification
                    for (final IP mcuIp : ((Mcu) evt.getSource()).getListOfIP()) {
                        // Only the first IP named "TSC" is used; the loop stops after it.
                        if ("TSC".equals(mcuIp.getName())) {
                                if (mcuIp.getCurrentParameterValues().containsKey("MaxCountValue")) {
                                    this.ip.setParameterValue("TSLPRM_ACQ_MAX", mcuIp.getCurrentParameterValues().get("MaxCountValue"));
                                }
                            if (mcuIp.getCurrentParameterValues().containsKey("IODefaultMode")) {
                                this.ip.setParameterValue("TSLPRM_IODEF", mcuIp.getCurrentParameterValues().get("IODefaultMode"));
                            }
                            getTouchSensingParametersView(); // force min/max update on TS Panel
                            break;
                        }

                    }
                    // Panel is rebuilt even when no TSC instance was found.
                    getTouchSensingPanel().rebuild();

                } else if(eventOldValue.equals(TouchSensingConstants.getTouchsensing()) ) {

                    // Values default to 0 and stay 0 when the strings are not numeric.
                    int oldValue = 0;
                    int nextValue = 0;

                    // The manager records the last parameter edit (old value, new value, parameter
                    // name, tab); these are cleared after every EventMcuSetIPParameter.
                    String oldValueString = this.touchSensingManager.getOldValueString();
                    String nextValueString = this.touchSensingManager.getNextValueString();
                    String updatedItem = this.touchSensingManager.getUpdatedItem();
                    String tabName = this.touchSensingManager.getTabName();

                    // Manage SW Hw Acquisition mode
                    if( (nextValueString.equals("hardware")) && (updatedItem.equals("TOUCHSENSING_MODE")) ) {

                        // Switching the mode parameter to "hardware" reassigns IO acquisition. The
                        // result is then broadcast as a mode-change event, which this plugin also
                        // receives; its mode-change case acts only on the old values it tests.
                        this.touchSensingManager.ioSwHwAcquisitionModeManagement();

                        MxSystem.getMxSystem().firePropertyChange("EventMcuChangeMode", TouchSensingConstants.getTouchsensing(), this.touchSensingManager.getChannelsHwSwList());
                        setConfigurationState();
                        updateDiagram();


                    }

                    // Verify if value is modified
                    if( !(oldValueString.equals("")) && !(nextValueString.equals("")) && !(updatedItem.equals("")) && ((updatedItem.contains("TSLPRM"))) && (tabName.equals("Sensors selection")) ) {
                        // Only numeric edits of TSLPRM parameters made on the sensor-selection tab
                        // reach here.
                        try {
                            oldValue = Integer.parseInt(oldValueString);
                        } catch (NumberFormatException e) {

                        }
                        try {
                            nextValue = Integer.parseInt(nextValueString);
                        } catch (NumberFormatException e) {

                        }
                        // Comparing the text means an unchanged value leaves the IO layout and the
                        // diagram untouched.
                        if (!oldValueString.equals(nextValueString)) {

                            // get the right index for the value (sensor)
                            int i = Arrays.asList(TouchSensingConstants.getSensorstypenbrrefparam()).indexOf(updatedItem);

                            // The edited parameter must be one of the sensor-count parameters;
                            // indexOf returns -1 otherwise, and the array access then throws.
                            String sensorName = TouchSensingConstants.getSensorstypenbrrefparam()[i];
                            // Example: old 1, new 3 increases the IOs; old 3, new 1 decreases
                            // them; old 0, new 1 does neither. Reference colours are updated in
                            // all three cases, and the new value is recorded as the old one for
                            // the next edit.
                            String sensorType = TouchSensingConstants.getSensortypeiorefparam()[i];

                            // Check for increase or decrease value number
                            if (((nextValue > 1) && (oldValue < nextValue))) {
                                // increase
                                this.touchSensingManager.increaseNbIO(sensorName, sensorType, oldValue, nextValue, false);
                            } else if ((oldValue > nextValue) && (oldValue > 1) ) {
                                // decrease
                                this.touchSensingManager.decreaseNbIO(sensorName, sensorType, oldValue, nextValue);
                            }


                            // Update ref colors
                            this.touchSensingManager.refIoSensorUpdate(sensorName,sensorType,oldValue,nextValue);

                            // Update OldParameterValue List
                            this.touchSensingManager.getOldParameterValue().put(updatedItem, nextValueString);

                            // Refresh happens only when the value really changed.
                            setConfigurationState();
                            updateDiagram();
                        }
                    }

                    // Every touch-sensing parameter event rebuilds the panel, whether or not a
                    // value changed.
                    getTouchSensingPanel().rebuild();
                }

                // Reset Data
                this.touchSensingManager.setOldValueString("");
                // Reset runs for every EventMcuSetIPParameter, even when neither branch matched.
                this.touchSensingManager.setNextValueString("");
                this.touchSensingManager.setUpdatedItem("");


                break;


            // Event names not listed above are ignored.
            default:
                // do nothing
                break;
        }
    }

    /**
     * Method which will compute the plugin's status : can be user correctly configure itself.  */


    public void setConfigurationState() {
         // The manager's own state is computed first; the checks below can only turn it into
         // "Error".
         touchSensingManager.setConfigurationState();
        String state = touchSensingManager.getConfigurationState();

        int totalObjectParamValueInt = 0;
        int activeChannelsParamValueInt = 0;
         // Check Total Object Parameters value vs active channels number

        String totalObjectParamValue = touchSensingManager.getParam(touchSensingManager.getIp().getParameter("TSLPRM_TOTAL_OBJECTS")).getCurrentValue();
        // Both values come from the manager's copies of the IP parameters; non-numeric text leaves
        // the integers below at 0.
        String activeChannelsParamValue = touchSensingManager.getParam(touchSensingManager.getIp().getParameter("TSC_ACTIVE_CHANNELS")).getCurrentValue();
        try {
            totalObjectParamValueInt = Integer.parseInt(totalObjectParamValue);
        } catch (NumberFormatException e) {

        }
        try {
            activeChannelsParamValueInt = Integer.parseInt(activeChannelsParamValue);
        } catch (NumberFormatException e) {

        }

        // Example: 5 total objects with 3 active channels gives "Error", and "0" objects always
        // gives "Error", unless the manager reported "NOT_USED".
        if ( (totalObjectParamValue.equals("0")) || (totalObjectParamValueInt>activeChannelsParamValueInt) ) {
            if (state != "NOT_USED") {
                state = "Error";
            }
        }
        // Stored in the inherited mState field that carries the plugin status.
        mState = state;

    }



    public static void main(final String[] args) {

        // Debug entry point: it registers this plugin class for IP instance names matching the
        // pattern, then starts the application.
        final Class ipPluginClass = TouchSensing.class;

        //Will reload the plugin if the ip instance name matched this regular expression
        final String ipMatch = "TOUCHSENSING.*";
        // Registration must precede application start so the plugin is found when a matching
        // instance appears.
        IpPluginManagement.registerViewForDebug(ipPluginClass, ipMatch);

        //Then, start MicroXplorer
        STM32CubeMX.main(args);
    }

    /*************************************************************
    / creatPanelGUI
    //    create and display the touch sensing  panel
    /
    /********************************************************* **/
    private JPanel  creatPanelGUI() {

        //create a MSG components
        JLabel msg = new JLabel();
        // Second label acts as a link to the wiki page.
        JLabel wiki = new JLabel();


        //Create the  main panel Warning
        JPanel controlPanel = new JPanel();
        // Vertical box layout stacks the warning text above the link.
        controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.Y_AXIS ));
        // Left-to-right orientation keeps the HTML list and the link aligned on the left.
        controlPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT );

        // add components to the main panel ControlPanel
        controlPanel.add(msg);
        // Link goes below the warning message because of the add order.
        controlPanel.add(wiki);


        // HTML text lets the label render the bullet list of limitations.
        msg.setText("<html> Warning: This solution present some limitations <ul><li> Surface Capacitance support only </li> " +
                "<li>Limited proximity range </li>" +
                        "</ul><br> For best performances, respect design guide and for more details, please refer to </html");
        // Styled as a blue underlined link; the click handler below does the opening.
        wiki.setText("<html><p Style= Color:blue><u>this wiki</u></p></html");
        wiki.setHorizontalTextPosition(SwingConstants.LEFT);
        // Hand cursor tells the user the label is clickable.
        wiki.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // open the wiki page in the default browser on click
        wiki.addMouseListener(new MouseAdapter() {
            // Any click opens the page in the default desktop browser.
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    // An invalid address or a browser failure is caught below and only printed, so
                    // the dialog stays open.
                    Desktop.getDesktop().browse(new URL(wikiUrl).toURI());

                } catch (IOException | URISyntaxException ae) {

                    // Failure is printed to standard error; the user gets no message.
                    ae.printStackTrace();
                }
            }
        });

       // Panel becomes the message of the warning dialog shown by onEnable.
       return  controlPanel;
    }
}
