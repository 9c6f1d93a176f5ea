/*
 * Large widget variant that uses WidgetConfigureActivity; all other behaviour is inherited from
 * IntercomWidgetBase.
 */
package com.sollazo.widgets.intercomUnlock

class IntercomWidgetBig : IntercomWidgetBase() {
    override fun getConfigureClassActivity(): Class<*> {
        return WidgetConfigureActivity::class.java
    }
}
