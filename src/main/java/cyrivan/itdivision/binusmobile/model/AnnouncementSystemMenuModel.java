/*
 * Holds a system string and a menu string as a plain mutable pair, set through the constructor or
 * setters with no checks.
 */
package cyrivan.itdivision.binusmobile.model;

public class AnnouncementSystemMenuModel {
	String system;
	String menu;
	public AnnouncementSystemMenuModel(String system, String menu) {
		
		this.system = system;
		this.menu = menu;
	}
	public String getSystem() {
		return system;
	}
	public void setSystem(String system) {
		this.system = system;
	}
	public String getMenu() {
		return menu;
	}
	public void setMenu(String menu) {
		this.menu = menu;
	}

	
	
}
