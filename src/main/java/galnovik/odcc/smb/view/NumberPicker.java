/*
 * Wraps the platform NumberPicker in a horizontal row with an optional unit label after it. It
 * forwards range and value calls to that picker and reports value changes together with the
 * picker's own text field.
 */
package galnovik.odcc.smb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 数字滚轮：系统 NumberPicker 加右侧单位文字（setLabel），值改变时回调带上滚轮的输入框。
 */
public class NumberPicker extends LinearLayout {

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal, EditText et);
	}

	private android.widget.NumberPicker mPicker;
	private TextView mLabel;
	private EditText mInput;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		mPicker = new android.widget.NumberPicker(context);
		addView(mPicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mLabel = new TextView(context);
		// The label takes no space until setLabel gives it text.
		mLabel.setVisibility(GONE);
		addView(mLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Looked up once: the first EditText among the platform picker's direct children, or null
		// if it has none, in which case listeners receive null.
		mInput = findInput(mPicker);
	}

	private static EditText findInput(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof EditText) {
				return (EditText) child;
			}
		}
		return null;
	}

	public void setLabel(String label) {
		mLabel.setText(label);
		mLabel.setVisibility(VISIBLE);
	}

	public void setOnValueChangedListener(final OnValueChangeListener listener) {
		// The platform picker keeps one listener, so each call replaces the last; the given
		// listener must not be null, since it is called on every change.
		mPicker.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
				listener.onValueChange(NumberPicker.this, oldVal, newVal, mInput);
			}
		});
	}

	public void setMinValue(int minValue) {
		mPicker.setMinValue(minValue);
	}

	public void setMaxValue(int maxValue) {
		mPicker.setMaxValue(maxValue);
	}

	public void setValue(int value) {
		mPicker.setValue(value);
	}

	public int getValue() {
		return mPicker.getValue();
	}

	/**
	 * The platform picker shows these strings in place of the numbers from the minimum to the
	 * maximum.
	 */
	public void setDisplayedValues(String[] displayedValues) {
		mPicker.setDisplayedValues(displayedValues);
	}
}
