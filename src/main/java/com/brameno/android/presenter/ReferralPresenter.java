/*
 * Loads the user's referral data on create and shows its credit amount, then offers sharing
 * through a link or an email chooser. facebook and twitter open the matching referral URL with an
 * ACTION_VIEW intent. email builds an HTML message whose link is the referral URL with fixed
 * tracking parameters. Each share action does nothing until the referral has loaded and a context
 * is available, and ViewEvent and DismissEvent adjust the layer stack.
 */
package com.brameno.android.presenter;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import com.squareup.otto.Subscribe;
import com.brameno.android.KarmaApplication;
import com.brameno.android.api.models.Referral;
import com.brameno.android.ui.events.DismissEvent;
import com.brameno.android.ui.events.ViewEvent;
import com.brameno.android.ui.view.ReferralView;

public class ReferralPresenter extends LayerViewPresenter<ReferralView>{

    private static final String TAG = ReferralPresenter.class.getSimpleName();
    /**
     * Stays null if the fetch fails, because errors are ignored, and the share actions then stay
     * no-ops.
     */
    Referral referral = null;

    @Override
    public void onCreate() {
        super.onCreate();
        KarmaApplication.getApiClient().getReferralObservable(TAG)
                .subscribe(fetchedReferral -> {
                    referral = fetchedReferral;
                    // Stored even when the view is gone, so the share actions still work after a
                    // later view is set.
                    if(view != null){
                        view.setKredits(referral.getKredit());
                    }
                }, error -> {});

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void facebook(){
        // getContext can be null when no view is attached, so both checks guard startActivity.
        if(referral != null && getContext() != null){
            String url = referral.getFacebook();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            getContext().startActivity(i);
        }
    }

    public void twitter(){
        if(referral != null && getContext() != null){
            String url = referral.getTwitter();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            getContext().startActivity(i);
        }
    }

    public void email(){
        Intent emailIntent;

            if (referral != null && getContext() != null) {
                emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                /* Fill it with Data */
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.setType("text/html");
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Got you $10 off your Karma Go.");
                // Html.fromHtml turns the anchor markup into styled text, and the link is the
                // referral URL followed by a fixed utm query string.
                emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("Hey there, I want you to join Karma! " +
                                "With Karma, you pay for data as you go, and take it with you on their tiny WiFi hotspot. I love it. " +
                                "Get your's <a href=\""+referral.getUrl() + "?utm_source=android&utm_medium=email&utm_campaign=referral\">here</a>"));

                /* Send it off to the Activity-Chooser */
                getContext().startActivity(Intent.createChooser(emailIntent, "Email to Friend"));
            }
        }

    @Override
    @Subscribe
    public void viewChange(ViewEvent viewEvent) {
        // Each delivered ViewEvent raises the layer stack by one, and dismissEvent lowers it by
        // one.
        incrementStack();
    }

    @Override
    @Subscribe
    public void dismissEvent(DismissEvent event) {
        decrementStack();
    }
}
