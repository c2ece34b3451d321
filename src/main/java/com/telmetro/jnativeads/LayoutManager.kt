/*
 * Each getter searches UnityPlayer.currentActivity's content view by tag on every call, so a newly
 * set activity gets its own pair of layers.
 */
package com.telmetro.jnativeads

import android.view.ViewGroup
import android.widget.FrameLayout
import com.unity3d.player.UnityPlayer

/**
 * The two full-screen layers over the Unity activity's content that the overlays are placed in:
 * banner below, other above. Both are added on first use.
 */
object LayoutManager {
    val banner: FrameLayout
        get() = layer("banner")
    val other: FrameLayout
        get() = layer("other")

    private fun layer(tag: String): FrameLayout {
        val content = UnityPlayer.currentActivity.findViewById<ViewGroup>(android.R.id.content)
        // When the requested tag is missing, both layers are added in this order, so other is the
        // later child and draws above banner.
        if (content.findViewWithTag<FrameLayout>(tag) == null) {
            for (name in listOf("banner", "other")) {
                val layer = FrameLayout(content.context)
                layer.tag = name
                content.addView(layer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
        return content.findViewWithTag(tag)
    }
}
