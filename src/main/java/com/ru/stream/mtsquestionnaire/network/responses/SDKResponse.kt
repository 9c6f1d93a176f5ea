package com.ru.stream.mtsquestionnaire.network.responses

/**
 * Общий интерфейс для ответов сервера
 */
internal abstract class SDKResponse<T> {

    /**
     * Код ответа, можно ли было обработать нормально этот запрос
     * или нет
     */
    var resultCode: Int = 0

    /**
     * Само тело ответа [T], или null, если не удалось [resultCode]
     */
    abstract var result: T?
}
