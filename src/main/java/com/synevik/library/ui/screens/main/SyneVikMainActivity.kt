package com.synevik.library.ui.screens.main

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/** The SDK screen; the chat core needs only its start intent (the screen itself comes with the UI part). */
class SyneVikMainActivity : AppCompatActivity() {
    companion object {
        @JvmStatic
        fun createIntent(context: Context) = Intent(context, SyneVikMainActivity::class.java)
    }
}
