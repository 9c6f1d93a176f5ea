package com.ru.stream.mtsquestionnaire.config

/**
 * Where the config fetch stands. INPROGRESS stays after a config was delivered.
 */
internal enum class State {
    NOTRECEIVED,
    INPROGRESS
}
