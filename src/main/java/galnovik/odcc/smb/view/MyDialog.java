/*
 * A Dialog that calls one optional callback each time dismiss() is invoked, just before the dialog
 * closes.
 */
package galnovik.odcc.smb.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 关闭时可通知监听者的对话框
 */
public class MyDialog extends Dialog {

	/**
	 * Only one listener is held: setting a new one replaces it, and null disables the callback.
	 */
	private DialogDismissListener listener;

	public interface DialogDismissListener {
		void dismissListener();
	}

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void dismiss() {

		// The listener runs before super.dismiss(), while the dialog is still showing, and again
		// on every repeated dismiss() call.
		if (listener != null) {
			listener.dismissListener();
		}
		super.dismiss();
	}

	public void setDialogDismissListener(DialogDismissListener listener) {
		this.listener = listener;
	}
}
