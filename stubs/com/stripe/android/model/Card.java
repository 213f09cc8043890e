/*
 * Stand-in for Stripe's Android SDK (com.stripe.android.model.Card, the card a payment token is
 * made for): the card's details and their checks.
 */
package com.stripe.android.model;

import java.util.Calendar;

public class Card {

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    /**
     * Spaces and dashes in the number are dropped. A two-digit year counts in this century.
     */
    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number == null ? null : number.trim().replaceAll("\\s+|-", "");
        this.expMonth = expMonth;
        this.expYear = expYear == null || expYear >= 100
                ? expYear
                : Calendar.getInstance().get(Calendar.YEAR) / 100 * 100 + expYear;
        this.cvc = cvc == null ? null : cvc.trim();
    }

    /**
     * All checks pass. A card without a CVC is checked on number and expiry only.
     */
    public boolean validateCard() {
        if (cvc == null) {
            return validateNumber() && validateExpiryDate();
        }
        return validateNumber() && validateExpiryDate() && validateCVC();
    }

    /**
     * 12 to 19 digits that pass the Luhn check.
     */
    public boolean validateNumber() {
        if (number == null || !number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    /**
     * A month 1 to 12, and the card still valid: its month is this month or later.
     */
    public boolean validateExpiryDate() {
        if (expMonth == null || expYear == null || expMonth < 1 || expMonth > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        return expYear > year || (expYear == year && expMonth >= now.get(Calendar.MONTH) + 1);
    }

    public String getLast4() {
        return number.substring(number.length() - 4);
    }

    /**
     * The brand, from the number's first digits; "Unknown" where none matches.
     */
    public String getType() {
        String[][] brands = {{"American Express", "3[47]"}, {"Diners Club", "3(0[0-5]|[689])"}, {"JCB", "35"},
                {"Discover", "6(011|4[4-9]|5)"}, {"MasterCard", "(5[1-5]|2[2-7])"}, {"Visa", "4"}};
        for (String[] brand : brands) {
            if (number.matches(brand[1] + "\\d*")) {
                return brand[0];
            }
        }
        return "Unknown";
    }

    /**
     * 3 or 4 digits.
     */
    public boolean validateCVC() {
        return cvc != null && cvc.matches("\\d{3,4}");
    }
}
