/*
 * Fills ListView rows from History records, reusing the recycled row when one is passed in. Each
 * row gets an icon chosen by action type, with a status-dependent variant for callback and techbar
 * entries. It also shows the request timestamp, split into a capitalized date and a time, and the
 * entry's subject.
 */
package net.drarimex.nationalgrid.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.drarimex.nationalgrid.R;
import net.drarimex.nationalgrid.model.History;
import net.drarimex.nationalgrid.utils.Utils;

public class HistoryListAdapter extends BaseAdapter implements ListAdapter {
    private List<History> historyList = new ArrayList<>();
    private Context context;

    public HistoryListAdapter(
            List<History> historyList,
            Context context
    ) {
        this.historyList = historyList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return historyList.size();
    }

    @Override
    public Object getItem(int pos) {
        return historyList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.history_row, viewGroup, false);
        }
        ImageView icon_img = view.findViewById(R.id.history_icon);
        // The colour filter is cleared first because a recycled row may still carry the tint set
        // for an unsuccessful techbar entry.
        icon_img.clearColorFilter();
        String actionType = historyList.get(i).getActionType();
        // Types are matched exactly. An unknown type keeps whatever drawable the recycled row last
        // had.
        if (actionType.contentEquals("email")) {
            icon_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_envelope));
        } else if (actionType.contentEquals("chat")) {
            icon_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_chat));
        } else if (actionType.contentEquals("talk")) {
            icon_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_call));
        } else if (actionType.contentEquals("callback")) {
            icon_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_callback));
            // The status is compared ignoring case, so "Success" and "SUCCESS" both keep the
            // normal callback icon.
            if ( !historyList.get(i).getStatus().toLowerCase().equals("success") )
                icon_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_callback_cancelled));
        } else if (actionType.contentEquals("techbar")) {
            icon_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_techbar));
            // An unsuccessful techbar entry keeps the techbar icon but is tinted with
            // colorPrimary.
            if ( !historyList.get(i).getStatus().toLowerCase().equals("success") )
                icon_img.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
        }

        String reqDateTime = historyList.get(i).getRequestDateTime();
        String convertedDate;
        convertedDate = Utils.convertDateFormat(reqDateTime, "yyyy-MM-dd HH:mm:ss", "MMM, dd, yyyy HH:mm");
        // Dots are removed before slicing, so the fixed offsets below apply to the dot-free text.
        if ( convertedDate.contains(".") ) convertedDate = convertedDate.replace(".", "");

        // The offsets assume a three-letter month. "MMM, dd, yyyy" is 3+2+2+2+4 = 13 characters,
        // index 13 is the space, and the HH:mm time starts at index 14. The converted text must be
        // at least 14 characters long.
        String date = Utils.capitalizeWordStripDots(convertedDate.substring(0, 13));
        String time = convertedDate.substring(14);

        TextView dateTv = view.findViewById(R.id.history_cal);
        dateTv.setText(date);
        TextView timeTv = view.findViewById(R.id.history_time);
        timeTv.setText(time);

        String subject = historyList.get(i).getSubject();

        // Show the subject of the history entry
        TextView listItemText = view.findViewById(R.id.history_message);
        listItemText.setText(subject);

        return view;
    }
}
