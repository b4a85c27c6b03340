/*
 * Holds the pair of session tokens returned when a token is refreshed, each with its own expiry
 * time, plus the user's uid. The expiry times are stored as plain longs, and their units are left
 * to the code that reads them.
 */
package com.wellavan.dhcloud.module.login.bean;

/**
 *  刷新token信息
 *
 */
public class RefreshToken {
	
	private String refreshToken;
	
	private long refreshTokenExpireTime;
	
	private String token;
	
	private long tokenExpireTime;
	
	private long uid;

	public String getRefreshToken() {
		return refreshToken;
	}

	public long getRefreshTokenExpireTime() {
		return refreshTokenExpireTime;
	}

	public String getToken() {
		return token;
	}

	public long getTokenExpireTime() {
		return tokenExpireTime;
	}

	public long getUid() {
		return uid;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public void setRefreshTokenExpireTime(long refreshTokenExpireTime) {
		this.refreshTokenExpireTime = refreshTokenExpireTime;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setTokenExpireTime(long tokenExpireTime) {
		this.tokenExpireTime = tokenExpireTime;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}
	
	
}
