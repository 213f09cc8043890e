/*
 * Edits a billing address in five text fields plus state and country spinners. The form switches
 * between an editable state and a locked loading state while the presenter saves. initView binds
 * the widgets, fills each spinner from a string array resource and ends with setReady.
 * setCurrentSettings copies a stored address into the fields and turns its country and region
 * codes into spinner positions. setPresenter fetches the shared instance once and keeps it.
 */
package com.brameno.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brameno.android.R;
import com.brameno.android.api.models.BillingAddress;
import com.brameno.android.presenter.EditBillingInfoPresenter;
import com.brameno.android.ui.widget.KarmaSpinnerAdapter;

public class EditBillingInfoView extends LayerView<EditBillingInfoPresenter> {

    private static final String TAG = EditBillingInfoView.class.getSimpleName();

    /**
     * Public fields let other classes read and set the form values directly.
     */
    public EditText fullName;
    public EditText address1;
    public EditText address2;
    public EditText city;
    public EditText zip;
    public Spinner spinner;
    public Spinner spinnerCountry;

    private TextView save;
    private RelativeLayout saveLayout;
    private ProgressBar progressBar;

    public EditBillingInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.edit_billing_info_view;
    }

    @Override
    protected EditBillingInfoPresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void setPresenter() {
        if (presenter == null) {
            presenter = EditBillingInfoPresenter.getInstance();
        }
    }

    /**
     * billingAddress must not be null. Each spinner position is the index of the first entry in
     * its array that equals the stored code. For example, if the region code equals the third
     * entry of states_array, stateIndex stops at 2 and the state spinner selects item 2. A null
     * code never matches, since equals(null) returns false.
     */
    public void setCurrentSettings(BillingAddress billingAddress) {
        fullName.setText(billingAddress.getFullName());
        address1.setText(billingAddress.getAddress());
        address2.setText(billingAddress.getApt());
        city.setText(billingAddress.getCity());
        zip.setText(billingAddress.getPostalCode());

        // When nothing matches, each loop ends with its index equal to the length of the array it
        // walked.
        int countryIndex = 0;
        int stateIndex = 0;

        // Find the spinner positions matching the stored country and region codes
        for (String countryCode : getResources().getStringArray(R.array.country_code_array)) {
            if (countryCode.equals(billingAddress.getCountryCode())) {
                break;
            }
            countryIndex++;
        }
        for (String stateCode : getResources().getStringArray(R.array.states_array)) {
            if (stateCode.equals(billingAddress.getRegionCode())) {
                break;
            }
            stateIndex++;
        }

        // With no matching region, the state spinner keeps its current selection.
        if (stateIndex != getResources().getStringArray(R.array.states_array).length) {
            spinner.setSelection(stateIndex);
        }
        if (countryIndex != getResources().getStringArray(R.array.country_array).length) {
            spinnerCountry.setSelection(countryIndex);
        }
    }

    /**
     * Removing the click listener blocks a second saveBillingAddress call while a save runs. Unfocusable
     * fields cannot be edited meanwhile.
     */
    public void setLoading() {
        save.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        saveLayout.setOnClickListener(null);
        fullName.setFocusable(false);
        address1.setFocusable(false);
        address2.setFocusable(false);
        city.setFocusable(false);
        zip.setFocusable(false);
        setScrollLock(true);
    }

    /**
     * Undoes setLoading: it shows save, hides the progress bar and attaches a new save listener.
     * It also makes each text field focusable in touch mode, which makes it focusable again. Each
     * call replaces the listeners set by the previous one.
     */
    public void setReady() {
        save.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        saveLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getPresenter().saveBillingAddress();
            }
        });
        // Each focus listener marks its field's hint text and underline as selected while the
        // field has focus. It looks both views up again on every focus change.
        fullName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                findViewById(R.id.hint_text_full_name).setSelected(hasFocus);
                findViewById(R.id.underline_full_name).setSelected(hasFocus);
            }
        });
        address1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                findViewById(R.id.hint_text_address1).setSelected(hasFocus);
                findViewById(R.id.underline_address1).setSelected(hasFocus);
            }
        });
        address2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                findViewById(R.id.hint_text_address2).setSelected(hasFocus);
                findViewById(R.id.underline_address2).setSelected(hasFocus);
            }
        });
        city.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                findViewById(R.id.hint_text_city).setSelected(hasFocus);
                findViewById(R.id.underline_city).setSelected(hasFocus);
            }
        });
        zip.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                findViewById(R.id.hint_text_zip).setSelected(hasFocus);
                findViewById(R.id.underline_zip).setSelected(hasFocus);
            }
        });
        spinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                findViewById(R.id.hint_text_state).setSelected(hasFocus);
                findViewById(R.id.underline_state).setSelected(hasFocus);
                // A spinner that gains focus opens its drop-down through performClick, so moving
                // focus onto it shows the choices without a second tap.
                if (hasFocus) {
                    spinner.performClick();
                }
            }
        });
        spinnerCountry.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                findViewById(R.id.hint_text_country).setSelected(hasFocus);
                findViewById(R.id.underline_country).setSelected(hasFocus);
                if (hasFocus) {
                    spinnerCountry.performClick();
                }
            }
        });
        fullName.setFocusableInTouchMode(true);
        address1.setFocusableInTouchMode(true);
        address2.setFocusableInTouchMode(true);
        city.setFocusableInTouchMode(true);
        zip.setFocusableInTouchMode(true);
        setScrollLock(false);
    }

    @Override
    protected void initView() {
        super.initView();
        fullName = (EditText) findViewById(R.id.full_name);
        address1 = (EditText) findViewById(R.id.address1);
        address2 = (EditText) findViewById(R.id.address2);
        city = (EditText) findViewById(R.id.city);
        zip = (EditText) findViewById(R.id.zip);
        spinner = (Spinner) findViewById(R.id.state);
        // The state adapter reads states_array, the same array setCurrentSettings scans. A matched
        // index is therefore a position in this spinner.
        ArrayAdapter<CharSequence> adapter = KarmaSpinnerAdapter.createFromResource(getContext(), R.array.states_array);
        adapter.setDropDownViewResource(R.layout.spinner_edit);
        spinner.setAdapter(adapter);
        spinner.setFocusable(true);
        // Being focusable in touch mode lets a tap give the spinner focus, which fires the
        // listener set in setReady.
        spinner.setFocusableInTouchMode(true);
        spinnerCountry = (Spinner) findViewById(R.id.country);
        // Country names come from country_array, while setCurrentSettings matches codes in
        // country_code_array. The two arrays are therefore read as lining up by position.
        adapter = KarmaSpinnerAdapter.createFromResource(getContext(), R.array.country_array);
        adapter.setDropDownViewResource(R.layout.spinner_edit);
        spinnerCountry.setAdapter(adapter);
        spinnerCountry.setFocusable(true);
        spinnerCountry.setFocusableInTouchMode(true);
        save = (TextView) findViewById(R.id.save);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        saveLayout = (RelativeLayout) findViewById(R.id.save_layout);
        // setReady must run after every widget above is bound, since it uses all of them.
        setReady();
    }
}
