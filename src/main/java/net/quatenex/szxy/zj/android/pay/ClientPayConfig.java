/*
 * Supplies PayConfig with two Alipay endpoint URLs, one for checking signatures and one for
 * creating orders, fixed once at construction and returned as given.
 */
package net.quatenex.szxy.zj.android.pay;

import net.quatenex.szxy.zj.android.pay.api.PayConfig;

public class ClientPayConfig extends PayConfig {

    private final String alipayCheckSignUrl;

    private final String alipayOrderUrl;

    public ClientPayConfig(String alipayCheckSignUrl, String alipayOrderUrl) {
        this.alipayCheckSignUrl = alipayCheckSignUrl;
        this.alipayOrderUrl = alipayOrderUrl;
    }

    @Override
    public String getAlipayCheckSignUrl() {
        return this.alipayCheckSignUrl;
    }

    @Override
    public String getAlipayOrderUrl() {
        return this.alipayOrderUrl;
    }
}
