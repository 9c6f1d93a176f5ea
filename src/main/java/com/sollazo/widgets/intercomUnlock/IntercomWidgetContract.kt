/*
 * Pairs a view that receives intercom containers to display with a presenter that is started,
 * exposes the full and the selected lists, and saves them.
 */
package com.sollazo.widgets.intercomUnlock

import com.sollazo.dto.Intercom
import com.sollazo.widgets.intercomUnlock.dto.IntercomContainer

interface IntercomWidgetContract {
    interface View {
        fun updateItems(items: List<IntercomContainer>)
    }

    interface Presenter {
        fun saveItems()
        fun start()
        val isFirstRun: Boolean
        val items: List<IntercomContainer>
        val selectedItems: List<Intercom>
    }
}
