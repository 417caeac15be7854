/*
 * Models user preferences: an email and phone pair under contactInfo, plus address, profile
 * visibility and network strings. The two constructors differ. The no-argument one, which Gson
 * also uses, sets every field to a non-null empty value. The boolean one sets only contactInfo,
 * and only when passed true.
 */
package com.drarovan.android.model.apiresponse.settings;

import com.google.gson.annotations.SerializedName;

public class Preferences {

	@SerializedName("contactInfo")
	private ContactInfo contactInfo;


	@SerializedName("address")
	private String address;


	@SerializedName("profileVisibility")
	private String profileVisibility;


	@SerializedName("network")
	private String network;


	/**
	 * Both strings start empty, so getEmail() and getPhoneNumber() return non-null unless a setter
	 * passes null.
	 */
	public static class ContactInfo {


		@SerializedName("email")
		private String email = "";


		@SerializedName("phoneNumber")
		private String phoneNumber = "";


		public String getEmail() {
			return email;
		}

		public String getPhoneNumber() {
			return phoneNumber;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public void setPhoneNumber(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}
	}

	public Preferences(){
		this.contactInfo = new ContactInfo();
		this.address = "";
		this.profileVisibility = "";
		this.network = "";
	}

	/**
	 * Both branches leave address, profileVisibility and network null, so new
	 * Preferences(true).getAddress() returns null, not the empty string.
	 */
	public Preferences(boolean isSetDefault){
		if(isSetDefault){
			this.contactInfo = new ContactInfo();
		}
	}
	public ContactInfo getContactInfo() {
		return contactInfo;
	}


	public String getAddress() {
		return address;
	}

	public String getProfileVisibility() {
		return profileVisibility;
	}

	public String getNetwork() {
		return network;
	}

	public void setContactInfo(ContactInfo contactInfo) {
		this.contactInfo = contactInfo;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setProfileVisibility(String profileVisibility) {
		this.profileVisibility = profileVisibility;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

}
