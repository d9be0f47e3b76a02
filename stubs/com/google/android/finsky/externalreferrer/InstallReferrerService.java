// Stand-in for the Play Store's install referrer service: it answers the app it was given with that app's install
// record. The host binds it in place of the Play Store's GetInstallReferrerService.
package com.google.android.finsky.externalreferrer;

import android.os.Bundle;

public class InstallReferrerService extends IGetInstallReferrerService.Stub {
    private final String packageName;
    private final Bundle record = new Bundle();

    public InstallReferrerService(String packageName, String referrer, long clickSeconds, long installBeginSeconds) {
        this.packageName = packageName;
        record.putString("install_referrer", referrer);
        record.putLong("referrer_click_timestamp_seconds", clickSeconds);
        record.putLong("install_begin_timestamp_seconds", installBeginSeconds);
    }

    @Override
    public Bundle c(Bundle request) {
        return packageName.equals(request.getString("package_name")) ? new Bundle(record) : new Bundle();
    }
}
