package com.zennotec.utils;

/** Tag for an ImageView whose image is backed by an external bitmap. */
public class ImageViewHasExternalBitmapTag {
  public boolean doNotFreeMe = false;
 
  public boolean isAsset = false;
}
