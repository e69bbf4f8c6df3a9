/*
 * Shows product categories in a horizontal, endlessly looping carousel, with the centred
 * category's description in a text view below it. The category JSON comes from one of two places:
 * a server POST when the stored "isGetProduct" flag is true, or the response cached in the
 * "adasca" preferences when it is false. A fetch that yields at least one category caches the
 * response and clears the flag. Both paths feed the same parser, which fills the shared category
 * list and sets up the carousel. Tapping a category adds Fragment_Product on the back stack and
 * hands it that category's products.
 */
package com.selnoren.making;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.selnoren.ClassGlobal;
import com.selnoren.R;
import com.selnoren.model.ProductCategory;
import com.selnoren.model.ProductDetails;
import com.selnoren.utils.ClassConnectionDetector;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Category_Product extends Fragment implements DiscreteScrollView.OnItemChangedListener, View.OnClickListener {
    View rootview;
    RecyclerView rv_category;
    ClassConnectionDetector cd;
    /**
     * Shared by the parser, the carousel adapter and the item-change callback; the parser clears
     * and refills this one instance, so the adapter built over it reads the same list.
     */
    ArrayList<ProductCategory> MyArrList_category_details;
    ProgressDialog dialog;
    DiscreteScrollView picker;
    TextView tvCategoryDescription1;
    private InfiniteScrollAdapter infiniteAdapter;
    String products;
    CategoryAdapter categoryArrayAdapter;
    /**
     * Read from preferences in init with a default of true, so a first launch always fetches; the
     * success path of getCategoryProduct writes it back as false.
     */
    boolean isGetProduct;
    private RequestQueue requestQueue;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_category_crop, container, false);
        // init looks up views through rootview, so the layout must be inflated first.
        init();
        return rootview;
    }

    public void init() {
        // The same preferences file is written in getCategoryProduct's success path, which is
        // where the flag and the cached response come from.
        SharedPreferences preferences = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
        isGetProduct = preferences.getBoolean("isGetProduct", true);

        /*---Hide Or Show Layout Component---*/
        ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
        LinearLayout ll_logo=getActivity().findViewById(R.id.ll_logo);
        LinearLayout ll_menu=getActivity().findViewById(R.id.ll_menu);

        ll_menu.setVisibility(View.VISIBLE);

        MyArrList_category_details = new ArrayList<>();

        rv_category = rootview.findViewById(R.id.rv_category);
        picker = rootview.findViewById(R.id.picker);
        tvCategoryDescription1 = rootview.findViewById(R.id.tvCategoryDescription1);

        cd = new ClassConnectionDetector(getActivity());
        // With the flag set, data comes only from the network and an offline device sees just the
        // toast; with it cleared, the cached response is parsed and no request is made, for as
        // long as the flag stays false.
        if (isGetProduct) {
            if (cd.isConnectingToInternet()) {
                getCategoryProduct();
            }
            else
                {
                Toast.makeText(getActivity(), "No Internet connection !!!!!", Toast.LENGTH_SHORT).show();
            }
        } else {
            // If nothing was cached, the default string is not a JSON array, so the parser catches
            // the failure and ends at its no-record toast.
            products = preferences.getString("products","");
            ParseJSON_category_product(products);
        }
    }

    /**
     * POSTs with no parameters and shows a non-cancelable dialog until Volley reports success or
     * error. One RequestQueue serves the fragment and is stopped in onDestroy.
     */
    private void getCategoryProduct() {

        // This local dialog shadows the field of the same name; the callbacks below dismiss this
        // instance.
        final ProgressDialog dialog=new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();;
        StringRequest jsonreq=new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "get_category_product_details", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A response can arrive after the fragment is detached, when getActivity() returns
                // null; returning early keeps the code below from using it.
                if (!isAdded()) return;
                dialog.dismiss();
                // Parsing runs before caching, so only a response that gave categories is stored
                // and clears the flag; any other response is asked for again on the next open.
                ParseJSON_category_product(response);
                if (MyArrList_category_details.size() > 0) {
                    SharedPreferences preferences = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("products",response);
                    editor.putBoolean("isGetProduct",false);
                    editor.commit();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (!isAdded()) return;
                dialog.dismiss();
                ClassGlobal.showResponseError(getActivity(), volleyError, null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The POST body carries no fields.
                return new HashMap<String, String>();
            }
        };
        // 25000 ms is the timeout for each attempt; the retry count and backoff use Volley's
        // defaults.
        jsonreq.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The queue is created on first use and kept in a field so onDestroy can stop it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(jsonreq);
    }

    private void ParseJSON_category_product(String response) {
        try {

            // Expects a top-level array of category objects, each holding a "product" array; a
            // missing key or a wrong type throws and jumps to the catch.
            JSONArray jsonarray = new JSONArray(response);

            // An empty array leaves the current list untouched.
            if (jsonarray.length() > 0) {

                // Clearing before the refill keeps repeated parses from duplicating entries; if a
                // later element throws, the list keeps only the categories parsed before it.
                MyArrList_category_details.clear();

                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);

                    JSONArray jsonArrayproduct = jsonobject.getJSONArray("product");
                    ArrayList<ProductDetails> myArrList_product=new ArrayList<ProductDetails>();
                    // Each product needs all six string fields; getString throws on a missing one,
                    // and that aborts the whole parse.
                    for(int k=0; k < jsonArrayproduct.length();k++){
                        ProductDetails productDetails=new ProductDetails(
                                jsonArrayproduct.getJSONObject(k).getString("fld_product_id"),
                                jsonArrayproduct.getJSONObject(k).getString("fld_product_name"),
                                jsonArrayproduct.getJSONObject(k).getString("fld_product_path"),
                                jsonArrayproduct.getJSONObject(k).getString("fld_product_contents"),
                                jsonArrayproduct.getJSONObject(k).getString("fld_product_dosage"),
                                jsonArrayproduct.getJSONObject(k).getString("fld_product_short_details")
                        );
                        myArrList_product.add(productDetails);
                    }

                    ProductCategory category = new ProductCategory(
                            jsonobject.getString("fld_category_id"),
                            jsonobject.getString("fld_category_name"),
                            jsonobject.getString("fld_category_path"),
                            jsonobject.getString("fld_category_description"),
                            myArrList_product
                    );
                    MyArrList_category_details.add(category);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs whether or not parsing threw, so a partly filled list is still shown.
        if (MyArrList_category_details.size() > 0) {
            picker.setOrientation(DSVOrientation.HORIZONTAL);
            picker.addOnItemChangedListener(this);
            // Wrapping makes the list loop endlessly, so adapter positions are no longer list
            // indices; onCurrentItemChanged has to map them back.
            infiniteAdapter = InfiniteScrollAdapter.wrap(new CategoryAdapter(getActivity(), MyArrList_category_details));
            picker.setAdapter(infiniteAdapter);
            // Duration in milliseconds of the animation when the carousel moves to another item.
            picker.setItemTransitionTimeMillis(2100);
            // Items away from the centre shrink to 80% of their size.
            picker.setItemTransformer(new ScaleTransformer.Builder()
                    .setMinScale(0.8f)
                    .build());

            // Shows the first category's description as soon as the list is ready, without waiting
            // for a scroll callback.
            onItemChanged(MyArrList_category_details.get(0));
        } else {
            Toast.makeText(getActivity(), "No Match Record Found", Toast.LENGTH_SHORT).show();
        }
    }

    private void onItemChanged(ProductCategory item) {
        tvCategoryDescription1.setText(item.getFld_category_description());
    }

    @Override
    public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder viewHolder, int adapterPosition) {
        // The wrapped adapter reports positions in its looping range; getRealPosition turns one
        // back into an index within MyArrList_category_details.
        int positionInDataSet = infiniteAdapter.getRealPosition(adapterPosition);
        onItemChanged(MyArrList_category_details.get(positionInDataSet));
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

    @Override
    public void onClick(View view) {

    }
    /**
     * Inner, non-static class, so the click handler can use the enclosing fragment's
     * getActivity().
     */
    private class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {
        ArrayList<ProductCategory> MyArrList_category_details;
        Context mContext;

        public CategoryAdapter(Context mContext, ArrayList<ProductCategory> MyArrData) {
            this.MyArrList_category_details = MyArrData;
            this.mContext = mContext;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder  {
            public TextView tv_category_name;
            public ImageView iv_product;
            public LinearLayout llCategory;
            public ProgressBar progressView;

            public MyViewHolder(View view) {
                super(view);

                tv_category_name = view.findViewById(R.id.tv_category_name);
                iv_product = view.findViewById(R.id.iv_product);
                llCategory = view.findViewById(R.id.llCategory);
                progressView = view.findViewById(R.id.progressView);

            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_category, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // The fields are read once per bind and kept in finals, because the click listener
            // below captures them.
            final String fld_product_category = MyArrList_category_details.get(position).getFld_category_name();
            final String fld_crop_id = MyArrList_category_details.get(position).getFld_category_id();
            String fld_category_path = MyArrList_category_details.get(position).getFld_category_path();
            final String fld_product_description = MyArrList_category_details.get(position).getFld_category_description();
            final ArrayList<ProductDetails> productDetailsArrayList = MyArrList_category_details.get(position).getProduct();
            // Spaces are escaped for the image URL; for example, "seed oil.png" becomes
            // "seed%20oil.png".
            final String fld_category_path1 = fld_category_path.replaceAll(" ", "%20");

            // A blank or whitespace-only path skips the network and shows the placeholder image.
            if(fld_category_path.trim().length() > 0) {
                String str_image_path = ClassGlobal.IMAGE_URL + "category/"
                        + fld_category_path1;
                try {
                    // The spinner stays visible until one of Picasso's callbacks hides it.
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.iv_product.setVisibility(View.VISIBLE);
                    Picasso.get()
                            .load(str_image_path)
                            .into(holder.iv_product, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    holder.progressView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(Exception e) {
                                    holder.progressView.setVisibility(View.GONE);
                                    // A failed load swaps in the placeholder image.
                                    holder.iv_product.setImageResource(R.mipmap.noimage);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Both views are set explicitly because holders are recycled and may keep the
                // state of an earlier bind.
                holder.iv_product.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.GONE);
                holder.iv_product.setImageResource(R.mipmap.noimage);
            }
            holder.tv_category_name.setText(fld_product_category);

            // Opens the product list for this category; the id and name go in as arguments under
            // the keys "crop_id" and "crop_name".
            holder.llCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("crop_id",fld_crop_id);
                    bundle.putString("crop_name",fld_product_category);

                    Fragment_Product fragment = new Fragment_Product();
                    // The product list is handed over through a setter instead of the bundle, so
                    // it is not part of the new fragment's arguments.
                    fragment.setMyArrList_product_details(productDetailsArrayList);
                    fragment.setArguments(bundle);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // add keeps this fragment beneath the new one; together with addToBackStack,
                    // Back removes the product screen and returns here.
                    transaction.add(R.id.content_frame, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 when no list was given.
            return MyArrList_category_details != null ? MyArrList_category_details.size() : 0;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the fragment's queue when the fragment is destroyed; the callbacks also check
        // isAdded in case a response is already being delivered.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
