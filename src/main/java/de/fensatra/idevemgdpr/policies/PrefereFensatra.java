package de.fensatra.idevemgdpr.policies;

/**
 * Class contains implementation of the Policy "Prefere FENSATRA".
 *
 *
 */
public class PrefereFensatra implements Policy {
	@Override
	public AdNetworkType choose(boolean admob, boolean fensatra) {
		// With neither network available, FENSATRA is the default.
		if (fensatra) {
			return AdNetworkType.FENSATRA;
		} else if (admob) {
			return AdNetworkType.ADMOB;
		} else {
			return AdNetworkType.FENSATRA;
		}
	}
}
