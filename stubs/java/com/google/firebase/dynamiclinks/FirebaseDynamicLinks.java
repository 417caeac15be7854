// Stand-in for Firebase Dynamic Links (not served; a Google service): only the members this app calls.
// No link service is reachable: the link that opened the app (the intent's data) is handed on as the deep link.
package com.google.firebase.dynamiclinks;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        return Tasks.forResult(intent.getData() == null ? null : new PendingDynamicLinkData(intent.getData()));
    }
}
