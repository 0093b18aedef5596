package es.zalridex.modumapi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class NotificationDialog extends Dialog {

	/////////////////////////////////////////////////////////////////////////////////////////////////
	/** ATRIBUTTES 																				   */
	/////////////////////////////////////////////////////////////////////////////////////////////////
	
	private NotificationDialog mNotificationDialog;
	
	protected RelativeLayout mRelativeLayoutProgress;
	protected RelativeLayout mRelativeLayoutWebView;
	protected RelativeLayout mRelativeLayoutText;
	
	protected TextView 	mTitle;
	protected TextView 	mBody;
	protected Button	mButton;
	protected WebView mWebView;
	
	protected String dialogTitle;
	protected String dialogBody;
	protected String notContentType;
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	///***	CONSTRUCTORS																		***///
	/////////////////////////////////////////////////////////////////////////////////////////////////
	
	public NotificationDialog(Context context, int dialogStyle_id){
		super(context, dialogStyle_id);
	}
	
	/**
	 * <b>NotificationDialog ( Context context, int dialogStyle_id, String title, String body, String contentType, int layout_dialog, int dialog_webview_rl, int dialog_text_rl, int dialog_progress_rl, int dialog_webview, int dialog_title_tv, int dialog_body_tv, int dialog_btn)</b>
	 * <p>
	 * Nuevo constructor del dialogo. Requiere una serie de recursos, que deberan de haber sido 
	 * creados de acuerdo a las caracteristicas del layout creado para el dialogo. 
	 * <p>
	 * 
	 * @param context				Contexto de llamada
	 * @param dialogStyle_id		Id del estilo de este dialogo creado en el fichero de propiedades
	 * @param title					Nuevo titulo
	 * @param body					Nuevo cuerpo
	 * @param contentType			Content-Type
	 * @param layout_dialog			Layout del dialogo
	 * @param dialog_webview_rl		Id del contenedor del webview
	 * @param dialog_text_rl		Id del contenedor de los campos de texto
	 * @param dialog_progress_rl	Id del contenedor del progress dialog
	 * @param dialog_webview		Id del webview
	 * @param dialog_title_tv		Id del textview donde se situara el titulo
	 * @param dialog_body_tv		Id del textview donde se situara el cuerpo
	 * @param dialog_btn			Id del boton para el cierre del dialogo
	 */
	public NotificationDialog(Context context, int dialogStyle_id, String title, String body, String contentType, int layout_dialog, int dialog_webview_rl, int dialog_text_rl, int dialog_progress_rl, 
			int dialog_webview, int dialog_title_tv, int dialog_body_tv, int dialog_btn) {
		super(context, dialogStyle_id);
		
		this.mNotificationDialog = this;
		
		// The layout must be set before any findViewById call, or every lookup returns null and
		// the casts and listener setup below fail.
		setContentView (layout_dialog);
		
		//Set the instance on the layout view
		mRelativeLayoutProgress = (RelativeLayout) mNotificationDialog.findViewById(dialog_progress_rl);
		mRelativeLayoutWebView  = (RelativeLayout) mNotificationDialog.findViewById(dialog_webview_rl);
		mRelativeLayoutText  = (RelativeLayout) mNotificationDialog.findViewById(dialog_text_rl);
		
		mWebView = (WebView) mNotificationDialog.findViewById(dialog_webview);
		
		// The progress container is hidden once a page finishes, so it covers the web view only
		// while loading.
		mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url) 
            {
                super.onPageFinished(view, url);
                mRelativeLayoutProgress.setVisibility(View.INVISIBLE);
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) 
            {
            	// Link handling is left to the default client behaviour; the overload taking a
            	// RichNotificationWC replaces it.
            	return super.shouldOverrideUrlLoading(view, url);
            }
        });
		
		// this is the way to modify the elements in run time 
		mTitle = (TextView) mNotificationDialog.findViewById(dialog_title_tv);
		mBody  = (TextView) mNotificationDialog.findViewById(dialog_body_tv);
		mButton  = (Button) mNotificationDialog.findViewById(dialog_btn);
		
		// Set the close dialog button action
		mButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View v) 
			{
				// The close button only dismisses; no result is passed back to the caller.
				mNotificationDialog.dismiss();
			}
		});
		
		// Set the dialog elements
		this.dialogTitle = title;
		this.dialogBody = body;
		this.notContentType = contentType;
		
		// Put the elements text
		setAttributesVisibility();
		
		// show the dialog
		show();
	}
	
	/**
	 * <b>NotificationDialog ( Context context, int dialogStyle_id, String title, String body, String contentType, int layout_dialog, int dialog_webview_rl, int dialog_text_rl, int dialog_progress_rl, int dialog_webview, int dialog_title_tv, int dialog_body_tv, int dialog_btn, RichNotificationWC webViewClient)</b>
	 * <p>
	 * Nuevo constructor del dialogo, con clase especifica para el WebClient
	 * <p>
	 * 
	 * @param context				Contexto de llamada
	 * @param dialogStyle_id		Id del estilo de este dialogo creado en el fichero de propiedades
	 * @param title					Nuevo titulo
	 * @param body					Nuevo cuerpo
	 * @param contentType			Content-Type
	 * @param layout_dialog			Layout del dialogo
	 * @param dialog_webview_rl		Id del contenedor del webview
	 * @param dialog_text_rl		Id del contenedor de los campos de texto
	 * @param dialog_progress_rl	Id del contenedor del progress dialog
	 * @param dialog_webview		Id del webview
	 * @param dialog_title_tv		Id del textview donde se situara el titulo
	 * @param dialog_body_tv		Id del textview donde se situara el cuerpo
	 * @param dialog_btn			Id del boton para el cierre del dialogo 
	 * @param webViewClient			<br><br>Webclient mediante el cual realizar las acciones sobre el user
	 * 									<br><br>- goPromo
	 * 									<br>- goLink
	 * 									<br>- goApp
	 */
	public NotificationDialog(Context context, int dialogStyle_id, String title, String body, String contentType, int layout_dialog, int dialog_webview_rl, int dialog_text_rl, int dialog_progress_rl, 
			int dialog_webview, int dialog_title_tv, int dialog_body_tv, int dialog_btn, RichNotificationWC webViewClient) {
		// Same setup as the previous constructor except that the caller's client handles page and
		// link events.
		super(context, dialogStyle_id);
	
		this.mNotificationDialog = this;
		
		setContentView (layout_dialog);
		
		//Set the instance on the layout view
		mRelativeLayoutProgress = (RelativeLayout) mNotificationDialog.findViewById(dialog_progress_rl);
		mRelativeLayoutWebView  = (RelativeLayout) mNotificationDialog.findViewById(dialog_webview_rl);
		mRelativeLayoutText  = (RelativeLayout) mNotificationDialog.findViewById(dialog_text_rl);
		
		mWebView = (WebView) mNotificationDialog.findViewById(dialog_webview);
		
		// Add the own web client 
		webViewClient.setNotifDialog(mNotificationDialog);
		
		mWebView.setWebViewClient(webViewClient);
		
		// this is the way to modify the elements in run time 
		mTitle = (TextView) mNotificationDialog.findViewById(dialog_title_tv);
		mBody  = (TextView) mNotificationDialog.findViewById(dialog_body_tv);
		mButton  = (Button) mNotificationDialog.findViewById(dialog_btn);
		
		// Set the close dialog button action
		mButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View v) 
			{
				mNotificationDialog.dismiss();
			}
		});
		
		// Set the dialog elements
		this.dialogTitle = title;
		this.dialogBody = body;
		this.notContentType = contentType;
		
		// Put the elements text
		setAttributesVisibility();
		
		// show the dialog
		show();
	}

	/**
	 * <b>void setAttributesVisibility ( )</b>
	 * <p>
	 * Coloca los valores segun el tipo de contenido devuelto por la notificacion
	 * <p>
	 * 
	 */	
	protected void setAttributesVisibility() {
		
		// Check the content type and make visible the necessary layouts
		if(notContentType.contains("text/plain"))
		{
			mTitle.setText(dialogTitle);
			mBody.setText(dialogBody);
			
			// The progress container is hidden directly here because no page load will do it.
			mRelativeLayoutProgress.setVisibility(View.INVISIBLE);
			mRelativeLayoutText.setVisibility(View.VISIBLE);
		}
		
		else if (notContentType.contains("url/ext"))
		{
			// Set webview url
			mWebView.loadUrl(dialogBody);
			// Make WebView visible
			mRelativeLayoutWebView.setVisibility(View.VISIBLE);
		}
		
	}
}
