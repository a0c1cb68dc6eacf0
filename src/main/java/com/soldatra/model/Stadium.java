/*
 * Plain holder for a stadium; its fields can only be written through setters, and this class has
 * no getters.
 */
package com.soldatra.model;

/**
 * Plain holder for one stadium. Inside a match only id, name, city and capacity are filled.
 * Coordinates are kept as the server's text.
 */
public class Stadium {

	/**
	 * Boxed server id, null until set.
	 */
	private Integer id;
	private String name;
	private String city;
	/**
	 * Boxed, so a stadium without a capacity keeps null rather than 0.
	 */
	private Integer capacity;
	private String country;
	private String address;
	private String phone;
	private String fax;
	private String url;
	private String email;
	/**
	 * To use it as a number, parse it with Double.parseDouble, which throws NumberFormatException
	 * on non-numeric text and NullPointerException on null.
	 */
	private String geoLatitude;
	private String geoLongitude;
	/**
	 * Free text, kept as sent.
	 */
	private String facts;
	private String jsonData;

	public void setId(Integer id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCapacity(Integer capacity) {
		this.capacity = capacity;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setGeoLatitude(String geoLatitude) {
		this.geoLatitude = geoLatitude;
	}

	public void setGeoLongitude(String geoLongitude) {
		this.geoLongitude = geoLongitude;
	}

	public void setFacts(String facts) {
		this.facts = facts;
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}
}
