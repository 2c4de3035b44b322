package de.fensatra.idevemgdpr.policies;

/**
 * Class contains implementation of the Policy "Prefere FENSATRA".
 *
 *
 */
public class PrefereFensatra implements Policy {
	@Override
	public AdNetworkType choose(boolean admob, boolean mopub) {
		// The mopub flag means FENSATRA is available; with neither available, FENSATRA is the default.
		if (mopub) {
			return AdNetworkType.FENSATRA;
		} else if (admob) {
			return AdNetworkType.ADMOB;
		} else {
			return AdNetworkType.FENSATRA;
		}
	}
}
