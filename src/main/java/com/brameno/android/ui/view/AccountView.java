/*
 * An account screen with a three-page ViewPager (account, billing and settings pages) driven by
 * three radio tabs. Tapping a tab animates the pager to its page, and each page selection is
 * reported to the AccountPresenter through setOpenedTab. setCurrentTab and setCheckedTab let
 * callers move the page and the radio state from outside. Touches on the pager stop its parent
 * from intercepting, so horizontal swipes reach the pager inside the scrolling container.
 */
package com.brameno.android.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.brameno.android.R;
import com.brameno.android.presenter.AccountPresenter;

public class AccountView extends LCEScrollingView implements ViewChanger.OnViewChangeListener {

  private static final String TAG = AccountView.class.getSimpleName();

  public View dismissArrow;

  private ViewPager accountViewPager;
  private AccountsPagerAdapter adapter;
  public RadioButton accountTab;
  public RadioButton billingTab;
  public RadioButton notificationTab;

  /**
   * Builds pages on demand and uses each page view itself as its key, which isViewFromObject
   * checks by identity.
   */
  public class AccountsPagerAdapter extends PagerAdapter {

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
      LayoutInflater inflater = LayoutInflater.from(getContext());
      ViewGroup layout;
      switch (position) {
        case 0:
          layout = (ViewGroup) inflater.inflate(R.layout.inflater_account_page, collection, false);
          break;
        case 1:
          layout = (ViewGroup) inflater.inflate(R.layout.inflater_billing_page, collection, false);
          break;
        case 2:
          layout = (ViewGroup) inflater.inflate(R.layout.inflater_settings_page, collection, false);
          break;
        // ViewPager asks only for positions below getCount, which is 3, so this branch only keeps
        // layout non-null.
        default:
          layout = new RelativeLayout(getContext());
          break;
      }
      collection.addView(layout);
      return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
      // Removes the exact view that instantiateItem added, which keeps the container in step with
      // the pager's page cache.
      collection.removeView((View) view);
    }

    @Override
    public int getCount() {
      return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }
  }

  public AccountView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected int getLayoutResource() {
    return R.layout.account_view;
  }

  @Override
  protected AccountPresenter getPresenter() {
    // The cast assumes setPresenter stored an AccountPresenter in the inherited field.
    return (AccountPresenter) presenter;
  }

  @Override
  public void onViewChange() {

  }

  @Override
  protected void setPresenter() {
    if (presenter == null) { presenter = new AccountPresenter(); }
  }

  @Override
  public void initView() {
    super.initView();

    adapter = new AccountsPagerAdapter();
    accountViewPager = (ViewPager) findViewById(R.id.account_view_pager);
    accountViewPager.setAdapter(adapter);

    dismissArrow = findViewById(R.id.dismiss_arrow);

    accountTab = (RadioButton) findViewById(R.id.account_account_tab);
    notificationTab = (RadioButton) findViewById(R.id.account_notification_tab);
    billingTab = (RadioButton) findViewById(R.id.account_billing_tab);

    accountTab.setTextColor(getResources().getColor(R.color.karma_marine));
    notificationTab.setTextColor(getResources().getColor(R.color.karma_marine));
    billingTab.setTextColor(getResources().getColor(R.color.karma_marine));

    accountTab.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        accountViewPager.setCurrentItem(0, true);
      }
    });
    billingTab.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        accountViewPager.setCurrentItem(1, true);
      }
    });
    notificationTab.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        accountViewPager.setCurrentItem(2, true);
      }
    });

    accountViewPager.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Asks the ancestors not to take over the gesture; returning false still lets the pager
        // handle the touch itself.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
      }
    });
    accountViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        // Fires for swipes and for setCurrentItem calls that change the page, so tab taps also
        // reach the presenter.
        getPresenter().setOpenedTab(position);
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });

    // Marks billing as checked; setChecked does not fire the click listener, so the pager's
    // current page is left as it is.
    billingTab.setChecked(true);
  }

  /**
   * Takes an index from 0 to 2, as in the adapter; when the page changes, the animated move
   * triggers onPageSelected and so setOpenedTab.
   */
  public void setCurrentTab(int tab) {
    accountViewPager.setCurrentItem(tab, true);
  }

  /**
   * Uses the same index mapping as the tab listeners (0 account, 1 billing, 2 notification); any
   * other value changes nothing.
   */
  public void setCheckedTab(int tab) {
    switch (tab) {
      case 0:
        accountTab.setChecked(true);
        break;
      case 1:
        billingTab.setChecked(true);
        break;
      case 2:
        notificationTab.setChecked(true);
        break;
    }
  }
}
