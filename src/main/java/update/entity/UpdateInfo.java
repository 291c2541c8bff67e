/*
 * A mutable holder for an update-check result. It carries flags for whether a new version exists
 * and whether the update is forced, text fields for versions, description and URLs, and one
 * integer build number. Every field is public and also has a setter.
 */
package update.entity;

/**
 * The newest build as the update check reports it.
 */
public class UpdateInfo {
    public boolean needForceUpdate;
    public boolean haveNewVersion;
    public String downloadUrl;
    public String updateDescription;
    public String versionNo;
    public String shortcutUrl;
    /**
     * The only numeric field; every other version value is held as text.
     */
    public int buildBuildVersion;
    public String forceUpdateVersion;
    public String forceUpdateVersionNo;
    public String buildVersion;

    /**
     * Setters just assign the public field without checks, so writing through either path gives
     * the same state.
     */
    public void setNeedForceUpdate(boolean needForceUpdate) {
        this.needForceUpdate = needForceUpdate;
    }

    public void setHaveNewVersion(boolean haveNewVersion) {
        this.haveNewVersion = haveNewVersion;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setUpdateDescription(String updateDescription) {
        this.updateDescription = updateDescription;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    public void setShortcutUrl(String shortcutUrl) {
        this.shortcutUrl = shortcutUrl;
    }

    public void setBuildBuildVersion(int buildBuildVersion) {
        this.buildBuildVersion = buildBuildVersion;
    }

    public void setForceUpdateVersion(String forceUpdateVersion) {
        this.forceUpdateVersion = forceUpdateVersion;
    }

    public void setForceUpdateVersionNo(String forceUpdateVersionNo) {
        this.forceUpdateVersionNo = forceUpdateVersionNo;
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }
}
