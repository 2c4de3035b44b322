/*
 * Keeps one shared Policy instance per AdPolicy value in a static map, and check picks the
 * instance for the current policy and passes both availability flags to it; setPolicy changes
 * which one later calls use.
 */
package de.fensatra.idevemgdpr.policies;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory class for the policy implementation.
 *
 *
 * The factory is a static map instantiating all four policy classes.
 */

public class Factory {
	private AdPolicy policy;

	public Factory(AdPolicy policy) {
		this.policy = policy;
	}

	public AdPolicy getPolicy() {
		return policy;
	}

	public void setPolicy(AdPolicy policy) {
		this.policy = policy;
	}



	private static final Map<AdPolicy, Policy> FACTORY = init();

	private static Map<AdPolicy, Policy> init() {
		Map<AdPolicy, Policy> map = new HashMap<AdPolicy, Policy>();

		map.put(AdPolicy.PREFERE_ADMOB, new PrefereAdmob());
		map.put(AdPolicy.PREFERE_FENSATRA, new PrefereFensatra());
		map.put(AdPolicy.FENSATRA_ONLY, new FensatraOnly());
		map.put(AdPolicy.ADMOB_ONLY, new AdmobOnly());

		return map;
	}

	/**
	 * With PREFERE_FENSATRA, check(true, false) returns ADMOB; a null policy makes the lookup
	 * return null and throws NullPointerException.
	 */
	public AdNetworkType check(boolean admob, boolean fensatra) {
		return FACTORY.get(policy).choose(admob, fensatra);
	}
}
