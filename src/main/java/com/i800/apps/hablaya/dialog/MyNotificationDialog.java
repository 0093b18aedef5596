/*
 * Passes both constructors straight to the library's NotificationDialog: one takes only a context
 * and a style, the other also the title, body and content type, plus the layout and view ids that
 * the dialog fills.
 */
package com.i800.apps.hablaya.dialog;

import android.content.Context;

import es.zalridex.modumapi.dialog.NotificationDialog;

public class MyNotificationDialog extends NotificationDialog {

	public MyNotificationDialog(Context context, int dialogStyle_id) {
		super(context, dialogStyle_id);
	}

	public MyNotificationDialog(Context context, int dialogStyle_id, String title, String body, String contentType, int layout_dialog, int dialog_webview_rl, int dialog_text_rl, int dialog_progress_rl,
			int dialog_webview, int dialog_title_tv, int dialog_body_tv, int dialog_btn) {
		super(context, dialogStyle_id, title, body, contentType, layout_dialog, dialog_webview_rl, dialog_text_rl, dialog_progress_rl,
				dialog_webview, dialog_title_tv, dialog_body_tv, dialog_btn);
	}
}
