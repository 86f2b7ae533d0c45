/*
 * Stand-in for the Play Store's billing service, which can't be had here. Prices come from the
 * catalogue file billing-catalogue.properties beside it; a purchase answers unpaid, and nothing is
 * owned, unless a test's own call to setBoughtForTest says that the user has paid.
 */
package com.android.vending.billing;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class PlayBilling {
    private static final Set<String> bought = Collections.synchronizedSet(new LinkedHashSet<String>());
    private final Properties catalogue = new Properties();

    public PlayBilling() {
        try (InputStream in = PlayBilling.class.getResourceAsStream("/billing-catalogue.properties")) {
            catalogue.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("no billing catalogue", e);
        }
    }

    /** Tests only: the products that this user has paid for (none by default). */
    public static void setBoughtForTest(String... productIds) {
        bought.clear();
        Collections.addAll(bought, productIds);
    }

    /** The product's price as the store shows it, or null for a product the store doesn't sell. */
    public String getPrice(String productId) {
        return catalogue.getProperty(productId);
    }

    /** True only when the purchase is paid. */
    public boolean buy(String productId) {
        return getPrice(productId) != null && bought.contains(productId);
    }

    public List<String> getOwnedProducts() {
        synchronized (bought) {
            return new ArrayList<String>(bought);
        }
    }
}
