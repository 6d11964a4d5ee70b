/*
 * Shows a single text field and returns what was typed to the caller. Pressing confirm puts the
 * text under the "result" extra, sets RESULT_OK and finishes; leaving any other way, such as
 * pressing Back, returns RESULT_CANCELED with no data.
 */
package galnovik.odcc.smb.activity.personInfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import galnovik.odcc.smb.activity.R;

/**
 * 获取用户输入信息
 */
public class UpdateUserInfoDataActivity extends Activity {
	EditText editText;
	Button confirmButton;
	String textValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_userinfo_text);
		editText = (EditText) findViewById(R.id.edit_text);
		confirmButton = (Button) findViewById(R.id.confirm);

		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				textValue = editText.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("result", textValue);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

}
