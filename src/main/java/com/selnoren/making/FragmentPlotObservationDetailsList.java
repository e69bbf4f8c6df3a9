/*
 * Lists the field observations recorded for one farmer's plot and opens either a form for a new
 * observation or a full-detail screen for an existing one. The farmer, crop, variety, plot and
 * cultivation date arrive as fragment arguments and fill the header in init(). Each onResume
 * refetches the observations from the server when a connection is available, so returning from
 * either pushed screen reloads the list. The response replaces the shared list and attaches a
 * fresh ObservationAdapter, which renders rows through the private ViewHolder. Both pushed screens
 * replace the content frame and are added to the back stack.
 */
package com.selnoren.making;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnoren.ClassGlobal;
import com.selnoren.R;
import com.selnoren.making.adapter.FragmentPlotObservationDetailsMore;
import com.selnoren.model.BaseRetroResponse;
import com.selnoren.model.Observation;
import com.selnoren.utils.ClassConnectionDetector;
import com.selnoren.utils.MyRetrofit;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentPlotObservationDetailsList extends Fragment {

    TextView tvFarmerName,tvDate,tvPlot;
    Button btnNewObservation;
    private View myview;
    RecyclerView rvObservation;
    /**
     * The list object is handed to each new adapter without copying, so clearing it here also
     * empties whatever adapter currently shows it.
     */
    private ArrayList<Observation> arrayListObservation = new ArrayList<>();
    ClassConnectionDetector cd;
    ObservationAdapter observationAdapter;
    String cropId,cropName,cultivationDate;
    /**
     * Default to empty strings, but init() overwrites the argument-backed ones with whatever the
     * bundle holds, which can be null for missing keys.
     */
    String strCropId="",variety="",farmerId="",strOldFarmername="",plotId,farmerName;
    SharedPreferences prefs;
    String user_id, user_name;
   ImageView ivFragmentHeader;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        myview = inflater.inflate(R.layout.xml_plot_observation_details_list,container,false);
        // The user id sent with the request comes from this preference file, and a missing value
        // becomes an empty string rather than null.
        prefs = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
        user_id = prefs.getString("user_id", "");
        user_name = prefs.getString("user_name", "");

        // init() needs myview to be inflated first because every findViewById call runs on it.
        init();
        return  myview;
    }

    /**
     * Reads the arguments, binds the header views and wires the new-observation button. With no
     * arguments bundle every argument field stays at its default, and the header shows "-" for the
     * farmer name and date.
     */
    public void init()
    {
        cd = new ClassConnectionDetector(getActivity());
        Bundle bundle = getArguments();
        if (bundle != null) {
            cropId=bundle.getString("cropId");
            cropName=bundle.getString("cropName");
            cultivationDate=bundle.getString("cultivationDate");
            farmerId=bundle.getString("farmerId");
            farmerName=bundle.getString("farmerName");
            plotId=bundle.getString("plotId");
            variety=bundle.getString("variety");

        }


        btnNewObservation =myview.findViewById(R.id.btnNewObservation);
        rvObservation=myview.findViewById(R.id.rvObservation);
        tvFarmerName=myview.findViewById(R.id.tvFarmerName);
        tvDate=myview.findViewById(R.id.tvDate);
        tvPlot=myview.findViewById(R.id.tvPlot);

        tvFarmerName.setText(farmerName==null?"-":farmerName);
        tvDate.setText(cultivationDate==null?"-":cultivationDate);

        // The plot line is blank only when both crop name and variety are null; otherwise it reads
        // as crop name followed by the variety in brackets, e.g. "Grapes (Thompson)".
        tvPlot.setText(cropName==null && variety==null ? "" : cropName+" ("+variety+")");
        btnNewObservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards the farmer and plot context to the new-observation screen, building the
                // plot name the same way as the header text so the two match.
                Bundle bundle = new Bundle();
                bundle.putString("farmerName",farmerName);
                bundle.putString("farmerId",farmerId);
                bundle.putString("plotId",plotId);
                bundle.putString("plotName",cropName==null && variety==null ? "" : cropName+" ("+variety+")");
                bundle.putString("plotCultivationDate",cultivationDate);


                FragmentPlotObservationDetails fragmentPlotObservationDetails = new FragmentPlotObservationDetails();
                fragmentPlotObservationDetails.setArguments(bundle);
                FragmentTransaction transaction =
                        getActivity().getSupportFragmentManager().beginTransaction();
                // Replace whatever is in the fragment_container view with this fragment,
                // and add the transaction to the back stack
                transaction.replace(R.id.content_frame, fragmentPlotObservationDetails);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }

    @Override
    public void onResume() {
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
        // The fetch runs on every resume, not just on first creation, so an observation added on
        // the pushed screen appears when the user comes back.
        if (cd.isConnectingToInternet()) {
            getObservationDetails();
        }
    }

    /**
     * Posts the user id and farmer id, shows a non-cancelable progress dialog until a reply
     * arrives, and rebuilds the list from the result. The request carries no plot id, so the
     * server decides which of the farmer's observations come back.
     */
    public void getObservationDetails() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Loading please wait..");

        progressDialog.setCancelable(false);
        progressDialog.show();

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("userId", user_id);
        hashMap.put("farmerId", farmerId);
        Call<BaseRetroResponse<ArrayList<Observation>>> responseCall = MyRetrofit.getRetrofitAPI().getObservationDetails(hashMap);

        responseCall.enqueue(new Callback<BaseRetroResponse<ArrayList<Observation>>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<ArrayList<Observation>>> call, Response<BaseRetroResponse<ArrayList<Observation>>> response) {
                // A reply can arrive after the user has left this screen; returning here avoids
                // calling getActivity() or touching views while the fragment is detached.
                if (!isAdded()) return;
                progressDialog.dismiss();
                // The old list is cleared before the new one is assigned. The adapter built last
                // time holds that same list object, so it is told at once and shows no rows even if
                // the request later fails to parse.
                arrayListObservation.clear();
                if (observationAdapter != null) observationAdapter.notifyDataSetChanged();
                try {

                    BaseRetroResponse<ArrayList<Observation>> baseRetroResponse = response.body();
                    // A null body throws here. The catch block then shows the exception text as a
                    // toast, and the list stays empty. A null result counts as an empty list.
                    arrayListObservation = baseRetroResponse.getResult() != null ? baseRetroResponse.getResult() : new ArrayList<>();

                    // An empty result skips building a new adapter, so the adapter from the
                    // previous load, already emptied above, stays attached and no rows are shown.
                    if(arrayListObservation.size()>0){
                        for (int i=0;i<arrayListObservation.size();i++){
                            // If any observation carries plot status "1", the new-observation
                            // button is hidden; a single matching row is enough, and a later row
                            // without it does not bring the button back.
                            if(arrayListObservation.get(i).getFld_plot_status().matches("1")){
                                btnNewObservation.setVisibility(View.GONE);
                            }
                        }
                      // A new adapter and layout manager are set on each successful load instead
                      // of reusing the old adapter, because the field now points at a different
                      // list object than the one the old adapter holds.
                      observationAdapter =  new ObservationAdapter(getActivity(), arrayListObservation);

                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
                        rvObservation.setLayoutManager(layoutManager);
                        rvObservation.setItemAnimator(new DefaultItemAnimator());
                        rvObservation.setAdapter(observationAdapter);
                        observationAdapter.notifyDataSetChanged();
                    }else{
                        Toast.makeText(getActivity(),"Observation Not Available!",Toast.LENGTH_SHORT).show();
                    }

                }catch (Exception e) {

                    Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<ArrayList<Observation>>> call, Throwable t) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                // Any transport failure, such as no network or a timeout, shows the same fixed
                // message; the list keeps its current contents.
                Toast.makeText(getActivity(), "Internal Server Error.!Please Try Later.!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onPause() {
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }

    /**
     * Holds the four text views and the more-details icon of one row from
     * list_item_observation_details, looked up once when the row is created.
     */
    private  class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvEmployeeName,tvDate,tvStage,tvRemark;
        ImageView tv_moreDetails;
        public ViewHolder(View view) {
            super(view);
            tvEmployeeName=view.findViewById(R.id.tvEmployeeName);
            tvDate=view.findViewById(R.id.tvDate);
            tvStage=view.findViewById(R.id.tvStage);
            tvRemark=view.findViewById(R.id.tvRemark);
            tv_moreDetails=view.findViewById(R.id.tv_moreDetails);
        }
    }

    /**
     * Renders one row per Observation from the list it was built with. getItemCount reads that
     * same list, so a clear() on it from outside shows up here after notifyDataSetChanged.
     */
    public class ObservationAdapter extends RecyclerView.Adapter<ViewHolder> {
        Context context;
        ArrayList<Observation>observations;

        public ObservationAdapter(Context context,ArrayList<Observation>observations)
        {
            this.context=context;
            this.observations=observations;

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_observation_details, parent, false);
            return  new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

           // The final position is captured by the click listener below, which reads the
           // observation again at click time.
           final Observation observationDetails = observations.get(position);
            holder.tvEmployeeName.setText(observationDetails.getFld_adm_name());
            holder.tvDate.setText(observationDetails.getFld_visit_date());
            holder.tvStage.setText(observationDetails.getFld_stage_name());
            holder.tvRemark.setText(observationDetails.getFld_remark());
            holder.tv_moreDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Observation observationDetails = observations.get(position);

                    // Copies every field of the tapped observation into string arguments under
                    // fixed keys, so renaming a key here changes what the detail screen receives.
                    Bundle bundle = new Bundle();
                    bundle.putString("employeeName",observationDetails.getFld_adm_name());
                    bundle.putString("Date",observationDetails.getFld_visit_date());
                    bundle.putString("Stage",observationDetails.getFld_stage_name());

                    bundle.putString("Remark",observationDetails.getFld_remark());
                    bundle.putString("diagnosis",observationDetails.getFld_diagnosis());

                    bundle.putString("recommendation",observationDetails.getFld_recommendation());
                    bundle.putString("drip",observationDetails.getFld_drip());
                    bundle.putString("foliar",observationDetails.getFld_foliar());
                    bundle.putString("cultural",observationDetails.getFld_cultural());
                    bundle.putString("farmer_feedback",observationDetails.getFld_farmer_feedback());
                    bundle.putString("vapl_feedback",observationDetails.getFld_vapl_feedback());
                    bundle.putString("image_1",observationDetails.getFld_image_1());
                    bundle.putString("image_2",observationDetails.getFld_image_2());
                    bundle.putString("image_3",observationDetails.getFld_image_3());
                    bundle.putString("image_4",observationDetails.getFld_image_4());

                    bundle.putString("remark_1",observationDetails.getFld_remark_1());
                    bundle.putString("remark_2",observationDetails.getFld_remark_2());
                    bundle.putString("remark_3",observationDetails.getFld_remark_3());
                    bundle.putString("remark_4",observationDetails.getFld_remark_4());

                    // Opens the detail screen in the same content frame; the back stack entry lets
                    // Back return to this list, which then reloads in onResume.
                    FragmentPlotObservationDetailsMore fragmentPlotObservationDetailsMore = new FragmentPlotObservationDetailsMore();
                    fragmentPlotObservationDetailsMore.setArguments(bundle);
                    FragmentTransaction transaction =
                            getActivity().getSupportFragmentManager().beginTransaction();
                    // Replace whatever is in the fragment_container view with this fragment,
                    // and add the transaction to the back stack
                    transaction.replace(R.id.content_frame, fragmentPlotObservationDetailsMore);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });


        }

        @Override
        public int getItemCount() {
            return observations.size();
        }
    }

}
