/*
 * Stand-in for the device's tag technologies (NfcV and the others) on this host. Robolectric's own
 * shadow of BasicTagTechnology keeps connect, isConnected and close to itself and never reaches
 * the tag; this empty shadow takes its place, so the framework's code runs and talks to the tag
 * through the Tag's INfcTag (see NfcVTag). Registered in robolectric.properties.
 */
package standin;

import org.robolectric.annotation.Implements;

@Implements(className = "android.nfc.tech.BasicTagTechnology")
public class HostTagTechnology {
}
