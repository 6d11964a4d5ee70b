/*
 * Ends a trip: the user rates it on a RatingBar and submits the rating, opens the complaint page,
 * or shares through WXEntryActivity. Submitting sends the rating via ParentControl.complain, and
 * the result comes back on the handler. On success, or message code 0, the app returns to
 * MainTabActivity and closes this page; on failure the page stays open so the user can retry.
 */
package galnovik.odcc.smb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import galnovik.odcc.smb.application.SMBClientApplication;
import galnovik.odcc.smb.control.ParentControl;

public class TourEndActivity extends Activity implements View.OnClickListener{
	private Display display;
	RelativeLayout  leftBtnLayout;
	Button leftBtn;
	Button rightBtn;
	TextView backtoMain;
	TextView title;
	RatingBar ratingBar;
	String TAG = "TourEndActivity";
	/**
	 * The last rating as text, for example 3.5 becomes "3.5" and 4 becomes "4.0"; it is null until
	 * the user moves the bar.
	 */
	String ratingText;
	ParentControl control;	
	Handler handler;
	View view1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tour_end);	
		// view1 is only written to the log when the share dialog opens.
		view1 = this.getCurrentFocus();
		display = this.getWindowManager().getDefaultDisplay();
		initCompanent();
		handlerControl();
	}
	private void handlerControl() {
		handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				Log.i(TAG,"接收到Handler消息：   "+msg.what);
				processMessage(msg);
				return false;
			}

		});		
		control = new ParentControl(this, handler);
	}
	private void processMessage(Message msg) {
		switch (msg.what) {
		// Code 0 is handled the same way as COMPLAIN_SUCCESS.
		case 0:
			Toast.makeText(this, "发送成功！", Toast.LENGTH_SHORT).show();
			Intent intent1 = new Intent(this, MainTabActivity.class);
			startActivity(intent1);
			finish();
			break;
		case ParentControl.COMPLAIN_SUCCESS:
			Toast.makeText(this, "发送成功！", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, MainTabActivity.class);
			startActivity(intent);
			finish();
			break;
		// On failure the page stays open so the user can tap submit again.
		case ParentControl.COMPLAIN_FAIL:
			Toast.makeText(this, "发送失败，请重新发送！", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		
	}

	private void initCompanent(){
		title = (TextView)findViewById(R.id.title);	
		title.setText("行程结束");
		leftBtn = (Button) findViewById(R.id.leftBtn);
		leftBtn.setText("投诉");
		rightBtn = (Button) findViewById(R.id.rightBtn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("分享");
		backtoMain = (TextView) findViewById(R.id.back_toMain);
		// The tour status area acts as the submit button, not as a plain back action.
		RelativeLayout back = (RelativeLayout) findViewById(R.id.tour_staus);
		leftBtnLayout = (RelativeLayout)findViewById(R.id.leftBtnLayout);
		leftBtnLayout.setVisibility(View.VISIBLE);			
		ratingBar = (RatingBar)findViewById(R.id.ratingBar);	
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				 ratingText = String.valueOf(rating);
			}
		});
		back.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			// 跳转到投诉页面
			Intent intent1 = new Intent(this, AdviseActivity.class); 
			// There is no finish here, so returning from the complaint page lands back on this
			// screen.
			startActivity(intent1);
			break;
		case R.id.rightBtn:
			// 软件分享给好友
			shareDialog();
			break;
		case R.id.tour_staus:
			// 提交评分后返回主界面
			Log.i(TAG, "返回主界面");	
			// Sends the token with a null argument and an empty string, so the request carries
			// only the rating.
			control.complain(SMBClientApplication.user.token,null,"",ratingText);
			break;
		}
	}
	
	
	public void shareDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog alertDialog = builder.create();
		// The dialog is shown before setContentView, and the two share entries are looked up on
		// the dialog only after the inflated layout is attached.
		alertDialog.show();
		View dialogView = LayoutInflater.from(this).inflate(R.layout.share, null);   
	    // Sizes the share view to the screen width minus 20 pixels and half the screen height; for
	    // example, 1080×1920 gives 1060×960.
	    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(display.getWidth()-20, display.getHeight()/2);
	    dialogView.setLayoutParams(lp);	    
	    alertDialog.setContentView(dialogView);
	    Log.i(TAG, "-----"+view1);
	    LinearLayout forFriend = (LinearLayout)alertDialog.findViewById(R.id.forFriend);
	    LinearLayout forFriendCirl = (LinearLayout)alertDialog.findViewById(R.id.forFriendCirl);
	    forFriend.setOnClickListener(new View.OnClickListener() {
	        
	        public void onClick(View v) {
	            // 分享给好友
	        	Intent intent = new Intent(TourEndActivity.this, WXEntryActivity.class);
	            // A string flag, "1" here and "2" for the circle entry below, is passed to
	            // WXEntryActivity to tell the two share targets apart.
	            intent.putExtra("flag", "1");
	            startActivity(intent);
	        }
	    });
	    forFriendCirl.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            // 分享到朋友圈
	        	Intent intent = new Intent(TourEndActivity.this, WXEntryActivity.class);
	            intent.putExtra("flag", "2");
	            startActivity(intent);
	        }
	    });

}
}
