package es.zalridex.modumapi.dialog;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Subclasses override the go* hooks to act on marker words found in links opened inside the
 * notification web view.
 */
abstract public class RichNotificationWC extends WebViewClient {

	protected NotificationDialog notifDialog = null;

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Only the first matching marker is acted on, in this order; a URL with none of them
		// returns false and the web view loads it.
		return 	url.contains("goPromo") ? 	goPromo() 		:
				url.contains("goLink")  ? 	goLink() 		:
				url.contains("goApp") 	? 	goApp() 		:
				url.contains("goExit") 	? 	goExit() 		:	 					
				false;
	}

	@Override
    public void onPageFinished(WebView view, String url) 
    {
        super.onPageFinished(view, url);
        
        // Both checks are needed because the client may finish a page before setNotifDialog has
        // been called.
        if(notifDialog!=null && notifDialog.mRelativeLayoutProgress!=null)
        	notifDialog.mRelativeLayoutProgress.setVisibility(View.INVISIBLE);
    }
	
	/**
	 * <b>boolean goPromo ( )</b>
	 * <p>
	 * Funcion para el control de la vuelta desde la notificacion
	 * al full promo
	 * <p>
	 * 
	 * @return	true si vuelve al full promo
	 * 			false si no vuelve al full promo
	 */
	protected boolean goPromo(){
		return false;
	}
	
	/**
	 * <b>boolean goLink ( )</b>
	 * <p>
	 * Funcion para el control de la vuelta desde la notificacion
	 * a un el browser
	 * <p>
	 * 
	 * @return	true si se envia a un browser
	 * 			false si no se envia a un browser
	 */
	protected boolean goLink(){
		return false;
	}
	
	/**
	 * <b>boolean goApp ( )</b>
	 * <p>
	 * Funcion para el control de la llamada a otra app
	 * <p>
	 * 
	 * @return	true si se envia a una app
	 * 			false si no se envia a una app
	 */
	protected boolean goApp(){
		return false;
	}
	
	/**
	 * <b>boolean goExit ( )</b>
	 * <p>
	 * Funcion para el control salida desde la notificacion
	 * <p>
	 * 
	 * @return	true si sale al cerrar la notificacion
	 * 			false si no sale al cerrar la notificacion
	 */
	protected boolean goExit(){
		return false;
	}
	
	/**
	 * <b>void setNotifDialog ( NotificationDialog notifDialog)</b>
	 * <p>
	 * Establece el dialogo que se encuentra en ejecucion
	 * en el webview del mismo con el webClient asociado
	 * <p>
	 * 
	 * @param notifDialog		Dialogo
	 */
	protected void setNotifDialog (NotificationDialog notifDialog) {
		this.notifDialog = notifDialog;
	}
	
}
