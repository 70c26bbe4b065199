// Stand-in for the Polyv video SDK's com.easefun.polyvsdk.ijk.OnPreparedListener (not served by any
// registry): a plain interface with only what the app uses.
package com.easefun.polyvsdk.ijk;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface OnPreparedListener {
	void onPrepared(IMediaPlayer mp);
}
