/*
 * Holds the process-wide app configuration in one static instance; RtcManager reads its Agora app
 * id from here, so setAppConfig must run before the RTC clients are initialized.
 */
package app.core;

import com.evvelio.common.entity.AppConfigEntity;

public class AppConfigHolder{

    public static AppConfigHolder instance = new AppConfigHolder();

    public AppConfigEntity appConfig;

    public static AppConfigHolder getInstance(){
        return instance;
    }

    public AppConfigEntity getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(AppConfigEntity appConfig) {
        this.appConfig = appConfig;
    }
}
