/*
 * Slides the server-error strip of a NetworkBanner out of view when run, and does nothing if that
 * strip is already GONE. It reads the banner's context and serverErrorsLayout, so the banner must
 * be fully built before this task runs.
 */
package app.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.DaltaRo.BahrainPigeons.R;

public final class HideErrorsTask implements Runnable
{
    /**
     * Supplies both the context used to load the animation and the layout that is hidden.
     */
    public final NetworkBanner banner;

    public HideErrorsTask(final NetworkBanner banner)
    {
        this.banner = banner;
    }

    @Override
    public final void run()
    {
        if(banner.serverErrorsLayout.getVisibility()!=View.GONE)
        {
            final Animation slideOut = AnimationUtils.loadAnimation(banner.context,R.anim.slide_out_bottom);
            banner.serverErrorsLayout.startAnimation(slideOut);
            slideOut.setAnimationListener(
                new Animation.AnimationListener()
                {
                    @Override
                    public final void onAnimationEnd(final Animation animation)
                    {
                        // The visibility changes only once the slide ends, so the strip stays on
                        // screen while it animates out.
                        banner.serverErrorsLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public final void onAnimationRepeat(final Animation animation){}

                    @Override
                    public final void onAnimationStart(final Animation animation){}
                }
            );
        }
    }
}
