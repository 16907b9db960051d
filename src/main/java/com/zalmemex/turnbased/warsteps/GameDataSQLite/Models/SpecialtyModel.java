package com.zalmemex.turnbased.warsteps.GameDataSQLite.Models;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One row of the Specialty table, holding shooting, movement and visibility figures for a soldier
 * type string. All values are stored as given: nothing here enforces ranges or ordering.
 */
public class SpecialtyModel {

    // Name of Table in DB
    public static final String TABLE_NAME = "Specialty";

    // Column names of the Specialty table
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_CRITICAL_SHOOT_RATE = "critical_shoot_rate";
    public static final String COLUMN_CRITICAL_SHOOT_MIN = "critical_shoot_min";
    public static final String COLUMN_CRITICAL_SHOOT_MAX = "critical_shoot_max";
    public static final String COLUMN_NORMAL_SHOOT_MIN = "normal_shoot_min";
    public static final String COLUMN_NORMAL_SHOOT_MAX = "normal_shoot_max";
    public static final String COLUMN_STEPS_COST = "steps_cost";
    public static final String COLUMN_ONE_SHOOT_COST = "one_shoot_cost";
    public static final String COLUMN_MULTIPLE_SHOOT_COST = "multiple_shoot_cost";
    public static final String COLUMN_ONE_SHOOT_ACCURACY = "one_shoot_accuracy";
    public static final String COLUMN_MULTIPLE_SHOOT_ACCURACY = "multiple_shoot_accuracy";
    public static final String COLUMN_VISIBILITY = "visibility";
    public static final String COLUMN_ONE_SHOOT_BULLETS = "one_shoot_bullets";
    public static final String COLUMN_MULTIPLE_SHOOT_BULLETS = "multiple_shoot_bullets";

    // Characteristics of the specialty
    int id;
    String type;
    /**
     * Each min/max pair is kept independently. Min less than or equal to max is never checked, in
     * the constructor or in the setters.
     */
    float criticalShootRate;
    float criticalShootMin;
    float criticalShootMax;
    float normalShootMin;
    float normalShootMax;
    float stepsCost;
    float oneShootCost;
    float multipleShootCost;
    float oneShootAccuracy;
    float multipleShootAccuracy;
    float visibility;
    /**
     * Bullet counts are ints, while costs and accuracies are floats.
     */
    int oneShootBullets;
    int multipleShootBullets;

    /**
     * Constructor to create a SpecialtyModel object from a database ResultSet.
     * @param res The ResultSet object containing database data.
     */
    public SpecialtyModel(ResultSet res) {
        // Column names here must match the constants above. If reading a column throws, the trace
        // is printed, earlier fields stay set, and later ones remain 0 or null. The object is
        // still returned, so a half-filled model looks like a valid row.
        try {
            this.id = res.getInt("id");
            this.type = res.getString("type");
            // getFloat returns 0 for SQL NULL, so a missing value reads as 0 rather than failing.
            this.criticalShootRate = res.getFloat("critical_shoot_rate");
            this.criticalShootMin = res.getFloat("critical_shoot_min");
            this.criticalShootMax = res.getFloat("critical_shoot_max");
            this.normalShootMin = res.getFloat("normal_shoot_min");
            this.normalShootMax = res.getFloat("normal_shoot_max");
            this.stepsCost = res.getFloat("steps_cost");
            this.oneShootCost = res.getFloat("one_shoot_cost");
            this.multipleShootCost = res.getFloat("multiple_shoot_cost");
            this.oneShootAccuracy = res.getFloat("one_shoot_accuracy");
            this.multipleShootAccuracy = res.getFloat("multiple_shoot_accuracy");
            this.visibility = res.getFloat("visibility");
            // getInt also returns 0 for SQL NULL, so a NULL bullet count reads as zero bullets.
            this.oneShootBullets = res.getInt("one_shoot_bullets");
            this.multipleShootBullets = res.getInt("multiple_shoot_bullets");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Default constructor for SpecialtyModel.
     */
    public SpecialtyModel() {}

    /**
     * Set the ID of the SpecialtyModel.
     * @param id The new ID.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Set the type of the SpecialtyModel.
     * @param type The new type.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Set the critical shoot rate of the SpecialtyModel.
     * @param criticalShootRate The new critical shoot rate.
     */
    public void setCriticalShootRate(float criticalShootRate) {
        // Stored as given, with no clamping to any range.
        this.criticalShootRate = criticalShootRate;
    }

    /**
     * Set the minimum critical shoot value of the SpecialtyModel.
     * @param criticalShootMin The new minimum critical shoot value.
     */
    public void setCriticalShootMin(float criticalShootMin) {
        this.criticalShootMin = criticalShootMin;
    }

    /**
     * Set the maximum critical shoot value of the SpecialtyModel.
     * @param criticalShootMax The new maximum critical shoot value.
     */
    public void setCriticalShootMax(float criticalShootMax) {
        // Not compared with criticalShootMin, so a max below the min is accepted.
        this.criticalShootMax = criticalShootMax;
    }

    /**
     * Set the minimum normal shoot value of the SpecialtyModel.
     * @param normalShootMin The new minimum normal shoot value.
     */
    public void setNormalShootMin(float normalShootMin) {
        this.normalShootMin = normalShootMin;
    }

    /**
     * Set the maximum normal shoot value of the SpecialtyModel.
     * @param normalShootMax The new maximum normal shoot value.
     */
    public void setNormalShootMax(float normalShootMax) {
        // Not compared with normalShootMin, so a max below the min is accepted.
        this.normalShootMax = normalShootMax;
    }

    /**
     * Set the steps cost of the SpecialtyModel.
     * @param stepsCost The new steps cost.
     */
    public void setStepsCost(float stepsCost) {
        this.stepsCost = stepsCost;
    }

    /**
     * Set the cost of a one-shoot attack of the SpecialtyModel.
     * @param oneShootCost The new cost of a one-shoot attack.
     */
    public void setOneShootCost(float oneShootCost) {
        this.oneShootCost = oneShootCost;
    }

    /**
     * Set the cost of a multiple-shoot attack of the SpecialtyModel.
     * @param multipleShootCost The new cost of a multiple-shoot attack.
     */
    public void setMultipleShootCost(float multipleShootCost) {
        this.multipleShootCost = multipleShootCost;
    }

    /**
     * Set the accuracy of the one-shoot attack of the SpecialtyModel.
     * @param oneShootAccuracy The new accuracy of the one-shoot attack.
     */
    public void setOneShootAccuracy(float oneShootAccuracy) {
        // Stored without bounds checks. Both accuracies accept any float, including negative
        // values.
        this.oneShootAccuracy = oneShootAccuracy;
    }

    /**
     * Set the accuracy of the multiple-shoot attack of the SpecialtyModel.
     * @param multipleShootAccuracy The new accuracy of the multiple-shoot attack.
     */
    public void setMultipleShootAccuracy(float multipleShootAccuracy) {
        this.multipleShootAccuracy = multipleShootAccuracy;
    }

    /**
     * Set the visibility of the SpecialtyModel.
     * @param visibility The new visibility.
     */
    public void setVisibility(float visibility) {
        this.visibility = visibility;
    }

    /**
     * Set the number of bullets in the one-shoot attack of the SpecialtyModel.
     * @param oneShootBullets The new number of bullets in the one-shoot attack.
     */
    public void setOneShootBullets(int oneShootBullets) {
        // Zero or negative counts are accepted unchanged.
        this.oneShootBullets = oneShootBullets;
    }

    /**
     * Set the number of bullets in the multiple-shoot attack of the SpecialtyModel.
     * @param multipleShootBullets The new number of bullets in the multiple-shoot attack.
     */
    public void setMultipleShootBullets(int multipleShootBullets) {
        // Zero or negative counts are accepted unchanged.
        this.multipleShootBullets = multipleShootBullets;
    }

    /**
     * Get the ID of the SpecialtyModel.
     * @return The ID.
     */
    public int getId() {
        return this.id;
    }

    /**
     * Get the type of the SpecialtyModel.
     * @return The type.
     */
    public String getType() {
        // This is null on a model built with the no-argument constructor until setType is called,
        // and also when the column was SQL NULL.
        return this.type;
    }

    /**
     * Get the critical shoot rate of the SpecialtyModel.
     * @return The critical shoot rate.
     */
    public float getCriticalShootRate() {
        // This is 0 on a model built with the no-argument constructor, as are all numeric getters
        // here.
        return this.criticalShootRate;
    }

    /**
     * Get the minimum critical shoot value of the SpecialtyModel.
     * @return The minimum critical shoot value.
     */
    public float getCriticalShootMin() {
        return this.criticalShootMin;
    }

    /**
     * Get the maximum critical shoot value of the SpecialtyModel.
     * @return The maximum critical shoot value.
     */
    public float getCriticalShootMax() {
        return this.criticalShootMax;
    }

    /**
     * Get the minimum normal shoot value of the SpecialtyModel.
     * @return The minimum normal shoot value.
     */
    public float getNormalShootMin() {
        return this.normalShootMin;
    }

    /**
     * Get the maximum normal shoot value of the SpecialtyModel.
     * @return The maximum normal shoot value.
     */
    public float getNormalShootMax() {
        return this.normalShootMax;
    }

    /**
     * Get the steps cost of the SpecialtyModel.
     * @return The steps cost.
     */
    public float getStepsCost() {
        return this.stepsCost;
    }

    /**
     * Get the cost of a one-shoot attack of the SpecialtyModel.
     * @return The cost of a one-shoot attack.
     */
    public float getOneShootCost() {
        return this.oneShootCost;
    }

    /**
     * Get the cost of a multiple-shoot attack of the SpecialtyModel.
     * @return The cost of a multiple-shoot attack.
     */
    public float getMultipleShootCost() {
        return this.multipleShootCost;
    }

    /**
     * Get the accuracy of the one-shoot attack of the SpecialtyModel.
     * @return The accuracy of the one-shoot attack.
     */
    public float getOneShootAccuracy() {
        return this.oneShootAccuracy;
    }

    /**
     * Get the accuracy of the multiple-shoot attack of the SpecialtyModel.
     * @return The accuracy of the multiple-shoot attack.
     */
    public float getMultipleShootAccuracy() {
        return this.multipleShootAccuracy;
    }

    /**
     * Get the visibility of the SpecialtyModel.
     * @return The visibility.
     */
    public float getVisibility() {
        return this.visibility;
    }

    /**
     * Get the number of bullets in the one-shoot attack of the SpecialtyModel.
     * @return The number of bullets in the one-shoot attack.
     */
    public int getOneShootBullets() {
        return this.oneShootBullets;
    }

    /**
     * Get the number of bullets in the multiple-shoot attack of the SpecialtyModel.
     * @return The number of bullets in the multiple-shoot attack.
     */
    public int getMultipleShootBullets() {
        return this.multipleShootBullets;
    }
}
