package com.i800.apps.hablaya.dialog;

import es.zalridex.modumapi.dialog.RichNotificationWC;

/**
 * The app's web client for notification pages; the go* hooks keep the library's behaviour.
 */
public class MyRichNotificationWC extends RichNotificationWC {}
