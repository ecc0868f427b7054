/*
 * Inflates main_activity and resolves its four buttons and front image by ID once, at
 * construction, so callers reach them as plain fields.
 */
package com.bravitra.es1015.theme.darkblue.ver2.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import com.bravitra.es1015.theme.darkblue.ver2.R

/**
 * View binding for main_activity.xml, written as Android's view binding would generate it.
 */
class MainActivityBinding private constructor(val root: FrameLayout) {
    val apply: Button = root.findViewById(R.id.apply)
    val market: Button = root.findViewById(R.id.market)
    val playStore: Button = root.findViewById(R.id.play_store)
    val blog: Button = root.findViewById(R.id.blog)
    val ivFront: ImageView = root.findViewById(R.id.iv_front)

    companion object {
        // With no parent, the layout's own top view is returned, and the cast throws unless it is
        // a FrameLayout.
        fun inflate(inflater: LayoutInflater): MainActivityBinding =
            MainActivityBinding(inflater.inflate(R.layout.main_activity, null, false) as FrameLayout)
    }
}
