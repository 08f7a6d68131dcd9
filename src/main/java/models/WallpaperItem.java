/*
 * Plain holder for one wallpaper's file name; the adapters prefix it with the assets wallpaper
 * folder when loading.
 */
package models;

/**
 * One built-in wallpaper: its file name inside the "wallpaper" assets folder.
 */
public class WallpaperItem {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
