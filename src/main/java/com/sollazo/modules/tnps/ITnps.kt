/*
 * Lifecycle, event and phone-number contract for the poll SDK wrapper.
 */
package com.sollazo.modules.tnps

interface ITnps {
    fun start()
    fun stop()
    fun resume()
    fun launch()
    fun registerEvent(eventId: String)

    fun setPhoneNumber(phone: String)
}
