/*
 * Reads and writes chat messages in the message table, keyed by message id and grouped by
 * conversation_id. saveMessages stores a batch in one transaction, first setting each message's
 * conversation id to its sender's user id, and saveMessage inserts or updates one row. The list
 * readers page through a conversation by create_time and return rows in ascending time order. The
 * time queries skip messages sent by the id taken from AppState.
 */
package com.meltalia.duanqu.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.model.response.message.JsonMessage;
import com.meltalia.duanqu.model.response.user.JsonUser;

import java.util.ArrayList;
import java.util.List;

public final class MessageDao extends BaseCache {
	public MessageDao(Context context) {
		super(context);
	}

	/**
	 * True when at least one row carries this conversation id.
	 */
	public final boolean hasMessages(int conversationId) {
		Cursor cursor = query("message", new String[] { "id" },
				"conversation_id=?",
				new String[] { String.valueOf(conversationId) });
		boolean has = cursor.getCount() > 0;
		cursor.close();
		return has;
	}

	public final long getLatestCreateTime(int conversationId) {
		long latestMsgTime = 0;
		// 准备参数
		int userId = AppState.settingValue == 0 ? AppState
				.getSmsSetting(getContext()) : AppState.settingValue;
		String[] projection = new String[] { "create_time" };
		// The ordering and limit are carried inside the selection string, so only the newest
		// create_time among other senders is read; 0 is returned when none match.
		String selection = "conversation_id=? and sender_id <> ? order by create_time desc limit 1";
		String[] selectionArgs = new String[] {
				String.valueOf(conversationId), String.valueOf(userId) };
		// 查询
		Cursor cursor = query("message", projection, selection, selectionArgs);
		if (cursor.moveToFirst()) {
			latestMsgTime = cursor.getLong(0);
		}
		cursor.close();
		return latestMsgTime;
	}

	public final long getEarliestCreateTime(int conversationId) {
		long earliestMsgTime = 0;
		// 准备参数
		int userId = AppState.settingValue == 0 ? AppState
				.getSmsSetting(getContext()) : AppState.settingValue;
		String[] projection = new String[] { "create_time" };
		// Mirrors getLatestCreateTime but sorts ascending, so the first row holds the oldest
		// create_time from other senders; 0 when none match.
		String selection = "conversation_id=? and sender_id <> ? order by create_time asc limit 1";
		String[] selectionArgs = new String[] {
				String.valueOf(conversationId), String.valueOf(userId) };
		// 查询
		Cursor cursor = query("message", projection, selection, selectionArgs);
		if (cursor.moveToFirst()) {
			earliestMsgTime = cursor.getLong(0);
		}
		cursor.close();
		return earliestMsgTime;
	}

	public final void saveMessage(JsonMessage message) {
		// 准备插入的数据
		ContentValues values = new ContentValues();
		// Sender id, type, conversation id and create_time are always written; nickname, content
		// and head only when non-null, so an update keeps the stored value of any that are null.
		values.put("id", message.getId());
		values.put("message_type", message.getMsgType());
		values.put("sender_id", message.getJsonUser().getUserId());
		values.put("conversation_id", message.getConversationId());
		if (message.getJsonUser().getNickName() != null) {
			values.put("nickname", message.getJsonUser().getNickName());
		}
		if (message.getContent() != null) {
			values.put("content", message.getContent());
		}
		if (message.getJsonUser().getHead() != null) {
			values.put("head", message.getJsonUser().getHead());
		}
		values.put("create_time", message.getCreateTime());
		// 检查该消息是否已经存在
		int id = message.getId();
		String[] projection = new String[] { "id" };
		String selection = "id=?";
		String[] selectionArgs = new String[] { String.valueOf(id) };
		// A lookup by id decides between insert and update, so saving the same message twice
		// leaves one row.
		Cursor cursor = query("message", projection, selection, selectionArgs);
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		// 新增或更新
		if (!exists) {
			insert("message", values);
		} else {
			selection = "id=?";
			selectionArgs = new String[] { String.valueOf(message.getId()) };
			update("message", values, selection, selectionArgs);
		}
	}

	public final void saveMessages(List<JsonMessage> messages) {
		// All saves share one transaction, marked successful only after the loop finishes.
		beginTransaction();
		for (int i = 0; i < messages.size(); i++) {
			// The conversation id is overwritten with the sender's user id before saving, so
			// stored messages are grouped by who sent them.
			messages.get(i).setConversationId(
					messages.get(i).getJsonUser().getUserId());
			saveMessage(messages.get(i));
		}
		setTransactionSuccessful();
		endTransaction();
	}

	public final void deleteByConversations(List<Integer> conversationIds) {
		// 删除该会话中的所有消息
		for (int i = 0; i < conversationIds.size(); i++) {
			String selection = "conversation_id=?";
			String[] selectionArgs = new String[] { String
					.valueOf(conversationIds.get(i).intValue()) };
			delete("message", selection, selectionArgs);
		}
	}

	public final List<JsonMessage> getRecentMessages(int conversationId) {
		List<JsonMessage> messages = new ArrayList<JsonMessage>();
		// Takes the 20 newest rows of the conversation, newest first.
		String Sql = "select distinct id,conversation_id,sender_id,nickname,"
				+ "content,head,create_time,message_type from message where conversation_id=? "
				+ "order by create_time desc Limit 20";
		String[] selectionArgs = new String[] { String.valueOf(conversationId) };
		// 查询
		Cursor cursor = rawQuery(Sql, selectionArgs);
		JsonMessage message;
		JsonUser jsonUser;
		if (cursor.moveToFirst()) {
			do {
				message = new JsonMessage();
				jsonUser = new JsonUser();
				message.setJsonUser(jsonUser);
				message.setId(cursor.getInt(0));
				message.setConversationId(cursor.getInt(1));
				jsonUser.setUserId(cursor.getInt(2));
				jsonUser.setNickName(cursor.getString(3));
				message.setContent(cursor.getString(4));
				jsonUser.setHead(cursor.getString(5));
				message.setCreateTime(cursor.getLong(6));
				message.setMsgType(cursor.getInt(7));
				// Inserting at index 0 reverses the descending cursor into ascending order: rows
				// read with times 30, 20, 10 end up as [10, 20, 30].
				messages.add(0, message);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return messages;
	}

	public final List<JsonMessage> getMessagesAfter(int conversationId,
			long createTime) {
		List<JsonMessage> messages = new ArrayList<JsonMessage>();
		String Sql = "select distinct id,conversation_id,sender_id,nickname,"
				+ "content,head,create_time,message_type from message where conversation_id=? "
				+ "and create_time > ? order by create_time asc Limit 20";
		String[] selectionArgs = new String[] { String.valueOf(conversationId),
				String.valueOf(createTime) };
		// 查询
		Cursor cursor = rawQuery(Sql, selectionArgs);
		JsonMessage message;
		JsonUser jsonUser;
		if (cursor.moveToFirst()) {
			do {
				message = new JsonMessage();
				jsonUser = new JsonUser();
				message.setJsonUser(jsonUser);
				message.setId(cursor.getInt(0));
				message.setConversationId(cursor.getInt(1));
				jsonUser.setUserId(cursor.getInt(2));
				jsonUser.setNickName(cursor.getString(3));
				message.setContent(cursor.getString(4));
				jsonUser.setHead(cursor.getString(5));
				message.setCreateTime(cursor.getLong(6));
				message.setMsgType(cursor.getInt(7));
				messages.add(message);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return messages;
	}

	public final List<JsonMessage> getMessagesBefore(int conversationId,
			int messageId, long createTime) {
		List<JsonMessage> messages = new ArrayList<JsonMessage>();
		String Sql = "select distinct id,conversation_id,sender_id,nickname,"
				+ "content,head,create_time,message_type from message where conversation_id=? "
				+ "and create_time < ? order by create_time desc Limit "
				+ messageId;
		String[] selectionArgs = new String[] { String.valueOf(conversationId),
				String.valueOf(createTime) };
		// 查询
		Cursor cursor = rawQuery(Sql, selectionArgs);
		JsonMessage message;
		JsonUser jsonUser;
		if (cursor.moveToFirst()) {
			do {
				message = new JsonMessage();
				jsonUser = new JsonUser();
				message.setJsonUser(jsonUser);
				message.setId(cursor.getInt(0));
				message.setConversationId(cursor.getInt(1));
				jsonUser.setUserId(cursor.getInt(2));
				jsonUser.setNickName(cursor.getString(3));
				message.setContent(cursor.getString(4));
				jsonUser.setHead(cursor.getString(5));
				message.setCreateTime(cursor.getLong(6));
				message.setMsgType(cursor.getInt(7));
				// Prepending turns the descending read into ascending order, oldest first.
				messages.add(0, message);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return messages;
	}

	public final void updateMessageType(int messageId, int messageType) {
		ContentValues values = new ContentValues();
		// id is written with its own value, so in effect only message_type changes.
		values.put("id", messageId);
		values.put("message_type", messageType);
		String selection = "id=?";
		String[] selectionArgs = new String[] { String.valueOf(messageId) };
		update("message", values, selection, selectionArgs);
	}

	public final void clearMessages() {
		delete("message", null, null);
	}

	public final String getLastContent(int conversationId) {
		// Stays an empty string when no row matches.
		String lastMsg = "";
		String Sql = "select content from message where conversation_id=? "
				+ "and sender_id=? order by create_time desc limit 1";
		// conversationId is bound to both placeholders, so only messages whose sender_id equals
		// the conversation id match; because saveMessages files messages under the sender's id,
		// this yields that sender's latest content.
		String[] selectionArgs = new String[] {
				String.valueOf(conversationId),
				String.valueOf(conversationId) };
		Cursor cursor = rawQuery(Sql, selectionArgs);
		if (cursor.moveToFirst()) {
			lastMsg = cursor.getString(0);
		}
		cursor.close();
		return lastMsg;
	}

}
