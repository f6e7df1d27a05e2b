package com.mibedex.pento.model.push;

/**
 * Carries the two values that Gson parses from a push's extra JSON in Push: an id string and an
 * integer type code.
 */
public class PushExtras {
	private String pid;
	private int type;

	public PushExtras(String pid, int type) {
		this.pid = pid;
		this.type = type;
	}

	public String getPid() {
		return pid;
	}

	public int getType() {
		return type;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "PushExtras{" + "pid='" + pid + '\'' + ", type=" + type + '}';
	}


	/**
	 * Named values from 1 to 17 that getType() may hold. Nothing in this class checks that a
	 * parsed type is one of them, so callers must allow other numbers, including 0 when the JSON
	 * has no type field.
	 */
	public static class ExtrasType {

		public static final int SYSTEM = 1;
		public static final int NEW_FANS = 2;
		public static final int NEW_SUBSCRIPTION = 3;
		public static final int COMMENT = 4;
		public static final int LIKE = 5;
		public static final int REPIN = 6;
		public static final int UNREAD = 7;
		public static final int COMMENT_REPLY = 8;
		public static final int COMMENT_LIKE = 9;
		public static final int FEED_BACK = 10;
		public static final int RECOMMEND = 11;
		public static final int COMMON_REPIN = 12;
		public static final int CHANNEL_RECOMMEND = 13;
		public static final int BOUTIQUE = 14;
		public static final int COMMON_MESSAGE = 15;
		public static final int RECOMMEND_PIN = 16;
		public static final int PRIVATE_MESSAGE = 17;

	}
}
