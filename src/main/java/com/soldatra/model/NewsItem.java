/*
 * Plain holder for one news article; every field starts null, and the getters return exactly what
 * was set.
 */
package com.soldatra.model;

import java.util.Date;

/**
 * One news article. The list call leaves htmlBody null; only the single item carries it.
 */
public class NewsItem {

	private Integer id;
	private String headline;
	/**
	 * The setter keeps the Date reference it is given, not a copy.
	 */
	private Date publishedAt;
	private String htmlBody;
	/**
	 * Kept as text; fetching the picture is left to the caller, for example with
	 * ImageDownloaderTask.
	 */
	private String imageUrl;
	/**
	 * The JSON this item was parsed from, stored as is in the NEWS table.
	 */
	private String jsonData;

	/**
	 * Boxed, so an item whose id was never set returns null here.
	 */
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public Date getPublishedAt() {
		return publishedAt;
	}

	public void setPublishedAt(Date publishedAt) {
		this.publishedAt = publishedAt;
	}

	public String getHtmlBody() {
		return htmlBody;
	}

	public void setHtmlBody(String htmlBody) {
		this.htmlBody = htmlBody;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getJsonData() {
		return jsonData;
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}
}
