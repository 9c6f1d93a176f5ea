/*
 * Keeps registered logger strategies in a set and looks one up by name.
 */
package com.sollazo.loggy.strategy.provider

import com.sollazo.loggy.strategy.LoggerStrategy

public class LoggerStrategyProviderImpl : LoggerStrategyProvider {

    private val strategies = mutableSetOf<LoggerStrategy>()

    public fun register(strategy: LoggerStrategy) {
        strategies.add(strategy)
    }

    public override fun getStrategy(name: String): LoggerStrategy? {
        // The set keeps insertion order, so the latest-registered strategy with this name wins.
        return strategies.lastOrNull { it.name == name }
    }
}
