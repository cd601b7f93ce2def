// Stand-in for the Xiaomi account OAuth SDK: Xiaomi sign-in is not rebuilt, so the result is always "cancelled".
package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;

import java.io.IOException;

public class XiaomiOAuthFuture<V> {
    XiaomiOAuthFuture() {
    }

    public V getResult() throws OperationCanceledException, IOException, XMAuthericationException {
        throw new OperationCanceledException("Xiaomi sign-in not available");
    }
}
