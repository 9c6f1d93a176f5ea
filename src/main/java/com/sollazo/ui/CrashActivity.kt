/*
 * Shows a crash screen whose button opens the system Settings and then closes this screen.
 */
package com.sollazo.ui

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.sollazo.R

class CrashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crash)

        setListeners()
    }

    private fun setListeners() {
        findViewById<Button>(R.id.submit).setOnClickListener {
            startActivity(Intent(Settings.ACTION_SETTINGS))
            // Finishing removes this screen from the back stack, so leaving Settings does not
            // return to it.
            finish()
        }
    }
}
