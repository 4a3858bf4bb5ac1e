/*
 * Lists the placement kinds. Only fixed-size banners carry a BannerSize, and that is how Placement
 * decides to build their layout up front. Reordering the constants changes the bridge's size
 * codes.
 */
package com.taltator.addapptr;

/**
 * The kinds of placement. The bridge's size codes 0-6 are these ordinals.
 */
public enum PlacementSize {
    Banner320x53(BannerSize.Banner320x53),
    Banner768x90(BannerSize.Banner768x90),
    Banner300x250(BannerSize.Banner300x250),
    Fullscreen(null),
    Banner468x60(BannerSize.Banner468x60),
    Native(null),
    MultiSizeBanner(null);

    /**
     * The banner a fixed-size banner placement loads; null for the other kinds.
     */
    final BannerSize bannerSize;

    PlacementSize(BannerSize bannerSize) {
        this.bannerSize = bannerSize;
    }
}
