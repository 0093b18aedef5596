/*
 * Declares an empty public class in the app package that has no fields or methods.
 */
package com.i800.apps.hablaya;

public class PhoneFavoriteFragment {}
