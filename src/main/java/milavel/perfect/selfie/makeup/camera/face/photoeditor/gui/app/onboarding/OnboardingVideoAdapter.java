package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.app.onboarding;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;

/**
 * Pager adapter with one looping raw video page per entry. The title array must be at least as
 * long as the video array, since the page count comes from the videos.
 */
public class OnboardingVideoAdapter extends PagerAdapter {
    private Context context;
    private int[] videoResIds = new int[]{R.raw.blemish_video, R.raw.blur_video, R.raw.crop_video};
    private int[] titleResIds = new int[]{R.string.welcome_to, R.string.turn_your_photo_into_art, R.string.make_every_photo_count};
    private VideoView videoView;

    OnboardingVideoAdapter(Context context) {
        this.context = context;

    }

    /**
     * Creates the page for a position: title, the extra caption only on page 0, and the video. The
     * inflated view itself serves as the page key.
     */
    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ViewGroup rl = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.screen_onboarding_video, container, false);
        TextView title = rl.findViewById(R.id.tv_onboarding_title);
        title.setText(titleResIds[position]);

        TextView tvSelfix = rl.findViewById(R.id.tv_onboarding_selfix);
        if (position == 0) {
            tvSelfix.setVisibility(View.VISIBLE);
        }

        videoView = rl.findViewById(R.id.video_view_onboarding);
        SurfaceHolder holder = videoView.getHolder();
        holder.setSizeFromLayout();
        // Playback failures are only logged; the page is still added.
        try {
            timber.log.Timber.d("videoView.hasFocus() %s", videoView.hasFocus());
            int videoResourceId = videoResIds[position];
            // An android.resource URI built from the package name and resource id plays the raw
            // resource bundled with the app.
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + videoResourceId);
            videoView.setVideoURI(uri);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // The player exists only once prepared, so looping is set here.
                    mediaPlayer.setLooping(true);
                }
            });

            videoView.start();
            videoView.requestFocus();
            timber.log.Timber.d("videoView %s", videoView);
            timber.log.Timber.d("videoView.isPlaying? %s", videoView.isPlaying());
        } catch (Exception e) {
            timber.log.Timber.e(e,"videoViewError");
        }

        container.addView(rl);
        return rl;
    }

    @Override
    public boolean isViewFromObject(@NonNull View v, @NonNull Object obj) {
        // A view belongs to a page when it is the object returned from page creation.
        return v == obj;
    }

    @Override
    public int getCount() {
        return videoResIds.length;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        // Stops the video of the removed page, not the most recently created one.
        VideoView removedVideo = ((View) object).findViewById(R.id.video_view_onboarding);
        if (removedVideo != null) {
            removedVideo.stopPlayback();
        }
    }
}
