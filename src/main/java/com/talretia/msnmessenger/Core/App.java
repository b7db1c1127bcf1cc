/*
 * Shows the termos layout in a full-screen dialog with no title bar, for any Context the caller
 * passes in.
 */
package com.talretia.msnmessenger.Core;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.talretia.msnmessenger.R;

public class App extends Application {

    public static void showTermos(Context c) {
        final Dialog dialog = new Dialog(c, android.R.style.Theme_Light_NoTitleBar_Fullscreen);

        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View toast_layout = inflater.inflate(R.layout.termos, null);

        dialog.setContentView(toast_layout);

        // Cancelable lets the back key dismiss the dialog, and nothing in this method closes it.
        dialog.setCancelable(true);

        dialog.show();
    }
}
