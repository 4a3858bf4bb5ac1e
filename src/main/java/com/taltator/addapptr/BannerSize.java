/*
 * Banner sizes that the fixed-size PlacementSize constants map onto.
 */
package com.taltator.addapptr;

/**
 * The sizes (in dp) of the banners a network is asked for.
 */
public enum BannerSize {
    Banner320x53,
    Banner768x90,
    Banner300x250,
    Banner468x60
}
