/*
 * Message kinds, each mapped by getType to a fixed integer code, from -1 for DEFAULT up to 5 for
 * REMOVE_MEMBER.
 */
package com.meltalia.duanqu.data.handler;

public enum MessageType {

	/**
	 * 默认消息类型
	 */
	DEFAULT {
		@Override
		public final int getType() {
			return -1;
		}
	},
	/**
	 * 用户发送消息
	 */
	USERSEND {
		@Override
		public final int getType() {
			return 0;
		}
	},
	/**
	 * 邀请入群建团
	 */
	INVITE {
		@Override
		public final int getType() {
			return 1;
		}
	},
	/**
	 * 用户退群
	 */
	CANCEL_INVITE {
		@Override
		public final int getType() {
			return 2;
		}
	},
	/**
	 * 拒绝邀请
	 */
	REFUSE_INVITE {
		@Override
		public final int getType() {
			return 3;
		}
	},
	/**
	 * 喜欢建团
	 */
	LOVE_GROUP {
		@Override
		public final int getType() {
			return 4;
		}
	},
	/**
	 * 踢群
	 */
	REMOVE_MEMBER {
		@Override
		public final int getType() {
			return 5;
		}
	};

	/**
	 * Each constant overrides this with its own code; no two constants share one.
	 */
	public abstract int getType();
}
