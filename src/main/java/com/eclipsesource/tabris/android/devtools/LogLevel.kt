/*
 * Maps console log levels to the text color and the icon resource used to show console entries in
 * the devtools.
 */
package com.eclipsesource.tabris.android.devtools

import android.content.Context
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.eclipsesource.tabris.android.internal.javascript.Console
import com.eclipsesource.tabris.android.internal.ktx.getColorFromAttr

/**
 * Levels without a listed color, such as INPUT and OUTPUT, get the theme's primary text color,
 * resolved from the given context.
 */
@ColorInt
internal fun Console.LogLevel.getLogLevelColor(context: Context) =
    when (this) {
        Console.LogLevel.ERROR -> ContextCompat.getColor(context, R.color.devtools_console_log_level_error)
        Console.LogLevel.WARN -> ContextCompat.getColor(context, R.color.devtools_console_log_level_warning)
        Console.LogLevel.INFO -> ContextCompat.getColor(context, R.color.devtools_console_log_level_info)
        Console.LogLevel.LOG -> ContextCompat.getColor(context, R.color.devtools_console_log_level_default)
        Console.LogLevel.DEBUG -> ContextCompat.getColor(context, R.color.devtools_console_log_level_debug)
        else -> context.getColorFromAttr(android.R.attr.textColorPrimary)
    }

/**
 * Returns 0, which is not a valid resource ID, for levels without an icon, such as LOG and DEBUG.
 */
internal fun Console.LogLevel.getLogLevelDrawableRes() =
    when (this) {
        Console.LogLevel.ERROR -> R.drawable.devtools_console_error
        Console.LogLevel.WARN -> R.drawable.devtools_console_warning
        Console.LogLevel.INFO -> R.drawable.devtools_console_info
        Console.LogLevel.INPUT -> R.drawable.devtools_console_input
        Console.LogLevel.OUTPUT -> R.drawable.devtools_console_output
        else -> 0
    }
