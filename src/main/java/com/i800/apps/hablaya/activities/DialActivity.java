/*
 * Runs the keypad screen: a twelve-key DTMF dialer fills a text field, and the call button turns
 * that text into a tel: URI built from DataStore's access number, PIN and pause key, then fires
 * ACTION_CALL. A radio-button nav bar starts RegistrosActivity, FavoritosActivity,
 * ContactosActivity or ConfigActivity, and onResume re-selects the keypad tab and empties the
 * digits. Key presses go to the dialer before the default handling. The dialer is created and its
 * session started in onCreate and torn down in onDestroy, which also sets the flag that makes the
 * message handler ignore later messages.
 */
package com.i800.apps.hablaya.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.i800.apps.hablaya.DataStore;
import com.i800.apps.hablaya.R;
import com.i800.apps.hablaya.dialpad.DTMFKeyListener;
import com.i800.apps.hablaya.dialpad.DTMFTwelveKeyDialer;
import com.i800.apps.hablaya.dialpad.DTMFTwelveKeyDialerView;

public class DialActivity extends Activity implements OnClickListener {
	/**
	 * Static handle to the latest created instance, set in onCreate; the call button's PIN dialog
	 * uses it both as the thread to run on and as the dialog's context.
	 */
	public static DialActivity CustomListView = null;

	/**
	 * Created and started in onCreate, then stopped, closed and set to null in onDestroy, so
	 * onResume and key handling depend on onCreate having run.
	 */
	private DTMFTwelveKeyDialer mDialer;
	private DTMFKeyListener mDialerKeyListener;

	private EditText mWildPromptText;
	static final String SHOW_DIALPAD_EXTRA = "com.android.phone.ShowDialpad";
	static final String EXTRA_GATEWAY_PROVIDER_PACKAGE = "com.android.phone.extra.GATEWAY_PROVIDER_PACKAGE";
	static final String EXTRA_GATEWAY_URI = "com.android.phone.extra.GATEWAY_URI";
	static final int AUTO_RETRY_OFF = 0;
	static final int AUTO_RETRY_ON = 1;
	private static final int CALL_ENDED_SHORT_DELAY = 200; // msec
	private static final int CALL_ENDED_LONG_DELAY = 2000; // msec
	private static final int CALL_ENDED_EXTRA_LONG_DELAY = 5000; // msec
	private static final int PROVIDER_INFO_TIMEOUT = 5000; // msec
	private static final int PAUSE_PROMPT_DIALOG_TIMEOUT = 2000; // msec

	public static final String ACTION_UNDEFINED = "com.android.phone.InCallScreen.UNDEFINED";

	// These are the message ID's used to dispatch messages to the Handler.
	private static final int PHONE_STATE_CHANGED = 101;
	private static final int PHONE_DISCONNECT = 102;
	private static final int EVENT_HEADSET_PLUG_STATE_CHANGED = 103;
	private static final int POST_ON_DIAL_CHARS = 104;
	private static final int WILD_PROMPT_CHAR_ENTERED = 105;
	private static final int ADD_VOICEMAIL_NUMBER = 106;
	private static final int DONT_ADD_VOICEMAIL_NUMBER = 107;

	private static final int PHONE_CDMA_CALL_WAITING = 115;

	private static final int REQUEST_UPDATE_BLUETOOTH_INDICATION = 114;
	private static final int REQUEST_CLOSE_SPC_ERROR_NOTICE = 118;
	private static final int REQUEST_CLOSE_OTA_FAILURE_NOTICE = 119;
	private static final int EVENT_HIDE_PROVIDER_INFO = 121;
	private static final int REQUEST_UPDATE_SCREEN = 122;
	// Incoming call related events
	private static final int PHONE_INCOMING_RING = 123;
	private static final int PHONE_NEW_RINGING_CONNECTION = 124;

	private AlertDialog mPausePromptDialog;

	/**
	 * Set in onDestroy; once true, handleMessage returns before looking at the message.
	 */
	private boolean mIsDestroyed = false;
	/**
	 * Set true in onResume; handleMessage reads it but takes no action on it.
	 */
	private boolean mIsForegroundActivity = false;

	// Handler for the dialer messages; only the pause dialog completion
	// is acted on, known IDs are otherwise ignored.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Do nothing if we shouldn't be on-screen anymore.
			if (mIsDestroyed) {
				return;
			}

			if (!mIsForegroundActivity) {
				// We are on the background.
			}

			switch (msg.what) {

			case PHONE_STATE_CHANGED:

				break;

			case PHONE_NEW_RINGING_CONNECTION:

				break;

			case PHONE_DISCONNECT:

				break;

			case EVENT_HEADSET_PLUG_STATE_CHANGED:

				break;

			case POST_ON_DIAL_CHARS:

				break;

			case ADD_VOICEMAIL_NUMBER:

				break;

			case DONT_ADD_VOICEMAIL_NUMBER:

				break;

			case DELAYED_CLEANUP_AFTER_DISCONNECT:

				break;

			case SUPP_SERVICE_FAILED:

				break;

			case PHONE_CDMA_CALL_WAITING:

				break;

			case REQUEST_UPDATE_BLUETOOTH_INDICATION:

				break;

			case EVENT_HIDE_PROVIDER_INFO:

				break;

			case REQUEST_CLOSE_OTA_FAILURE_NOTICE:

				break;

			case REQUEST_CLOSE_SPC_ERROR_NOTICE:

				break;

			case PHONE_INCOMING_RING:

				break;

			case REQUEST_UPDATE_SCREEN:

				break;

			case EVENT_PAUSE_DIALOG_COMPLETE:
				// Setting the field to null after dismissing means a repeated completion message
				// finds nothing and does nothing.
				if (mPausePromptDialog != null) {
					mPausePromptDialog.dismiss(); // safe even if already
													// dismissed
					mPausePromptDialog = null;
				}

				break;

			default:
				Log.wtf(LOG_TAG, "mHandler: unexpected message: " + msg);
				break;
			}
		}
	};
	private static final String LOG_TAG = "DialActivity";

	private static final int DELAYED_CLEANUP_AFTER_DISCONNECT = 108;

	private static final int SUPP_SERVICE_FAILED = 110;
	private static final int EVENT_PAUSE_DIALOG_COMPLETE = 120;

	private OnCheckedChangeListener btnNavBarOnCheckedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Reacts only to a button becoming checked, and skips the keypad tab because this
			// screen is the keypad; the unchecked events the group fires when the selection moves
			// fall through with no effect.
			if (isChecked && buttonView.getId() != R.id.btnTeclado) {
				if (buttonView.getId() == R.id.btnRegistros) {
					// Each other tab shows its label as a short toast and then starts its screen;
					// this activity is not finished, so it stays on the back stack.
					Toast.makeText(DialActivity.this, buttonView.getText(),
							Toast.LENGTH_SHORT).show();
					Intent openRegistrosIntent = new Intent(
							DialActivity.this, RegistrosActivity.class);
					startActivity(openRegistrosIntent);
				} else if (buttonView.getId() == R.id.btnFavoritos) {
					Toast.makeText(DialActivity.this, buttonView.getText(),
							Toast.LENGTH_SHORT).show();
					Intent openFavoritosIntent = new Intent(DialActivity.this,
							FavoritosActivity.class);
					startActivity(openFavoritosIntent);
				} else if (buttonView.getId() == R.id.btnContactos) {
					Toast.makeText(DialActivity.this, buttonView.getText(),
							Toast.LENGTH_SHORT).show();
					Intent openContactosIntent = new Intent(DialActivity.this,
							ContactosActivity.class);
					startActivity(openContactosIntent);
				} else if (buttonView.getId() == R.id.btnConfig) {
					Toast.makeText(DialActivity.this, buttonView.getText(),
							Toast.LENGTH_SHORT).show();
					Intent openConfigIntent = new Intent(DialActivity.this,
							ConfigActivity.class);
					startActivity(openConfigIntent);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.dial_activity);

		// Must be set before the call button can be pressed, because its PIN dialog reads this
		// static field.
		CustomListView = this;

		RadioButton btnTeclado = (RadioButton) findViewById(R.id.btnTeclado);
		btnTeclado
				.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);

		RadioButton btnRegistros = (RadioButton) findViewById(R.id.btnRegistros);
		btnRegistros
				.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);

		RadioButton btnFavoritos = (RadioButton) findViewById(R.id.btnFavoritos);
		btnFavoritos
				.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);

		RadioButton btnContactos = (RadioButton) findViewById(R.id.btnContactos);
		btnContactos
				.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);

		RadioButton btnConfig = (RadioButton) findViewById(R.id.btnConfig);
		btnConfig.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);

		RadioGroup radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		// Checking the keypad tab fires the shared listener with isChecked true, which it ignores
		// for btnTeclado, so no screen is started here.
		radiogroup.check(((RadioButton) findViewById(R.id.btnTeclado)).getId());

		// Call button: dials through the access number with the PIN
		ImageButton dialButton = (ImageButton) findViewById(R.id.dialButton);
		dialButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// When the stored PIN equals this fixed string, no call is placed. Instead a
				// non-cancelable dialog is shown; its yes button opens ConfigActivity and finishes
				// this activity, and its no button only cancels the dialog.
				if ("00000000000".equals(DataStore.mDefaultPin)) {
					CustomListView.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
									CustomListView);
							// set title
							alertDialogBuilder
									.setTitle(getResources()
											.getString(
													R.string.alertPinSinIntroducirTitulo));

							// set dialog message
							alertDialogBuilder
									.setMessage(
											getResources()
													.getString(
															R.string.alertPinSinIntroducir))
									.setCancelable(false)
									.setPositiveButton(
											getResources().getString(
													android.R.string.yes),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													Intent mainIntent = new Intent()
															.setClass(
																	DialActivity.this,
																	ConfigActivity.class);
													DialActivity.this
															.startActivity(mainIntent);
													DialActivity.this.finish();
												}
											})
									.setNegativeButton(
											getResources().getString(
													android.R.string.no),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.cancel();
												}
											});
							AlertDialog alertDialog = alertDialogBuilder
									.create();
							alertDialog.show();
						}
					});

				} else {
					EditText et = (EditText) findViewById(R.id.dtmfDialerField);
					// Strips all whitespace so spaced input becomes one run of characters; the
					// second replaceAll removes plain spaces, which the first has already removed.
					String toCall = et.getText().toString()
							.replaceAll("\\s+", "").replaceAll(" ", "");
					// Only a leading plus triggers conversion: every plus is removed, and 00 is
					// prefixed unless the rest already starts with 00. Example: '+34 600 123 456'
					// becomes '34600123456' and then '0034600123456', while '+0044 20' becomes
					// '004420' and gets no prefix. A plus that is not first is left as is.
					if (toCall.indexOf("+") == 0) {
						toCall = toCall.replaceAll("\\+", "");
						if (toCall.startsWith("00")) {
						} else {
							toCall = "00" + toCall;
						}
					}
					// The URI is tel:, then the access number, mPauseKey twice, the PIN, mPauseKey
					// four times, and finally the cleaned number.
					String digitsToCall = "tel:" + DataStore.mNumAcceso
							+ DataStore.mPauseKey + DataStore.mPauseKey
							+ DataStore.mDefaultPin + DataStore.mPauseKey
							+ DataStore.mPauseKey + DataStore.mPauseKey
							+ DataStore.mPauseKey + toCall;
					Intent callIntent = new Intent(Intent.ACTION_CALL,
							Uri.parse(digitsToCall));
					// These extras and lastPhoneCalled store the raw field text, with spaces and
					// plus intact, not the cleaned toCall; isMyCall is set in the shared DataStore
					// just before the call intent starts.
					callIntent.putExtra("acceso", DataStore.mNumAcceso);
					callIntent.putExtra("pin", DataStore.mDefaultPin);
					callIntent.putExtra("phone_number", et.getText().toString());
					DataStore.lastPhoneCalled = et.getText().toString();
					DataStore.isMyCall = true;
					startActivity(callIntent);
				}
			}
		});

		ImageButton deleteButton = (ImageButton) findViewById(R.id.deleteButton);
		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				EditText et = (EditText) findViewById(R.id.dtmfDialerField);
				String str = et.getText().toString();
				// Backspace drops the last character; an empty field is left untouched.
				if (str.length() > 0) {
					str = str.substring(0, str.length() - 1);
					et.setText(str);
				}
			}
		});
		deleteButton.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				EditText et = (EditText) findViewById(R.id.dtmfDialerField);
				et.setText("");
				Log.v("", "button long pressed --> ");
				// Returning true consumes the long press, so the click handler does not also
				// delete a character.
				return true;
			}
		});

		DTMFTwelveKeyDialerView mDTMFTwelveKeyDialerView = (DTMFTwelveKeyDialerView) findViewById(R.id.dtmf_twelve_key_dialer_view);
		// The dialer is bound to the pad view from the layout, and its session starts here and is
		// stopped in onDestroy.
		mDialer = new DTMFTwelveKeyDialer(this, mDTMFTwelveKeyDialerView);
		mDialer.startDialerSession();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
		// The analytics sessions opened here are closed in onStop, giving one start and one stop
		// for each visible period.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		RadioGroup radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		// Re-selects the keypad tab when returning from a screen that another tab opened; the tab
		// that was checked becomes unchecked, and the listener ignores both events.
		radiogroup.check(((RadioButton) findViewById(R.id.btnTeclado)).getId());

		mIsForegroundActivity = true;

		// The digits are cleared every time the screen resumes, so a number entered before leaving
		// is not kept.
		mDialer.mDialpadDigits.setText("");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is set first so pending handler messages do nothing during teardown; mDialer is
		// set to null last and must not be used after this point.
		mIsDestroyed = true;
		mDialer.stopDialerSession();
		mDialer.closeDialer(false /* without animation */);
		mDialer = null;
	}

	public void onDialerClose(boolean animate) {
	}

	@Override
	public void onClick(View view) {
		// Reads the clicked view's id and discards it; no click is acted on here.
		view.getId();
	}

	private void onHoldClick() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The dialer gets the key first, and default Activity handling, such as Back, runs only if
		// the dialer does not consume it.
		return handleDialerKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	/**
	 * Passes dialpad key events to the dialer when DTMF tones are allowed.
	 */
	private boolean handleDialerKeyDown(int keyCode, KeyEvent event) {
		// Because okToDialDTMFTones returns true, every key goes to mDialer.onDialerKeyDown.
		return okToDialDTMFTones() ? mDialer.onDialerKeyDown(event) : false;
	}

	/**
	 * @return always true; DTMF tones are allowed in every state.
	 */
	public boolean okToDialDTMFTones() {
		return true;
	}

	/**
	 * Debugging / testing code
	 */
	private void log(String msg) {
		Log.d(LOG_TAG, msg);
	}

}
