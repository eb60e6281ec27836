/*
 * Caches message conversation summaries in message_conversation, keyed by conversation id.
 * saveConversation stores one app-side model, and saveConversations stores a batch of server items
 * in one transaction, using the other user's id as the conversation id. Both paths insert when no
 * row exists and overwrite an existing row only when the incoming create_time is newer.
 * getConversationPage reads 20 at a time, newest first.
 */
package com.meltalia.duanqu.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meltalia.duanqu.model.response.message.JsonMessageConversation;
import com.meltalia.duanqu.model.response.message.MessageConversation;

import java.util.ArrayList;
import java.util.List;

public final class MessageConversationDao extends BaseCache
{
   public MessageConversationDao(Context context)
   {
      super(context);
   }
   
   /**
    * Returns null when the conversation is not cached.
    */
   public String getConversationHead(int conversationId)
   {
      Cursor cursor = query("message_conversation", new String[]{"head",}, "conversation_id=?", new String[]{String.valueOf(conversationId),});
      String head = null;
      if (cursor.moveToFirst())
      {
         head = cursor.getString(0);
      }
      cursor.close();
      return head;
   }
   
   /**
    * Inserts a new conversation or overwrites the cached one only when this copy is newer.
    */
   public void saveConversation(MessageConversation conversation)
   {
      ContentValues values = new ContentValues();
      values.put("conversation_id", conversation.getConversationId());
      
      if (conversation.getOtherNickname() != null)
      {
         values.put("other_nickname", conversation.getOtherNickname());
      }
      
      if (conversation.getLastContent() != null)
      {
         values.put("last_content", conversation.getLastContent());
      }
      
      if (conversation.getHead() != null)
      {
         values.put("head", conversation.getHead());
      }
      
      values.put("create_time", conversation.getCreateTime());
      values.put("message_type", conversation.getMessageType());
      values.put("update_num", conversation.getUpdateNum());
      
      int conversationId = conversation.getConversationId();
      // getConversationCreateTime returns 0 for a missing row, so a stored row whose create_time
      // is 0 also looks absent and takes the insert branch.
      long createTime = getConversationCreateTime(conversationId);
      if (createTime > 0)
      {    
         // Equal or older copies are dropped: with 1000 stored, an incoming 1000 changes nothing,
         // while 1200 overwrites every column, including update_num.
         if (createTime < conversation.getCreateTime())
         {
            update("message_conversation", values, "conversation_id=?", new String[]{String.valueOf(conversationId),});
         }
      }
      else
      {
         insert("message_conversation", values);
      } 
   }

   /**
    * Same newer-only rule as saveConversation, applied to each server item inside one transaction.
    */
   public void saveConversations(List<JsonMessageConversation> conversations)
   {
      beginTransaction();
      
      for (int i = 0; i < conversations.size(); ++i)
      {
         JsonMessageConversation conversation = conversations.get(i);
         
         ContentValues values = new ContentValues();
         // The conversation id is the other user's id, so getJsonUser must not return null here.
         int conversationId = conversation.getJsonUser().getUserId();
         values.put("conversation_id", conversationId);
         
         if (conversation.getJsonUser().getNickName() != null)
         {
            values.put("other_nickname", conversation.getJsonUser().getNickName());
         }
         
         if (conversation.getContent() != null)
         {
            values.put("last_content", conversation.getContent());
         }
         
         if (conversation.getJsonUser().getHead() != null)
         {
            values.put("head", conversation.getJsonUser().getHead());
         }
         
         values.put("create_time", conversation.getCreateTime());
         values.put("message_type", conversation.getMsgType());
         values.put("update_num", conversation.getUpdateNum());
         
         long createTime = getConversationCreateTime(conversationId);
         if (createTime > 0)
         {    
            if (createTime < conversation.getCreateTime())
            {
               update("message_conversation", values, "conversation_id=?", new String[]{String.valueOf(conversationId),});
            }
         }
         else
         {
            insert("message_conversation", values);
         } 
      }
      
      setTransactionSuccessful();
      endTransaction();
   }
   
   /**
    * Sets the unread counter to 0 without touching the other columns.
    */
   public void clearUnreadCount(int conversationId)
   {
      ContentValues values = new ContentValues();
      values.put("update_num", 0);
      update("message_conversation", values, "conversation_id=?", new String[]{String.valueOf(conversationId),});
   }
   
   /**
    * pageNumber counts from 1: page 1 uses offset 0 and page 3 uses offset 40.
    */
   public List<MessageConversation> getConversationPage(int pageNumber)
   {
      int pageSize = 20;
      
      List<MessageConversation> conversations = new ArrayList<MessageConversation>();
      
      // The SQL is built only from fixed text and ints, which is why no bind arguments are passed.
      StringBuilder sqlBuilder = new StringBuilder();
      sqlBuilder.append("select").append(" ");
      sqlBuilder.append("conversation_id").append(",");
      sqlBuilder.append("other_nickname").append(",");
      sqlBuilder.append("last_content").append(",");
      sqlBuilder.append("head").append(",");
      sqlBuilder.append("create_time").append(",");
      sqlBuilder.append("message_type").append(",");
      sqlBuilder.append("update_num").append(" ");
      sqlBuilder.append("from").append(" ");
      sqlBuilder.append("message_conversation").append(" ");
      sqlBuilder.append("order by").append(" ");
      sqlBuilder.append("create_time").append(" ");
      sqlBuilder.append("desc").append(" ");
      sqlBuilder.append("Limit").append(" ").append(pageSize).append(" ");
      sqlBuilder.append("Offset").append(" ").append((pageNumber - 1) * pageSize);
      Cursor cursor = rawQuery(sqlBuilder.toString(), (String[]) null);
      // The do-while loop runs only after moveToFirst succeeds, so an empty page returns an empty
      // list.
      if (cursor.moveToFirst())
      {
         do
         {
            MessageConversation conversation = new MessageConversation();
            
            conversation.setConversationId(cursor.getInt(0));
            conversation.setOtherNickname(cursor.getString(1));
            conversation.setLastContent(cursor.getString(2));
            conversation.setHead(cursor.getString(3));
            conversation.setCreateTime(cursor.getLong(4));
            conversation.setMessageType(cursor.getInt(5));
            conversation.setUpdateNum(cursor.getInt(6));
            
            conversations.add(conversation);
         }
         while (cursor.moveToNext());
      }
      
      cursor.close();
      
      return conversations;
   }
   
   /**
    * Returns the stored create_time, or 0 when there is no row.
    */
   private long getConversationCreateTime(int conversationId)
   {
      String sql = "select create_time from message_conversation where conversation_id=?";
      Cursor cursor = rawQuery(sql, new String[] {String.valueOf(conversationId)});
      
      long createTime = 0;
      if (cursor.moveToFirst())
      {
         createTime = cursor.getLong(0);
      }
      
      cursor.close();
      return createTime;
   }
   
   public void clearConversations()
   {
      delete("message_conversation", null, null);
   }
   
   /**
    * Deletes each id with its own delete call, outside any transaction.
    */
   public void deleteConversations(List<Integer> conversationIds)
   {
      for (int i = 0; i < conversationIds.size(); ++i)
      {
         int conversationId = conversationIds.get(i);
         delete("message_conversation", "conversation_id=?", new String[]{String.valueOf(conversationId),});
      }
   }
}
