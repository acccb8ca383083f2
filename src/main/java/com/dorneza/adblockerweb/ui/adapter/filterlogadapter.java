/*
 * Shows a list of logmodel entries, one row per entry, with the host name and the entry's time
 * formatted as hour, minute, day and month. The list can be null, which counts as empty.
 * updatelist swaps in a new list and redraws every row.
 */
package com.dorneza.adblockerweb.ui.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorneza.adblockerweb.R;
import com.dorneza.adblockerweb.logic.model.logmodel;

import java.util.Calendar;
import java.util.List;

public class filterlogadapter extends RecyclerView.Adapter<filterlogadapter.myviewholder> {


    List<logmodel>logsdata;
    Context ctx;

    public filterlogadapter(List<logmodel> logsdata,Context ctx) {
        this.logsdata = logsdata;
        this.ctx=ctx;
    }

    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(ctx).inflate(R.layout.filter_row,parent,false);
        return new myviewholder(view);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never called on a null list.
        return (logsdata!=null)?logsdata.size():0;
    }

    /**
     * Uses the device's default time zone. With a UTC zone, 0 ms becomes "00:00 1 Jan" because HH
     * is a 24-hour value and d has no leading zero.
     */
    public String getformattedtime(long logtimeinmilis){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(logtimeinmilis);
        return  DateFormat.format("HH:mm d MMM", cal).toString();

    }



    @Override
    public void onBindViewHolder(myviewholder holder, int position) {
        logmodel log=logsdata.get(position);
        holder.mHostname.setText(log.getHost());
        holder.mBlocktime.setText(getformattedtime(log.getTime()));
    }


    class myviewholder extends RecyclerView.ViewHolder
    {
        private TextView mHostname;
        private TextView mBlocktime;
        public myviewholder(View itemView)
        {
            super(itemView);
            this.mHostname=itemView.findViewById(R.id.hostname);
            this.mBlocktime=itemView.findViewById(R.id.blocktime);

        }
    }

    /**
     * This replaces the reference rather than copying entries. notifyDataSetChanged rebinds every
     * row, because it does not compute any per-row differences.
     */
    public void updatelist(List<logmodel> logsdata){
        this.logsdata=logsdata;
        notifyDataSetChanged();
    }
}
