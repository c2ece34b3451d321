/*
 * Both hooks do nothing, so the quit container stays empty.
 */
package com.telmetro.jnativeads

/**
 * No close control: the game hides the overlay itself.
 */
class NoneClose : IQuitMethod {
    override fun onShow() {}

    override fun destroy() {}
}
