/*
 * Lets the user type one text value and hands it back to the activity that started this one.
 */
package galnovik.odcc.smb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class UpdateUserInfoDataActivity extends Activity {
	
	EditText editText;
	String textValue;
	Button confirmButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_userinfo_text);
		editText = (EditText)findViewById(R.id.edit_text);		
		confirmButton = (Button)findViewById(R.id.confirm);
		
		confirmButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The text is returned under the key "result" with RESULT_OK. Leaving with Back
				// sets no result, so the caller receives RESULT_CANCELED.
				textValue = editText.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("result", textValue);
				UpdateUserInfoDataActivity.this.setResult(RESULT_OK, intent);	    			
				UpdateUserInfoDataActivity.this.finish();
			}
        	
        });
	}
	
}
