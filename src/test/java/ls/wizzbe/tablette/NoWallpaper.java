package ls.wizzbe.tablette;

import android.app.WallpaperManager;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: a tablet with no wallpaper. Robolectric 4.18.1's own WallpaperManager shadow names
 * android.app.wallpaper.WallpaperDescription, which the SDK 35 jar lacks, so WallpaperManager can't load with it.
 */
@Implements(WallpaperManager.class)
public class NoWallpaper {

    @Implementation
    protected static WallpaperManager getInstance(Context context) {
        return context.getSystemService(WallpaperManager.class);
    }
}
