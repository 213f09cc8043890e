/*
 * Builds the app's base views directly inside a plain Activity that Robolectric sets up before
 * each test and destroys after it. Each view is built the way the app builds it. ContentOnlyList
 * is an LCEEmbeddedListView whose layout has only a content view. Its presenter records which view
 * it is bound to, so a test can see binding and unbinding from outside.
 */
package com.brameno.android.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.brameno.android.R;
import com.brameno.android.presenter.BasePresenter;
import com.brameno.android.presenter.Presenter;
import com.brameno.android.ui.view.DeviceListView;
import com.brameno.android.ui.view.LCEEmbeddedListView;
import com.brameno.android.ui.view.PersistentNotificationView;
import com.brameno.android.ui.view.SwitchingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The base views the layers and lists are built on, built as the app builds them. */
@RunWith(RobolectricTestRunner.class)
public class LayerViewsTest {

    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void openActivity() {
        // setup() runs the activity through its creation and resume steps, so views built with it
        // get a live context.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @After
    public void closeApp() {
        // The activity is taken down in the usual lifecycle order before the next test builds a
        // new one.
        controller.pause().stop().destroy();
    }

    /** The list the app would inflate from a layout, here one holding only a content view. */
    private static class ContentOnlyList extends LCEEmbeddedListView {
        /**
         * Set by the presenter's setView and cleared by unsetView, so null means the list is not
         * bound.
         */
        View bound;
        final Presenter presenter = new BasePresenter<View>() {
            @Override
            public void setView(View view) {
                super.setView(view);
                bound = view;
            }

            @Override
            public void unsetView() {
                super.unsetView();
                bound = null;
            }
        };

        ContentOnlyList(Activity activity) {
            // Built in code with no attributes, so onFinishInflate is called here by hand; Android
            // calls it only after inflating a view from XML.
            super(activity, null);
            onFinishInflate();
        }

        @Override
        protected int getLayoutResource() {
            return R.layout.account_view;
        }

        @Override
        protected Presenter getPresenter() {
            return presenter;
        }
    }

    @Test
    public void defaultStyleConstructorsInflateTheirLayouts() {
        // Each three-argument constructor, given style 0, must still inflate its layout, which the
        // lookup of a child id shows.
        assertNotNull(new SwitchingView(activity, null, 0).findViewById(R.id.switch_purchase_container));
        assertNotNull(new PersistentNotificationView(activity, null, 0).findViewById(R.id.text));
        assertNotNull(new DeviceListView(activity, null, 0).findViewById(R.id.content));
    }

    @Test
    public void listWithoutLoadingOrErrorViewShowsEachState() {
        ContentOnlyList list = new ContentOnlyList(activity);
        list.setViewState(LCEEmbeddedListView.LOADING);
        // With no loading or error view present, LOADING and ERROR only hide the content, and
        // CONTENT shows it again.
        assertEquals(View.GONE, list.findViewById(R.id.content).getVisibility());
        list.setViewState(LCEEmbeddedListView.ERROR);
        assertEquals(View.GONE, list.findViewById(R.id.content).getVisibility());
        list.setViewState(LCEEmbeddedListView.CONTENT);
        assertEquals(View.VISIBLE, list.findViewById(R.id.content).getVisibility());
    }

    @Test
    public void listAttachedAgainIsBoundAgain() {
        FrameLayout screen = new FrameLayout(activity);
        activity.setContentView(screen);
        ContentOnlyList list = new ContentOnlyList(activity);
        screen.addView(list);
        screen.removeView(list);
        screen.addView(list);
        // After being removed and added back, the list is bound to its presenter again, with
        // itself as the bound view.
        assertSame(list, list.bound);
    }
}
