/*
 * Application start-up that gives CommonUtils.lcls and vcls the login and VIP recharge activity
 * classes.
 */
package com.telririx.ppt.activity;

import com.telririx.doclib.activity.BaseApplication;
import com.telririx.doclib.utils.CommonUtils;
import com.telririx.doclib.utils.SharedUtils;
import com.tencent.bugly.crashreport.CrashReport;

public class SheetApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        CommonUtils.lcls = LoginActivity.class;
        CommonUtils.vcls = VipRechargeActivity.class;

        // Bugly crash reporting is started only once SharedUtils reports that the agreement was
        // accepted.
        if (SharedUtils.getAgreement(this)) {
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        }
    }

}
