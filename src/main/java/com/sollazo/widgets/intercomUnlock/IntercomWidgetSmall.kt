/*
 * Small widget variant that uses WidgetConfigureSmall for configuration and inherits everything
 * else.
 */
package com.sollazo.widgets.intercomUnlock

class IntercomWidgetSmall : IntercomWidgetBase() {
    override fun getConfigureClassActivity(): Class<*> {
        return WidgetConfigureSmall::class.java
    }
}
