/*
 * Modal view that fades in when attached to a window and lets the user edit one text field. Save
 * hands the trimmed text to the presenter's changeCustomSSID and cancel calls the presenter's
 * cancel; both first hide the soft keyboard. The presenter comes from
 * SetCustomSSIDPresenter.getInstance() on every call instead of being stored, which is why
 * setPresenter does nothing. disappear animates the view out with ViewAnimatorUtil and then
 * notifies the single OnViewChangeListener, so addOnViewChangeListener must be called before that
 * animation ends.
 */
package com.brameno.android.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.brameno.android.R;
import com.brameno.android.presenter.SetCustomSSIDPresenter;
import com.brameno.android.ui.ViewAnimatorUtil;

public class SetCustomSSIDModalView extends MVPView implements ViewChanger {

    private View cancel;
    private View save;
    private EditText customSSIDEditText;

    public SetCustomSSIDModalView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SetCustomSSIDModalView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Fades from alpha 0 to 1 over 250 ms; fill-after keeps the view fully opaque once the
        // animation ends.
        AlphaAnimation anim = new AlphaAnimation(0, 1);
        anim.setDuration(250);
        anim.setFillAfter(true);
        startAnimation(anim);

    }

    public void disappear() {
        Animator animator = ViewAnimatorUtil.getToInvisibleAnimator(this);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The listener is told only after the hide animation has finished, so it sees the
                // view already gone.
                notifyViewChanged();
            }
        });
        animator.start();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.set_custom_ssid_modal;
    }

    @Override
    protected void initView() {
        customSSIDEditText = (EditText) findViewById(R.id.custom_ssid_edit);
        save = findViewById(R.id.save);
        save.setOnClickListener((view)->{

            InputMethodManager inputManager = (InputMethodManager)
                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            // Hides the keyboard using the window token of the activity's focused view, or null
            // when nothing has focus; the cast requires the view's context to be an Activity.
            inputManager.hideSoftInputFromWindow((null == ((Activity) getContext()).getCurrentFocus()) ? null :
                            ((Activity) getContext()).getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            // Surrounding whitespace is dropped, so "  home  " is sent as "home".
            getPresenter().changeCustomSSID(customSSIDEditText.getText().toString().trim());
        });
        cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener((view)->{
            InputMethodManager inputManager = (InputMethodManager)
                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow((null == ((Activity) getContext()).getCurrentFocus()) ? null :
                            ((Activity) getContext()).getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            getPresenter().cancel();
        });
    }

    public void setCustomSSIDEditText(String ssidText){
        this.customSSIDEditText.setText(ssidText);
    }

    @Override
    protected SetCustomSSIDPresenter getPresenter() {
        return SetCustomSSIDPresenter.getInstance();
    }

    @Override
    protected void setPresenter() {

    }

    /**
     * Holds one listener only; each call to addOnViewChangeListener replaces the previous one.
     */
    OnViewChangeListener listener;

    @Override
    public void addOnViewChangeListener(OnViewChangeListener onViewChangeListener) {
        this.listener = onViewChangeListener;
    }

    @Override
    public void notifyViewChanged() {
        // Requires a listener to have been registered through addOnViewChangeListener.
        listener.onViewChange();
    }
}
