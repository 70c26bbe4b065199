// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IMediaPlayer (not served by any registry):
// a plain interface with only the members the app uses.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

	int MEDIA_INFO_BUFFERING_END = 702;// 缓冲结束

	interface OnErrorListener {
		boolean onError(IMediaPlayer mp, int what, int extra);
	}

	interface OnInfoListener {
		boolean onInfo(IMediaPlayer mp, int what, int extra);
	}
}
