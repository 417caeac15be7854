/*
 * A conversation thread, also used for call history entries, holding its members, latest message,
 * readers and call fields as parsed by Gson. It converts to and from Group by copying field
 * references, so both objects then share the same member and reader lists. isGroup works out from
 * the name and member count whether the thread counts as a group. The parcel carries only part of
 * the state, in a fixed order shared by writeToParcel and the parcel constructor.
 */
package com.drarovan.android.model.apiresponse.instant;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageThread implements Parcelable {

  @SerializedName(value = "_id")
  private String id;
  /**
   * Gson accepts either "updatedAt" or "initiateTime" for this value.
   */
  @SerializedName(value = "updatedAt", alternate = {"initiateTime"})
  private long updatedAt;
  private boolean inConversation;
  private boolean isGroup;


  public ArrayList<String> getReadBy() {
    return readBy;
  }

  public void setReadBy(ArrayList<String> readBy) {
    this.readBy = readBy;
  }

  private List<ChatMember> members;
  private ChatMessage message;
  private String from;
  private ArrayList<String> readBy;
  /**
   * Read from the JSON key "status".
   */
  @SerializedName(value = "status") private String callStatus;
  private boolean isHidden;
  @SerializedName(value = "type") private String type;
  @SerializedName(value = "callId") private String callId;


  public String getCallStatus() {
    return callStatus;
  }

  /**
   * Copies references, not contents: members, message and readBy are the same objects the Group
   * holds, so changes made through one show in the other. callStatus, type and callId stay null.
   */
  public ChatMessageThread(Group group) {
    this.id = group.getId();
    this.name = group.getName();
    this.updatedAt = group.getUpdatedAt();
    this.members = group.getMembers();
    this.message = group.getMessage();
    this.readBy = group.getReadBy();
    this.isHidden = group.isHidden();
    this.from = group.getFrom();
  }

  public boolean isHidden() {
    return isHidden;
  }

  public void setHidden(boolean hidden) {
    isHidden = hidden;
  }

  /**
   * Gson uses this constructor, so a missing key keeps these empty values; type and callId still
   * start null.
   */
  public ChatMessageThread() {
    this.id = "";
    this.updatedAt = 0;
    this.callStatus = "";
    this.members = new ArrayList<>();
    this.message = new ChatMessage();
    this.readBy = new ArrayList<>();
    this.isHidden = false;
    this.from = "";
    this.name = "";
  }

  /**
   * Only the id is set; members, message, readBy and the string fields stay null.
   */
  public ChatMessageThread(String id) {
    this.id = id;
  }

  /**
   * Appends to the current list; a null or empty argument leaves it unchanged.
   */
  public void addMembers(List<ChatMember> members) {
    if (members != null && !members.isEmpty())
      this.members.addAll(members);
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getType(){return type;}

  public long getUpdatedAt() {
    return updatedAt;
  }

  public ChatMessage getMessage() {
    return message;
  }

  public void setMembers(List<ChatMember> members) {
    this.members = members;
  }

  public List<ChatMember> getMembers() {
    return members;
  }

  public void setMessage(ChatMessage message) {
    this.message = message;
  }

  public void setUpdatedAt(long updatedAt) {
    this.updatedAt = updatedAt;
  }

  public boolean isInConversation() {
    return inConversation;
  }

  /**
   * Unlike addMembers, this replaces the list outright, but it still ignores null or empty input,
   * so an existing list is never wiped by it.
   */
  public void formatMembers(List<ChatMember> members) {
    if (members != null && !members.isEmpty())
      this.members = members;
  }

  public String getName() {
    return name;
  }

  @SerializedName(value = "name")
  private String name;

  /**
   * True only when there are members and either a non-empty name or more than two members. For
   * example, two members with name "" gives false, three members with no name gives true, and one
   * member named "Team" gives true. A null or empty member list always gives false.
   */
  public boolean isGroup() {
    return members != null && !members.isEmpty() && (
        (name != null && !name.equals(""))
            || members.size() > 2);
  }

  public String getCallId() {
    return callId;
  }

  public String getFrom() {
    return from;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeLong(updatedAt);
    // The reader rebuilds this list with ChatMember.CREATOR, and a null list comes back null.
    dest.writeTypedList(members);
    dest.writeParcelable(message, flags);
    dest.writeStringList(readBy);
    dest.writeString(callStatus);
    dest.writeString(from);
  }

  protected ChatMessageThread(Parcel in) {
    id = in.readString();
    updatedAt = in.readLong();
    members = in.createTypedArrayList(ChatMember.CREATOR);
    message = in.readParcelable(ChatMessage.class.getClassLoader());
    readBy = in.createStringArrayList();
    callStatus = in.readString();
    from = in.readString();
  }

  public static final Creator<ChatMessageThread> CREATOR = new Creator<ChatMessageThread>() {
    @Override
    public ChatMessageThread createFromParcel(Parcel in) {
      return new ChatMessageThread(in);
    }

    @Override
    public ChatMessageThread[] newArray(int size) {
      return new ChatMessageThread[size];
    }
  };
}
