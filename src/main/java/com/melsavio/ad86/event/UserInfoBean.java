package com.melsavio.ad86.event;

/**
 * The account as the server answers it. plus_expire_at is "yyyy-MM-dd HH:mm:ss", or empty when
 * the account never had Plus.
 */
public class UserInfoBean {
    public String email;
    public String mobile;
    public String plus_expire_at;
    public String invite_code;
}
