/*
 * Turns color and dimension resource ids into concrete values for a context.
 */
package com.eclipsesource.tabris.android.internal.ktx

import android.content.Context
import android.content.res.ColorStateList

import androidx.core.content.ContextCompat

internal fun Int.toColorInt(context: Context): Int = ContextCompat.getColor(context, this)

/**
 * Builds a single-color list that applies to every state.
 */
internal fun Int.toColorStateList(context: Context): ColorStateList = ColorStateList.valueOf(toColorInt(context))

/**
 * getDimensionPixelOffset truncates to whole pixels, while toDimenFloat keeps the fraction.
 */
internal fun Int.toDimenInt(context: Context): Int = context.resources.getDimensionPixelOffset(this)

internal fun Int.toDimenFloat(context: Context): Float = context.resources.getDimension(this)
