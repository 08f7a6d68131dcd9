/*
 * Supplies the pages of a pager. instantiateItem builds a new ImageView per page, adds it to the
 * container, starts loading the item's asset image into it and returns that view as the page key.
 * isViewFromObject and destroyItem rely on that key being the view itself.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import models.WallpaperItem;

/**
 * One full-screen page per built-in wallpaper, loaded from the assets like the grid's cells.
 */
public class WallpaperPagerAdapter extends PagerAdapter {
    private final Context context;
    /**
     * Read by getCount; after replacing or changing it, notifyDataSetChanged must be called so the
     * pager sees the new size.
     */
    public List<WallpaperItem> items;

    public WallpaperPagerAdapter(Context context, List<WallpaperItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // Fills the whole page, cropping the edges that don't fit.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(imageView);
        ImageLoader.getInstance().displayImage("assets://wallpaper/" + items.get(position).getPath(), imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
