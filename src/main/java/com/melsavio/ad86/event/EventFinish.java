package com.melsavio.ad86.event;

/**
 * Posted on EventBus to close open ad and promote screens once the user is VIP.
 */
public class EventFinish {

    @Override
    public String toString() {
        return "EventFinish";
    }
}
