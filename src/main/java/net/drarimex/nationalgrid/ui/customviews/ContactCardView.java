/*
 * The card inflates its layout directly into itself and sets the given icon and label once. It
 * keeps only the bell view, whose visibility callers change afterwards.
 */
package net.drarimex.nationalgrid.ui.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import net.drarimex.nationalgrid.R;

/**
 * A card of the action grid: icon, label, and a bell for pending requests
 */
public class ContactCardView extends CardView {

    private final ImageView bellView;

    public ContactCardView(Context context, String label, int iconId) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_contact_card, this, true);
        ((ImageView) findViewById(R.id.iv_card_icon)).setImageResource(iconId);
        ((TextView) findViewById(R.id.tv_card_label)).setText(label);
        bellView = findViewById(R.id.iv_card_bell);
        bellView.setImageResource(R.drawable.ic_bell);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE.
     */
    public void setBellVisibility(int visibility) {
        bellView.setVisibility(visibility);
    }
}
