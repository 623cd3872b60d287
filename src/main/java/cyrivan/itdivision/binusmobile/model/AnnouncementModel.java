package cyrivan.itdivision.binusmobile.model;

/**
 * One announcement row: a notification (priority "1") or a forum post (priority "2"). The time is
 * epoch milliseconds as text and open is "0" until the row has been opened.
 */
public class AnnouncementModel {
	/**
	 * The row's id.
	 */
	int notificationId;
	/**
	 * Epoch milliseconds as text; the list adapter parses it with Long.parseLong.
	 */
	String datetime;
	String featureId;
	String system;
	String menu;
	String message;
	String url;
	String sender;
	/**
	 * "1" for a notification, "2" for a forum post.
	 */
	String priority;
	/**
	 * "0" until opened. The adapter shows any other value as opened.
	 */
	String open;
	
	public int getNotificationId() {
		return notificationId;
	}
	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public String getFeatureId() {
		return featureId;
	}
	public void setFeatureId(String featureId) {
		this.featureId = featureId;
	}
	public void setSystem(String system) {
		this.system = system;
	}
	public void setMenu(String menu) {
		this.menu = menu;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public String getPriority() {
		return priority;
	}
	public void setPriority(String priority) {
		this.priority = priority;
	}
	public String getOpen() {
		return open;
	}
	public void setOpen(String open) {
		this.open = open;
	}
}
