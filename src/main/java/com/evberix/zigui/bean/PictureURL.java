package com.evberix.zigui.bean;

import java.io.Serializable;

/**
 * 图片地址
 */
public class PictureURL implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pictureURL;
	private String thumbnailPictureURL;

	public String getPictureURL() {
		return pictureURL;
	}

	public void setPictureURL(String pictureURL) {
		this.pictureURL = pictureURL;
	}

	public String getThumbnailPictureURL() {
		return thumbnailPictureURL;
	}
}
