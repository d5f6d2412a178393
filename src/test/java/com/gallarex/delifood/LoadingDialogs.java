/*
 * Walks LoadingDialog.instances and reports whether any of their dialogs is currently showing,
 * returning at the first match.
 */
package com.gallarex.delifood;

import com.gallarex.delifood.tools.LoadingDialog;

/** The loading dialogs of requests that are not answered yet. */
final class LoadingDialogs {
    static boolean anyShown() {
        for (LoadingDialog loading : LoadingDialog.instances)
            if (loading.dialog.isShowing())
                return true;
        return false;
    }
}
