package com.tencent.ysdk.shell;

/**
 * Names of the carriers by the carrier type the phone gateway reports (1 mobile, 2 unicom,
 * 3 telecom).
 */
public class CarrierNames {

    private static final String[] NAMES = {"未知", "中国移动", "中国联通", "中国电信"};

    public static String getName(int carrierType) {
        // Types outside 1 to 3, including 0 and negative values, give the first entry; for
        // example, 4 gives NAMES[0].
        return carrierType > 0 && carrierType < NAMES.length ? NAMES[carrierType] : NAMES[0];
    }
}
