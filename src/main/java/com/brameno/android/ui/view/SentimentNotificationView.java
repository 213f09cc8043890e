/*
 * Shows a sliding banner notification whose colour, icon and text follow an event's tone,
 * optionally dimming the screen behind it and offering an action button. showView fills the
 * content through the setNegative/Positive/NeutralWithMessage helpers. It then slides
 * noteContainer down from one banner height above its resting spot, fading in darkenView alongside
 * when the event asks for it. hideView plays the reverse and, when done, hides everything and
 * clears the text. Taps on the whole view, the banner, the cancel button and the action button are
 * forwarded to a presenter kept in a field. initView must have run before the show, hide and
 * setter methods, since they use the views it looks up.
 */
package com.brameno.android.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brameno.android.R;
import com.brameno.android.presenter.SentimentNotificationPresenter;
import com.brameno.android.ui.events.NotificationEvent;
import com.brameno.android.ui.widget.textviews.KarmaTextView;

public class SentimentNotificationView extends MVPView {

    /**
     * Created by setPresenter only when still null, so the same presenter and its state survive
     * repeated calls.
     */
    private SentimentNotificationPresenter presenter;

    private RelativeLayout noteContainer;
    private TextView textView;
    private ImageView imageView;
    private LinearLayout buttonContainer;
    private TextView cancelButton;
    private TextView updateButton;
    private View darkenView;

    public SentimentNotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SentimentNotificationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Reads the message currently in the banner; once hideView's animation ends this has been
     * cleared.
     */
    public String getText() {
        return textView.getText().toString();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.layout_sentiment_notification;
    }

    @Override
    protected SentimentNotificationPresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void setPresenter() {
        if (presenter == null) {
            presenter = new SentimentNotificationPresenter();
        }
    }

    @Override
    protected void initView() {
        noteContainer = (RelativeLayout) findViewById(R.id.note_container);
        // Shifts the banner up by its own height, the same offset the slide-in animation in
        // showView starts from.
        noteContainer.setTranslationY(-noteContainer.getHeight());
        // Raises the banner within its parent so it draws over the parent's other children.
        noteContainer.bringToFront();
        textView = (TextView) findViewById(R.id.notification_text);
        imageView = (ImageView) findViewById(R.id.notification_icon);
        buttonContainer = (LinearLayout) findViewById(R.id.error_button_container);
        cancelButton = (KarmaTextView) findViewById(R.id.cancel_button);
        updateButton = (KarmaTextView) findViewById(R.id.update_button);
        darkenView = findViewById(R.id.darken_view);

        // Click listeners
        setOnClickListener((View v) -> getPresenter().clicked());
        // Cancel only reports to the presenter; hiding the banner is left to whoever calls
        // hideView.
        cancelButton.setOnClickListener((View v) -> getPresenter().cancel());
        // A tap on the banner itself goes to directClick, the same call the action button makes,
        // while taps elsewhere on this view reach clicked through the listener above.
        noteContainer.setOnClickListener((view) -> getPresenter().directClick());
    }


    /**
     * Checks only this view's own visibility, not the banner's.
     */
    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public void showView(NotificationEvent notificationEvent) {

        // tone 0 is negative, 1 is positive, anything else is neutral
        switch (notificationEvent.getTone()) {
            // For example, a NEGATIVE event gives an orange banner, dark orange buttons and the
            // warning icon, while an unknown tone falls to the neutral blue style with no icon.
            case NotificationEvent.NEGATIVE:
                setNegativeWithMessage(notificationEvent.getMessage());
                break;
            case NotificationEvent.POSITIVE:
                setPositiveWithMessage(notificationEvent.getMessage());
                break;
            default:
                setNeutralWithMessage(notificationEvent.getMessage());
                break;
        }

        // Stays null when the event is not darkened, so only the slide animation plays.
        ObjectAnimator fade = null;
        if (notificationEvent.isDarkened()) {
            // The dimming view is made visible before animating so its alpha change from 0 to 1
            // can be seen.
            darkenView.setVisibility(VISIBLE);
            fade = ObjectAnimator.ofFloat(darkenView, "alpha", 0f, 1f);
        } else {
            darkenView.setVisibility(GONE);
        }

        // The action listener is replaced on every show, so a button tap runs only the action of
        // the event currently displayed.
        if (notificationEvent.isActionable()) {
            buttonContainer.setVisibility(VISIBLE);
            updateButton.setText(notificationEvent.getActionText());
            // The presenter is told first, then the event's own action runs with the tapped view.
            updateButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPresenter().directClick();
                    notificationEvent.getAction().onClick(v);
                }
            });
        } else {
            buttonContainer.setVisibility(GONE);
        }

        AnimatorSet set = new AnimatorSet();
        // The Builder returned by play lets the optional fade be attached with with(), so both
        // animations start together; the banner moves from minus its height to 0.
        AnimatorSet.Builder builder = set.play(ObjectAnimator.ofFloat(noteContainer, "translationY", -noteContainer.getHeight(),
                0));
        set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Visibility is restored at start because hideView leaves both this view
                        // and the banner GONE.
                        bringToFront();
                        setVisibility(View.VISIBLE);
                        noteContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                }

        );
        // Only a darkened event adds the fade, keeping the slide as the sole animation otherwise.
        if (fade != null) {
            builder.with(fade);
        }
        set.start();
    }

    public void hideView() {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator fade = null;
        // The fade-out runs only when the dimming view is showing; its own end listener sets it
        // GONE once alpha reaches 0.
        if (darkenView.getVisibility() == View.VISIBLE) {
            darkenView.setVisibility(View.VISIBLE);
            fade = ObjectAnimator.ofFloat(darkenView, "alpha", 1f, 0f);
            fade.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    darkenView.setVisibility(View.GONE);
                }
            });
        } else {
            darkenView.setVisibility(View.GONE);
        }
        // Reverse of showView's slide: from the resting position 0 up to minus the banner height.
        AnimatorSet.Builder builder = set.play(ObjectAnimator.ofFloat(noteContainer, "translationY", 0, -noteContainer.getHeight
                ()));
        set.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Kept visible while it slides so the movement is seen before everything is hidden
                // at the end.
                setVisibility(View.VISIBLE);
                noteContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the slide both views are GONE and the text is emptied; showView's start
                // listener makes them visible again.
                setVisibility(View.GONE);
                noteContainer.setVisibility(View.GONE);
                textView.setText("");
            }

        });
        if (fade != null) {
            builder.with(fade);
        }

        set.start();

    }

    public void setText(String item) {
        textView.setText(item);
    }

    /**
     * A null drawable hides the icon view, and it is still passed to setImageDrawable so any
     * earlier icon is removed.
     */
    public void setImage(Drawable image) {
        if (image == null) {
            imageView.setVisibility(GONE);
        } else {
            imageView.setVisibility(VISIBLE);
        }
        imageView.setImageDrawable(image);
    }

    /**
     * Takes a resolved colour value, not a resource id.
     */
    public void setNotificationColor(int color) {
        noteContainer.setBackgroundColor(color);
    }

    /**
     * Negative style: orange banner, darker orange buttons and a warning icon.
     */
    public void setNegativeWithMessage(String text) {
        setText(text);
        setNotificationColor(getResources().getColor(R.color.karma_orange));
        cancelButton.setBackgroundColor(getResources().getColor(R.color.karma_dark_orange));
        updateButton.setBackgroundColor(getResources().getColor(R.color.karma_dark_orange));
        setImage(getResources().getDrawable(R.drawable.icon_warning_white));
    }

    /**
     * Positive style sets only the banner colour and icon, leaving the button backgrounds as the
     * previous style set them.
     */
    public void setPositiveWithMessage(String text) {
        setText(text);
        setNotificationColor(getResources().getColor(R.color.karma_green));
        setImage(getResources().getDrawable(R.drawable.icon_celebration_white));
    }

    /**
     * Neutral style uses blue with marine buttons and passes null to hide the icon.
     */
    public void setNeutralWithMessage(String text) {
        setText(text);
        setNotificationColor(getResources().getColor(R.color.karma_blue));
        cancelButton.setBackgroundColor(getResources().getColor(R.color.karma_marine));
        updateButton.setBackgroundColor(getResources().getColor(R.color.karma_marine));
        setImage(null);
    }

}
