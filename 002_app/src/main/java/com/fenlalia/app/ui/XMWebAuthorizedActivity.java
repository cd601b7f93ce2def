package com.fenlalia.app.ui;

import com.xiaomi.account.openauth.AuthorizeActivity;

/**
 * The app's own Xiaomi account authorization screen, handed to the Xiaomi OAuth SDK by
 * XMAccount (setCustomizedAuthorizeActivityClass). The SDK's AuthorizeActivity does the work.
 */
public class XMWebAuthorizedActivity extends AuthorizeActivity {
}
