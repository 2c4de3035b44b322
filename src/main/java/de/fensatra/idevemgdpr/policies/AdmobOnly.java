package de.fensatra.idevemgdpr.policies;

/**
 * Class implementation of the "Admob only" Policy.
 */

public class AdmobOnly implements Policy {


    /**
     * Ignores both availability flags and always returns ADMOB.
     */
    @Override
    public AdNetworkType choose(boolean admob, boolean fensatra) {
        return AdNetworkType.ADMOB;
    }
}
