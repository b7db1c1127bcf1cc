/*
 * A broadcast receiver whose onReceive is empty. The messaging service's text-message broadcasts
 * use this class's full name as their action.
 */
package com.talretia.msnmessenger.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
