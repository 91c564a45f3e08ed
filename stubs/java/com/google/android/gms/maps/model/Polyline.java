// Plain stand-in for Google Maps' com.google.android.gms.maps.model.Polyline: the real Maps SDK needs Google
// Play services at run time, which this host does not have. It remembers its options and removes itself
// from the list of polylines its map keeps.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Polyline {
    private final PolylineOptions options;
    private final Collection<Polyline> owner;

    public Polyline(PolylineOptions options, Collection<Polyline> owner) {
        this.options = options;
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }
}
