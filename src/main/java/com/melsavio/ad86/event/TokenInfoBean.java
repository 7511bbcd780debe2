package com.melsavio.ad86.event;

/**
 * The answer to a code request: how many seconds the code sent to the phone or e-mail stays valid.
 */
public class TokenInfoBean {
    public int expires_in;
}
