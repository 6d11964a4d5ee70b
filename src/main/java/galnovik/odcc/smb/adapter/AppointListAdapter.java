/*
 * Adapts a list of TrainInfo into appointment rows. Each row shows the departure time in an asset
 * font, the time left, the driver name, a styled free-seat count, an optional driver photo and a
 * button that reports its TrainInfo through AppointInterface. The two updateData overloads replace
 * either the trip list or the car-info array and refresh the list; photos are matched to trips by
 * position. One extra row past the last trip is a blank 85-pixel TextView. getView inflates every
 * row anew and does not reuse convertView.
 */
package galnovik.odcc.smb.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import galnovik.odcc.smb.activity.R;
import galnovik.odcc.smb.mode.SMBAPPCloud;

public class AppointListAdapter extends BaseAdapter {

	Context context;
	List<SMBAPPCloud.TrainInfo> data;
	String fontPath = "fonts/digifaw.ttf";
	Typeface tf;
	/**
	 * Indexed in parallel with data, so entry i supplies the photo for trip i; it may be null or
	 * shorter than data.
	 */
	SMBAPPCloud.QueryCarInfoResponseCommand[] carInfos;

	/**
	 * Holds the time-left view of the most recently built row and is overwritten on each getView.
	 */
	TextView rTime;
	
	public interface AppointInterface {
		void onClickAppoint(SMBAPPCloud.TrainInfo info);
	}
	
	AppointInterface appointListenner;
	
	public AppointListAdapter(Context context, List<SMBAPPCloud.TrainInfo> data) {
		this.context = context;
		this.data = data;
		tf = Typeface.createFromAsset(context.getAssets(), fontPath);
	}
	
	public void updateData(List<SMBAPPCloud.TrainInfo> data){
		this.data = data;
		notifyDataSetChanged();
	}
	
	public void updateData(SMBAPPCloud.QueryCarInfoResponseCommand[] carInfos){
		this.carInfos = carInfos;
		notifyDataSetChanged();
	}
	
	

	@Override
	public int getCount() {
		// One more than the trip count, to make room for the trailing blank row; zero when data is
		// null.
		return data == null ? 0 : data.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end of data return the position itself, boxed, for the trailing
		// row.
		if(position >= data.size()){
			return position;
		}else{
			return data.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("getView", " "+position+"   "+ data.size());
		View v = null;
		// A position equal to data.size() is the extra last row added by getCount.
		if(position == data.size()){
			v = new TextView(context);
			((TextView)v).setHeight(85);
		}else{
			v = LayoutInflater.from(context).inflate(R.layout.appoint_item, null);
			TextView timeShow= (TextView) v.findViewById(R.id.tv_time_show);
			TextView drevierName= (TextView) v.findViewById(R.id.tv_drive_name);
			ImageView driverImageView = (ImageView)v.findViewById(R.id.imageView1);
			final SMBAPPCloud.TrainInfo info = data.get(position);
			
			rTime = (TextView)v.findViewById(R.id.textView4);
			// time is the milliseconds until departure, shown as total minutes and seconds. For
			// example, 125000 ms gives 125000/60000 = 2 and 125000/1000%60 = 5, so the text is
			// "2:05".
			long time = info.getDeparturetime()-System.currentTimeMillis();
			String sDateTime=String.format("%d:%02d", time / 60000, time / 1000 % 60);// 全部剩余分钟:秒
			rTime.setText("剩余"+sDateTime+"分钟");
			
			Log.i("getView", " "+info);
			Log.i("getView", " timeShow  "+ timeShow);
			drevierName.setText(info.getCarInfo().getDriverName());
			if(tf!=null)
				timeShow.setTypeface(tf);
			
			Log.i("getView", " timeShow  "+ timeShow);
			Date arriveDate=new Date(info.getDeparturetime());  
			SimpleDateFormat df =new java.text.SimpleDateFormat("HH:mm");
			timeShow.setText(df.format(arriveDate));
			 
			TextView siteNum= (TextView) v.findViewById(R.id.textView5);
			
			Log.i("getView", " siteNum  " + siteNum);

			// Index 5 is the first character after the five-character prefix, which is the first
			// digit of the seat count; that character is made italic, double size and green.
			SpannableString builder = new SpannableString("剩余座位数"+info.getFreeseatcnt()+"个");
			ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.GREEN);
			builder.setSpan(new StyleSpan(Typeface.ITALIC), 5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new RelativeSizeSpan(2f), 5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(greenSpan, 5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			siteNum.setText(builder);
			
			// The photo is set only when carInfos has a non-null entry at this position with
			// non-empty picture bytes; otherwise the layout's own image stays.
			if(carInfos!=null&&carInfos.length>position&&carInfos[position]!=null){
				byte[] driverPicBytes = carInfos[position].getDriverPic().toByteArray();
				if(driverPicBytes.length>0){
					Bitmap bitMap = BitmapFactory.decodeByteArray(driverPicBytes, 0, driverPicBytes.length);
					driverImageView.setImageBitmap(bitMap);
				}
			}
			Button appointBtn = (Button)v.findViewById(R.id.appointBtn);

			// info is final so the listener captures this row's trip; clicks do nothing until
			// setAppointListener has supplied a listener.
			appointBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {					
					if(appointListenner!=null){
						appointListenner.onClickAppoint(info);
					}
				}
			});
		}

	
		
		Log.i("getView", " "+v);
		return v;
	}

	public void setAppointListener(AppointInterface l) {
		appointListenner = l;
	}

}
