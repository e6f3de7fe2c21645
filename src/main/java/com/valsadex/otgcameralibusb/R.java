package com.valsadex.otgcameralibusb;

public final class R {
    private R() {
    }
}
