/*
 * Turns one entry parsed from JSON into Android views built in code. The JSON constructor fills
 * the image list, the file name and the default and Russian titles and descriptions. toLayout then
 * builds a card with the first image, a title caption and a checkbox, and fillLayout appends the
 * description and a download button to another layout. Both pick the Russian texts only when the
 * device locale equals ru_RU exactly. fillGuide builds a fixed guide page from string resources
 * and images under guideImages/, reusing the same static helpers, and every block added to a
 * LinearLayout is first wrapped by setMarginByPadding so that a FrameLayout's padding stands in
 * for margins.
 */
package com.brivotra.cctvmod;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsItem {

    /**
     * Compared through Locale.equals, which also checks country and variant, so a device set to
     * Russian for another country, such as ru_UA, gets the default texts.
     */
    Locale ru = new Locale("ru", "RU");

    /**
     * Asset names relative to the files/ folder; toLayout shows only the first one, while RAdapter
     * shows one per position.
     */
    String[] images;
    /**
     * Read from JSON and printed by toString; nothing else in this class reads it.
     */
    String file;
    /**
     * Each text comes in a default and a Russian variant, and every display method picks between
     * the pair with the same locale test.
     */
    String title_def;
    String title_ru;
    String desc_def;
    String desc_ru;

    public MapsItem() {
    }

    /**
     * Expects an images array of objects that each hold an image string, plus five string keys.
     * Parsing stops at the first missing key or non-object image entry, and the exception is only
     * printed, so later fields stay null: if title_ru is absent, images, file and title_def are
     * set, but title_ru, desc_def and desc_ru remain null.
     */
    public MapsItem(JSONObject object) {
        try {
            JSONArray array = object.getJSONArray("images");
            // The array is sized before the loop, so a failure partway through leaves the later
            // slots null instead of shortening the array.
            images = new String[array.length()];
            for (int j = 0; j < array.length(); j++) {
                JSONObject image = array.getJSONObject(j);
                images[j] = image.getString("image");
            }
            file = object.getString("file");
            title_def = object.getString("title_def");
            title_ru = object.getString("title_ru");
            desc_def = object.getString("desc_def");
            desc_ru = object.getString("desc_ru");
            // Writes the multi-line toString to standard output after a successful parse.
            System.out.println(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs at least one image name because images[0] is read. i becomes the card's view id and i
     * + 10000 the checkbox's, so indices 0 to 9999 give ids that never clash with one another.
     * Returns the constraint layout wrapped in a FrameLayout with 8dp of padding above and below.
     */
    public FrameLayout toLayout(Context context, int i) {
        ConstraintLayout layout = new ConstraintLayout(context);
        // The parent needs an id because every ConstraintSet.connect call below names it as the
        // anchor.
        layout.setId(View.generateViewId());
        layout.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));

        CardView cardView = new CardView(context);
        cardView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        // The radius is in raw pixels, not dp, so the corners look smaller on denser screens.
        cardView.setRadius(80);

        ImageView image = new ImageView(context);
        image.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        // Lets the image height follow the bitmap's aspect ratio at full width, and that height
        // sizes the WRAP_CONTENT card.
        image.setAdjustViewBounds(true);
        Drawable imageDrawable;
        try {
            // If the asset fails to open, the error is only printed and the card is left without
            // an image.
            InputStream stream = context.getAssets().open("files/" + images[0]);
            imageDrawable = Drawable.createFromStream(stream, null);
            stream.close();
            image.setImageDrawable(imageDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }

        cardView.addView(image);

        CheckBox checkBox = new CheckBox(context);
        checkBox.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        checkBox.setButtonDrawable(R.drawable.ic_fav_box_selector);
        checkBox.setChecked(false);
        checkBox.setText("");
        // Elevation 50 raises the checkbox, and the caption below, above the card. The card is
        // added to the layout last and would otherwise be drawn over them.
        checkBox.setElevation(50);

        ConstraintSet set = new ConstraintSet();

        TextView textView = new TextView(context);
        // With MATCH_CONSTRAINT, the left and right connections below set the width: the layout
        // width minus 72dp on each side.
        textView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/rRegular.ttf"));
        // Padding given in raw pixels, unlike the dp-converted values used elsewhere.
        textView.setPadding(16, 16, 16, 16);
        textView.setElevation(50);
        // For example, a ru_RU device shows title_ru, and an en_US or ru_UA device shows
        // title_def.
        if (context.getResources().getConfiguration().locale.equals(ru))
            textView.setText(title_ru);
        else
            textView.setText(title_def);
        textView.setBackground(context.getResources().getDrawable(R.drawable.maps_corners, context.getTheme()));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(16);
        textView.setId(View.generateViewId());
        // Each child gets an id before set.clone runs, because ConstraintSet refuses children
        // without ids.
        layout.addView(textView);

        checkBox.setId(i + 10000);
        layout.addView(checkBox);

        cardView.setId(i);
        System.out.println(i);
        layout.addView(cardView);

        // 72dp converted to pixels: 108 on a screen of density 1.5. The cast drops any fraction.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, context.getResources().getDisplayMetrics());
        // clone must run after every child is added, because it records only the views already
        // present. applyTo then replaces their constraints with the ones set below.
        set.clone(layout);
        // Anchored on all four sides with both biases at 1, the checkbox sits in the bottom-right
        // corner, 32px in from the right and bottom edges.
        set.connect(checkBox.getId(), ConstraintSet.LEFT, layout.getId(), ConstraintSet.LEFT, 0);
        set.connect(checkBox.getId(), ConstraintSet.RIGHT, layout.getId(), ConstraintSet.RIGHT, 32);
        set.connect(checkBox.getId(), ConstraintSet.BOTTOM, layout.getId(), ConstraintSet.BOTTOM, 32);
        set.connect(checkBox.getId(), ConstraintSet.TOP, layout.getId(), ConstraintSet.TOP, 0);
        set.setHorizontalBias(checkBox.getId(), 1);
        set.setVerticalBias(checkBox.getId(), 1);
        // The caption spans between the 72dp insets, and vertical bias 1 puts it 32px above the
        // bottom, over the lower part of the card. The card gets no constraints and keeps the
        // default top-left position.
        set.connect(textView.getId(), ConstraintSet.LEFT, layout.getId(), ConstraintSet.LEFT, px);
        set.connect(textView.getId(), ConstraintSet.RIGHT, layout.getId(), ConstraintSet.RIGHT, px);
        set.connect(textView.getId(), ConstraintSet.BOTTOM, layout.getId(), ConstraintSet.BOTTOM, 32);
        set.connect(textView.getId(), ConstraintSet.TOP, layout.getId(), ConstraintSet.TOP, 0);
        set.setHorizontalBias(textView.getId(), 0.5f);
        set.setVerticalBias(textView.getId(), 1);
        set.applyTo(layout);

        // The 8dp top and bottom padding keeps this card apart from neighbouring views.
        return setMarginByPadding(context, layout, 0, dp(context, 8), 0, dp(context, 8));
    }

    /**
     * Adds two blocks after whatever the layout already holds: the localized description, then a
     * download button carrying button_id. The button gets no click listener here, so the caller
     * must look it up by that id to give it behaviour.
     */
    public void fillLayout(Context context, LinearLayout layout, int button_id) {

        TextView text = new TextView(context);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        text.setLayoutParams(params);
        if (context.getResources().getConfiguration().locale.equals(ru))
            text.setText(desc_ru);
        else
            text.setText(desc_def);
        // Allows the description to wrap over several lines.
        text.setSingleLine(false);
        text.setTextColor(Color.BLACK);
        text.setTextSize(16);
        text.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/rRegular.ttf"));
        layout.addView(setMarginByPadding(context, text, dp(context, 24), dp(context, 8), dp(context, 24), dp(context, 8)));

        Button downloadButton = new Button(context);
        downloadButton.setText(R.string.download);
        params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        downloadButton.setTextSize(24);
        downloadButton.setLayoutParams(params);
        downloadButton.setPadding(dp(context, 16), dp(context, 16), dp(context, 16), dp(context, 16));
        downloadButton.setBackground(context.getResources().getDrawable(R.drawable.dwn_button_background, context.getTheme()));
        downloadButton.setId(button_id);
        downloadButton.setTextColor(Color.WHITE);
        downloadButton.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/rRegular.ttf"));
        // The extra 36dp below the button leaves space after the last block.
        layout.addView(setMarginByPadding(context, downloadButton, dp(context, 24), dp(context, 8), dp(context, 24), dp(context, 36)));
    }

    /**
     * Puts each field on its own line; the JSON constructor prints this after parsing.
     */
    @Override
    public String toString() {
        return "MapsItem{" +
                "\nimages=" + Arrays.toString(images) +
                "\nfile='" + file + '\'' +
                "\ntitle_def='" + title_def + '\'' +
                "\ntitle_ru='" + title_ru + '\'' +
                "\ndesc_def='" + desc_def + '\'' +
                "\ndesc_ru='" + desc_ru + '\'' +
                "\n}";
    }

    /**
     * The frame receives the view's own LayoutParams object, so the caller must set params on the
     * view before this call. The view then sits inside the frame with those same params, and the
     * padding acts as its margins.
     */
    private static FrameLayout setMarginByPadding(Context context, View view, int left, int top, int right, int bottom) {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(view.getLayoutParams());
        frameLayout.setPadding(left, top, right, bottom);
        frameLayout.addView(view);
        return frameLayout;
    }
    /**
     * Scales by the display density and truncates: at density 2.625, 24dp gives 63 and 8dp gives
     * 21.
     */
    private static int dp(Context context, int size) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, context.getResources().getDisplayMetrics());
    }

    /**
     * Appends, in a fixed order, an intro heading, body texts guide2 to guide8, six images from
     * guideImages/ between them, and three disabled buttons labelled download, downloading and
     * install. Only the first image gets a caption; the others pass an empty string. Every block
     * gets 24dp of side padding and 8dp of vertical padding.
     */
    public static void fillGuide(Context context, LinearLayout layout) {
        TextView intro = new TextView(context);
        // defaultFormat runs as an argument before the frame copies the intro's params. The text
        // and font are set afterwards, which still shows because the same view object is already
        // inside the layout.
        layout.addView(setMarginByPadding(context, defaultFormat(context, intro), dp(context, 24), dp(context, 8), dp(context, 24), dp(context, 8)));

        intro.setText(R.string.guide1);
        intro.setTextSize(20);
        // The medium font at size 20 sets the intro apart from the 16sp body text that
        // defaultFormat applies.
        intro.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/rMedium.ttf"));
        TextView textView2 = new TextView(context);
        defaultFormat(context, textView2);
        textView2.setText(R.string.guide2);
        layout.addView(setMarginByPadding(context, textView2, dp(context, 24), dp(context, 8), dp(context, 24), dp(context, 8)));

        layout.addView(setMarginByPadding(context, imageFormat(context, "guideImages/guide1.png", "1000 Skyblocks Jump"), dp(context, 24), dp(context, 8), dp(context, 24), dp(context, 8)));
        TextView textView3 = new TextView(context);
        defaultFormat(context, textView3);
        textView3.setText(R.string.guide3);
        layout.addView(setMarginByPadding(context, textView3, dp(context, 24), dp(context, 8), dp(context, 24), dp(context, 8)));

        Button downloadButton = new Button(context);
        downloadButton.setText(R.string.download);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        downloadButton.setTextSize(24);
        downloadButton.setLayoutParams(params);
        downloadButton.setPadding(dp(context, 16), dp(context, 16), dp(context, 16), dp(context, 16));
        downloadButton.setBackground(context.getResources().getDrawable(R.drawable.dwn_button_background, context.getTheme()));
        downloadButton.setTextColor(Color.WHITE);
        downloadButton.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/rRegular.ttf"));
        // The buttons have no listener and are disabled, so tapping any of them does nothing.
        downloadButton.setEnabled(false);
        layout.addView(setMarginByPadding(context, downloadButton, dp(context, 24), dp(context, 8), dp(context, 24), dp(context, 8)));

        Button downloadingButton = new Button(context);
        downloadingButton.setText(R.string.downloading);
        downloadingButton.setTextSize(24);
        params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        downloadingButton.setLayoutParams(params);
        downloadingButton.setPadding(dp(context, 16), dp(context, 16), dp(context, 16), dp(context, 16));
        downloadingButton.setBackground(context.getResources().getDrawable(R.drawable.dwn_button_background, context.getTheme()));
        downloadingButton.setTextColor(Color.WHITE);
        downloadingButton.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/rRegular.ttf"));
        downloadingButton.setEnabled(false);
        layout.addView(setMarginByPadding(context, downloadingButton, dp(context, 24), dp(context, 8), dp(context, 24), dp(context, 8)));

        TextView textView4 = new TextView(context);
        defaultFormat(context, textView4);
        textView4.setText(R.string.guide4);
        layout.addView(setMarginByPadding(context, textView4, dp(context, 24), dp(context, 8), dp(context, 24), dp(context, 8)));

        Button installButton = new Button(context);
        installButton.setText(R.string.install);
        installButton.setTextSize(24);
        params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        installButton.setLayoutParams(params);
        installButton.setPadding(dp(context, 16), dp(context, 16), dp(context, 16), dp(context, 16));
        installButton.setBackground(context.getResources().getDrawable(R.drawable.dwn_button_background, context.getTheme()));
        installButton.setTextColor(Color.WHITE);
        installButton.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/rRegular.ttf"));
        installButton.setEnabled(false);
        layout.addView(setMarginByPadding(context, installButton, dp(context, 24), dp(context, 8), dp(context, 24), dp(context, 8)));

        layout.addView(setMarginByPadding(context, imageFormat(context, "guideImages/guide2.png", ""), dp(context, 24), dp(context, 8), dp(context, 24), dp(context, 8)));
        TextView textView5 = new TextView(context);
        defaultFormat(context, textView5);
        textView5.setText(R.string.guide5);
        layout.addView(setMarginByPadding(context, textView5, dp(context, 24), dp(context, 8), dp(context, 24), dp(context, 8)));

        layout.addView(setMarginByPadding(context, imageFormat(context, "guideImages/guide3.png", ""), dp(context, 24), dp(context, 8), dp(context, 24), dp(context, 8)));
        TextView textView6 = new TextView(context);
        defaultFormat(context, textView6);
        textView6.setText(R.string.guide6);
        layout.addView(setMarginByPadding(context, textView6, dp(context, 24), dp(context, 8), dp(context, 24), dp(context, 8)));

        layout.addView(setMarginByPadding(context, imageFormat(context, "guideImages/guide4.png", ""), dp(context, 24), dp(context, 8), dp(context, 24), dp(context, 8)));
        TextView textView7 = new TextView(context);
        defaultFormat(context, textView7);
        textView7.setText(R.string.guide7);
        layout.addView(setMarginByPadding(context, textView7, dp(context, 24), dp(context, 8), dp(context, 24), dp(context, 8)));

        layout.addView(setMarginByPadding(context, imageFormat(context, "guideImages/guide5.png", ""), dp(context, 24), dp(context, 8), dp(context, 24), dp(context, 8)));
        TextView textView8 = new TextView(context);
        defaultFormat(context, textView8);
        textView8.setText(R.string.guide8);
        layout.addView(setMarginByPadding(context, textView8, dp(context, 24), dp(context, 8), dp(context, 24), dp(context, 8)));

        layout.addView(setMarginByPadding(context, imageFormat(context, "guideImages/guide6.png", ""), dp(context, 24), dp(context, 8), dp(context, 24), dp(context, 8)));
    }

    /**
     * Styles the view in place and returns the same instance, so the call can be nested inside an
     * addView call, as it is for the intro.
     */
    public static TextView defaultFormat(Context context, TextView textView) {
        textView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        textView.setSingleLine(false);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(16);
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/rRegular.ttf"));
        return textView;
    }

    /**
     * Builds a rounded card showing the asset at assetPath and, unless text is empty, the same
     * bottom caption as toLayout. text must not be null, because equals is called on it. Unlike
     * toLayout, every id here comes from generateViewId and there is no checkbox.
     */
    public static ConstraintLayout imageFormat(Context context, String assetPath, String text) {
        ConstraintLayout constraintLayout = new ConstraintLayout(context);
        constraintLayout.setId(View.generateViewId());
        constraintLayout.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));

        CardView cardView = new CardView(context);
        cardView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        // Raw-pixel radius, smaller than the 80 used by toLayout.
        cardView.setRadius(50);

        ImageView image = new ImageView(context);
        image.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        image.setAdjustViewBounds(true);
        Drawable imageDrawable;
        try {
            InputStream stream = context.getAssets().open(assetPath);
            imageDrawable = Drawable.createFromStream(stream, null);
            stream.close();
            image.setImageDrawable(imageDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }

        cardView.addView(image);

        cardView.setId(View.generateViewId());
        constraintLayout.addView(cardView);

        // An empty string skips the caption and the ConstraintSet, leaving the card as the only
        // child.
        if (!text.equals("")) {
            ConstraintSet set = new ConstraintSet();

            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, context.getResources().getDisplayMetrics());
            TextView textView = new TextView(context);
            textView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
            textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/rRegular.ttf"));

            textView.setPadding(16, 16, 16, 16);
            textView.setElevation(50);
            textView.setText(text);
            textView.setBackground(context.getResources().getDrawable(R.drawable.maps_corners, context.getTheme()));
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(16);
            textView.setId(View.generateViewId());
            constraintLayout.addView(textView);

            // Same caption constraints as in toLayout: 72dp side insets, with the caption pinned
            // 32px above the bottom.
            set.clone(constraintLayout);
            set.connect(textView.getId(), ConstraintSet.LEFT, constraintLayout.getId(), ConstraintSet.LEFT, px);
            set.connect(textView.getId(), ConstraintSet.RIGHT, constraintLayout.getId(), ConstraintSet.RIGHT, px);
            set.connect(textView.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM, 32);
            set.connect(textView.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, 0);
            set.setHorizontalBias(textView.getId(), 0.5f);
            set.setVerticalBias(textView.getId(), 1);
            set.applyTo(constraintLayout);
        }
        return constraintLayout;
    }
}
