/*
 * Plain holder for one width and height pair, with a toString that prints both fields for logging.
 */
package com.valsadex.useeplus.logicrelated.camera.bean;

public class ResolutionInfo {
    public int wWidth;
    public int wHeight;

    @Override
    public String toString() {
        return "ResolutionInfo{" +
                "wWidth=" + wWidth +
                ", wHeight=" + wHeight +
                '}';
    }
}
