/*
 * Shows an about page: it sets the title, shows a "v"-prefixed version label read from the package
 * manager, and wires click handlers on the layout's rows. One row opens a dialog holding an image.
 * One opens an external web page through an ACTION_VIEW intent. One shows a share dialog whose two
 * options start WXEntryActivity with flag "1" or "2". The left button finishes the activity. The
 * display captured in onCreate is read later by shareDialog to size its dialog, so onCreate must
 * have run before any share click.
 */
package galnovik.odcc.smb.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 关于我
 * @功能描述: 关于我的页面
 */
public class AboutMeActivity extends Activity {
	/**
	 * The activity itself; showPicDialog builds its dialog with it.
	 */
	Context context=this;
    View view1;
	RelativeLayout WXpic;
	PopupWindow popWindow;
	private RelativeLayout appraise;
	private Display display;
	private TextView version;
	private Button leftBtn;
	private RelativeLayout leftBtnLayout;
	private ImageView WXpic_e;
	Uri uri;
	TextView title;
	/**
	 * 分享到微信
	 */
	RelativeLayout sharedWX;
	private static final String TAG="AboutMeActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*
		 * 设置最外层布局
		 */
		setContentView(R.layout.about_me);
		// Holds whatever view has focus right after setContentView; shareDialog only logs it.
		view1=this.getCurrentFocus();
		display = this.getWindowManager().getDefaultDisplay();// 获取屏幕的宽高
		initCompanent();
	}
	/**
	 * 控件加载
	 */
	private void initCompanent() {
		/*
		 * 各个控件
		 */
		title = (TextView) findViewById(R.id.title);
		sharedWX =(RelativeLayout) findViewById(R.id.sharedWX);
		WXpic =(RelativeLayout) findViewById(R.id.WXpic);
		WXpic_e=(ImageView) findViewById(R.id.WXpic_e);
		WXpic_e.getDrawable();
		title.setText(R.string.about_me);
		leftBtn = (Button) findViewById(R.id.leftBtn);
		version=(TextView) findViewById(R.id.version);
		// The label is "v" plus the manifest versionName, so versionName 1.2 shows "v1.2".
		String v="v"+version();
		version.setText(v);
		WXpic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPicDialog();
			}
		});
		/*
		 * 左Button的显示
		 */
		leftBtnLayout = (RelativeLayout) findViewById(R.id.leftBtnLayout);
		leftBtnLayout.setVisibility(View.VISIBLE);
		appraise=(RelativeLayout) findViewById(R.id.RelativeLayout1);
		appraise.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An implicit ACTION_VIEW intent with a fixed web address, so the system chooses
				// which installed app displays the page.
				Intent intent=new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url=Uri.parse("http://zhushou.360.cn/detail/index/soft_id/3146244?recrefer=SE_D_益行");
				intent.setData(content_url);
				startActivity(intent);
			}
		});

		/* 点击左边Button关闭页面 */
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		sharedWX.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareDialog();
			}
		});

	}
	/**
	 * 获得本应用的版本
	 * @return
	 */
    public String version() {
        // 获取packagemanager的实例
    	PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = null;;
		try {
			// Flags 0 asks only for the basic PackageInfo of this app's own package, which is
			// enough for versionName.
			packInfo = packageManager.getPackageInfo(getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        
       return packInfo.versionName;
    }
    	/**
    	 * 关闭PopupWindow
    	 */
    	public void dismissPop() {
    		// Dismisses only a popup that exists and is showing, so calling this with none open
    		// does nothing.
    		if (popWindow != null && popWindow.isShowing()) {
    			popWindow.dismiss();
    		}
    	}
    	
    	/** 
    	 * 分享到微信
    	 */
    	public void shareDialog() {
    		// A new dialog is built on every call and shown before its content view is set.
    		Dialog dialog = new Dialog(this, R.style.MyDialog);
    		dialog.show();
    		
    		View dialogView = LayoutInflater.from(this).inflate(R.layout.share, null);
    		// 设置dialog布局
    		android.view.ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(display.getWidth() - 20, display.getHeight() / 2);
    		dialogView.setLayoutParams(lp);
    		dialog.setContentView(dialogView);
            Log.i(TAG, "-----"+view1);  
    		// 获取控件对象
    		LinearLayout forFriend = (LinearLayout) dialogView.findViewById(R.id.forFriend);
    		
    		LinearLayout forFriendCirl = (LinearLayout) dialogView.findViewById(R.id.forFriendCirl);

    		forFriend.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				// Both options launch the same WXEntryActivity and differ only in the "flag"
    				// extra, "1" here and "2" for the other; neither handler dismisses the dialog.
    				Intent intent=new Intent(AboutMeActivity.this,WXEntryActivity.class);
    				intent.putExtra("flag", "1");
    				startActivity(intent);
    			}
    		});
    		
    		forFriendCirl.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				Intent intent=new Intent(AboutMeActivity.this,WXEntryActivity.class);
    				intent.putExtra("flag", "2");
    				startActivity(intent);
    			}
    		});
    	}
    	/**
    	 * 显示微信二维码
    	 */
    	public void showPicDialog() {
    		// Each tap creates a fresh dialog whose whole body is the imageview layout.
    		Dialog dialog = new Dialog(context, R.style.MyDialog);

    		// 填充对话框的布局
    		dialog.setContentView(R.layout.imageview);
    		dialog.show();
    	}
}
