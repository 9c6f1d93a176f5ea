package com.ru.stream.mtsquestionnaire

import com.ru.stream.mtsquestionnaire.data_models.AppData

/**
 * Entry point of the poll SDK. start must be called first, because the other methods rely on the
 * app data and the poll callback it sets.
 */
interface TnpsSdk {

    /**
     * Метод, инициализирующий SDK
     *
     * Обязательно необходимо вызвать перед началом использования других методов SDK
     *
     * @param appData параметры приложения, в рамках которого используется SDK
     * @param launchPoll колбэк, который будет вызван при всплытии нового опроса с id опроса
     */
    fun start(appData: AppData, launchPoll: (String) -> Unit)

    /**
     * Установка MSISDN основной САР
     */
    fun setCurrentMsisdnMain(msisdnMain: String?)

    /**
     * Установка MSISDN SAAR
     */
    fun setCurrentMsisdnSlave(msisdnSlave: String?)

    /**
     * Обработка наступления события
     */
    fun registerEvent(eventId: String)

    /**
     * Вызов проверки очереди всплывающих опросов
     */
    fun showPoll()

    /**
     * Возобновление работы SDK
     */
    fun resume()

    /**
     * Останов работы SDK
     */
    fun stop()
}
