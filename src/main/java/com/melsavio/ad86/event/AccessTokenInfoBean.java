/*
 * The login answer's body; HttpService.getLogin saves its access_token as the account's token
 * before passing it on.
 */
package com.melsavio.ad86.event;

public class AccessTokenInfoBean {
    public String access_token;
}
