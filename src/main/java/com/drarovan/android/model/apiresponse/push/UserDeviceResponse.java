/*
 * Holds the parsed reply to a device-registration call in three nested layers: the response wraps
 * Data, Data wraps UserDeviceInfo, and UserDeviceInfo wraps DeviceInfo. Gson fills the fields by
 * their JSON keys. Every field starts with a non-null default, so if a reply leaves out a key,
 * walking getData().getUserDeviceInfo().getDeviceInfo() still yields empty strings, 0 or empty
 * objects rather than null.
 */
package com.drarovan.android.model.apiresponse.push;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class UserDeviceResponse extends BaseResponse {
	/**
	 * Starts as an empty Data, so getData() returns non-null even when the reply has no data key;
	 * only setData(null) can make it null.
	 */
	@SerializedName("data")
	private Data data = new Data();
	
	public static class Data {

		/**
		 * Only a present userDeviceInfo key replaces this default object; an absent one leaves
		 * every string inside empty and v at 0.
		 */
		@SerializedName("userDeviceInfo")
		private UserDeviceInfo userDeviceInfo = new UserDeviceInfo();

		public UserDeviceInfo getUserDeviceInfo() {
			return userDeviceInfo;
		}

		public void setUserDeviceInfo(UserDeviceInfo userDeviceInfo) {
			this.userDeviceInfo = userDeviceInfo;
		}
	}

	public static class UserDeviceInfo {

		/**
		 * Read from the key __v, not v; if the JSON lacks that key it stays 0.
		 */
		@SerializedName("__v")
		private Integer v = 0;

		@SerializedName("registrationTokenId")
		private String registrationTokenId = "";

		@SerializedName("userId")
		private String userId = "";

		/**
		 * The JSON key is _id, so changing this annotation to id would leave the field empty on
		 * every parse.
		 */
		@SerializedName("_id")
		private String id = "";

		@SerializedName("deviceInfo")
		private DeviceInfo deviceInfo = new DeviceInfo();

		public DeviceInfo getDeviceInfo() {
			return deviceInfo;
		}

		public String getId() {
			return id;
		}

		public String getRegistrationTokenId() {
			return registrationTokenId;
		}

		public String getUserId() {
			return userId;
		}

		public Integer getV() {
			return v;
		}

		public void setDeviceInfo(DeviceInfo deviceInfo) {
			this.deviceInfo = deviceInfo;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setRegistrationTokenId(String registrationTokenId) {
			this.registrationTokenId = registrationTokenId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public void setV(Integer v) {
			this.v = v;
		}
	}

	public static class DeviceInfo {

		@SerializedName("deviceId")
		private String deviceId = "";

		@SerializedName("version")
		private String version = "";

		@SerializedName("model")
		private String model = "";

		@SerializedName("platform")
		private String platform = "";

		public String getDeviceId() {
			return deviceId;
		}

		public String getModel() {
			return model;
		}

		public String getPlatform() {
			return platform;
		}

		public String getVersion() {
			return version;
		}

		public void setDeviceId(String deviceId) {
			this.deviceId = deviceId;
		}

		public void setModel(String model) {
			this.model = model;
		}

		public void setPlatform(String platform) {
			this.platform = platform;
		}

		public void setVersion(String version) {
			this.version = version;
		}
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}
}
