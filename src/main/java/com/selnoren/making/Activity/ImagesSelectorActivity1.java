/*
 * Builds the list of image paths once in onCreate from a MediaStore query sorted newest first, and
 * the ListView's checked positions index straight into that list. The click listener runs after
 * the list has already toggled the row and takes the tick back whenever the count exceeds
 * maxImages. Done walks the positions in list order, so the returned paths come newest first
 * whatever order they were clicked in.
 */
package com.selnoren.making.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selnoren.R;

import java.util.ArrayList;

/**
 * Lists the device's images (MediaStore) of at least selector_min_image_size bytes, lets the user tick up to
 * selector_max_image_number of them (selector_initial_selected_list ticked at start) and returns their full
 * paths as "selector_results".
 */
public class ImagesSelectorActivity1 extends AppCompatActivity {

    ListView lvImages;
    ArrayList<String> paths = new ArrayList<>();
    int maxImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_images_selector);
        // The defaults are one image and a minimum size of 0 bytes, which admits every image.
        maxImages = getIntent().getIntExtra("selector_max_image_number", 1);
        int minSize = getIntent().getIntExtra("selector_min_image_size", 0);
        ArrayList<String> selected = getIntent().getStringArrayListExtra("selector_initial_selected_list");

        // The query can return a null cursor; the loop guards against it, and try-with-resources
        // skips closing a null resource.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.SIZE + " >= ?",
                new String[]{String.valueOf(minSize)}, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        lvImages = findViewById(R.id.lvImages);
        lvImages.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lvImages.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        // Ticks each listed path that appears in the initial selection; selected paths that are
        // not in the list are dropped, and without a selection list nothing is ticked.
        for (int i = 0; selected != null && i < paths.size(); i++) {
            lvImages.setItemChecked(i, selected.contains(paths.get(i)));
        }
        lvImages.setOnItemClickListener((parent, view, position, id) -> {
            // With maxImages at 3, ticking a fourth row makes the count 4, so that row is unticked
            // and the toast is shown; unticking a row never exceeds the limit.
            if (lvImages.getCheckedItemCount() > maxImages) {
                lvImages.setItemChecked(position, false);
                Toast.makeText(this, "You can select " + maxImages + " image(s) only", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.btnDone).setOnClickListener(v -> {
            ArrayList<String> results = new ArrayList<>();
            SparseBooleanArray checked = lvImages.getCheckedItemPositions();
            for (int i = 0; i < paths.size(); i++) {
                // Positions that were never touched are absent from the array and read as false.
                if (checked.get(i)) {
                    results.add(paths.get(i));
                }
            }
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("selector_results", results));
            finish();
        });
    }
}
