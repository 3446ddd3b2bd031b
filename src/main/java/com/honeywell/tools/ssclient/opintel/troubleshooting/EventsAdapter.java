/*
 * Shows event rows in a RecyclerView, where each row is a map with name, timestamp, details and
 * uploadTo keys, copied into the adapter when it is built. onCreateViewHolder inflates
 * list_item_event, and the ViewHolder looks up its views once. onBindViewHolder fills those views
 * and picks the row's label and background from the uploadTo value.
 */
package com.honeywell.tools.ssclient.opintel.troubleshooting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.tools.ssclient.R;

import java.util.ArrayList;
import java.util.HashMap;

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.ViewHolder> {
    /**
     * The adapter keeps its own list, so later adds or removes on the caller's list do not change
     * what is shown; the maps themselves are shared.
     */
    private final ArrayList<HashMap<String, String>> mDataList = new ArrayList<>();
    private LayoutInflater mInflater;
    Context mContext;

    EventsAdapter(Context context, ArrayList<HashMap<String, String>> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDataList.clear();
        mDataList.addAll(data);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.tvEventName.setText(mDataList.get(i).get("name"));
        viewHolder.tvEventTimestamp.setText(mDataList.get(i).get("timestamp"));
        viewHolder.tvEventDetails.setText(mDataList.get(i).get("details"));

        // A row whose uploadTo text contains "128" anywhere gets the published label and nyanza
        // background, and any other value gets collected on pastelRed. uploadTo must be non-null
        // because contains is called on it directly.
        if (mDataList.get(i).get("uploadTo").contains("128")) {
            viewHolder.tvEventupload.setText(mContext.getString(R.string.published));
            viewHolder.rowLayout.setBackgroundColor(mContext.getColor(R.color.nyanza));
        } else {
            viewHolder.tvEventupload.setText(mContext.getString(R.string.collected));
            viewHolder.rowLayout.setBackgroundColor(mContext.getColor(R.color.pastelRed));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v;
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row's layout params are resolved.
        v = mInflater.inflate(R.layout.list_item_event, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvEventDetails;
        TextView tvEventTimestamp;
        TextView tvEventName;
        RelativeLayout rowLayout;

        TextView tvEventupload;

        ViewHolder(View itemView) {
            super(itemView);
            tvEventDetails = itemView.findViewById(R.id.event_details);
            tvEventTimestamp = itemView.findViewById(R.id.event_timestamp);
            tvEventName = itemView.findViewById(R.id.event_name);
            rowLayout = itemView.findViewById(R.id.llLayout);
            tvEventupload = itemView.findViewById(R.id.event_upload);

        }
    }
}
