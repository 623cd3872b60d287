/*
 * Mutable holder of three ints and a string; getInstance returns a new instance on each call.
 */
package cyrivan.itdivision.binusmobile.util;

class Data {
	public int val;
	public int position;
	public int index;
	public String string;
	
	public static Data getInstance() {
		return new Data();
	}
}
