/*
 * Declares an empty public final class with no fields, constructors or methods of its own.
 */
package com.zenletro.backgammonfriends;

public final class BillingManager$$ExternalSyntheticBackport0 {
}
