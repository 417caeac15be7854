/*
 * Shows a cloud folder's contents in a RecyclerView as up to three sections, sub-folders first,
 * then photos, then other files, each with its own header, plus a footer row at the end. Each time
 * the item count is read, the flat file list is split again into photos and documents and an array
 * mapping every adapter position to a row type is rebuilt; getItemViewType and onBindViewHolder
 * then rely on that array and on the section counts to turn a position into an index within one
 * section list. Checkbox selection is stored on the model objects themselves, and every change
 * reports the total number of selected folders, photos and files to the selection listener.
 * Filtering replaces the file list with an empty one and fills it from a server search.
 */
package com.drarovan.android.cloud.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.cloud.CloudFileViewActivity;
import com.drarovan.android.activities.cloud.CloudPhotoViewActivity;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.c.FileTypes;
import com.drarovan.android.fragments.cloud.files.CloudFileListFragment;
import com.drarovan.android.fragments.cloud.files.MyFilesFragment;
import com.drarovan.android.fragments.connection.GroupFilesFragment;
import com.drarovan.android.fragments.instant.ChatMessageFragment;
import com.drarovan.android.fragments.instant.CreateChatFragment;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.model.apiresponse.cloud.CloudFile;
import com.drarovan.android.model.apiresponse.cloud.CloudFileListResponse;
import com.drarovan.android.model.apiresponse.cloud.FileInFolder;
import com.drarovan.android.model.apiresponse.cloud.FolderDetail;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.ImageHelper;
import com.drarovan.android.utilities.KeyboardUtils;
import com.google.gson.Gson;

import org.apache.commons.io.FilenameUtils;

import java.util.ArrayList;
import java.util.List;

public class CloudFileAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
	private Context context;
	private Fragment fragment;
	private CloudFileAdapter5.SelectionListener selectionListener;

	/**
	 * Source list of every file row; photos and documents are rebuilt from it on each
	 * getItemCount, so changes belong here rather than in the derived lists.
	 */
	private List<CloudFile> files = new ArrayList<>();
	/**
	 * Derived from files by categorizeFiles and holding the same CloudFile objects, so selection
	 * or comment-count changes made through these lists are kept after the next split.
	 */
	private List<CloudFile> photos = new ArrayList<>();
	private List<CloudFile> documents = new ArrayList<>();
	/**
	 * Stays empty until setFolders is called, which means no folder section is shown before then.
	 */
	private List<FolderDetail> folders = new ArrayList<>();

	/**
	 * itemCount counts every row including headers and the footer; sectionCount is the number of
	 * non-empty sections, one header each.
	 */
	private int itemCount = 0, sectionCount = 0;
	private int folderCount = 0, photoCount = 0, fileCount = 0;

	/**
	 * When true, bound rows show their selection checkbox; setSelectionMode rebinds all rows so
	 * the change appears at once.
	 */
	private boolean selectionMode = false;

	/**
	 * Row view types; all header types and the footer share one header layout and are told apart
	 * only in onBindViewHolder.
	 */
	private final int
			TYPE_PHOTOS_HEADER = 0,
			TYPE_FILES_HEADER = 1,
			TYPE_FOLDERS_HEADER = 2,

	TYPE_PHOTO = 3,
			TYPE_FILE = 4,
			TYPE_FOLDER = 5,

	TYPE_FOOTER = 6;
	/**
	 * Row type for each adapter position, rebuilt in getItemCount and read by getItemViewType; its
	 * length always equals itemCount.
	 */
	private int[] positionTypes;

	/**
	 * The given list is kept as is rather than copied, so searches that append to files also
	 * append to the caller's list.
	 */
	public CloudFileAdapter3(Context context, List<CloudFile> files, Fragment mFragment) {
		this.context = context;
		this.files = files;
		this.fragment = mFragment;
	}

	/**
	 * Runs a server search of the multimedia type for the term and appends only the results whose
	 * type is "file" to the current file list, then rebinds.
	 */
	private void loadMultimedia(String searchTerm) {
		// Captures the list that was current when the search started, so a later response can tell
		// whether it has been replaced.
		final List<CloudFile> target = files;
		CloudApiClient.getInstance(context).searchFiles("multimedia", searchTerm, new ApiCallback<CloudFileListResponse>() {
			@Override
			public void onSuccess(CloudFileListResponse serverResponse) {
				// Results are dropped if files was swapped in the meantime by another search,
				// setFiles or clearFiles, so an old search cannot add rows to a newer list; they
				// are also dropped unless the error handler returns true.
				if (target == files && serverResponse != null && ErrorHandler
						.getInstance().handleError((Activity) context, serverResponse)) {
					if (serverResponse.getData().getFileList() != null && !serverResponse.getData().getFileList().isEmpty()) {

						for (CloudFile cloudFile : serverResponse.getData().getFileList()) {
							if (cloudFile.getType().equals("file"))
								files.add(cloudFile);
						}

					}
				}
				// Rebinds even when the response was dropped, so the list shown matches whatever
				// files currently holds.
				notifyDataSetChanged();
			}

			@Override
			public void onFailure(CloudFileListResponse serverResponse) {
				notifyDataSetChanged();
			}
		});
	}

	// Splits the files into photos and other documents and counts the rows per section
	private void categorizeFiles() {
		itemCount = 0;
		photoCount = 0;
		fileCount = 0;
		sectionCount = 0;
		folderCount = 0;
		List<CloudFile> list = null;

		photos.clear();
		documents.clear();
		if (files != null && !files.isEmpty()) {
			for (CloudFile item : files) {
				// Any MIME type containing "image" counts as a photo; everything else, including
				// video and audio, goes to the documents section.
				if (item.getMimeType().contains("image")) {
					list = photos;
					photoCount++;
				} else {
					list = documents;
					fileCount++;
				}
				list.add(item);
			}
		}
		folderCount = folders.size();

		if (photoCount > 0)
			sectionCount++;
		if (fileCount > 0)
			sectionCount++;
		if (folderCount > 0)
			sectionCount++;
		// Example: 2 folders, 3 photos and no other files give 2 sections and 2 + 2 + 3 + 0 + 1 =
		// 8 rows.
		itemCount = sectionCount + folderCount + photoCount + fileCount + 1; // +1 for footer
	}

	/**
	 * One header row before the folders when there are any, otherwise none; used when converting
	 * positions into section indexes.
	 */
	private int countFolderHeaders() {
		return folderCount > 0 ? 1 : 0;
	}

	private int countPhotoHeaders() {
		return photoCount > 0 ? 1 : 0;
	}

	public void setSelectionListener(CloudFileAdapter5.SelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	@Override
	public int getItemCount() {
		// Re-splits the files on every call, so counts and positionTypes always follow the current
		// lists; the array built here is what getItemViewType reads afterwards.
		categorizeFiles();
		this.positionTypes = new int[itemCount];

		// All four branches below produce the same order, folders then photos then files, each
		// section present only when non-empty. Example: 2 folders and 3 photos give header,
		// folder, folder, header, photo, photo, photo, footer.
		int index = 0;

		// folders
		if (folderCount > 0) {
			positionTypes[index++] = TYPE_FOLDERS_HEADER;
			for (int i = 0; i < folderCount; i++)
				positionTypes[index++] = TYPE_FOLDER;

			// photos
			if (photoCount > 0) {
				positionTypes[index++] = TYPE_PHOTOS_HEADER;
				for (int i = 0; i < photoCount; i++)
					positionTypes[index++] = TYPE_PHOTO;

				// files
				if (fileCount > 0) {
					positionTypes[index++] = TYPE_FILES_HEADER;
					for (int i = 0; i < fileCount; i++)
						positionTypes[index++] = TYPE_FILE;
				}
			} else {
				// files
				if (fileCount > 0) {
					positionTypes[index++] = TYPE_FILES_HEADER;
					for (int i = 0; i < fileCount; i++)
						positionTypes[index++] = TYPE_FILE;
				}
			}
		} else {
			// photos
			if (photoCount > 0) {
				positionTypes[index++] = TYPE_PHOTOS_HEADER;

				for (int i = 0; i < photoCount; i++)
					positionTypes[index++] = TYPE_PHOTO;

				// files
				if (fileCount > 0) {
					positionTypes[index++] = TYPE_FILES_HEADER;
					for (int i = 0; i < fileCount; i++)
						positionTypes[index++] = TYPE_FILE;
				}
			} else {
				// files
				if (fileCount > 0) {
					positionTypes[index++] = TYPE_FILES_HEADER;
					for (int i = 0; i < fileCount; i++)
						positionTypes[index++] = TYPE_FILE;
				}
			}
		}

		// The sections fill exactly itemCount - 1 slots, so the footer always takes the last one,
		// and with all lists empty it is the only row.
		positionTypes[itemCount - 1] = TYPE_FOOTER;
		return itemCount;
	}

	@Override
	public int getItemViewType(int position) {
		// Only correct for positions below the itemCount from the most recent getItemCount call.
		return positionTypes[position];
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Photos use a grid cell layout while files and folders use list rows; headers and the
		// footer share the header layout and get their text in onBindViewHolder.
		switch (viewType) {
			case TYPE_PHOTOS_HEADER: {
				final View view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.list_deleted_header, parent, false);
				return new HeaderViewHolder(view);
			}
			case TYPE_FILES_HEADER: {
				final View view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.list_deleted_header, parent, false);
				return new HeaderViewHolder(view);
			}
			case TYPE_FOLDERS_HEADER: {
				final View view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.list_deleted_header, parent, false);
				return new HeaderViewHolder(view);
			}
			case TYPE_PHOTO: {
				final View view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_grid_photo, parent, false);
				return new PhotoViewHolder(view);
			}

			case TYPE_FILE: {
				final View view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_cloud_file_list, parent, false);
				return new FileViewHolder(view);
			}
			case TYPE_FOLDER: {
				final View view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_cloud_folder_list, parent, false);
				return new FolderViewHolder(view);
			}
			case TYPE_FOOTER: {
				final View view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.list_deleted_header, parent, false);
				return new HeaderViewHolder(view);
			}
		}
		// Reached only for a view type outside the seven constants; onBindViewHolder then skips
		// the null holder.
		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (holder == null)
			return;

		switch (holder.getItemViewType()) {
			case TYPE_PHOTO: {

				// Skips the folder rows, the folder header and the photo header. Example: 2
				// folders, position 4 gives 4 - 2 - 1 - 1 = 0, the first photo; with no folders,
				// position 1 also gives 0.
				final int index2 = position - folderCount - countFolderHeaders() - 1;
				final PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
				if (photos.get(index2).getSourcePath().contains("gif")) {
					ImageLoader.getInstance().loadUrlWithSize(context, photos.get(index2).getSourcePath(),
							R.drawable.default_icon, R.drawable.default_icon, photoViewHolder.image);
				} else {
					ImageLoader.getInstance().loadUrlWithSize(context, photos.get(index2).getSourcePath(),
							R.drawable.default_icon, R.drawable.default_icon, photoViewHolder.image);
				}

				// The click listener reads this tag back as the index into photos.
				photoViewHolder.container.setTag(index2);
				if (selectionMode) {
					photoViewHolder.selectCheckBox.setVisibility(View.VISIBLE);
				} else {
					photoViewHolder.selectCheckBox.setVisibility(View.INVISIBLE);
				}
				// The old listener is removed before setChecked so that reusing a recycled holder
				// does not write its checked state into the item it showed before.
				photoViewHolder.selectCheckBox.setOnCheckedChangeListener(null);
				photoViewHolder.selectCheckBox.setChecked(photos.get(index2).isSelected());
				photoViewHolder.selectCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						photos.get(index2).setSelected(isChecked);
						if (selectionListener != null) {
							selectionListener.
									onSelectionChanged((getSelectedFolderIds().size() + getSelectedPhotoIds().size() + getSelectedFileIds().size()));
						}
					}
				});
				break;
			}
			case TYPE_FILE: {
				// File rows span every column of the staggered grid, while photos take one cell;
				// the cast needs a StaggeredGridLayoutManager.
				final FileViewHolder fileViewHolder = (FileViewHolder) holder;
				((StaggeredGridLayoutManager.LayoutParams) fileViewHolder.itemView
						.getLayoutParams()).setFullSpan(true);

				// Skips folders, photos and all three possible headers. Example: 2 folders and 3
				// photos put the first file at position 8, and 8 - 2 - 1 - 3 - 1 - 1 = 0.
				final int index = position - folderCount - countFolderHeaders() - photoCount - countPhotoHeaders() - 1;

				final CloudFile cloudFile = documents.get(index);
				fileViewHolder.fileName.setText(cloudFile.filewithoutExtension());
				if (selectionMode) {
					fileViewHolder.selectCheckBox.setVisibility(View.VISIBLE);
				} else {
					fileViewHolder.selectCheckBox.setVisibility(View.INVISIBLE);
				}
				fileViewHolder.selectCheckBox.setOnCheckedChangeListener(null);
				fileViewHolder.selectCheckBox.setChecked(documents.get(index).isSelected());
				fileViewHolder.selectCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						documents.get(index).setSelected(isChecked);
						if (selectionListener != null) {
							selectionListener.
									onSelectionChanged((getSelectedFolderIds().size() + getSelectedPhotoIds().size() + getSelectedFileIds().size()));
						}
					}
				});
				String sizeText = AppUtils.formatFileSize(cloudFile.getFileSize());
				String commentCountText = AppUtils.formatCommentCount(cloudFile.getCommentCount());
				// The second line shows the formatted size and comment count, for example "size |
				// comments".
				fileViewHolder.createdDate.setText(sizeText + " | " + commentCountText);

				String extension = FilenameUtils.getExtension(cloudFile.getName()).toLowerCase();

				// The lowercased extension is looked up in the known list, and the icon at the
				// same index in fileIconResIds is used, so the two must stay in step.
				int index3 = FileTypes.fileExtensionList.indexOf(extension);
				// For unknown extensions the icon is fetched from the remote assets path named
				// after the extension, with the default icon on failure.
				if (index3 == -1)
					ImageHelper
							.getInstance()
							.loadImageWithFallback(
									context,
									fileViewHolder.fileImage,
									"https://media.example/assets/cloud/" + FilenameUtils.getExtension(cloudFile.getName()) + ".png",
									R.drawable.default_icon,
									ImageOptions.getInstance(context).getMediumUrl());
				else
					fileViewHolder.fileImage.setImageResource(FileTypes.fileIconResIds[index3]);
				// The file click listener reads this tag back as the index into documents.
				fileViewHolder.layout.setTag(index);
				break;
			}
			case TYPE_FOLDERS_HEADER: {
				HeaderViewHolder folderHolder = (HeaderViewHolder) holder;
				((StaggeredGridLayoutManager.LayoutParams) folderHolder.itemView.getLayoutParams()).setFullSpan(true);
				folderHolder.title.setText(String.format("SUB FOLDERS (%d)", folderCount));
				break;
			}
			case TYPE_FOLDER: {
				// Folders always form the first section after a single header at position 0, so
				// position 1 is folder 0.
				final int index = position - 1;
				final FolderViewHolder viewHolder = (FolderViewHolder) holder;
				((StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams()).setFullSpan(true);
				final FolderDetail cloudFile = folders.get(index);
				viewHolder.name.setText(cloudFile.getName());
				// Only counts above one take the plural, so 0 and 1 both read "item"; the icon,
				// though, separates empty folders from the rest.
				if (cloudFile.getCount() > 1) {
					viewHolder.designation.setText(cloudFile.getCount().toString() + " items");
				} else {
					viewHolder.designation.setText(cloudFile.getCount().toString() + " item");
				}
				if (cloudFile.getCount() == 0) {
					viewHolder.image.setImageResource(R.drawable.ic_cloud_empty_folder);
				} else {
					viewHolder.image.setImageResource(R.drawable.ic_folder_gif);
				}
				viewHolder.layout.setTag(index);
				// The last folder hides its divider because the next section header follows.
				if (index == (folderCount - 1)) {
					viewHolder.divider.setVisibility(View.GONE);
				} else {
					viewHolder.divider.setVisibility(View.VISIBLE);
				}
				if (selectionMode) {
					viewHolder.selectCheckBox.setVisibility(View.VISIBLE);
				} else {
					viewHolder.selectCheckBox.setVisibility(View.INVISIBLE);
				}
				viewHolder.selectCheckBox.setOnCheckedChangeListener(null);
				viewHolder.selectCheckBox.setChecked(folders.get(index).isSelected());
				viewHolder.selectCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						folders.get(index).setSelected(isChecked);
						if (selectionListener != null) {

							selectionListener.
									onSelectionChanged((getSelectedFolderIds().size() + getSelectedPhotoIds().size() + getSelectedFileIds().size()));
						}
					}
				});
				break;
			}
			case TYPE_PHOTOS_HEADER: {
				HeaderViewHolder photoHolder = (HeaderViewHolder) holder;
				((StaggeredGridLayoutManager.LayoutParams) photoHolder.itemView.getLayoutParams()).setFullSpan(true);
				// Group file screens use a fixed title with no count.
				if (fragment instanceof GroupFilesFragment) {
					photoHolder.title.setText("SHARED IMAGES");
				} else {
					photoHolder.title.setText(String.format("PHOTOS (%d)", photoCount));
				}
				break;
			}
			case TYPE_FILES_HEADER: {
				HeaderViewHolder fileHolder = (HeaderViewHolder) holder;
				((StaggeredGridLayoutManager.LayoutParams) fileHolder.itemView.getLayoutParams()).setFullSpan(true);
				if (fragment instanceof GroupFilesFragment) {
					fileHolder.title.setText("SHARED FILES");
				} else {
					fileHolder.title.setText(String.format("FILES (%d)", fileCount));
				}
				break;
			}
			case TYPE_FOOTER: {
				HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
				headerViewHolder.title.setText("");
				headerViewHolder.divider.setVisibility(View.GONE);
				RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) headerViewHolder.itemView.getLayoutParams();
				// The footer is an empty 70 dp row, leaving blank space below the last item.
				params.height = AppUtils.dpToPx(context, 70);
				headerViewHolder.itemView.setLayoutParams(params);
				break;
			}
		}
	}

	/**
	 * Sets the comment count on the first document with the given id, or else on the first such
	 * photo; fileId must not be null, and no rebind is done, so the caller has to refresh the row.
	 */
	public void updateCommentCount(String fileId, int commentCount) {
		if (documents != null && !documents.isEmpty()) {
			for (int i = 0; i < documents.size(); i++) {
				if (fileId.equals(documents.get(i).getId())) {
					documents.get(i).setCommentCount(commentCount);
					return;
				}
			}
		}
		if (photos != null && !photos.isEmpty()) {
			for (int i = 0; i < photos.size(); i++) {
				if (fileId.equals(photos.get(i).getId())) {
					photos.get(i).setCommentCount(commentCount);
					return;
				}
			}
		}
	}

	/**
	 * Stores the given list itself and rebinds; a search still running against the old list will
	 * have its results dropped.
	 */
	public void setFiles(List<CloudFile> files) {
		this.files = files;
		notifyDataSetChanged();
	}

	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
		notifyDataSetChanged();
	}

	public void setFolders(List<FolderDetail> folders) {
		this.folders = folders;
		notifyDataSetChanged();
	}

	public void clearFiles() {
		// Replacing the list also makes any pending search response be ignored, since it no longer
		// targets the current list.
		this.files = new ArrayList<>();
		notifyDataSetChanged();
	}

	public List<FolderDetail> getFolders() {
		return folders;
	}

	public boolean hasItems() {
		// Checks the raw lists, not the split sections, so files alone make this true even before
		// the next getItemCount.
		return (files != null && !files.isEmpty()) | (folders != null && !folders.isEmpty());
	}

	/**
	 * Reads the split photo list, so it reflects the files as of the last getItemCount.
	 */
	public List<String> getSelectedPhotoIds() {
		List<String> ids = new ArrayList<>();
		for (CloudFile file : photos) {
			if (file.isSelected()) {
				ids.add(file.getId());
			}
		}
		return ids;
	}

	public List<String> getSelectedFileIds() {
		List<String> ids = new ArrayList<>();
		for (CloudFile file : documents) {
			if (file.isSelected()) {
				ids.add(file.getId());
			}
		}
		return ids;
	}

	public List<String> getSelectedFolderIds() {
		List<String> ids = new ArrayList<>();
		for (FolderDetail folder : folders) {
			if (folder.isSelected()) {
				ids.add(folder.getId());
			}
		}
		return ids;
	}

	@Override
	public Filter getFilter() {
		// Server-backed search: the term is only passed through on the background thread, and the
		// real work starts on the UI thread in publishResults.
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence searchTerm) {
				FilterResults results = new FilterResults();

				// files is replaced in publishResults, on the UI thread, just before the search
				// starts, and the search appends to that new list asynchronously. The refresh
				// with the found entries comes from loadMultimedia's own callback.

				results.values = searchTerm.toString();
				// Count stays 0 because no entries are known yet; only values is read later.
				results.count = 0;
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				if (results != null && results.values != null) {
					// A fresh empty list is shown at once, then loadMultimedia appends matches to
					// it and rebinds when the response arrives.
					files = new ArrayList<>();
					loadMultimedia((String) results.values);
					notifyDataSetChanged();
				}
			}
		};
	}

	/**
	 * Used for all three section headers and for the footer row.
	 */
	public class HeaderViewHolder extends RecyclerView.ViewHolder {
		private TextView title;
		private View divider;

		public HeaderViewHolder(View view) {
			super(view);
			title = (TextView) view.findViewById(R.id.tv_name);
			divider = view.findViewById(R.id.divider);
		}
	}

	/**
	 * Opening a folder depends on the hosting fragment: chat screens handle it themselves, any
	 * other fragment has a new folder list pushed in its place.
	 */
	public class FolderViewHolder extends RecyclerView.ViewHolder {
		private TextView name;
		private TextView designation;
		private ImageView image;
		private RelativeLayout layout;
		private View divider;
		private CheckBox selectCheckBox;

		public FolderViewHolder(View view) {
			super(view);
			name = (TextView) view.findViewById(R.id.tvName);
			designation = (TextView) view.findViewById(R.id.tvDesignation);
			image = (ImageView) view.findViewById(R.id.ivRoundImage);
			selectCheckBox = (CheckBox) view.findViewById(R.id.chk_delete);
			layout = (RelativeLayout) view.findViewById(R.id.relative_layout_folder_detail);
			divider = view.findViewById(R.id.divider);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is the folders index set in onBindViewHolder.
					int position = (Integer) v.getTag();
					if (fragment instanceof ChatMessageFragment) {
						((ChatMessageFragment) fragment).openFolder(
								folders.get(position));
					} else if (fragment instanceof CreateChatFragment) {
						((CreateChatFragment) fragment).showFolderContents(folders.get(position));
					} else {
						// This branch casts context to NavigationDrawerActivity, so the adapter
						// must be hosted in that activity here.
						CloudFileListFragment cloudFileListFragment =
								CloudFileListFragment.newInstance(folders.get(position).getId(), folders.get(position).getName(),
										false, folders.get(position).isSystemFolder());
						((NavigationDrawerActivity) context).swapFragments(cloudFileListFragment, fragment);
					}
				}
			});
		}
	}

	class FileViewHolder extends RecyclerView.ViewHolder {
		private RelativeLayout layout;
		/**
		 * The tag is a documents index; the action depends on the fragment type, and fragments of
		 * none of the listed types do nothing on click.
		 */
		private View.OnClickListener clickListener = (new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int position = (Integer) view.getTag();

				CloudFile cloudFile = documents.get(position);
				if (fragment instanceof ChatMessageFragment) {
					((ChatMessageFragment) fragment).showCloudFilePreview(cloudFile);
				} else if (fragment instanceof CreateChatFragment) {
					((CreateChatFragment) fragment).showCloudFile(cloudFile);
				} else if (fragment instanceof CloudFileListFragment) {
					// Video and audio open in the photo viewer with the file passed as JSON; other
					// files open in the file viewer with the request code 83 result returned to
					// the fragment.
					if (cloudFile.getMimeType().contains("video") || cloudFile.getMimeType().contains("audio")) {
						Intent intent = new Intent(context, CloudPhotoViewActivity.class);
						intent.putExtra("detail", new Gson().toJson(cloudFile));
						fragment.startActivity(intent);
					} else {
						Intent intent = new Intent(context, CloudFileViewActivity.class);
						intent.putExtra("fileName", cloudFile.getName());
						// The file viewer receives the file as a sticky EventBus event in addition
						// to its name extra.
						org.greenrobot.eventbus.EventBus.getDefault().postSticky(cloudFile);
						fragment.startActivityForResult(intent, 83);
					}
				} else if (fragment instanceof MyFilesFragment) {
					// From the My Files screen the viewer is started from the context, so no
					// result comes back to the fragment.
					KeyboardUtils.hideKeyboard((Context) context);
					Intent intent = new Intent(context, CloudFileViewActivity.class);
					intent.putExtra("fileName", cloudFile.getName());
					org.greenrobot.eventbus.EventBus.getDefault().postSticky(cloudFile);
					context.startActivity(intent);
				}
			}
		});
		private ImageView fileImage;
		private TextView fileName;
		private TextView createdDate;
		private CheckBox selectCheckBox;
		public FileViewHolder(View view) {
			super(view);
			layout = (RelativeLayout) view.findViewById(R.id.ll_file_list);
			fileName = (TextView) view.findViewById(R.id.tvFileName);
			createdDate = (TextView) view.findViewById(R.id.tvFileCreatedDate);
			fileImage = (ImageView) view.findViewById(R.id.ivRoundFileImage);
			selectCheckBox = (CheckBox) view.findViewById(R.id.chk_delete);
			layout.setOnClickListener(this.clickListener);
		}
	}

	class PhotoViewHolder extends RecyclerView.ViewHolder {
		public CheckBox selectCheckBox;
		public ImageView image;
		private FrameLayout container;
		/**
		 * The tag is a photos index; in the full file screens the whole photo list and the tapped
		 * position are sent so the viewer can page through every photo.
		 */
		private View.OnClickListener clickListener = (new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int position = (Integer) view.getTag();
				CloudFile cloudFile = photos.get(position);
				if (fragment instanceof ChatMessageFragment) {
					((ChatMessageFragment) fragment).showPhotoPreview(
							new FileInFolder(cloudFile));
				} else if (fragment instanceof CreateChatFragment) {
					((CreateChatFragment) fragment).showPhoto(
							new FileInFolder(cloudFile));
				} else if (fragment instanceof CloudFileListFragment || fragment instanceof MyFilesFragment) {
					Intent intent = new Intent(context, CloudPhotoViewActivity.class);
					intent.putExtra("photos_list", new Gson().toJson(AppUtils.toPhotoList(photos)));
					intent.putExtra("selected_photo_position", position);
					fragment.startActivityForResult(intent, 83);
				}
			}
		});

		public PhotoViewHolder(View view) {
			super(view);
			initViews(view);
		}

		private void initViews(View view) {
			image = (ImageView) view.findViewById(R.id.iv_image);
			selectCheckBox = (CheckBox) view.findViewById(R.id.chk_select);
			container = (FrameLayout) view.findViewById(R.id.fl_container);
			// Starts hidden; onBindViewHolder shows it only in selection mode.
			selectCheckBox.setVisibility(View.INVISIBLE);
			container.setOnClickListener(this.clickListener);
		}
	}
}
