/*
 * Drives MapsActivity through Robolectric the way a user would. start reaches it through the
 * launcher. Small helpers then find cards, checkboxes, the detail section and its button by child
 * position. The tests tap these views and check what is shown, the files under the activity's
 * files directory and the intents that were started. Because every helper depends on a fixed
 * layout order, any change to how cards or details are built breaks them together. Most tests
 * start a fresh activity, and some start a second one to read saved state back.
 */
package com.brivotra.cctvmod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    /**
     * FileProvider keeps each authority's roots in a static cache, while Robolectric gives every
     * test a new files directory: the cache is cleared so that each test sees its own.
     */
    @Before
    public void clearFileProviderCache() throws Exception {
        // sCache is a private FileProvider field, so getDeclaredField throws if the library
        // renames it.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Titles in the order the browse list must show them, matching the order of the map entries
     * the app reads.
     */
    static final String[] TITLES = {"1000 Skyblocks Jump", "Castle Escape", "Parkour Tower"};

    /** Starts the app as its host does: the launcher, then the activity that it started. */
    static MapsActivity start() {
        // setupActivity drives the launcher to resumed; the intent it started is then passed to
        // buildActivity, so any extras or component it carries reach MapsActivity.
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(MapsActivity.class, next).setup().get();
    }

    /**
     * Each entry in a list is a FrameLayout wrapping the card, so the card is child 0 of child i,
     * with i zero-based.
     */
    static ViewGroup card(MapsActivity activity, int list, int i) {
        LinearLayout layout = activity.findViewById(list);
        return (ViewGroup) ((FrameLayout) layout.getChildAt(i)).getChildAt(0);
    }

    /**
     * The title is the card's first child.
     */
    static String title(ViewGroup card) {
        return ((TextView) card.getChildAt(0)).getText().toString();
    }

    static CheckBox checkBox(ViewGroup card) {
        // The checkbox is the card's second-to-last child; the last child is the CardView that
        // open taps.
        return (CheckBox) card.getChildAt(card.getChildCount() - 2);
    }

    /** Taps the card's CardView and returns the detail section that it fills. */
    static LinearLayout open(MapsActivity activity, ViewGroup card) {
        card.getChildAt(card.getChildCount() - 1).performClick();
        // Idling the main looper runs anything the click posted, so the detail section is filled
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // one_map's first child is a ScrollView whose only child is the detail section.
        return (LinearLayout) ((ScrollView) activity.one_map.getChildAt(0)).getChildAt(0);
    }

    static Button button(LinearLayout details) {
        // The download/install button sits inside a FrameLayout that is the last child of the
        // detail section.
        return (Button) ((FrameLayout) details.getChildAt(details.getChildCount() - 1)).getChildAt(0);
    }

    /**
     * Selecting an item id runs the bottom navigation's listener as a tap would, which switches
     * the visible section.
     */
    static void navigate(MapsActivity activity, int item) {
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).setSelectedItemId(item);
    }

    /**
     * Reads a whole asset; this is the expected content of a copied map file.
     */
    static byte[] asset(MapsActivity activity, String path) throws Exception {
        try (InputStream in = activity.getAssets().open(path)) {
            return in.readAllBytes();
        }
    }

    /**
     * Collects, depth first and parent before children, every view of the given type under view,
     * including view itself, into the list it returns.
     */
    static <T extends View> List<T> views(View view, Class<T> type, List<T> into) {
        if (type.isInstance(view)) into.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                views(((ViewGroup) view).getChildAt(i), type, into);
        return into;
    }

    @Test
    public void browseShowsOneCardPerMapInFileOrder() {
        MapsActivity activity = start();
        LinearLayout list = activity.findViewById(R.id.maps_layout);
        assertEquals(TITLES.length, list.getChildCount());
        for (int i = 0; i < TITLES.length; i++) {
            ViewGroup card = card(activity, R.id.maps_layout, i);
            assertEquals(TITLES[i], title(card));
            assertFalse(checkBox(card).isChecked());
            // Child 2 of the card is a container whose first child is the cover; a null drawable
            // means no picture was set.
            ImageView cover = (ImageView) ((ViewGroup) card.getChildAt(2)).getChildAt(0);
            assertNotNull(cover.getDrawable());
        }
    }

    @Test
    @Config(qualifiers = "ru-rRU")
    public void browseShowsRussianTitlesUnderRuRu() {
        MapsActivity activity = start();
        // Index 1 is the second map, whose title reads in Russian here, so titles follow the
        // configured locale.
        assertEquals("Побег из замка", title(card(activity, R.id.maps_layout, 1)));
    }

    @Test
    public void detailsShowPicturesDescriptionAndDownload() {
        MapsActivity activity = start();
        LinearLayout details = open(activity, card(activity, R.id.maps_layout, 1));
        // Opening a map swaps the browse section out for the single-map section.
        assertEquals(View.VISIBLE, activity.one_map.getVisibility());
        assertEquals(View.GONE, activity.all_maps.getVisibility());

        RecyclerView pictures = (RecyclerView) details.getChildAt(0);
        // Castle Escape has two pictures, so the pager's adapter reports 2 items; only the first
        // page, which is laid out, is checked.
        assertEquals(2, pictures.getAdapter().getItemCount());
        ViewGroup page = (ViewGroup) pictures.getChildAt(0);
        // Each picture page carries the map's title in text_fragment.
        assertEquals("Castle Escape", ((TextView) page.findViewById(R.id.text_fragment)).getText().toString());
        assertNotNull(((ImageView) page.getChildAt(0)).getDrawable());

        TextView description = (TextView) ((FrameLayout) details.getChildAt(1)).getChildAt(0);
        assertEquals("Find the keys, open the gates and get out of the old castle.", description.getText().toString());
        assertEquals("Download", button(details).getText().toString());
    }

    @Test
    public void downloadReplacesTheEarlierCopyAndTurnsToInstall() throws Exception {
        MapsActivity activity = start();
        // A file of 4096 zero bytes already at the download path lets the test show that
        // downloading overwrites it rather than keeping or appending to it.
        File copy = new File(activity.getFilesDir(), "maps/castle_escape.mcworld");
        copy.getParentFile().mkdirs();
        Files.write(copy.toPath(), new byte[4096]);

        Button button = button(open(activity, card(activity, R.id.maps_layout, 1)));
        button.performClick();
        // Being byte-for-byte equal to the bundled asset shows that both the old content and the
        // old length were replaced.
        assertArrayEquals(asset(activity, "files/castle_escape.mcworld"), Files.readAllBytes(copy.toPath()));
        // After a successful copy the same button relabels itself Install.
        assertEquals("Install", button.getText().toString());
    }

    @Test
    public void aFailedCopyStaysOnDownloadInBothLists() throws Exception {
        MapsActivity activity = start();
        File blocker = new File(activity.getFilesDir(), "maps");
        // A plain file named maps where the maps directory belongs makes creating the copy fail.
        Files.write(blocker.toPath(), new byte[1]);
        Button button = button(open(activity, card(activity, R.id.maps_layout, 1)));
        button.performClick();
        // On failure the label stays Download instead of moving on to Install.
        assertEquals("Download", button.getText().toString());

        // Marking the map as a favourite lets the same failure be checked from the favourites
        // list, whose detail view has its own button.
        checkBox(card(activity, R.id.maps_layout, 1)).performClick();
        navigate(activity, R.id.navigation_favourites);
        button = button(open(activity, card(activity, R.id.favs_layout, 0)));
        button.performClick();
        assertEquals("Download", button.getText().toString());
        // Removing the blocking file and tapping again shows that a retry from the favourites list
        // succeeds.
        blocker.delete();
        button.performClick();
        assertEquals("Install", button.getText().toString());
    }

    @Test
    public void installHandsTheCopyToMinecraft() throws Exception {
        MapsActivity activity = start();
        // Only a viewer of the map's real type is installed, an intent that none takes throws, and
        // the user has granted the storage permission.
        ComponentName viewer = new ComponentName("com.mojang.minecraftpe", "Viewer");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/octet-stream");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Button button = button(open(activity, card(activity, R.id.maps_layout, 1)));
        // The first tap copies the map; the second tap, on the button now labelled Install, starts
        // the viewer.
        button.performClick();
        button.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        Uri uri = intent.getData();
        // The copy is shared as a content URI under the app's FileProvider authority, not as a
        // file path.
        assertEquals("content", uri.getScheme());
        assertEquals("com.brivotra.cctvmod.provider", uri.getAuthority());
        assertEquals("application/octet-stream", intent.getType());
        // Without the read grant flag, the receiving app could not open the content URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the content resolver shows that the URI leads back to the copied bytes.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(asset(activity, "files/castle_escape.mcworld"), in.readAllBytes());
        }
    }

    @Test
    public void installOpensTheStoreWhereNoUriCanBeMade() {
        MapsActivity activity = start();
        Button button = button(open(activity, card(activity, R.id.maps_layout, 1)));
        button.performClick();
        // Pointing the entry at a path outside the provider's roots after the download means no
        // URI can be made, so install opens the store page instead.
        activity.mapsItem[1].file = "../outside.mcworld";
        button.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store link names the Minecraft package in its id query parameter.
        assertEquals("com.mojang.minecraftpe", intent.getData().getQueryParameter("id"));
    }

    @Test
    public void favouritesAreSavedAndReadBack() throws Exception {
        MapsActivity activity = start();
        checkBox(card(activity, R.id.maps_layout, 1)).performClick();
        File saved = new File(activity.getFilesDir(), "favourite_maps.json");
        // Favourites are written on the click as a JSON array holding only each map's title.
        assertEquals("[{\"title\":\"Castle Escape\"}]", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

        // A second activity in the same test shares the files directory, so it reads the saved
        // favourite back.
        MapsActivity again = start();
        CheckBox box = checkBox(card(again, R.id.maps_layout, 1));
        assertTrue(box.isChecked());
        assertFalse(checkBox(card(again, R.id.maps_layout, 0)).isChecked());
        box.performClick();
        // Unticking rewrites the file as an empty array rather than removing it.
        assertEquals("[]", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }

    @Test
    public void anEmptyFavouritesFileMeansNoFavourites() throws Exception {
        MapsActivity activity = start();
        // A zero-byte favourites file must read as no favourites, and the next start still
        // succeeds.
        Files.write(new File(activity.getFilesDir(), "favourite_maps.json").toPath(), new byte[0]);
        activity = start();
        for (int i = 0; i < TITLES.length; i++)
            assertFalse(checkBox(card(activity, R.id.maps_layout, i)).isChecked());
    }

    @Test
    public void favouritesTabShowsOnlyFavouritesAndOpensThem() {
        MapsActivity activity = start();
        // Marks the third map, index 2, as a favourite.
        checkBox(card(activity, R.id.maps_layout, 2)).performClick();
        navigate(activity, R.id.navigation_favourites);
        assertEquals(View.VISIBLE, activity.favs.getVisibility());
        LinearLayout favourites = activity.findViewById(R.id.favs_layout);
        // Only the single favourite gets a card in favs_layout.
        assertEquals(1, favourites.getChildCount());
        ViewGroup card = card(activity, R.id.favs_layout, 0);
        assertEquals("Parkour Tower", title(card));
        assertTrue(checkBox(card).isChecked());

        // Unticking in the favourites tab also clears the box on the same map's browse card.
        checkBox(card).performClick();
        navigate(activity, R.id.navigation_maps);
        assertFalse(checkBox(card(activity, R.id.maps_layout, 2)).isChecked());

        // The card taken from the favourites tab is opened after switching back to maps, and the
        // single-map section still shows.
        Button button = button(open(activity, card));
        assertEquals(View.VISIBLE, activity.one_map.getVisibility());
        button.performClick();
        // The download lands in files/maps under the name of the map's file entry.
        assertTrue(new File(activity.getFilesDir(), "maps/parkour_tower.mcworld").exists());
        button.performClick();
        assertEquals("com.brivotra.cctvmod.provider", shadowOf(activity).getNextStartedActivity().getData().getAuthority());
    }

    @Test
    public void guideTabShowsTheGuideOnce() {
        MapsActivity activity = start();
        navigate(activity, R.id.navigation_guide);
        assertEquals(View.VISIBLE, activity.guide.getVisibility());
        LinearLayout guide = activity.findViewById(R.id.guide_layout);
        // The child count is kept to show later that reopening the tab does not build the guide
        // again.
        int parts = guide.getChildCount();
        List<String> texts = new ArrayList<>();
        for (TextView text : views(guide, TextView.class, new ArrayList<>()))
            texts.add(text.getText().toString());
        // The eight guide paragraphs and the three button labels the guide explains must each
        // appear in some TextView.
        int[] strings = {R.string.guide1, R.string.guide2, R.string.guide3, R.string.guide4,
                R.string.guide5, R.string.guide6, R.string.guide7, R.string.guide8,
                R.string.download, R.string.downloading, R.string.install};
        for (int string : strings)
            assertTrue(texts.contains(activity.getString(string)));
        List<ImageView> pictures = views(guide, ImageView.class, new ArrayList<>());
        // The guide holds exactly six pictures, each with a drawable set.
        assertEquals(6, pictures.size());
        for (ImageView picture : pictures)
            assertNotNull(picture.getDrawable());

        navigate(activity, R.id.navigation_maps);
        navigate(activity, R.id.navigation_guide);
        // An unchanged child count after leaving and returning means the guide was not appended a
        // second time.
        assertEquals(parts, guide.getChildCount());
    }

    @Test
    public void anEntryWithAMissingKeyIsReadUpToThatKey() throws Exception {
        // The entry lacks title_ru. title_def is read, but title_ru and desc_def stay null even
        // though desc_def is present, so reading stops at the first missing key.
        MapsItem item = new MapsItem(new JSONObject(
                "{\"images\":[{\"image\":\"castle1.png\"}],\"file\":\"a.mcworld\",\"title_def\":\"A\",\"desc_def\":\"D\"}"));
        assertEquals("A", item.title_def);
        assertNull(item.title_ru);
        assertNull(item.desc_def);
    }
}
