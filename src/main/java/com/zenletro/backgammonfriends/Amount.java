/*
 * Immutable pair of a price and a currency code; both are set once in the constructor and only
 * read after that.
 */
package com.zenletro.backgammonfriends;

/**
 * A product's price in units of its currency, with the ISO 4217 currency code.
 */
public class Amount {
    private final double price;
    private final String currencyCode;

    public Amount(double price, String currencyCode) {
        this.price = price;
        this.currencyCode = currencyCode;
    }

    public double getPrice() {
        return price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
