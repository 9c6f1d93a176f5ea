/*
 * Lists the event types; toString returns the lowercase value used as the event name.
 */
package com.sollazo.modules.analytic.event

enum class ContentType(val value: String)
{
    SELECT_CONTENT("select_content"),
    LOGIN("login"),
    SHARE("share");

    override fun toString(): String {
        return value
    }
}
