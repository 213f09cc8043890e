/*
 * Lets the user edit a name and an email, with a save button that asks EditProfilePresenter to
 * save the user. The view switches between two states. In the ready state, the fields are editable
 * and focus highlights the matching title and underline. In the loading state, the keyboard is
 * hidden, both fields stop taking focus, the save handler is removed and scrolling is locked.
 * initView runs on each attach from LayerView, looks up the widgets and enters the ready state.
 */
package com.brameno.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.brameno.android.R;
import com.brameno.android.presenter.EditProfilePresenter;

/**
 * Edit profile view.
 */
public class EditProfileView extends LayerView<EditProfilePresenter> {

    /**
     * These are public, so code outside the view can read or set the fields directly.
     */
    public TextView save;
    public EditText email, name;
    private View underline, nameUnderline;
    private TextView emailTitle, nameTitle;

    public EditProfileView(Context aContext,
                           AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.edit_profile_view;
    }

    @Override
    protected EditProfilePresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void setPresenter() {
        if (presenter == null) {
            presenter = new EditProfilePresenter();
        }
    }

    public void setLoading() {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The email field's window token stands for the whole window, so this hides the keyboard
        // whichever field had focus.
        imm.hideSoftInputFromWindow(email.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        save.setText(getResources().getString(R.string.edit_profile_loading));
        save.setOnClickListener(null);
        // setFocusable(false) drops focus from the field. setReady restores it with
        // setFocusableInTouchMode(true), which also makes the view focusable again.
        name.setFocusable(false);
        email.setFocusable(false);
        setScrollLock(true);
    }

    public void setReady() {
        save.setText(getResources().getString(R.string.edit_profile_save));
        // Focus is mirrored into the selected state of the field's title and underline, and that
        // state is cleared again when focus leaves.
        email.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                emailTitle.setSelected(hasFocus);
                underline.setSelected(hasFocus);
            }
        });
        name.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                nameTitle.setSelected(hasFocus);
                nameUnderline.setSelected(hasFocus);
            }
        });
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // presenter is read directly here. Clicks come after attach, and LayerView calls
                // setPresenter right after initView, so a presenter exists by then.
                presenter.saveUser();
            }
        });
        name.setFocusableInTouchMode(true);
        email.setFocusableInTouchMode(true);
        setScrollLock(false);
    }

    @Override
    protected void initView() {
        super.initView();

        email = (EditText) findViewById(R.id.email_edit);
        emailTitle = (TextView) findViewById(R.id.email_text_title);
        underline = findViewById(R.id.underline_email);
        name = (EditText) findViewById(R.id.name_edit);
        nameTitle = (TextView) findViewById(R.id.name_text_title);
        nameUnderline = findViewById(R.id.underline_name);
        save = (TextView) findViewById(R.id.save);
        setReady();
    }
}
