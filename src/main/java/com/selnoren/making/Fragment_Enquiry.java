/*
 * Shows an enquiry form, checks its fields in a fixed order when Submit is tapped and reports only
 * the first failure as a toast. Once every check passes and the device is online, it POSTs the
 * form together with the product id and name from the fragment's arguments to
 * "submit_enquiry_details". A "success" status pops the back stack to the screen that opened the
 * form; any other status shows an error toast. The click handler stores the trimmed inputs in
 * fields, and getParams reads those fields when Volley builds the request body.
 */
package com.selnoren.making;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selnoren.ClassGlobal;
import com.selnoren.R;
import com.selnoren.utils.ClassConnectionDetector;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Enquiry extends Fragment {
    View rootview;
    RecyclerView rvFarmerCropGrid;
    Button btn_submit;
    EditText et_name,et_address,et_village,et_mobile_no,et_email;
    private String regEx = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    EditText et_requriment_details;
    /**
     * Filled from the inputs on each Submit tap and read later by getParams.
     */
    String str_name, str_address, str_village, str_mobile_no, str_requriment_details, str_state = "", str_email, str_spicial_personcate = "";
    double latitude, longitude;
    ClassConnectionDetector cd;
    /**
     * product_id defaults to "0" when no arguments are given, which marks a general enquiry.
     * product_name then stays empty.
     */
    String product_id = "0", product_name = "";
    String user_name;
    private RequestQueue requestQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_enquiry, container, false);


        // getString with a default covers a missing key; without arguments the field initialisers
        // stay as they are.
        if (this.getArguments() != null) {
            product_id = getArguments().getString("product_id", "0");
            product_name = getArguments().getString("product_name", "");
        }

        init();
        return rootview;
    }

    private void init() {
        ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
        LinearLayout ll_logo=getActivity().findViewById(R.id.ll_logo);
        LinearLayout ll_menu=getActivity().findViewById(R.id.ll_menu);
        ll_menu.setVisibility(View.VISIBLE);
        ll_logo.setVisibility(View.VISIBLE);

        cd = new ClassConnectionDetector(getActivity());

        et_name = rootview.findViewById(R.id.et_name);
        et_address = rootview.findViewById(R.id.et_address);
        et_mobile_no = rootview.findViewById(R.id.et_mobile_no);
        et_requriment_details = rootview.findViewById(R.id.et_requriment_details);
        et_village = rootview.findViewById(R.id.et_village);
        et_email = rootview.findViewById(R.id.et_email);

        btn_submit = rootview.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes input made only of whitespace count as empty in the checks below.
                str_name = et_name.getText().toString().trim();
                str_address = et_address.getText().toString().trim();
                str_mobile_no = et_mobile_no.getText().toString().trim();
                str_requriment_details = et_requriment_details.getText().toString().trim();
                str_village = et_village.getText().toString().trim();
                str_email = et_email.getText().toString().trim();

                // The checks run in order, so only the first failing field is reported.
                if (str_name.length() == 0) {
                    Toast.makeText(getActivity(), "Please Enter Name", Toast.LENGTH_LONG).show();
                    et_name.requestFocus();
                } else if (str_address.length() == 0) {
                    Toast.makeText(getActivity(), "Please Enter Address", Toast.LENGTH_LONG).show();
                } else if (str_village.length() == 0) {
                    et_village.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter City Name", Toast.LENGTH_LONG).show();
                }  else if (str_mobile_no.length() < 10) {
                    Toast.makeText(getActivity(), "Please Enter Valid Mobile No.", Toast.LENGTH_LONG).show();
                }  else if (str_email.length() > 0 && !str_email.matches(regEx)) {
                    Toast.makeText(getActivity(), "Please Enter Valid Email Id.!", Toast.LENGTH_LONG).show();
                } else if (str_requriment_details.length() == 0) {
                    Toast.makeText(getActivity(), "Please Enter Requriment Details", Toast.LENGTH_LONG).show();
                } else
                {
                    // Connectivity is checked only after every field check has passed.
                    if (cd.isConnectingToInternet()) {
                        submitEnquiryDetails();
                    } else {
                        Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });
    }

    private void submitEnquiryDetails() {
        // The dialog cannot be cancelled, which blocks further taps until one of the callbacks
        // dismisses it.
        final ProgressDialog dialog=new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading");
        dialog.setCancelable(false);
        dialog.show();

        StringRequest jsonreq=new StringRequest(Request.Method.POST, ClassGlobal.Base_Url+ "submit_enquiry_details", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response can arrive after the fragment is detached; returning early avoids
                // calling getActivity() when it returns null.
                if (!isAdded()) return;
                dialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing "status" key throws and lands in the catch; the dialog is already
                    // dismissed by then, and no toast is shown.
                    String statusCode = jsonObject.getString("status");
                    if (statusCode.equals("success")) {
                        Toast.makeText(getActivity(),"Record Inserted Successfully.!",Toast.LENGTH_SHORT).show();
                        // Returns to the screen that opened the form.
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                    else {
                        Toast.makeText(getActivity(),"Error While Submitting Record.!",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
                // Volley calls this when it builds the body, so it sends the field values stored
                // by the last Submit tap.
                final Map<String, String> params = new HashMap<String, String>();
                params.put("full_name", str_name);
                params.put("address", str_address);
                params.put("product_id", product_id);
                params.put("mobile_no", str_mobile_no);
                params.put("message", str_requriment_details);
                params.put("email", str_email);
                params.put("product_name",product_name);
                params.put("city",str_village);

                return params;
            }
        };
        // 25000 ms is the timeout for each attempt; the retry count and backoff use Volley's
        // defaults.
        jsonreq.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(jsonreq);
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
    public void onDestroy() {
        // Stops the fragment's queue when the fragment is destroyed; the callbacks also check
        // isAdded.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
