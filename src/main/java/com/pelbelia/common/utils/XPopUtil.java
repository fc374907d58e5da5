/*
 * Shows a two-button confirmation dialog using the platform AlertDialog, while taking the XPopup
 * OnConfirmListener type. The cancel button only dismisses the dialog; only confirm calls the
 * listener.
 */
package com.pelbelia.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lxj.xpopup.interfaces.OnConfirmListener;

public class XPopUtil {
    public static void showCommonPop(Context context, String title, String content, String cancel, String confirm, final OnConfirmListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(content).setNegativeButton(cancel, null)
                .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // listener is called without a null check, so callers must pass one.
                        listener.onConfirm();
                    }
                }).show();
    }
}
