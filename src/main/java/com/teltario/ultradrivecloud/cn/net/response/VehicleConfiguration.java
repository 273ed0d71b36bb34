/*
 * Serializable bean for one entry of the list that getVehicleConfigurations returns. It keeps
 * snPattern and snPrefix strings, model identifiers and drive parameters in private fields. Each
 * getter returns its field and each setter overwrites it, with no validation and no derived
 * values.
 */
package com.teltario.ultradrivecloud.cn.net.response;

import java.io.Serializable;

public class VehicleConfiguration implements Serializable {

    /**
     * snPattern and snPrefix are stored as plain strings; nothing in this class applies the
     * pattern or checks the prefix.
     */
    private String snPattern;
    private String snPrefix;
    private String modelCode;
    private String vehicleModel;
    private String commDefinition;
    /**
     * Numeric fields that are never set keep their defaults: 0.0 for gearRatio and 0 for tireSize
     * and rotationDirection.
     */
    private double gearRatio;
    private int tireSize;
    private int rotationDirection;
    /**
     * rotationDirectionText is stored apart from rotationDirection, and no code in this class
     * keeps the two in agreement.
     */
    private String rotationDirectionText;
    private String description;

    public String getSnPattern() {
        return snPattern;
    }

    public void setSnPattern(String snPattern) {
        this.snPattern = snPattern;
    }

    public String getSnPrefix() {
        return snPrefix;
    }

    public void setSnPrefix(String snPrefix) {
        this.snPrefix = snPrefix;
    }

    public String getModelCode() {
        return modelCode;
    }

    public void setModelCode(String modelCode) {
        this.modelCode = modelCode;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public String getCommDefinition() {
        return commDefinition;
    }

    public void setCommDefinition(String commDefinition) {
        this.commDefinition = commDefinition;
    }

    public double getGearRatio() {
        return gearRatio;
    }

    public void setGearRatio(double gearRatio) {
        this.gearRatio = gearRatio;
    }

    public int getTireSize() {
        return tireSize;
    }

    public void setTireSize(int tireSize) {
        this.tireSize = tireSize;
    }

    public int getRotationDirection() {
        return rotationDirection;
    }

    public void setRotationDirection(int rotationDirection) {
        this.rotationDirection = rotationDirection;
    }

    public String getRotationDirectionText() {
        return rotationDirectionText;
    }

    public void setRotationDirectionText(String rotationDirectionText) {
        this.rotationDirectionText = rotationDirectionText;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
