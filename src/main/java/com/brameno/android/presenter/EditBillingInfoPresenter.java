package com.brameno.android.presenter;

import com.squareup.otto.Subscribe;
import com.brameno.android.KarmaApplication;
import com.brameno.android.R;
import com.brameno.android.api.models.BillingAddress;
import com.brameno.android.ui.events.DismissEvent;
import com.brameno.android.ui.events.NotificationEvent;
import com.brameno.android.ui.events.ViewEvent;
import com.brameno.android.ui.view.EditBillingInfoView;
import com.brameno.android.updaters.Notifier;

/**
 * Billing address form presenter. One shared instance, which receives the stored address in its
 * intent bundle ("billing_address") before the form is opened.
 */
public class EditBillingInfoPresenter extends LayerViewPresenter<EditBillingInfoView> {

    private static final String TAG = EditBillingInfoPresenter.class.getSimpleName();
    private static EditBillingInfoPresenter instance;

    /**
     * Lazily creates one shared instance, so the bundle set before the fragment opens reaches the
     * presenter its view binds to.
     */
    public static EditBillingInfoPresenter getInstance() {
        if (instance == null) {
            instance = new EditBillingInfoPresenter();
        }
        return instance;
    }

    @Override
    public void onSetView() {
        super.onSetView();
        // The billing page leaves the address out when it could not load one; the form then
        // starts empty.
        if (intentBundle != null) {
            BillingAddress billingAddress = intentBundle.getParcelable("billing_address");
            if (billingAddress != null) {
                view.setCurrentSettings(billingAddress);
            }
        }
    }

    @Override
    public void onUnsetView() {
        super.onUnsetView();
        // The shared instance starts from depth zero the next time it is attached.
        this.setStackLevel(0);
    }

    @Override
    @Subscribe
    public void viewChange(ViewEvent viewEvent) {
        incrementStack();
    }

    @Override
    @Subscribe
    public void dismissEvent(DismissEvent event) {
        decrementStack();
    }

    public void saveBillingAddress() {
        view.setLoading();

        // The state spinner shows region codes. The country spinner shows names, whose codes are
        // at the same position in country_code_array.
        String regionCode = getResources().getStringArray(R.array.states_array)[view.spinner.getSelectedItemPosition()];
        String countryCode = getResources().getStringArray(R.array.country_code_array)[view.spinnerCountry.getSelectedItemPosition()];

        BillingAddress billingAddress = new BillingAddress.Builder()
                .setFullName(view.fullName.getText().toString().trim())
                .setAddress(view.address1.getText().toString().trim())
                .setApt(view.address2.getText().toString().trim())
                .setCity(view.city.getText().toString().trim())
                .setPostalCode(view.zip.getText().toString().trim())
                .setRegionCode(regionCode)
                .setRegion(view.spinner.getSelectedItem().toString())
                .setCountryCode(countryCode)
                .build();

        KarmaApplication.getApiClient()
                .getChangeBillingAddressObservable(billingAddress, TAG)
                .subscribe(address -> {
                    Notifier.getInstance().post(new NotificationEvent("Your billing info has been updated.", NotificationEvent.POSITIVE));
                    view.dismiss();
                }, error -> {
                    Notifier.getInstance().post(new NotificationEvent("There was an issue updating your billing info. Please try again.", NotificationEvent.NEGATIVE));
                    // The form stays open and is re-enabled so the user can retry.
                    view.setReady();
                });
    }
}
