package com.i800.apps.hablaya.adapters;

/**
 * Only the type of a RegistrosActivity field that is never assigned; that screen's list uses its
 * own SimpleAdapter.
 */
public class RegistrosAdapter {}
