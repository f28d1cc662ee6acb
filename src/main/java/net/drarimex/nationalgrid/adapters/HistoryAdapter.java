/*
 * Binds History records to RecyclerView rows, each showing a localized action label, an icon, and
 * the device timestamp split into a date and a 12-hour time. onCreateViewHolder inflates
 * item_history_home, and the holder caches its four child views. onBindViewHolder then fills those
 * views by position. Labels come from Utils.getLocalizedText, using the preferences supplied by
 * the caller.
 */
package net.drarimex.nationalgrid.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.drarimex.nationalgrid.R;
import net.drarimex.nationalgrid.model.History;
import net.drarimex.nationalgrid.utils.Utils;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView typeView, dateView, timeView;
        private ImageView iconView;
        public MyViewHolder(View v) {
            super(v);
            typeView = v.findViewById(R.id.tv_hh_type);
            dateView = v.findViewById(R.id.tv_hh_date);
            timeView = v.findViewById(R.id.tv_hh_time);
            iconView = v.findViewById(R.id.iv_hh_image);
        }
    }

    private List<History> histories;
    private Context context;
    private SharedPreferences preferences;

    public HistoryAdapter(Context context, SharedPreferences preferences, List<History> histories) {
        this.context = context;
        this.histories = histories;
        this.preferences = preferences;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Action types are matched exactly, in lowercase. An unknown type leaves the label and
        // icon as the holder last had them.
        switch (histories.get(position).getActionType()) {
            case "techbar":
                holder.typeView.setText(Utils.getLocalizedText("ScheduleWithTechBar", preferences));
                holder.iconView.setImageDrawable(context.getDrawable(R.drawable.ic_techbar));
                break;

            case "callback":
                holder.typeView.setText(Utils.getLocalizedText("Requestacall", preferences));
                // Only an exact "SUCCESS" status keeps the normal callback icon. Any other value
                // shows the cancelled icon.
                if (histories.get(position).getStatus().equals("SUCCESS")) {
                    holder.iconView.setImageDrawable(context.getDrawable(R.drawable.ic_callback));
                } else {
                    holder.iconView.setImageDrawable(context.getDrawable(R.drawable.ic_callback_cancelled));
                }
                break;

            case "talk":
                holder.typeView.setText(Utils.getLocalizedText("Talkwithanagent", preferences));
                holder.iconView.setImageDrawable(context.getDrawable(R.drawable.ic_call));
                break;

            case "chat":
                holder.typeView.setText(Utils.getLocalizedText("Chatwithanagent", preferences));
                holder.iconView.setImageDrawable(context.getDrawable(R.drawable.ic_chat));
                break;

            case "email":
                holder.typeView.setText(Utils.getLocalizedText("Sendanemail", preferences));
                holder.iconView.setImageDrawable(context.getDrawable(R.drawable.ic_email));
                break;
        }

        String reqDateTime = histories.get(position).getDeviceDatetime();
        // The timestamp is reformatted to dd-MM-yyyy HH:mm, so a single space separates the date
        // from a 24-hour time.
        String convertedDate = Utils.convertDateFormat(reqDateTime, "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy HH:mm");

        String[] dateAndTime = convertedDate.split(" ");
        // If the converted text has no space, neither the date view nor the time view is set.
        if ( dateAndTime.length >= 2 ) {
            holder.dateView.setText(dateAndTime[0]);
            String[] hourAndMinute = dateAndTime[1].split(":");
            if ( hourAndMinute.length >= 2 ) {
                String am_pm;
                // Example: 14:05 gives hour 14, so the suffix is " pm" and 14 % 12 = 2, shown as
                // "02:05 pm". 00:30 gives 0 % 12 == 0, so the hour becomes 12 and the result is
                // "12:30 am". The minutes are copied as they are.
                int hour = Integer.parseInt(hourAndMinute[0]);
                if ( hour >= 12 ) {
                    am_pm = " pm";
                } else {
                    am_pm = " am";
                }
                holder.timeView.setText(String.format("%02d", hour % 12 == 0 ? 12 : hour % 12) + ":" + hourAndMinute[1] + am_pm);
            }
        }
    }

    @Override
    public HistoryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_home, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }
}
