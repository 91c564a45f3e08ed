// Plain stand-in for Google Maps' com.google.android.gms.maps.model.Marker: the real Maps SDK needs Google
// Play services at run time, which this host does not have. It remembers its options and tag, whether its
// info window is shown, and removes itself from the list of markers its map keeps. Showing the info window
// has its map lay out the window above the marker's image.
package com.google.android.gms.maps.model;

import java.util.Collection;
import java.util.function.ObjIntConsumer;

public final class Marker {
    private final MarkerOptions options;
    private final Collection<Marker> owner;
    private final ObjIntConsumer<Marker> infoWindow;
    private Object tag;
    private boolean infoWindowShown;

    /** infoWindow lays out the marker's info window, given how far above the marker's point its image's top is. */
    public Marker(MarkerOptions options, Collection<Marker> owner, ObjIntConsumer<Marker> infoWindow) {
        this.options = options;
        this.owner = owner;
        this.infoWindow = infoWindow;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        infoWindow.accept(this, options.icon == null ? 0 : Math.round(options.icon.bitmap.getHeight() * options.anchorV));
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        infoWindowShown = false;
        owner.remove(this);
    }
}
