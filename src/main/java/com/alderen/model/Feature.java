/*
 * Holds a feature name and its password as two package-visible strings, with getters and setters
 * that store and return them unchanged.
 */
package com.alderen.model;

public class Feature {

    String featureName, featurePassword;

    public String getFeatureName() {
        return featureName;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public String getFeaturePassword() {
        return featurePassword;
    }

    public void setFeaturePassword(String featurePassword) {
        this.featurePassword = featurePassword;
    }

}
