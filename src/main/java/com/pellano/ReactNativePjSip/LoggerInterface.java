/*
 * One-method callback contract for handing log messages to a receiver.
 */
package com.pellano.ReactNativePjSip;

public interface LoggerInterface {
	public void log(String message);
}
