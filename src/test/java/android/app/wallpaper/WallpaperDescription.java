// Stand-in for an Android 16 class that Robolectric's ShadowWallpaperManager names in its method
// signatures; SDK 35's android-all lacks it, so WallpaperManager could not load in tests without it.
package android.app.wallpaper;

/**
 * Declares nothing, so code naming this type can only hold or pass references.
 */
public final class WallpaperDescription {
}
