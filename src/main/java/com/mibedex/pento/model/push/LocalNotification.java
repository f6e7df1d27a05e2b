/*
 * Describes a local notification as an immutable value built through LocalNotification.custom().
 * The Builder collects the fields with chaining setters, and build() snapshots them into a new
 * instance. The package-private constructor keeps creation outside this package on that path.
 * Nothing here validates the values.
 */
package com.mibedex.pento.model.push;

public class LocalNotification {
	private long builderId;
	private String title;
	private String content;
	private String extras;
	private long notificationId;

	private long broadCastTime;

	public long getBuilderId() {
		return builderId;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getExtras() {
		return extras;
	}

	public long getNotificationId() {
		return notificationId;
	}

	public long getBroadCastTime() {
		return broadCastTime;
	}

	LocalNotification(long builderId, String title, String content,
                      String extras, long notificationId, long broadCastTime) {
		this.builderId = builderId;
		this.title = title;
		this.content = content;
		this.extras = extras;
		this.notificationId = notificationId;
		this.broadCastTime = broadCastTime;
	}

	@Override
	public String toString() {
		return "LocalNitifi [builderId=" + builderId + ", title=" + title
				+ ", content=" + content + ", extras=" + extras
				+ ", notificationId=" + notificationId + ", broadCastTime="
				+ broadCastTime + "]";
	}

	public static Builder custom() {
		return new Builder();
	}

	/**
	 * Fields never set keep Java defaults, 0 for the long fields and null for the strings, and
	 * build() passes those through unchanged.
	 */
	public static class Builder {
		private long builderId;

		private String title;

		private String content;

		private String extras;

		private long notificationId;

		private long broadCastTime;

		public Builder setBuilderId(long builderId) {
			this.builderId = builderId;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContent(String content) {
			this.content = content;
			return this;
		}

		public Builder setExtras(String extras) {
			this.extras = extras;
			return this;
		}

		public Builder setNotificationId(long notificationId) {
			this.notificationId = notificationId;
			return this;
		}

		public Builder setBroadCastTime(long broadCastTime) {
			this.broadCastTime = broadCastTime;
			return this;
		}

		/**
		 * Each call makes a new instance from the builder's current values, so one builder can
		 * produce several notifications that differ by a few setters.
		 */
		public LocalNotification build() {
			return new LocalNotification(builderId, title, content, extras,
					notificationId, broadCastTime);
		}
	}
}
