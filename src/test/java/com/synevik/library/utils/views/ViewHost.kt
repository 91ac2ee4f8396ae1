/*
 * Shared helpers for the view tests: a host activity, a looper clock and a theme controller. Tests
 * call hostActivity, place each view under test in its frame with show, and call idle to run
 * delayed main-looper work.
 */
package com.synevik.library.utils.views

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.synevik.library.core.options.HCOptions
import com.synevik.library.core.options.theme.HCTheme
import com.synevik.library.utils.theme_controller.ThemeController
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** An activity with a Material theme and one frame the tests put views into. */
class ViewHostActivity : AppCompatActivity() {
    lateinit var frame: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        super.onCreate(savedInstanceState)
        frame = FrameLayout(this)
        setContentView(frame)
    }

    fun <T : View> show(view: T): T {
        // The view gets match_parent width and wrap_content height. The frame is then measured at
        // exactly 960 px wide and at most 1410 px high, and laid out, so the view has real bounds
        // before any touch or lookup.
        frame.addView(view, FrameLayout.LayoutParams(-1, -2))
        frame.measure(View.MeasureSpec.makeMeasureSpec(320 * 3, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(470 * 3, View.MeasureSpec.AT_MOST))
        frame.layout(0, 0, frame.measuredWidth, frame.measuredHeight)
        return view
    }
}

fun hostActivity(): ViewHostActivity = Robolectric.buildActivity(ViewHostActivity::class.java).setup().visible().get()

/**
 * Advances the paused main looper by ms, running the tasks posted up to that time.
 */
fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/**
 * Hands the theme to ThemeController through an options object built from it.
 */
fun themeController(activity: AppCompatActivity, theme: HCTheme = HCTheme()) =
    ThemeController(activity, object : ThemeController.DefaultThemeProvider {
        override fun getOptions() = HCOptions(theme)
    })
