/*
 * Supplies trip summary rows built from XingCheLogEntity objects to a list widget. getView
 * inflates listitem_xingche_log only when no recycled row is offered, and caches that row's views
 * in a ViewHolder through the row's tag. It then writes the date, time, mileage and average speed
 * text and picks a grade icon for each row. changeData swaps the backing list and asks the
 * attached view to redraw.
 */
package com.galrazo.mycar.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrazo.mycar.activity.R;
import com.galrazo.mycar.entity.XingCheLogEntity;

import java.util.ArrayList;

public class XingCheLogAdapter extends BaseAdapter {

	private ArrayList<XingCheLogEntity>	mList;
	private Activity					mContext;
	private Resources					res;

	public XingCheLogAdapter(ArrayList<XingCheLogEntity> mList, Activity mContext){
		// A null list is replaced by an empty one, so getCount returns 0 instead of failing.
		if (mList == null) {
			this.mList = new ArrayList<XingCheLogEntity>();
		} else {
			this.mList = mList;
		}
		// Resources are kept so getView can load the grade drawables.
		res = mContext.getResources();
		this.mContext = mContext;
	}

	@Override
	public int getCount () {
		return mList.size();
	}

	@Override
	public XingCheLogEntity getItem (int position) {
		return mList.get(position);
	}

	public void changeData (ArrayList<XingCheLogEntity> list) {
		// The given list is used as is, not copied, and notifyDataSetChanged makes the attached
		// view ask for its rows again.
		this.mList = list;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId (int position) {
		// The position also serves as the row id.
		return position;
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row is inflated and searched for its views; a recycled row reuses the
		// holder stored by setTag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_xingche_log, null);
			holder.log_date_tv = (TextView) convertView.findViewById(R.id.log_date_tv);
			holder.log_time_tv = (TextView) convertView.findViewById(R.id.log_time_tv);
			holder.log_mileage_tv = (TextView) convertView.findViewById(R.id.log_mileage_tv);
			holder.log_average_speed_tv = (TextView) convertView.findViewById(R.id.log_average_speed_tv);
			holder.log_status_logo_iv = (ImageView) convertView.findViewById(R.id.log_status_logo_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		XingCheLogEntity entity = getItem(position);
		holder.log_date_tv.setText(entity.getDrive_day() + "  " + entity.getDrive_week());
		holder.log_time_tv.setText("行车时间  " + entity.getDrive_time());
		holder.log_mileage_tv.setText("行车里程  " + entity.getMileage() + "km");
		holder.log_average_speed_tv.setText("平均车速  " + entity.getAverage_speed() + "km/h");
		// Grades B and C get their own icons; any other value, null included, falls through to
		// log_jijia.
		if ("B".equals(entity.getGrade())) {
			holder.log_status_logo_iv.setImageDrawable(res.getDrawable(R.drawable.log_yiban));
		} else if ("C".equals(entity.getGrade())) {
			holder.log_status_logo_iv.setImageDrawable(res.getDrawable(R.drawable.log_zhaogao));
		} else {
			holder.log_status_logo_iv.setImageDrawable(res.getDrawable(R.drawable.log_jijia));
		}
		return convertView;
	}

	/*
	 * 数据承载类
	 */
	class ViewHolder {
		TextView	log_date_tv;
		TextView	log_time_tv;
		TextView	log_mileage_tv;
		TextView	log_average_speed_tv;
		ImageView	log_status_logo_iv;
	}

}
