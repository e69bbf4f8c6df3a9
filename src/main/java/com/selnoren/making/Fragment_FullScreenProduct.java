/*
 * Shows a product list as swipeable full-screen pages, opening on the page whose index comes in
 * the position argument. The list has to be handed in through setMyArrList_product_details before
 * the view is created, because init passes it straight to the pager adapter, whose getCount calls
 * size() on it. Each page loads the product image, name and HTML contents. Its enquiry button
 * opens Fragment_Enquiry with the product id and name, and tapping the image opens
 * Fragment_FullScreenViewActivity with the same list and page index; both are added over
 * content_frame on the back stack. A second adapter binds underlined strings whose taps try to
 * open them as links.
 */
package com.selnoren.making;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selnoren.ClassGlobal;
import com.selnoren.R;
import com.selnoren.model.ProductDetails;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Fragment_FullScreenProduct extends Fragment {
    View rootView;
    int position;
    private ViewPager viewPager;
    private Adapter_FullScreenProductAdapter adapter;
    ArrayList<ProductDetails> MyArrList_products_details;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_full_screen_product_view, container, false);

        if (getArguments() != null) {
            // Defaults to 0 when the key is missing, and stays 0 when no arguments are set.
            position = getArguments().getInt("position", 0);
        }

        init();

        return rootView;
    }// end onCreateView()

    private void init() {
        viewPager = rootView.findViewById(R.id.pager);
        // The adapter stores this position, but instantiateItem works from its own page index
        // parameter, which shadows it.
        adapter = new Adapter_FullScreenProductAdapter(getActivity(), MyArrList_products_details, position);
        viewPager.setAdapter(adapter);
        // displaying selected image first
        viewPager.setCurrentItem(position);
    }

    public void setMyArrList_product_details(ArrayList<ProductDetails> myArrList_product_details) {
        MyArrList_products_details = myArrList_product_details;
        // the list is in no saved state, so the instance is kept when the activity is recreated
        setRetainInstance(true);
    }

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

    /**
     * ViewPager creates pages on demand, and each page's root view doubles as its key object.
     */
    private class Adapter_FullScreenProductAdapter extends PagerAdapter {
        private Context context;
        private LayoutInflater inflater;
        ArrayList<ProductDetails> myArrList_products_details;
        int position;

        public Adapter_FullScreenProductAdapter(Context context, ArrayList<ProductDetails> myArrList_products_details, int position) {
            this.context = context;
            this.myArrList_products_details = myArrList_products_details;
            this.position = position;
        }

        @Override
        public int getCount() {
            // Calls size() directly, so the list must be set before the pager asks for its count.
            return myArrList_products_details.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Because of this cast, the root of xml_fullscreen_product_details must be a
            // RelativeLayout, or a ClassCastException is thrown here and in destroyItem.
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewLayout = inflater.inflate(R.layout.xml_fullscreen_product_details, container, false);

            ImageView imgDisplay = viewLayout.findViewById(R.id.imgDisplay);
            Button btnClose = viewLayout.findViewById(R.id.btnClose);
            // Closing pops the most recent back-stack entry, returning to whatever was shown
            // before this pager.
            btnClose.setOnClickListener(v -> getActivity().getSupportFragmentManager().popBackStack());
            Button btnEnquiry = viewLayout.findViewById(R.id.btn_enquiry);
            TextView tv_product_name = viewLayout.findViewById(R.id.tv_product_name);
            TextView tv_technical_details = viewLayout.findViewById(R.id.tv_technical_details);
            WebView webViewProductDetails = viewLayout.findViewById(R.id.webViewProductDetails);
            TextView tv_dose = viewLayout.findViewById(R.id.tv_dose);
            LinearLayout ll_dosage = viewLayout.findViewById(R.id.ll_dosage);


            btnEnquiry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // The final page index is captured, so the enquiry always uses the product of
                    // the page the button sits on.
                    bundle.putString("product_id", myArrList_products_details.get(position).getFld_product_id());
                    bundle.putString("product_name", myArrList_products_details.get(position).getFld_product_name());
                    Fragment_Enquiry fragment_enquiry = new Fragment_Enquiry();
                    fragment_enquiry.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // add keeps this pager underneath, and addToBackStack lets Back return to it.
                    fragmentTransaction.add(R.id.content_frame, fragment_enquiry);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });

            // Both branches hide tv_dose and ll_dosage, so the dosage section is hidden for every
            // product.
            if (myArrList_products_details.get(position).getFld_product_name().contains("G5 Granules")) {
                ll_dosage.setVisibility(View.GONE);
                tv_dose.setVisibility(View.GONE);
            } else {
                tv_dose.setVisibility(View.GONE);
                ll_dosage.setVisibility(View.GONE);
            }

            // tapping the image opens it full screen
            imgDisplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The viewer gets the same list and this page's index, so it shows the image
                    // of the product that was tapped.
                    bundle.putInt("position", position);
                    Fragment_FullScreenViewActivity fragment_fullScreenViewActivity = new Fragment_FullScreenViewActivity();
                    fragment_fullScreenViewActivity.setArguments(bundle);
                    fragment_fullScreenViewActivity.setMyArrList_product_details(myArrList_products_details);
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(R.id.content_frame, fragment_fullScreenViewActivity);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });

            String fld_product_path = myArrList_products_details.get(position).getFld_product_path();
            // Only spaces are escaped: a path of new seed.png becomes new%20seed.png, and other
            // characters pass through unchanged.
            String fnewVal = fld_product_path.replaceAll(" ", "%20");

            // The check uses the unescaped path after trimming, so a path of only spaces counts as
            // empty and shows the placeholder image.
            if (fld_product_path.trim().length() > 0) {
                // For example, IMAGE_URL followed by products/ and then new%20seed.png.
                String imagepath = ClassGlobal.IMAGE_URL + "products/" + fnewVal;
                try {
                    imgDisplay.setVisibility(View.VISIBLE);
                    Picasso.get().load(imagepath).into(imgDisplay, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {
                            // A failed download replaces the image with the noimage placeholder.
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

            tv_product_name.setText(myArrList_products_details.get(position).getFld_product_name());
            // loadDataWithBaseURL takes the product contents as plain HTML text, so '#' and '%' stay
            // as they are; a null content value reaches the WebView as it is.
            webViewProductDetails.loadDataWithBaseURL(null, myArrList_products_details.get(position).getFld_product_contents(), "text/html; charset=utf-8", "UTF-8", null);

            // The page must be added to the container and returned, since isViewFromObject and
            // destroyItem compare and remove this same view.
            container.addView(viewLayout);

            return viewLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned for that page.
            container.removeView((RelativeLayout) object);

        }
    }

    /**
     * Binds an array of strings to list_item_crop_benefites rows, each one underlined and
     * clickable.
     */
    public class RecyclerViewAdapterGrid extends RecyclerView.Adapter<Fragment_FullScreenProduct.RecyclerViewHolder> {
        private Context context;
        String[] succesStories;

        public RecyclerViewAdapterGrid(Context context, String[] succesStories) {
            this.context = context;
            this.succesStories = succesStories;
        }

        @Override
        public int getItemCount() {
            // A null array counts as zero rows.
            return succesStories != null ? succesStories.length : 0;
        }

        @Override
        public void onBindViewHolder(final Fragment_FullScreenProduct.RecyclerViewHolder holder, final int position) {
            SpannableString spannableString = new SpannableString(succesStories[position]);
            // The underline spans the whole string, from index 0 to its length.
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);

            holder.tv_benefites.setText(spannableString);
            holder.tv_benefites.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // First tries a view intent limited to the package named there, with the
                        // string as extra text. If no activity matches, the
                        // ActivityNotFoundException falls back to viewing the string parsed as a
                        // URI, and any other exception, including one from the fallback, shows a
                        // toast.
                        Intent sharingIntent = new Intent(Intent.ACTION_VIEW);
                        sharingIntent.setType("text/plain");
                        sharingIntent.setPackage("com.youtube.android");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, "" + succesStories[position]);
                        try {
                            startActivity(sharingIntent);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("" + succesStories[position])));
                        }
                    } catch (Exception a) {
                        Toast.makeText(getActivity(), " Unable To Open Link.....!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }

        @Override
        public Fragment_FullScreenProduct.RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_crop_benefites, parent, false);
            return new RecyclerViewHolder(view);
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position gives every row its own view type, so a holder made for one
            // row is not reused for another.
            return position;
        }
    }

    /**
     * Only tv_benefites is looked up; tv_readmore stays null.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView tv_benefites, tv_readmore;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            tv_benefites = itemView.findViewById(R.id.tv_benefites);
        }
    }
}
