/*
 * Fills an intro screen for a subscribed user, choosing its header and dashboard link text from
 * the current subscription's plan. When a view is attached it reads the current user, picks one of
 * two wordings by plan code, and makes the link text views clickable. Like the other layer
 * presenters, it shifts its stack position on view-change and dismiss events.
 */
package com.brameno.android.presenter;

import android.text.Html;
import android.text.method.LinkMovementMethod;

import com.squareup.otto.Subscribe;
import com.brameno.android.R;
import com.brameno.android.api.models.Subscription;
import com.brameno.android.api.models.User;
import com.brameno.android.ui.DateUtil;
import com.brameno.android.ui.events.DismissEvent;
import com.brameno.android.ui.events.ViewEvent;
import com.brameno.android.ui.view.IntroBoostView;
import com.brameno.android.updaters.CurrentUserUpdater;
import com.brameno.android.updaters.Notifier;

public class IntroBoostPresenter extends LayerViewPresenter<IntroBoostView> {

    private static final String TAG = IntroBoostPresenter.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        Notifier.getInstance().subscribe(this);
    }

    @Override
    public void onSetView() {
        super.onSetView();

        // Precondition: a current user with a non-null subscription must exist by the time the
        // view is set, since neither is checked before use.
        User user = CurrentUserUpdater.getCurrentUser();
        Subscription sub = user.getSubscription();

        // The plan with code "neverstop_50" gets its own wording with a date; any other plan gets
        // wording with the plan name; with no plan, both texts keep their layout defaults.
        if (sub.getPlan() != null && sub.getPlan().getCode().equals("neverstop_50")) {
            view.introHeader.setText(getResources().getString(R.string.joining_pulse));

            // The next billing day is preferred and the end date is the fallback; if both are null
            // the dashboard link text is left unchanged but is still made clickable.
            if (sub.getNextBillingDay() != null) {
                view.dashboardLink.setText(Html.fromHtml(getResources().getString(R.string.dashboard_link_c) + ' ' + DateUtil.dateFormat2().format(sub.getNextBillingDay()) + getResources().getString(R.string.dashboard_link_d)));
            } else if (sub.getEndsAt() != null) {
                view.dashboardLink.setText(Html.fromHtml(getResources().getString(R.string.dashboard_link_c) + ' ' + DateUtil.dateFormat2().format(sub.getEndsAt()) + getResources().getString(R.string.dashboard_link_d)));
            }

            // LinkMovementMethod lets taps on anchors produced by Html.fromHtml open their
            // targets.
            view.dashboardLink.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (sub.getPlan() != null) {
            view.introHeader.setText(getResources().getString(R.string.on_pulse));
            view.dashboardLink.setText(Html.fromHtml(getResources().getString(R.string.dashboard_link_a) + sub.getPlan().getName() + getResources().getString(R.string.dashboard_link_b)));
            view.dashboardLink.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // The blog link is made clickable in every case, whatever the plan.
        view.blogLink.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onUnsetView() {
        super.onUnsetView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Notifier.getInstance().unsubscribe(this);
    }

    /**
     * Asks the view to dismiss itself; the view is assumed to be attached.
     */
    public void cancel() {
        view.dismiss();
    }

    @Subscribe
    @Override
    public void viewChange(ViewEvent event) {
        incrementStack();
    }

    @Subscribe
    @Override
    public void dismissEvent(DismissEvent event) {
        decrementStack();
    }
}
