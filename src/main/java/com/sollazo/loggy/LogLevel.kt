/*
 * Defines the log levels, each with a printed name and an integer flag.
 */
package com.sollazo.loggy

enum class LogLevel(
    val value: String,
    val flag: Int
) {
    DEBUG("DEBUG", 1),
    INFO("INFO", 2),
    ALL("ALL", 0),
    ERROR("ERROR", 4);

    override fun toString(): String = value
}
