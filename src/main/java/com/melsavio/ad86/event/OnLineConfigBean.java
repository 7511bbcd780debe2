package com.melsavio.ad86.event;

/**
 * One online config entry: its key and its value text.
 */
public class OnLineConfigBean {
    public String key;
    public String value;
}
