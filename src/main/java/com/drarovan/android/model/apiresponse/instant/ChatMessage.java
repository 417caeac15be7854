/*
 * A single chat message as the chat API returns it, which can also be passed between Android
 * components as a Parcelable. Gson fills the fields from JSON and maps the keys "to" and "from"
 * onto groupId and fromId. Fields such as viewType, position and isFailed also have setters, so
 * callers can change them after parsing. The parcel constructor and writeToParcel must keep the
 * same field order, and CREATOR rebuilds instances through that constructor.
 */
package com.drarovan.android.model.apiresponse.instant;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarovan.android.model.ImageUrl;
import com.drarovan.android.model.Media;
import com.drarovan.android.model.ReactionCode;
import com.drarovan.android.model.WebLinkPreviewDataBean;
import com.drarovan.android.model.apiresponse.social.SourceData;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ChatMessage implements Parcelable {

  private String _id;
  /**
   * Gson reads this from the JSON key "to" and writes it back under that key.
   */
  @SerializedName(value = "to") private String groupId;
  /**
   * Read from the JSON key "from"; equals compares it with a ChatMember's user id.
   */
  @SerializedName(value = "from") private String fromId;
  private String message = "";
  private int viewType;
  private long updatedAt;
  private boolean deleted;
  private List<String> memberIds;
  private boolean isMine;
  private ImageUrl imageUrl;
  private String date;
  private Sender sender;
  private String mapperKey;
  private boolean isFailed;
  private int position;
  private WebLinkPreviewDataBean webLinkPreviewDataBean;
  private long created;
  /**
   * Typed as a plain Object, so Gson stores whatever JSON shape arrives: a map for a JSON object,
   * a list for an array. getMutedUsers turns it into a string.
   */
  private Object settings;
  /**
   * This initializer runs in every constructor, so a message starts at TOP both when parsed and
   * when rebuilt from a parcel, until setMessagePosition changes it.
   */
  private MessagePosition messagePosition = MessagePosition.TOP;
  private Media media;
  private Information information;
  private boolean shouldHideTimeStamp;
  /**
   * Stays null until setReactions or setReactionCode is called, or until Gson finds a "reactions"
   * key.
   */
  private List<ReactionCode> reactions;
  private LocationData location;
  private CallInfo call;
  private SourceData sourceData;



  /**
   * Gson calls this constructor before it fills fields, so any key missing from the JSON keeps the
   * value set here. media, information, reactions, location, call, sourceData and settings get no
   * value and stay null.
   */
  public ChatMessage() {
    this._id = "";
    this.groupId = "";
    this.fromId = "";
    this.message = "";
    this.viewType = 0;
    this.updatedAt = 0;
    this.created = 0;
    this.isMine = false;
    this.imageUrl = new ImageUrl();
    this.date = "";
    this.sender = new Sender();
    this.mapperKey = "";
    this.isFailed = false;
    this.position = 0;
    this.webLinkPreviewDataBean = new WebLinkPreviewDataBean();
    this.deleted = false;
    this.memberIds = new ArrayList<>();
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering a
   * field on one side without the other shifts every later read. deleted, created, reactions,
   * location, call, sourceData, settings and information are not read back, so they stay null,
   * false or 0 after a round trip.
   */
  protected ChatMessage(Parcel in) {
    groupId = in.readString();
    fromId = in.readString();
    media = in.readParcelable(Media.class.getClassLoader());
    message = in.readString();
    viewType = in.readInt();
    updatedAt = in.readLong();
    isMine = in.readByte() != 0;
    imageUrl = in.readParcelable(ImageUrl.class.getClassLoader());
    date = in.readString();
    sender = in.readParcelable(Sender.class.getClassLoader());
    mapperKey = in.readString();
    isFailed = in.readByte() != 0;
    webLinkPreviewDataBean = in.readParcelable(WebLinkPreviewDataBean.class.getClassLoader());
    position = in.readInt();
    memberIds = in.createStringArrayList();
    _id = in.readString();
  }

  public String getGroupId() {
    return groupId;
  }

  public Object getSettings() {
    return settings;
  }

  public String getId() {
    return _id;
  }

  public void setId(String _id) {
    this._id = _id;
  }

  public void setFromId(String fromId) {
    this.fromId = fromId;
  }

  public String getFromId() {
    return fromId;
  }

  public Media getMedia() {
    return media;
  }

  public List<ReactionCode> getReactionCode() {
    return reactions;
  }

  public void setReactions(List<ReactionCode> reactions) {
    this.reactions = reactions;
  }

  public String getMessage() {
    return message;
  }

  public long getUpdatedAt() {
    return updatedAt;
  }

  public void setUpdatedAt(long updatedAt) {
    this.updatedAt = updatedAt;
  }

  public int getViewType() {
    return viewType;
  }

  public void setViewType(int viewType) {
    this.viewType = viewType;
  }

  public void setWebLinkPreviewDataBean(WebLinkPreviewDataBean webLinkPreviewDataBean) {
    this.webLinkPreviewDataBean = webLinkPreviewDataBean;
  }

  public List<String> getMemberIds() {
    return memberIds;
  }

  public void setMemberIds(List<String> memberIds) {
    this.memberIds = memberIds;
  }

  public MessagePosition getMessagePosition() {
    return messagePosition;
  }

  public void setMessagePosition(MessagePosition messagePosition) {
    this.messagePosition = messagePosition;
  }

  public boolean isMine() {
    return isMine;
  }

  public WebLinkPreviewDataBean getWebLinkPreviewDataBean() {
    return webLinkPreviewDataBean;
  }

  public boolean isFailed() {
    return isFailed;
  }

  public ImageUrl getImageUrl() {
    return imageUrl;
  }

  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public boolean isDeleted() {
    return deleted;
  }

  public void setDeleted(boolean deleted) {
    this.deleted = deleted;
  }

  public Information getInformation() {
    return information;
  }

  public void setMapperKey(String mapperKey) {
    this.mapperKey = mapperKey;
  }

  public String getMapperKey() {
    return mapperKey;
  }

  public void setFailed(boolean failed) {
    isFailed = failed;
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  /**
   * Returns "" when no settings were received. Otherwise the result is the toString of whatever
   * type Gson chose, so {"muted":["a"]} comes back as "{muted=[a]}", not as JSON text.
   */
  public String getMutedUsers() {
    return settings == null ? "" : settings.toString();
  }

  public void setImageUrl(ImageUrl imageUrl) {
    this.imageUrl = imageUrl;
  }

  public Sender getSender() {
    return sender;
  }

  public void setSender(Sender sender) {
    this.sender = sender;
  }

  public void setCreated(long created) {
    this.created = created;
  }

  public long getCreated() {
    return created;
  }

  public LocationData getLocation() {
    return location;
  }

  public void setLocation(LocationData location) {
    this.location = location;
  }

  public CallInfo getCall() {
    return call;
  }

  public void setMedia(Media media) {
    this.media = media;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public boolean isShouldHideTimeStamp() {
    return shouldHideTimeStamp;
  }

  public void setShouldHideTimeStamp(boolean shouldHideTimeStamp) {
    this.shouldHideTimeStamp = shouldHideTimeStamp;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(groupId);
    dest.writeString(fromId);
    // writeParcelable records the class name with the value; a null media writes a null marker and
    // reads back as null.
    dest.writeParcelable(media, flags);
    dest.writeString(message);
    dest.writeInt(viewType);
    dest.writeLong(updatedAt);
    // Booleans travel as a byte of 1 or 0, and the reader treats any non-zero byte as true.
    dest.writeByte((byte) (isMine ? 1 : 0));
    dest.writeParcelable(imageUrl, flags);
    dest.writeString(date);
    dest.writeParcelable(sender, flags);
    dest.writeString(mapperKey);
    dest.writeByte((byte) (isFailed ? 1 : 0));
    dest.writeParcelable(webLinkPreviewDataBean, flags);
    dest.writeInt(position);
    // A null memberIds writes a length of -1 and comes back null from createStringArrayList. An
    // empty list comes back as an empty ArrayList.
    dest.writeStringList(memberIds);
    dest.writeString(_id);
  }

  public void setMine(boolean mine) {
    isMine = mine;
  }

  /**
   * The class only stores and returns this value and never picks one other than the default TOP
   * itself.
   */
  public enum MessagePosition {
    TOP, MIDDLE, BOTTOM
  }

  /**
   * Appends one reaction and creates the list on first use. Duplicates are not checked, so adding
   * the same code twice stores it twice.
   */
  public void setReactionCode(ReactionCode reactionCode) {
    if (reactions == null) {
      reactions = new ArrayList<>();
    }
    this.reactions.add(reactionCode);
  }

  public SourceData getSourceData() {
    return sourceData;
  }

  public void setSourceData(SourceData sourceData) {
    this.sourceData = sourceData;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof ChatMember) {
      return ((ChatMember) obj).getUserId().equals(this.fromId);
    } else if (obj instanceof ChatMessageThread) {
      return ((ChatMessageThread) obj).getId().equals(this.groupId);
    } else if (obj instanceof ChatMessage) {
      return ((ChatMessage) obj).getId().equals(_id);
    }
    return false;
  }

  /**
   * Android finds this field by name when it unparcels, so it must stay public static final and be
   * called CREATOR.
   */
  public static final Parcelable.Creator<ChatMessage> CREATOR = new Parcelable.Creator<ChatMessage>() {
    @Override
    public ChatMessage createFromParcel(Parcel in) {
      return new ChatMessage(in);
    }

    @Override
    public ChatMessage[] newArray(int size) {
      // Returns an array of nulls for the framework to fill.
      return new ChatMessage[size];
    }
  };
}
