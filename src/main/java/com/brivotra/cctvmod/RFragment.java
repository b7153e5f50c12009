package com.brivotra.cctvmod;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class RFragment extends Fragment {

    String text;
    String file;

    /**
     * Stores the text shown in onViewCreated, also in the arguments so that a fragment that the
     * system recreates shows it again. Call this before the fragment is added; it is not
     * re-applied afterwards, and null text shows an empty label.
     */
    public void setImage(String text, String file) {
        this.text = text;
        this.file = file;
        Bundle bundle = new Bundle();
        bundle.putString("text", text);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.image_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null)
            text = bundle.getString("text");
        // The inflated layout must contain R.id.text_fragment, or setText throws.
        TextView textView = view.findViewById(R.id.text_fragment);
        textView.setText(text);
    }
}
