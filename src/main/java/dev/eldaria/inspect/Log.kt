/*
 * Extensions that log a string at debug or warning level under one tag.
 */
package dev.eldaria.inspect

import android.util.Log

private const val TAG = "Nosy"

fun String.log() = Log.d(TAG, this)
fun String.warn() = Log.w(TAG, this)
