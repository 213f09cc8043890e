/*
 * Represents a hotspot's status on top of the shared Status model. It derives signal strength,
 * device id and client count from optional WAN and Wi-Fi interface objects. When an interface is
 * absent it falls back to 0, an empty id or 0 clients. The network name is fixed to WiMAX. The
 * MQTT-backed subclass in MqttClientInterface overrides most getters with values it stores itself.
 */
package com.brameno.android.hotspot;

import com.brameno.android.api.models.Status;

public class HotspotStatus extends Status
{

    private WanInterface waninterface;
    private WiFiInterface wifiinterface;
    private double batterypower;

    /**
     * Defaults to connected; passing false, as the service does, builds a placeholder disconnected
     * status.
     */
    public HotspotStatus()
    {
        this(true);
    }

    public HotspotStatus(boolean isConnected)
    {
        online = isConnected;
    }

    @Override
    public double getSignalStrength()
    {
        double signalStrength = 0;
        if (waninterface != null)
        {
            // Scale CINR into the 0..1 range
            signalStrength = waninterface.getCinr() /23;
            signalStrength = Math.max(0, Math.min(1, signalStrength));
        }
        return signalStrength;
    }

    /**
     * Returns the WAN MAC address, which is null when that field is unset; the empty string comes
     * back only when there is no WAN interface.
     */
    public String getDeviceID()
    {
        String deviceID = "";
        if (waninterface != null)
        {
            deviceID = waninterface.getMacAddress();
        }
        return deviceID;
    }

    public int getNumberOfClients()
    {
        int numberOfClients = 0;
        if (wifiinterface != null)
        {
            numberOfClients = wifiinterface.getNumberOfClients();
        }
        return numberOfClients;
    }

    @Override
    public boolean isCharging()
    {
        return charging;
    }

    @Override
    public double getBatteryPower()
    {
        return batterypower;
    }

    @Override
    public String getNetwork()
    {
        return "WiMAX";
    }

    private class WiFiInterface
    {
        private int users;

        public WiFiInterface()
        {
        }

        public int getNumberOfClients()
        {
            return users;
        }

        @Override
        public String toString()
        {
            return "users: " + users;
        }
    }

    private class WanInterface
    {
        private String cinr;
        private String macaddress;

        public WanInterface()
        {
        }

        /**
         * A missing or unparseable CINR string reads as 0, which maps to zero signal strength.
         */
        public double getCinr()
        {
            double d = 0;
            try
            {
                d = Double.valueOf(cinr);
            }
            catch (NumberFormatException | NullPointerException e)
            {}
            return d;
        }

        @Override
        public String toString()
        {
            return "CINR: " + cinr + " MAC Address " + macaddress;
        }

        public String getMacAddress()
        {
            return macaddress;
        }

    }

    @Override
    public String toString()
    {
        return "WanInterface: " + waninterface + "\nWifiInterface " + wifiinterface + "\nSignalStrength " + getSignalStrength() + "\nisConnected " + online + "\nDeviceID " + getDeviceID() + "\nNumberOfClients " + getNumberOfClients() + "\nisCharging " + isCharging() + "\nBattery Power " + batterypower;
    }

}
