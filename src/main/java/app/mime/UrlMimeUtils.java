package app.mime;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

public class UrlMimeUtils {

	/**
	 * Looks up the MIME type from the extension of the URL's last path segment.
	 */
	public static String getMimeType(String url) {
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(url));
	}

	/**
	 * get the file extension based on an url String
	 * 
	 * @param path
	 *            url
	 * @return String in lowercase
	 */
	public static String getExtension(String path) {
		// Null path throws here, before the empty check.
		String result = path.toLowerCase();

		if (!TextUtils.isEmpty(result)) {
			// Fragment and query are stripped first, so "a.png?x=1.js" gives "png".
			int index = result.lastIndexOf('#');
			if (index > 0)
				result = result.substring(0, index);

			index = result.lastIndexOf('?');
			if (index > 0) {
				result = result.substring(0, index);
			}

			index = result.lastIndexOf('/');
			if (index >= 0) {
				result = result.substring(index + 1);
			}

			// Segment without a dot, such as "readme", returns "".
			if (!result.isEmpty()) {
				index = result.lastIndexOf('.');
				return index >= 0 ? result.substring(index + 1) : "";
			}
		}

		// nothing found
		return "";

	}

}
