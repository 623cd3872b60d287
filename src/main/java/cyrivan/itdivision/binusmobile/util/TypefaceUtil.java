package cyrivan.itdivision.binusmobile.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's default fonts with a font from the assets.
 */
public class TypefaceUtil {

	/**
	 * Sets the static Typeface field named defaultFontNameToOverride (e.g. "MONOSPACE") to the
	 * font at customFontFileNameInAssets. Failures are only logged.
	 */
	public static void overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {
		try {
			// A missing asset throws here and is only logged below.
			Typeface customFont = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);
			// An unknown field name throws NoSuchFieldException, also only logged.
			Field defaultFontField = Typeface.class.getDeclaredField(defaultFontNameToOverride);
			defaultFontField.setAccessible(true);
			// Static field, so no instance is passed. Later reads of that Typeface field get the
			// custom font.
			defaultFontField.set(null, customFont);
		} catch (Exception e) {
			Log.e("TypefaceUtil", "Can not set " + defaultFontNameToOverride + " to " + customFontFileNameInAssets, e);
		}
	}
}
