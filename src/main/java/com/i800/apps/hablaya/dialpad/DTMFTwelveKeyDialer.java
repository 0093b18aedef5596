/*
 * Four parallel tables, indexed alike, link the twelve dial keys to their view ids, hardware key
 * codes, characters and DTMF tones. A button click and a hardware key press both resolve to an
 * index and go through processKey, which appends the character to the dial field. The tone plays
 * only between startDialerSession and stopDialerSession, because those calls create and release
 * the generator. Outside that window, keys still type but make no sound.
 */
package com.i800.apps.hablaya.dialpad;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.i800.apps.hablaya.R;
import com.i800.apps.hablaya.activities.DialActivity;

/**
 * Types the pressed key into the dial field and plays its DTMF tone, for the on-screen keys and
 * the hardware dial keys alike.
 */
public class DTMFTwelveKeyDialer implements View.OnClickListener {

	/**
	 * Length of each key's tone in milliseconds.
	 */
	private static final int TONE_LENGTH_MS = 150;
	/**
	 * Volume on ToneGenerator's 0–100 scale, relative to the DTMF stream.
	 */
	private static final int TONE_RELATIVE_VOLUME = 80;

	// The same index gives a key's view id, hardware key code, character and tone.
	private static final int[] KEY_IDS = { R.id.one, R.id.two, R.id.three, R.id.four, R.id.five,
			R.id.six, R.id.seven, R.id.eight, R.id.nine, R.id.zero, R.id.star, R.id.pound };
	private static final int[] KEY_CODES = { KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3,
			KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8,
			KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_POUND };
	/**
	 * Read by index, so index 9 gives "0", 10 gives "*" and 11 gives "#".
	 */
	private static final String KEY_CHARS = "1234567890*#";
	private static final int[] TONES = { ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2,
			ToneGenerator.TONE_DTMF_3, ToneGenerator.TONE_DTMF_4, ToneGenerator.TONE_DTMF_5,
			ToneGenerator.TONE_DTMF_6, ToneGenerator.TONE_DTMF_7, ToneGenerator.TONE_DTMF_8,
			ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_S,
			ToneGenerator.TONE_DTMF_P };

	public EditText mDialpadDigits;
	private DialActivity mParent;
	private DTMFTwelveKeyDialerView mDialerView;
	private ToneGenerator mToneGenerator;

	public DTMFTwelveKeyDialer(DialActivity parent, DTMFTwelveKeyDialerView dialerView) {
		mParent = parent;
		mDialerView = dialerView;
		// Found through the parent activity, not the dialer view, so the field may sit outside the
		// key pad.
		mDialpadDigits = (EditText) parent.findViewById(R.id.dtmfDialerField);
		for (int id : KEY_IDS) {
			dialerView.findViewById(id).setOnClickListener(this);
		}
	}

	public void startDialerSession() {
		try {
			mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, TONE_RELATIVE_VOLUME);
		} catch (RuntimeException e) {
			// Without a tone generator the keys still type, silently.
			mToneGenerator = null;
		}
	}

	public void stopDialerSession() {
		if (mToneGenerator != null) {
			// The field is cleared after release so that processKey skips the tone and a second
			// stop does nothing.
			mToneGenerator.release();
			mToneGenerator = null;
		}
	}

	public void closeDialer(boolean animate) {
		mDialerView.setVisibility(View.GONE);
		mParent.onDialerClose(animate);
	}

	public boolean onDialerKeyDown(KeyEvent event) {
		// For example, KEYCODE_7 matches index 6, appends "7" and returns true, so the caller
		// treats the key as handled; any other key returns false.
		for (int i = 0; i < KEY_CODES.length; i++) {
			if (KEY_CODES[i] == event.getKeyCode()) {
				processKey(i);
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < KEY_IDS.length; i++) {
			// There is no break, but the ids are distinct, so at most one index matches.
			if (KEY_IDS[i] == v.getId()) {
				processKey(i);
			}
		}
	}

	private void processKey(int i) {
		// Takes a single character at index i.
		mDialpadDigits.append(KEY_CHARS.substring(i, i + 1));
		if (mToneGenerator != null) {
			mToneGenerator.startTone(TONES[i], TONE_LENGTH_MS);
		}
	}
}
