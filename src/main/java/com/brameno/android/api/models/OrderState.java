package com.brameno.android.api.models;

/**
 * State of an order while it is polled, parsed by Gson from the "state" object. The code is one of
 * "processing", "paid", "payment_failed" or "failed".
 */
public class OrderState {
    private String code;

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "OrderState: " + code;
    }
}
