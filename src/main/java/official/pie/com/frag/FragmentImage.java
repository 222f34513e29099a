/*
 * Shows one banner picture chosen by a number passed in the fragment's arguments. onCreateView
 * inflates the layout, finds the ImageView and maps that number to a bundled drawable before
 * returning the view.
 */
package official.pie.com.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import official.pie.com.pie_official.R;

public class FragmentImage extends Fragment {
    ImageView imgBanner;
    public FragmentImage() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        findViewByIds(view);
        // Arguments must be set before the view is created, or getArguments() returns null and
        // this line throws; a missing img_path reads as 0.
        int img_path=getArguments().getInt("img_path",0);
        // Values 1 to 9 pick the ic_product drawables and 10 to 12 the food_img ones in order, so
        // 11 shows food_img_2. A value of 0 or any other unmatched number leaves the ImageView as
        // inflated.
        if (img_path==1){
            imgBanner.setImageResource(R.drawable.ic_product_1);
        }else if (img_path==2){
            imgBanner.setImageResource(R.drawable.ic_product_2);
        }else if (img_path==3){
            imgBanner.setImageResource(R.drawable.ic_product_3);
        }else if (img_path==4){
            imgBanner.setImageResource(R.drawable.ic_product_4);
        }
        else if (img_path==5){
            imgBanner.setImageResource(R.drawable.ic_product_5);
        }
        else if (img_path==6){
            imgBanner.setImageResource(R.drawable.ic_product_6);
        }
        else if (img_path==7){
            imgBanner.setImageResource(R.drawable.ic_product_7);
        }
        else if (img_path==8){
            imgBanner.setImageResource(R.drawable.ic_product_8);
        }
        else if (img_path==9){
            imgBanner.setImageResource(R.drawable.ic_product_9);
        }else if (img_path==10){
            imgBanner.setImageResource(R.drawable.food_img_1);
        }
        else if (img_path==11){
            imgBanner.setImageResource(R.drawable.food_img_2);
        }
        else if (img_path==12){
            imgBanner.setImageResource(R.drawable.food_img_3);
        }

        return view;
    }
    private void findViewByIds(View view) {
        imgBanner = (ImageView)view.findViewById(R.id.imgBanner);
    }
}
