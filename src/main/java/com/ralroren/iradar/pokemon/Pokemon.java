/*
 * Holds one entry's name, numeric index and icon resource id, and turns that icon into two
 * map-ready images on demand. getMarkerBitmap builds a bitmap scaled to 40 density-independent
 * units square, and getBitmapDescriptor builds a map marker descriptor at 50. Each image is built
 * from the application's resources on its first call and cached in its field. Later calls to
 * setIconRid do not clear either cache, so an image already built keeps the old icon.
 */
package com.ralroren.iradar.pokemon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralroren.iradar.CobraApplication;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class Pokemon {
  private String name;
  private int index;
  private int iconRid;

  private BitmapDescriptor bitmapDescriptor = null;
  private Bitmap markerBitmap = null;

  public Pokemon() {

  }

  public Pokemon(String name, int index, int iconRid) {
    this.name = name;
    this.index = index;
    this.iconRid = iconRid;
  }

  public String getName() {
    return name;
  }

  public void setName(String newName) {
    name = newName;
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int newIndex) {
    index = newIndex;
  }

  public int getIconRid() {
    return iconRid;
  }

  /**
   * Decodes and scales only while the cache is empty. With a screen density of 2.0 the result is
   * 80 by 80 pixels, and the false filter flag selects unfiltered scaling.
   */
  public Bitmap getMarkerBitmap() {
    if (markerBitmap == null) {
      CobraApplication mainApp = (CobraApplication) CobraApplication
          .getAppContext();
      Bitmap bm = BitmapFactory.decodeResource(mainApp.getResources(),
          getIconRid());
      float density = mainApp.getResources().getDisplayMetrics().density;
      markerBitmap = Bitmap.createScaledBitmap(bm, (int) (40 * density),
          (int) (40 * density), false);
    }
    return markerBitmap;
  }

  public void setIconRid(int newIconRid) {
    iconRid = newIconRid;
  }

  public BitmapDescriptor getBitmapDescriptor() {
    if (bitmapDescriptor == null) {
      CobraApplication mainApp = (CobraApplication) CobraApplication
          .getAppContext();
      Bitmap bm = BitmapFactory.decodeResource(mainApp.getResources(),
          getIconRid());// Change the Marker Icon
      float density = mainApp.getResources().getDisplayMetrics().density;
      // The cast truncates, so a density of 1.33 gives 66.5, stored as 66 pixels per side.
      Bitmap resized = Bitmap.createScaledBitmap(bm, (int) (50 * density),
          (int) (50 * density), false);
      bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(resized);
    }
    return bitmapDescriptor;
  }
}
