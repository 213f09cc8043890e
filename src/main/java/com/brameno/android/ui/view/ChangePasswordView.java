/*
 * Runs a password change form with old and new password fields, a save action and a cancel action.
 * It switches between an editable state and a locked loading state. initView binds the widgets and
 * then calls setReady, so the form starts editable. After that, setLoading and setReady flip
 * between the two states, and the presenter handles the update and cancel actions.
 */
package com.brameno.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.brameno.android.R;
import com.brameno.android.presenter.ChangePasswordPresenter;

public class ChangePasswordView extends LayerView<ChangePasswordPresenter> {
    /**
     * The password fields and save are public, so other classes can reach them directly.
     */
    public EditText newPassword;
    private TextView newPasswordTitle;
    private View underline;
    public EditText oldPassword;
    private TextView oldPasswordTitle;
    private View oldPasswordUnderline;

    public TextView save;
    private TextView cancel;


    public ChangePasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ChangePasswordPresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void setPresenter() {
        // Creates a new presenter for this view instead of reusing a shared instance.
        presenter = new ChangePasswordPresenter();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.change_password_view;
    }

    /**
     * Locks the form while a save is pending. It hides the soft keyboard for newPassword's window,
     * shows loading text on save and dims cancel to 75% opacity. It also drops both click
     * listeners so neither action can fire again.
     */
    public void setLoading() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(newPassword.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        save.setText(getResources().getString(R.string.edit_profile_loading));
        cancel.setAlpha(0.75f);
        save.setOnClickListener(null);
        cancel.setOnClickListener(null);
        // Without focus neither field can be typed into. setReady restores this through
        // setFocusableInTouchMode(true), which also makes a view focusable again.
        newPassword.setFocusable(false);
        oldPassword.setFocusable(false);
        setScrollLock(true);
    }

    /**
     * Reverses setLoading and attaches fresh listeners on every call, since setLoading cleared the
     * click ones. The focus listeners mark a field's title and underline as selected while that
     * field has focus.
     */
    public void setReady() {
        save.setText(getResources().getString(R.string.edit_profile_save));
        cancel.setAlpha(1f);
        newPassword.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                newPasswordTitle.setSelected(hasFocus);
                underline.setSelected(hasFocus);
            }
        });
        oldPassword.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                oldPasswordTitle.setSelected(hasFocus);
                oldPasswordUnderline.setSelected(hasFocus);
            }
        });
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.updatePassword();
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.cancel();
            }
        });
        newPassword.setFocusableInTouchMode(true);
        oldPassword.setFocusableInTouchMode(true);
        setScrollLock(false);
    }

    @Override
    protected void initView() {
        super.initView();
        newPassword = (EditText) findViewById(R.id.new_pass_edit);
        newPasswordTitle = (TextView) findViewById(R.id.new_pass_text_title);
        underline = findViewById(R.id.underline_new_pass);
        oldPassword = (EditText) findViewById(R.id.old_pass_edit);
        oldPasswordTitle = (TextView) findViewById(R.id.old_pass_text_title);
        oldPasswordUnderline = findViewById(R.id.underline_old_pass);
        save = (TextView) findViewById(R.id.save);
        cancel = (TextView) findViewById(R.id.cancel);
        // setReady must come last because it uses every field bound above.
        setReady();

    }
}
