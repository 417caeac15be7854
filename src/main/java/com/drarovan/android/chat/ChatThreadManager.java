package com.drarovan.android.chat;

import android.content.Context;
import android.content.Intent;

import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.model.apiresponse.instant.ChatMember;
import com.drarovan.android.model.apiresponse.instant.ChatMessage;
import com.drarovan.android.model.apiresponse.instant.ChatMessageThread;
import com.drarovan.android.utilities.AppForegroundChecker;
import com.drarovan.android.utilities.NotificationHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class ChatThreadManager {

	private Context context;
	private HashSet<String> unreadThreadIds;
	private ArrayList<ChatMessageThread> threads;

	private static ChatThreadManager instance;

	private ChatThreadManager(Context context) {
		this.context = context;
		threads = new ArrayList<ChatMessageThread>();
		unreadThreadIds = new HashSet<String>();
	}

	public static ChatThreadManager getInstance(Context context) {
		if (instance == null)
			instance = new ChatThreadManager(context.getApplicationContext());
		return instance;
	}

	public int getUnreadCount() {
		return unreadThreadIds.size();
	}

	public void removeThread(int position) {
		unreadThreadIds.remove(threads.get(position).getId());
		threads.remove(position);
	}

	public void onMessageReceived(ChatMessage message) {
		int position = threads.indexOf(message);
		if (position != -1) {
			threads.get(position).setMessage(message);
			Collections.swap(threads, 0, position);
		}

		// broadcast the new message
		Intent intent = new Intent();
		intent.setAction("messge_received");
		intent.putExtra("new_message_detail", new Gson().toJson(message));

		if (message.getMedia() != null)
			intent.putExtra("new_message_image_url", message.getMedia().getUrl());

		context.sendBroadcast(intent);

		// while the app is in the foreground
		if (AppForegroundChecker.getInstance().isAppInForeground(context)) {
			// skip messages sent by the current user and messages that
			// carry a call
			if (!message.getFromId().equals(
					AppPreferences.getInstance(context).getUserProfile()
							.getUserId()) && (message.getCall() == null)) {
				Intent in = new Intent();
				in.setAction("com.drarovan.intentfilter.chatreceiver");
				in.putExtra("new_message_detail", new Gson().toJson(message));
				context.sendBroadcast(in);
			}
		}
	}

	public void addThread(ChatMessageThread messageThread) {
		threads.add(0, messageThread);
		unreadThreadIds.add(messageThread.getId());
	}

	public void markThreadRead(String threadId) {
		unreadThreadIds.remove(threadId);
	}

	public boolean isUnread(String threadId) {
		return unreadThreadIds.contains(threadId);
	}

	public void setThreads(ArrayList<ChatMessageThread> threads) {
		this.threads = threads;
		unreadThreadIds.clear();

		String userId = AppPreferences.getInstance(context).getUserProfile()
				.getUserId();

		for (ChatMessageThread thread : this.threads) {
			for (ChatMember member : thread.getMembers()) {
				if (userId.equals(member.getUserId())) {
					if (member.getUnreadCount() > 0)
						unreadThreadIds.add(thread.getId());

					break;
				}
			}
		}
	}

	public void clear() {
		unreadThreadIds = new HashSet<String>();
		threads = new ArrayList<ChatMessageThread>();
	}

	public void markThreadUnread(int position) {
		unreadThreadIds.add(threads.get(position).getId());
	}

	public void onGroupCreated(ChatMessageThread threadDetail) {
		threads.add(threadDetail);

		String ownerId = "";

		for (ChatMember member : threadDetail.getMembers()) {
			if (member.isOwner()) {
				ownerId = member.getUserId();
			}
		}

		// skip when the current user owns the group
		if (!AppPreferences.getInstance(context).getUserProfile().getUserId()
				.equalsIgnoreCase(ownerId)) {
			Intent intent = new Intent();
			intent.setAction("group_created");
			intent.putExtra("new_group_detail", new Gson().toJson(threadDetail));
			context.sendBroadcast(intent);

			if (AppForegroundChecker.getInstance().isAppInForeground(context)) {

				Intent in = new Intent();
				in.setAction("com.drarovan.intentfilter.chatreceiver");
				in.putExtra("new_group_detail", new Gson().toJson(threadDetail));
				context.sendBroadcast(in);

			}
		}
	}

	public void onMemberAdded(ChatMessageThread threadDetail) {
		if (threads.size() > 0) {
			for (ChatMessageThread existingThread : threads) {
				if (existingThread.getId()
						.equalsIgnoreCase(threadDetail.getId())) {
					existingThread.setMembers(threadDetail.getMembers());
					if (AppForegroundChecker.getInstance().isAppInForeground(
							context)) {
						Intent in = new Intent();
						in.setAction("com.drarovan.intentfilter.member_added");
						in.putExtra("new_group_detail",
								new Gson().toJson(threadDetail));
						context.sendBroadcast(in);
					} else
						NotificationHelper.getInstance().notifyNewMember(
								context, threadDetail);
				}
			}
		} else {
			threads.add(threadDetail);
			NotificationHelper.getInstance().notifyNewMember(context,
					threadDetail);
		}
	}
}
