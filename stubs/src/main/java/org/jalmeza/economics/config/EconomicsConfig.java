// Stand-in for the Economics mod's config: how an amount of money is shown.
package org.jalmeza.economics.config;

import java.util.Locale;

public final class EconomicsConfig {
    private EconomicsConfig() {}

    /** An amount as money, e.g. $1,234.50. */
    public static String money(double amount) {
        return String.format(Locale.US, "$%,.2f", amount);
    }
}
