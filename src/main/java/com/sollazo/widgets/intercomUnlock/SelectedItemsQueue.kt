/*
 * Process-wide, in-memory set of pending unlocks keyed as "widgetId:intercomId", so the same
 * intercom in two widgets is tracked separately. Every access holds one lock because the provider
 * changes the set while the list adapter reads it.
 */
package com.sollazo.widgets.intercomUnlock

object SelectedItemsQueue {
    private val items: MutableSet<String> = LinkedHashSet()
    private val mLock = Object()

    fun add(appWidgetId: Int, intercomId: String) {
        synchronized(mLock) {
            items.add("$appWidgetId:$intercomId")
        }
    }

    fun remove(appWidgetId: Int, intercomId: String) {
        synchronized(mLock) {
            items.remove("$appWidgetId:$intercomId")
        }
    }

    fun has(appWidgetId: Int, intercomId: String): Boolean {
        synchronized(mLock) {
            return items.contains("$appWidgetId:$intercomId")
        }
    }
}
