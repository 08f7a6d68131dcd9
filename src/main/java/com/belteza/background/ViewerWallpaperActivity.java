/*
 * Shows the wallpapers in a swipeable pager that starts at the ITEM_POS extra, and saves the
 * current one as the chosen background when the button is pressed. The asset name is written under
 * imagebackground in the "MY_PREFS" file, and deviceimagebackground in the default preferences is
 * set to an empty string. ActionDispatcher is then called, a toast is shown, and MainActivity is
 * brought to the front while this screen finishes.
 */
package com.belteza.background;

import adapters.WallpaperPagerAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import models.WallpaperItem;

import com.kunkun.belteza.R;
import com.belteza.main.main.BaseActivityNew;
import com.belteza.main.main.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.belteza.wallpaper.UILApplication;

import manager.ActionDispatcher;

public class ViewerWallpaperActivity extends BaseActivityNew {
    /**
     * The button handler reads items from this adapter, so it must be assigned before the click
     * listener is set up.
     */
    public WallpaperPagerAdapter pagerAdapter = null;
    ViewPager viewPager;
    Button viewerButton;
    /**
     * Set by ListWallpaperActivity just before launch. It is null if the process was recreated or
     * the activity was started another way; onCreate then lists the assets again.
     */
    public static List<WallpaperItem> wallpapers;
    public static String prefsName = "MY_PREFS";
    private SharedPreferences prefs;
    int prefsMode = Context.MODE_PRIVATE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_background_view);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // After the process was recreated, the list and the image loader are set up again the
        // way ListWallpaperActivity does it, in the same order, so ITEM_POS still points at the
        // chosen wallpaper.
        if (wallpapers == null) {
            wallpapers = new ArrayList<WallpaperItem>();
            try {
                for (String name : getAssets().list("wallpaper")) {
                    WallpaperItem item = new WallpaperItem();
                    item.setPath(name);
                    wallpapers.add(item);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            UILApplication.init(this);
        }
        pagerAdapter = new WallpaperPagerAdapter(this, wallpapers);
        viewPager.setAdapter(pagerAdapter);
        // Without an ITEM_POS extra the pager opens at index 1, the second wallpaper, not the
        // first.
        int pos = getIntent().getIntExtra("ITEM_POS", 1);
        viewPager.setCurrentItem(pos);

        viewerButton = (Button) findViewById(R.id.btn_viewer);

        viewerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager's current index is used directly as an index into the adapter's items
                // to find the asset name to save.
                String assetsPath = pagerAdapter.items.get(viewPager.getCurrentItem()).getPath();
                // Only the file name is stored here, not the full asset path.
                prefs = getSharedPreferences(prefsName, prefsMode);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("imagebackground", assetsPath);
                editor.apply();
                SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(ViewerWallpaperActivity.this);
                SharedPreferences.Editor defaultEditor = defaultPrefs.edit();
                // The empty deviceimagebackground is written together with the asset choice on
                // every press, in a different preferences file.
                defaultEditor.putString("deviceimagebackground", "");
                defaultEditor.apply();
                // The callback given to dispatch is empty, so this screen does no follow-up work
                // when it runs.
                ActionDispatcher.getInstance().dispatch(ViewerWallpaperActivity.this,
                        () -> {
                        });
                Toast.makeText(getApplication(), getResources().getString(R.string.set_wallpaper), Toast.LENGTH_SHORT).show();
                Intent i = new Intent(ViewerWallpaperActivity.this, MainActivity.class);
                // CLEAR_TOP removes the activities above an existing MainActivity in the task.
                // Together with finish(), this means back does not lead to the viewer again.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });

    }
}
