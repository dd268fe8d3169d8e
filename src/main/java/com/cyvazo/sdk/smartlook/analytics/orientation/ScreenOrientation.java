/*
 * Defines integer screen orientation codes as a source-retained annotation, plus a singleton
 * companion that mirrors those codes and reduces any orientation to portrait or one landscape
 * value.
 */
package com.cyvazo.sdk.smartlook.analytics.orientation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ScreenOrientation {
	int PORTRAIT = 0;
	int LANDSCAPE_90 = 1;
	int LANDSCAPE_270 = 3;

	final class OrientationCompanion {
		static final OrientationCompanion INSTANCE = new OrientationCompanion();

		// Collapses both landscape variants into LANDSCAPE_90.
		public final int toSimpleOrientation(@ScreenOrientation int screenOrientation) {
			// Any value other than 0 maps to 1, so LANDSCAPE_270 (3) returns 1, and so does an
			// unlisted value such as 2.
			return screenOrientation == PORTRAIT ? PORTRAIT : LANDSCAPE_90;
		}

		private OrientationCompanion() {
		}

		public static final int PORTRAIT = ScreenOrientation.PORTRAIT;
		public static final int LANDSCAPE_90 = ScreenOrientation.LANDSCAPE_90;
		public static final int LANDSCAPE_270 = ScreenOrientation.LANDSCAPE_270;
	}

	OrientationCompanion Companion = OrientationCompanion.INSTANCE;
}
