package com.gallarex.delifood;

import com.gallarex.delifood.tools.LoadingDialog;

/** What the requests left behind: each request makes one loading dialog. */
final class LoadingDialogs {
    static boolean none() {
        return LoadingDialog.instances.isEmpty();
    }

    static boolean anyShown() {
        for (LoadingDialog loading : LoadingDialog.instances)
            if (loading.dialog.isShowing())
                return true;
        return false;
    }
}
