/*
 * Lets the user pick an hour and minute for a timed booking and returns it to the caller as a Date
 * under the "date" extra. Picker listeners track whether the chosen hour lies today or tomorrow
 * relative to the moment the screen opened, held in day2, hour2, min2 and dayTime. The OK button
 * then checks the 7:00 to 19:00 window, the 24-hour limit and a half-hour lead before finishing.
 * Cancel finishes with the same result code but no extra.
 */
package galnovik.odcc.smb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import galnovik.odcc.smb.view.NumberPicker;

public class ForTimeResultActivity extends Activity {
	private static final String TAG = "ForTimeResultActivity";
	Button leftBtn, rightBtn;
	RelativeLayout leftBtnLayout;
	ImageButton leftImageBtn;
	TextView title;
	TextView day;
	private NumberPicker np_hour, np_min, today, tomo, dian;
	
	private  String[] str_today={"今天"};
	private  String[] str_tomo={"明天"};
	private  String[] str_dian={":"};
	Date date;
	int day1, hour1, min1;
	/**
	 * These initializers run before onCreate, when day1, hour1 and min1 are still 0; onCreate sets
	 * the real values.
	 */
	int day2 = day1, hour2 = hour1, min2 = min1;//相差24小时内
	/**
	 * 0 means not set by a picker, 1 means today, 2 means tomorrow.
	 */
	int dayTime = 0;//记录时间选择是否超过一天。
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.time_result);
		date = new Date();
		// day1 is a day of the month, so day1 + 1 can pass the month's last day; Date.setDate
		// rolls such a value over into the next month.
		day1 = date.getDate();
		hour1 = date.getHours();
		min1 = date.getMinutes();
		day2 = day1;
		hour2 = hour1;
		min2 = min1;
		initCompnent();
	}

	private void initCompnent() {
		title = (TextView)this.findViewById(R.id.title);
		title.setText("定时抢票");
		leftBtn = (Button) this.findViewById(R.id.leftBtn);
		rightBtn = (Button) this.findViewById(R.id.rightBtn);
		rightBtn.setVisibility(View.VISIBLE);
		leftBtnLayout = (RelativeLayout) this.findViewById(R.id.leftBtnLayout);
		leftBtnLayout.setVisibility(View.VISIBLE);
		leftImageBtn = (ImageButton)this.findViewById(R.id.leftBtnBack);
		leftImageBtn.setVisibility(View.GONE);
		leftBtn.setText(R.string.cancel);
		rightBtn.setText(R.string.ok);
		
		dian = (NumberPicker)findViewById(R.id.dian);
		dian.setDisplayedValues(str_dian);
		np_hour = (NumberPicker) findViewById(R.id.month); // 时
		np_min = (NumberPicker) findViewById(R.id.day); // 分
		np_hour.setMaxValue(23); 
		np_hour.setMinValue(0); 
		np_hour.setFocusable(true); 
		np_hour.setFocusableInTouchMode(true); 
		np_hour.setLabel("时");
		np_hour.setValue(hour1); 
		np_min.setMaxValue(59); 
		np_min.setMinValue(0); 
		np_min.setFocusable(true); 
		np_min.setFocusableInTouchMode(true); 
		np_min.setValue(min1);
		np_min.setLabel("分");
		today = (NumberPicker) findViewById(R.id.today);
		today.setDisplayedValues(str_today);
		tomo = (NumberPicker) findViewById(R.id.tomo); 
		tomo.setDisplayedValues(str_tomo);
		
		np_hour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal, EditText scrollerTo) {
				// Scrolling from 20–23 down to 0–5 marks today, and from 0–5 up to 20–23 marks
				// tomorrow; the checks below run after these and can override them.
				if(oldVal >= 20 && oldVal <= 23 && newVal >= 0 && newVal <= 5){
					today.setVisibility(View.VISIBLE);
					tomo.setVisibility(View.GONE);
					day2 = day1;
					dayTime = 1;
				}
				if(oldVal >= 0 && oldVal <= 5 && newVal >= 20 && newVal <= 23){
					tomo.setVisibility(View.VISIBLE);
					today.setVisibility(View.GONE);
					dayTime = 2;
					day2 = day1+1;
				}
				// An hour earlier than now means tomorrow: opened at 14:00, choosing 9 sets
				// dayTime 2 and day2 = day1 + 1.
				if(newVal < hour1){
					tomo.setVisibility(View.VISIBLE);
					today.setVisibility(View.GONE);
					dayTime = 2;
					day2 = day1+1;
				}
				if(oldVal < hour1 && newVal >= hour1){
					today.setVisibility(View.VISIBLE);
					tomo.setVisibility(View.GONE);
					day2 = day1;
					dayTime = 1;
				}
				hour2 = newVal;
			}
		});
		
		np_min.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal, EditText scrollerTo) {
					// The day follows the hour wheel, not the minute: an hour earlier than now is tomorrow.
					if(np_hour.getValue() >= hour1){
						today.setVisibility(View.VISIBLE);
						tomo.setVisibility(View.GONE);
						day2 = day1;
						dayTime = 1;
					}
					if(np_hour.getValue() < hour1){
						tomo.setVisibility(View.VISIBLE);
						today.setVisibility(View.GONE);
						day2 = day1+1;
						dayTime = 2;
					}
					min2 = newVal;
			}
		});
		
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isRight = true;
				Date date = new Date();
				// Seconds and milliseconds stay as they are now; only the day, hour and minute
				// come from the pickers.
				date.setDate(day2);
				date.setHours(hour2);
				date.setMinutes(min2);
				ForTimeResultActivity.this.date.setTime(System.currentTimeMillis());
				// Hours outside 7 to 19 are refused first, before any day shift is applied.
				if(np_hour.getValue() < 7 || np_hour.getValue() > 19){
					Toast.makeText(ForTimeResultActivity.this, "7:00-19:00", Toast.LENGTH_SHORT).show();
					isRight = false;
					return ;
				}
				if(dayTime == 2){
					// A tomorrow choice is moved onto a 0–47 hour scale, so opened at 10:00,
					// choosing 9 gives hour2 = 33.
					hour2 = hour2+24;
				}
				// With that example 10 + 24 < 33 is false, so the booking passes this check.
				if(hour1+24 < hour2){
					Toast.makeText(ForTimeResultActivity.this, "24小時內", Toast.LENGTH_SHORT).show();
					return ;
				}else{
					// Half-hour lead: opened at 14:40, choosing 15:05 gives 5 + 30 - 40 = -5 and
					// is refused, while 15:15 gives 5 and passes.
					if(min1 <= 30){
						if(hour1 == hour2 && min2 - min1 < 30){
							Toast.makeText(ForTimeResultActivity.this, "请提前半小时预约！", Toast.LENGTH_SHORT).show();
							isRight = false;
							return ;
						}
					}else if(min1 > 30){
						if(hour1 == hour2 || ((hour2 - hour1) == 1 && min2+30 - min1 < 0)){
							Toast.makeText(ForTimeResultActivity.this, "请提前半小时预约！", Toast.LENGTH_SHORT).show();
							isRight = false;
							return ;
						}
					}
				}
				if(isRight){
					Toast.makeText(ForTimeResultActivity.this, date.getDate()+"日" +date.getHours()+"小时"+ date.getMinutes(), Toast.LENGTH_SHORT).show();
					Intent intent = getIntent();
					// Date is Serializable, so it travels in the extra; the caller reads it back
					// with data.getExtras().get("date").
					intent.putExtra("date", date);
					ForTimeResultActivity.this.setResult(0,intent);
					ForTimeResultActivity.this.finish();
				}
			}
		});
		
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				// Cancel reuses result code 0 and adds no "date" extra.
				setResult(0,intent);
				ForTimeResultActivity.this.finish();
			}
		});
	}

}
