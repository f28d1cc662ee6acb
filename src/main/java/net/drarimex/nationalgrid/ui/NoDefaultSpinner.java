/*
 * setAdapter clears a flag and setSelection sets it. Until it is set, getSelectedItemPosition
 * reports INVALID_POSITION (-1) whatever the underlying Spinner has selected, which CallActivity
 * checks before using a subject.
 */
package net.drarimex.nationalgrid.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

/**
 * A spinner with nothing selected until an item is chosen
 */
public class NoDefaultSpinner extends Spinner {

    private boolean chosen;

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(adapter);
        // Reset after super, so every new list starts with no choice.
        chosen = false;
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        chosen = true;
    }

    @Override
    public int getSelectedItemPosition() {
        return chosen ? super.getSelectedItemPosition() : INVALID_POSITION;
    }
}
