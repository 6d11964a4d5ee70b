/*
 * Shows a fixed web page in a WebView under a title bar whose left button closes the activity, and
 * keeps any link tapped in the page inside the same WebView.
 */
package galnovik.odcc.smb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdActivity extends Activity{
	/** 精彩活动 */
    private WebView webs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.layout_ads);
    	
    	TextView title=(TextView) findViewById(R.id.title);
    	RelativeLayout leftLayout=(RelativeLayout) findViewById(R.id.leftBtnLayout);
    	leftLayout.setVisibility(View.VISIBLE);
    	leftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	webs=(WebView) findViewById(R.id.webs);
    	String url="http://www.baidu.com";
    	title.setText("精彩活动");
    	webs.loadUrl(url);
    	webs.setWebViewClient(new WebViewClient(){
    	    @Override
    	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	     // The client loads the tapped url itself and returns true, so the WebView does not
    	     // pass the link to another app.
    	     webs.loadUrl(url);
    	     return true;
    	    }
    	 });

    }
}
