/*
 * Fixed numeric codes for purchase outcomes; getCode returns the declared number, not the ordinal.
 * The two agree for every constant now, but reordering the constants would separate them.
 */
package com.zenletro.backgammonfriends;

/**
 * Outcome of a purchase step, sent to Unity's "PurchaseManager" as the "errorCode" of
 * ValidatePurchase. SUCCESS is 0.
 */
public enum ErrorCode {
    SUCCESS(0),
    USER_CANCELLED(1),
    ITEM_UNAVAILABLE(2),
    INVALID_ARGUMENT(3),
    SERVICE_DISCONNECTED(4),
    UNKNOWN_ERROR(5),
    INTERNAL_ERROR(6);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
