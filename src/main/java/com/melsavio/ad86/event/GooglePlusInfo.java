package com.melsavio.ad86.event;

/**
 * Posted on EventBus with the result of the subscription SKU query.
 */
public class GooglePlusInfo {
    public boolean isSuccess;

    public GooglePlusInfo(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    @Override
    public String toString() {
        return "GooglePlusInfo{isSuccess=" + isSuccess + "}";
    }
}
