/*
 * Medium widget variant that uses WidgetConfigureMedium; it is also the receiver that
 * createUnlockIntent targets.
 */
package com.sollazo.widgets.intercomUnlock

class IntercomWidgetMedium : IntercomWidgetBase() {
    override fun getConfigureClassActivity(): Class<*> {
        return WidgetConfigureMedium::class.java
    }
}
