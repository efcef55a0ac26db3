/*
 * Shows a time picker as a dialog fragment. The user's choice is reported to the remote object as
 * a "select" event with epoch milliseconds, and dismissal is reported as "close". The optional
 * date sets the initial hour and minute and is updated on every picker change, so a re-shown
 * dialog keeps the current selection. On a configuration change the fragment removes and shows
 * itself again, and a flag suppresses the close event for that internal dismissal. scope must be
 * set before the dialog is dismissed or sends events.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.timedialog

import android.app.Activity
import android.app.Dialog
import android.app.TimePickerDialog
import android.app.TimePickerDialog.OnTimeSetListener
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.text.format.DateFormat
import android.view.KeyEvent
import android.widget.TimePicker

import androidx.fragment.app.DialogFragment

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.nativeobject.app.App

import java.util.Calendar

private const val EVENT_SELECT = "select"
private const val EVENT_CLOSE = "close"

class TimeDialog : DialogFragment(), OnTimeSetListener {

  private var configurationChanged = false
  lateinit var scope: Scope
  var date: Long? = null

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val calendar = Calendar.getInstance().apply {
      // A null date means now, and only the hour and minute of the value reach the picker.
      timeInMillis = date ?: System.currentTimeMillis()
    }
    val hour = calendar[Calendar.HOUR_OF_DAY]
    val minute = calendar[Calendar.MINUTE]

    // Create a new instance of TimePickerDialog and return it
    return TabrisTimePickerDialog(requireActivity(),
                                  this,
                                  hour,
                                  minute,
                                  DateFormat.is24HourFormat(requireContext()))
  }

  override fun dismiss() {
    // Does nothing when there is no activity, the activity is finishing, or the fragment is not
    // added, for example when close comes before open.
    if (!(activity?.isFinishing ?: true) && isAdded) {
      super.dismiss()
    }
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)

    // The flag absorbs exactly one dismissal, the one caused by the re-show.
    if (configurationChanged) {
      configurationChanged = false
    } else {
      scope.remoteObject(this)?.notify(EVENT_CLOSE)
    }
  }

  override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
    scope.remoteObject(this)?.notify(EVENT_SELECT,"date", getTimeInMillis(hourOfDay, minute))
  }

  /**
   * Keeps today's date and the current seconds and milliseconds. Picking 14:30 at 09:12:45.300
   * gives today at 14:30:45.300.
   */
  private fun getTimeInMillis(hourOfDay: Int, minute: Int) = Calendar.getInstance().apply {
    set(Calendar.HOUR_OF_DAY, hourOfDay)
    set(Calendar.MINUTE, minute)
  }.timeInMillis

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    configurationChanged = true

    // The old instance is removed synchronously before showing again, and the new dialog opens at
    // the latest picked time held in date.
    activity?.supportFragmentManager?.let { manager ->
      manager.beginTransaction().remove(this).commitNow()
      show(manager, TimeDialog::class.java.name)
    }
  }

  @Suppress("DEPRECATION")
  private inner class TabrisTimePickerDialog(activity: Activity,
                          listener: TimeDialog,
                          hourOfDay: Int,
                          minute: Int,
                          is24HourView: Boolean)
    : TimePickerDialog(activity, listener, hourOfDay, minute, is24HourView) {

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
      // The first registered App, if there is one, can veto back navigation, and in that case the
      // key is consumed.
      val apps = this@TimeDialog.scope.objectRegistry.registryByNativeObject.keys.filterIsInstance<App>()
      if (apps.isNotEmpty() && apps.first().preventBackNavigation(event)) return true
      return super.onKeyDown(keyCode, event)
    }

    override fun onTimeChanged(view: TimePicker, hourOfDay: Int, minute: Int) {
      this@TimeDialog.date = getTimeInMillis(hourOfDay, minute)
    }
  }
}
