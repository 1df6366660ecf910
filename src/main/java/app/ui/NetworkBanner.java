/*
 * Adds a notification strip to the activity's root layout and builds a receiver that shows or
 * hides its network-state bar as connectivity changes. The constructor inflates the strip and
 * keeps its two bars in fields, where other code such as HideErrorsTask reads them. It creates the
 * filter and receiver but does not register them, so they must be passed to registerReceiver
 * before any update arrives.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.DaltaRo.BahrainPigeons.AppUtils;
import com.DaltaRo.BahrainPigeons.R;

/**
 * Connectivity and error banner helper.
 * Owns the #Notify container UI and the CONNECTIVITY_CHANGE BroadcastReceiver.
 */
public final class NetworkBanner
{
    public final Context context;
    public FrameLayout container;

    public LinearLayout netStateLayout;
    public LinearLayout serverErrorsLayout;

    public final IntentFilter connectivityFilter;
    public final BroadcastReceiver connectivityReceiver;

    /**
     * CONSTRUCTOR
     */
    public NetworkBanner(final Context ctx)
    {
        this.context = ctx;

        // add inner notification
        container = (FrameLayout)AppUtils.getRootLayout(ctx,false);
        // With attachToRoot false the view gets layout params from the container but is added only
        // once, by the explicit addView below.
        View v = LayoutInflater.from(ctx).inflate(R.layout.inc_notify,container,false);

        netStateLayout = v.findViewById(R.id.Notify_netState_ll);
        serverErrorsLayout = v.findViewById(R.id.Notify_serverErrors_ll);

        container.addView(v);

        // receiver code
        this.connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.connectivityReceiver = new BroadcastReceiver()
        {
            @Override
            public final void onReceive(final Context c, final Intent i)
            {
                // The intent's extras are ignored; the current state is read fresh from AppUtils
                // on every broadcast.
                boolean isConnected = AppUtils.isNetworkAvailable(context);
                if (NetworkBanner.this.netStateLayout!=null)
                {
                    // With the ShowNetState preference off (it defaults to on) the bar is left as
                    // it is.
                    if(AppUtils.getBooleanPref(context,"ShowNetState",true))
                    {
                        if(isConnected)
                        {
                            if(NetworkBanner.this.netStateLayout.getVisibility()!=View.GONE)
                            {
                                NetworkBanner.this.netStateLayout.setVisibility(View.GONE);
                                final Animation slideOut = AnimationUtils.loadAnimation(context,R.anim.slide_out_bottom);
                                NetworkBanner.this.netStateLayout.startAnimation(slideOut);
                            }

                        }
                        else
                        {
                            // Going offline always replays the slide-in, even when the bar is
                            // already visible.
                            final Animation slideIn = AnimationUtils.loadAnimation(context,R.anim.slide_in_from_bottom);
                            NetworkBanner.this.netStateLayout.startAnimation(slideIn);
                            NetworkBanner.this.netStateLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        };
    }
}
