// Stand-in for the Xiaomi account OAuth SDK: the answer of an authorization (none is ever given here).
package com.xiaomi.account.openauth;

public class XiaomiOAuthResults {
    private String code;
    private String error = "not available";

    public boolean hasError() {
        return error != null;
    }

    public String getCode() {
        return code;
    }
}
