package com.melsavio.ad86.event;

/**
 * Posted on EventBus with the result of a Google purchase.
 */
public class GooglePlusPurchResult {
    public boolean isSuccess;

    public GooglePlusPurchResult(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    @Override
    public String toString() {
        return "GooglePlusPurchResult{isSuccess=" + isSuccess + "}";
    }
}
