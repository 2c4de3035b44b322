package de.fensatra.idevemgdpr.policies;

/**
 * Class implementation of the "FENSATRA only" Policy.
 */

public class FensatraOnly implements Policy {
    /**
     * Ignores both availability flags and always returns FENSATRA.
     */
    @Override
    public AdNetworkType choose(boolean admob, boolean fensatra) {
        return AdNetworkType.FENSATRA;
    }
}
