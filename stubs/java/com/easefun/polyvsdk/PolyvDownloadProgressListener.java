// Stand-in for the Polyv video SDK's com.easefun.polyvsdk.PolyvDownloadProgressListener (not served
// by any registry): a plain interface. Its calls come on the download thread.
package com.easefun.polyvsdk;

public interface PolyvDownloadProgressListener {
	void onDownload(long current, long total);

	void onDownloadSuccess();

	void onDownloadFail(PolyvDownloaderErrorReason reason);
}
