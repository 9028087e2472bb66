package com.briroto.android.hal;

import android.content.Context;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GCommon;

/**
 * Holds the Android context and the resource gateway the SDK uses.
 */
public interface GContextHolder extends GCommon {
	public Context getContext();

	/**
	 * FileLogger.init does nothing while the context held here is null.
	 */
	public void setContext(Context context);

	public GResourceGateway getResourceGateway();

	public void setResourceGateway(GResourceGateway resourceGateway);

	/**
	 * Throws BrirotoException when the app lacks what the full SDK needs.
	 */
	public void verifyFullConfiguration(GBriroto briroto);

	/**
	 * Same check as the full one, against what the lite SDK needs.
	 */
	public void verifyLiteConfiguration(GBriroto briroto);
}
