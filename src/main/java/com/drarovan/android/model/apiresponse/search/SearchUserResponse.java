/*
 * Holds a list of user search results, each a Data entry with an id, main image, experience list,
 * contact details, name and friend-request status. The list and every field of an entry start
 * non-null. A caller reading an entry whose JSON lacked some keys therefore gets empty values
 * instead of null.
 */
package com.drarovan.android.model.apiresponse.search;

import com.drarovan.android.model.ImageUrl;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.invite.ContactInfo;
import com.drarovan.android.model.apiresponse.profile.Experience;
import com.drarovan.android.model.apiresponse.profile.Name;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchUserResponse extends BaseResponse {
	/**
	 * No annotation, so Gson reads this from the key data by its Java name; a reply with no
	 * results leaves the list empty rather than null.
	 */
	private ArrayList<Data> data = new ArrayList<SearchUserResponse.Data>();
	
	public static class Data{
		@SerializedName("_id")
		private String id = "";
		
		@SerializedName("mainImageURL")
		private ImageUrl mainImageUrl = new ImageUrl();
		
		@SerializedName("experience")
		private ArrayList<Experience> experience = new ArrayList<Experience>();
		
		/**
		 * These four have no annotation and are matched by their Java names, such as
		 * isRequestSent, so renaming one of them silently changes the JSON key it reads.
		 */
		private ContactInfo contactInfo = new ContactInfo();
		private boolean isRequestSent = false;
		private Name name = new Name();
		private String friendRequestStatus = "";

		public ContactInfo getContactInfo() {
			return contactInfo;
		}

		public ArrayList<Experience> getExperience() {
			return experience;
		}

		public String getFriendRequestStatus() {
			return friendRequestStatus;
		}

		public String getId() {
			return id;
		}

		public ImageUrl getMainImageUrl() {
			return mainImageUrl;
		}

		public Name getName() {
			return name;
		}

		/**
		 * The getter and setter drop the is prefix, but the JSON key keeps it as isRequestSent.
		 */
		public boolean isRequestSent() {
			return isRequestSent;
		}

		public void setContactInfo(ContactInfo contactInfo) {
			this.contactInfo = contactInfo;
		}

		public void setExperience(ArrayList<Experience> experience) {
			this.experience = experience;
		}

		public void setFriendRequestStatus(String friendRequestStatus) {
			this.friendRequestStatus = friendRequestStatus;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setMainImageUrl(ImageUrl mainImageUrl) {
			this.mainImageUrl = mainImageUrl;
		}

		public void setName(Name name) {
			this.name = name;
		}

		public void setRequestSent(boolean isRequestSent) {
			this.isRequestSent = isRequestSent;
		}
	}

	public ArrayList<Data> getData() {
		return data;
	}
	
}
