/*
 * Serializable holder of an image's display settings, all kept as strings: source url, height,
 * background colour and alpha values, left and right button values with their placements, and the
 * measured image size. Background alpha starts as "255" and both button locations as "center", and
 * every other field starts null.
 */
package com.norvario.core.manifest.models;

import java.io.Serializable;
import java.util.Objects;

public class ImageObject implements Serializable {
    private String url;
    private String height;
    private String bgHex;
    private String imageAlpha;
    private String bgAlpha="255";
    private String leftButton;
    private String rightButton;
    private String leftButtonLocation="center";
    private String rightButtonLocation="center";

    /**
     * Set apart from height and never compared: these two fields take no part in equals or
     * hashCode.
     */
    private String actualImageHeight;
    private String actualImageWidth;

    public String getUrl(){
        return url;
    }
    public void setUrl(String url){
        this.url=url;
    }

    public String getHeight(){
        return height;
    }
    public void setHeight(String height){
        this.height=height;
    }

    public String getBgHex(){
        return bgHex;
    }
    public void setBgHex(String hex){
        this.bgHex=hex;
    }

    public String getImageAlpha(){
        return imageAlpha;
    }
    public void setImageAlpha(String alpha){
        this.imageAlpha=alpha;
    }
    public String getBgAlpha(){
        return bgAlpha;
    }
    public void setBgAlpha(String alpha){
        this.bgAlpha=alpha;
    }

    /**
     * Equality uses only url, height, bgHex, imageAlpha and bgAlpha, so two objects that differ
     * just in buttons, button locations or actual size compare equal; hashCode covers the same
     * five fields, which keeps the two consistent for hash-based collections.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImageObject that = (ImageObject) o;
        return Objects.equals(url, that.url) &&
            Objects.equals(height, that.height) &&
            Objects.equals(bgHex, that.bgHex) &&
            Objects.equals(imageAlpha, that.imageAlpha) &&
            Objects.equals(bgAlpha, that.bgAlpha);
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, height, bgHex, imageAlpha, bgAlpha);
    }

    /**
     * Stored exactly as given, with no parsing or check that the value is numeric.
     */
    public void setActualImageHeight(String height) {
        this.actualImageHeight=height;
    }
    public void setActualImageWidth(String width) {
        this.actualImageWidth=width;
    }

    public String getActualImageHeight(){return this.actualImageHeight;}

    public String getActualImageWidth(){return this.actualImageWidth;}

    public String getRightButton() {
        return this.rightButton;
    }
    public void setRightButton(String right) {
        this.rightButton=right;
    }
    public String getLeftButton() {
        return this.leftButton;
    }
    public void setLeftButton(String left) {
        this.leftButton=left;
    }
    public String getRightButtonLocation() {
        return this.rightButtonLocation;
    }
    public void setRightButtonLocation(String rightLoc) {
        this.rightButtonLocation=rightLoc;
    }
    public String getLeftButtonLocation() {
        return this.leftButtonLocation;
    }
    public void setLeftButtonLocation(String leftLoc) {
        this.leftButtonLocation=leftLoc;
    }

}
