/*
 * Shows previously searched places in a RecyclerView list, newest first, and turns a tap on a row
 * into a route search. The constructor reverses the supplied list and keeps it. Each row binds a
 * place's name and address. A click stores the chosen Places in the static
 * ConstantCodes.ROUTE_PLACES before calling performSearch on the owning AddressSearchActivity.
 */
package com.dorneRa.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorneRa.R;
import com.dorneRa.map.AddressSearchActivity;
import com.dorneRa.model.Places;
import com.dorneRa.utils.ConstantCodes;

import java.util.ArrayList;
import java.util.Collections;

public class AdpLastPlaces extends RecyclerView.Adapter<AdpLastPlaces.MyHolder> {

    private ArrayList<Places> alSearchedPlaces = new ArrayList<>();
    private AddressSearchActivity addressSearchActivity = null;
    private RecyclerView rvPSearchedPlace = null;

    /**
     * Collections.reverse reorders the caller's list in place, so the caller sees the reversed
     * order too. The adapter keeps that same list object rather than a copy.
     */
    public AdpLastPlaces(AddressSearchActivity addressSearchActivity,ArrayList<Places> alSearchedPlaces) {
        Collections.reverse(alSearchedPlaces);
        this.addressSearchActivity = addressSearchActivity;
        this.alSearchedPlaces = alSearchedPlaces;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.row_lastplaces, parent, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        // Any exception while binding, such as an index out of range, is caught and printed,
        // leaving the row's views as they were.
        try {
            holder.placeName.setText(alSearchedPlaces.get(position).getName());
            holder.placeAddress.setText(alSearchedPlaces.get(position).getAddress());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is written to the shared static field before performSearch is
                    // called, so the field already holds it when the search starts.
                    ConstantCodes.ROUTE_PLACES = alSearchedPlaces.get(position);
                    addressSearchActivity.performSearch();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of an exception.
        return alSearchedPlaces == null ? 0 : alSearchedPlaces.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder {

        protected TextView placeName, placeAddress;

        public MyHolder(View itemView) {
            super(itemView);
            this.placeName = itemView.findViewById(R.id.placeName);
            this.placeAddress = itemView.findViewById(R.id.placeAddress);
        }

    }
}
