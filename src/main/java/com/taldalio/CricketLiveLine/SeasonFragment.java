/*
 * Lists recent seasons. After the view is inflated, onActivityCreated sends a GET to the
 * recent-season endpoint. Each entry of the response's data array becomes a SeasonDetails, stored
 * in the shared MatchStore.recentSeasons list, which is then shown through a new SeasonAdapter.
 * There is no status filter on entries, so every one is kept, in server order.
 */
package com.taldalio.CricketLiveLine;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.DigitalIndiaApps.CricketLiveLine.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeasonFragment extends BaseFragment {
    View rootView;
    RecyclerView seasonList;
    ProgressBar progressBar;
    SeasonAdapter adapter;
    String tag = getClass().getSimpleName();

    public static SeasonFragment newInstance() {
        return new SeasonFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The season_fragement layout must provide the rv_history and progress_HistoryLoader ids
        // that are looked up below.
        rootView = inflater.inflate(R.layout.season_fragement, container, false);
        seasonList = rootView.findViewById(R.id.rv_history);
        progressBar = rootView.findViewById(R.id.progress_HistoryLoader);
        seasonList.setLayoutManager(new LinearLayoutManager(getActivity()));
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Loading waits until here so that seasonList and progressBar, bound in onCreateView,
        // already exist.
        super.onActivityCreated(savedInstanceState);
        loadRecentSeasons();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadRecentSeasons() {
        getActivity().getSharedPreferences("GCM", Context.MODE_PRIVATE);
        progressBar.setVisibility(View.VISIBLE);
        ApiRequest.get("http://scores.example/api/app/getRecentSeason")
                .setPriority(RequestPriority.MEDIUM)
                .build()
                .fetchJsonObject(new ApiCallback() {
            @Override
            public void onResponse(JSONObject response) {
                progressBar.setVisibility(View.GONE);
                try {
                    // A "status" other than "true" (in any case) leaves the shared list and the
                    // screen unchanged.
                    if (response.getString("status").equalsIgnoreCase("true")) {
                        // Cleared before parsing. A JSONException from a missing key stops the
                        // loop, leaving only the earlier entries in the shared list and attaching
                        // no adapter, because the adapter code after the loop is never reached.
                        MatchStore.recentSeasons.clear();
                        JSONArray data = response.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject = data.getJSONObject(i);
                            SeasonDetails seasonDetails = new SeasonDetails();
                            // start_date is a JSON object, and only its "str" string is kept.
                            JSONObject start_date = jsonObject.getJSONObject("start_date");
                            seasonDetails.setStartDate(start_date.getString("str"));
                            seasonDetails.setShortName(jsonObject.getString("short_name"));
                            seasonDetails.setSeriesName(jsonObject.getString("name"));
                            seasonDetails.setVenue(jsonObject.getString("venue"));
                            seasonDetails.setKey(jsonObject.getString("key"));
                            MatchStore.recentSeasons.add(seasonDetails);
                        }
                        // An empty data array attaches no adapter, so the list shows nothing new.
                        if (MatchStore.recentSeasons.size() > 0) {
                            adapter = new SeasonAdapter(getActivity(), MatchStore.recentSeasons);
                            seasonList.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ApiError error) {
                // A failure only hides the spinner and logs the error.
                progressBar.setVisibility(View.GONE);
                Log.e("Error", "" + error);
            }
        });
    }

}
