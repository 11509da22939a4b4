package com.mirebex.pedometer.pro.model;

/**
 * The user stored in the users table; the weight is kept as the text that was entered.
 */
public class UserProfile {
    public int id;
    public String gender;
    public String weight;
    public String weightUnit;

    public UserProfile() {
    }

    public UserProfile(String gender, String weight, String weightUnit) {
        this.gender = gender;
        this.weight = weight;
        this.weightUnit = weightUnit;
    }

    public String getGender() {
        return gender;
    }

    public String getWeight() {
        return weight;
    }

    public String getWeightUnit() {
        return weightUnit;
    }
}
