/*
 * Turns the raw sound resources into list rows. addSoundsToList reads the raw resource fields by
 * reflection and builds two index-aligned lists: a display name and the raw field name for each
 * entry. It then binds the display names to the list view through StableArrayAdapter. setListView
 * must be called first, because configureListView uses the list view.
 */
package com.galtania.animal;

import android.util.Log;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ListController {

    private MainActivity activity;
    private ArrayList<String> valuesRaw = new ArrayList<>();
    private ArrayList<String> valuesApp = new ArrayList<>();
    private ListView listView;

    ListController(MainActivity activity) {
        this.activity = activity;
    }


    void setListView(ListView listView) {
        Log.d(MainActivity.TAG, "setListView");
        this.listView = listView;
    }

    void addSoundsToList() {
        Field[] fields = R.raw.class.getFields();
        for (Field field : fields) {
            String name = field.getName();
            // Only the first letter is upper-cased and the rest lower-cased, then underscores
            // become spaces, so "big_cat" becomes "Big cat".
            name = name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();
            name = name.replace("_", " ");
            // A field whose display name is already present adds nothing, so the two lists keep
            // the same length.
            if (!valuesApp.contains(name)) {

                valuesApp.add(name);
                valuesRaw.add(field.getName());

            }
        }
        configureListView();
    }

    private void configureListView() {
        listView.setClickable(false);
        listView.setOnItemClickListener(null);
        StableArrayAdapter adapter = new StableArrayAdapter(activity, valuesApp);
        listView.setAdapter(adapter);
    }

    /**
     * Returns the raw field name at that row position, or null when the position is outside the
     * list.
     */
    String getNameByPosition(int position) {
        String fname = null;
        for (int i = 0; i < valuesRaw.size(); i++) {
            if (position == i) {
                fname = valuesRaw.get(i);
            }
        }
        return fname;
    }


}
