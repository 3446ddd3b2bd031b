package com.honeywell.tools.ssclient.opintel.troubleshooting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.tools.ssclient.databinding.ListFirewallBinding;

import java.util.ArrayList;

/**
 * Binds each whitelisted endpoint with its port and status to a list_firewall row.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
    private final ArrayList<FirewallData> mDataList = new ArrayList<>();
    private LayoutInflater mInflater;

    RecyclerViewAdapter(Context context, ArrayList<FirewallData> data) {
        mInflater = LayoutInflater.from(context);
        mDataList.addAll(data);
    }

    /**
     * Replaces the rows; the caller calls notifyDataSetChanged afterwards.
     */
    void setDataList(ArrayList<FirewallData> data) {
        mDataList.clear();
        mDataList.addAll(data);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(ListFirewallBinding.inflate(mInflater, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        FirewallData item = mDataList.get(i);
        viewHolder.mBinding.textUrl.setText(item.getUrl());
        viewHolder.mBinding.textPort.setText(String.valueOf(item.getPort()));
        viewHolder.mBinding.textStatus.setText(item.getStatus());
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ListFirewallBinding mBinding;

        ViewHolder(ListFirewallBinding binding) {
            super(binding.getRoot());
            mBinding = binding;
        }
    }
}
