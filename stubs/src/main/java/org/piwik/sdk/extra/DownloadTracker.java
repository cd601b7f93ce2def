// Stand-in for the Piwik SDK: identifiers for download tracking.
package org.piwik.sdk.extra;

import android.content.Context;

/**
 * ApkChecksum here only names the package, whereas the Piwik SDK checksums the APK file.
 */
public class DownloadTracker {
    public abstract static class Extra {
        abstract String describe();

        public static class ApkChecksum extends Extra {
            private final String packageName;

            public ApkChecksum(Context context) {
                packageName = context.getPackageName();
            }

            @Override
            String describe() {
                return "apk " + packageName;
            }
        }
    }
}
