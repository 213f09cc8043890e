package com.brameno.android;

import com.brameno.android.enums.StorageUnit;

import java.text.NumberFormat;

public class BalanceFormatter {

    private static final String TAG = BalanceFormatter.class.getSimpleName();

    private static final NumberFormat numberFormatter = NumberFormat.getInstance();

    public static String formatBalance(long balance) {
        String output;
        if (balance == 0L) {
            output = "0" + StorageUnit.GB.name();
        } else {
            final int unit = 1024;
            boolean negative = balance < 0L;
            // work with the positive value
            balance = Math.abs(balance);
            // index of the storage unit: number of times the value can be divided by 1024
            int digitGroups = (int) Math.floor(Math.log(balance) / Math.log(unit));
            if (digitGroups > StorageUnit.values().length - 1) {
                digitGroups = StorageUnit.values().length - 1;
            }
            double value = balance / Math.pow(unit, digitGroups);
            if (negative) {
                // put back the - that we have removed
                value = -value;
            }
            StorageUnit storageUnit = StorageUnit.values()[digitGroups];
            numberFormatter.setMaximumFractionDigits(maximumDecimalDigitsFor(digitGroups));
            String formattedValue = numberFormatter.format(value);
            if (value == 0) {
                output = "";
            } else {
                output = formattedValue + storageUnit.name();
            }
        }
        return output;
    }

    private static int maximumDecimalDigitsFor(int digitGroups) {
        if (digitGroups < 3) {
            // first three units, don't show any decimals
            return 0;
        } else {
            // show 2 decimal positions for the larger units
            return 2;
        }
    }
}
