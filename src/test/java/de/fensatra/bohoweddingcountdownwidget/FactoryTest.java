/*
 * Checks Factory.check for each policy against all four combinations of the two availability
 * flags, as one expected table. ADMOB_ONLY and FENSATRA_ONLY ignore the flags. Each PREFERE_
 * policy returns its own network unless only the other one is available, and still returns its own
 * when neither is.
 */
package de.fensatra.bohoweddingcountdownwidget;

import static de.fensatra.idevemgdpr.policies.AdNetworkType.ADMOB;
import static de.fensatra.idevemgdpr.policies.AdNetworkType.FENSATRA;
import static org.junit.Assert.assertEquals;

import de.fensatra.idevemgdpr.policies.AdNetworkType;
import de.fensatra.idevemgdpr.policies.AdPolicy;
import de.fensatra.idevemgdpr.policies.Factory;

import org.junit.Test;

public class FactoryTest {

    @Test
    public void eachPolicyChoosesItsNetworkForEachAvailability() {
        boolean[][] available = {{true, true}, {true, false}, {false, true}, {false, false}};
        // columns: ADMOB_ONLY, FENSATRA_ONLY, PREFERE_ADMOB, PREFERE_FENSATRA
        AdNetworkType[][] expected = {
                {ADMOB, FENSATRA, ADMOB, FENSATRA},
                {ADMOB, FENSATRA, ADMOB, ADMOB},
                {ADMOB, FENSATRA, FENSATRA, FENSATRA},
                {ADMOB, FENSATRA, ADMOB, FENSATRA}};
        AdPolicy[] policies = {AdPolicy.ADMOB_ONLY, AdPolicy.FENSATRA_ONLY, AdPolicy.PREFERE_ADMOB, AdPolicy.PREFERE_FENSATRA};
        for (int row = 0; row < available.length; row++) {
            for (int column = 0; column < policies.length; column++) {
                // The message names the policy and row, for example PREFERE_ADMOB row 2, so a
                // failing cell can be found in the table.
                assertEquals(policies[column] + " row " + row, expected[row][column],
                        new Factory(policies[column]).check(available[row][0], available[row][1]));
            }
        }
    }
}
