/*
 * Pairs a long time value with a flag saying whether it is today, as a plain mutable holder;
 * nothing here computes or checks either value.
 */
package cyrivan.itdivision.binusmobile.model;

public class AnnouncementPassingDateTimeModel {
	long passingDateTime;
	boolean isToday;
	
	
	public AnnouncementPassingDateTimeModel(long passingDateTime,
			boolean isToday) {
		
		this.passingDateTime = passingDateTime;
		this.isToday = isToday;
	}


	public long getPassingDateTime() {
		return passingDateTime;
	}


	public void setPassingDateTime(long passingDateTime) {
		this.passingDateTime = passingDateTime;
	}


	public boolean getIsToday() {
		return isToday;
	}


	public void setIsToday(boolean isToday) {
		this.isToday = isToday;
	}
	
	
}
