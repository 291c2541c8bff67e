/*
 * A singleton holding the last forced update's URL, description and version number. The setters
 * must fill it before show uses the values.
 */
package update.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * The forced update last reported; show() tells the user and opens the build's download page.
 */
public class UpdatePreferences {
    private static final UpdatePreferences INSTANCE = new UpdatePreferences();
    private String shortcutUrl;
    private String updateDescription;
    private String versionNo;

    public static UpdatePreferences getInstance() {
        return INSTANCE;
    }

    public void setShortcutUrl(String shortcutUrl) {
        this.shortcutUrl = shortcutUrl;
    }

    public void setUpdateDescription(String updateDescription) {
        this.updateDescription = updateDescription;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    public void show(Context context) {
        Toast.makeText(context, versionNo + " " + updateDescription, Toast.LENGTH_LONG).show();
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context such as the
        // application. shortcutUrl must be set, or Uri.parse throws.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shortcutUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
