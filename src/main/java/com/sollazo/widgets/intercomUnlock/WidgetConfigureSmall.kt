/*
 * Configures the small widget, auto-selecting it on first run when exactly one intercom exists.
 */
package com.sollazo.widgets.intercomUnlock

class WidgetConfigureSmall : WidgetConfigureActivity() {

    protected override val limit: Int
        get() = 1

    override val widgetSettingsInstance: IntercomWidgetSmall
        get() = IntercomWidgetSmall()
}
