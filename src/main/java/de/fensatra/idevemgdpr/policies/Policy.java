package de.fensatra.idevemgdpr.policies;

/**
 * Interface for implementation of policies of choosing the ad networks.
 */

public interface Policy {
    /**
     * The second flag selects FENSATRA even though it is named mopub.
     */
    AdNetworkType choose(boolean admob, boolean mopub);
}
