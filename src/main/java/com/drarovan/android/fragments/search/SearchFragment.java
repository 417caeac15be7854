/*
 * Lets the user search for other users and opens the chosen user's profile. A text watcher on the
 * search field feeds the adapter's filter once the query is long enough, and otherwise clears the
 * results and shows a zero count. The item click listener reads the clicked result's id back from
 * the same adapter and stacks a ProfileFragment over this fragment. A result-count TextView owned
 * by the host NavigationDrawerActivity is shown and blanked in onCreateView and hidden again in
 * onDestroy, so onCreateView must have run before onDestroy uses it.
 */
package com.drarovan.android.fragments.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.adapter.invite.SearchUserAdapter;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.fragments.location.ProfileFragment;
import com.drarovan.android.utilities.KeyboardUtils;

import java.util.ArrayList;

public class SearchFragment extends BaseLoadFragment {
    private View rootView;
    private ListView searchList;
    /**
     * Shared by the text watcher, which filters or clears it, and by the click listener, which
     * reads results back by list position.
     */
    private SearchUserAdapter searchAdapter;
    private EditText searchEditText;

    /**
     * Belongs to the host activity's toolbar rather than to this fragment's layout, so its
     * visibility outlives this fragment unless onDestroy resets it.
     */
    private TextView resultCountView;

    /**
     * Styles the shared activity toolbar for this screen with a white background, the search title
     * and a back arrow; the casts assume the host is a NavigationDrawerActivity.
     */
    @Override
    public void loadData() {
        ((NavigationDrawerActivity) getActivity()).showToolbar();
        ((NavigationDrawerActivity) getActivity()).setTitleResource(R.string.nav_label_search);
        ((NavigationDrawerActivity) getActivity()).setToolbarColor(R.color.white);
        ((NavigationDrawerActivity) getActivity()).setTitleColor(R.color.setting_tool_bar);
        ((NavigationDrawerActivity) getActivity()).setNavigationIcon(R.drawable.ic_back_arrow);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search, null);
        resultCountView = ((NavigationDrawerActivity) getActivity()).getSearchResultView();
        // Shows the activity's count view and blanks any text left in it before the user has typed
        // anything.
        resultCountView.setVisibility(View.VISIBLE);
        resultCountView.setText("");
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the activity-owned count view again, which would otherwise stay visible over the
        // next screen.
        resultCountView.setVisibility(View.GONE);
    }

    private void initViews() {
        searchList = (ListView) rootView.findViewById(R.id.listSearch);
        searchList.setOnItemClickListener(itemClickListener);
        // The adapter starts with an empty list and gets a reference to this fragment; rows appear
        // only once the filter has run, and read-only mode is set before it is attached to the
        // list.
        searchAdapter = new SearchUserAdapter(getActivity(), new ArrayList<>(), this);
        searchAdapter.setReadOnly(true);
        searchList.setAdapter(searchAdapter);
        searchEditText = (EditText) rootView.findViewById(R.id.etSearch);


        searchEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Only filter once at least three characters are entered
                if (s.length() >= 3) {
                    // Android's Filter.filter runs asynchronously, so each keystroke at this
                    // length queues a new request; typing "a" and then "ab" clears, and "abc"
                    // starts the first filter.
                    searchAdapter.getFilter().filter(s);

                } else {
                    // When the user deletes from "abc" back to "ab", the list is emptied and the
                    // count view shows "No Results".
                    searchAdapter.clearResults();
                    setResultCount(0);
                }
            }
        });
    }


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
            // Hides the soft keyboard first so it does not stay open over the profile screen.
            KeyboardUtils.hideKeyboard(getActivity());
            if (searchAdapter != null) {
                // Compares the clicked user's id with the signed-in user's id from the cached
                // profile to decide which profile arguments to pass.
                String userId = searchAdapter.getSearchResult(position).getId();
                String uid = AppPreferences.getInstance(getActivity()).getUserProfile().getUserId();
                Bundle bundle = new Bundle();
                // Own profile is opened without an other-user id
                if (!userId.equals(uid)) {
                    bundle.putString("other_user_id", userId);
                }

                bundle.putString("profile_header", "");
                bundle.putBoolean("come_from_global_search",true);
                ProfileFragment profileFragment = new ProfileFragment();
                profileFragment.setArguments(bundle);
                // Adds the profile on top and hides this fragment instead of replacing it, so the
                // query and results are kept; the back-stack entry lets Back remove the profile
                // and show this fragment again.
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.fragment_container, profileFragment)
                        .hide(SearchFragment.this)
                        .addToBackStack(null)
                        .commit();
            }
        }
    };

    /**
     * Picks singular or plural wording: 0 gives "No Results", 1 gives "1 Result" and 5 gives "5
     * Results"; any other value, including a negative one, falls to the last branch.
     */
    public void setResultCount(int count) {
        if (count == 0) {
            resultCountView.setText("No Results");
        } else if (count == 1) {
            resultCountView.setText("1 Result");

        } else {
            resultCountView.setText(count + " Results");
        }
    }
}
