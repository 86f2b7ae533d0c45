package com.quavafen.bettingtips.activity;

/**
 * What the fragments and the adapter ask of their host activity.
 */
public interface MainActivityInterface {

    /**
     * A locked (blurred) row was tapped: the user is taken to the VIP page.
     */
    void onButtonClickListener(boolean clicked);

    /**
     * Buys one of the Constants.BillingSKUs products.
     */
    void buyProduct(String productId);

    /**
     * The user asked to fetch the tips again after a failure.
     */
    void onRetryGettingTipsFromServer();
}
