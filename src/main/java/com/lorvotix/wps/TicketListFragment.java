/*
 * Shows a pull-to-refresh list of tickets, either open or closed, chosen by the integer "id"
 * argument given when the fragment is created. The first load runs in onCreateView, and each pull
 * repeats the same kind of load. Each load checks connectivity, then starts a request task with
 * the stored auth token; its callback swaps in the returned list with a new adapter and ends the
 * refresh indicator. Tapping a row opens ViewActivity with that ticket's id and name, taken from
 * the current adapter.
 */
package com.lorvotix.wps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lorvotix.wps.adapter.TicketListAdapter;
import com.lorvotix.wps.model.Ticketmodel;
import com.lorvotix.wps.services.AsyncCallListener;
import com.lorvotix.wps.services.GetClosedTicketsListRequestTask;
import com.lorvotix.wps.services.GetDefaultTicketsListRequestTask;
import com.lorvotix.wps.services.Utils;

import eu.erikw.PullToRefreshListView;

import java.util.ArrayList;

public class TicketListFragment extends Fragment implements
        AdapterView.OnItemClickListener {
    /**
     * Custom list view with a pull gesture; every load path calls onRefreshComplete on it,
     * including offline and error, so the indicator never stays spinning after a load attempt.
     */
    private PullToRefreshListView listView;
    private TicketListAdapter mAdapter;
    /**
     * Starts empty and is replaced by reference with each response list, so it always holds the
     * list the current adapter was built from.
     */
    private ArrayList<Ticketmodel> mTicketsList = new ArrayList<Ticketmodel>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container,
                false);
        setHasOptionsMenu(false);
        // Arguments must be set with an "id" int, or getArguments() is null and this throws. The
        // value is final and captured by the refresh listener, so one fragment shows one kind of
        // list for its whole life.
        final int flag = getArguments().getInt("id");

        listView = (PullToRefreshListView) rootView
                .findViewById(R.id.pull_to_refresh_listview);
        listView.setOnItemClickListener(this);

        // 0 loads open tickets and 1 loads closed ones; any other value loads nothing and leaves
        // the list without an adapter.
        switch (flag) {
            case 0:
                getOpenTicketsList();
                break;
            case 1:
                getClosedTicketsList();
                break;

            default:
                break;
        }

        // A pull repeats the same branch as the first load, so a refresh fetches the whole list
        // again.
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                switch (flag) {
                    case 0:
                        getOpenTicketsList();
                        break;
                    case 1:
                        getClosedTicketsList();
                        break;

                    default:
                        break;
                }
            }
        });

        return rootView;
    }

    /**
     * Fetches the default (open) list; the result arrives only through the listener set below,
     * never as a return value.
     */
    public void getOpenTicketsList() {
        boolean isNetAvailable = Utils.checkInternetConnection(getActivity());
        if (!isNetAvailable) {
            Utils.showMessageDialog(getActivity(), "alerta",
                    getResources().getString(R.string.Internet));
            // Offline, only a dialog is shown and the old list stays; ending the refresh here
            // stops the pull indicator when this came from a pull.
            listView.onRefreshComplete();
        } else {
            GetDefaultTicketsListRequestTask getDefaultTicketsListRequestTask = new GetDefaultTicketsListRequestTask(
                    getActivity());
            getDefaultTicketsListRequestTask
                    .setmAsyncTaskListener(new AsyncCallListener() {

                        @Override
                        public void onResponseReceived(Object response) {
                            // Clears the old list, which the previous adapter still holds, before
                            // the field is pointed at the new response list.
                            mTicketsList.clear();
                            // Unchecked cast: the task must deliver an ArrayList of Ticketmodel,
                            // or this throws ClassCastException.
                            mTicketsList = (ArrayList<Ticketmodel>) response;
                            // A fresh adapter is built for every response rather than updating the
                            // old one.
                            mAdapter = new TicketListAdapter(getActivity(),
                                    mTicketsList);
                            listView.setAdapter(mAdapter);
                            listView.onRefreshComplete();
                        }

                        @Override
                        public void onErrorReceived(String errorMessage) {
                            // On error the previous list stays on screen; only the refresh
                            // indicator is ended.
                            listView.onRefreshComplete();
                        }
                    });

            // The token is read from private shared preferences and is "" if none was ever stored;
            // this task gets only the token, while the closed-list task also gets "closed".
            getDefaultTicketsListRequestTask.execute(getActivity()
                    .getSharedPreferences(Utils.PREF_NAME,
                            Context.MODE_PRIVATE).getString(Utils.AUTHTOKEN,
                    ""));
        }
    }

    public void getClosedTicketsList() {
        boolean isNetAvailable = Utils.checkInternetConnection(getActivity());
        if (!isNetAvailable) {
            Utils.showMessageDialog(getActivity(), "alerta",
                    getResources().getString(R.string.Internet));
            listView.onRefreshComplete();
        } else {
            GetClosedTicketsListRequestTask getClosedTicketsListRequestTask = new GetClosedTicketsListRequestTask(
                    getActivity());
            getClosedTicketsListRequestTask
                    .setmAsyncTaskListener(new AsyncCallListener() {

                        @Override
                        public void onResponseReceived(Object response) {
                            mTicketsList.clear();
                            mTicketsList = (ArrayList<Ticketmodel>) response;
                            mAdapter = new TicketListAdapter(getActivity(),
                                    mTicketsList);
                            listView.setAdapter(mAdapter);
                            listView.onRefreshComplete();

                        }

                        @Override
                        public void onErrorReceived(String errorMessage) {
                            listView.onRefreshComplete();
                        }
                    });

            // Same token lookup, plus a second "closed" parameter for the closed-ticket request.
            getClosedTicketsListRequestTask.execute(getActivity()
                    .getSharedPreferences(Utils.PREF_NAME,
                            Context.MODE_PRIVATE).getString(Utils.AUTHTOKEN,
                    ""), "closed");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent(getActivity(), ViewActivity.class);
        // The list view's position is passed straight to the adapter for both id and name. A row
        // can only be tapped once an adapter is set, so mAdapter is non-null here.
        intent.putExtra("ID", mAdapter.getTicketId(position));
        intent.putExtra("NAME", mAdapter.getName(position));
        ((MainActivity) getActivity()).startAnimatedActivity(intent, 1);
    }
}
