// Stand-in for the Xiaomi account OAuth SDK: base of an app's own Xiaomi authorization screen.
package com.xiaomi.account.openauth;

import android.app.Activity;

public class AuthorizeActivity extends Activity {
}
