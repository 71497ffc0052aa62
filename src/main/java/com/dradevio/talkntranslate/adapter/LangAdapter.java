/*
 * Shows language names as list rows, with a check mark that is visible where the matching entry of
 * the parallel selected list is true. getView inflates a fresh row on every call and ignores any
 * recycled view. It reads both lists at the same position, so selected must be at least as long as
 * names.
 */
package com.dradevio.talkntranslate.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradevio.talkntranslate.R;

import java.util.ArrayList;

public class LangAdapter extends ArrayAdapter<String> {

    @NonNull
    private final Context context;
    private final ArrayList<String> names;
    /**
     * Parallel to names and read at the same index; true makes the row's check mark visible.
     */
    private final ArrayList<Boolean> selected;

    public LangAdapter(@NonNull Context context, ArrayList<String> names, ArrayList<Boolean> selected) {
        super(context, R.layout.item_langs, names);
        this.context = context;
        this.names = names;
        this.selected = selected;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Passing the parent with attachToRoot false gives the row its layout params without
        // adding it to the parent.
        view = layoutInflater.inflate(R.layout.item_langs, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.textLangName);
        ImageView checkView = (ImageView) view.findViewById(R.id.imageCheck);
        if(selected.get(position)) {
            checkView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the check mark's space, so names line up whether
            // they are checked or not.
            checkView.setVisibility(View.INVISIBLE);
        }
        textView.setText(names.get(position));
        return view;
    }
}
