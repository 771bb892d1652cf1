/*
 * Keeps the list of touch-sensing channels and keeps each sensor's IO parameter pointing at one of
 * those channels. Callers feed channels in through touchSensingUiOptionSpecificTreatment or
 * ioActivateDeActivate. Both sort the list by group and IO number and then run the reassignment,
 * which gives each sensor without a valid channel the first channel that no sensor holds.
 * increaseNbIO and decreaseNbIO add or drop the numbered IO entries when a count changes. The view
 * reads the channel lists, the derived counts and the change details from here.
 */
package com.st.microxplorer.plugins.ip.touchsensing.gui;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TouchSensingManager {

    private final IP ip;
    /**
     * Channel names such as G1_IO2; every method here that adds to it sorts it afterwards.
     */
    private final List<String> channelsList = new ArrayList<>();
    /**
     * Null until channelsUnused first runs. Each run replaces it with a new list, so a list taken
     * earlier from getChannelsUnused goes stale.
     */
    private List<String> channelsUnused;
    private List<String> channelsHwSwList;
    /**
     * Values merged in by mapUpdates. The view takes a parameter's old value from here before the
     * IP's own, and only restoreDefault empties it.
     */
    private final Map<String, String> oldParameterValue = new HashMap<>();
    /**
     * Together with the three fields below, this holds the details of the last user change,
     * written by the view before it sets the IP value.
     */
    private String oldValueString = "";
    private String nextValueString = "";
    private String updatedItem = "";
    private String tabName = "";
    private String configurationState = "NOT_USED";

    public TouchSensingManager(IP ip) {
        this.ip = ip;
        // Fills in only the parameters the IP does not hold yet, so values already loaded into the
        // IP survive construction.
        applyDefaults();
    }

    public IP getIp() {
        return ip;
    }

    public List<String> getChannelsList() {
        return channelsList;
    }

    public List<String> getChannelsUnused() {
        return channelsUnused;
    }

    public List<String> getChannelsHwSwList() {
        return channelsHwSwList;
    }

    public Map<String, String> getOldParameterValue() {
        return oldParameterValue;
    }

    public String getOldValueString() {
        return oldValueString;
    }

    public void setOldValueString(String oldValueString) {
        this.oldValueString = oldValueString;
    }

    public String getNextValueString() {
        return nextValueString;
    }

    public void setNextValueString(String nextValueString) {
        this.nextValueString = nextValueString;
    }

    public String getUpdatedItem() {
        return updatedItem;
    }

    public void setUpdatedItem(String updatedItem) {
        this.updatedItem = updatedItem;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public String getConfigurationState() {
        return configurationState;
    }

    // channels by group number, then IO number: G2_IO1 before G10_IO1
    public void channelsListSort() {
        // The group number decides first and the IO number breaks ties; a plain string sort would
        // put G10_IO1 before G2_IO2.
        channelsList.sort(Comparator.comparingInt((String channel) -> number(channel, 0)).thenComparingInt(channel -> number(channel, 1)));
    }

    private static int number(String channel, int part) {
        // Splits the name at underscores and keeps only the digits of the chosen part: G10_IO1
        // gives 10 for part 0 and 1 for part 1. A name without an underscore, or a part without
        // digits, throws and aborts the sort.
        return Integer.parseInt(channel.split("_")[part].replaceAll("\\D", ""));
    }

    // a count that is not a number counts 0
    private static int count(String value) {
        try {
            // A null value also lands in the catch, since parseInt rejects null with a
            // NumberFormatException. A negative count stays negative and makes the callers' loops
            // add nothing.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // TKEY_IO1..TKEY_IOn, LNRT_IO1..LNRT_IOm
    public List<String> sensorIoParameters() {
        // Touchkey names come before linear-sensor names: with 2 touchkeys and 1 linear sensor the
        // result is TKEY_IO1, TKEY_IO2, LNRT_IO1.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < TouchSensingConstants.getSensorstypenbrrefparamsize(); i++) {
            int nbr = count(ip.getParameterValue(TouchSensingConstants.getSensorstypenbrrefparam()[i], null));
            for (int k = 1; k <= nbr; k++) {
                names.add(TouchSensingConstants.getSensortypeiorefparam()[i] + k);
            }
        }
        return names;
    }

    // the channels that no sensor IO holds
    public void channelsUnused() {
        channelsUnused = new ArrayList<>(channelsList);
        for (String name : sensorIoParameters()) {
            // remove takes out one occurrence only and does nothing for null or a non-channel, so
            // two sensors on one channel free nothing extra.
            channelsUnused.remove(ip.getParameterValue(name, null));
        }
    }

    // each sensor whose IO is empty or no longer a channel gets the first unused channel
    public void refIoSensorUpdate(String nbrParam, String ioRef) {
        // Counts as used the channels held by every sensor type, not only the type being updated.
        channelsUnused();
        int nbr = count(ip.getParameterValue(nbrParam, null));
        for (int k = 1; k <= nbr; k++) {
            String io = ip.getParameterValue(ioRef + k, null);
            // An IO that is still in the list keeps its channel, even when another sensor shares
            // that channel.
            if (io == null || io.isEmpty() || !channelsList.contains(io)) {
                // Taking the channel out of the unused list as it is given keeps the next sensor
                // from getting the same one; when none is left, the IO becomes empty. Example:
                // with channels G1_IO2, G1_IO3, G2_IO2 and G2_IO3, and touchkeys on G2_IO2 and
                // G1_IO3, a new LNRT_IO1 gets G1_IO2.
                ip.setParameterValue(ioRef + k, channelsUnused.isEmpty() ? "" : channelsUnused.remove(0));
            }
        }
        channelsUnused();
    }

    public void refIoSensorUpdate(String nbrParam, String ioRef, int oldValue, int nextValue) {
        // With a count of 0 the loop never reaches IO1, so IO1 is blanked here instead of keeping
        // its channel.
        if (nextValue == 0) {
            ip.setParameterValue(ioRef + 1, "");
        }
        refIoSensorUpdate(nbrParam, ioRef);
    }

    private void refIoSensorUpdates() {
        // Touchkeys are handled before linear sensors, so they get the lower unused channels
        // first.
        for (int i = 0; i < TouchSensingConstants.getSensorstypenbrrefparamsize(); i++) {
            refIoSensorUpdate(TouchSensingConstants.getSensorstypenbrrefparam()[i], TouchSensingConstants.getSensortypeiorefparam()[i]);
        }
    }

    // init: a loaded project, whose IO parameters stay
    public void increaseNbIO(String nbrParam, String ioRef, int oldValue, int nextValue, boolean init) {
        // On init the loop starts at IO2 and only fills entries that are missing. Otherwise it
        // creates the IOs past the old count as empty strings: old 1 and next 3 create IO2 and
        // IO3. IO1 is never created here; refIoSensorUpdate treats a missing IO like an empty one.
        for (int k = init ? 2 : Math.max(oldValue, 1) + 1; k <= nextValue; k++) {
            if (!init || ip.getParameterValue(ioRef + k, null) == null) {
                ip.setParameterValue(ioRef + k, "");
            }
        }
    }

    public void decreaseNbIO(String nbrParam, String ioRef, int oldValue, int nextValue) {
        // IO1 is never removed here. Old 3 and next 1 remove IO2 and IO3; next 0 also starts at
        // IO2, which leaves IO1 for the four-argument refIoSensorUpdate to blank.
        for (int k = Math.max(nextValue, 1) + 1; k <= oldValue; k++) {
            ip.getCurrentParameterValues().remove(ioRef + k);
        }
    }

    // io: G1_IO2 or G1_IO2-Channel, G1_IO2-Sampling...
    public void ioActivateDeActivate(String io, boolean active) {
        String[] channelRole = io.split("-");
        // The channel is removed in every case, so a repeated activation adds no duplicate, and a
        // deactivation or a non-Channel role such as Sampling drops it.
        channelsList.remove(channelRole[0]);
        if (active && (channelRole.length == 1 || channelRole[1].equals("Channel"))) {
            channelsList.add(channelRole[0]);
            channelsListSort();
        }
        refIoSensorUpdates();
    }

    // the channel list again from the modes set
    public void touchSensingUiOptionSpecificTreatment(List<Mode> modes) {
        channelsList.clear();
        for (Mode mode : modes) {
            // The match is on the internal name, but the channel stored is taken from getName.
            if (mode.getInternalName().contains("-Channel")) {
                channelsList.add(mode.getName());
            }
        }
        channelsListSort();
        refIoSensorUpdates();
    }

    // G1_IO2:hardware when a sensor uses G1_IO2, else G1_IO2:software
    public void ioSwHwAcquisitionModeManagement() {
        channelsUnused();
        channelsHwSwList = new ArrayList<>();
        for (String channel : channelsList) {
            // A channel that some sensor holds is hardware and every other channel is software.
            // With touchkeys on G1_IO3 and G2_IO2 the list reads G1_IO2:software, G1_IO3:hardware,
            // G2_IO2:hardware, G2_IO3:software.
            channelsHwSwList.add(channel + (channelsUnused.contains(channel) ? ":software" : ":hardware"));
        }
    }

    public void mapUpdates(Map<String, String> parameterValues) {
        // Later values overwrite stored ones for the same key; keys absent from the argument keep
        // their stored value.
        oldParameterValue.putAll(parameterValues);
    }

    public void saveParameterToBeThenRestored() {
        mapUpdates(ip.getCurrentParameterValues());
    }

    public Parameter getParam(Parameter parameter) {
        // The object count is the sum of the sensor counts, with non-numbers counting 0, so 2
        // touchkeys and 0 linear sensors write 2. The argument comes back unchanged; the call is
        // made for these writes.
        ip.setParameterValue("TSLPRM_TOTAL_OBJECTS", String.valueOf(sensorIoParameters().size()));
        ip.setParameterValue("TSC_ACTIVE_CHANNELS", String.valueOf(channelsList.size()));
        return parameter;
    }

    public void setConfigurationState() {
        configurationState = channelsList.isEmpty() ? "NOT_USED" : "OK";
    }

    public void restoreDefault() {
        // Clearing first makes applyDefaults write every default. Sensor IO entries and all other
        // values are gone afterwards.
        ip.getCurrentParameterValues().clear();
        applyDefaults();
        oldParameterValue.clear();
    }

    private void applyDefaults() {
        for (String[] parameter : TouchSensingConstants.getParameters()) {
            // Only a missing parameter takes its default; an empty string counts as set and is
            // kept.
            if (ip.getParameterValue(parameter[1], null) == null) {
                ip.setParameterValue(parameter[1], parameter[2]);
            }
        }
    }
}
