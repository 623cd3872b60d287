/*
 * Carries one device registration record: record id, device id, app version, OS type and version,
 * binusian id, push address and last open time. Each value has a getter and a setter, and none of
 * them is checked.
 */
package cyrivan.itdivision.binusmobile.model;

public class PersonalInfo {
	String id;
    String deviceId;
    /**
     * appVersion is the only numeric field; lastOpenTime and every other value are kept as
     * strings, with no parsing here.
     */
    int appVersion;
    String OSTypeId;
    String OSVersion;
    String binusianId;
    String pushAddress; 
    String lastOpenTime;
    
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public int getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(int appVersion) {
		this.appVersion = appVersion;
	}
	public String getOSTypeId() {
		return OSTypeId;
	}
	public void setOSTypeId(String oSTypeId) {
		OSTypeId = oSTypeId;
	}
	public String getOSVersion() {
		return OSVersion;
	}
	public void setOSVersion(String oSVersion) {
		OSVersion = oSVersion;
	}
	public String getBinusianId() {
		return binusianId;
	}
	public void setBinusianId(String binusianId) {
		this.binusianId = binusianId;
	}
	public String getPushAddress() {
		return pushAddress;
	}
	public void setPushAddress(String pushAddress) {
		this.pushAddress = pushAddress;
	}
	public String getLastOpenTime() {
		return lastOpenTime;
	}
	public void setLastOpenTime(String lastOpenTime) {
		this.lastOpenTime = lastOpenTime;
	}
    
    
    
}
