// Stand-in for Megvii's IDCard SDK class: its API name (asked for when requesting a licence) and the
// quality record that the scan screen hands back.
package com.megvii.idcard.sdk;

import java.io.Serializable;

public class IDCard {
    public static String getApiName() {
        return "MegviiIDCard";
    }

    public static class IDCardQuality implements Serializable {
    }
}
