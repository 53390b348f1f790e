/*
 * Subclasses FileProvider with no added behaviour and exposes a constant content authority string.
 */
package com.dalterex.app.ui.fw.provider;

import androidx.core.content.FileProvider;

public class MyContentProvider extends FileProvider {
    public static final String CONTENT_AUTHORITY = "com.dalterex.finalcamx.provider";
}
