// Stand-in for the Xiaomi account OAuth SDK: an authorization failure.
package com.xiaomi.account.openauth;

public class XMAuthericationException extends Exception {
    public XMAuthericationException(String message) {
        super(message);
    }
}
