/*
 * Shows each ProcessInfo as a row with its package icon, process name and CPU usage as a
 * whole-number percentage.
 */
package com.dalrotor.removal.for_.android.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.util.PackageHelper;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.bean.ProcessInfo;

import java.util.List;

public class ProcessListAdapter extends BaseAdapter {
	private List<ProcessInfo> processes;
	private Context context;
	
	public ProcessListAdapter(Context context, List<ProcessInfo> processes) {
		this.processes = processes;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return processes.size();
	}

	@Override
	public ProcessInfo getItem(int position) {
		return processes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; rows are addressed by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProcessInfo process = getItem(position);
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.app_motion_item, null);
		}
		
		ImageView appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
		// Builds a new PackageHelper on every bind to look up the icon by package name.
		appIcon.setImageDrawable(new PackageHelper(context).getAppIcon(process.getProcess_PackgeName()));
		
		TextView appName = (TextView) convertView.findViewById(R.id.app_name);
		appName.setText(process.getProcess_Name());
		
		TextView cupUsage = (TextView) convertView.findViewById(R.id.app_consum);
		// The cast to int drops any fraction, so a usage of 12.7 shows as "12%".
		cupUsage.setText((int) process.getProcess_Cpu() + "%");
		
		return convertView;
	}

}
