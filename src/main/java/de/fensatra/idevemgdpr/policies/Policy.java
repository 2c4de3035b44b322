package de.fensatra.idevemgdpr.policies;

/**
 * Interface for implementation of policies of choosing the ad networks.
 */

public interface Policy {
    /**
     * Each flag tells whether its ad network is available.
     */
    AdNetworkType choose(boolean admob, boolean fensatra);
}
