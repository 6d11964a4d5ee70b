/*
 * Lets the user pick a time today or tomorrow, in five-minute steps, inside a window passed in as
 * startTime and endTime extras, and returns it as a Date in the date extra. onCreate reads the
 * current time, shifted back by the application's timeDiffert, into day1, hour1 and min1.
 * initCompnent fills the tip text, sets both wheels to a default later than now, and installs
 * listeners that keep day2, hour2 and min2 in step with the wheels. The OK handler builds a
 * Calendar from those three fields, checks it against the window, and finishes.
 */
package galnovik.odcc.smb.activity.appoint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import galnovik.odcc.smb.activity.R;
import galnovik.odcc.smb.application.SMBClientApplication;
import galnovik.odcc.smb.utils.ToastUtil;
import galnovik.odcc.smb.view.NumberPicker;

public class ForTimeResultActivity extends Activity{
	private NumberPicker np_hour;
	private NumberPicker np_min;
	private NumberPicker today;
	private NumberPicker tomo;
	private NumberPicker dian;
	
	
	private String[] str_today={"今天"};
	private String[] str_tomo = {"明天"};
	private String[] str_dian = {":"};
	
	TextView title;
	TextView leftBtn;
	TextView rightBtn;
	TextView tips;
	RelativeLayout leftBtnLayout;
	ImageView leftImageBtn;
	String httpArg;
	String jsonResult;
	long startTime;
	long endTime;
	long startHour;
	long endHour;
	long startMin;
	long endMin;
	Date date;
	int day1;
	int day2;
	int hour1;
	int hour2;	
	int min1;
	int min2;
	boolean isRight = true;
	
	/**
	 * Every hour, minute and day value here is read and set through this GMT+8 calendar, so the
	 * window and the picked time are compared in that zone whatever the device zone is.
	 */
	Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
	int dayTime = 0;//0--默认  1--今天  2--明天
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_result);
		date=new Date(System.currentTimeMillis()-SMBClientApplication.application.timeDiffert);
		calendar.setTime(date);
		day1=calendar.get(Calendar.DATE);
		hour1=calendar.get(Calendar.HOUR_OF_DAY);
		min1=calendar.get(Calendar.MINUTE);
		// day2 starts as today and only moves to day1+1 through the default below or the hour
		// listener.
		day2=day1;
		initCompnent();
	}
	private void initCompnent(){
		title=(TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.timing_appoint));
		leftBtn=(TextView) findViewById(R.id.leftBtn);
		rightBtn=(Button) findViewById(R.id.rightBtn);
		tips=(TextView) findViewById(R.id.tips);
		rightBtn.setVisibility(View.VISIBLE);
		leftBtnLayout=(RelativeLayout) findViewById(R.id.leftBtnLayout);
    	leftBtnLayout.setVisibility(View.VISIBLE);
    	leftImageBtn=(ImageView) findViewById(R.id.leftBtnBack);
    	leftImageBtn.setVisibility(View.GONE);
		leftBtn.setText(R.string.cancel);
		rightBtn.setText(R.string.ok);
		
		Intent intent=getIntent();
		startTime=intent.getLongExtra("startTime", 0);
		endTime=intent.getLongExtra("endTime", 0);
		Date start=new Date(startTime);
		Date end=new Date(endTime);
		calendar.setTime(start);
		String sMin="";
		String eMin="";
		// If both extras are absent or zero, the start and end hour and minute keep their default
		// 0 and the minute strings are not filled, so the OK check then accepts only 00:00.
		if(startTime!=0||endTime!=0){
			startHour=calendar.get(Calendar.HOUR_OF_DAY);
			startMin=calendar.get(Calendar.MINUTE);
			calendar.setTime(end);
			endHour=calendar.get(Calendar.HOUR_OF_DAY);
			endMin=calendar.get(Calendar.MINUTE);
			// Minutes below 10 get a leading zero, e.g. 9:05 shows as 9:05 rather than 9:5.
			if(startMin<10){
				sMin="0"+startMin;
			}else{
				sMin=""+startMin;
			}
			if(endMin<10){
				eMin="0"+endMin;
			}else{
				eMin=""+endMin;
			}
		}
		
		tips.setText(getResources().getString(R.string.tips)+startHour+":"+sMin+"--"+endHour+":"+eMin+"。"+getResources().getString(R.string.tips_add));
		
		/** 初始化时间滚轮 **/
        dian=(NumberPicker) findViewById(R.id.dian);
        dian.setDisplayedValues(str_dian);
        np_hour=(NumberPicker) findViewById(R.id.month);
        np_min=(NumberPicker) findViewById(R.id.day);       
        
        np_hour.setMaxValue(23);
        np_hour.setMinValue(0);
        np_hour.setFocusable(true);
        np_hour.setFocusableInTouchMode(true);
        np_hour.setLabel("时");
        // The minute wheel holds indexes 0 to 11, and every default and listener turns index i
        // into minute i*5, e.g. index 9 is 45.
        String[] number={"0","5","10","15","20","25","30","35","40","45","50","55"};
        np_min.setMaxValue(number.length-1);
        np_min.setMinValue(0);
        np_min.setFocusable(true);
        np_min.setFocusableInTouchMode(true);
        np_min.setDisplayedValues(number);
        np_min.setLabel("分");
        
        // Before minute 25 the default stays in hour1 and the minute index is about seven steps
        // later: min1=10 gives 10/5+7=9 (:45), min1=12 also gives 9, and 21 to 24 give 11 (:55).
        if(min1<25){
    		np_hour.setValue(hour1);
    		hour2=hour1;
    		//原来分是整数
    		if(min1%5==0){
    			np_min.setValue(min1/5+7);
    			min2=(min1/5+7)*5;
    		}
    		//非整数
    		if(min1%5!= 0){
        		if(min1<5){
        			np_min.setValue(7);
        			min2=7*5;
        		}
    			if(min1<10&&min1>5){
        			np_min.setValue(8);
        			min2=8*5;
        			}
    			if(min1<15&&min1>10){
	    			np_min.setValue(9);
	    			min2=9*5;
    			}
    			if(min1<20&&min1>15){
	    			np_min.setValue(10);
	    			min2=10*5;
    			}
    			if(min1>20){
	    			np_min.setValue(11);
	    			min2=11*5;
    			}
    		}
    	}
        // From minute 25 on, the default moves to the next hour. For example, min1=27 gives index
        // 0, so hour1+1 at :00; after 23 that is 0 of the next day.
        if(min1>=25){
    		np_hour.setValue((hour1+1)%24);
    		hour2=(hour1+1)%24;
    		// (hour1+1)/24 is 1 only when hour1 is 23, so the default then lands on day1+1.
    		day2=day1+(hour1+1)/24;
    		// Multiples of 5 map to index min1/5-5: 25 gives 0 (:00), 30 gives 1 (:05), 55 gives 6
    		// (:30).
    		if(min1%5==0){
    			np_min.setValue(min1/5-5);
    			min2=(min1/5-5)*5;
    		}
    		if(min1%5!= 0){
    			if(min1<30&&min1>25){
	    			np_min.setValue(0);
	    			min2=0;
    			}
    			if(min1<35&&min1>30){
	    			np_min.setValue(1);
	    			min2=5;
        		}
    			if(min1<40&&min1>35){
	    			np_min.setValue(2);
	    			min2=10;
    			}
    			if(min1<45&&min1>40){
	    			np_min.setValue(3);
	    			min2=15;
    			}
    			if(min1<50&&min1>45){
	    			np_min.setValue(4);
	    			min2=20;
    			}
    			if(min1<55&&min1>50){
	    			np_min.setValue(5);
	    			min2=25;
    			}
    			if(min1<50&&min1>45){
	    			np_min.setValue(4);
	    			min2=20;
    			}
    			if(min1<55&&min1>50){
	    			np_min.setValue(5);
	    			min2=25;    			}
    			if(min1>55){
	    			np_min.setValue(8);
	    			min2=40;
    			}
    		}
    	}
      
        
    	today=(NumberPicker) findViewById(R.id.today);
    	today.setDisplayedValues(str_today);
      
    	tomo=(NumberPicker) findViewById(R.id.tomo);
        tomo.setDisplayedValues(str_tomo);
        
        // Decides whether the chosen hour falls today or tomorrow and shows the matching label. A
        // move from 20 to 23 down to 0 to 5 sets today and the reverse sets tomorrow, but the
        // checks against the default hour run afterwards and can override them: with min1<25 and
        // hour1=14, choosing 9 sets day2=day1+1.
        np_hour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal,EditText et) {
				if(oldVal>=20&&oldVal<=23&&newVal>=0&&newVal<=5){
					today.setVisibility(View.VISIBLE);
					tomo.setVisibility(View.GONE);
					day2=day1;
					dayTime=1;
				}
				if(oldVal>=0&&oldVal<=5&&newVal>=20&&newVal<=23){
					tomo.setVisibility(View.VISIBLE);
					today.setVisibility(View.GONE);
					dayTime=2;
					day2=day1+1;
				}
				if(min1>=25){
					if(newVal<hour1+1){
						tomo.setVisibility(View.VISIBLE);
						today.setVisibility(View.GONE);
						dayTime=2;
						day2=day1+1;
					}
					if(oldVal<hour1+1&&newVal>=hour1+1){
						today.setVisibility(View.VISIBLE);
						tomo.setVisibility(View.GONE);
						day2=day1;
						dayTime=1;
					}
				}
				
				if(min1<25){
					if(newVal<hour1){
						tomo.setVisibility(View.VISIBLE);
						today.setVisibility(View.GONE);
						dayTime=2;
						day2=day1+1;
					}
					if(oldVal<hour1&&newVal>=hour1){
						today.setVisibility(View.VISIBLE);
						tomo.setVisibility(View.GONE);
						day2=day1;
						dayTime=1;
					}
				}
				// hour2 follows the wheel whichever day branch ran.
				hour2=newVal;
			}
		});
        np_min.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal,EditText et) {
				// min2 is the index times 5, e.g. index 7 gives 35.
				min2=newVal*5;
			}
		});
        rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				  
				// The date comes from the unadjusted device clock, and its day of month is then
				// replaced by day2. Calendar is lenient by default, so day1+1 past the month end
				// rolls over, e.g. day 31 plus one becomes the 1st of the next month; seconds keep
				// their current value.
				Date date=new Date();
				calendar.setTime(date);
				calendar.set(Calendar.DAY_OF_MONTH, day2);
				calendar.set(Calendar.HOUR_OF_DAY, hour2);
				calendar.set(Calendar.MINUTE, min2);
				Log.i("", "hours:"+hour2+"   "+min2);
				// These four checks reject times outside startHour:startMin to endHour:endMin,
				// comparing minutes only on the boundary hours; a window of 9:00 to 18:30 rejects
				// 18:35 but accepts 18:30.
				if(hour2<startHour){
					ToastUtil.showToastShort(ForTimeResultActivity.this, R.string.work_time_out);
					return;
				}
				if(hour2>endHour){
					ToastUtil.showToastShort(ForTimeResultActivity.this, R.string.work_time_out);
					return;
				}
				if(hour2==startHour&&min2<startMin){
					ToastUtil.showToastShort(ForTimeResultActivity.this, R.string.work_time_out);
					return;
				}
				if(hour2==endHour&&min2>endMin){
					ToastUtil.showToastShort(ForTimeResultActivity.this, R.string.work_time_out);
					return;
				}
				
				// The result rides on the launching intent with RESULT_CANCELED, the same code
				// cancel sends, so a caller can tell a chosen time only by the date extra.
				Intent intent=getIntent();
				intent.putExtra("date", calendar.getTime());
				SMBClientApplication.application.isForTimeResult=true;
				ForTimeResultActivity.this.setResult(RESULT_CANCELED, intent);
				ForTimeResultActivity.this.finish();
			}
		});
		
		leftBtnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel returns the launching intent without adding a date.
				Intent intent=getIntent();
				SMBClientApplication.application.isForTimeResult=true;
				ForTimeResultActivity.this.setResult(RESULT_CANCELED, intent);
				ForTimeResultActivity.this.finish();
			}
		});
	}
	@Override
	public void onBackPressed() {
		// super finishes with the default cancelled result and no data; setting the flag here
		// means back, cancel and OK all set isForTimeResult.
		super.onBackPressed();
		SMBClientApplication.application.isForTimeResult=true;
	}
}
