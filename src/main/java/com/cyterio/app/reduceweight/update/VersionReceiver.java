/*
 * Receives a broadcast carrying a Version in its "data" extra and hands that Version to the
 * subclass.
 */
package com.cyterio.app.reduceweight.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 版本收取器
 * 接收广播中的版本数据
 */
public abstract class VersionReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // If the extra is absent, this is null, which subclasses treat as a failed check.
        Version remote = intent.getParcelableExtra("data");

        onVersion(remote);
    }

    /**
     * @param version null则检查失败
     */
    protected abstract void onVersion(Version version);

}
