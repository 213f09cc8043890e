/*
 * Checks value rules of the app's models. Models are parsed from JSON with a shared Gson, and
 * DeviceSSID is also written to a Parcel and read back. The rules covered are case-insensitive
 * identity of devices, DeviceSSID equality that ignores the SSID option, price ordering of
 * products, and a hotspot status parsed without a signal field.
 */
package com.brameno.android.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.brameno.android.api.models.Device;
import com.brameno.android.api.models.DeviceSSID;
import com.brameno.android.api.models.Product;
import com.brameno.android.enums.SSIDOption;
import com.brameno.android.hotspot.HotspotStatus;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

/** Equality, ordering, parcelling and parsing rules of the app's models. */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    private static final Gson gson = new Gson();

    @Test
    public void devicesWhoseIdsDifferOnlyInCaseAreOneInAHashSet() {
        Device upper = gson.fromJson("{\"id\":\"AB12\"}", Device.class);
        Device lower = gson.fromJson("{\"id\":\"ab12\"}", Device.class);
        // A set size of 1 means equals and hashCode both treat "AB12" and "ab12" as one id.
        assertEquals(1, new HashSet<>(Arrays.asList(upper, lower)).size());
    }

    @Test
    public void deviceSsidKeepsItsOptionThroughAParcel() {
        Parcel parcel = Parcel.obtain();
        new DeviceSSID("ab12", "free_wifi").writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 before reading, or reading would start after
        // the written data.
        parcel.setDataPosition(0);
        // The "free_wifi" option must come back as SSIDOption.FREEWIFI after the round trip.
        assertEquals(SSIDOption.FREEWIFI, DeviceSSID.CREATOR.createFromParcel(parcel).getSsid());
        parcel.recycle();
    }

    @Test
    public void deviceSsidsWithTheSameIdAreEqualAndADeviceIsNot() {
        DeviceSSID ssid = new DeviceSSID("ab12", "free_wifi");
        // Equality and hash code ignore both the case of the id and the option ("free_wifi"
        // against "custom").
        assertEquals(ssid, new DeviceSSID("AB12", "custom"));
        assertEquals(ssid.hashCode(), new DeviceSSID("AB12", "custom").hashCode());
        // A Device with the same id is still not equal to a DeviceSSID.
        assertNotEquals(ssid, gson.fromJson("{\"id\":\"ab12\"}", Device.class));
    }

    @Test
    public void productsOfOneTypeSortByPriceEvenWhenLessThanOneApart() {
        Product dearer = gson.fromJson("{\"code\":\"b\",\"type\":\"SUBSCRIPTION\",\"price\":9.99}", Product.class);
        Product cheaper = gson.fromJson("{\"code\":\"a\",\"type\":\"SUBSCRIPTION\",\"price\":9.50}", Product.class);
        // The prices differ by 0.49; a comparison that cast the difference to int would get 0 and
        // call them equal, so these asserts need the sign of the difference kept.
        assertTrue(cheaper.compareTo(dearer) < 0);
        assertTrue(dearer.compareTo(cheaper) > 0);
    }

    @Test
    public void hotspotStatusWithoutCinrReadsNoSignal() {
        HotspotStatus status = gson.fromJson("{\"waninterface\":{\"macaddress\":\"00:11:22:33:44:55\"}}", HotspotStatus.class);
        // The JSON has no signal field, and the signal strength must read exactly 0, with a delta
        // of 0.
        assertEquals(0, status.getSignalStrength(), 0);
        assertTrue(status.toString().contains("00:11:22:33:44:55"));
    }
}
