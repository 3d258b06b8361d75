// Stand-in for the Umeng update SDK, which no registry serves: the listener of an update check.
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateResponse);
}
