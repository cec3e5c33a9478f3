/*
 * Gives every screen activity a centred progress indicator, created on first use. It also keeps
 * Dialogs pointed at whichever activity was created or resumed last, held weakly so that a
 * finished activity can still be collected.
 */
package com.cytevik.customer.common

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.cytevik.customer.utils.Dialogs
import java.lang.ref.WeakReference

/**
 * Base of the app's activities: a progress indicator over the content, and the current activity for [Dialogs].
 */
open class BaseActivity : AppCompatActivity() {

    private var loader: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Dialogs.getInstance().activity = WeakReference(this)
    }

    override fun onResume() {
        super.onResume()
        // Set again on resume because another activity may have taken the reference meanwhile;
        // coming back here must point dialogs at this one.
        Dialogs.getInstance().activity = WeakReference(this)
    }

    /** The toolbar shows only the screen's own title view, not the activity's label. */
    override fun setSupportActionBar(toolbar: Toolbar?) {
        super.setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    fun showLoader(show: Boolean) {
        // The first call creates the bar and adds it as the last child of the content frame, so it
        // draws over the layout; later calls only toggle its visibility.
        if (loader == null) {
            loader = ProgressBar(this).also {
                val content = findViewById<ViewGroup>(android.R.id.content)
                content.addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            }
        }
        loader?.visibility = if (show) View.VISIBLE else View.GONE
    }
}
