/*
 * Serializable record of an image's path, id and thumbnail path, with a selection flag that starts
 * false.
 */
package com.brivivel.uploadImage;

import java.io.Serializable;

public class ImageItem implements Serializable {

	public String imagePath;
	public String imageId;
	public String thumbnailPath;
	public boolean isSelected=false;//是否选中
}
