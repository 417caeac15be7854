/*
 * Models notification settings as five groups of on/off flags: notes, cloud, digidex, instant and
 * social. Each group is a nested class whose Boolean flags default to false. The no-argument
 * constructor creates all five groups, and Gson uses it when parsing. A group present in the JSON
 * replaces its default object, while a missing group keeps its defaults. The boolean constructor
 * creates the groups only when passed true; with false every group getter returns null until its
 * setter is called.
 */
package com.drarovan.android.model.apiresponse.settings;

import com.google.gson.annotations.SerializedName;

public class Notifications {
	/**
	 * Left unassigned here, so the constructor that runs decides whether these five start as
	 * objects or as null.
	 */
	@SerializedName("notes")
	private Notes notes;
	
	@SerializedName("cloud")
	private Cloud cloud;
	
	@SerializedName("digidex")
	private Digidex digidex;
	
	@SerializedName("instant")
	private Instant instant;
	
	@SerializedName("social")
	private Social social;
	

	/**
	 * The comment and share keys also appear in Social, but each class is parsed from its own JSON
	 * object, so they do not clash.
	 */
	public static class Cloud{
		@SerializedName("comment")
		private Boolean comment = false;
		
		@SerializedName("share")
		private Boolean share = false;

		public Boolean getComment() {
			return comment;
		}

		public Boolean getShare() {
			return share;
		}

		public void setComment(Boolean comment) {
			this.comment = comment;
		}

		public void setShare(Boolean share) {
			this.share = share;
		}

	}

	public static class Digidex{
		@SerializedName("newFollower")
		private Boolean newFollower = false;
		
		@SerializedName("friendRequest")
		private Boolean friendRequest = false;
		
		@SerializedName("requestAccept")
		private Boolean requestAccept = false;
		
		@SerializedName("addToGroup")
		private Boolean addToGroup = false;
		
		@SerializedName("shareContacts")
		private Boolean shareContacts = false;

		public Boolean getAddToGroup() {
			return addToGroup;
		}

		public Boolean getFriendRequest() {
			return friendRequest;
		}

		public Boolean getNewFollower() {
			return newFollower;
		}

		public Boolean getRequestAccept() {
			return requestAccept;
		}

		public Boolean getShareContacts() {
			return shareContacts;
		}

		public void setAddToGroup(Boolean addToGroup) {
			this.addToGroup = addToGroup;
		}

		public void setFriendRequest(Boolean friendRequest) {
			this.friendRequest = friendRequest;
		}

		public void setNewFollower(Boolean newFollower) {
			this.newFollower = newFollower;
		}

		public void setRequestAccept(Boolean requestAccept) {
			this.requestAccept = requestAccept;
		}

		public void setShareContacts(Boolean shareContacts) {
			this.shareContacts = shareContacts;
		}

	}

	public static class Instant{
		/**
		 * Not annotated, so Gson matches it by the name messageReaction; it starts true, while
		 * every other flag in this file starts false.
		 */
		private boolean messageReaction = true;

		@SerializedName("newMessage")
		private Boolean newMessage = false;


		public Instant(){
			messageReaction = true;
		}

		public Boolean getNewMessage() {
			return newMessage;
		}

		public void setNewMessage(Boolean newMessage) {
			this.newMessage = newMessage;
		}
	}

	public static class Social{
		@SerializedName("share")
		private Boolean share = false;
		
		@SerializedName("like")
		private Boolean like = false;
		
		@SerializedName("comment")
		private Boolean comment = false;

		public Boolean getComment() {
			return comment;
		}

		public Boolean getLike() {
			return like;
		}

		public Boolean getShare() {
			return share;
		}

		public void setComment(Boolean comment) {
			this.comment = comment;
		}

		public void setLike(Boolean like) {
			this.like = like;
		}

		public void setShare(Boolean share) {
			this.share = share;
		}

	}

	public static class Notes{
		@SerializedName("edit")
		private Boolean edit = false;
		
		@SerializedName("share")
		private Boolean share = false;

		public Boolean getEdit() {
			return edit;
		}

		public Boolean getShare() {
			return share;
		}

		public void setEdit(Boolean edit) {
			this.edit = edit;
		}

		public void setShare(Boolean share) {
			this.share = share;
		}

	}

	/**
	 * Example: new Notifications().getDigidex().getFriendRequest() returns false, and getInstant()
	 * holds messageReaction true, before any JSON is applied.
	 */
	public Notifications(){
		this.notes = new Notes();
		this.cloud = new Cloud();
		this.digidex = new Digidex();
		this.instant = new Instant();
		this.social = new Social();
	}
	
	/**
	 * Example: new Notifications(false).getCloud() returns null, while new Notifications(true)
	 * ends in the same state as the no-argument constructor.
	 */
	public Notifications(boolean isSetDefault){
		if(isSetDefault){
			this.notes = new Notes();
			this.cloud = new Cloud();
			this.digidex = new Digidex();
			this.instant = new Instant();
			this.social = new Social();
		}
	}
	
	public Cloud getCloud() {
		return cloud;
	}

	public Digidex getDigidex() {
		return digidex;
	}

	public Instant getInstant() {
		return instant;
	}

	public Notes getNotes() {
		return notes;
	}

	public Social getSocial() {
		return social;
	}

	public void setCloud(Cloud cloud) {
		this.cloud = cloud;
	}

	public void setDigidex(Digidex digidex) {
		this.digidex = digidex;
	}

	public void setInstant(Instant instant) {
		this.instant = instant;
	}

	public void setNotes(Notes notes) {
		this.notes = notes;
	}

	public void setSocial(Social social) {
		this.social = social;
	}
	
}
