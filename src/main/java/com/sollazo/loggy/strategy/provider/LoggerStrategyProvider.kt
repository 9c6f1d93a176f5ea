/*
 * Looks up a logger strategy by name, giving null when none matches.
 */
package com.sollazo.loggy.strategy.provider

import com.sollazo.loggy.strategy.LoggerStrategy

public interface LoggerStrategyProvider {

    public fun getStrategy(name: String): LoggerStrategy?
}
