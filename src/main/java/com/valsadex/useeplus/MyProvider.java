/*
 * Subclasses FileProvider without overriding anything, so FileProvider supplies all behavior.
 */
package com.valsadex.useeplus;

import androidx.core.content.FileProvider;

public class MyProvider extends FileProvider {
}
