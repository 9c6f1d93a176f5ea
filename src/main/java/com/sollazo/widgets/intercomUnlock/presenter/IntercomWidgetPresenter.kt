/*
 * Supplies the intercoms a widget can offer: start loads the repository's containers, keeps only
 * those whose intercom can unlock, passes them to repository.mergeIntercomsWithSettings and pushes
 * the list to the view. start must run before items or saveItems, since both read the lateinit
 * list. isFirstRun is true while no saved settings exist.
 */
package com.sollazo.widgets.intercomUnlock.presenter

import com.sollazo.dto.Intercom
import com.sollazo.widgets.intercomUnlock.IntercomRepository
import com.sollazo.widgets.intercomUnlock.IntercomWidgetContract
import com.sollazo.widgets.intercomUnlock.dto.IntercomContainer

class IntercomWidgetPresenter(
   private val view: IntercomWidgetContract.View,
   private val repository: IntercomRepository
): IntercomWidgetContract.Presenter {

   private lateinit var mIntercomContainers: MutableList<IntercomContainer>

   override val selectedItems: List<Intercom> get() {
      return repository.selectedIntercoms
   }

   override val items: List<IntercomContainer>
      get() = mIntercomContainers

   override val isFirstRun: Boolean
      get() = !repository.isSettingsExists

   public override fun start() {
      mIntercomContainers = repository.intercomContainers.filter { it.mIntercom.canUnlock }.toMutableList()
      repository.mergeIntercomsWithSettings(mIntercomContainers)
      view.updateItems(mIntercomContainers)
   }

   override fun saveItems() {
      repository.saveItems(mIntercomContainers)
   }
}
