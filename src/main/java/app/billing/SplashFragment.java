/*
 * Shows the splash logo at a size set at run time and passes any tap on the screen to the host
 * activity. The logo's width comes from Log2.getLogoSize and its height is set equal, so the logo
 * is square. A tap anywhere on the root view calls ActivityMain.dismissSplashIfLoaded.
 */
package app.billing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.velvevio.android.ActivityMain;
import com.velvevio.android.sinhala.R;

import app.util.Log2;

public class SplashFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        ImageView logo;
        FrameLayout.LayoutParams params;

        rootView = inflater.inflate(R.layout.fragment_splash_screen, container, false);

        logo = rootView.findViewById(R.id.splashscreen_logo);
        // This cast requires the logo's parent in the layout to be a FrameLayout.
        params = (FrameLayout.LayoutParams) logo.getLayoutParams();

        // The params are changed before the view is returned, so the new size applies from the
        // first layout pass.
        params.width = Log2.getLogoSize(getActivity().getApplicationContext());
        params.height = params.width;

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This cast requires the host activity to be ActivityMain.
                ActivityMain am = (ActivityMain)getActivity();
                am.dismissSplashIfLoaded();
            }
        });

        return rootView;
    }
}
