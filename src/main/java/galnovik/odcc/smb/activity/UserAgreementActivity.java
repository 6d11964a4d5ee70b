/*
 * Shows one of two web pages chosen by intent extras, under a title bar whose left button closes
 * the activity. A user_help extra of 1 loads the help URL with wide viewport and overview mode so
 * the page is fitted to the screen; otherwise a user_aggrement extra of 0 loads the agreement URL
 * with an empty title.
 */
package galnovik.odcc.smb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 
 * @类名: UserAgreementActivity 
 * @功能描述: 用户协议
 *
 */
public class UserAgreementActivity extends Activity{
	WebView content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_argument);
		initCompanent();
	}

	private void initCompanent() {
		TextView title=(TextView) findViewById(R.id.title);
		RelativeLayout leftLayout=(RelativeLayout) findViewById(R.id.leftBtnLayout);
		leftLayout.setVisibility(View.VISIBLE);
		leftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		content=(WebView)findViewById(R.id.content);
		String url="";
		Intent i=getIntent();
		// user_help is checked first, so when both extras are present the help page wins.
		if(i.getIntExtra("user_help", -1)==1){
			url=getResources().getString(R.string.url_user_help);
			title.setText(getResources().getString(R.string.stubTool));
			content.getSettings().setUseWideViewPort(true);  
			content.getSettings().setLoadWithOverviewMode(true); 
		}else if(i.getIntExtra("user_aggrement", -1)==0){
			url=getResources().getString(R.string.url_userAgreement);
			title.setText("");
		}
		// When neither extra matches, url keeps its initial value and the title is left unchanged.
		content.loadUrl(url);
	}
}
