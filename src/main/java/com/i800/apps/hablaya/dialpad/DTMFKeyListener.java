package com.i800.apps.hablaya.dialpad;

import android.text.method.DialerKeyListener;

/**
 * Only the type of a DialActivity field that is never assigned.
 */
public class DTMFKeyListener extends DialerKeyListener {}
