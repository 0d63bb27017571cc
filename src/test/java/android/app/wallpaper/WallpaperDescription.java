package android.app.wallpaper;

/**
 * Stands in for the SDK 36 class of this name, which the SDK 35 framework jar lacks: Robolectric 4.18.1's
 * ShadowWallpaperManager names it in its method signatures, so without it WallpaperManager cannot load under SDK 35.
 * Nothing on SDK 35 calls into it.
 */
public final class WallpaperDescription {
}
