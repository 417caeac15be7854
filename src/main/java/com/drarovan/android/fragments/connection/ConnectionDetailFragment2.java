/*
 * Shows one person's header (name, first job position, avatar or initials, online light) above an
 * action list chosen by mode, and routes each row tap to a screen, a call, chat creation, sharing
 * or a delete confirmation. The profile arrives as JSON in the arguments and is held in profile,
 * which dialogs, sharing and server updates serialize again. Server requests show a progress
 * dialog that their callbacks hide, and callbacks stop early once the fragment has no activity.
 * EventBus registration lasts from onCreate to onDestroy, so events with codes 97 and 75 can start
 * an image upload or a reload even while the fragment is hidden. A status broadcast receiver is
 * registered only between onStart and onStop.
 */
package com.drarovan.android.fragments.connection;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.digidex.ShareConnectionActivity;
import com.drarovan.android.activities.instant.AudioCallActivity;
import com.drarovan.android.activities.instant.VideoCallActivity;
import com.drarovan.android.activities.settings.SecurityPrivacySettingsActivity;
import com.drarovan.android.config.AppState;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.fragments.instant.ChatMessageFragment;
import com.drarovan.android.fragments.location.ProfileFragment;
import com.drarovan.android.fragments.location.ProfileImageFragment;
import com.drarovan.android.model.apiresponse.digidex.DeleteConnectionResponse;
import com.drarovan.android.model.apiresponse.digidex.DeleteConnectionWithIdResponse;
import com.drarovan.android.model.apiresponse.instant.ChatMessageThread;
import com.drarovan.android.model.apiresponse.instant.CreateChatResponse;
import com.drarovan.android.model.apiresponse.profile.Education;
import com.drarovan.android.model.apiresponse.profile.Experience;
import com.drarovan.android.model.apiresponse.profile.MyProfileResponse;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.api.service.ConnectionService;
import com.drarovan.android.api.service.UserProfileApi;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

/**
 * The host must be a NavigationDrawerActivity, because onResume and loadData cast getActivity() to
 * it. Every fragment transaction here targets R.id.fragment_container.
 */
public class ConnectionDetailFragment2 extends BaseLoadFragment
{

	private TextView nameText;
	private TextView	 titleText;
	private TextView initialsText;
	private ImageView avatarView;
	private ImageView statusLight;

	/**
	 * Taken from the "user_id" argument. It is used for calls, chat creation, profile reload and
	 * deletes outside mode 0, and it is matched case-insensitively against status broadcasts.
	 */
	private String	 userId;
	/**
	 * Taken from the "id" argument; only the mode 0 branch of deleteConnection reads it.
	 */
	private String	 connectionId;
	private StatusReceiver statusReceiver;

	private ListView menuList;

	/**
	 * Shared by binding, the delete dialogs, sharing and refreshProfile. onActivityResult appends
	 * to it, and loadProfileCallback replaces it when a reload succeeds.
	 */
	MyProfileResponse profile;

	/**
	 * Labels for mode 0. setupMenuListener maps clicks by index, so reordering these labels needs
	 * matching case changes there.
	 */
	private String[] viewOptions = new String[] 
																 { "View Profile", "Send Message", "Audio Call", "Video Call",
																	"Share Contact", "Delete Contact" };

	/**
	 * Labels for mode 1. There is no View Profile row, so each action sits one position lower than
	 * in viewOptions; for example, Send Message is case 0 here and case 1 in mode 0.
	 */
	private String[] connectedOptions = new String[] 
																			{ "Send Message", "Audio Call", "Video Call",
																			  "Share Contact", "Remove Contact" };

	/**
	 * Labels for mode 2. Rows 1 and 2 start image edits, and the chosen row number is stored in
	 * pendingPosition.
	 */
	private String[] ownProfileOptions = new String[] 
																			 { "Edit Profile", "Change Profile Picture", "Change Cover Image", "Privacy Settings", "Profile Setup"};


	/**
	 * Set to 0, 1 or 2, it selects the label array and the click branch. Mode 0 also makes
	 * deleteConnection use connectionId; any other mode makes it use userId.
	 */
	private int mode = 0;

	/**
	 * -1 means no image edit is waiting. showEditDialog sets it to 1 or 2, and sendProfileUpdate
	 * reads it and then resets it.
	 */
	private int pendingPosition = -1;

	public ConnectionDetailFragment2()
	{
	}

	/**
	 * The profile is stored as a Gson JSON string under "detail", and onViewCreated parses it
	 * back, so MyProfileResponse has to round-trip through Gson.
	 */
	public static ConnectionDetailFragment2 newInstance(String userId, String id, int mode, MyProfileResponse profile)
	{
		ConnectionDetailFragment2 fragment = new ConnectionDetailFragment2();
		Bundle bundle = new Bundle();
		bundle.putString("user_id", userId);
		bundle.putString("id", id);
		bundle.putInt("mode", mode);
		bundle.putString("detail", new Gson().toJson(profile));
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The guard is needed because EventBus throws if the same subscriber registers twice.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The layout is inflated with no parent, so its root layout attributes are not resolved
		// against container.
		return inflater.inflate(R.layout.fragment_connection_detail_menu, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		Bundle bundle = getArguments();

		// The empty-string defaults keep userId and connectionId non-null when the arguments leave
		// them out.
		userId = bundle.getString("user_id", "");
		connectionId = bundle.getString("id", "");
		mode = bundle.getInt("mode");

		// bindViews must run before setupMenuListener and bindProfile, because both use the views
		// it finds. It relies on getView(), which is only set once onCreateView has returned.
		bindViews();
		setupMenuListener();
		profile = new Gson().fromJson(bundle.getString("detail"), MyProfileResponse.class);
		bindProfile(profile);
	}

	/**
	 * Opens ProfileImageFragment over this menu for image slot 1 or 2, passing the profile and the
	 * slot as "position". Storing the slot in pendingPosition lets a later code 97 event with an
	 * image path reach the same slot through sendProfileUpdate. Hiding this fragment and adding a
	 * back stack entry lets Back return to the menu.
	 */
	private void showEditDialog(int mode)
	{
		ProfileImageFragment fragment = new ProfileImageFragment();
		Bundle bundle = new Bundle();
		bundle.putString("detail", new Gson().toJson(profile));
		bundle.putInt("position", mode);
		fragment.setArguments(bundle);
		pendingPosition = mode;
		this
				.getFragmentManager()
				.beginTransaction()
				.add(R.id.fragment_container, fragment)
				.addToBackStack(null)
				.hide(this)
				.commit();
	}

	/**
	 * Receives the group thread from createChatCallback and shows it in ChatMessageFragment with
	 * is_from_connection set. The fragment is stacked over this one so that Back returns here.
	 */
	private void openChat(ChatMessageThread response)
	{
		ChatMessageFragment instantChat = new ChatMessageFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("selected_group_id", response);
		bundle.putBoolean("is_from_connection", true);
		instantChat.setArguments(bundle);
		getFragmentManager()
				.beginTransaction()
				.add(R.id.fragment_container, instantChat)
				.hide(this)
				.addToBackStack(null)
				.commit();
	}

	// Bind profile data
	private void bindProfile(MyProfileResponse response)
	{
		// The name line is the first name, one space, then the last name. It assumes getData() and
		// getName() are present.
		nameText.setText(response.getData().getName().getFirstName() + " " + response.getData().getName().getLastName());

		// Only the first experience entry supplies the title line. With no entries, titleText
		// keeps whatever the layout gave it.
		if (response.getData().getExperience() != null && response.getData().getExperience().size() > 0)
		{
			String firm = "";
			if (response.getData().getExperience().get(0).getFirmName() != null && response.getData().getExperience().get(0).getFirmName().length() > 0)
				firm = " @ " + response.getData().getExperience().get(0).getFirmName();

			titleText.setText(response.getData().getExperience().get(0).getPosition());
		}

		// The initials and the blue background are applied first, so the header shows something
		// before the URL check below decides between a photo and initials.
		String initials = AppUtils.getInitials(response.getData().getName());
		initialsText.setText(initials);
		ImageLoader.getInstance().loadResource(getActivity(), R.drawable.bg_blue_profile_pic_without_stroke, avatarView);

		// A non-empty main image URL takes priority. It loads at ImageOptions' large size, with
		// the male profile drawable as both placeholder and error image, and the initials are
		// hidden. A null or empty URL leaves the initials visible over the blue background.
		if (response.getData().getMainImageURL() != null && response.getData().getMainImageURL().getUrl() != null && !response.getData().getMainImageURL().getUrl().equals(""))
		{
			ImageLoader.getInstance().loadUrlWithInsert(getActivity(), response.getData().getMainImageURL().getUrl(), R.drawable.ic_profile_male,
					R.drawable.ic_profile_male, avatarView, ImageOptions.getInstance(getActivity()).getLargeUrl());
			initialsText.setVisibility(View.GONE);
		}
		else
		{
			initialsText.setVisibility(View.VISIBLE);
			initialsText.setText(initials);
			ImageLoader.getInstance().loadResource(getActivity(), R.drawable.bg_blue_profile_pic_without_stroke, avatarView);
		}

		// The light is green when isOnline() is true and gray otherwise. StatusReceiver later
		// changes it without reloading the profile.
		if (response.getData().isOnline())
			statusLight.setImageResource(R.drawable.status_green);
		else
			statusLight.setImageResource(R.drawable.status_gray);

	}

	/**
	 * Called from onEvent for code 97, with the event message as imagePath.
	 */
	private void sendProfileUpdate(String imagePath)
	{
		// pendingPosition records which ownProfileOptions row started the edit: 1 sends the path
		// as the first image argument, 2 as the second. Any other value, including the -1 reset,
		// sends no request and shows no loading dialog.
		if (pendingPosition != 1 && pendingPosition != 2)
			return;
		// refreshProfileCallback hides this dialog whether the upload succeeds or fails.
		ProgressDialogManager.getInstance().showProgressWithResource(getActivity(), R.string.message_loading);
		if (pendingPosition == 1)
			UserProfileApi.getInstance(getActivity()).updateProfileImages(imagePath, null, refreshProfileCallback);
		else if (pendingPosition == 2)
			UserProfileApi.getInstance(getActivity()).updateProfileImages(null, imagePath, refreshProfileCallback);

		// After this reset, a repeated code 97 event does nothing until another image edit sets
		// the slot.
		pendingPosition = -1;
	}

	/**
	 * Passes groupIds as the only non-null argument to createChatWithAttachments. Both callers
	 * pass a list holding just userId, and createChatCallback opens the resulting thread.
	 */
	private void createGroupChat(ArrayList<String> groupIds)
	{
		ProgressDialogManager.getInstance().showProgressWithResource(getActivity(), R.string.message_loading);
		ChatService.getInstance(getActivity()).createChatWithAttachments(null, null, null, null, null, null, groupIds, createChatCallback);
	}

	private void bindViews()
	{
		nameText = (TextView) getView().findViewById(R.id.tvContactName);
		titleText = (TextView) getView().findViewById(R.id.tvContactTitle);
		initialsText = (TextView) getView().findViewById(R.id.tv_name_initials);
		avatarView = (ImageView) getView().findViewById(R.id.image_view_circle);
		statusLight = (ImageView) getView().findViewById(R.id.ivStatusLight);

		// The back arrow pops the top back stack entry and does not finish the activity.
		getView().findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getFragmentManager().popBackStack();
			}
		});

		menuList = (ListView) getView().findViewById(R.id.list_menu);
		ArrayAdapter<String> adapter;
		// Picks the labels for mode 0, 1 or 2. Any other mode returns before setAdapter, so the
		// list stays empty.
		if (mode == 0)
			adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item_white_text, viewOptions);
		else if (mode == 1)
			adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item_white_text, connectedOptions);
		else if (mode == 2)
			adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item_white_text, ownProfileOptions);
		else
			return;
		menuList.setAdapter(adapter);
	}

	private void setupMenuListener()
	{
		// Each mode has its own switch, and positions are indexes into the label array that
		// bindViews chose for that mode.
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent;
				if (mode == 0)
				{
					switch (position)
					{
						// View Profile opens ProfileFragment with the other user's id, stacked
						// over this menu.
						case 0:
							Bundle bundle = new Bundle();
							bundle.putString("other_user_id", userId);

							ProfileFragment fragment = new ProfileFragment();
							fragment.setArguments(bundle);
							getFragmentManager()
									.beginTransaction()
									.add(R.id.fragment_container, fragment)
									.addToBackStack(null)
									.hide(ConnectionDetailFragment2.this)
									.commit();
							break;
						case 1:
							ArrayList<String> ids = new ArrayList<String>();
							ids.add(userId);
							createGroupChat(ids);
							break;
						case 2:
							// AppState.isInCall blocks starting a second call. The return leaves
							// onItemClick right after the error toast.
							if (AppState.isInCall)
							{
								ToastHelper.getInstance().showError(getActivity(), getResources().getString(R.string.label_can_not_place_call));
								return;
							}

							intent = new Intent(getActivity(), AudioCallActivity.class);
							intent.putExtra("call_type", "out_going_audio_call");
							intent.putExtra("other_user_id", userId);
							// In mode 0, both call types also pass the current activity name as
							// call_previous_activity; the mode 1 call branches do not add this
							// extra.
							intent.putExtra("call_previous_activity", AppUtils.getCurrentActivityName(getActivity()));
							startActivity(intent);
							break;
						case 3:
							if (AppState.isInCall)
							{
								ToastHelper.getInstance().showError(getActivity(), getResources().getString(R.string.label_can_not_place_call));
								return;
							}
							intent = new Intent(getActivity(), VideoCallActivity.class);
							intent.putExtra("call_type", "out_going_video_call");
							intent.putExtra("other_user_id", userId);
							intent.putExtra("call_previous_activity", AppUtils.getCurrentActivityName(getActivity()));
							startActivity(intent);
							break;
						case 4:
							shareContact();
							break;
						case 5:
							// The confirmation dialog gets the profile JSON. Confirming reaches
							// deleteConnection through dialogDismissListener.onConfirm.
							DeleteConnectionDialog dialog = new DeleteConnectionDialog();
							Bundle args = new Bundle();
							args.putString("detail", new Gson().toJson(profile));
							dialog.setArguments(args);
							dialog.setListener(dialogDismissListener);
							dialog.setStyle(0, R.style.CustomDialog);
							dialog.show(getFragmentManager(), "");
							break;
					}
				}
				else if (mode == 1)
				{
					// Same actions as mode 0 without View Profile, so each case index is one
					// lower.
					switch (position)
					{
						case 0:
							ArrayList<String> ids = new ArrayList<String>();
							ids.add(userId);
							createGroupChat(ids);
							break;
						case 1:
							if (AppState.isInCall)
							{
								ToastHelper.getInstance().showError(getActivity(), getResources().getString(R.string.label_can_not_place_call));
								return;
							}
							intent = new Intent(getActivity(), AudioCallActivity.class);
							intent.putExtra("call_type", "out_going_audio_call");
							intent.putExtra("other_user_id", userId);
							startActivity(intent);
							break;
						case 2:
							if (AppState.isInCall)
							{
								ToastHelper.getInstance().showError(getActivity(), getResources().getString(R.string.label_can_not_place_call));
								return;
							}
							intent = new Intent(getActivity(), VideoCallActivity.class);
							intent.putExtra("call_type", "out_going_video_call");
							intent.putExtra("other_user_id", userId);
							startActivity(intent);
							break;
						case 3:
							shareContact();
							break;
						case 4:
							DeleteConnectionDialog dialog = new DeleteConnectionDialog();
							Bundle bundle = new Bundle();
							bundle.putString("detail", new Gson().toJson(profile));
							// Unlike the mode 0 dialog, this one also receives fromProfile set to
							// true.
							bundle.putBoolean("fromProfile", true);
							dialog.setArguments(bundle);
							dialog.setListener(dialogDismissListener);
							dialog.setStyle(0, R.style.CustomDialog);
							dialog.show(getFragmentManager(), "");
							break;
					}
				}
				else if (mode == 2)
				{
					switch (position)
					{
						case 0:
							// Pops this menu before posting code 85, so some other subscriber acts
							// on the event after the menu is gone.
							getFragmentManager().popBackStack();
							EventBus.getDefault().post(new MessageEvent(85,""));//Edit profile
							break;
						case 1:
							// Slot 1 here matches the first image argument in sendProfileUpdate;
							// slot 2 below matches the second.
							showEditDialog(1);
							break;
						case 2:
							showEditDialog(2);
							break;
						case 3:
							startActivity(new Intent(getActivity(), SecurityPrivacySettingsActivity.class));
							break;
						case 4:
							getFragmentManager().popBackStack();
							EventBus.getDefault().post(new MessageEvent(92,""));//Profile Setup
							break;

					}
				}
			}
		});
	}

	/**
	 * Does nothing while profile is null. Otherwise it hands the profile, as JSON, to
	 * ShareConnectionActivity.
	 */
	private void shareContact()
	{
		if (profile != null)
		{
			Intent intent = new Intent(getActivity(), ShareConnectionActivity.class);
			intent.putExtra("detail", new Gson().toJson(profile));
			startActivity(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with RESULT_OK is handled. The returned JSON is added to educations
		// or experience according to key_manage_type, and then the whole profile is sent to the
		// server through refreshProfile. A type other than those two still sends the unchanged
		// profile.
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
				case 1:
					String returnedData = data.getStringExtra("key_manage_detail");
					String type = data.getStringExtra("key_manage_type");
					if (type.equals("education"))
						profile.getData().getEducations().add(new Gson().fromJson(returnedData, Education.class));
					else if (type.equals("work"))
						profile.getData().getExperience().add(new Gson().fromJson(returnedData, Experience.class));
					refreshProfile();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Listens for the status_update action through the app's registration helper. The matching
	 * unregisterReceiver call runs on the activity in onStop.
	 */
	private void registerStatusReceiver()
	{
		statusReceiver = new StatusReceiver();
		IntentFilter intentFilter = new IntentFilter("com.drarovan.intentfilter.status_update");
		AppUtils.registerAppReceiver(getActivity(), statusReceiver, intentFilter);
	}

	private void unregisterStatusReceiver()
	{
		// The null check covers onStop running before onStart has ever created a receiver.
		if (statusReceiver != null)
			getActivity().unregisterReceiver(statusReceiver);
	}

	public class StatusReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String userId = intent.getStringExtra("user_id");
			boolean status = intent.getBooleanExtra("status", false);

			// The outer field is qualified because a local variable with the same name shadows it.
			// Broadcasts for other users are ignored, as are broadcasts with no user_id, since
			// equalsIgnoreCase returns false for null.
			if (ConnectionDetailFragment2.this.userId != null && ConnectionDetailFragment2.this.userId.equalsIgnoreCase(userId))
			{
				// The view may still be null if a broadcast arrives before bindViews has run.
				if (statusLight != null)
					if (status)
						statusLight.setImageResource(R.drawable.status_green);
					else
						statusLight.setImageResource(R.drawable.status_gray);
			}

		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The toolbar is hidden and the bottom margin recolored on every resume, so screens shown
		// earlier cannot leave their toolbar state behind.
		NavigationDrawerActivity activity = (NavigationDrawerActivity) getActivity();
		activity.hideToolbar();
		activity.setBottomMarginColor(R.color.digidex_tool_bar);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Registering in onStart and unregistering in onStop limits status updates to the time the
		// fragment is started.
		registerStatusReceiver();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		unregisterStatusReceiver();
	}

	/**
	 * Sends the whole profile data, including any items onActivityResult just added.
	 * updateProfileCallback reports the result but does not rebind the header.
	 */
	private void refreshProfile()
	{
		ProgressDialogManager.getInstance().showProgressWithResource(getActivity(), R.string.message_loading);
		UserProfileApi.getInstance(getActivity()).updateProfileData(profile.getData(), updateProfileCallback);
	}

	// Load Profile by User ID
	private void loadProfileByUserId()
	{
		// The result replaces profile and is bound again in loadProfileCallback.
		ProgressDialogManager.getInstance().showProgressWithResource(getActivity(), R.string.message_loading);
		UserProfileApi.getInstance(getActivity()).getProfile(userId, loadProfileCallback);
	}

	private void deleteConnection()
	{
		ProgressDialogManager.getInstance().showProgressWithResource(getActivity(), R.string.message_loading);
		ConnectionService connectionService = ConnectionService.getInstance(getActivity());
		// Mode 0 deletes by connection record id. Any other mode deletes by the other user's id,
		// with its own response type and callback.
		if (mode == 0)
			connectionService.deleteConnection(connectionId, deleteConnectionCallback);
		else
			connectionService.deleteConnectionWithId(userId, deleteConnectionByIdCallback);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registration in onCreate, so code 97 and 75 events keep arriving while
		// the fragment is hidden but not destroyed.
		EventBus.getDefault().unregister(this);
	}

	// Define Callbacks
	private DeleteConnectionDialog.DeleteConnectionListener dialogDismissListener = new DeleteConnectionDialog.DeleteConnectionListener()
	{
		@Override
		public void onCancel()
		{
		}

		@Override
		public void onConfirm()
		{
			// The dialog's confirm button is the only path into deleteConnection.
			deleteConnection();
		}
	};

	/**
	 * Reports the result of refreshProfile. A success toast appears only when handleError returns
	 * true, and the profile in memory is kept as it is.
	 */
	private ApiCallback<MyProfileResponse> updateProfileCallback = new ApiCallback<MyProfileResponse>()
	{

		@Override
		public void onFailure(MyProfileResponse response)
		{
			// Returns early once detached, because the toast and progress helpers need the
			// activity.
			if (getActivity() == null)
				return;

			if (response != null)
			{
				// The server's error message is shown only when handleNetworkError returns true.
				if (ErrorHandler.getInstance().handleNetworkError(getActivity(), response))
					ToastHelper.getInstance().showError(getActivity(), response.getErrorMsg());
			}

			ProgressDialogManager.getInstance().hideProgress();
		}

		@Override
		public void onSuccess(MyProfileResponse response)
		{
			if (getActivity() == null)
				return;

			if (response != null)
			{
				if (ErrorHandler.getInstance().handleError(getActivity(), response))
					ToastHelper.getInstance().showSuccess(getActivity(), "Updated Successfully!");
			}

			ProgressDialogManager.getInstance().hideProgress();
		}
	};

	// Define Callbacks
	private ApiCallback<MyProfileResponse> loadProfileCallback = new ApiCallback<MyProfileResponse>()
	{
		@Override
		public void onFailure(MyProfileResponse response)
		{
			if (getActivity() == null)
				return;

			if (response != null)
			{
				if (ErrorHandler.getInstance().handleNetworkError(getActivity(), response))
				{
					ToastHelper.getInstance().showError(getActivity(), response.getErrorMsg());
				}
			}
			ProgressDialogManager.getInstance().hideProgress();
		}

		@Override
		public void onSuccess(MyProfileResponse response)
		{
			if (getActivity() == null)
				return;

			if (response != null)
			{
				if (ErrorHandler.getInstance().handleError(getActivity(), response))
				{
					// Stores the fresh response so that later dialogs, shares and updates use it,
					// then redraws the header.
					profile = response;
					bindProfile(response);
				}
				else
					ToastHelper.getInstance().showError(getActivity(), response.getErrorMsg());
			}

			ProgressDialogManager.getInstance().hideProgress();
		}
	};

	private ApiCallback<CreateChatResponse> createChatCallback = new ApiCallback<CreateChatResponse>()
	{
		@Override
		public void onFailure(CreateChatResponse response)
		{
			if (getActivity() == null)
				return;

			if (response != null)
			{
				if (ErrorHandler.getInstance().handleNetworkError(getActivity(), response))
				{
					ToastHelper.getInstance().showError(getActivity(), response.getErrorMsg());
				}
			}
			ProgressDialogManager.getInstance().hideProgress();
		}

		@Override
		public void onSuccess(CreateChatResponse response)
		{
			if (getActivity() == null)
				return;

			if (response != null)
			{
				// A thread is opened only when handleError accepts the response; otherwise the
				// server's error message is shown.
				if (ErrorHandler.getInstance().handleError(getActivity(), response))
					openChat(response.getData().getGroup());
				else
					ToastHelper.getInstance().showError(getActivity(), response.getErrorMsg());
			}
			ProgressDialogManager.getInstance().hideProgress();
		}
	};

	private ApiCallback<DeleteConnectionResponse> deleteConnectionCallback = new ApiCallback<DeleteConnectionResponse>()
	{

		@Override
		public void onFailure(DeleteConnectionResponse response)
		{
			if (getActivity() == null)
				return;

			if (response != null)
			{
				if (ErrorHandler.getInstance().handleNetworkError(getActivity(), response))
				{
					ToastHelper.getInstance().showError(getActivity(), response.getErrorMsg());
				}
			}
			ProgressDialogManager.getInstance().hideProgress();
		}

		@Override
		public void onSuccess(DeleteConnectionResponse response)
		{
			if (getActivity() == null)
				return;

			if (response != null)
			{
				if (ErrorHandler.getInstance().handleError(getActivity(), response))
				{
					// Posts code 62 with the server message, then pops two back stack entries.
					EventBus.getDefault().post(new MessageEvent(62, response.getData().getMessage()));
					getFragmentManager().popBackStack();
					getFragmentManager().popBackStack();
				}
				else
					ToastHelper.getInstance().showError(getActivity(), response.getErrorMsg());
			}

			ProgressDialogManager.getInstance().hideProgress();
		}
	};

	private ApiCallback<DeleteConnectionWithIdResponse> deleteConnectionByIdCallback = new ApiCallback<DeleteConnectionWithIdResponse>()
	{

		@Override
		public void onFailure(DeleteConnectionWithIdResponse response)
		{
			if (getActivity() == null)
				return;

			if (response != null)
			{
				if (ErrorHandler.getInstance().handleNetworkError(getActivity(), response))
				{
					ToastHelper.getInstance().showError(getActivity(), response.getErrorMsg());
				}
			}
			ProgressDialogManager.getInstance().hideProgress();
		}

		@Override
		public void onSuccess(DeleteConnectionWithIdResponse response)
		{
			if (getActivity() == null)
				return;

			if (response != null)
			{
				if (ErrorHandler.getInstance().handleError(getActivity(), response))
				{
					// Same handling as the connection-id delete, but the message comes from
					// getMsg() on this response type.
					EventBus.getDefault().post(new MessageEvent(62, response.getData().getMsg()));
					getFragmentManager().popBackStack();
					getFragmentManager().popBackStack();
				}
				else
					ToastHelper.getInstance().showError(getActivity(), response.getErrorMsg());
			}

			ProgressDialogManager.getInstance().hideProgress();
		}
	};

	/**
	 * Used only for image uploads. It hides the dialog on either outcome. On success it posts code
	 * 75, which this fragment's own onEvent receives and answers by reloading the profile from the
	 * server.
	 */
	private ApiCallback<MyProfileResponse> refreshProfileCallback = new ApiCallback<MyProfileResponse>()
	{

		@Override
		public void onFailure(MyProfileResponse response)
		{
			ProgressDialogManager.getInstance().hideProgress();
		}

		@Override
		public void onSuccess(MyProfileResponse response)
		{
			ProgressDialogManager.getInstance().hideProgress();
			EventBus.getDefault().post(new MessageEvent(75, ""));
		}
	};

	/**
	 * Only hides the toolbar; the profile data comes from the arguments, not from this hook.
	 */
	@Override
	public void loadData()
	{
		((NavigationDrawerActivity) getActivity()).hideToolbar();
	}
	
	/**
	 * The two checks run independently. Code 97 passes its message to sendProfileUpdate as an
	 * image path, and code 75 reloads the profile by userId.
	 */
	@Subscribe
	public void onEvent(MessageEvent event)
	{
		if (event.getRequestCode() == 97)
			sendProfileUpdate(event.getMessage());
		
		if (event.getRequestCode() == 75)
			loadProfileByUserId();
	}
}
