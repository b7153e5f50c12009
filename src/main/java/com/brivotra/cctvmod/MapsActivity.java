/*
 * Shows a catalogue of maps read from the bundled maps.json asset, using four frames inside one
 * activity that showFrame switches between: the full list, one map's detail page, a favourites
 * list and a guide. addItemsToMaps builds mapsItem and its cards once at creation, while
 * setFavourites and setGuide rebuild their frames each time their tab is selected. Tapping a card
 * fills the detail frame, whose button copies the map's asset file into app storage and then hands
 * it to another app through a content URI. Favourite titles live in favouriteMaps and are written
 * to favourite_maps.json in the files directory on every toggle.
 */
package com.brivotra.cctvmod;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsActivity extends AppCompatActivity {

    /**
     * The four sibling frames; showFrame makes at most one of them visible at a time.
     */
    FrameLayout all_maps;
    FrameLayout one_map;
    FrameLayout favs;
    FrameLayout guide;
    /**
     * Recreated on every card tap, so they always belong to the detail page currently shown; only
     * the latest instance is kept.
     */
    private RecyclerView.LayoutManager layoutManager;
    private RAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Maps directory under getFilesDir(). The download branch of a detail button sets it, and the
     * install branch reads it to find the copied file; it stays empty until some download has run
     * in this activity instance.
     */
    String filePath="";
    /**
     * Titles of favourite maps in insertion order. They are loaded once in onCreate and changed
     * only by clickFavourite, which also writes them to disk.
     */
    ArrayList<String> favouriteMaps;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are requested together under request code 1.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Starts empty, so the loops over it run zero times if maps.json cannot be read.
     * addItemsToMaps replaces it with one entry per array element, and an item's index here is the
     * id used by its card, its detail button and its checkbox.
     */
    MapsItem[] mapsItem = new MapsItem[]{};

    /**
     * Frame selectors for showFrame. As final fields initialised with constants they count as
     * constant expressions, which lets them serve as case labels there.
     */
    final int
        ALL_MAPS = 0,
        ONE_MAP = 1,
        FAVOURITES = 2,
        GUIDE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        BottomNavigationView navView = findViewById(R.id.bottomNavigationView);
        navView.setItemIconTintList(null);
        all_maps = findViewById(R.id.all_maps);
        one_map = findViewById(R.id.one_map);
        favs = findViewById(R.id.favourite_maps);
        guide = findViewById(R.id.guide_maps);

        // Favourites must be loaded before addItemsToMaps, which reads favouriteMaps to set each
        // card's checkbox.
        favouriteMaps = getFavouriteMaps(this);

        addItemsToMaps();
        // Start on the full list; the other frames appear only through showFrame.
        all_maps.setVisibility(View.VISIBLE);
        one_map.setVisibility(View.GONE);
        favs.setVisibility(View.GONE);
        guide.setVisibility(View.GONE);

        // No tab leads to ONE_MAP; that frame is reached only by tapping a card.
        navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navigation_maps:
                        // Checkboxes on the full list are separate views from those in the
                        // favourites frame, so any toggle made there is copied back here before
                        // the list reappears.
                        updateCheckBoxes();
                        showFrame(ALL_MAPS);
                        break;
                    case R.id.navigation_favourites:
                        setFavourites(getActivity());
                        showFrame(FAVOURITES);
                        break;
                    case R.id.navigation_guide:
                        setGuide(getActivity());
                        showFrame(GUIDE);
                        break;
                }
                // Returning true for every item, including unmatched ids, lets the bar mark the
                // tapped item as selected.
                return true;
            }
        });
    }

    /**
     * Clears the guide layout first so that selecting the guide tab again does not stack duplicate
     * content.
     */
    private void setGuide(Activity activity) {
        LinearLayout upper_linear = findViewById(R.id.guide_layout);
        upper_linear.removeAllViews();
        MapsItem.fillGuide(activity, upper_linear);
    }

    /**
     * Relies on addItemsToMaps having added one frame per item in array order, so child i of
     * maps_layout belongs to mapsItem[i]. Inside each frame, the checkbox is the second-to-last
     * child of the ConstraintLayout.
     */
    private void updateCheckBoxes() {
        LinearLayout upper_linear = findViewById(R.id.maps_layout);
        ConstraintLayout constraint_lay;
        CheckBox favourite;
        for (int i = 0; i < mapsItem.length; i++) {
            FrameLayout frame = (FrameLayout) upper_linear.getChildAt(i);
            constraint_lay = (ConstraintLayout) frame.getChildAt(0);
            favourite = (CheckBox) constraint_lay.getChildAt(constraint_lay.getChildCount() - 2);
            favourite.setChecked(favouriteMaps.contains(mapsItem[i].title_def));
        }
    }

    /**
     * Rebuilds the favourites frame from scratch on each call, creating fresh views for favourite
     * items only. Each view is built with the item's index in mapsItem rather than its position in
     * this list. For example, favourites at indices 1 and 4 get card ids 1 and 4, so their click
     * handlers look up the right items.
     */
    private void setFavourites(Context context){
        LinearLayout upper_linear = findViewById(R.id.favs_layout);
        upper_linear.removeAllViews();
        for(int i = 0;i<mapsItem.length;++i){
            if (favouriteMaps.contains(mapsItem[i].title_def)) {
                FrameLayout map_frame = mapsItem[i].toLayout(this, i);

                ConstraintLayout constraint_lay = (ConstraintLayout) map_frame.getChildAt(0);
                // The last child of the ConstraintLayout is the clickable card; the child before
                // it is the favourite checkbox.
                final View card = constraint_lay.getChildAt(constraint_lay.getChildCount()-1);
                card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The card view's id is the item's index in mapsItem.
                        int id = v.getId();
                        MapsItem mI = mapsItem[id];
                        // The detail frame holds a ScrollView whose single LinearLayout is emptied
                        // and refilled for each tapped map.
                        ScrollView scrollView = (ScrollView) one_map.getChildAt(0);
                        LinearLayout upper_linear = (LinearLayout) scrollView.getChildAt(0);
                        upper_linear.removeAllViews();

                        // A horizontal RecyclerView backed by an RAdapter for this item goes at
                        // index 0, ahead of the views that fillLayout appends.
                        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                        recyclerView = new RecyclerView(getActivity());
                        recyclerView.setLayoutManager(layoutManager);
                        adapter = new RAdapter(mapsItem[id]);
                        recyclerView.setAdapter(adapter);
                        upper_linear.addView(recyclerView, 0);

                        mI.fillLayout(getApplicationContext(), upper_linear, id);

                        // Takes the last child that fillLayout appended as a FrameLayout whose
                        // first child is the download button.
                        FrameLayout button_frame = (FrameLayout) upper_linear.getChildAt(upper_linear.getChildCount() - 1);
                        final View download_map = button_frame.getChildAt(0);
                        download_map.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The button's text doubles as its state. Download starts a copy,
                                // and a successful copy switches the text to install. A click
                                // while it reads downloading matches neither branch and is
                                // ignored.
                                Button button = (Button) v;
                                if(button.getText().toString().equals(getString(R.string.download))){
                                    button.setText(R.string.downloading);

                                    // The button's id is read as the item index, the same way the
                                    // card's id is.
                                    int id = v.getId();
                                    MapsItem mI = mapsItem[id];
                                    try {
                                        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                                PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(
                                                    getActivity(),
                                                    PERMISSIONS_STORAGE,
                                                    REQUEST_EXTERNAL_STORAGE
                                            );
                                        }
                                        // Copies assets/files/<name> to <filesDir>/maps/<name>,
                                        // deleting any earlier copy first. Any failure restores
                                        // the download label and returns before install is set.
                                        filePath = new File(getFilesDir(), "maps").toString();
                                        InputStream myInput = getAssets().open("files/" + mI.file);
                                        new File(filePath).mkdirs();
                                        File outFile = new File(filePath + "/" + mI.file);
                                        if (outFile.exists()){
                                            outFile.delete();
                                        }
                                        OutputStream myOutput = new FileOutputStream(outFile);

                                        byte[] buffer = new byte[1024];
                                        int length;
                                        // read returns -1 at end of stream, and only the first
                                        // length bytes of each chunk are written. So a 2548-byte
                                        // file is written as 1024, 1024 and a final 500 bytes,
                                        // with no padding.
                                        while ((length = myInput.read(buffer)) != -1) {
                                            myOutput.write(buffer, 0, length);
                                        }

                                        myInput.close();
                                        myOutput.flush();
                                        myOutput.close();


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        button.setText(R.string.download);
                                        return;
                                    }
                                    // Reached only after a successful copy.
                                    button.setText(R.string.install);
                                }else if(button.getText().toString().equals(getString(R.string.install))){
                                    try {
                                        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                                PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(
                                                    getActivity(),
                                                    PERMISSIONS_STORAGE,
                                                    REQUEST_EXTERNAL_STORAGE
                                            );
                                        }
                                        int id = v.getId();
                                        MapsItem mI = mapsItem[id];
                                        // Builds the path from filePath as set by the last
                                        // download in this activity, which points into the maps
                                        // directory once a copy has succeeded.
                                        File f = new File(filePath + "/" + mI.file);
                                        try {
                                            // Any exception from building or launching the view
                                            // intent, such as no app handling it, falls back to
                                            // opening a store page.
                                            shareFile(f);
                                        }catch (Exception e){
                                            // This fallback uses a market: URI, while the
                                            // full-list copy of this handler uses an http store
                                            // link.
                                            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                                            storeIntent.setData(Uri.parse("market://details?id=com.mojang.minecraftpe"));
                                            startActivity(storeIntent);
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        showFrame(ONE_MAP);
                    }
                });
                View checkBox = constraint_lay.getChildAt(constraint_lay.getChildCount() - 2);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // favourite checkbox ids are the item index offset by 10000
                        int id = v.getId()-10000;
                        MapsItem item = mapsItem[id];
                        // clickFavourite updates the list and the file but does not rebuild this
                        // frame, so an unticked card stays here until the tab is selected again.
                        clickFavourite(item.title_def);
                    }
                });
                // Same view as checkBox. Its checked state comes from the stored favourites.
                CheckBox favourite = (CheckBox) constraint_lay.getChildAt(constraint_lay.getChildCount() - 2);
                favourite.setChecked(favouriteMaps.contains(mapsItem[i].title_def));

                upper_linear.addView(map_frame);
            }
        }
    }

    /**
     * Reads favourite_maps.json as a JSON array of objects and keeps only each title, so
     * [{"title":"A"},{"title":"B"}] gives [A, B]. A missing file, an empty file, unreadable bytes
     * or malformed JSON all yield an empty list. Since only clickFavourite writes the file, a
     * missing file is the normal case before any toggle.
     */
    private ArrayList<String> getFavouriteMaps(Context context){
        try {

            FileInputStream is = new FileInputStream(new File(getFilesDir() + "/favourite_maps.json"));

            // The buffer is sized by available() and filled by a single read.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            String str = new String(buffer, "UTF-8");
            // An empty file returns early, before JSONArray, which throws on empty input.
            if (str.equals("")) {
                return new ArrayList<String>(0);
            }
            JSONArray obj = new JSONArray(str);

            ArrayList<String> arrayList = new ArrayList<String>(obj.length());

            for(int i = 0; i<obj.length();++i){
                JSONObject json = obj.getJSONObject(i);

                arrayList.add(json.getString("title"));
            }

            return arrayList;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<String>(0);

    }

    /**
     * Hands the file to another app through a content URI from the FileProvider with this
     * authority, and the intent flag grants that app read access. getUriForFile throws if the file
     * lies outside the provider's configured paths; both callers catch that. The generic binary
     * type leaves the choice of receiving app to the system.
     */
    private void shareFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
        Uri mapUri = FileProvider.getUriForFile(getActivity(),
                "com.brivotra.cctvmod.provider",
                file);

        intent.setDataAndType(mapUri, "application/octet-stream");
        startActivity(intent);

    }

    /**
     * Parses the bundled maps.json into mapsItem, one MapsItem per array element, then builds the
     * full list with one card per item in array order. If the asset is empty, the method returns
     * before touching the layout. On read or parse errors the exception is printed, and the layout
     * is still built from whatever mapsItem holds.
     */
    private void addItemsToMaps() {
        try {

            InputStream is = getAssets().open("maps.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            String str = new String(buffer, "UTF-8");
            if (str.equals("")) {
                return;
            }
            JSONArray obj = new JSONArray(str);

            // The array length equals the JSON length, so a card's index maps straight back to its
            // element.
            mapsItem = new MapsItem[obj.length()];

            for(int i = 0; i<obj.length();++i){
                JSONObject json = obj.getJSONObject(i);

                mapsItem[i] = new MapsItem(json);
            }


        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LinearLayout upper_linear = findViewById(R.id.maps_layout);
        // Cleared first so that the child order of maps_layout matches mapsItem exactly, which
        // updateCheckBoxes depends on.
        upper_linear.removeAllViews();


        for(int i = 0;i<mapsItem.length;++i){
            FrameLayout map_frame = mapsItem[i].toLayout(this, i);

            ConstraintLayout constraint_lay = (ConstraintLayout) map_frame.getChildAt(0);
            final View card = constraint_lay.getChildAt(constraint_lay.getChildCount()-1);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As in setFavourites, the card view's id is the item's index in mapsItem.
                    int id = v.getId();
                    MapsItem mI = mapsItem[id];
                    ScrollView scrollView = (ScrollView) one_map.getChildAt(0);
                    LinearLayout upper_linear = (LinearLayout) scrollView.getChildAt(0);
                    upper_linear.removeAllViews();

                    layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                    recyclerView = new RecyclerView(getActivity());
                    recyclerView.setLayoutManager(layoutManager);
                    adapter = new RAdapter(mapsItem[id]);
                    recyclerView.setAdapter(adapter);
                    upper_linear.addView(recyclerView, 0);

                    mI.fillLayout(getApplicationContext(), upper_linear, id);

                    FrameLayout button_frame = (FrameLayout) upper_linear.getChildAt(upper_linear.getChildCount() - 1);
                    final View download_map = button_frame.getChildAt(0);
                    download_map.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Button button = (Button) v;
                            if(button.getText().toString().equals(getString(R.string.download))){
                                button.setText(R.string.downloading);
                                System.out.println("down");

                                int id = v.getId();
                                MapsItem mI = mapsItem[id];
                                try {
                                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                            PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(
                                                getActivity(),
                                                PERMISSIONS_STORAGE,
                                                REQUEST_EXTERNAL_STORAGE
                                        );
                                    }
                                    // Same copy as in the favourites handler: the asset file goes
                                    // into <filesDir>/maps, replacing any earlier copy.
                                    filePath = new File(getFilesDir(), "maps").toString();
                                    InputStream myInput = getAssets().open("files/" + mI.file);
                                    new File(filePath).mkdirs();
                                    File outFile = new File(filePath + "/" + mI.file);
                                    if (outFile.exists()){
                                        outFile.delete();
                                    }
                                    OutputStream myOutput = new FileOutputStream(outFile);

                                    byte[] buffer = new byte[1024];
                                    int length;
                                    while ((length = myInput.read(buffer)) != -1) {
                                        myOutput.write(buffer, 0, length);
                                    }

                                    myInput.close();
                                    myOutput.flush();
                                    myOutput.close();


                                } catch (Exception e) {
                                    e.printStackTrace();
                                    button.setText(R.string.download);
                                    return;
                                }
                                // Set only after a successful copy; a failed one returns above.
                                button.setText(R.string.install);
                            }else if(button.getText().toString().equals(getString(R.string.install))){
                                try {
                                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                            PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(
                                                getActivity(),
                                                PERMISSIONS_STORAGE,
                                                REQUEST_EXTERNAL_STORAGE
                                        );
                                    }
                                    int id = v.getId();
                                    MapsItem mI = mapsItem[id];
                                    // As in the favourites handler, the path comes from the
                                    // filePath set by the last download.
                                    File f = new File(filePath + "/" + mI.file);
                                    System.out.println(f);
                                    try {
                                        shareFile(f);
                                    }catch (Exception e){
                                        System.out.println(e);
                                        // The fallback here opens the store page over http, while
                                        // the favourites handler uses a market: URI.
                                        Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                                        storeIntent.setData(Uri.parse("http://play.google.com/store/apps/details?id=com.mojang.minecraftpe"));
                                        startActivity(storeIntent);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    showFrame(ONE_MAP);
                }
            });
            View checkBox = constraint_lay.getChildAt(constraint_lay.getChildCount() - 2);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // favourite checkbox ids are the item index offset by 10000
                    int id = v.getId()-10000;
                    MapsItem item = mapsItem[id];
                    clickFavourite(item.title_def);
                }
            });
            // The initial checked state mirrors favouriteMaps as loaded in onCreate.
            CheckBox favourite = (CheckBox) constraint_lay.getChildAt(constraint_lay.getChildCount() - 2);
            favourite.setChecked(favouriteMaps.contains(mapsItem[i].title_def));

            upper_linear.addView(map_frame);
        }
    }

    /**
     * Toggles a title: a title already present is removed, and an absent one is appended, so two
     * clicks restore the previous list. The whole list is then rewritten to favourite_maps.json as
     * [{"title":...}], the format getFavouriteMaps reads. A write failure is only printed, leaving
     * memory and file out of step until the next successful write.
     */
    public void clickFavourite(String title){
        if (favouriteMaps.contains(title)) {
            favouriteMaps.remove(title);
        } else {
            favouriteMaps.add(title);
        }


        try {
            JSONArray jsonarray = new JSONArray();
            JSONObject jsonobject = null;

            for(int i = 0; i<favouriteMaps.size();++i){
                jsonobject = new JSONObject();
                jsonobject.put("title", favouriteMaps.get(i));
                jsonarray.put(jsonobject);
            }

            // FileWriter truncates the file, so afterwards it holds only the current list.
            FileWriter fileWriter = new FileWriter(new File(getFilesDir() + "/favourite_maps.json"));
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(jsonarray.toString());
            bufferedWriter.close();

        }catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides all four frames, then shows the one named by frame; a value outside 0 to 3 leaves all
     * of them hidden.
     */
    public void showFrame(int frame){
        all_maps.setVisibility(View.GONE);
        one_map.setVisibility(View.GONE);
        favs.setVisibility(View.GONE);
        guide.setVisibility(View.GONE);
        switch (frame){
            case ALL_MAPS:
                all_maps.setVisibility(View.VISIBLE);
                break;
            case ONE_MAP:
                one_map.setVisibility(View.VISIBLE);
                break;
            case FAVOURITES:
                favs.setVisibility(View.VISIBLE);
                break;
            case GUIDE:
                guide.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Gives anonymous listeners access to the activity, since this inside them refers to the
     * listener.
     */
    private Activity getActivity(){
        return this;
    }
}
