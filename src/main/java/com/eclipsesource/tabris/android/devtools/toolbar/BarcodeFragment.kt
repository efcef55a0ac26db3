/*
 * Shows a full-screen camera dialog that decodes QR codes, passes the decoded text to the launcher
 * and then closes. The view binding from onCreateView feeds onViewCreated, which styles the views,
 * creates the scanner on the scanner view and sets up inset handling. onStart and onStop start and
 * stop the camera preview, and onDestroyView releases the scanner.
 */
package com.eclipsesource.tabris.android.devtools.toolbar

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import androidx.core.view.ViewCompat
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.DialogFragment
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.DecodeCallback
import com.budiyev.android.codescanner.ErrorCallback
import com.eclipsesource.tabris.android.devtools.AppLauncher
import com.eclipsesource.tabris.android.devtools.R
import com.eclipsesource.tabris.android.devtools.databinding.DevtoolsBarcodeScannerBinding
import com.eclipsesource.tabris.android.internal.ktx.toColorStateList
import com.eclipsesource.tabris.android.internal.ktx.toDimenFloat
import com.eclipsesource.tabris.android.internal.ktx.toDimenInt
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.snackbar.Snackbar
import com.google.zxing.BarcodeFormat

/**
 * Dialog that scans a QR code with the camera and hands the decoded text to the app launcher, then
 * closes. One that the system re-creates has no launcher and closes at once.
 */
class BarcodeFragment(private val appLauncher: AppLauncher? = null) : DialogFragment() {

    /**
     * Assigned in onCreateView; reading it earlier throws.
     */
    private lateinit var viewBinding: DevtoolsBarcodeScannerBinding
    /**
     * Stays null until onViewCreated, so the lifecycle methods call it with ?. and do nothing
     * without it.
     */
    private var codeScanner: CodeScanner? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style takes effect only if it is set before the dialog is created, which onCreate
        // precedes.
        setStyle(STYLE_NORMAL, R.style.DevTools_BarcodeScannerTheme)
        if (appLauncher == null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater, parent: ViewGroup?, state: Bundle?
    ): View = DevtoolsBarcodeScannerBinding.inflate(inflater).also { viewBinding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All three steps need the binding or view that exists only from this point.
        initUi()
        initBarcodeScanner(view)
        setupWindowAppearance()
    }

    private fun initUi() {
        with(viewBinding) {
            devtoolsBarcodeToolbar.setNavigationOnClickListener { dismiss() }
            // Gives the status label a rounded background in the mask color.
            devtoolsBarcodeStatus.background = MaterialShapeDrawable().apply {
                fillColor = R.color.devtools_barcode_scanner_mask.toColorStateList(devtoolsBarcodeStatus.context)
                setCornerSize(R.dimen.devtools_barcode_status_corner_radius
                    .toDimenFloat(devtoolsBarcodeStatus.context))
            }
        }
    }

    private fun initBarcodeScanner(view: View) {
        codeScanner = CodeScanner(requireContext(), viewBinding.devtoolsBarcodeScannerView).apply {
            // Only QR codes are decoded; other barcode formats are ignored.
            formats = listOf(BarcodeFormat.QR_CODE)
            decodeCallback = DecodeCallback {
                // Posted to the UI thread because dismiss() and the launcher work with views.
                requireActivity().runOnUiThread {
                    appLauncher?.launchApp(it.text)
                    dismiss()
                }
            }
            errorCallback = ErrorCallback {
                requireActivity().runOnUiThread {
                    // The snackbar is shown on the activity's content, which stays when this dialog
                    // is dismissed.
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), "Camera error: ${it.message}", Snackbar.LENGTH_LONG).show()
                    dismiss()
                }
            }
        }
    }

    private fun setupWindowAppearance() {
        // Below API 26 none of this runs, and the views keep their layout margins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ViewCompat.setOnApplyWindowInsetsListener(requireView()) { view, windowInsets ->
                with(viewBinding) {
                    devtoolsBarcodeToolbar.updateLayoutParams<MarginLayoutParams> {
                        // Moves the toolbar below the status bar: a top inset of 63 px gives a top
                        // margin of 63 px.
                        topMargin = windowInsets.systemWindowInsetTop
                    }
                    devtoolsBarcodeStatus.updateLayoutParams<MarginLayoutParams> {
                        // A fixed offset plus the bottom inset: an offset of 24 px and a 48 px
                        // navigation bar give 72 px.
                        bottomMargin = R.dimen.devtools_barcode_status_bottom_offset
                            .toDimenInt(requireContext()) + windowInsets.systemWindowInsetBottom
                    }
                }
                // Returning the insets unchanged leaves them unconsumed.
                windowInsets
            }
            // These flags let the content draw under the status and navigation bars, which is why
            // the margins above are needed.
            requireView().systemUiVisibility =
                SYSTEM_UI_FLAG_LAYOUT_STABLE or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        }
    }

    override fun onStart() {
        super.onStart()
        codeScanner?.startPreview()
    }

    override fun onStop() {
        super.onStop()
        codeScanner?.stopPreview()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Frees the camera with the view; a new view creates a new scanner in onViewCreated.
        codeScanner?.releaseResources()
    }
}
