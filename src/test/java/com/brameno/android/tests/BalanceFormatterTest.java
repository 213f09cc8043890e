/*
 * Checks BalanceFormatter.formatBalance. Whole, negative and zero gigabyte amounts print with a GB
 * suffix, and an amount below one gigabyte prints in MB.
 */
package com.brameno.android.tests;

import junit.framework.TestCase;

import com.brameno.android.BalanceFormatter;
import com.brameno.android.enums.StorageUnit;

public class BalanceFormatterTest extends TestCase {
    private final BalanceFormatter formatter = new BalanceFormatter();

    public void testFormats1GB() {
        assertEquals("1GB", formatter.formatBalance(StorageUnit.GB.bytes));
    }

    public void testFormatsNegativeBalance() {
        assertEquals("-1GB", formatter.formatBalance(-StorageUnit.GB.bytes));
    }

    public void testFormatsNoBalance() {
        assertEquals("0GB", formatter.formatBalance(0L));
    }

    public void testFormatsBalancesBelow1GB() {
        // 105 MB plus 500 KB is expected to print as "105MB", so the KB remainder does not appear
        // in the output.
        assertEquals("105MB",
                formatter.formatBalance(105 * StorageUnit.MB.bytes + 500 * StorageUnit.KB.bytes));
    }
}
