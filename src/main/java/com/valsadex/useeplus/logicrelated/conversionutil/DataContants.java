/*
 * A mutable static that every reader of the album sort order shares.
 */
package com.valsadex.useeplus.logicrelated.conversionutil;

public class DataContants {
    /**
     * The order the folder query delivers its list in. 0 is newest first (ComparatorFile), the only
     * order there is.
     */
    public static int CURRENT_SORT_TYPE = 0;
}
