/*
 * Resolves image URLs for several sizes in two ways. When a prefix is set, the getters join it
 * with a per-size file suffix filled by setSmallAndMedium and setOriginal. When prefix is null,
 * they return full URLs given through setSmall, setMedium or the URL setters. Thumbnail getters
 * fall back to the matching size's URL when no thumbnail suffix was supplied, and getPhotoUrl
 * separately builds a URL from ip and ns.
 */
package com.zennotec.model;

import java.io.Serializable;

/**
 * 图片信息
 */
public class PhotoInfo implements Serializable {
    public int mediumHeight;
    public int mediumWidth;
    public int mediumThumbHeight;
    public int mediumThumbWidth;
    private String mediumThumbUrlSuffix;
    private String mediumUrl;
    private String mediumUrlSuffix;
    public int originalHeight;
    public int originalWidth;
    private String originalUrlSuffix;
    private String prefix;
    public int smallHeight;
    public int smallWidth;

    public int smallThumbHeight;
    public int smallThumbWidth;

    /**
     * Ios, FileInfo and UserPhotoSpec are inner classes, so each instance needs an enclosing
     * instance to be created.
     */
    public class Ios implements Serializable {
        public class FileInfo implements Serializable
        {
            public String file;
            public int height;
            public int width;
        }

        public FileInfo medium;

        public FileInfo mediumThumb;
        public FileInfo small;
        public FileInfo smallThumb;
    }

    public class UserPhotoSpec {
        public String url;
    }

    private String smallUrl;

    private String smallUrlSuffix;

    private String smallThumbUrlSuffix;
    public String ip;
    public String ns;
    public String url;


    /**
     * With a thumbnail suffix the result is prefix + "/" + suffix, so "p" and "t.jpg" give
     * "p/t.jpg"; without one it defers to getMediumUrl.
     */
    public String getMediumThumbUrl() {
        return mediumThumbUrlSuffix != null ? prefix + "/"
                + mediumThumbUrlSuffix : getMediumUrl();
    }

    /**
     * Chooses by prefix alone: prefix "p" with suffix "m.jpg" gives "p/m.jpg", while a null prefix
     * returns mediumUrl as stored.
     */
    public String getMediumUrl() {
        return prefix == null ? mediumUrl : prefix + "/" + mediumUrlSuffix;
    }

    /**
     * Has no fallback; it always joins prefix and originalUrlSuffix, so setPrefix and setOriginal
     * must both have run.
     */
    public String getOriginalUrl() {
        return prefix + "/" + originalUrlSuffix;
    }

    public String getSmallThumbUrl() {
        return smallThumbUrlSuffix != null ? prefix + "/"
                + smallThumbUrlSuffix : getSmallUrl();
    }

    public String getSmallUrl() {
        return prefix == null ? smallUrl : prefix + "/" + smallUrlSuffix;
    }

    public void setMedium(UserPhotoSpec photoSpec) {
        this.mediumUrl = photoSpec.url;
    }

    public void setMediumUrl(String mediumUrl) {
        this.mediumUrl = mediumUrl;
    }

    public void setOriginal(Ios.FileInfo original) {
        this.originalUrlSuffix = original.file;
        this.originalWidth = original.width;
        this.originalHeight = original.height;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setSmall(UserPhotoSpec photoSpec) {
        this.smallUrl = photoSpec.url;
    }

    /**
     * ios.small and ios.medium are required. When a thumbnail entry is absent, its earlier suffix
     * and size stay as they were.
     */
    public void setSmallAndMedium(Ios ios) {
        this.smallUrlSuffix = ios.small.file;
        this.mediumUrlSuffix = ios.medium.file;
        this.smallWidth = ios.small.width;
        this.smallHeight = ios.small.height;
        this.mediumWidth = ios.medium.width;
        this.mediumHeight = ios.medium.height;
        if (ios.smallThumb != null) {
            this.smallThumbUrlSuffix = ios.smallThumb.file;
            this.smallThumbWidth = ios.smallThumb.width;
            this.smallThumbHeight = ios.smallThumb.height;
        }
        if (ios.mediumThumb != null) {
            this.mediumThumbUrlSuffix = ios.mediumThumb.file;
            this.mediumThumbWidth = ios.mediumThumb.width;
            this.mediumThumbHeight = ios.mediumThumb.height;
        }
    }

    public void setSmallUrl(String smallUrl) {
        this.smallUrl = smallUrl;
    }

    @Override
    public String toString() {
        return "PhotoInfo [mediumHeight=" + mediumHeight + ", mediumWidth="
                + mediumWidth + ", mediumThumbHeight=" + mediumThumbHeight +
                ", mediumThumbWidth=" + mediumThumbWidth
                + ", mediumThumbUrlSuffix=" + mediumThumbUrlSuffix
                + ", mediumUrl=" + mediumUrl + ", mediumUrlSuffix="
                + mediumUrlSuffix + ", originalHeight=" + originalHeight
                + ", originalWidth=" + originalWidth + ", originalUrlSuffix="
                + originalUrlSuffix + ", prefix=" + prefix + ", smallHeight=" +
                smallHeight
                + ", smallWidth=" + smallWidth + ", smallThumbHeight="
                + smallThumbHeight + ", smallThumbWidth=" + smallThumbWidth
                + ", smallUrl=" + smallUrl + ", smallUrlSuffix="
                + smallUrlSuffix + ", smallThumbUrlSuffix="
                + smallThumbUrlSuffix + ", ip=" + ip + ", ns=" + ns + ", url="
                + url + "]";
    }

    public String getPhotoUrl() {
        if (url == null || "".equals(url)) {
            url = "http://" + ip + ns;
        }
        return url;
    }

}
