/*
 * Holds a storage-usage reply as long values. Data carries total, used and available figures plus
 * the parts taken by notes, photos and multimedia. Data starts as an empty object, so getData()
 * returns non-null, with every figure at 0, even when the reply has no data key.
 */
package com.drarovan.android.model.apiresponse.settings;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class SettingCloudResponse extends BaseResponse {

	@SerializedName("data")
	private Data data = new Data();
	
	public static class Data{
		/**
		 * Java names differ from the JSON keys here: photos fills imageSize and multimedia fills
		 * documentSize, so trace a value by its key, not its field name.
		 */
		@SerializedName("total")
		private long totalSize = 0;
		
		@SerializedName("used")
		private long usedSize = 0;
		
		/**
		 * Has no initializer, but as a primitive long it still starts at 0 like the others.
		 */
		@SerializedName("notes")
		private long noteSize;
		
		@SerializedName("photos")
		private long imageSize = 0;
		
		@SerializedName("multimedia")
		private long documentSize = 0;
		
		@SerializedName("available")
		private long availableSize = 0;

		public long getAvailableSize() {
			return availableSize;
		}

		public long getDocumentSize() {
			return documentSize;
		}

		public long getImageSize() {
			return imageSize;
		}

		public long getNoteSize() {
			return noteSize;
		}

		public long getTotalSize() {
			return totalSize;
		}

		public long getUsedSize() {
			return usedSize;
		}

		public void setAvailableSize(long availableSize) {
			this.availableSize = availableSize;
		}

		public void setDocumentSize(long documentSize) {
			this.documentSize = documentSize;
		}

		public void setImageSize(long imageSize) {
			this.imageSize = imageSize;
		}

		public void setNoteSize(long noteSize) {
			this.noteSize = noteSize;
		}

		public void setTotalSize(long totalSize) {
			this.totalSize = totalSize;
		}

		public void setUsedSize(long usedSize) {
			this.usedSize = usedSize;
		}
	}

	/**
	 * Never null unless setData(null) was called, since the field starts as a new Data.
	 */
	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}
}
