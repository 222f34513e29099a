/*
 * Shows one banner image from Drive's thumbnail endpoint, keyed by the "img_path" argument, with
 * ic_video as the placeholder until the image loads.
 */
package official.pie.com.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import official.pie.com.imagedownloader.ImageLoader;
import official.pie.com.pie_official.R;

/**
 * Single banner page that shows the Drive image whose id is the "img_path" argument.
 */
public class ImageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        ImageView imgBanner = (ImageView) view.findViewById(R.id.imgBanner);
        // Arguments with img_path must be set before the view is made; the id is concatenated
        // without encoding. The loader's cache is static, so returning to the page reuses the
        // bitmap.
        new ImageLoader(getActivity()).DisplayImage("https://drive.google.com/thumbnail?id=" + getArguments().getString("img_path"), imgBanner, R.drawable.ic_video);
        return view;
    }
}
