/*
 * Shows one product's image full screen, picked from a list by the index in the position argument,
 * with a close button that pops the back stack. The list must be handed in through
 * setMyArrList_product_details before the view is created, since init reads the entry at that
 * index right away. The image URL is IMAGE_URL plus products/ plus the stored path with spaces
 * turned into %20, and Picasso loads it. An empty path or a failed load shows the noimage
 * placeholder.
 */
package com.selnoren.making;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selnoren.ClassGlobal;
import com.selnoren.R;
import com.selnoren.model.ProductDetails;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Fragment_FullScreenViewActivity extends Fragment {
    View rootView;
    int position;
    private ViewPager viewPager;
    private Adapter_FullScreenImageAdapter adapter;
    ArrayList<ProductDetails> MyArrList_product_details;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_fullscreen_view, container, false);

        if (getArguments() != null) {
            // Defaults to 0 when the key is missing; an index outside the list throws in init.
            position = getArguments().getInt("position", 0);
        }
        init();

        return rootView;
    } // end onCreateView()

    public void setMyArrList_product_details(ArrayList<ProductDetails> myArrList_product_details) {
        MyArrList_product_details = myArrList_product_details;
        // the list is in no saved state, so the instance is kept when the activity is recreated
        setRetainInstance(true);
    }

    private void init() {
        final ImageView imgDisplay = rootView.findViewById(R.id.imgDisplay);
        Button btnClose = rootView.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(v -> getActivity().getSupportFragmentManager().popBackStack());

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        String fld_product_path = MyArrList_product_details.get(position).getFld_product_path();
        String fnewVal = fld_product_path.replaceAll(" ", "%20");

        // A path of only spaces trims to empty, so it shows the placeholder without making a
        // request.
        if (fld_product_path.trim().length() > 0) {
            String imagepath = ClassGlobal.IMAGE_URL + "products/" + fnewVal;
            try {
                imgDisplay.setVisibility(View.VISIBLE);
                Picasso.get().load(imagepath).into(imgDisplay, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        // A failed load falls back to the placeholder.
                        imgDisplay.setImageResource(R.mipmap.noimage);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            imgDisplay.setVisibility(View.VISIBLE);
            imgDisplay.setImageResource(R.mipmap.noimage);
        }

    }// end init()

    @Override
    public void onResume() {
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }
}
