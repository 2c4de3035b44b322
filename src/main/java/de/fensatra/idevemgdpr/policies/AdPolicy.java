package de.fensatra.idevemgdpr.policies;

/**
 * Enum of the available cases:
 * * Prefere ADMOB, then FENSATRA
 * * Prefere FENSATRA, then ADMOB
 * * FENSATRA only
 * * ADMOB only
 */

public enum AdPolicy {
	/**
	 * Each constant must have an entry in the Factory map.
	 */
	ADMOB_ONLY,
	FENSATRA_ONLY,
	PREFERE_ADMOB,
	PREFERE_FENSATRA,
}
