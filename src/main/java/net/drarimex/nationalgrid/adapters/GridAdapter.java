/*
 * Supplies the home-screen tiles for a grid. Each HomeTab becomes a newly built ContactCardView
 * whose icon is chosen from the tab's name and whose label is localized through the "nationalgrid"
 * shared preferences. A card shows a bell only for the CALLBACK or TECHBAR tab, and only while the
 * matching static flag on ContactFragment is set. Tapping a card of type "srv" starts a native
 * screen chosen by the tab's name, and VOICE, CALLBACK and Tickets also finish the host activity.
 * Any other type, and the srv TECHBAR tab, go through openTab, which opens WebViewActivity.
 */
package net.drarimex.nationalgrid.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import net.drarimex.nationalgrid.R;
import net.drarimex.nationalgrid.activities.CallActivity;
import net.drarimex.nationalgrid.activities.RequestCallActivity;
import net.drarimex.nationalgrid.activities.ViewAllActivity;
import net.drarimex.nationalgrid.activities.WebViewActivity;
import net.drarimex.nationalgrid.fragments.ContactFragment;
import net.drarimex.nationalgrid.model.HomeTab;
import net.drarimex.nationalgrid.ui.ToastCV;
import net.drarimex.nationalgrid.ui.customviews.ContactCardView;
import net.drarimex.nationalgrid.utils.Utils;

public class GridAdapter extends BaseAdapter {
    private final Context context;
    private final SharedPreferences preferences;
    private final List<ContactCardView> contactCards;
    private final List<HomeTab> tabs;
    private final Activity activity;


    public GridAdapter(Context context, Activity activity, List<HomeTab> tabs) {
        this.context = context;
        this.activity = activity;
        this.tabs = tabs;
        contactCards = new ArrayList<>();

        // The same preference file is used to localize labels and to read the stored email and
        // token in openTab.
        preferences = this.context.getSharedPreferences("nationalgrid", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Object getItem(int i) {
        return tabs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The switch matches names exactly. An unlisted name, or a listed one in different casing,
        // gets the lock icon and sets neither bell flag.
        boolean menu_callback = false,
                menu_techbar = false;
        int icon_id;
        switch (tabs.get(i).getName()) {
            case "CALLBACK":
                icon_id = R.drawable.ic_callback;
                menu_callback = true;
                break;
            case "TECHBAR":
                icon_id = R.drawable.ic_techbar;
                menu_techbar = true;
                break;
            case "VOICE":
                icon_id = R.drawable.ic_call;
                break;
            case "Tickets":
                icon_id = R.drawable.ic_ticket_status;
                break;
            case "Chat":
                icon_id = R.drawable.ic_chat;
                break;
            case "Expenses":
                icon_id = R.drawable.ic_expenses;
                break;
            default:
                icon_id = R.drawable.ic_lock;

        }

        // A new card is built on every call, and the recycled view passed in is not reused.
        ContactCardView contactCardView = new ContactCardView(context, Utils.getLocalizedText(tabs.get(i).getLabel(), preferences), icon_id);
        // The bell starts hidden and is shown only if one of the two checks below passes. Each
        // flag belongs to a single tab name, so at most one check can apply to a card.
        contactCardView.setBellVisibility(View.GONE);

        if (ContactFragment.hasCallbackAction && menu_callback)
            contactCardView.setBellVisibility(View.VISIBLE);

        if (ContactFragment.hasTechbarAction && menu_techbar)
            contactCardView.setBellVisibility(View.VISIBLE);

        contactCardView.setElevation(10);
        contactCardView.setRadius(20);
        contactCardView.setUseCompatPadding(true);

        // The listener reads tabs.get(i) when the card is tapped, so it acts on the list's content
        // at that moment.
        contactCardView.setOnClickListener(view1 -> {
            if (tabs.get(i).getType().equalsIgnoreCase("srv")) {
                switch (tabs.get(i).getName()) {
                    case "VOICE":
                        context.startActivity(new Intent(activity, CallActivity.class));
                        activity.finish();
                        break;

                    case "CALLBACK":
                        Intent intent = new Intent(activity, RequestCallActivity.class);
                        intent.putExtra("serviceType", "CALLBACK");
                        activity.startActivity(intent);
                        activity.finish();
                        break;

                    case "TECHBAR":
                        openTab(i);
                        break;

                    case "Tickets":
                        activity.startActivity(new Intent(activity, ViewAllActivity.class));
                        activity.finish();
                        break;

                    // Any other srv name, such as Chat or Expenses, only shows a localized
                    // "available in a later release" toast.
                    default:
                        ToastCV.show(context, Utils.getLocalizedText("Featureavailablenextrelease", preferences));
                        break;
                }
            } else {
                openTab(i);
            }
        });

        contactCards.add(contactCardView);
        return contactCardView;
    }

    /**
     * Passes the link, the title and the isTechbar flag to WebViewActivity, plus fixed true values
     * under "toolbar" and "back". The host activity is not finished, so it stays underneath.
     */
    private void openWebPage(String link, String toolbar_title, boolean isTechbar) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("link", link)
                .putExtra("toolbar", true)
                .putExtra("back", true)
                .putExtra("isTechbar", isTechbar)
                .putExtra("toolbar_title", toolbar_title);

        activity.startActivity(intent);
    }

    private void openTab(int i) {
        // A TECHBAR tab opens a fixed page and ignores the tab's own link.
        if (tabs.get(i).getName().equalsIgnoreCase("TECHBAR")) {
            openWebPage("https://www.portal.example/virtualtechbar", Utils.getLocalizedText(tabs.get(i).getLabel(), preferences), true);
        } else {
            // The stored values are run through Utils.decryptAes and then URL-encoded, so
            // characters such as @ or + don't break the query. A missing preference falls back to
            // "" before decryption.
            String email = Utils.decryptAes(preferences.getString("email", ""));
            String token = Utils.decryptAes(preferences.getString("token", ""));

            // Every occurrence of {email} and {token} is replaced. A link without these
            // placeholders passes through unchanged.
            String link = tabs.get(i).getLink().replace("{email}", Uri.encode(email)).replace("{token}", Uri.encode(token));
            openWebPage(link, Utils.getLocalizedText(tabs.get(i).getLabel(), preferences), false);
        }
    }

}
