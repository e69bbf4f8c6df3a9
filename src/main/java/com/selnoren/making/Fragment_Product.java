/*
 * Lists products given through setMyArrList_product_details. init binds the list to a vertical
 * RecyclerView when it is non-empty and shows a toast otherwise. Each row shows the name, the
 * short details and an image loaded with Picasso from IMAGE_URL plus "products/". Tapping a row
 * adds Fragment_FullScreenProduct over content_frame, passing it the tapped position and the same
 * list, and puts that transaction on the back stack.
 */
package com.selnoren.making;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnoren.ClassGlobal;
import com.selnoren.R;
import com.selnoren.model.ProductDetails;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Fragment_Product extends Fragment{

	View rootview;

	ProductsAdapter productsArrayAdapter;
	RecyclerView rv_product; 
	ProgressDialog dialog;
	ArrayList<ProductDetails> MyArrList_product_details = new ArrayList<>();

	/**
	 * Must be called before the view is created, because init reads the list only once.
	 */
	public void setMyArrList_product_details(ArrayList<ProductDetails> myArrList_product_details) {
		this.MyArrList_product_details = myArrList_product_details;
		// the list is in no saved state, so the instance is kept when the activity is recreated
		setRetainInstance(true);
	}

	/**
	 * Set from the "crop_id" and "crop_name" arguments when arguments are present.
	 */
	String Crop_name, Crop_id;

	public Fragment_Product() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootview =  inflater.inflate(R.layout.xml_product, container, false);


		init();
		return rootview;

	}


	public void init() {

		ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
		LinearLayout ll_logo = getActivity().findViewById(R.id.ll_logo);
		LinearLayout ll_menu = getActivity().findViewById(R.id.ll_menu);
		ll_menu.setVisibility(View.VISIBLE);
		ll_logo.setVisibility(View.VISIBLE);

		if (getArguments() != null) {


			Crop_id = getArguments().getString("crop_id");
			Crop_name = getArguments().getString("crop_name");

		}
		rv_product = rootview.findViewById(R.id.rv_product);
		// With an empty list no adapter is attached, and only the toast appears.
		if (MyArrList_product_details.size() > 0) {
			rv_product.setHasFixedSize(true);
			productsArrayAdapter = new ProductsAdapter(getActivity(), MyArrList_product_details);
			RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
			rv_product.setLayoutManager(mLayoutManager);
			rv_product.setItemAnimator(new DefaultItemAnimator());
			rv_product.setAdapter(productsArrayAdapter);
			productsArrayAdapter.notifyDataSetChanged();

		} else {
			Toast.makeText(getActivity(), "No Match Record Found", Toast.LENGTH_SHORT).show();
		}
	}

	public void onResume() {
		ClassGlobal.getOnResumeBackground(getActivity());
		super.onResume();
	}


	public void onPause() {
		ClassGlobal.getOnPouseBackground();
		super.onPause();
	}


	/**
	 * Binds the list it is given to rows and hands the same list on to the full-screen view.
	 */
	private class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.MyViewHolder> {
		ArrayList<ProductDetails> MyArrList_product_details;
		Context mContext;

		public class MyViewHolder extends RecyclerView.ViewHolder {
			ImageView iv_product;
			ImageView iv_product_name;
			TextView tv_product_name;
			TextView tv_short_details;
			TextView tv_success_stories;
			TextView tv_crops;
			TextView tv_dose;
			View view;
			int position;
			ProgressBar progressView;

			/**
			 * Only the image, name, short details and progress views are looked up here; the
			 * holder's other view fields stay null.
			 */
			public MyViewHolder(View view) {
				super(view);
				this.view = view;
				iv_product = view.findViewById(R.id.iv_product);
				tv_product_name = view.findViewById(R.id.tv_product_name);
				tv_short_details = view.findViewById(R.id.tv_short_details);
				progressView = view.findViewById(R.id.progressView);
			}
		}

		public ProductsAdapter(Context mContext, ArrayList<ProductDetails> MyArrList_product_details) {
			this.MyArrList_product_details = MyArrList_product_details;
			this.mContext = mContext;
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.list_item_product, parent, false);

			return new MyViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(final MyViewHolder holder, final int position) {
			final String product_name = MyArrList_product_details.get(position).getFld_product_name();
			String product_path = MyArrList_product_details.get(position).getFld_product_path();
			String product_ptype = MyArrList_product_details.get(position).getFld_product_short_details();
			// Only spaces are encoded, so "seed pack.jpg" becomes "seed%20pack.jpg"; other
			// characters reach the URL unchanged.
			String path1 = product_path.replaceAll(" ", "%20");
			holder.tv_product_name.setText(product_name);
			holder.tv_short_details.setText(product_ptype);

			holder.position = position;
			// A blank or whitespace-only path skips loading and shows the noimage placeholder
			// without the spinner.
			if (product_path.trim().length() > 0) {
				final String product_image_url = ClassGlobal.IMAGE_URL + "products/" + path1;
				try {

					holder.progressView.setVisibility(ProgressBar.VISIBLE);
					holder.iv_product.setVisibility(ImageView.VISIBLE);
					// Held in a final local so the Picasso callback can hide this row's spinner
					// once loading ends.
					final ProgressBar progress = holder.progressView;

					Picasso.get()
							.load(product_image_url)
							.into(holder.iv_product, new Callback() {
								@Override
								public void onSuccess() {

									progress.setVisibility(View.GONE);
								}

								@Override
								public void onError(Exception e) {

									progress.setVisibility(View.GONE);
									// If loading fails, the spinner is hidden and the noimage
									// placeholder is shown.
									holder.iv_product.setImageResource(R.mipmap.noimage);
								}
							});

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				holder.iv_product.setVisibility(ImageView.VISIBLE);
				holder.progressView.setVisibility(ProgressBar.GONE);
				holder.iv_product.setImageResource(R.mipmap.noimage);
			}


			holder.view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The position travels in the arguments, while the list is handed over
					// directly.
					bundle.putInt("position", position);
					Fragment_FullScreenProduct fragment_FullScreenProduct = new Fragment_FullScreenProduct();
					fragment_FullScreenProduct.setArguments(bundle);
					fragment_FullScreenProduct.setMyArrList_product_details(MyArrList_product_details);
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					// The transaction adds rather than replaces, so this list stays underneath and
					// Back returns to it.
					fragmentTransaction.add(R.id.content_frame,
							fragment_FullScreenProduct);
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();

				}
			});

		}

		@Override
		public int getItemCount() {
			// Returns 0 when the list is null, so an empty adapter shows no rows.
			return MyArrList_product_details != null ? MyArrList_product_details.size() : 0;
		}
	}

}
