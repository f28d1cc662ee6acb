/*
 * Lists SelectTimeslot entries for single-choice selection in SelectTimeslotActivity, showing each
 * slot's day and its time range in 12-hour form. The check mark follows each slot's checked flag,
 * while selectedPosition records the slot picked by taps. Every getView call reports the current
 * selection back to the host activity, which the context must be. Each tap calls
 * notifyDataSetChanged, so visible rows are redrawn and the activity is told the new state.
 */
package net.drarimex.nationalgrid.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.drarimex.nationalgrid.R;
import net.drarimex.nationalgrid.activities.SelectTimeslotActivity;
import net.drarimex.nationalgrid.model.SelectTimeslot;

public class SelectTimeslotAdapter extends BaseAdapter implements ListAdapter {
    private ArrayList<SelectTimeslot> timeslots;
    /**
     * A value of -1 means no slot has been chosen by a tap.
     */
    private int selectedPosition = -1;
    private Context context;

    public SelectTimeslotAdapter(Context context, ArrayList<SelectTimeslot> timeslots) {
        this.timeslots = timeslots;
        this.context = context;
    }

    @Override
    public int getCount() {
        return timeslots.size();
    }

    @Override
    public Object getItem(int i) {
        return timeslots.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.select_callback_date_item, parent, false);
        }

        TextView dateView = convertView.findViewById(R.id.tv_date);
        dateView.setText(timeslots.get(position).getDay());

        TextView timeView = convertView.findViewById(R.id.tv_time);
        String from = timeslots.get(position).getTime();
        // The time text needs at least three space-separated tokens, with the start time first and
        // the end time third. For example, "9:00 - 17:30" becomes "09:00 AM - 05:30 PM".
        String[] fromSplit = from.split(" ");
        String from_format = "";
        String to_format = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("H:mm", Locale.US);
            Date from_date = sdf.parse(fromSplit[0]);
            from_format = new SimpleDateFormat("hh:mm aa", Locale.US).format(from_date);
            Date to_date = sdf.parse(fromSplit[2]);
            to_format = new SimpleDateFormat("hh:mm aa", Locale.US).format(to_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        timeView.setText(from_format + " - " + to_format);

        ImageView checkediv = convertView.findViewById(R.id.iv_checked);
        if (timeslots.get(position).isChecked()) {
            checkediv.setVisibility(View.VISIBLE);
        } else checkediv.setVisibility(View.GONE);

        ((SelectTimeslotActivity) context).selectSlot(selectedPosition != -1, selectedPosition);
        // Tapping a slot toggles it; only one slot stays checked
        RelativeLayout item_rl = convertView.findViewById(R.id.callback_item);
        // Tapping an unchecked slot checks it and unchecks the previously chosen one. Tapping the
        // checked slot clears the selection.
        item_rl.setOnClickListener(view -> {
            if (checkediv.getVisibility() != View.VISIBLE) {
                checkediv.setVisibility(View.VISIBLE);
                timeslots.get(position).setChecked(true);
                // Only the old slot's model flag is cleared here. Its check mark disappears when
                // the data-set change redraws that row.
                if (selectedPosition != -1)
                    timeslots.get(selectedPosition).setChecked(false);
                selectedPosition = position;
            } else {
                checkediv.setVisibility(View.GONE);
                timeslots.get(position).setChecked(false);
                selectedPosition = -1;
            }

            // The redraw rebinds every visible row, which refreshes the check marks and calls
            // selectSlot with the new selection.
            notifyDataSetChanged();
        });

        return convertView;
    }
}
