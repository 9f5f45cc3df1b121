package com.norlabex.weishuo.idcard;

import com.sensetime.sample.common.idcard.IdCardActivity;

public class PortraitScanActivity extends IdCardActivity {
}
