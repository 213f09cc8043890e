/*
 * Maps a Status onto five UI states by signal-strength thresholds and formats the battery level as
 * a percentage sentence.
 */
package com.brameno.android.hotspot;

import android.content.res.Resources;

import com.brameno.android.api.models.Status;

import java.text.NumberFormat;

public class HotspotStatusInterpreter {

    public enum StatusEnum {
        LOADING,
        DISCONNECTED,
        BAD_SIGNAL,
        MEDIUM_SIGNAL,
        GOOD_SIGNAL
    };

    private Resources resources;

    public HotspotStatusInterpreter(Resources resources) {
        this.resources = resources;
    }

    public String getBatteryStrengthLabel(HotspotStatus status) {
        String batteryLabel = "";
        if (status != null && status.isConnected()) {
            NumberFormat percentFormat = NumberFormat.getPercentInstance();
            // Battery power is on a 0-100 scale while the percent formatter multiplies by 100, so
            // 57 becomes 0.57 and prints as 57% in most locales.
            String percent = percentFormat.format(status.getBatteryPower()/100);
            batteryLabel = "Battery is at " + percent + ".";
        }
        return batteryLabel;
    }

    public StatusEnum interpretStatus(Status status) {
        if (status == null) {
            return StatusEnum.LOADING;
        }

        if (!status.isConnected() || status.getSignalStrength() <= 0) {
            return StatusEnum.DISCONNECTED;
        }

        // Example: 0.10 is BAD_SIGNAL, 0.45 is MEDIUM_SIGNAL and 0.60 or more is GOOD_SIGNAL; the
        // order matters because each check assumes the earlier ones failed.
        if (status.getSignalStrength() < 0.13) {
            return StatusEnum.BAD_SIGNAL;
        }

        if (status.getSignalStrength() < 0.60) {
            return StatusEnum.MEDIUM_SIGNAL;
        }

        return StatusEnum.GOOD_SIGNAL;
    }
}
