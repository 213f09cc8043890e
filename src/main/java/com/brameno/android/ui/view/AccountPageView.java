/*
 * An account page that binds profile controls to an AccountPagePresenter. initView looks up the
 * child views, starts in the loading state and calls setReady, which wires the buttons to
 * presenter calls. The presenter is created lazily by setPresenter. User data arrives through
 * setUserInfo, which fills in the avatar, guest count, earnings and name and then switches to
 * content. Tapping the avatar also opens an image picker through the hosting DesktopActivity,
 * using request code 108.
 */
package com.brameno.android.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.brameno.android.BalanceFormatter;
import com.brameno.android.R;
import com.brameno.android.api.models.User;
import com.brameno.android.picasso.RoundedTransformation;
import com.brameno.android.presenter.AccountPagePresenter;
import com.brameno.android.ui.activities.DesktopActivity;
import com.brameno.android.ui.widget.textviews.KarmaTextView;

public class AccountPageView extends LCEEmbeddedScrollView {

  private static final String TAG = AccountPageView.class.getSimpleName();

  private ImageView userImage;
  private TextView guestNumber;
  private TextView earnedNumber;
  private TextView guestTitle;
  private TextView earnedTitle;
  private TextView userName;
  private KarmaTextView signOutButton;
  private KarmaTextView helpButton;
  private KarmaTextView editProfileButton;
  private KarmaTextView changePasswordButton;
  private KarmaTextView freeDataButton;
  /**
   * Stays null until setPresenter runs; getPresenter returns it as is.
   */
  AccountPagePresenter presenter;

  private View statsLayout;

  public AccountPageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected int getLayoutResource() {
    return R.layout.account_page_view;
  }

  @Override
  protected AccountPagePresenter getPresenter() {
    return presenter;
  }

  @Override
  protected void setPresenter() {
    // Creates the presenter only once, so repeated calls keep the existing instance and its state.
    if (presenter == null) { presenter = new AccountPagePresenter(); }
  }

  @Override
  public void initView() {
    super.initView();

    // Stays in LOADING until setUserInfo supplies data and switches to CONTENT.
    setViewState(LOADING);

    userImage = (ImageView) findViewById(R.id.account_user_image);

    guestNumber = (TextView) findViewById(R.id.account_guest_number);
    earnedNumber = (TextView) findViewById(R.id.account_earned_number);
    guestTitle = (TextView) findViewById(R.id.account_guest_label);
    earnedTitle = (TextView) findViewById(R.id.account_earned_label);
    userName = (TextView) findViewById(R.id.account_user_name);

    signOutButton = (KarmaTextView) findViewById(R.id.account_sign_out);
    helpButton = (KarmaTextView) findViewById(R.id.account_help);
    editProfileButton = (KarmaTextView) findViewById(R.id.account_edit_profile);
    changePasswordButton = (KarmaTextView) findViewById(R.id.account_change_password);
    freeDataButton = (KarmaTextView) findViewById(R.id.account_free_data);
    statsLayout = findViewById(R.id.stats_layout);

    // Listeners are attached only after all the lookups above, because setReady dereferences every
    // one of those fields.
    setReady();
  }

  /**
   * Each call replaces any earlier listener, so calling this again after unsetReady restores the
   * cleared handlers.
   */
  public void setReady() {
    userImage.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        getPresenter().userImage();
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // This cast throws ClassCastException if the view is hosted by any other kind of context.
        DesktopActivity ctx = (DesktopActivity) getContext();
        // The hosting activity receives the picked image under request code 108.
        ctx.startActivityForResult(i, 108);
      }
    });

    helpButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/help"));
        getContext().startActivity(browserIntent);
      }
    });

    signOutButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        getPresenter().signout();
      }
    });

    editProfileButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        getPresenter().editProfile();
      }
    });

    freeDataButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        getPresenter().freeData();
      }
    });

    changePasswordButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        getPresenter().changePassword();
      }
    });

    statsLayout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        getPresenter().statNumbers();
      }
    });
  }

  /**
   * Clears only the help, sign-out, edit-profile and change-password handlers; the avatar,
   * free-data and stats handlers stay active.
   */
  public  void unsetReady() {
    helpButton.setOnClickListener(null);

    signOutButton.setOnClickListener(null);

    editProfileButton.setOnClickListener(null);

    changePasswordButton.setOnClickListener(null);
  }

  /**
   * The user must be non-null. Picasso loads the avatar asynchronously, while the text fields are
   * filled in at once.
   */
  public void setUserInfo(User user) {
    // fit() delays the request until userImage has been measured, and centerCrop then fills those
    // bounds.
    Picasso.with(getContext()).load(Uri.parse(user.getAvatarUrl())).transform(new RoundedTransformation(2, 0)).fit().centerCrop().into(userImage);
    guestNumber.setText(String.valueOf(user.getGuestCount()));
    // Earnings go through BalanceFormatter, while the guest count is shown as a plain integer
    // string, for example 12 as "12".
    earnedNumber.setText(BalanceFormatter.formatBalance(user.getTotalEarned()));
    userName.setText(user.getName());
    // Leaves the loading state that initView set.
    setViewState(CONTENT);
  }
}
