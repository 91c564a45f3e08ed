package com.dorneRa.model;

/**
 * The detector's answer to the model info request: the maker code with its name and the model
 * name text the detector sent after it.
 */
public class RadarModel {

    public byte modelNumber;
    public String manufacturer;
    public String model;

    public RadarModel(byte modelNumber, String manufacturer, String model) {
        this.modelNumber = modelNumber;
        this.manufacturer = manufacturer;
        this.model = model;
    }
}
