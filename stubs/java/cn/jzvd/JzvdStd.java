// Stand-in for the JiaoZi video player (cn.jzvd; no served version has setShare or
// setOnVideoListener, so the package is replaced): the platform's VideoView with a cover picture
// (thumbImageView), a play control, a title and a share control. A tap on the player pauses or
// plays. The static goOnPlayOn* calls act on the player that started last.
package cn.jzvd;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

public class JzvdStd extends FrameLayout {

    private static JzvdStd CURRENT_JZVD; // the player that started last

    public ImageView thumbImageView;
    private VideoView videoView;
    private TextView startButton, titleTextView, shareButton;
    private OnVideoListener onVideoListener;
    private String url;
    private String loadedUrl; // the url the VideoView holds
    private boolean playing = false; // playback asked for and not paused
    private boolean pausedOnPause = false; // paused by goOnPlayOnPause, so goOnPlayOnResume goes on

    public JzvdStd(Context context) {
        this(context, null);
    }

    public JzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        startButton = control(context, "播放", dp);
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        titleTextView = control(context, "", dp);
        titleTextView.setVisibility(GONE);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        titleParams.setMargins(8 * dp, 8 * dp, 8 * dp, 0);
        addView(titleTextView, titleParams);
        shareButton = control(context, "分享", dp);
        LayoutParams shareParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        shareParams.setMargins(0, 8 * dp, 8 * dp, 0);
        addView(shareButton, shareParams);

        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideo();
            }
        });
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onVideoListener != null) {
                    onVideoListener.onShare();
                }
            }
        });
        // A tap anywhere on the player pauses or plays here; the JiaoZi JzvdStd uses a tap on the
        // picture to show or hide its controls.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playing) {
                    pause();
                } else {
                    startVideo();
                }
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                thumbImageView.setVisibility(GONE);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playing = false;
                thumbImageView.setVisibility(VISIBLE);
                startButton.setVisibility(VISIBLE);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                playing = false;
                startButton.setText("重新播放");
                startButton.setVisibility(VISIBLE);
                return true; // no system dialog
            }
        });
    }

    private static TextView control(Context context, String text, int dp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setPadding(12 * dp, 6 * dp, 12 * dp, 6 * dp);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x80000000);
        background.setCornerRadius(16 * dp);
        view.setBackground(background);
        return view;
    }

    public void setUp(String url, String title) {
        this.url = url;
        titleTextView.setText(title);
        titleTextView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    /** Plays the video given to setUp; the cover stays until the first frame is ready. */
    public void startVideo() {
        if (TextUtils.isEmpty(url)) return;
        if (CURRENT_JZVD != null && CURRENT_JZVD != this) {
            CURRENT_JZVD.pause();
        }
        CURRENT_JZVD = this;
        if (!url.equals(loadedUrl)) {
            loadedUrl = url;
            videoView.setVideoURI(Uri.parse(url));
        }
        videoView.start();
        playing = true;
        pausedOnPause = false;
        startButton.setVisibility(GONE);
    }

    private void pause() {
        videoView.pause();
        playing = false;
        startButton.setText("播放");
        startButton.setVisibility(VISIBLE);
    }

    /** Shows or hides the share control. */
    public void setShare(boolean share) {
        shareButton.setVisibility(share ? VISIBLE : GONE);
    }

    public void setOnVideoListener(OnVideoListener onVideoListener) {
        this.onVideoListener = onVideoListener;
    }

    /** Goes on with the current player if goOnPlayOnPause paused it. */
    public static void goOnPlayOnResume() {
        if (CURRENT_JZVD != null && CURRENT_JZVD.pausedOnPause) {
            CURRENT_JZVD.startVideo();
        }
    }

    /** Pauses the current player if it plays. */
    public static void goOnPlayOnPause() {
        if (CURRENT_JZVD != null && CURRENT_JZVD.playing) {
            CURRENT_JZVD.pause();
            CURRENT_JZVD.pausedOnPause = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // the VideoView lets its player go with its surface; a closed screen keeps no player
        if (CURRENT_JZVD == this) {
            CURRENT_JZVD = null;
        }
        videoView.stopPlayback();
        loadedUrl = null;
        playing = false;
        thumbImageView.setVisibility(VISIBLE);
        startButton.setVisibility(VISIBLE);
    }
}
