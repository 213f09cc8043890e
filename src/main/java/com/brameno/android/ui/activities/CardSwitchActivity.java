/*
 * Base activity for card-showing screens: subclasses define dismissing and removing a card, and
 * the fragment-name stack is held by KarmaApplication and accessed through it.
 */
package com.brameno.android.ui.activities;

import android.app.Activity;

import com.brameno.android.KarmaApplication;

import java.util.ArrayList;

public abstract class CardSwitchActivity extends Activity {
    public abstract void dismissCardFragment(boolean animate);

    public abstract void removeCardFragment(boolean animate);

    public ArrayList<String> getFragmentStack() {
        return KarmaApplication.getFragmentStack();
    }

    public void setFragmentStack(ArrayList<String> fragmentStack) {
    KarmaApplication.setFragmentStack(fragmentStack);
    }

    public int getLastIndex() {
        // Is -1 when the stack is empty.
        return KarmaApplication.getFragmentStack().size() - 1;
    }
}
