/*
 * Lists matches that have not started yet. It uses the same request and parsing as the
 * completed-matches screen but keeps the entries whose status is "notstarted", in server order.
 * Results go into the shared MatchStore.upcomingMatches list and are shown through a new
 * UpcomingMatchAdapter. The progress bar covers the request and is hidden on success or error.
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

public class UpcomingMatchesFragment extends BaseFragment {
    View rootView;
    RecyclerView upcomingList;
    ProgressBar progressBar;
    UpcomingMatchAdapter adapter;
    String tag = getClass().getSimpleName();

    public static UpcomingMatchesFragment newInstance() {
        return new UpcomingMatchesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the season layout, which supplies the rv_history and progress_HistoryLoader ids
        // looked up below.
        rootView = inflater.inflate(R.layout.season_fragement, container, false);
        upcomingList = rootView.findViewById(R.id.rv_history);
        progressBar = rootView.findViewById(R.id.progress_HistoryLoader);
        upcomingList.setLayoutManager(new LinearLayoutManager(getActivity()));
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Starts here so that upcomingList and progressBar from onCreateView are already bound.
        super.onActivityCreated(savedInstanceState);
        loadUpcomingMatches();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadUpcomingMatches() {
        getActivity().getSharedPreferences("GCM", Context.MODE_PRIVATE);
        progressBar.setVisibility(View.VISIBLE);
        // Same endpoint as CompletedMatchesFragment. Each screen sends its own request and filters
        // the full list locally.
        ApiRequest.get("http://scores.example/api/app/getMatchList")
                .setPriority(RequestPriority.MEDIUM)
                .build()
                .fetchJsonObject(new ApiCallback() {
            @Override
            public void onResponse(JSONObject response) {
                progressBar.setVisibility(View.GONE);
                try {

                    // Only a "status" of "true" (in any case) replaces the shared list; otherwise
                    // nothing changes.
                    if (response.getString("status").equalsIgnoreCase("true")) {
                        // Cleared before the loop, so a parse error part-way through leaves only
                        // the matches read so far, and no adapter is attached.
                        MatchStore.upcomingMatches.clear();
                        JSONArray data = response.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject = data.getJSONObject(i);
                            // The comparison ignores case, so "NotStarted" also passes; completed
                            // matches and other statuses are skipped.
                            if (jsonObject.getString("status").equalsIgnoreCase("notstarted")) {
                                MatchDetails matchDetails = new MatchDetails();
                                matchDetails.setMatchId(jsonObject.getString("match_id"));
                                matchDetails.setMatchName(jsonObject.getString("match_name"));
                                matchDetails.setMatchType(jsonObject.getString("match_type"));
                                matchDetails.setVenue(jsonObject.getString("venue"));
                                matchDetails.setMatchResult(jsonObject.getString("match_result"));
                                matchDetails.setTeam1Text(jsonObject.getString("team_1_text"));
                                matchDetails.setTeam2Text(jsonObject.getString("team_2_text"));
                                // Both team objects must be present with all three keys; otherwise
                                // JSONException ends the loop.
                                JSONObject team_1 = jsonObject.getJSONObject("team_1");
                                matchDetails.setTeam1Name(team_1.getString("team_name"));
                                matchDetails.setTeam1Shortname(team_1.getString("team_shortname"));
                                matchDetails.setTeam1Image(team_1.getString("image"));
                                JSONObject team_2 = jsonObject.getJSONObject("team_2");
                                matchDetails.setTeam2Name(team_2.getString("team_name"));
                                matchDetails.setTeam2Shortname(team_2.getString("team_shortname"));
                                matchDetails.setTeam2Image(team_2.getString("image"));
                                matchDetails.setMaxBall(jsonObject.getString("max_ball"));
                                matchDetails.setDateTime(jsonObject.getString("datetime"));
                                MatchStore.upcomingMatches.add(matchDetails);
                            }
                        }
                        // Unlike the completed list, this one is not reversed, so rows keep server
                        // order. With zero matches no adapter is attached.
                        if (MatchStore.upcomingMatches.size() > 0) {
                            adapter = new UpcomingMatchAdapter(getActivity(), MatchStore.upcomingMatches);
                            upcomingList.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ApiError error) {
                // A failure only hides the spinner and logs the error, with no retry.
                progressBar.setVisibility(View.GONE);
                Log.e("Error", "" + error);
            }
        });
    }
}
