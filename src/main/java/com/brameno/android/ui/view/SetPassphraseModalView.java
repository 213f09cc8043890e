/*
 * Modal view that fades in when attached and lets the user edit a passphrase. Save passes the
 * trimmed field text to the presenter's changePassphrase and then hides the soft keyboard; cancel
 * hides the keyboard first and then calls the presenter's cancel. The presenter is
 * SetPassphrasePresenter.getInstance(), fetched on each use, so setPresenter has nothing to
 * create. disappear animates the view out with ViewAnimatorUtil and then notifies the one listener
 * stored by addOnViewChangeListener, which must be set before that animation ends.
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
import com.brameno.android.presenter.SetPassphrasePresenter;
import com.brameno.android.ui.ViewAnimatorUtil;

public class SetPassphraseModalView extends MVPView implements ViewChanger {

    private View modalView;
    private EditText passphraseEditText;
    private View cancel;
    private View save;
    private SetPassphrasePresenter presenter;

    public SetPassphraseModalView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SetPassphraseModalView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Fades from alpha 0 to 1 over 250 ms; fill-after keeps the final opaque state after the
        // animation stops.
        AlphaAnimation anim = new AlphaAnimation(0, 1);
        anim.setDuration(250);
        anim.setFillAfter(true);
        startAnimation(anim);

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.set_password_modal_view;
    }

    @Override
    protected void initView() {
        modalView = findViewById(R.id.modal_view);
        passphraseEditText = (EditText) findViewById(R.id.passphrase_edit);
        save = findViewById(R.id.save);
        save.setOnClickListener((view)->{
            // Whitespace at both ends is trimmed, so "  secret " reaches the presenter as
            // "secret"; here the presenter is called before the keyboard is hidden.
            getPresenter().changePassphrase(passphraseEditText.getText().toString().trim());
            InputMethodManager inputManager = (InputMethodManager)
                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the focused view's window token, or null when the activity has no focused view;
            // the cast needs an Activity context.
            inputManager.hideSoftInputFromWindow((null == ((Activity) getContext()).getCurrentFocus()) ? null :
                            ((Activity) getContext()).getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        });
        cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputManager = (InputMethodManager)
                        getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow((null == ((Activity) getContext()).getCurrentFocus()) ? null :
                                ((Activity) getContext()).getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                // Unlike save, cancel hides the keyboard before telling the presenter.
                getPresenter().cancel();
            }
        });
    }

    public void disappear() {
        Animator animator = ViewAnimatorUtil.getToInvisibleAnimator(this);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Fires only once the hide animation ends, so the listener acts on a view that has
                // already disappeared.
                notifyViewChanged();
            }
        });
        animator.start();
    }

    /**
     * Prefills the field, for example with the passphrase currently in use, before the user edits
     * it.
     */
    public void setCurrentPassphrase(String passphrase) {
        passphraseEditText.setText(passphrase);
    }

    /**
     * A single listener slot; registering again overwrites it.
     */
    OnViewChangeListener listener;

    @Override
    public void addOnViewChangeListener(OnViewChangeListener onViewChangeListener) {
        this.listener = onViewChangeListener;

    }

    @Override
    public void notifyViewChanged() {
        // Needs a listener set through addOnViewChangeListener beforehand.
        listener.onViewChange();
    }

    @Override
    protected SetPassphrasePresenter getPresenter() {
        return SetPassphrasePresenter.getInstance();
    }

    @Override
    protected void setPresenter() {

    }
}
