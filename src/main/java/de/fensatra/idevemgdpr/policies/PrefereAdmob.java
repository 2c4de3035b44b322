package de.fensatra.idevemgdpr.policies;

/**
 * Class contains implementation of the Policy "Prefere Admob".
 */

public class PrefereAdmob implements Policy {
	@Override
	public AdNetworkType choose(boolean admob, boolean fensatra) {
		// If neither network is available, ADMOB is still returned as the default.
		if (admob) {
			return AdNetworkType.ADMOB;
		} else if (fensatra) {
			return AdNetworkType.FENSATRA;
		} else {
			return AdNetworkType.ADMOB;
		}
	}
}
