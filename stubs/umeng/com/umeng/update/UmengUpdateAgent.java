// Stand-in for the Umeng update SDK, which no registry serves: every check reports status 1, no newer version.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    private static final int NO_UPDATE = 1;
    private static UmengUpdateListener listener;

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void update(Context context) {
        if (listener != null) {
            listener.onUpdateReturned(NO_UPDATE, null);
        }
    }

    public static void forceUpdate(Context context) {
        update(context);
    }

    public static void showUpdateDialog(Context context, UpdateResponse updateResponse) {
    }
}
