/*
 * Shows a list of crop plots that can be filtered by farmer and crop, loaded from a remote API
 * through Retrofit. On view creation it reads the user id from a private preferences file and
 * wires the views. If the device is online, it then loads the crop list into the spinner and the
 * unfiltered plot list into the RecyclerView. Typing two or more characters fetches farmer
 * suggestions; picking one sets farmerId, and choosing a crop sets strCropId. Search then resends
 * userId, farmerId and cropId to reload the plots. The filter fields are shared by the listeners
 * and the callbacks, and tapping a plot row opens its observation list with the plot's details as
 * arguments.
 */
package com.selnoren.making;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnoren.ClassGlobal;
import com.selnoren.R;
import com.selnoren.model.BaseRetroResponse;
import com.selnoren.model.CropDetails;
import com.selnoren.model.FarmerDetails;
import com.selnoren.model.PlotDetails;
import com.selnoren.utils.ClassConnectionDetector;
import com.selnoren.utils.MyRetrofit;
import com.selnoren.utils.My_AutoCompleteTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentPlotDetails extends Fragment
{
    boolean isAttend,is_login;

    Button btnNewPlot,btnSearch;
    ClassConnectionDetector cd;
    /**
     * Holds the rows on screen. getPlotDetails clears it before each request and then swaps in the
     * server's list object, so the adapter built afterwards shares that same list.
     */
    private ArrayList<PlotDetails> arrayListPlots =new  ArrayList<PlotDetails>();

    SharedPreferences prefs;
    String user_id,user_name;

    PlotDetailsAdapter plotDetailsAdapter;
    RecyclerView rvPlot;

    Spinner spCropSelection;
    /**
     * These are the filter values sent by getPlotDetails. An empty string and null both mean no
     * filter, because getPlotDetails sends null as "".
     */
    String strCropId="",strFarmerName="",farmerId="";

    My_AutoCompleteTextView autocompleteFarmerName;
    String strOldFarmername="";

    TextView tvHeaderText;

    ImageView ivAddFarmer;
    private ArrayList<FarmerDetails> farmerList =new ArrayList<>();
    private ArrayAdapter<FarmerDetails> farmerDetailsArrayAdapter;

    ProgressBar progressBar_ajax;
    ProgressBar progressBar;
    ImageView ivFragmentHeader;
    /**
     * init inserts progressBar_ajax at index 0 and then takes the last element. On the first run
     * the list has one entry, so progressBar is progressBar_ajax.
     */
    List<ProgressBar> progressBar_Array=new ArrayList<ProgressBar>();

    /**
     * The spinner's positions index this list directly in onItemSelected. It must stay the same
     * list object the spinner adapter was built from.
     */
    private ArrayList<CropDetails> cropArrayList =new ArrayList<>();
    ArrayAdapter<CropDetails> cropArrayAdapter;
    private View myview;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        myview=inflater.inflate(R.layout.xml_plot_list, container, false);

        // With no stored user_id the empty string is used and sent as userId.
        prefs=getActivity().getSharedPreferences("adasca",Context.MODE_PRIVATE);
        user_id=prefs.getString("user_id","");
        user_name=prefs.getString("user_name","");

        // init looks up every view inside myview, so it must run after the inflate above.
        init();
        return myview;
    }

    public void init()
    {
        cd=new ClassConnectionDetector(getActivity());
        btnNewPlot = myview.findViewById(R.id.btnNewPlot);
        btnSearch = myview.findViewById(R.id.btnSearch);
        autocompleteFarmerName = myview.findViewById(R.id.autocompleteFarmerName);
        rvPlot = myview.findViewById(R.id.rvPlot);

        progressBar_ajax=myview.findViewById(R.id.progressBar_ajax);
        progressBar_Array.add(0,progressBar_ajax);
        progressBar=progressBar_Array.get(progressBar_Array.size()-1);

        spCropSelection=myview.findViewById(R.id.spCropSelection);

        ivAddFarmer = myview.findViewById(R.id.ivAddFarmer);

        // A search only reloads when a connection is reported; offline taps do nothing and show no
        // message.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(cd.isConnectingToInternet())
                {
                    getPlotDetails();
                }
            }
        });

        ivAddFarmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                try
                {
                    Fragment_Farmer_Registration insKeyFragment = new Fragment_Farmer_Registration();
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // add rather than replace keeps this list's view alive under the registration
                    // screen, and the back stack entry lets back remove it.
                    fragmentTransaction.add(R.id.content_frame, insKeyFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        btnNewPlot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                FragmentPlotTrialPlot insKeyFragment = new FragmentPlotTrialPlot();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // replace destroys this view. Returning via back runs onCreateView and init again,
                // which reloads crops and plots, while the filter fields keep their values.
                fragmentTransaction.replace(R.id.content_frame, insKeyFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        spCropSelection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Example: choosing position 2 stores the crop id of cropArrayList.get(2) as a
                // string. A null entry at that position stores "".
                strCropId=cropArrayList.get(position)!=null ?String.valueOf(cropArrayList.get(position).getFld_crop_id()) : "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });

        autocompleteFarmerName.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();
            private final long DELAY = 50;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Any edit drops the picked farmer; picking a suggestion sets it again after
                    // this.
                    farmerId="";
                    strFarmerName= autocompleteFarmerName.getText().toString();
                    if (strFarmerName.length() == 0)
                    {
                        strFarmerName = "";
                    }

                    // Lookups start at two characters: "Ra" queries the server, while "R" or an
                    // empty field clears everything. Offline, a long enough name leaves the old
                    // suggestions in place.
                    if(strFarmerName.length() > 1)
                    {
                        if (cd.isConnectingToInternet())
                        {
                            getFarmerList(strFarmerName);
                        }
                    }
                    else
                    {
                        // Too short to search: clear suggestions and reset the filters
                        farmerList.clear();

                        // An adapter built from the just-cleared list, so the dropdown has nothing
                        // to show before it is dismissed.
                        farmerDetailsArrayAdapter = new ArrayAdapter<FarmerDetails>(getActivity(), R.layout.spinner_dropdown);
                        farmerDetailsArrayAdapter.clear();
                        farmerDetailsArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                        farmerDetailsArrayAdapter.addAll(farmerList);
                        farmerDetailsArrayAdapter.notifyDataSetChanged();
                        autocompleteFarmerName.setAdapter(farmerDetailsArrayAdapter);
                        autocompleteFarmerName.dismissDropDown();

                        farmerId=null;
                        strCropId=null;

                        // If the spinner was on another position, its listener then runs and sets
                        // strCropId to the first crop's id. If it was already at 0, strCropId
                        // stays null.
                        spCropSelection.setSelection(0);
                    }
                } catch (Exception exception)
                {
                    exception.printStackTrace();
                }
            }
        });

        autocompleteFarmerName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from whichever adapter is attached at that moment, which is the
                // one built from the latest farmer response.
                FarmerDetails insFarmerDetails = (FarmerDetails) parent.getAdapter().getItem(position);
                if (insFarmerDetails != null && insFarmerDetails.getFarmerId() != null)
                {
                    // farmerId is set only when a suggestion is picked. Typing a name by hand
                    // without picking one leaves it empty.
                    farmerId=insFarmerDetails.getFarmerId();
                }
                else
                {
                    farmerId="";
                }
            }
        });

        // Both requests start at once, each with its own blocking dialog. The first plot query
        // goes out with empty farmer and crop filters.
        if(cd.isConnectingToInternet())
        {
            getCropDetails();
            getPlotDetails();
        }
    }

    /**
     * Fetches every crop and fills the spinner. A failed request leaves the spinner with its
     * previous adapter, or with none on first load.
     */
    private void getCropDetails()
    {
        // The dialog cannot be cancelled, so while this screen is up it must be dismissed on every
        // path: success, failure and a thrown exception below.
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading ..!!");
        dialog.setCancelable(false);
        dialog.show();

        try
        {
            Call<BaseRetroResponse<ArrayList<CropDetails>>> call = MyRetrofit.getRetrofitAPI().getCropDetails();
            call.enqueue(new Callback<BaseRetroResponse<ArrayList<CropDetails>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<CropDetails>>> call, Response<BaseRetroResponse<ArrayList<CropDetails>>> response)
                {
                    // Callbacks run on the main thread after the request finishes. This guard
                    // keeps them from using getActivity() once the fragment is no longer attached.
                    if (!isAdded()) return;
                    dialog.dismiss();
                    try
                    {
                        // A null body or a false status shows the error toast and leaves the
                        // spinner unchanged.
                        if (response.body() != null && response.body().getStatus())
                        {
                            // The field is replaced rather than filled, so the new adapter and
                            // onItemSelected both index the server's list.
                            cropArrayList=response.body().getResult();
                            cropArrayAdapter = new ArrayAdapter<CropDetails>(getActivity(),R.layout.spinner_dropdown,cropArrayList);
                            cropArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                            spCropSelection.setAdapter(cropArrayAdapter);
                        }
                        else
                        {
                            Toast.makeText(getActivity(),"Something went wrong..\\nPlease try again..", Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Toast.makeText(getActivity(),"Something went wrong..\\nPlease try again..", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<CropDetails>>> call, Throwable t) {
                    if (!isAdded()) return;
                    dialog.dismiss();
                    Toast.makeText(getActivity(),"Something went wrong..\\nPlease try again..", Toast.LENGTH_LONG).show();

                }
            });
        }
        catch (Exception e)
        {
            // Reached only if building or enqueuing the call throws synchronously; response errors
            // are handled in the callbacks.
            dialog.dismiss();
            Toast.makeText(getActivity(),"Something went wrong..\\nPlease try again..", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends the typed name as farmerName and, on a non-empty successful result, shows the
     * suggestions. Every qualifying keystroke sends its own request, and nothing cancels earlier
     * ones, so the last response to arrive sets the suggestions.
     */
    public void getFarmerList(final String farmerName)
    {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("farmerName", farmerName);

            Call<BaseRetroResponse<ArrayList<FarmerDetails>>> farmerListCall = MyRetrofit.getRetrofitAPI().getFarmerList(params);
            farmerListCall.enqueue(new Callback<BaseRetroResponse<ArrayList<FarmerDetails>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<FarmerDetails>>> call, Response<BaseRetroResponse<ArrayList<FarmerDetails>>> response)
                {
                    if (!isAdded()) return;
                    progressBar.setVisibility(View.GONE);

                    strOldFarmername = strFarmerName;
                    BaseRetroResponse<ArrayList<FarmerDetails>> retroResults = null;
                    try {
                        retroResults = response.body();
                        call.cancel();
                        farmerList.clear();
                        // A null result becomes an empty list. A null body throws here and ends in
                        // the "Please Try Later" toast.
                        farmerList = retroResults.getResult() != null ? retroResults.getResult() : new ArrayList<>();
                        // An empty list or a false status leaves the current adapter and dropdown
                        // as they were.
                        if (farmerList.size() > 0 && retroResults.getStatus()) {
                            farmerDetailsArrayAdapter = new ArrayAdapter<FarmerDetails>(getActivity(), R.layout.spinner_dropdown);
                            farmerDetailsArrayAdapter.clear();
                            farmerDetailsArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                            farmerDetailsArrayAdapter.addAll(farmerList);
                            autocompleteFarmerName.setAdapter(farmerDetailsArrayAdapter);
                            autocompleteFarmerName.showDropDown();
                        }
                    } catch (Exception e)
                    {
                        Toast.makeText(getActivity(), "Please Try Later.!", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<FarmerDetails>>> call, Throwable t) {
                    if (!isAdded()) return;
                    Toast.makeText(getActivity(), "Internal Server Error.!Please Try Later.!", Toast.LENGTH_SHORT).show();
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reloads plots for the current filters. Example: a crop chosen but no farmer picked sends
     * userId, farmerId "" and the crop's id, such as cropId "3".
     */
    public void getPlotDetails()
    {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Loading please wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("userId", user_id);
        params.put("farmerId", (farmerId != null ? farmerId : ""));
        params.put("cropId", (strCropId != null ? strCropId : ""));

        System.out.println("User ID :" + String.valueOf(user_id));
        System.out.println("User ID :" + (farmerId != null ? farmerId : ""));
        System.out.println("User ID :" + (strCropId != null ? strCropId : ""));

        if(arrayListPlots !=null)
        {
            // This cleared list is the same object the current adapter holds, so the notify below
            // empties the screen while the request runs.
            arrayListPlots.clear();
        }
        if(plotDetailsAdapter !=null)
        {
            plotDetailsAdapter.notifyDataSetChanged();
        }

        Call<BaseRetroResponse<ArrayList<PlotDetails>>> callPlotDetails = MyRetrofit.getRetrofitAPI().getPlotDetails(params);
        callPlotDetails.enqueue(new Callback<BaseRetroResponse<ArrayList<PlotDetails>>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<ArrayList<PlotDetails>>> call, Response<BaseRetroResponse<ArrayList<PlotDetails>>> response)
            {
                if (!isAdded()) return;
                progressDialog.dismiss();
                try {
                    BaseRetroResponse<ArrayList<PlotDetails>> plotDetailsResults = response.body();
                    // A null result makes size() throw, which is caught and shown as a toast with
                    // the exception text.
                    arrayListPlots = plotDetailsResults.getResult();
                    // On an empty result only a toast appears. The RecyclerView keeps its old
                    // adapter, whose list was cleared above, so no rows show.
                    if (arrayListPlots.size() > 0)
                    {
                        // A fresh adapter and layout manager are attached on every non-empty load.
                        plotDetailsAdapter = new PlotDetailsAdapter(getActivity(), arrayListPlots);
                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                        rvPlot.setLayoutManager(mLayoutManager);
                        rvPlot.setItemAnimator(new DefaultItemAnimator());
                        rvPlot.setAdapter(plotDetailsAdapter);
                        plotDetailsAdapter.notifyDataSetChanged();
                    }
                    else {
                        Toast.makeText(getActivity(),"Plot Details Not Available...!",Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e)
                {
                    Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<ArrayList<PlotDetails>>> call, Throwable t) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "Internal Server Error.!Please Try Later.!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Binds each plot to a row and opens its observation list on tap. It is an inner class so its
     * click handler can reach getActivity() for the fragment transaction.
     */
    public class PlotDetailsAdapter extends RecyclerView.Adapter<FragmentPlotDetails.ViewHolder>
    {
        Context context;
        ArrayList<PlotDetails> plotDetails;

        public PlotDetailsAdapter(Context context, ArrayList<PlotDetails> plotDetails)
        {
            this.context = context;
            this.plotDetails = plotDetails;
        }

        @Override
        public FragmentPlotDetails.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_plot_details, parent, false);
            return new FragmentPlotDetails.ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final FragmentPlotDetails.ViewHolder holder, final int position)
        {
            PlotDetails insPlotDetails = plotDetails.get(position);

            holder.tvFarmerName.setText(insPlotDetails.getFld_farmer_name()+" ("+insPlotDetails.getFarmer_mobile()+")");
            holder.tvDate.setText(insPlotDetails.getFld_cultivation_date());

            String plot = "";
            // The variety name must not be null here, or equals throws during binding. An empty
            // name shows the fixed placeholder text instead.
            if (!insPlotDetails.getFld_variety_name().equals("")) {
                plot = insPlotDetails.getFld_variety_name();
            } else {
                plot = "No Varienty";
            }
            // The crop name and variety are joined with no separator between them.
            holder.tvPlot.setText(insPlotDetails.getFld_crop_name() + plot);

            holder.btnObservationDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // Uses the position captured at bind time. This holds because the list only
                    // changes together with a full notifyDataSetChanged, which rebinds every row.
                    PlotDetails plotDetails1 = plotDetails.get(position);
                    // Passes the plot's ids, names, date and variety as string arguments under
                    // these keys to the observation list screen.
                    Bundle args = new Bundle();
                    args.putString("cropId",plotDetails1.getFld_crop_id());
                    args.putString("cropName",plotDetails1.getFld_crop_name());
                    args.putString("cultivationDate",plotDetails1.getFld_cultivation_date());
                    args.putString("farmerId",plotDetails1.getFld_farmer_id());
                    args.putString("farmerName",plotDetails1.getFld_farmer_name());
                    args.putString("plotId",plotDetails1.getFld_plot_id());
                    args.putString("variety",plotDetails1.getFld_variety_name());

                    Fragment fragment=new FragmentPlotObservationDetailsList();
                    fragment.setArguments(args);

                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });
        }

        @Override
        public int getItemCount() {
            return plotDetails.size();
        }
    }

    /**
     * Caches the three text views and the button of one row layout, so binding does not look them
     * up again.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvFarmerName, tvDate, tvPlot;
        Button btnObservationDetails;

        public ViewHolder(final View itemView) {
            super(itemView);

            tvFarmerName = itemView.findViewById(R.id.tvFarmerName);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvPlot = itemView.findViewById(R.id.tvPlot);

            btnObservationDetails=itemView.findViewById(R.id.btnObservationDetails);
        }
    }

    @Override
    public void onResume()
    {
        // The activity is passed to the ClassGlobal hook before the superclass resume runs;
        // onPause calls its paired hook without arguments.
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause()
    {
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }
}
