// Stand-in for Google+ Person (play-services-plus, not served on Maven Central): id, display name,
// image and gender are set; birthday, current location and language are absent.
package com.google.android.gms.plus.model.people;

public class Person {

    private final String id;
    private final String displayName;
    private final Image image;
    private final int gender;

    public Person(String id, String displayName, String imageUrl, int gender) {
        this.id = id;
        this.displayName = displayName;
        this.image = new Image(imageUrl);
        this.gender = gender;
    }

    public static class Image {

        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * hasId, hasImage, hasDisplayName and hasGender return true even when the constructor got
     * null, while the real Person reports whether each field was set.
     */
    public boolean hasId() {
        return true;
    }

    public String getId() {
        return id;
    }

    public boolean hasImage() {
        return true;
    }

    public Image getImage() {
        return image;
    }

    public boolean hasDisplayName() {
        return true;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean hasGender() {
        return true;
    }

    public int getGender() {
        return gender;
    }

    public boolean hasBirthday() {
        return false;
    }

    public String getBirthday() {
        return null;
    }

    public boolean hasCurrentLocation() {
        return false;
    }

    public String getCurrentLocation() {
        return null;
    }

    public boolean hasLanguage() {
        return false;
    }

    public String getLanguage() {
        return null;
    }
}
