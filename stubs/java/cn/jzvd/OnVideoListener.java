// Stand-in for the JiaoZi video player (cn.jzvd; no served version has this listener, so the
// package is replaced): told when the player's share control is tapped.
package cn.jzvd;

public interface OnVideoListener {

    void onShare();
}
