/*
 * Lists alarm output configurations as rows, each with a name and an on/off switch image, and
 * reuses rows through a ViewHolder kept in each view's tag. A tap on a switch flips the config in
 * place and then reports it through OutputSwitchChanged. The switch icon itself changes on the
 * next redraw.
 */
package com.ixnomex.dinox.ui.control.liveview.alarmOutput;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.entity.LocalDevice.OutputAlarmConfig;
import com.ixnomex.dinox.ui.component.AlwaysMarqueeTextView;

import java.util.List;

public class AlarmOutputListAdapter extends BaseAdapter {

    private List<OutputAlarmConfig> mAlarmList;
    private LayoutInflater mLayoutInflater;
    private OutputSwitchChanged mlistener;

    public AlarmOutputListAdapter(Context context, List<OutputAlarmConfig> data, OutputSwitchChanged listener) {
        this.mlistener = listener;
        // Keeps the caller's list itself, so later changes to those configs show on the next
        // redraw.
        this.mAlarmList = data;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mAlarmList.size();
    }


    @Override
    public OutputAlarmConfig getItem(int position) {
        return mAlarmList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id does not stay with its item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.alarm_output_item, null);
            holder.outputName = (AlwaysMarqueeTextView) convertView.findViewById(R.id.alarm_output_textview);
            holder.outputSwitch = (ImageView) convertView.findViewById(R.id.alarm_output_switch);
            holder.line = (TextView)convertView.findViewById(R.id.alarm_output_list_group_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final OutputAlarmConfig config = getItem(position);
        bindView(holder, config);
        
        // Hides the divider under the last row only, and recycled views need the VISIBLE branch to
        // undo an earlier hide.
        if(position == mAlarmList.size() - 1){
            holder.line.setVisibility(View.INVISIBLE);
        } else{
            holder.line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private void bindView(ViewHolder holder, final OutputAlarmConfig config) {
        StringBuffer outputName = new StringBuffer();
        String name = config.getName();
        // An unnamed output gets a generated label: the localized prefix, a space, then the
        // zero-based number plus one padded to two digits. So number 0 gives 01, 8 gives 09 and 12
        // gives 13.
        if(name==null||"".equals(name)){
        	outputName.append(CustomApplication.getInstance().getString(R.string.kAlarmOutput)).append(" ");
	        int number = config.getAlarmNumber();
	        if (++number < 10) {
	            outputName.append("0" + number);
	        } else {
	            outputName.append(number);
	        }
        }else{
        	outputName.append(name);
        }
        holder.outputName.setText(outputName.toString());
        
        if(config.isAlarmOpen()){
            holder.outputSwitch.setImageResource(R.drawable.switch_on_btn);
        } else{
            holder.outputSwitch.setImageResource(R.drawable.switch_off_btn);
        }

        // A new click listener is set on every bind, because recycled rows move between configs.
        holder.outputSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping before notifying means the listener sees the requested new state and
                // must revert it itself if the request fails.
                config.setAlarmOpen(!config.isAlarmOpen());
                mlistener.onSwitchChanged(config);
            }
        });
    }
    
    class ViewHolder {
    	TextView line;
        AlwaysMarqueeTextView outputName;
        ImageView outputSwitch;
    }

    public void setOutputSwitchChanged(OutputSwitchChanged listener){
        mlistener = listener;
    }

    public interface OutputSwitchChanged{
        public void onSwitchChanged(OutputAlarmConfig config);
    }
}
