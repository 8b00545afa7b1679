/*
 * Immutable pair of a carousel image reference and the html opened when that image is tapped.
 */
package com.jalmeren.volute.model;

/**
 * 广告图：image 是轮播显示的图，html 是点击后打开的内容
 */
public class Banner {
	private String image;
	private String html;

	public Banner(String image, String html) {
		this.image = image;
		this.html = html;
	}

	public String getImage() { return image; }
	public String getHtml() { return html; }
}
