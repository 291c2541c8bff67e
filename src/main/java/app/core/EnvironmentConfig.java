/*
 * Resolves the backend hosts and environment labels the app talks to. The environment lives in
 * AppPrefs under environment_state as a BuildEnv ordinal and is read again on every getter call,
 * so a setEnvironment call takes effect on the next lookup without any restart. getEnvCode and
 * getEnvPrefix look only at the stored environment, while the URL getters first check the static
 * override and the system property. setEnvironmentByName seeds the stored value once, and every
 * later call re-applies whatever is already stored.
 */
package app.core;

import app.event.BuildEnv;
import app.prefs.AppPrefs;
import app.prefs.StringUtils;

/**
 * Selects service hosts from the environment ordinal kept in AppPrefs; a non-empty baseUrlOverride
 * takes precedence for getBaseUrl only. The classlive.server property, when set, is the base URL and
 * the report host for every environment.
 */
public class EnvironmentConfig {

    /**
     * Static, so every caller shares it; setEnvironment nulls it, and both paths of
     * setEnvironmentByName end in a reset.
     */
    public static String baseUrlOverride;

    public static final EnvironmentConfig instance = new EnvironmentConfig();

    public static EnvironmentConfig getInstance() {
        return instance;
    }

    /**
     * Returns a format string with five %s slots, filled in order with room id, user id, unit id,
     * t and language; for example, QA gives the qa-report host followed by that query template.
     * Any environment other than the four named ones falls back to a bare host that has no slots.
     */
    public String getReportUrl() {
        String url;
        if (StringUtils.isNotEmpty(getServer())) {
            return getServer() + "/report/?roomId=%s&userId=%s&unitId=%s&t=%s&language=%s";
        }
        switch (getEnvironment()) {
            case DEV:
                url = "https://dev-report.classroom.example/?roomId=%s&userId=%s&unitId=%s&t=%s&language=%s";
                break;
            case QA:
                url = "https://qa-report.classroom.example/?roomId=%s&userId=%s&unitId=%s&t=%s&language=%s";
                break;
            case PRE:
                url = "https://pre-report.classroom.example/?roomId=%s&userId=%s&unitId=%s&t=%s&language=%s";
                break;
            case PRO:
                url = "https://report.classroom.example/?roomId=%s&userId=%s&unitId=%s&t=%s&language=%s";
                break;
            default:
                url = "https://lms.classroom.example";
        }
        return url;
    }

    /**
     * PRE maps to pv, the same label used by its host in getBaseUrl; PRO and any other value fall
     * through to lms. Unlike the URL getters, this method never consults the classlive.server
     * property.
     */
    public String getEnvCode() {
        String code;
        switch (getEnvironment()) {
            case DEV:
                code = "dev";
                break;
            case QA:
                code = "qa";
                break;
            case PRE:
                code = "pv";
                break;
            default:
                code = "lms";
        }
        return code;
    }

    /**
     * Gives a host-name prefix: QA yields qa-, DEV dev-, PRE pre-, and PRO or anything else yields
     * the empty string.
     */
    public String getEnvPrefix() {
        String prefix;
        switch (getEnvironment()) {
            case DEV:
                prefix = "dev-";
                break;
            case QA:
                prefix = "qa-";
                break;
            case PRE:
                prefix = "pre-";
                break;
            default:
                prefix = "";
        }
        return prefix;
    }

    /**
     * Reads the stored ordinal, and 0, the first BuildEnv constant, when nothing is stored; the
     * stored value must lie within BuildEnv.values(), since an out-of-range ordinal throws
     * ArrayIndexOutOfBoundsException.
     */
    public BuildEnv getEnvironment() {
        // 基础环境
        return BuildEnv.values()[AppPrefs.INSTANCE.getInt("environment_state", 0)];
    }

    /**
     * The order of precedence is override, then classlive.server, then the environment host; for
     * example, with neither of the first two set and PRE stored, the result is the pv host.
     */
    public String getBaseUrl() {
        String url;

        if (StringUtils.isNotEmpty(baseUrlOverride)) {
            return baseUrlOverride;
        }
        if (StringUtils.isNotEmpty(getServer())) {
            return getServer();
        }

        switch (getEnvironment()) {
            case DEV:
                url = "https://dev.classroom.example";
                break;
            case QA:
                url = "https://qa.classroom.example";
                break;
            case PRE:
                url = "https://pv.classroom.example";
                break;
            default:
                url = "https://lms.classroom.example";
        }
        return url;
    }

    /**
     * Names are matched case-sensitively against Dev, Qa, Pre and Pro, and any other name keeps
     * PRO. The string switch throws NullPointerException on a null name, which only matters when
     * nothing is stored yet.
     */
    public void setEnvironmentByName(String envName) {
        BuildEnv environment;
        // Once an environment has been stored, the envName argument is ignored and the stored value
        // is re-applied, which also clears baseUrlOverride.
        if(AppPrefs.INSTANCE.getInt("environment_state", -1) != -1){
            setEnvironment(getEnvironment());
            return;
        }
        baseUrlOverride = null;
        // 基础环境
        environment = BuildEnv.PRO;
        switch (envName) {
            case "Dev":
                environment = BuildEnv.DEV;
                break;
            case "Qa":
                environment = BuildEnv.QA;
                break;
            case "Pre":
                environment = BuildEnv.PRE;
                break;
            case "Pro":
                environment = BuildEnv.PRO;
                break;
        }

        setEnvironment(environment);
    }

    public boolean isDev() {
        return getEnvironment() == BuildEnv.DEV;
    }

    public boolean isPro() {
        return getEnvironment() == BuildEnv.PRO;
    }

    public boolean isQa() {
        return getEnvironment() == BuildEnv.QA;
    }

    /**
     * Persists the ordinal and drops any override, so getBaseUrl afterwards falls back to the
     * property or the environment host.
     */
    public void setEnvironment(BuildEnv value) {
        baseUrlOverride = null;
        AppPrefs.INSTANCE.putInt("environment_state", value.ordinal());
    }

    /**
     * Stays in effect for all callers until the next setEnvironment clears it.
     */
    public void setBaseUrlOverride(String value) {
        baseUrlOverride = value;
    }

    public String getBaseUrlOverride() {
        return baseUrlOverride;
    }

    /**
     * The server named by the system property classlive.server (e.g. http://127.0.0.1:8080), if set.
     */
    private String getServer() {
        return System.getProperty("classlive.server");
    }
}
