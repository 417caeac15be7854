package android.app.wallpaper;

// Host-side stand-in for Android 16's android.app.wallpaper.WallpaperDescription: Robolectric 4.18.1's
// ShadowWallpaperManager names this class, which the android-all 15 jar lacks, so WallpaperManager.getInstance()
// failed with NoClassDefFoundError under the host. Only the name is needed; no member is called on SDK 35.
public final class WallpaperDescription {
}
