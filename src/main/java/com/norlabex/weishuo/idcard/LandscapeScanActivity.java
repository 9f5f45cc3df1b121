/*
 * Empty IdCardActivity subclass that MainActivity launches for the landscape two-sided scan.
 */
package com.norlabex.weishuo.idcard;

import com.sensetime.sample.common.idcard.IdCardActivity;

public class LandscapeScanActivity extends IdCardActivity {
}
