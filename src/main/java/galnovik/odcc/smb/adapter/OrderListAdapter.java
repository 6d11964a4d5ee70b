/*
 * Adapts PassengerOrderInfo entries into ticket rows. Each row shows the departure date and time,
 * start and end stations, car number, driver name and photo, a seat label and a look that depends
 * on the order status. Rows are built from order_item2 and cache their views in a ViewHolder kept
 * as the view's tag. The extra trailing position gets a plain 85-pixel TextView, which is never
 * reused for an order row. Tapping a row's status view passes the order and its position to
 * CancelAppointListenner, or shows a toast when no listener is set. The updateData overloads
 * replace either the orders or the car-info array, which is matched by position, and refresh the
 * list.
 */
package galnovik.odcc.smb.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import galnovik.odcc.smb.activity.R;
import galnovik.odcc.smb.control.ParentControl;
import galnovik.odcc.smb.mode.SMBAPPCloud;

public class OrderListAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	/**
	 * Indexed like data, so entry i holds the driver photo for order i; it may be null or shorter
	 * than data.
	 */
	SMBAPPCloud.QueryCarInfoResponseCommand[] carInfos;
	List<SMBAPPCloud.PassengerOrderInfo> data;
	private Context mContext;
	private static final String TAG = OrderListAdapter.class.getSimpleName();

	public interface CancelAppointListenner {
		void cancelAppoint(SMBAPPCloud.PassengerOrderInfo orderInfo,int orderCount);
	}

	public CancelAppointListenner listenner;
    /**
     * Shared across calls: each getView points it at the current row's holder before filling it,
     * so it only describes the row being bound during that call.
     */
    private ViewHolder holder;

	public OrderListAdapter(Context context, List<SMBAPPCloud.PassengerOrderInfo> data) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		this.data = data;
	}

	public void setCancelAppointListenner(CancelAppointListenner l) {
		listenner = l;
	}

	public void updateData(SMBAPPCloud.QueryCarInfoResponseCommand[] carInfos){
		this.carInfos = carInfos;
		notifyDataSetChanged();
	}
	
	public void updateData(List<SMBAPPCloud.PassengerOrderInfo> data){
		this.data = data;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// One extra position follows the orders for the trailing blank row; there are no rows when
		// data is null.
		return data == null ? 0 : data.size()+1;
	}

	@Override
	public Object getItem(int position) {
		if (data != null) {
			if (position >= data.size()) {
				// The trailing position returns its own index as an Integer instead of an order.
				return Integer.valueOf(position);
			} else {
				return data.get(position);
			}
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (position == data.size()) {
			convertView = new TextView(mContext);
			((TextView) convertView).setHeight(85);
		} else {
			final SMBAPPCloud.PassengerOrderInfo currentInfo = data
					.get(position);

			// A TextView convertView is the recycled trailing row and lacks the order layout and
			// tag, so the order layout is inflated again instead.
			if (convertView == null || convertView instanceof TextView) {
				convertView = mInflater.inflate(R.layout.order_item2, null);

				holder = new ViewHolder();

				holder.currentInfo = currentInfo;
				holder.backgroundView = (View) convertView.findViewById(R.id.orderItemLayout);
				holder.createTime = (TextView) convertView.findViewById(R.id.order_createtime);
				holder.stationNameB = (TextView) convertView.findViewById(R.id.station_nameB);
				holder.stationNameE = (TextView) convertView.findViewById(R.id.station_nameE);
				holder.carNumber = (TextView) convertView.findViewById(R.id.car_number);
				holder.siteText = (TextView) convertView.findViewById(R.id.order_seat);
		        holder.driver = (TextView) convertView.findViewById(R.id.driver);
				holder.status = (View) convertView.findViewById(R.id.status);
				holder.driverPhoto = (ImageView)convertView.findViewById(R.id.driverimage);
				holder.checkedIcon = (ImageView)convertView.findViewById(R.id.iconChecked);
				holder.llRepeatImg=convertView.findViewById(R.id.ll_repeat_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The listener is set again on every bind, so a recycled row reports its current order
			// and position rather than those of the row it was built for.
			holder.status.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i(TAG, "确认退票！ "+currentInfo.getOrderno());
					if (listenner != null) {
						listenner.cancelAppoint(currentInfo,position);
					} else {
						Toast.makeText(mContext, "服务器问题，无法取消，请稍后重试！",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			Date date=new Date(currentInfo.getDepartureDatetime());
			// Formats the departure instant as a two-digit year, month and day, then a 24-hour
			// hour and minute.
			SimpleDateFormat sf=new SimpleDateFormat("yy/MM/dd HH:mm");
			holder.createTime.setText(sf.format(date));
			holder.stationNameB.setText(currentInfo.getStationNameB());
			holder.stationNameE.setText(currentInfo.getStationNameE());
			holder.carNumber.setText(currentInfo.getCarInfo().getCarNum());
			
			// A driver photo is set only when carInfos has an entry at this position and its picture
			// bytes are non-empty; otherwise the layout's default image is shown.
			holder.driverPhoto.setImageResource(R.drawable.driver_image);
			if(carInfos!=null&&carInfos.length>position&&carInfos[position]!=null){
				byte[] driverPicBytes = carInfos[position].getDriverPic().toByteArray();
				if(driverPicBytes.length>0){
					Bitmap bitMap = BitmapFactory.decodeByteArray(driverPicBytes, 0, driverPicBytes.length);
					holder.driverPhoto.setImageBitmap(bitMap);  
				}
			}
			
			holder.driver.setText(currentInfo.getCarInfo().getDriverName());
			// Seat numbers 1 to 4 map to front, back left, back middle and back right; any other
			// number gets the same back-middle label as 3.
			switch(currentInfo.getSeatno()){
				case 1:
					holder.siteText.setText("前排");
					break;
				case 2:
					holder.siteText.setText("后排：靠左");
					break;
				case 3:
					holder.siteText.setText("后排：中间");
					break;
				case 4:
					holder.siteText.setText("后排：靠右");
					break;
				default:
					holder.siteText.setText("后排：中间");
					break;	
			
			}
			
			// A status matching none of the four branches leaves the holder views as the previous
			// bind of this row left them.
			SMBAPPCloud.OrderstatusEnum statusTemp=currentInfo.getOrderstatus();
			// ps is read here and set back unchanged on the background in each visible-status
			// branch.
			LayoutParams ps=holder.backgroundView.getLayoutParams();
			convertView.setVisibility(View.VISIBLE);
			convertView.setEnabled(true);
			// BOOKED shows the cancel control and repeat image. CHECKIN and CHECKOUT hide both and
			// show the checked icon, and CHECKOUT also disables the row. UNCHECK hides the whole
			// row. A recycled row is first shown and enabled again.
			if (statusTemp.equals(SMBAPPCloud.OrderstatusEnum.BOOKED)) {
				holder.backgroundView.setBackgroundResource(R.drawable.bg_tickets_no_used_up);
				holder.llRepeatImg.setVisibility(View.VISIBLE);
				holder.checkedIcon.setImageResource(0);
				holder.backgroundView.setLayoutParams(ps);
				holder.status.setVisibility(View.VISIBLE);
			} else if (statusTemp.equals(SMBAPPCloud.OrderstatusEnum.CHECKIN)) {
				holder.backgroundView.setBackgroundResource(R.drawable.bg_tickets_used_up);
				holder.status.setVisibility(View.GONE);
				holder.llRepeatImg.setVisibility(View.GONE);
				holder.checkedIcon.setImageResource(R.drawable.icon_checked);
				holder.backgroundView.setLayoutParams(ps);
			} else if (statusTemp.equals(SMBAPPCloud.OrderstatusEnum.UNCHECK)) {
				// The hidden row still counts in getCount and keeps its position in the list.
				convertView.setVisibility(View.GONE);
			}else if(statusTemp.equals(SMBAPPCloud.OrderstatusEnum.CHECKOUT)){  
				holder.backgroundView.setBackgroundResource(R.drawable.bg_tickets_used_up);
				holder.status.setVisibility(View.GONE);
				holder.llRepeatImg.setVisibility(View.GONE);
				holder.checkedIcon.setImageResource(R.drawable.icon_checked);
				holder.backgroundView.setLayoutParams(ps);
				convertView.setEnabled(false);
			}

		}
		return convertView;
	}


	
	/**
	 * Caches a row's views, looked up once when the row is inflated and read back from the view's
	 * tag on reuse.
	 */
	public final class ViewHolder
	{
		TextView  createTime,stationNameB,stationNameE,carNumber,driver,siteText;
		View status,llRepeatImg;
		ParentControl control;
		ImageView driverPhoto,checkedIcon;
		SMBAPPCloud.QueryCarInfoResponseCommand[] carInfos;
		SMBAPPCloud.PassengerOrderInfo currentInfo;
		View backgroundView;

	}

}
