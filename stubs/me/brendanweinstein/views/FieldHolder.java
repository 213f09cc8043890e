/*
 * Stand-in for PaymentKit (me.brendanweinstein.views.FieldHolder, a card-entry view): one row of
 * fields for card number, expiry month, expiry year and CVV, built in code.
 */
package me.brendanweinstein.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

public class FieldHolder extends LinearLayout {

    private final EditText cardNumber;
    private final EditText expirationMonth;
    private final EditText expirationYear;
    private final EditText cvvCode;

    public FieldHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        cardNumber = addField(context, "Card number", 19, 1);
        expirationMonth = addField(context, "MM", 2, 0);
        expirationYear = addField(context, "YY", 2, 0);
        cvvCode = addField(context, "CVV", 4, 0);
    }

    private EditText addField(Context context, String hint, int maxLength, float weight) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setSingleLine(true);
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        field.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
        addView(field, new LayoutParams(weight > 0 ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, weight));
        return field;
    }

    public void setTypeFace(Typeface typeface) {
        cardNumber.setTypeface(typeface);
        expirationMonth.setTypeface(typeface);
        expirationYear.setTypeface(typeface);
        cvvCode.setTypeface(typeface);
    }

    /**
     * The number passes the Luhn check, the expiry is a month not yet past (so both parse as
     * numbers), and the CVV has 3 or 4 digits.
     */
    public boolean isFieldsValid() {
        if (!getExpirationMonth().matches("\\d{1,2}") || !getExpirationYear().matches("\\d{2}")) {
            return false;
        }
        return new Card(getCardNumber(), Integer.valueOf(getExpirationMonth()),
                Integer.valueOf(getExpirationYear()), getCVVCode()).validateCard();
    }

    public String getCardNumber() {
        return cardNumber.getText().toString().trim();
    }

    public String getExpirationMonth() {
        return expirationMonth.getText().toString().trim();
    }

    public String getExpirationYear() {
        return expirationYear.getText().toString().trim();
    }

    public String getCVVCode() {
        return cvvCode.getText().toString().trim();
    }
}
