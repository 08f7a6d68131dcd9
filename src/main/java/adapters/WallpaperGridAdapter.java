/*
 * Backs a grid of asset wallpapers: each cell is one ImageView inflated from the given layout and
 * reused as convertView. The shared image loader fills each cell from the assets "wallpaper"
 * folder, using the item's path as the file name.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import models.WallpaperItem;

/**
 * Grid of the built-in wallpapers. Each cell is the given layout, an ImageView, showing the item's
 * image from the assets through the image loader that UILApplication.init sets up.
 */
public class WallpaperGridAdapter extends ArrayAdapter<WallpaperItem> {
    /**
     * Kept so getView inflates the same layout that was passed to the superclass.
     */
    private final int layoutRes;

    public WallpaperGridAdapter(Context context, int layoutRes, List<WallpaperItem> items) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            // attachToRoot is false because the grid adds the returned view itself.
            imageView = (ImageView) LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        }
        ImageLoader.getInstance().displayImage("assets://wallpaper/" + getItem(position).getPath(), imageView);
        return imageView;
    }
}
