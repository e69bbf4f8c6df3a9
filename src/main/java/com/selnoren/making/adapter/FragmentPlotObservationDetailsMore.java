/*
 * Shows one plot observation in read-only form. The text fields and up to four image names come
 * from the fragment's arguments Bundle. onCreateView inflates the layout and then calls init,
 * which reads the Bundle, finds each view in the inflated layout and fills it in. Each of the four
 * images is fetched with Picasso from ClassGlobal.IMAGE_URL plus "plot_images/" plus its name.
 * Only an image that loads becomes clickable, and a click opens LargeImageViewActivity with the
 * same URL. With no arguments set, the layout is returned exactly as inflated.
 */
package com.selnoren.making.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selnoren.ClassGlobal;
import com.selnoren.R;
import com.selnoren.making.Activity.LargeImageViewActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class FragmentPlotObservationDetailsMore extends Fragment {

    /**
     * The inflated root. It is set before init runs because every findViewById in init goes
     * through it.
     */
    private View myview;
    /**
     * Copies of the argument strings. The image names are read again later, inside click handlers,
     * to rebuild each full URL.
     */
    String employeeName, Date, Stage, Remark, diagnosis, recommendation, drip, foliar, cultural, farmer_feedback, vapl_feedback,remark_1,remark_2,remark_3,remark_4,image_1,image_2,image_3,image_4;
    TextView tvEmployeeName, tvDate, tvStage, tvRemark, tvdiagnosis, tvrecommendation, tvdrip, tvfoliar, tvcultural, tvfarmer_feedback, tvvapl_feedback,etRemark1,etRemark2,etRemark3,etRemark4;
    ImageView ivImg1,ivImg2,ivImg3,ivImg4;

    public FragmentPlotObservationDetailsMore() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment framework, which adds the
        // returned view to the container itself.
        myview = inflater.inflate(R.layout.xml_plot_observation_details_more, container, false);

        // Must come after the inflate above, because init looks up views in myview.
        init();
        return myview;
    }

    private void init() {
        // All lookups and loads sit inside this null check, so a fragment created without
        // arguments shows only the empty layout.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Bundle.getString returns null for a missing key, and TextView.setText treats null as
            // empty text, so a missing field shows blank.
            employeeName = bundle.getString("employeeName");
            Date = bundle.getString("Date");
            Stage = bundle.getString("Stage");
            Remark = bundle.getString("Remark");
            diagnosis = bundle.getString("diagnosis");
            recommendation = bundle.getString("recommendation");
            drip = bundle.getString("drip");
            foliar = bundle.getString("foliar");
            cultural = bundle.getString("cultural");
            farmer_feedback = bundle.getString("farmer_feedback");
            vapl_feedback = bundle.getString("vapl_feedback");

            // These are file names, not URLs. Each one is appended to ClassGlobal.IMAGE_URL plus
            // "plot_images/" when it is loaded or opened.
            image_1 = bundle.getString("image_1");
            image_2 = bundle.getString("image_2");
            image_3 = bundle.getString("image_3");
            image_4 = bundle.getString("image_4");

            // The four remarks are shown in the etRemark views, and nothing here reads their text
            // back.
            remark_1 = bundle.getString("remark_1");
            remark_2 = bundle.getString("remark_2");
            remark_3 = bundle.getString("remark_3");
            remark_4 = bundle.getString("remark_4");

            tvEmployeeName = myview.findViewById(R.id.tvEmployeeName);
            tvDate = myview.findViewById(R.id.tvDate);
            tvStage = myview.findViewById(R.id.tvStage);
            tvRemark = myview.findViewById(R.id.tvRemark);
            tvdiagnosis = myview.findViewById(R.id.tvdiagnosis);
            tvrecommendation = myview.findViewById(R.id.tvrecommendation);
            tvdrip = myview.findViewById(R.id.tvdrip);
            tvfoliar = myview.findViewById(R.id.tvfoliar);
            tvcultural = myview.findViewById(R.id.tvcultural);
            tvfarmer_feedback = myview.findViewById(R.id.tvfarmer_feedback);
            tvvapl_feedback = myview.findViewById(R.id.tvvapl_feedback);

            etRemark1 = myview.findViewById(R.id.etRemark1);
            etRemark2 = myview.findViewById(R.id.etRemark2);
            etRemark3 = myview.findViewById(R.id.etRemark3);
            etRemark4 = myview.findViewById(R.id.etRemark4);

            ivImg1 = myview.findViewById(R.id.ivImg1);
            ivImg2 = myview.findViewById(R.id.ivImg2);
            ivImg3 = myview.findViewById(R.id.ivImg3);
            ivImg4 = myview.findViewById(R.id.ivImg4);

            // The text goes in before the image loads start, so it shows while the images are
            // still being fetched.
            tvEmployeeName.setText(employeeName);
            tvDate.setText(Date);
            tvStage.setText(Stage);
            tvRemark.setText(Remark);
            tvdiagnosis.setText(diagnosis);
            tvrecommendation.setText(recommendation);
            tvdrip.setText(drip);
            tvfoliar.setText(foliar);
            tvcultural.setText(cultural);
            tvfarmer_feedback.setText(farmer_feedback);
            tvvapl_feedback.setText(vapl_feedback);

            etRemark1.setText(remark_1);
            etRemark2.setText(remark_2);
            etRemark3.setText(remark_3);
            etRemark4.setText(remark_4);

            // Picasso hands the result to a Target instead of straight to an ImageView, so the
            // code can also attach the click handler once the bitmap arrives. A null image_1 is
            // concatenated as the text "null", and the request is made for that path.
            Picasso.get().load(ClassGlobal.IMAGE_URL + "plot_images/" + image_1).
                    error(R.drawable.ic_add_image).
                    into(new Target() {
                        @Override
                        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                            // The click handler is set only here, so an image that fails to load
                            // opens nothing when tapped.
                            ivImg1.setImageBitmap(bitmap);
                            ivImg1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The activity gets the full URL, not the file name, under the
                                    // key "image_url".
                                    Intent intent=new Intent(getActivity(), LargeImageViewActivity.class);
                                    intent.putExtra("image_url",ClassGlobal.IMAGE_URL + "plot_images/" + image_1);
                                    getActivity().startActivity(intent);
                                }
                            });
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });

            // Same flow as the first image, for image_2 and ivImg2.
            Picasso.get().load(ClassGlobal.IMAGE_URL + "plot_images/" + image_2).
                    error(R.drawable.ic_add_image).
                    into(new Target() {
                        @Override
                        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                            ivImg2.setImageBitmap(bitmap);
                            ivImg2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent=new Intent(getActivity(), LargeImageViewActivity.class);
                                    intent.putExtra("image_url",ClassGlobal.IMAGE_URL + "plot_images/" + image_2);
                                    getActivity().startActivity(intent);
                                }
                            });
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });

            // Same flow as the first image, for image_3 and ivImg3.
            Picasso.get().load(ClassGlobal.IMAGE_URL + "plot_images/" + image_3).
                    error(R.drawable.ic_add_image).
                    into(new Target() {
                        @Override
                        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                            ivImg3.setImageBitmap(bitmap);
                            ivImg3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent=new Intent(getActivity(), LargeImageViewActivity.class);
                                    intent.putExtra("image_url",ClassGlobal.IMAGE_URL + "plot_images/" + image_3);
                                    getActivity().startActivity(intent);
                                }
                            });
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });

            // Same flow as the first image, for image_4 and ivImg4.
            Picasso.get().load(ClassGlobal.IMAGE_URL + "plot_images/" + image_4).
                    error(R.drawable.ic_add_image).
                    into(new Target() {
                        @Override
                        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                            ivImg4.setImageBitmap(bitmap);
                            ivImg4.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent=new Intent(getActivity(), LargeImageViewActivity.class);
                                    intent.putExtra("image_url",ClassGlobal.IMAGE_URL + "plot_images/" + image_4);
                                    getActivity().startActivity(intent);
                                }
                            });
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });
        }

    }
}
