// Stand-in for the Google+ People API's Person (see README): filled from the JSON document that
// the People stand-in reads.
package com.google.android.gms.plus.model.people;

/**
 * A concrete class here, whereas in Google Play services Person is an interface.
 */
public class Person {
    private String id;
    private String displayName;
    private Image image;
    private Cover cover;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Image getImage() {
        return image;
    }

    public Cover getCover() {
        return cover;
    }

    public static class Image {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public static class Cover {
        private Image coverPhoto;

        public Image getCoverPhoto() {
            return coverPhoto;
        }
    }
}
