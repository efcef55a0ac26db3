package com.eclipsesource.tabris.android.internal.nativeobject.datedialog

import android.view.KeyEvent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.nativeobject.app.App
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.CompositeDateValidator
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener

class DateDialog(
  private val scope: ActivityScope
) {

  var date: Long? = null
  var maxDate: Long? = null
  var minDate: Long? = null
  internal var datePicker: MaterialDatePicker<Long>? = null

  fun open() {
    val listener = MaterialPickerOnPositiveButtonClickListener<Long> { date -> onPositiveButtonClicked(date) }
    datePicker = MaterialDatePicker.Builder.datePicker()
      .setCalendarConstraints(createCalendarConstraints())
      .setSelection(date)
      .build()
      .also {
        // Fires for every dismissal, including a programmatic close and after a positive click.
        it.addOnDismissListener { scope.remoteObject(this)?.notify("close") }
        it.addOnPositiveButtonClickListener(listener)
      }
    // Shown on the activity's own manager, as the TimeDialog is (a fragment's child manager closes
    // the picker with its fragment, e.g. a closing TimeDialog); committed after the transaction
    // that may be running, as the main script runs inside one. The dialog exists once it started.
    datePicker?.show(scope.activity.supportFragmentManager, MaterialDatePicker::class.java.name)
    datePicker?.lifecycle?.addObserver(LifecycleEventObserver { picker, lifecycleEvent ->
      if (lifecycleEvent == Lifecycle.Event.ON_START) onStarted(picker as MaterialDatePicker<*>)
    })
  }

  private fun onStarted(picker: MaterialDatePicker<*>) {
    // Lets the app decide whether the back key is consumed while the dialog is open
    picker.requireDialog().setOnKeyListener { _, keyCode, event ->
      // Key down only: one press is one backNavigation.
      if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
        val app = scope.objectRegistry.registryByNativeObject
          .keys
          .firstOrNull { it is App } as? App
        // Without an App object the back key is not consumed, so the dialog handles it as usual.
        app?.preventBackNavigation(event) ?: false
      } else {
        false
      }
    }
  }

  fun onPositiveButtonClicked(date: Long) {
    scope.remoteObject(this)?.notify("select", "date", date)
  }

  /**
   * A null field leaves that constraint and calendar bound unset; a date outside the range still
   * sets where the calendar opens.
   */
  private fun createCalendarConstraints(): CalendarConstraints {
    val minDateConstraint = minDate?.let { DateValidatorPointForward.from(it) }
    val maxDateConstraint = maxDate?.let { DateValidatorPointBackward.before(it) }
    // With neither bound set the list is empty, so no dates are excluded.
    val dateValidators = listOfNotNull(maxDateConstraint, minDateConstraint)
    return CalendarConstraints.Builder()
      .setValidator(CompositeDateValidator.allOf(dateValidators))
      .apply {
        date?.let { setOpenAt(it) }
        minDate?.let { setStart(it) }
        maxDate?.let { setEnd(it) }
      }
      .build()
  }

  /**
   * Safe to call repeatedly; later calls do nothing once the picker is cleared.
   */
  fun close() {
    datePicker?.dismiss()
    datePicker = null
  }
}
