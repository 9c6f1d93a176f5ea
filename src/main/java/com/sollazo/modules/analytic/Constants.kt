/*
 * Holds numeric string codes for call and TNPS events, along with EVENTS, which maps each code to
 * its snake_case event name.
 */
package com.sollazo.modules.analytic

object Constants {
    const val CALL_REJECT = "6001"
    const val CALL_ACCEPT = "6002"
    const val CALL_IGNORE = "6003"
    const val CALL_OPEN = "6004"
    const val CALL_END = "6005"
    const val CALL_MUTE = "6006"
    const val CALL_SPEAKERPHONE = "6007"
    const val CALL_INCOMING = "6008"

    const val TNPS_METRIC_DURATION = "400"
    const val TNPS_METRIC_OPEN_DOOR = "401"
    const val TNPS_START_INTERVIEW = "402"

    /**
     * Lookup is by code, so EVENTS[CALL_END] yields "call_end", and a code missing from the map
     * gives null. A new constant needs its own entry here before it can be found.
     */
    val EVENTS = mapOf(
            CALL_REJECT to "call_reject",
            CALL_ACCEPT to "call_accept",
            CALL_IGNORE to "call_ignore",
            CALL_OPEN to "call_open",
            CALL_END to "call_end",
            CALL_MUTE to "call_mute",
            CALL_SPEAKERPHONE to "call_speakerphone",
            CALL_INCOMING to "call_incoming",
            TNPS_METRIC_DURATION to "tnps_metric_duration",
            TNPS_METRIC_OPEN_DOOR to "tnps_metric_open_door",
            TNPS_START_INTERVIEW to "tnps_start_interview"
    )
}
