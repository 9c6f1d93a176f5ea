/*
 * Stores a duration-finished flag and a door open counter that metric implementations read and
 * update.
 */
package com.sollazo.modules.tnps.metric.repo

interface IMetricRepository {

    fun isDurationMetricFinished(): Boolean
    fun setDurationMetricIsFinish(value: Boolean)

    fun incrementDoorOpen()
    fun clearOpenDoorsCounter()
    fun getDoorOpenCount(): Int
}
