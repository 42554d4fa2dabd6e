/*
 * Stand-in for the platform's licence manager, which is not in this project. It stands for a
 * licence server and always refuses: no licence value is ever granted, whatever the file says.
 */
package com.hp.mw.common.license;

import java.io.IOException;
import java.net.URL;

public class LicenseManager {

    /** Always "false": this stand-in grants no licence. */
    public static String getLicenseValue(String key, URL licenseFile, String property) throws IOException {
        return "false";
    }
}
