/*
 * Configures the medium widget, auto-selecting everything on first run when two or fewer.
 */
package com.sollazo.widgets.intercomUnlock

class WidgetConfigureMedium : WidgetConfigureActivity() {

    protected override val limit: Int
        get() = 2

    override val widgetSettingsInstance: IntercomWidgetMedium
        get() = IntercomWidgetMedium()
}
