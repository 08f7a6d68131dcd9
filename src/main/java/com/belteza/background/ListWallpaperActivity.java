/*
 * Lists every file in the "wallpaper" assets folder as a WallpaperItem, shows the items in a grid
 * and opens ViewerWallpaperActivity when one is tapped. The list goes to the viewer through its
 * static wallpapers field, set just before each launch. The tapped grid position goes as the
 * ITEM_POS extra. Both come from the same list, so the viewer opens at the wallpaper that was
 * tapped.
 */
package com.belteza.background;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import adapters.WallpaperGridAdapter;
import models.WallpaperItem;

import com.kunkun.belteza.R;
import com.belteza.main.main.BaseActivityNew;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.belteza.wallpaper.UILApplication;

public class ListWallpaperActivity extends BaseActivityNew {
    GridView gridView;
    List<WallpaperItem> wallpapers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.theme_layout);

        AssetManager am = this.getAssets();
        // The list is created before the try, so if listing the assets fails the grid still gets
        // an empty list rather than null.
        wallpapers = new ArrayList<WallpaperItem>();
        try {
            List<String> listWallpapers = Arrays.asList(am.list("wallpaper"));
            for (int i = 0; i < listWallpapers.size(); i++) {
                WallpaperItem item = new WallpaperItem();
                // AssetManager.list returns names relative to the folder, so the path holds a name
                // such as "a.jpg" without the "wallpaper/" prefix.
                item.setPath(listWallpapers.get(i));
                wallpapers.add(item);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("assets", "IO EXception");
        }


        // The image loader is set up before the adapter is built; the viewer repeats this same
        // order when it has to rebuild the list itself.
        UILApplication.init(this);
        gridView = (GridView) findViewById(R.id.gridview_theme);
        WallpaperGridAdapter adapter = new WallpaperGridAdapter(ListWallpaperActivity.this, R.layout.theme_item, wallpapers);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Handing over this same list instance keeps position a valid index into the
                // viewer's pager.
                ViewerWallpaperActivity.wallpapers = wallpapers;
                Intent intent = new Intent(ListWallpaperActivity.this, ViewerWallpaperActivity.class);
                intent.putExtra("ITEM_POS", position);
                startActivity(intent);
            }
        });
        
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Returning true marks the settings item as handled, with no further action taken.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
}
