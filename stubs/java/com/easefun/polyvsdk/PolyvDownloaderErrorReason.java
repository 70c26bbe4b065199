// Stand-in for the Polyv video SDK's com.easefun.polyvsdk.PolyvDownloaderErrorReason (not served by
// any registry): a plain holder of why a download failed.
package com.easefun.polyvsdk;

public class PolyvDownloaderErrorReason {

	public enum ErrorType {
		NETWORK_DENIED, // 网络错误
		VIDEO_NULL, // 视频信息为空
		WRITE_ERROR // 写文件错误
	}

	private final ErrorType type;

	public PolyvDownloaderErrorReason(ErrorType type) {
		this.type = type;
	}

	public ErrorType getType() {
		return type;
	}
}
