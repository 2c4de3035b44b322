package de.fensatra.idevemgdpr.policies;

/**
 * Enum of available Network types. This plugin supports the ADMOB and FENSATRA ad networks.
 *
 *
 */

public enum AdNetworkType {
	/**
	 * Result of a policy choice; every policy returns one of these two values.
	 */
	FENSATRA,
	ADMOB
}
