package com.calvono.foundation.domain;

/**
 * Application configuration settings.
 */
public class Config {

	/**
	*	The application config directory
	*/
	public static String Dir = "";
}
