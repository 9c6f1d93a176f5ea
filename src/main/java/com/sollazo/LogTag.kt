/*
 * Log categories, each holding the tag text that toString returns for logging.
 */
package com.sollazo

enum class LogTag(val value: String) {
    PUSH("PUSH"),
    APP("APPLICATION"),
    NETWORK("NETWORK"),
    CALL("INCOMING_CALL"),
    CAM_VIEW("CAM_VIEW"),
    SIP("SIP");

    override fun toString(): String {
        return value
    }
}
