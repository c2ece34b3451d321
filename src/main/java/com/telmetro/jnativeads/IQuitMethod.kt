/*
 * Hooks a close control uses: onShow to arm it, destroy to remove it.
 */
package com.telmetro.jnativeads

/**
 * How the player closes the overlay: a control in the ad's quit container, or none.
 */
interface IQuitMethod {
    fun onShow()
    fun destroy()
}
