package com.melsavio.ad86.event;

import com.melsavio.ad86.util.HttpService;
import com.melsavio.ad86.util.LoginUtil;

/**
 * Builds the requests sent to the account server.
 */
public class RequestUtil {

    /** The online config entries whose keys are listed, comma separated. */
    public static HttpService.Request getOnLineConfig(String keys) {
        return new HttpService.Request("config").add("keys", keys);
    }

    /** The entry holding the product list, a JSON array text. */
    public static HttpService.Request getProductList() {
        return getOnLineConfig("product_list");
    }

    public static HttpService.Request checkInvation(String code) {
        return new HttpService.Request("invite").add("code", code).add("access_token", LoginUtil.getToken());
    }
}
