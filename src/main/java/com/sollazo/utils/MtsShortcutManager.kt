/*
 * Rebuilds the launcher's dynamic shortcuts from the intercom list that SharedPrefs holds, so it
 * should run after that list is saved. Each shortcut opens UnlockDoorByShortcutActivity with the
 * intercom's id as an extra, one shortcut per intercom for at most four.
 */
package com.sollazo.utils

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import com.sollazo.R
import com.sollazo.UnlockDoorByShortcutActivity
import com.sollazo.dto.Intercom

object MtsShortcutManager {

    /***
     * Функция для обновления коротких имен на лаунчере
     *
     * @param context Application Context
     */
    fun updateShortcuts(context: Context) {
        // Runs only on API levels above N_MR1; on older versions the existing shortcuts are left
        // untouched.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            val intercoms = SharedPrefs.getIntercoms(context)
            val shortcutManager = context.getSystemService(ShortcutManager::class.java)
            if (shortcutManager != null) {
                // Existing dynamic shortcuts are cleared first, so if pinning is unsupported the
                // launcher ends up with none.
                shortcutManager.removeAllDynamicShortcuts()
                if (shortcutManager.isRequestPinShortcutSupported) {
                    val unlockShortcuts: MutableList<ShortcutInfo> = mutableListOf()
                    for (i in intercoms.indices) {
                        // max 4 intercoms
                        if (i >= 4) {
                            break
                        }
                        // A null entry stops the loop, so intercoms after it get no shortcut.
                        val intercom = intercoms[i] ?: break

                        val shortcutIntent = Intent(context, UnlockDoorByShortcutActivity::class.java)
                        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        shortcutIntent.action = Intent.ACTION_MAIN
                        shortcutIntent.putExtra("intercomId", intercom.id)

                        // Ids follow list position, so after a reorder "shortcut0" points at
                        // whichever intercom is now first; a third intercom with no name is
                        // labelled "Домофон 3".
                        val pinShortcutInfo = ShortcutInfo
                                .Builder(context, "shortcut$i")
                                .setShortLabel(intercom.name ?: "Домофон ${i + 1}")
                                .setLongLabel(intercom.name ?: "Домофон ${i + 1}")
                                .setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_background))
                                .setIntent(shortcutIntent)
                                .build()

                        unlockShortcuts.add(pinShortcutInfo)

                    }
                    shortcutManager.dynamicShortcuts = unlockShortcuts
                }
            }
        }
    }
}
