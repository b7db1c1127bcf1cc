/*
 * Adds nothing to the support library FileProvider it extends.
 */
package com.talretia.msnmessenger;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
