package com.ixnomex.dinox.base;

import java.util.regex.Pattern;

/**
 * Tells a literal IPv4 address from a host name.
 */
public class IpUtil {

    private static final Pattern IPV4 = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    /**
     * True for a dotted IPv4 address such as "192.168.1.64"; false for null, host names and
     * anything out of range.
     */
    public static boolean isIp(String address) {
        return address != null && IPV4.matcher(address).matches();
    }
}
