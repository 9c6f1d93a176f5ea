/*
 * Shows a full-screen dialog that reports how an operation ended. Callers set title, description
 * and type on the instance, and onCreate reads them once to fill the layout, choose a status icon
 * and stamp the current time. Because only onCreate reads these fields, they must be assigned
 * before the dialog is first shown, and later changes do not update the views.
 */
package com.sollazo.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.sollazo.R

import java.text.SimpleDateFormat
import java.util.Date

class OperationResultDialog : Dialog {
    var title: String? = null
    var description: String? = null
    /**
     * Chooses the icon in onCreate: ERROR and IGNORE have their own drawables, and SUCCESS or any
     * other value falls through to the ok drawable.
     */
    var type: Int = SUCCESS

    /**
     * When false, onCreate installs a key listener that consumes the Back key.
     */
    private var mCloseOnBackPress = true

    constructor(context: Context) : super(context)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    protected constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener? = null
    ) : super(context, cancelable, cancelListener)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_operation_result)

        //set full screen
        this.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )

        // A null title or description leaves whatever text the layout already defines.
        if (title != null) {
            findViewById<TextView>(R.id.tv_title)?.apply {
                text = title
            }
        }

        if (description != null) {
            findViewById<TextView>(R.id.tv_description)?.apply {
                text = description
            }
        }

        findViewById<ImageView>(R.id.iv_type).apply {
            setImageDrawable(
                when (type) {
                    ERROR -> ContextCompat.getDrawable(context, R.drawable.ic_dialog_warn)
                    IGNORE -> ContextCompat.getDrawable(context, R.drawable.ic_dialog_ignore)
                    else -> ContextCompat.getDrawable(context, R.drawable.ic_dialog_ok)
                }
            )
        }


        findViewById<TextView>(R.id.tv_datetime)?.apply {
            // Formats the moment the dialog is created as hours:minutes, day and full month name,
            // with the month spelled in the default locale.
            val formatter = SimpleDateFormat("HH:mm dd MMMM")
            text = formatter.format(Date())
        }

        if (!mCloseOnBackPress) {
            // Returning true for KEYCODE_BACK consumes both its down and up events, so Back cannot
            // dismiss the dialog; other keys return false and keep their default handling.
            setOnKeyListener { _, keyCode, _ ->
                keyCode == KeyEvent.KEYCODE_BACK
            }
        }
    }


    companion object {
        /**
         * Distinct values read only by the when block in onCreate.
         */
        const val SUCCESS = 1
        const val ERROR = 2
        const val IGNORE = 3
        private val TAG = OperationResultDialog::class.java.simpleName
    }


}
